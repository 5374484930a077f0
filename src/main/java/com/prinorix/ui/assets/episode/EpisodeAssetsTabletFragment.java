/*
 * Tablet layout of an episode asset card built on BaseEpisodeAssetsFragment. The factory stores
 * the Video under "param_episode" and onCreateView inflates the layout. onViewCreated runs the
 * base setup first, then applies the light-style tint and, on TV only, wires key navigation.
 * setUpShowImage sizes the thumbnail container from screen width at 16:9 and applies corner and
 * border styling from the inherited theme fields. The navigation callbacks report directional keys
 * as handled, send the action key to openEpisode and send a long press to the favorites button.
 */
package com.prinorix.ui.assets.episode;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prinorix.R;
import com.prinorix.app.Common;
import com.prinorix.entity.Video;
import com.prinorix.tv.util.KeyNavigationCallback;
import com.prinorix.tv.util.KeyNavigationDispatcher;
import com.prinorix.ui.view.custom.RoundRectLayout;
import com.prinorix.utils.CODESViewUtils;

public class EpisodeAssetsTabletFragment extends BaseEpisodeAssetsFragment implements KeyNavigationCallback {

    /**
     * Uses this fragment as its callback. It is installed as the root view's key listener only
     * when Common.isTV() is true.
     */
    private final KeyNavigationDispatcher navigationDispatcher = new KeyNavigationDispatcher(this);

    public static EpisodeAssetsTabletFragment newInstance(Video video) {
        EpisodeAssetsTabletFragment fragment = new EpisodeAssetsTabletFragment();
        Bundle args = new Bundle();
        args.putSerializable("param_episode", video);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setUpShowImage(View rootView) {
        // With no theme, nothing is sized or styled and the container keeps its XML layout params.
        if (theme == null) { return; }

        RoundRectLayout ivShowLayout = rootView.findViewById(R.id.ivShowLayout);
        // Width is 35% of the physical screen width; for example, a 1080px display gives 378.
        int boundsWidth = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.35);
        // Dividing before multiplying truncates early: 378 / 16 = 23, times 9 = 207, rather than
        // the 212 that 378 * 9 / 16 would give.
        int boundsHeight = boundsWidth / 16 * 9;

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(boundsWidth, boundsHeight);
        lp1.setMargins(edgeMarginPx, edgeMarginPx, edgeMarginPx, edgeMarginPx);

        // If the inflated layout has no ivShowLayout, no params, ratio or styling are applied.
        if (ivShowLayout ==null){
            return;
        }
        ivShowLayout.setLayoutParams(lp1);
        ivShowLayout.setAspectRatio(16f / 9f);

        if (roundCorners) {
            ivShowLayout.setCornerRadius(contentThumbRadius);
        }
        // A border is drawn only when it is enabled and both colour and thickness are non-zero, so
        // a colour value of 0 counts as unset.
        if (contentBorderEnabled && contentBorderColor != 0 && contentBorderThicknessPx != 0) {
            ivShowLayout.setBorderPx(contentBorderColor, contentBorderThicknessPx);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_episode_assets, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (assetUseLightStyle) {
            // Semi-transparent white (alpha 0x88) behind the show frame; the description is
            // recoloured to stay readable on it.
            CODESViewUtils.setBackgroundColor(view.findViewById(R.id.showFrameLayout), 0x88ffffff);
            tvDescription.setTextColor(textColorLightStyle);
        }

        if (Common.isTV()) {
            setUpNavigation(view);
        }
    }

    private void setUpNavigation(View view) {
        // The root must be focusable and hold focus for the key listener to receive events.
        view.setFocusable(true);
        view.requestFocus();
        view.setOnKeyListener(navigationDispatcher);
    }

    @Override
    public boolean onNavigationRight(View view) {
        // Directional keys are reported as handled, with no action taken.
        return true;
    }

    @Override
    public boolean onNavigationLeft(View view) {
        return true;
    }

    @Override
    public boolean onNavigationUp(View view) {
        return true;
    }

    @Override
    public boolean onNavigationDown(View view) {
        return true;
    }

    @Override
    public boolean onNavigationBack(View view) {
        // Back is not consumed, so other handlers still receive it.
        return false;
    }

    @Override
    public boolean onElementAction(View view) {
        openEpisode();
        return true;
    }

    @Override
    public boolean onElementActionLongPress(View view) {
        // Reuses the favorites button's own click handling by simulating a click.
        favoritesButton.performClick();
        return true;
    }

    @Override
    public boolean onAudioTrackPressed(View view) {
        // Audio-track and caption keys are left unhandled.
        return false;
    }

    @Override
    public boolean onCaptionsPressed(View view) {
        return false;
    }
}
