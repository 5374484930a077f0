/*
 * Base content supplying subclasses a messages list, returned as stored and possibly null.
 */
package com.prinorix.network.content;

import android.support.annotation.Nullable;

import com.prinorix.entity.message.Message;

import java.util.List;

class BaseContent implements MessagesContent {
	private List<Message> messages;

	@Nullable
	@Override
	public List<Message> getMessages() {
		return messages;
	}
}
