package com.prinorix.network.request;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.prinorix.network.RequestExecutor;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.network.parser.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import java8.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Callback to listen for message responses from the API.
 */
public abstract class AbstractCallbackAdapter<T> implements Callback {
	/**
	 * Runs the runnable at once on the calling thread. For network responses that is the thread
	 * OkHttp invokes the callback on.
	 */
	private static final Consumer<Runnable> SYNCHRONOUS_RESULT_DISPATCHER = Runnable::run;
	private final Handler mainThreadHandler;
	private final Gson gson;
	private Consumer<Runnable> resultDispatcher;

	/**
	 * The handler is bound to the main looper explicitly, so an instance may be built on any
	 * thread. Results go to the main thread unless setReceiverThreadDispatcher swaps the
	 * dispatcher.
	 */
	public AbstractCallbackAdapter() {
		this.mainThreadHandler = new Handler(Looper.getMainLooper());
		this.gson = GsonFactory.createGson();
		resultDispatcher = newMainThreadDispatcher();
	}

	@Override
	public void onFailure(Call call, IOException e) {
		// probably due to network trouble
		sendException(e);
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		ResponseBody responseBody = response.body();
		// string() reads the whole body into memory, and a body can be consumed only once. The
		// text is kept here because both branches below need it.
		String jsonResponse;
		try {
			jsonResponse = responseBody.string();
		} catch (IOException e) {
			sendException(e);
			return;
		} finally {
			responseBody.close();
		}

		// Every path through this branch ends in exactly one sendException call, so the receiver
		// always gets a single response.
		if (!response.isSuccessful()) {
			// server error
			if (jsonResponse != null && jsonResponse.length() > 0) {
				try {
					// try to read error details provided by the server
					RequestExecutor.ErrorResponse errorResponse = getGson().fromJson(jsonResponse, RequestExecutor.ErrorResponse.class);
					if (errorResponse != null) {
						Exception exception = errorResponse.generateExceptionFromResponse(response);
						sendException(exception);
					} else {
						sendException(new DataRequestException("unidentified server error"));
					}
				} catch (IllegalStateException | JsonSyntaxException e) {
					sendException(new DataRequestException("unidentified server error"));
				}
			} else {
				// unknown server error
				sendException(new DataRequestException("unidentified server error"));
			}
		} else {
			// parse response
			onSuccessfulResponseContentObtained(call.request().url().toString(), jsonResponse);
		}
	}

	/**
	 * Call when response could be obtained from cache.
	 * 
	 * @param url
	 *            URL of the request
	 * @param jsonResponse
	 *            JSON content of the response
	 */
	public void onCachedResponse(String url, String jsonResponse) {
		// dispatch response the same way as a response from the network
		onSuccessfulResponseContentObtained(url, jsonResponse);
	}

	protected void dispatchToReceiverThread(final Runnable runnable) {
		resultDispatcher.accept(runnable);
	}

	protected Gson getGson() {
		return gson;
	}

	/**
	 * Only results dispatched after this call use the new dispatcher.
	 */
	protected void setReceiverThreadDispatcher(@NonNull final Consumer<Runnable> resultDispatcher) {
		this.resultDispatcher = resultDispatcher;
	}

	protected Consumer<Runnable> newSameThreadDispatcher() {
		return SYNCHRONOUS_RESULT_DISPATCHER;
	}

	protected Consumer<Runnable> newMainThreadDispatcher() {
		return mainThreadHandler::post;
	}

	/**
	 * Handle the content of a successful response.
	 * 
	 * @param url
	 * @param jsonResponse
	 */
	protected abstract void onSuccessfulResponseContentObtained(String url, String jsonResponse);

	protected abstract void sendException(final Exception exception);

	/**
	 * Send result of type T to the receiver thread.
	 * 
	 * @param content
	 */
	protected abstract void sendResult(final T content);
}
