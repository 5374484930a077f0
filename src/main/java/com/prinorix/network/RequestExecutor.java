/*
 * Sends HTTP requests through one OkHttpClient per instance, plus a second, file-based cache for
 * paged data loads. The client runs calls on a shared four-thread pool, keeps a 50 MB HTTP disk
 * cache and logs each URL with its timing. A data load builds its request from a prototype. If
 * caching is allowed and LocalCache holds a fresh entry for the exact URL, the content is read
 * from disk on the pool; otherwise the call is enqueued with an adapter that is handed the local
 * cache. Invalid prototypes fail their callback with an IOException and never reach the network.
 */
package com.prinorix.network;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.prinorix.entity.CODESObject;
import com.prinorix.manager.configuration.Network;
import com.prinorix.manager.configuration.NetworkRequest;
import com.prinorix.network.cache.CacheMissException;
import com.prinorix.network.cache.LocalCache;
import com.prinorix.network.exception.ServerException;
import com.prinorix.network.request.CachingContentCallbackAdapter;
import com.prinorix.network.request.ContentCallbackAdapter;
import com.prinorix.network.request.RequestPrototype;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class RequestExecutor {

    /**
     * Fixes the pool size. The pool is shared by OkHttp's dispatcher, cache reads and posted
     * failures, so all of them compete for these threads.
     */
    private static final int WORKING_THREADS_NUMBER = 4;
    private static final long MAX_CACHE_SIZE = 50 * 1024 * 1024; // 50 Mb
    private static final String CACHE_FOLDER = "okhttp_cache";
    private static final int NETWORK_TIMEOUT = 30;
    private static final Pattern PROTOCOL_PATTERN = Pattern.compile("(\\w*):.*");

    private final Network network;
    private final Uri baseUri;
    private final ExecutorService threadPool = Executors.newFixedThreadPool(WORKING_THREADS_NUMBER);

    private final int cacheValidityInterval;
    private final Cache networkCache;
    private final LocalCache localCache;
    private final OkHttpClient client;

    /**
     * Both caches live under the context's cache directory, in separate folders. The validity
     * interval goes to LocalCache, which reads it as seconds.
     */
    public RequestExecutor(@NonNull Context context, @NonNull Network network, int cacheValidityInterval) {
        this.network = network;
        this.cacheValidityInterval = cacheValidityInterval;
        this.baseUri = createBaseUri(network);

        this.networkCache = new Cache(new File(context.getCacheDir(), CACHE_FOLDER), MAX_CACHE_SIZE);
        this.localCache = new LocalCache(context.getCacheDir(), cacheValidityInterval);
        this.client = new OkHttpClient.Builder()
            .followRedirects(true)
            .followSslRedirects(true)
            .dispatcher(new Dispatcher(threadPool))
            .addInterceptor(new UrlLoggingInterceptor())
            .addNetworkInterceptor(new StethoDelegatingInterceptor())
            .readTimeout(NETWORK_TIMEOUT, TimeUnit.SECONDS)
            .connectTimeout(NETWORK_TIMEOUT, TimeUnit.SECONDS)
            .cache(networkCache)
            .build();
    }

    /**
     * Uses only a scheme and an authority, with no path. The host is set as an already-encoded
     * authority, so a value such as "host:8080" keeps its port.
     */
    private static Uri createBaseUri(@NonNull Network network) {
        String protocol = getSchemeFromProtocol(network.getProtocol());
        return new Uri.Builder()
            .scheme(protocol)
            .encodedAuthority(network.getHost())
            .build();
    }

    private static String getSchemeFromProtocol(@NonNull String protocol) {
        Matcher matcher = PROTOCOL_PATTERN.matcher(protocol);
        if (matcher.matches()) {
            return matcher.group(1);
        } else {
            return protocol;
        }
    }

    /**
     * Default caching stays allowed, because DataRequestParameters starts with allowCaching set to
     * true.
     */
    public <T extends CODESObject> void loadDataAsync(NetworkRequest dataRequest, int startIndex,
                                                      ContentReceiver<T> callback) {
        loadDataAsync(dataRequest, new DataRequestParameters().setStartIndex(startIndex), callback);
    }

    public <T extends CODESObject> void loadDataAsync(NetworkRequest dataRequest,
                                                      DataRequestParameters parameters,
                                                      ContentReceiver<T> callback) {
        // The cache key is the full URL string, which includes the "start" parameter, so each page
        // is cached separately.
        Request request = newLoadDataRequest(dataRequest, parameters.getStartIndex());
        // The freshness check and the later load are separate steps. If the entry expires or
        // vanishes in between, loadDataFromCache catches the miss and falls back to the network.
        if (parameters.isCachingAllowed() && localCache.hasEntry(request.url().toString())) {
            threadPool.submit(() -> loadDataFromCache(request, callback));
        }
        else {
            loadDataFromNetworkAsync(request, callback);
        }
    }

    private <T extends CODESObject> void loadDataFromNetworkAsync(Request request, ContentReceiver<T> callback) {
        client.newCall(request)
                .enqueue(new CachingContentCallbackAdapter<>(callback, localCache));
    }

    /**
     * Runs on a pool thread. A CacheMissException is logged and turned into an ordinary enqueued
     * network call, so the callback still gets a result.
     */
    private <T extends CODESObject> void loadDataFromCache(Request request, ContentReceiver<T> callback) {
        String cacheKey = request.url().toString();
        try {
            String content = localCache.load(cacheKey);
            new ContentCallbackAdapter<T>(callback).onCachedResponse(cacheKey, content);
        } catch (CacheMissException e) {
            Timber.e(e);
            loadDataFromNetworkAsync(request, callback);
        }
    }

    /**
     * The local cache is cleared first. An IOException from the HTTP cache is only logged, so the
     * method never throws even if eviction fails.
     */
    public void clearNetworkCache() {
        localCache.clear();
        try {
            networkCache.evictAll();
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    /**
     * On an invalid prototype the failure is posted to the pool instead of being delivered inline,
     * so the callback never runs on the caller's thread.
     */
    public void executeRequestAsync(@NonNull final RequestPrototype requestPrototype, @NonNull final Callback callback) {
        if (!requestPrototype.isValid()) {
            threadPool.execute(() -> fakeCallbackFailure(callback));
            return;
        }
        Request request = requestPrototype.build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Blocks the calling thread and invokes the callback on it. Callback.onResponse may throw
     * IOException, and such an exception is also caught here and routed to onFailure.
     */
    public void executeRequest(@NonNull RequestPrototype requestPrototype, @NonNull Callback callback) {
        if (!requestPrototype.isValid()) {
            fakeCallbackFailure(callback);
            return;
        }
        Request request = requestPrototype.build();
        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            callback.onResponse(call, response);
        } catch (IOException e) {
            callback.onFailure(call, e);
        }
    }

    /**
     * Creates a Call for a fixed URL without executing it, only so that onFailure receives a
     * non-null Call alongside the "call not found" exception.
     */
    private void fakeCallbackFailure(Callback callback) {
        callback.onFailure(client.newCall(new Request.Builder().url("http://emptyurl").build()),
            new IOException("call not found"));
    }

    public static class ErrorResponse {
        private ErrorDetails error;

        public boolean hasErrorDetails() {
            return error != null;
        }

        public ErrorDetails getError() {
            return error;
        }

        public ServerException generateExceptionFromResponse(@NonNull final Response response) {
            if (error != null) {
                return new ServerException(error);
            }
            else {
                return new ServerException(String.format(Locale.getDefault(), "call to %1$s failed: %2$d",
                        response.request().url(), response.code()), response.code());
            }
        }
    }

    /**
     * Every request built here shares the executor's Network, base URI and cache validity
     * interval.
     */
    public RequestPrototype createRequestPrototype(@NonNull NetworkRequest dataRequest) {
        return new RequestPrototype(network, dataRequest, baseUri)
                .setCacheValidityInterval(cacheValidityInterval);
    }

    private Request newLoadDataRequest(@NonNull NetworkRequest dataRequest, int startIndex) {
        return createRequestPrototype(dataRequest)
                .putParameter("start", startIndex)
                .build();
    }

    /**
     * Registered with addInterceptor, so it sees each logical request once, including those
     * answered from the HTTP cache.
     */
    private static class UrlLoggingInterceptor implements Interceptor {

        private static final String REQUEST_TAG = "REQUEST";
        private static final String RESPONSE_TAG = "RESPONSE";

        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            Request request = chain.request();
            Timber.tag(REQUEST_TAG).i(request.method().toLowerCase() + " " + request.url().toString());
            long start = System.nanoTime();
            Response response;
            try {
                // An IOException is logged with its class name and rethrown, so OkHttp still
                // reports the failure to the caller.
                response = chain.proceed(request);
            } catch (IOException e) {
                Timber.tag(RESPONSE_TAG).w(e.getClass().getName() + ": " + request.url());
                throw e;
            }
            long end = System.nanoTime();
            // Converts nanoseconds to whole milliseconds by integer division, so 2,500,000 ns logs
            // as 2 ms.
            long delay = (end - start) / 1000000L;
            if (response.isSuccessful()) {
                String message = "%1$d ms, status %2$d";
                // A non-null cacheResponse means the HTTP cache took part in the answer, either
                // fully or through a conditional request.
                if (response.cacheResponse() != null) {
                    message += ", cached";
                }
                Timber.tag(RESPONSE_TAG).i(message, delay, response.code());
            } else {
                Timber.tag(RESPONSE_TAG).w(response.code() + ": " + request.url());
            }
            return response;
        }
    }

    /**
     * With no setters called, caching is allowed and the start index is 0. The setters return this
     * so calls can be chained.
     */
    public static class DataRequestParameters {

        private boolean allowCaching = true;
        private int startIndex;

        public DataRequestParameters setAllowCaching(boolean allowCaching) {
            this.allowCaching = allowCaching;
            return this;
        }

        public DataRequestParameters setStartIndex(int startIndex) {
            this.startIndex = startIndex;
            return this;
        }

        public boolean isCachingAllowed() {
            return allowCaching;
        }

        public int getStartIndex() {
            return startIndex;
        }
    }
}
