/*
 * Holds a server status code and error text, read from a response's params object; status 0 counts
 * as success.
 */
package com.oblalor.business.model;

import json.RequestParams;

public class ApiResult {
	public int status;

	public String errorMessage;

	public final boolean isSuccess() {
		return this.status == 0;
	}

	public ApiResult parseResponse(RequestParams data) {
		if (data == null) {
			return this;
		}
		RequestParams obj = data.getObject("params");
		// Only a params object with exactly two keys, status and errmsg, is read; for example
		// {status:3, errmsg:"x", data:[]} is skipped and status keeps its default 0.
		if (obj != null && obj.length() == 2 && obj.has("status")
				&& obj.has("errmsg")) {
			this.status = obj.getInt("status");
			this.errorMessage = obj.optString("errmsg", null);
		}
		return this;
	}
}
