/*
 * Handles the upgrade-to-premium route while playback is showing. It returns early when neither
 * video nor radio offers subscriptions, sends logged-out users to login with an upgrade route
 * queued and closes playback, and otherwise opens a checkout web view for the selected product
 * inside PlaybackActivity.
 */
package com.prinorix.playback;

import android.support.annotation.Nullable;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.cues.Product;
import com.prinorix.livedata.RadioServiceLiveData;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.livedata.VideoServiceLiveData;
import com.prinorix.manager.routing.BaseRoutingListener;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.UriBuilder;
import com.prinorix.ui.tools.CheckoutWebView;

import java8.util.Optional;

class VideoRoutingListener extends BaseRoutingListener {

    @Override
    public void onRouteToUpgradeToPremium() {
        if (!VideoServiceLiveData.instance().subscriptionEnabled() && !RadioServiceLiveData.instance().subscriptionEnabled()) {
            return;
        }
        if (!UserInfoLiveData.isLoggedIn()) {
            // The upgrade route is queued before navigating to login so it can follow once the
            // user signs in.
            RoutingManager.addNavRoute("upgrade");
            RoutingManager.routeToNav("loginregister");
            getActivity().ifPresent(PlaybackActivity::cancel);
            return;
        }
        String upgradeUrl = generateUpgradeUrl(VideoServiceLiveData.instance().getSelectedProduct());
        // Without a selected product no URL is built and the route does nothing.
        if (upgradeUrl != null) {
            String title = getActivity().map(a -> a.getString(R.string.upgrade_to_premium)).orElse("");
            getActivity().ifPresent(activity -> activity.addFragment(CheckoutWebView.newInstance(upgradeUrl, title), "upgrade"));
            // Clearing the selection keeps a later route from reopening checkout for the same
            // product.
            VideoServiceLiveData.instance().selectProduct(null);
        }
    }

    @Nullable
    private String generateUpgradeUrl(@Nullable Product product) {
        if (product == null) return null;

        return new UriBuilder(App.graph().apiClient().getNetworkRequestProvider(), App.graph().requestExecutor())
                .buildUpgradeToPremiumUrl(product);
    }

    @Override
    protected Optional<PlaybackActivity> getActivity() {
        // The inherited activity is only usable when it is a PlaybackActivity, since addFragment
        // and cancel exist only there.
        if (activity instanceof PlaybackActivity) {
            return Optional.of(((PlaybackActivity) activity));
        }
        return Optional.empty();
    }
}
