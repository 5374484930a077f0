/*
 * Sends one asynchronous GET through the client that RequestHelper shares and turns its outcome
 * into at most one of three callbacks. Each callback is posted to the caller's Handler, so
 * subclass code runs on that handler's thread. The optional connectivity check can answer before
 * any call is made, and a call cancelled through RequestHelper.stop() produces no callback.
 * responseString is written inside the posted task just before responseOk(), so both happen on the
 * handler thread.
 */
package com.prinorix.web;

import android.os.Handler;

import java.io.IOException;
import java.net.URI;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A GET of one URL whose outcome is handed to the subclass on the given handler's thread: the
 * body (in responseString) for a 2xx answer, the status code for any other, or "no connection"
 * when the server cannot be reached.
 */
public abstract class TemplateRequest {
    /**
     * Body of the last successful response; set just before responseOk().
     */
    protected String responseString;

    public abstract void responseOk();

    public abstract void responseNoConnect();

    public abstract void responseError(int responseCode);

    /**
     * @param checkConnection when true and the device is offline, no request is sent and
     *                        responseNoConnect() follows at once
     */
    public void reqest(URI uri, boolean checkConnection, Handler handler) {
        // The offline answer is posted rather than called directly, so no callback ever runs
        // inside reqest() itself.
        if (checkConnection && !RequestHelper.isOnline()) {
            handler.post(this::responseNoConnect);
            return;
        }
        // OkHttp's Request.Builder.url(String) throws IllegalArgumentException for a URI that is
        // not http or https.
        Request request = new Request.Builder().url(uri.toString()).build();
        RequestHelper.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A call cancelled by RequestHelper.stop() reports nothing.
                if (!call.isCanceled()) {
                    handler.post(TemplateRequest.this::responseNoConnect);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the body on every path, including the early return and
                // the non-2xx branch, which releases the connection.
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        String content;
                        try {
                            // Reading the body can fail partway through. That failure is reported
                            // like an unreachable server, unless the call was cancelled in the
                            // meantime.
                            content = body.string();
                        } catch (IOException e) {
                            if (!call.isCanceled()) {
                                handler.post(TemplateRequest.this::responseNoConnect);
                            }
                            return;
                        }
                        // content is captured in the lambda so that the field is assigned on the
                        // handler thread, not on OkHttp's callback thread.
                        handler.post(() -> {
                            responseString = content;
                            responseOk();
                        });
                    } else {
                        // Any code outside 200–299, such as 404 or 500, goes to responseError with
                        // that code, and the body is never read.
                        int code = response.code();
                        handler.post(() -> responseError(code));
                    }
                }
            }
        });
    }
}
