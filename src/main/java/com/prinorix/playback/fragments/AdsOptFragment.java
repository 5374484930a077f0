/*
 * Presents a choice ad whose cue holds an AdOpVideo with two packages. Each package's teaser title
 * and image appear on one of two square buttons. Tapping a button stops the service timer and
 * passes choice index 0 or 1 to onOpenChoiceAd, while other clicks go to the base handler.
 * updateUi runs the base title and button refresh, resizes the layout for the parent's video size
 * format, fills in the teasers, and then starts or resumes the ad.
 */
package com.prinorix.playback.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.cues.Cue;
import com.prinorix.entity.cues.ad.AdOpVideo;
import com.prinorix.playback.VideoSizeFormat;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Utils;

public class AdsOptFragment extends AdsBaseFragment {

    private ImageView choice1Button;
    private ImageView choice2Button;

    private TextView choiceTopText;
    private TextView choiceLeftText;
    private TextView choiceRightText;

    /**
     * This class has its own font and setUpTopView because the base versions are private, so
     * onViewCreated here calls this class's copy.
     */
    private FontManager.Font primaryFont;
    private ImageManager imageManager;
    private View titleLayout;

    public static AdsOptFragment newInstance() {
        return new AdsOptFragment();
    }

    public AdsOptFragment() {
        imageManager = App.graph().imageManager();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        primaryFont = App.graph().fontManager().getPrimaryFont();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ads_opt, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleLayout = view.findViewById(R.id.rlTitle);
        choice1Button = view.findViewById(R.id.button_choice1);
        choice1Button.setOnClickListener(this);
        choice2Button = view.findViewById(R.id.button_choice2);
        choice2Button.setOnClickListener(this);
        choiceLeftText = view.findViewById(R.id.choice_left_text);
        choiceRightText = view.findViewById(R.id.choice_right_text);
        setUpTopView(choiceLeftText);
        setUpTopView(choiceRightText);

        choiceTopText = view.findViewById(R.id.choice_top_text);
        setUpTopView(choiceTopText);

        // The sizing depends on parentFragment, which is set in onAttach. If there is no parent,
        // nothing is resized.
        updateDimensions();
    }

    private void updateDimensions() {
        parentFragment.ifPresent(f -> {
            int buttonSize;
            int textSize;
            int titleHeight;
            // On a screen 1080 px wide, COMPACT gives 360 px buttons, 16 text and an invisible top
            // text that keeps its space. FLOATING gives 1080 × 0.4 / 3 = 144 px, 12 text, a 30 dp
            // title and a removed top text. Other formats give 270 px and 20 text.
            if (f.getVideoSizeFormat() == VideoSizeFormat.COMPACT) {
                buttonSize = Resources.getSystem().getDisplayMetrics().widthPixels / 3;
                textSize = 16;
                titleHeight = (int) getResources().getDimensionPixelSize(R.dimen.title_bar_height);
                choiceTopText.setVisibility(View.INVISIBLE);
            } else if (f.getVideoSizeFormat() == VideoSizeFormat.FLOATING) {
                buttonSize = ((int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.4F / 3.0F));
                textSize = 12;
                titleHeight = Utils.convertDpToPixels(30.0F);
                choiceTopText.setVisibility(View.GONE);
            } else {
                buttonSize = Resources.getSystem().getDisplayMetrics().widthPixels / 4;
                textSize = 20;
                titleHeight = (int) getResources().getDimensionPixelSize(R.dimen.title_bar_height);
                choiceTopText.setVisibility(View.VISIBLE);
            }

            choice1Button.getLayoutParams().width = buttonSize;
            choice1Button.getLayoutParams().height = buttonSize;
            choice2Button.getLayoutParams().width = buttonSize;
            choice2Button.getLayoutParams().height = buttonSize;

            choiceLeftText.getLayoutParams().width = buttonSize;
            choiceRightText.getLayoutParams().width = buttonSize;

            // setTextSize without a unit uses sp.
            choiceTopText.setTextSize(textSize);
            choiceLeftText.setTextSize(textSize);
            choiceRightText.setTextSize(textSize);

            titleLayout.getLayoutParams().height = titleHeight;
        });
    }

    private void setUpTopView(TextView topView) {
        if (topView != null && primaryFont != null) {
            topView.setTypeface(primaryFont.getTypeFace());
            topView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, primaryFont.getSize());
        }
        CODESViewUtils.setDefaultShadowLayer(topView);
    }

    public void onClick(View view) {
        // super runs first, so Done, Learn more and Why ads are still handled. The ids here differ
        // from those, so at most one branch matches.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.button_choice1:
                if (bound) {
                    adsService.stopTimer();
                    adsService.onOpenChoiceAd(0);
                }
                break;
            case R.id.button_choice2:
                if (bound) {
                    adsService.stopTimer();
                    adsService.onOpenChoiceAd(1);
                }
                break;
            default:
                break;
        }
    }

    protected void attachContent() {
        updateUi();
        // The cue is already running, so the loading layout is hidden at once.
        updateLoadingLayoutVisibility(false);
    }

    protected void initContent() {
        // updateUi runs only when a view exists. Without one, this connection shows nothing.
        if (getView() != null) {
            updateUi();
        }
    }

    public void updateUi() {
        super.updateUi();
        updateDimensions();
        if (bound) {
            // Only the first package of the cue is read, cast to AdOpVideo. Its first package
            // fills the left text and choice1, and its second fills the right text and choice2.
            // Empty titles or URLs keep the previous content.
            Cue cue = adsService.getOptCue();
            String leftTeaser = ((AdOpVideo) cue.getPackages().get(0)).getFirstPackage().getTeaser().getTitle();
            if (!TextUtils.isEmpty(leftTeaser)) {
                this.choiceLeftText.setText(leftTeaser);
            }
            String rightTeaser = ((AdOpVideo) cue.getPackages().get(0)).getSecondPackage().getTeaser().getTitle();
            if (!TextUtils.isEmpty(rightTeaser)) {
                this.choiceRightText.setText(rightTeaser);
            }
            String imageUrl = ((AdOpVideo) cue.getPackages().get(0)).getFirstPackage().getTeaser().getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                imageManager.displayImage(imageUrl, choice1Button, ImageManager.CHOICE_ADS_OPTION_IMAGES);
            }
            String imageUrl2 = ((AdOpVideo) cue.getPackages().get(0)).getSecondPackage().getTeaser().getImageUrl();
            if (!TextUtils.isEmpty(imageUrl2)) {
                imageManager.displayImage(imageUrl2, choice2Button, ImageManager.CHOICE_ADS_OPTION_IMAGES);
            }

            // A cue that has not started gets its timer started, and a running one is resumed.
            if (!adsService.isCuePlaying()) {
                adsService.startTimer();
            } else {
                adsService.resumeAds();
            }
        }
    }

}
