/*
 * Parses a reply whose params carry a "newMsg" count and stores it in a new ObjectSerializer as
 * messageInfo. messageInfo stays null when the base parse fails or params is missing.
 */
package com.oblalor.business.model;

import json.RequestParams;

public class MessageCountResponse extends ApiResult {

	 public ObjectSerializer messageInfo;

	public final ApiResult parseResponse(RequestParams root) {
		if (root == null) {
			return this;
		}

		super.parseResponse(root);
		if (isSuccess() == false) {
			return this;
		}

		RequestParams params = root.optObject("params");
		if (params == null) {
			return this;
		}

		{
			ObjectSerializer info = new ObjectSerializer(this);
			info.newMsgCount = params.optInt("newMsg");
			this.messageInfo = info;
		}

		return this;
	}

}
