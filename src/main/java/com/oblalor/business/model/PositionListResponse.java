/*
 * Parses a position-list reply into top and bottom HomeAdvert arrays. They are taken from keys "1"
 * and "2" under params.data after the base ApiResult parse succeeds, and a missing level returns
 * early.
 */
package com.oblalor.business.model;

import json.JsonArray;
import json.RequestParams;

public class PositionListResponse extends ApiResult {

	public HomeAdvert[] topPositions;
	public HomeAdvert[] bottomPositions;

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

		RequestParams data = params.optObject("data");
		if (data == null) {
			return this;
		}

		// The two arrays are independent: a missing key leaves its field null, and an empty one
		// gives a zero-length array.
		JsonArray pl = data.optArray("1");
		if (pl != null) {
			int count = pl.length();
			topPositions = new HomeAdvert[count];
			for (int i = 0; i < count; ++i) {
				topPositions[i] = new HomeAdvert().parseFrom(pl.optObject(i));
			}
		}

		pl = data.optArray("2");
		if (pl != null) {
			int count = pl.length();
			bottomPositions = new HomeAdvert[count];
			for (int i = 0; i < count; ++i) {
				bottomPositions[i] = new HomeAdvert().parseFrom(pl.optObject(i));
			}
		}

		return this;
	}

}
