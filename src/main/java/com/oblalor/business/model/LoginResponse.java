/*
 * Reads a login reply into public and private fields. parseLogin decodes the body as UTF-8, parses
 * it as one JSON object and copies each known key into loginResult, creating a new LoginResponse
 * when none is passed. parseResponse only runs the base ApiResult parse and fills none of these
 * fields.
 */
package com.oblalor.business.model;

import java.io.UnsupportedEncodingException;

import json.ParamException;
import json.RequestParams;

public final class LoginResponse extends ApiResult {

	public int credit;

	public String loginName;

	private int loginId;

	public boolean isPhone;

	private int code;

	private int status2;

	private String detail;

	private boolean refreshFlag;
	private boolean creditFlag;
	private int postId;

	public String desc;

	public final ApiResult parseResponse(RequestParams root) {
		return super.parseResponse(root);
	}

	/**
	 * A field is assigned only when its key text occurs somewhere in the raw JSON, so absent keys
	 * keep the passed object's existing values. For example, {"LoginName":"a"} on a new object
	 * sets loginName and leaves credit at 0. The search is a case-sensitive substring match, so a
	 * key name that appears inside a value also triggers the read, which then takes whatever the
	 * opt accessor yields for a missing key. The same object is returned even when decoding or
	 * parsing fails.
	 */
	public static Object parseLogin(byte[] body, LoginResponse loginResult) {
		try {
			if (loginResult == null) {
				loginResult = new LoginResponse();
			}
			String json = new String(body, "UTF-8");
			new StringBuffer().append(
					"000000000000000000000000000000" + json).toString();
			RequestParams root;
			try {
				root = new RequestParams(json);
				if (json.indexOf("Credit") != -1) {
					loginResult.credit = root.optInt("Credit");
				}
				if (json.indexOf("LoginName") != -1) {
					loginResult.loginName = root.optString("LoginName");
				}
				if (json.indexOf("LoginId") != -1) {
					loginResult.loginId = root.optInt("LoginId");
				}
				if (json.indexOf("IsPhone") != -1) {
					loginResult.isPhone = root.optBoolean("IsPhone");
				}
				if (json.indexOf("Code") != -1) {
					loginResult.code = root.optInt("Code");
				}
				if (json.indexOf("Status") != -1) {
					loginResult.status2 = root.optInt("Status");
				}
				if (json.indexOf("Detail") != -1) {
					loginResult.detail = root.optString("Detail");

				}
				if (json.indexOf("refreshFlag") != -1) {
					loginResult.refreshFlag = root.optBoolean("refreshFlag");
				}
				if (json.indexOf("creditFlag") != -1) {
					loginResult.creditFlag = root.optBoolean("creditFlag");
				}
				if (json.indexOf("PostID") != -1) {
					loginResult.postId = root.optInt("PostID");
				}
				if (json.indexOf("Desc") != -1) {
					loginResult.desc = root.optString("Desc");
				}
				new StringBuffer().append(
						"000000000000000000000000000000credit"
								+ loginResult.credit);
				new StringBuffer().append(
						"000000000000000000000000000000loginName"
								+ loginResult.loginName);
				new StringBuffer().append(
						"000000000000000000000000000000loginId"
								+ loginResult.loginId);
				new StringBuffer().append(
						"000000000000000000000000000000isPhone"
								+ loginResult.isPhone);
				new StringBuffer()
						.append("000000000000000000000000000000code"
								+ loginResult.code);
				new StringBuffer().append(
						"000000000000000000000000000000status"
								+ loginResult.status2);
				new StringBuffer().append(
						"000000000000000000000000000000detail"
								+ loginResult.detail);
				new StringBuffer().append(
						"000000000000000000000000000000refreshFlag"
								+ loginResult.refreshFlag);
				new StringBuffer().append(
						"000000000000000000000000000000creditFlag"
								+ loginResult.creditFlag);

				new StringBuffer().append(
						"000000000000000000000000000000postID"
								+ loginResult.postId);
				new StringBuffer().append(
						"000000000000000000000000000000refreshString"
								+ loginResult.desc);
			} catch (ParamException e) {
				e.printStackTrace();
			}

		} catch (UnsupportedEncodingException e) {
		}

		return loginResult;
	}
}
