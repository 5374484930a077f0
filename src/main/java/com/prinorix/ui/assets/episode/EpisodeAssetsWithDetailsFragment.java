/*
 * Episode asset card variant that shows a subtitle line and a full-width 16:9 show image.
 * onCreateView inflates the detail layout, binds tvSubTitle and applies secondaryFont to it.
 * onViewCreated runs the base setup first, applies the light-style tint, then fills the subtitle
 * from getSubtitle().
 */
package com.prinorix.ui.assets.episode;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.entity.Video;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.Utils;

public class EpisodeAssetsWithDetailsFragment extends BaseEpisodeAssetsFragment {
    /**
     * Bound in onCreateView; onViewCreated relies on it having been set there.
     */
    private TextView tvSubTitle;

    public static EpisodeAssetsWithDetailsFragment newInstance(Video data) {
        EpisodeAssetsWithDetailsFragment fragment = new EpisodeAssetsWithDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("param_episode", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_assets_episode_with_detail, container, false);
        tvSubTitle = rootView.findViewById(R.id.tvSubTitle);
        Utils.applyFont(tvSubTitle, secondaryFont);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (assetUseLightStyle) {
            // Semi-transparent white (alpha 0x88) behind the show frame, with the description
            // recoloured to match.
            CODESViewUtils.setBackgroundColor(view.findViewById(R.id.showFrameLayout), 0x88ffffff);
            tvDescription.setTextColor(textColorLightStyle);
        }
        tvSubTitle.setText(getSubtitle());
    }

    @Override
    protected void setUpShowImage(View rootView) {
        // Only the height changes, derived from screen width with integer division first: a 1080px
        // width gives 1080 / 16 = 67, times 9 = 603, not 607.
        showImageView.getLayoutParams().height = Resources.getSystem().getDisplayMetrics().widthPixels / 16 * 9;
    }

}
