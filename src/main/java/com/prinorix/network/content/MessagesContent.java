/*
 * Contract for content carrying a messages list that may be null.
 */
package com.prinorix.network.content;

import android.support.annotation.Nullable;

import com.prinorix.entity.message.Message;

import java.util.List;

public interface MessagesContent {
	@Nullable
	List<Message> getMessages();
}
