package com.prinorix.network.request;

import com.prinorix.network.DataReceiver;
import com.prinorix.network.ErrorDetails;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.BooleanContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.network.exception.ServerException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Reduces a response to success or failure. Any JSON object without "error", or with a JSON null
 * "error", yields true, and a body that is not a JSON object yields false rather than an exception.
 */
public class OperationStatusCallbackAdapter extends
		AbstractCallbackAdapter<BooleanContent> {
	private static final String ERROR_ELEMENT_NAME = "error";
	private final DataReceiver<BooleanContent> dataReceiver;

	public OperationStatusCallbackAdapter(DataReceiver<BooleanContent> dataReceiver) {
		super();
		this.dataReceiver = dataReceiver;
	}

	@Override
	protected void onSuccessfulResponseContentObtained(String url, String jsonResponse) {
		// parse response
		JsonParser parser = new JsonParser();
		try {
			JsonObject jsonResponseObject = parser.parse(jsonResponse)
					.getAsJsonObject();
			if (jsonResponseObject.has(ERROR_ELEMENT_NAME) && !jsonResponseObject.get(ERROR_ELEMENT_NAME).isJsonNull()) {
				// object error details schema
				JsonObject errorObject = jsonResponseObject
						.getAsJsonObject(ERROR_ELEMENT_NAME);
				ErrorDetails errorDetails = getGson().fromJson(errorObject, ErrorDetails.class);
				sendException(new ServerException(errorDetails));
			} else {
				sendResult(new BooleanContent(true));
			}
		} catch (IllegalStateException | JsonParseException | ClassCastException e) {
			// response is not a well-formed object
			sendResult(new BooleanContent(false));
		}
	}

	@Override
	protected void sendException(Exception exception) {
		dispatchToReceiverThread(() -> dataReceiver.onDataReceived(
				new ResponseContainer<BooleanContent>(null, new DataRequestException(exception))));
	}

	@Override
	protected void sendResult(BooleanContent content) {
		dispatchToReceiverThread(() -> dataReceiver.onDataReceived(
				new ResponseContainer<>(content, null)));
	}
	
	/**
	 * Deliver results on the thread that handles the response instead of
	 * the main thread.
	 */
	public void makeSynchronous() {
		// Must be called before the response arrives. The receiver then runs on whatever thread
		// invokes the callback, not the main thread.
		setReceiverThreadDispatcher(newSameThreadDispatcher());
	}
}
