package com.prinorix.network.request;

import com.prinorix.network.DataReceiver;
import com.prinorix.network.ErrorDetails;
import com.prinorix.network.Preprocessable;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.MessagesContent;
import com.prinorix.network.exception.BadDataException;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.network.exception.ServerException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public class DataCallbackAdapter<T extends MessagesContent> extends
		AbstractCallbackAdapter<T> {
	private static final String ERROR_ELEMENT_NAME = "error";
	private final DataReceiver<T> dataReceiver;
	private final Class<T> dataClass;

	/**
	 * Create a new instance.
	 * 
	 * @param dataClass
	 *            information about class of the expected data type. Must match
	 *            T instance
	 * @param dataReceiver
	 */
	public DataCallbackAdapter(Class<T> dataClass, DataReceiver<T> dataReceiver) {
		this.dataReceiver = dataReceiver;
		this.dataClass = dataClass;
	}

	@Override
	protected void onSuccessfulResponseContentObtained(String url, String jsonResponse) {
		// parse response
		JsonParser parser = new JsonParser();
		try {
			// Malformed JSON surfaces as JsonSyntaxException and reaches the receiver as
			// BadDataException.
			JsonElement element = parser.parse(jsonResponse);
			JsonObject jsonResponseObject = element.getAsJsonObject();
			// An "error" member that is not JSON null selects the error path, whatever other members
			// the object has.
			if (jsonResponseObject.has(ERROR_ELEMENT_NAME) && !jsonResponseObject.get(ERROR_ELEMENT_NAME).isJsonNull()) {
				// error format of the element
				JsonElement errorJsonElement = jsonResponseObject.get(ERROR_ELEMENT_NAME);
				// check if it's object or primitive
				if (errorJsonElement.isJsonObject()) {
					// object detail schema
					ErrorDetails errorDetails = getGson().fromJson(errorJsonElement, ErrorDetails.class);
					sendException(new ServerException(errorDetails));
				} else {
					// string detail schema
					String errorMessage = errorJsonElement.getAsString();
					// The string form carries no code, so 0 is passed in its place.
					sendException(new ServerException(errorMessage, 0));
				}
			} else {
				// success
				T content = getGson().fromJson(jsonResponseObject, dataClass);
				// format content
				if (content instanceof Preprocessable) {
					((Preprocessable)content).preprocess();
				}
				sendResult(content);
			}
		} catch (JsonSyntaxException | ClassCastException | IllegalStateException e) {
			sendException(new BadDataException(e));
		}
	}

	@Override
	protected void sendException(Exception exception) {
		dispatchToReceiverThread(() -> dataReceiver.onDataReceived(
				new ResponseContainer<T>(null, new DataRequestException(exception))));
	}

	@Override
	protected void sendResult(T content) {
		dispatchToReceiverThread(
				() -> dataReceiver.onDataReceived(new ResponseContainer<>(content, null)));
	}
}
