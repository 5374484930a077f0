package com.prinorix.network.request;

import com.prinorix.entity.CODESObject;
import com.prinorix.network.ContentReceiver;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.content.DataContent;
import com.prinorix.network.exception.BadDataException;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.network.exception.ServerException;
import com.google.gson.JsonSyntaxException;

/**
 * Callback for list of objects contained by DataContent instance.
 * 
 * @param <T>
 */
public class ContentCallbackAdapter<T extends CODESObject> extends
		AbstractCallbackAdapter<DataContent<T>> {
	private final ContentReceiver<T> contentReceiver;

	/**
	 * Create a new instance.
	 * 
	 * @param contentReceiver
	 *            receiver of the final content, called on the receiver thread
	 */
	public ContentCallbackAdapter(ContentReceiver<T> contentReceiver) {
		// save receiver
		this.contentReceiver = contentReceiver;
	}

	@Override
	protected void onSuccessfulResponseContentObtained(String url, String jsonResponse) {
		try {
			// interpret response as DataContent instance
			DataContent<T> content = getGson().fromJson(jsonResponse, DataContent.class);
			if (content == null) {
				// empty body yields no content
				sendException(new BadDataException(new JsonSyntaxException("Empty response content")));
			} else if (content.hasError()) {
				sendException(new ServerException(content.getErrorDetails()));
			} else {
				// Preprocessing runs only on content without an error, and before it is handed to
				// the receiver.
				content.preprocess();
				sendResult(content);
			}
		} catch (JsonSyntaxException | ClassCastException e) {
			// data cannot be parsed
			sendException(new BadDataException(e));
		} catch (IllegalArgumentException e) {
			// Argument errors raised while reading or preprocessing the content are also reported
			// as bad data.
			sendException(new BadDataException(e));
		}
	}

	@Override
	protected void sendException(Exception exception) {
		// Every failure is wrapped in DataRequestException, so the receiver sees that type
		// whatever the cause.
		dispatchToReceiverThread(
				() -> contentReceiver.onResponseReceived(ContentResponseContainer.forException(new DataRequestException(exception))));
	}

	@Override
	protected void sendResult(DataContent<T> content) {
		dispatchToReceiverThread(
				() -> contentReceiver.onResponseReceived(ContentResponseContainer.forData(content)));
	}
}
