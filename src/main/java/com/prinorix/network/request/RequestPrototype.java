/*
 * Builds an OkHttp request from an endpoint description: the constructor appends the endpoint path
 * to the base URI and, by default, fills one parameter map with app, device, auth and passthrough
 * values, then the endpoint's own parameters. Callers can add or override entries with the
 * putParameter methods and change the cache interval. build() or buildUrlOnly() then reads the
 * source request's method and writes the whole map into either the URI query (GET) or a form body
 * (POST). The parameter map, URI builder and request builder are created once per instance, and
 * each prepare step changes them in place.
 */
package com.prinorix.network.request;

import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.device.DeviceId;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Network;
import com.prinorix.manager.configuration.NetworkRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import java8.util.stream.StreamSupport;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 Patterned order of building classes:
 1. Network
 2. NetworkRequest
 3. RequestPrototype
 4. Request
 */
public class RequestPrototype {
    /**
     * Default max-age in seconds for the request's CacheControl, used unless
     * setCacheValidityInterval is called before build().
     */
    private static final int MAX_CACHE_AGE = 300;
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";

    private final Request.Builder requestBuilder = new Request.Builder();
    private final Uri.Builder uriBuilder;
    private final Map<String, String> params = new HashMap<>();
    private final NetworkRequest sourceRequest;
    private final Uri baseUri;
    private final Network network;
    private int cacheValidityInterval = MAX_CACHE_AGE;

    /**
     * Passing false for createParamsFromNetwork leaves the map empty, so a subclass or caller must
     * add every parameter itself.
     */
    protected RequestPrototype(final Network network, final NetworkRequest sourceRequest,
                               final Uri baseUri, final boolean createParamsFromNetwork) {
        this.baseUri = baseUri;
        this.network = network;
        this.sourceRequest = sourceRequest;
        // The endpoint is appended as an already-encoded path, so reserved characters in it are
        // not escaped again.
        uriBuilder = baseUri.buildUpon().appendEncodedPath(sourceRequest.getEndpoint());
        if (createParamsFromNetwork) {
            loadCombinedRequestParameters(network);
        }
    }

    public RequestPrototype(final Network network, final NetworkRequest sourceRequest, final Uri baseUri) {
        this(network, sourceRequest, baseUri, true);
    }

    public boolean isValid() {
        return sourceRequest.isValid();
    }

    protected Network getNetwork() {
        return network;
    }

    protected Uri getBaseUri() {
        return baseUri;
    }

    public Request.Builder getRequestBuilder() {
        return requestBuilder;
    }

    public NetworkRequest getSourceRequest() {
        return sourceRequest;
    }

    public Uri.Builder getUriBuilder() {
        return uriBuilder;
    }

    /**
     * Later writes replace earlier ones for the same key: defaults first, then auth_token, then
     * passthrough values.
     */
    protected void loadDefaultParams(final Network network) {
        putParameter("version", App.getAppVersionName());
        putParameter("device_type", Common.deviceType());
        putParameter("platform", network.getPlatform());
        putParameter("partner", network.getPartner());
        putParameter("connection", App.graph().connectivityMonitor().getApiParameter());
        putParameter("language", Locale.getDefault().getLanguage());
        putParameter("device_id", DeviceId.getDeviceId());
        putParameter("device_width", App.getInstance().getScreenSize().x);
        putParameter("device_height", App.getInstance().getScreenSize().y);
        putParameter("device_model", Build.MODEL);
        putParameter("device_manufacturer", Build.MANUFACTURER);
        // These three keys are added only when Common.isSupport4K() is true; otherwise they are
        // absent rather than zero.
        if (Common.isSupport4K()) {
            putParameter("max_res", 2160);
            putParameter("max_bitrate", 9000);
            putParameter("h265", 1);
        }
        loadAuthenticationParams();
        loadPassthroughParams();
    }

    /**
     * Append passthrough params.
     */
    private void loadPassthroughParams() {
        // An empty Optional adds nothing; when present, every passthrough entry overwrites a
        // same-named default, e.g. a passthrough "language" replaces the Locale value.
        Map<String, String> passthroughParams = ConfigurationManager.getPassthroughParams().orElse(null);
        if (passthroughParams != null) {
            params.putAll(passthroughParams);
        }
    }

    /**
     * Append detected auth params.
     */
    private void loadAuthenticationParams() {
        final String token = App.getInstance().getToken();
        // TextUtils.isEmpty is true for both null and "", so either leaves out the auth_token key
        // entirely.
        if (!TextUtils.isEmpty(token)) {
            putParameter("auth_token", token);
        }
    }

    protected void loadCombinedRequestParameters(final Network network) {
        loadDefaultParams(network);
        // Endpoint parameters are applied last, so they win over defaults and passthrough values
        // with the same name.
        params.putAll(sourceRequest.getParameters());
    }

    /**
     * Returns this so it can be chained; it affects only a later build() call.
     */
    public RequestPrototype setCacheValidityInterval(final int cacheValidityInterval) {
        this.cacheValidityInterval = cacheValidityInterval;
        return this;
    }

    public Uri buildUrlOnly() {
        prepareParametersAndMethod();
        return uriBuilder.build();
    }

    public Request build() {
        prepareParametersAndMethod();

        // For example, the default gives max-age=300, allowing OkHttp to answer from cache for
        // five minutes.
        final CacheControl cacheControl = new CacheControl.Builder().maxAge(cacheValidityInterval, TimeUnit.SECONDS).build();

        return requestBuilder
                .cacheControl(cacheControl)
                .url(uriBuilder.toString())
                .header("User-Agent", System.getProperty("http.agent"))
                .build();
    }

    private void prepareParametersAndMethod() {
        // The comparison is case-sensitive: "get" or "PUT" throws IllegalArgumentException, and a
        // null method makes the String switch throw NullPointerException.
        switch (sourceRequest.getMethod()) {
            case METHOD_GET:
                buildGetRequest();
                break;
            case METHOD_POST:
                buildPostRequest();
                break;
            default:
                throw new IllegalArgumentException("Unsupported HTTP method: " + sourceRequest.getMethod());
        }
    }

    private void buildPostRequest() {
        requestBuilder.post(paramsToPostBody());
    }

    protected FormBody paramsToPostBody() {
        final FormBody.Builder formBuilder = new FormBody.Builder();

        // add form-encodes each name and value itself;
        // HashMap order makes field order unpredictable.
        StreamSupport.stream(params.entrySet()).forEach(entry -> formBuilder.add(entry.getKey(), entry.getValue()));
        return formBuilder.build();
    }

    private void buildGetRequest() {
        addParamsToUriBuilder();
        requestBuilder.get();
    }

    protected void addParamsToUriBuilder() {
        StreamSupport.stream(params.entrySet()).forEach(
            entry -> uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue()));
    }

    /**
     * Returns the live map, so changes made through it show up in the next build.
     */
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * String.valueOf turns a null value into the text "null", e.g. putParameter("x", null) stores
     * x=null.
     */
    public RequestPrototype putParameter(final String name, final Object value) {
        params.put(name, String.valueOf(value));
        return this;
    }

    /**
     * A null value leaves any existing entry for the name unchanged instead of storing "null".
     */
    public RequestPrototype putParameterIfNotNull(final String name, @Nullable final Object value) {
        if (value != null) {
            putParameter(name, value);
        }
        return this;
    }

    public RequestPrototype putParameterIfNotNull(final String name, @Nullable final Object value,
                                                  final Object defaultValue) {
        // If both value and defaultValue are null, putParameter still stores the text "null".
        putParameter(name, value == null ? defaultValue : value);
        return this;
    }
}
