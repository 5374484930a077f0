/*
 * Shows a title and a block of text in which links are made clickable. Taps on those links are
 * passed to RoutingManager. Both strings come from the arguments. The link color comes from the
 * theme's post status attribute color. The drawer is locked while the screen is resumed and
 * unlocked again on pause. The left toolbar button triggers the activity's back handling.
 */
package com.prinorix.ui.social;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.ui.base.CODESBaseScreenFragment;
import com.prinorix.ui.base.CODESIRootActivity;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.StringUtils;
import com.prinorix.utils.Utils;

public class SpannableTextFragment extends CODESBaseScreenFragment implements Utils.OnClickSpannableListener {

    /**
     * Color given to the link spans. It falls back to 0 when no theme is present.
     */
    @ColorInt
    protected int postStatusAttributeColor;

    private String text;

    private static final String KEY_TITLE = "key_title";
    private static final String KEY_TEXT = "key_text";

    public static SpannableTextFragment newInstance(String title, String shortDescription) {
        SpannableTextFragment fragment = new SpannableTextFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_TEXT, shortDescription);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postStatusAttributeColor = theme.map(Theme::getPostStatusAttributeColor).orElse(0);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // title is an inherited field, so it has to be set here before updateToolBar reads it
            // in onViewCreated.
            title = bundle.getString(KEY_TITLE);
            text = bundle.getString(KEY_TEXT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_simple_text, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CODESViewUtils.setOnClickListener(
                view.findViewById(R.id.ivLeft), v -> {
                    // The activity can be null after detach, so the back action is skipped in that
                    // case.
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                });

        updateToolBar(view);

        final TextView textView = view.findViewById(R.id.textView);
        Utils.applyFont(textView, App.graph().fontManager().getSecondaryFont());
        CODESViewUtils.setMargins(textView, edgeMarginPx);
        // Passing this as the listener sends link taps back to onClickSpannableLink, where the URL
        // is routed.
        textView.setText(StringUtils.makeSpannable(text, this , postStatusAttributeColor));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Locking in onResume and unlocking in onPause keep the two calls paired, so the drawer is
        // not left locked after the screen goes away.
        getRootActivity().ifPresent(CODESIRootActivity::lockDrawer);
    }

    @Override
    public void onPause() {
        super.onPause();
        getRootActivity().ifPresent(CODESIRootActivity::unlockDrawer);
    }

    @Override
    public void onClickSpannableLink(String url) {
        // The tapped URL is handed to routing unchanged.
        RoutingManager.route(url);
    }
}
