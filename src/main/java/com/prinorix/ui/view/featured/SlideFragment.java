/*
 * Shows one slide of a featured carousel. newInstance stores a content object in the arguments,
 * and onCreate reads it back together with the theme values. onCreateView then inflates a rounded
 * 16:9 frame with an optional shadow, loads the image and sets up the title overlay. Slide clicks
 * go to the parent fragment when it is a click listener, which is captured in onAttach and cleared
 * in onDetach. The delete button removes a downloaded book and then hides itself.
 */
package com.prinorix.ui.view.featured;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.bookengine.BookManager;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.view.custom.RoundRectLayout;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Utils;

import java8.util.Optional;

public class SlideFragment extends Fragment implements View.OnClickListener {

    static final String PARAM_OBJECT = "param_object";

    /**
     * Stays null when no arguments were set; onCreateView then skips the image and click setup,
     * and the title text is left empty.
     */
    protected CODESContentObject obj = null;
    protected ImageView mDeleteButton;
    protected View.OnClickListener listener;

    private boolean sliderTitleOverlayEnabled;
    @ColorInt private int textColor;
    @ColorInt private int sliderTitleOverlayColor;
    @ColorInt private int shadowColor;
    private float shadowOpacity;
    private int shadowRadius;
    protected Optional<Theme> theme = ConfigurationManager.getTheme();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sliderTitleOverlayEnabled = theme.map(Theme::isSliderTitleOverlayEnabled).orElse(false);
        textColor = theme.map(Theme::getTextColor).orElse(0);
        sliderTitleOverlayColor = theme.map(Theme::getSliderTitleOverlayColor).orElse(0);
        shadowColor = theme.map(Theme::getShadowColor).orElse(0);
        shadowOpacity = theme.map(Theme::getShadowOpacity).orElse(0f);
        shadowRadius = theme.map(Theme::getShadowRadius).orElse(0);

        // The cast relies on newInstance having stored a CODESContentObject under this key.
        if (getArguments() != null)
            obj = (CODESContentObject) getArguments().getSerializable(
                    SlideFragment.PARAM_OBJECT
            );
    }

    public static SlideFragment newInstance(CODESContentObject object) {

        SlideFragment fragment = new SlideFragment();

        Bundle args = new Bundle();
        args.putSerializable(PARAM_OBJECT, object);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Otherwise listener stays null, and the slide gets no click handler.
        if (getParentFragment() != null && getParentFragment() instanceof View.OnClickListener)
            listener = (View.OnClickListener) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener drops the reference to the parent fragment once the fragment is
        // detached.
        listener = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_slide, container, false);

        setUpMainLayout(view);

        ImageView imageView = view.findViewById(R.id.src);
        mDeleteButton = view.findViewById(R.id.btn_delete);
        // This fragment handles delete clicks itself in onClick, separately from the slide's own
        // listener.
        mDeleteButton.setOnClickListener(this);

        String url;
        if (obj != null) {

            // The widescreen thumbnail wins when it is non-empty; a null or empty value falls back
            // to the regular thumbnail.
            url = obj.getThumbnailUrl();

            if (!TextUtils.isEmpty(obj.getWidescreenThumbnailUrl()))
                url = obj.getWidescreenThumbnailUrl();

            App.graph().imageManager().displayImageWithPlaceholder(
                    url, imageView, R.drawable.featured_placeholder
            );

            // add listener only for real object
            view.setOnClickListener(listener);
        }
        // The overlay is configured even without an object, so its styling still applies and only
        // the text stays unset.
        initOverlay(view.findViewById(R.id.sliderOverlay));
        return view;
    }

    /**
     * Zero colors count as unset, so a theme cannot choose a fully transparent color value of 0
     * here; the view keeps its layout color instead.
     */
    private void initOverlay(TextView view) {
        FontManager.Font primaryFont = App.graph().fontManager().getPrimaryFont();
        if (sliderTitleOverlayEnabled) {
            view.setTypeface(primaryFont.getTypeFace());
            view.setTextSize(primaryFont.getSize());
            if (textColor != 0) {
                view.setTextColor(textColor);
            }
            if (sliderTitleOverlayColor != 0) {
                view.setBackgroundColor(sliderTitleOverlayColor);
            }
            if (obj != null) {
                view.setText(obj.getName());
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void setUpMainLayout(View view) {
        RoundRectLayout frameLayout = view.findViewById(R.id.aspect_layout);
        // A 16:9 aspect ratio is about 1.78, so a frame 320 px wide is 180 px tall.
        frameLayout.setAspectRatio(16f / 9f);

        // The shadow is drawn only when color, opacity and radius are all non-zero; opacity is
        // folded into the color's alpha before it is passed on.
        if (shadowColor != 0 && shadowOpacity != 0f && shadowRadius != 0) {
            frameLayout.setShadow(
                    Utils.adjustAlpha(shadowColor, shadowOpacity),
                    0, 0, 0, shadowRadius
            );
        }
    }

    /**
     * Only books can qualify, and only once downloaded; news and every other type fall through to
     * false.
     */
    protected boolean needDeleteButton(final CODESObject content) {

        switch (content.getType()) {
            case BOOK:
                return BookManager.getInstance().isBookDownloaded(content.getId());

            // news can not be deleted
            case NEWS:
                break;
        }

        return false;
    }

    @Override
    public void onClick(View view) {

        // Books are logged and deleted; for any other type nothing is deleted, but the button is
        // still hidden below.
        switch (obj.getType()) {
            case BOOK:
                AnalyticsManager.logEvent(R.string.event_delete_book);
                BookManager.getInstance().deleteBook(obj.getId());
                break;

            // news can not be deleted
            case NEWS:
                break;
        }

        mDeleteButton.setVisibility(View.GONE);
    }

}
