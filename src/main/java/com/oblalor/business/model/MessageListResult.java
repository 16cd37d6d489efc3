/*
 * Parses a message list. The ApiResult status is checked first, and only on success is a
 * RecordBundle built with one CacheRecord per entry of params.msg_list.
 */
package com.oblalor.business.model;

import json.JsonArray;
import json.RequestParams;

public class MessageListResult extends ApiResult {

	public RecordBundle messages;

	public final ApiResult parseResponse(RequestParams data) {
		if (data == null) {
			return this;
		}

		super.parseResponse(data);
		if (!this.isSuccess()) {
			return this;
		}
		RequestParams obj = data.getObject("params");
		if (obj != null) {
			// The bundle is created with this result; its records stay unset when msg_list is
			// missing.
			RecordBundle messages = new RecordBundle(this);
			if (obj != null) {
				obj.getInt("total_num");
				obj.getInt("user_type");
				obj.getBoolean("hasNext");

				JsonArray arr;
				if ((arr = obj.getArray("msg_list")) != null) {
					int arrLength = arr.length();
					// The array is sized to the JSON array, and a null item still gets an empty
					// CacheRecord, so no slot is left null.
					messages.records = new CacheRecord[arrLength];
					for (int i = 0; i < arrLength; i++) {
						CacheRecord message = new CacheRecord();
						RequestParams item = arr.getObject(i);
						if (item != null) {
							item.getInt("message_id");
							item.getString("is_unread").equals("1");
							// The sender id is stored in version and the content text in label.
							message.version = item.getInt("sender_user_id");
							item.getInt("receiver_user_id");
							// the server sends seconds
							message.timestamp = item.getLong("send_time") * 1000L;
							message.label = item.optString("content", null);
						}
						messages.records[i] = message;
					}
				}

			}
			this.messages = messages;
			data.getBoolean("hasNext");
		}
		return this;
	}

}
