/*
 * Shows the premium information page in a web view, with a bottom button that offers either an
 * upgrade or an app update. onViewCreated removes the "upgrade" route from the routing stack and
 * styles the button. It then sets the button's label and visibility from the user's premium state
 * and the available update version. The click handler chooses its action by comparing the current
 * label to the upgrade string, so the label set in onViewCreated also decides what a tap does.
 * onLoadData can swap the remote page for bundled HTML when the configuration asks for it, and on
 * TV the web view takes focus on resume.
 */
package com.prinorix.ui.tools;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.cues.Product;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.livedata.VideoServiceLiveData;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.ui.base.CODESBaseRootActivity;
import com.prinorix.ui.utils.update.UpdateAvailable;
import com.prinorix.ui.view.custom.CodesButton;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Utils;
import com.prinorix.web.RequestHelper;

import timber.log.Timber;

public class PremiumWebViewFragment extends WebViewFragment {

    /**
     * Takes the same arguments as the other web view factories, plus a flag to hide the
     * background.
     */
    public static PremiumWebViewFragment newInstance(@Nullable String url, @NonNull String title) {
        Bundle bundle = new Bundle();
        bundle.putString("param_url", url);
        bundle.putString("param_title", title);
        bundle.putBoolean("is_use_white_font", true);
        bundle.putBoolean("param_hide_background", true);
        PremiumWebViewFragment browserFragment = new PremiumWebViewFragment();
        browserFragment.setArguments(bundle);
        return browserFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @LayoutRes
    private int getLayoutId() {
        // TV and phone use separate layouts, and onViewCreated tolerates either one lacking the
        // bottom button.
        return Common.isTV() ? R.layout.fragment_tv_premium : R.layout.fragment_tools_premium;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RoutingManager.tryRemoveFromStack("upgrade");

        View bottomButtonContainer = view.findViewById(R.id.bottom_button_container);
        CodesButton btnBottom = view.findViewById(R.id.btnBottom);

        // Both views must exist; otherwise the button is neither styled nor shown.
        if (bottomButtonContainer != null && btnBottom != null) {
            setUpBottomButton(view);
            // The bottom button is shown to offer an upgrade or a newer app version
            boolean show = false;

            // Example: a user with neither premium nor premium radio gets the upgrade label and a
            // visible button; a premium user keeps the button hidden unless the update check below
            // passes.
            if (!UserInfoLiveData.isPremiumUser() && !UserInfoLiveData.isPremiumRadioUser()) {
                show = true;

                btnBottom.setText(R.string.upgrade_to_premium);
            }

            UpdateAvailable update = UpdateAvailable.getInstance();
            Timber.d("Update Current Version: %s "
                            + "Update Version: %s "
                            + "Update Available: Is %s",
                    App.getAppVersionName(),
                    update.getVersionUpdate(),
                    update.isInstalled() ? "Installed" : "Not Installed");

            // This runs after the premium check, so when a newer version exists and the device is
            // online, the update label replaces the upgrade label. The app version name is parsed
            // as a float for the comparison.
            if (update.getVersionUpdate() > Float.valueOf(App.getAppVersionName()) && RequestHelper.isOnline()) {
                show = true;

                btnBottom.setText(R.string.update);
            }

            if (show) {
                bottomButtonContainer.setVisibility(View.VISIBLE);
            } else {
                bottomButtonContainer.setVisibility(View.GONE);
            }
        }
    }

    private void setUpBottomButton(View view) {

        FontManager.Font font = App.graph().fontManager().getPrimaryFont();

        CodesButton btnBottom = view.findViewById(R.id.btnBottom);
        btnBottom.setTypeface(font.getTypeFace());
        btnBottom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font.getSize());
        btnBottom.setTextColor(textColor);

        // The button is 350 dp wide in landscape and takes the full parent width otherwise.
        btnBottom.getLayoutParams().width = Common.isLandscapeOrientation() ?
                Utils.convertDpToPixels(350) :
                LayoutParams.MATCH_PARENT;

        btnBottom.setBackgroundGradient(buttonEnabledUpperGradient, buttonEnabledLowerGradient,
                buttonDisabledUpperGradient, buttonDisabledLowerGradient, Utils.convertDpToPixels(40));
        ConfigurationManager.setShadowLayer(btnBottom);

        btnBottom.setOnClickListener((View v) -> {
            // The action follows the label. The upgrade label selects the upgrade product and
            // routes to the upgrade section. Any other label asks the host activity to install the
            // update, which does nothing if the activity is not a CODESBaseRootActivity.
            if (((CodesButton) v).getText().equals(getResources().getString(R.string.upgrade_to_premium))) {
                VideoServiceLiveData.instance().selectProduct(Product.createUpdateToPremium());
                redirectToNav("upgrade");
            } else if (PremiumWebViewFragment.this.getActivity() instanceof CODESBaseRootActivity) {
                ((CODESBaseRootActivity) getActivity()).installUpdate();
            }
        });

        // This is the default label, set before onViewCreated picks the final one.
        btnBottom.setText(R.string.upgrade_to_premium);
    }

    @Override
    protected void onLoadData() {
        // Bundled HTML is used only when the configuration enables it and the URL contains
        // premium; absent constants mean the normal load.
        if (constants.map(Constants::isUseLocalPremiumHtml).orElse(false)
                && getUrl().contains("premium")) {
            webView.loadData(getString(R.string.premium_html), "text/html", "UTF-8");
            webView.requestFocus();
        } else {
            super.onLoadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (Common.isTV()) {
            // On TV the web view takes focus on each resume so D-pad input reaches the page.
            webView.requestFocus();
        }
    }

}
