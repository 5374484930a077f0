/*
 * Builds URL strings, not executable requests, for the premium-upgrade and app-version pages. Each
 * URL starts from a named request taken from the provider and is turned into a prototype by the
 * RequestExecutor, so it shares that executor's base URI and settings. The upgrade URL also
 * carries device and product details. For one partner, read from the live configuration rather
 * than from the executor, it adds extra payment parameters.
 */
package com.prinorix.network;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.device.DeviceId;
import com.prinorix.entity.cues.Product;
import com.prinorix.manager.configuration.Network;
import com.prinorix.manager.configuration.NetworkRequest;
import com.prinorix.network.request.NetworkRequestProvider;
import com.prinorix.network.request.RequestPrototype;

public class UriBuilder {

    private static final String PARTNER_US_CELLULAR = "uscellular";

    private final NetworkRequestProvider requestProvider;
    private final RequestExecutor requestExecutor;

    public UriBuilder(@NonNull NetworkRequestProvider resourceProvider, @NonNull RequestExecutor requestExecutor) {
        this.requestProvider = resourceProvider;
        this.requestExecutor = requestExecutor;
    }

    public String buildUpgradeToPremiumUrl(@NonNull Product product) {
        NetworkRequest premiumRequest = requestProvider.provideRequest("premium_upgrade");
        RequestPrototype prototype = requestExecutor.createRequestPrototype(premiumRequest)
                .putParameter("device_id", DeviceId.getDeviceId())
                .putParameterIfNotNull("model", Build.MODEL, "")
                .putParameter("products", product.getProductType())
                .putParameterIfNotNull("product", product.getSku())
                .putParameter("device_type", Common.deviceType());
        Network network = App.graph().configurationManager().getConfig().getNetwork();
        // The partner comes from the configuration manager at call time, so a config change
        // affects later URLs without a new UriBuilder.
        if (PARTNER_US_CELLULAR.equals(network.getPartner())) {
            prototype.putParameter("addl_pmt_opts", PARTNER_US_CELLULAR);
            String mdn = DeviceId.getMdn();
            // The mdn parameter is added only when a number is available; a null or empty value
            // leaves it out.
            if (!TextUtils.isEmpty(mdn)) {
                prototype.putParameter("mdn", mdn);
            }
        }
        return prototype.buildUrlOnly().toString();
    }

    public String buildUpdateUrl() {
        NetworkRequest request = requestProvider.provideRequest("get_app_versions");
        return requestExecutor.createRequestPrototype(request).buildUrlOnly().toString();
    }
}
