/*
 * A TV section screen. onCreate reads banner, header and details settings from the theme and takes
 * the Section from the arguments. When the view is created, it shows either the banner with a
 * colour gradient or the toolbar and footer, sizes the rows layout's header or top margin, and
 * starts its animations after a second. On resume it adds up to MAX_ROWS row fragments, tagged by
 * row parameters, and registers with EventBus; pause unregisters. Footer and rows-data events are
 * each debounced by 100 ms on the main thread.
 */
package com.prinorix.ui.base;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.prinorix.R;
import com.prinorix.app.Common;
import com.prinorix.event.tv.RowsDataUpdatedEvent;
import com.prinorix.event.tv.UpdateFooterEvent;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Section;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.base.rows.CODESRowFragment;
import com.prinorix.ui.view.custom.tv.TVBanner;
import com.prinorix.ui.view.custom.tv.TVFooter;
import com.prinorix.ui.view.custom.tv.TVSectionLinearLayout;
import com.prinorix.ui.view.custom.tv.TVToolBar;
import com.prinorix.utils.Utils;

import java8.util.Optional;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Holds rows collection
 */
public class CODESTvSectionFragment extends BaseFragment implements TVSectionLinearLayout.NavigationListener, ToolBarListener{

    /**
     * A private copy of the argument key; it matches the string newInstance writes.
     */
    private static final String PARAM_SECTION = "section";

    private Section section;
    /**
     * Replaced on every rows-data event; holds the pending reselection.
     */
    private Handler updateRowsHandler;

    /**
     * Passed to Utils.percentFromScreenHeight to get the rows' top margin when the banner is on.
     */
    private float bannerHeight;
    private boolean bannerEnabled;

    /**
     * The header item height is percentFromScreenHeight of this plus tvHeaderTopMarginPx, used
     * only without the banner.
     */
    private float tvHeaderHeight;
    private int tvHeaderTopMarginPx;
    private boolean generalShowDetails;

    private TVToolBar toolBar;
    private TVBanner bannerView;
    private TVSectionLinearLayout rowsLayout;
    private TVFooter footerView;
    private LinearLayout bannerFooterGradient;

    /**
     * Create fragment using specified section
     *
     * @param section Section provider configuration
     * @return Section using specified section data
     */
    public static CODESTvSectionFragment newInstance(Section section) {
        final CODESTvSectionFragment fragment = new CODESTvSectionFragment();
        final Bundle args = new Bundle();
        args.putSerializable(PARAM_SECTION, section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a theme, every flag is false and every size is 0.
        bannerEnabled = theme.map(Theme::isBannerEnabled).orElse(false);
        generalShowDetails = theme.map(Theme::isGeneralShowDetails).orElse(false);
        bannerHeight = theme.map(Theme::getBannerHeight).orElse(0.0f);
        tvHeaderHeight = theme.map(Theme::getTVHeaderHeight).orElse(0.0f);
        tvHeaderTopMarginPx = theme.map(Theme::getTVHeaderTopMarginPx).orElse(0);

        if (getArguments() != null) {
            this.section = (Section) getArguments().getSerializable(PARAM_SECTION);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout's root-level layout_ attributes are not applied by a
        // parent.
        return inflater.inflate(R.layout.fragment_tv_section, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolBar = view.findViewById(R.id.tvToolBar);
        footerView = view.findViewById(R.id.footerView);
        bannerFooterGradient = view.findViewById(R.id.bannerFooterGradient);
        bannerView = view.findViewById(R.id.bannerView);
        
        // Details mode hides the footer; banner mode below hides it too.
        if (generalShowDetails) {
            footerView.setVisibility(View.GONE);
        }

        // The banner replaces the toolbar and footer, with a semi-transparent gradient strip shown
        // over it.
        if (bannerEnabled) {
            bannerView.setVisibility(View.VISIBLE);
            toolBar.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
            bannerFooterGradient.setVisibility(View.VISIBLE);
            bannerFooterGradient.setAlpha(0.7f);

            String gradientColorStart = theme
                    .map(t -> t.getAppBackground(getContext()))
                    .orElse(null);

            // The gradient is built only for a '#' colour; otherwise the strip keeps its layout
            // background.
            if (gradientColorStart != null && gradientColorStart.contains("#")) {
                // Worked example: "#102030CC" becomes "#102030", giving "#102030ff" at the bottom
                // and "#10203000" at the top of the gradient.
                if (gradientColorStart.length() > 7) { // #RRGGBBAA -> #RRGGBB
                    gradientColorStart = gradientColorStart.substring(0, 7);
                }
                String gradientColorStartFF = gradientColorStart + "ff";
                String gradientColorStartLowAlpha = gradientColorStart + "00";

                GradientDrawable gradientDrawable = new GradientDrawable(
                        GradientDrawable.Orientation.BOTTOM_TOP,
                        new int[]{Utils.parseColor(gradientColorStartFF), Utils.parseColor(gradientColorStartLowAlpha)});
                gradientDrawable.setCornerRadius(0f);
                bannerFooterGradient.setBackground(gradientDrawable);
            }

        } else {
            bannerView.setVisibility(View.GONE);
        }

        rowsLayout = view.findViewById(R.id.rows);
        rowsLayout.setNavigationListener(this);

        if (bannerEnabled) {
            // With the banner on, the header row takes no height and the whole rows layout is
            // pushed down by the banner height instead.
            rowsLayout.setHeaderItemHeight(0);

            // The cast requires rows to sit directly inside a FrameLayout in fragment_tv_section.
            FrameLayout.LayoutParams rowsLayoutLayoutParams = ((FrameLayout.LayoutParams)rowsLayout.getLayoutParams());
            rowsLayoutLayoutParams.topMargin = Utils.percentFromScreenHeight(bannerHeight);
            rowsLayout.setLayoutParams(rowsLayoutLayoutParams);

        } else {
            rowsLayout.setHeaderItemHeight(Utils.percentFromScreenHeight(tvHeaderHeight) + tvHeaderTopMarginPx);
        }

        rowsLayout.setHeaderEnabled();
        rowsLayout.setSelectedItem(1);
        // Animations start one second after view creation, posted on the rows view.
        rowsLayout.postDelayed(()-> {
            rowsLayout.startAnimations();
        }, 1000);
    }

    @Override
    public void openHeaderChild() {
        // A NavigationListener callback: opening the header child redirects to the "tools" nav.
        redirectToNav("tools");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so events arrive only while the
        // fragment is resumed.
        updateRows();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onUpdateToolBar() {
        // No-op before the view and toolbar exist.
        if (getView() == null || toolBar == null) return;
        toolBar.updateData();
    }

    final Handler footerUpdateHandler = new Handler();
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFooterUpdate(UpdateFooterEvent event) {
        // Debounce: each event cancels the pending update. With events at 0, 50 and 120 ms, only
        // the last one's update runs, at 220 ms.
        footerUpdateHandler.removeCallbacksAndMessages(null);
        footerUpdateHandler.postDelayed(()-> {
            // The delayed run can happen after detach, and getString needs an attached fragment.
            if (!isAdded()) return;
            // A description equal to the add/remove-favourites string marks a long-press event,
            // which hides the toolbar's long-press indicator.
            boolean longPressUpdateEvent = getString(R.string.tvos_addremovefavorites).equals(event.getDescription());
            if (footerView != null) {
                footerView.updateTexts(event.getTitle(), event.getDescription(), longPressUpdateEvent);
            }
            if (toolBar != null) {
                toolBar.updateLongPressIndicator(!longPressUpdateEvent);
            }
            // The banner changes only when the event carries an object.
            if (bannerView != null && event.getObject() != null) {
                bannerView.updateObject(event.getObject());
            }
        }, 100);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateRowsLayout(RowsDataUpdatedEvent event) {
        // Cancels any pending reselection and swaps in a fresh handler, so only the latest event
        // within 100 ms takes effect.
        if (updateRowsHandler != null) {
            updateRowsHandler.removeCallbacksAndMessages(null);
            updateRowsHandler = null;
        }
        updateRowsHandler = new Handler();
        // Skipped when the rows layout has not been created.
        updateRowsHandler.postDelayed(() -> Optional.ofNullable(rowsLayout).ifPresent(tvSectionLinearLayout -> {
            rowsLayout.updateSelectedItemPosition();
        }), 100);
    }

    private void updateRows() {
        Timber.d("updateRows");
        if (getView() == null || this.section == null || this.section.getItems() == null) return;
        // Unlike the phone section, there is no extra allowance for high-RAM devices.
        for (int i = 0; i < Common.MAX_ROWS && i < this.section.getItems().size(); i++) {
            final Row row = section.getItems().get(i);
            row.setSection(this.section.getSection());
            // An existing fragment with the same parameter tag is reused, so repeated resumes add
            // only missing rows.
            if (getChildFragmentManager().findFragmentByTag(row.getParameters().toString()) == null) {
                getChildFragmentManager().beginTransaction().add(R.id.rows, initFragmentFor(i, row), row.getParameters().toString()).commit();
            }
        }
    }

    @NonNull
    private Fragment initFragmentFor(int rowIndex, Row row) {
        // Null or empty style gives a placeholder Fragment; any other style, including "grid",
        // gives a CODESRowFragment.
        if (TextUtils.isEmpty(row.getStyle())) {
            return new Fragment();
        } else {
            return CODESRowFragment.newInstance(row, this.section.isEnableTitle(), rowIndex);
        }
    }

    @Override
    public String toString() {
        // Log label such as "Movies @12345", with "?" used when there is no section.
        return (section != null ? section.getTitle() : "?") + " @" + hashCode();
    }
}
