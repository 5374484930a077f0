/*
 * Provides the concrete episode overlay. newInstance packs the Video under the base argument key.
 * The fragment inflates the episode layout, sizes the show image to 16:9 of the screen width, and
 * adds a collapsible info panel. The panel starts hidden with the info button showing. Opening the
 * panel shows the blur view and hides the button; closing it does the reverse. The bottom divider
 * styled by the base class is then hidden.
 */
package com.prinorix.ui.assets.episode;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinorix.R;
import com.prinorix.entity.Video;
import com.prinorix.utils.CODESViewUtils;

public class EpisodeAssetsFragment extends BaseEpisodeAssetsFragment {

    /**
     * Android needs the public no-arg constructor to re-create the fragment; the episode travels
     * in the arguments set by newInstance.
     */
    public EpisodeAssetsFragment() {
    }

    private View showInfoButton;
    private View showBlurView;
    private View showInfoLayout;

    public static EpisodeAssetsFragment newInstance(Video episode){
        EpisodeAssetsFragment fragment = new EpisodeAssetsFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_EPISODE, episode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_episode_assets, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showInfoLayout = view.findViewById(R.id.showsInfoLayout);
        // The info panel gets the same light or dark shadow color as the root view.
        setBackgroundShadow(showInfoLayout);

        showInfoButton =  view.findViewById(R.id.info);
        showBlurView =  view.findViewById(R.id.blurViewShow);

        CODESViewUtils.setOnClickListener(showInfoButton, view1 -> infoClick());

        // The panel starts collapsed, so its click listener is added only when it is first opened.
        hideInfoLayout();
        CODESViewUtils.setVisibility(view.findViewById(R.id.bottomAssetsDivider), View.GONE);
    }

    @Override
    protected void setUpShowImage(View view) {
        // Dividing before multiplying truncates: a 1080 px wide screen gives 1080 / 16 = 67, times
        // 9 = 603 px rather than 607.
        showImageView.getLayoutParams().height = (Resources.getSystem().getDisplayMetrics().widthPixels / 16) * 9;
    }

    private void infoClick() {
        if (showInfoLayout != null){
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
        // The listener is set on every opening, so tapping the open panel collapses it again.
        CODESViewUtils.setOnClickListener(showInfoLayout, view -> infoClick());
        CODESViewUtils.setVisibility(showInfoLayout, View.VISIBLE);
        CODESViewUtils.setVisibility(showBlurView, View.VISIBLE);
    }
}
