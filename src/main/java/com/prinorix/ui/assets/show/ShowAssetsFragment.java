/*
 * Phone detail screen built on BaseShowAssetsFragment. It inflates the TV or phone assets layout
 * and sizes the header image to the full screen width at 16:9. An info overlay, with its blur
 * view, is toggled by tapping the image or the info button. The screen pops itself off the back
 * stack when no object was passed.
 */
package com.prinorix.ui.assets.show;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinorix.R;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.utils.CODESViewUtils;

public class ShowAssetsFragment extends BaseShowAssetsFragment {

    private View showInfoButton;
    private View showInfoLayout;
    private View showBlurView;

    /**
     * Packs the object and both flags into the arguments that BaseShowAssetsFragment.loadArguments
     * reads back.
     */
    public static ShowAssetsFragment newInstance(CODESContentObject object, boolean isComeFormRoute, boolean isForUserContent) {
        ShowAssetsFragment fragment = new ShowAssetsFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_OBJECT, object);
        args.putBoolean(PARAM_FROM_ROUTE, isComeFormRoute);
        args.putBoolean(PARAM_IS_FOR_USER, isForUserContent);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // object is loaded by super.onCreate, so this check must follow it. A missing object
        // leaves the screen.
        if (object == null) {
            popBackStackSafely();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(Common.isTV() ? R.layout.fragment_tv_assets : R.layout.fragment_assets, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showInfoLayout = view.findViewById(R.id.showsInfoLayout);
        // The overlay and blur views may be missing from a layout; CODESViewUtils is called on
        // them directly.
        setBackgroundShadow(showInfoLayout);
        showInfoButton = view.findViewById(R.id.info);
        showBlurView = view.findViewById(R.id.blurViewShow);

        showImageView.setOnClickListener(v1 -> infoClick());
        CODESViewUtils.setOnClickListener(showInfoButton, v1 -> infoClick());
        // The overlay starts hidden, with only the info button visible.
        hideInfoLayout();

    }

    @Override
    protected void setUpShowImage(View view) {
        // Uses the system display metrics, which give the full physical screen width regardless of
        // the container.
        double screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int width = (int) screenWidth;
        // Integer division truncates before multiplying. Example: width 1080 gives 1080/16 = 67,
        // then 67*9 = 603, not the exact 607.5.
        int height = width / 16 * 9;

        showImageView.getLayoutParams().height = height;
    }

    /**
     * Toggles on the overlay's current visibility. A layout without the overlay makes this a
     * no-op.
     */
    private void infoClick() {
        if (showInfoLayout != null) {
            if (showInfoLayout.getVisibility() == View.VISIBLE) {
                hideInfoLayout();
            } else {
                showInfoLayout();
            }
        }
    }

    private void hideInfoLayout() {
        CODESViewUtils.setVisibility(showInfoLayout, View.GONE);
        CODESViewUtils.setVisibility(showInfoButton, View.VISIBLE);
        CODESViewUtils.setVisibility(showBlurView, View.GONE);
    }

    private void showInfoLayout() {
        CODESViewUtils.setVisibility(showInfoButton, View.GONE);
        // Tapping the open overlay closes it again. The listener is reattached each time the
        // overlay is shown.
        CODESViewUtils.setOnClickListener(showInfoLayout, v -> infoClick());
        CODESViewUtils.setVisibility(showInfoLayout, View.VISIBLE);
        CODESViewUtils.setVisibility(showBlurView, View.VISIBLE);
    }


}
