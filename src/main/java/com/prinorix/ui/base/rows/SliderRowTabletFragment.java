/*
 * Landscape slider row: a ViewPager with a centred page transformer and a tablet adapter whose
 * ghost positions let it loop. swap() and onPageSelected() both move the pager themselves and
 * share the block flag, so selection callbacks from those moves skip the wrap-around logic.
 */
package com.prinorix.ui.base.rows;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinorix.R;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.manager.configuration.Row;
import com.prinorix.ui.utils.adapter.SlidePagerAdapter;
import com.prinorix.ui.utils.adapter.SlidePagerTabletAdapter;
import com.prinorix.ui.view.featured.CenteredPageTransformer;

import java.util.List;

public class SliderRowTabletFragment extends SliderRowFragment {

    private CenteredPageTransformer transformer;
    /**
     * Set only while this class moves the pager, so its own jumps do not trigger another wrap.
     */
    private boolean block;

    public static SliderRowTabletFragment newInstance(Row row){
        SliderRowTabletFragment sliderRowTabletFragment = new SliderRowTabletFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("param_row", row);
        sliderRowTabletFragment.setArguments(bundle);

        return sliderRowTabletFragment;
    }

    @Override
    protected int getSliderWidth() {
        // Tablet slider width plus four edge margins, e.g. 600 and 10 px give 640; without a theme
        // the adapter default is used.
        return theme.map(t -> t.getSliderWidthTabletPx() + t.getEdgeMarginPx() * 4)
                    .orElse(SlidePagerTabletAdapter.DEFAULT_SLIDER_TABLET_WIDTH);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_featured, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

         int padding = (int)(getActivity().getResources().getDimension(R.dimen.pager_padding));

        pager.setPadding(0,padding,0,padding);
        pager.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        transformer = new CenteredPageTransformer();

        pager.setPageTransformer(false, transformer);
        // Passes the new left and right edges to the transformer so pages re-centre after a
        // resize.
        pager.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> transformer.onLayoutChanged(left, right));
    }

    @Override
    public void setScrollSpeed(int scrollSpeed){
        // Exactly 100 becomes 250; other values pass through.
        super.setScrollSpeed(scrollSpeed == 100 ? 250 : scrollSpeed);
    }

    @Override
    public void swap(List<CODESContentObject> data) {
        super.swap(data);
        // The pager is only moved while attached; block keeps this scroll from being treated as a
        // wrap.
        if(isAdded()){
            block = true;
            pager.setCurrentItem(((SlidePagerTabletAdapter)adapter).getFirstPosition(), true);
            block = false;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        super.onPageScrollStateChanged(arg0);
    }

    @Override
    public void onPageSelected(int position) {
        // Nothing to loop with one page or none; the superclass is not notified then either.
        if(adapter.getCount() <= 1) return;

        if(!block){
            // Reaching the last position snaps to the first ghost, then animates to the start-side
            // position so the loop looks continuous.
            if(position == ((SlidePagerTabletAdapter)adapter).getLastPosition()) {
                block = true;
                pager.setCurrentItem(((SlidePagerTabletAdapter)adapter).getFirstGhostPosition(), false);
                pager.setCurrentItem(((SlidePagerTabletAdapter)adapter).getLastPositionOnStart(), true);
                block = false;
            }

            // Mirror case: the start trigger snaps to the last position and animates to the last
            // ghost.
            if (position == ((SlidePagerTabletAdapter)adapter).getTriggerPositionOnStart()) {
                block = true;
                pager.setCurrentItem(((SlidePagerTabletAdapter)adapter).getLastPosition(), false);
                pager.setCurrentItem(((SlidePagerTabletAdapter)adapter).getLastGhostPosition(), true);
                block = false;
            }
        }
        super.onPageSelected(position);
    }

    @Override
    protected SlidePagerAdapter getViewPagerAdapter(List<CODESContentObject> data){
        return new SlidePagerTabletAdapter(getChildFragmentManager(), data);
    }
}
