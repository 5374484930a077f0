/*
 * Builds a SlideFragment for the tablet slider from one content object and refreshes the delete
 * button each time the page resumes.
 */
package com.prinorix.ui.view.featured;

import android.os.Bundle;
import android.view.View;

import com.prinorix.entity.CODESContentObject;

/**
 * One page of the tablet featured slider, where several slides show side by side. A slide whose
 * content can be removed from the device (a downloaded book) shows its delete button.
 */
public class SlideTabletFragment extends SlideFragment {

    /**
     * Passes the object through the arguments bundle under PARAM_OBJECT rather than a constructor,
     * since fragment arguments survive the fragment being recreated.
     */
    public static SlideTabletFragment newInstance(CODESContentObject object) {

        SlideTabletFragment fragment = new SlideTabletFragment();

        Bundle args = new Bundle();
        args.putSerializable(PARAM_OBJECT, object);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a book downloaded or deleted meanwhile is reflected.
        mDeleteButton.setVisibility(obj != null && needDeleteButton(obj) ? View.VISIBLE : View.GONE);
    }
}
