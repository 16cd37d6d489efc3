/*
 * Turns a raw response body into an object in one of three ways: an Image when the inherited
 * loaded flag is set, an ApiResult built from JSON when modelClass is set, or otherwise a
 * ModelDataParser stream read. The other methods pass Vectors to and from the shared AppGlobals
 * favorites and call-list objects. convert merges updated category versions into the inherited
 * payload Vector.
 */
package com.oblalor.business.model;

import app.AppGlobals;
import app.ModelDataParser;
import app.event.DataModel;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import json.ParamException;
import json.RequestParams;

/**
 * 应答数据解析模型
 */
public final class ResponseDataParser extends DataModel {

	private boolean useObjectStream;
	public Class modelClass;

	public final Object parseBytes(byte[] body) {

		Object o = null;

		if (loaded) {
			// 图片
			Image image = null;
			// An image that cannot be decoded is swallowed, and null is returned.
			try {
				image = Image.createImage(body, 0, body.length);
			} catch (Exception e) {
			}
			o = image;
		} else {

			if (modelClass != null) {
				// 如果modelClass被定义了，则假定内容必定是JSON串
				return parseJson(body);
			} else {
				// 这里是给其他需要使用object Stream解析的内容调用的
				ByteArrayInputStream is = new ByteArrayInputStream(body);
				o = parseStream(is);
			}
		}
		return o;
	}

	/**
	 * 响应数据为JSON串。此处负责进行转换解析
	 */
	private ApiResult parseJson(byte[] body) {
		// modelClass must name an ApiResult subclass with a no-argument constructor. A failure
		// before instantiation returns null, while a JSON parse failure returns the fresh,
		// unparsed instance.
		ApiResult result = null;

		try {
			String json = new String(body, "UTF-8");
			new StringBuffer().append("got json response -> ").append(
					modelClass.toString()).append(": ").append(json)
					.toString();
			result = (ApiResult) modelClass.newInstance();
			RequestParams root = new RequestParams(json);
			result.parseResponse(root);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ParamException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 将响应内容的输入流转换为对象。
	 * 
	 * @param is
	 *            输入流
	 * @return 对象
	 */
	public final Object parseStream(InputStream is) {
		Object o = null;
		try {
			if (useObjectStream == false) {
				o = ModelDataParser.parseStream(is);
			} else {
				o = ModelDataParser.readProvinceList(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}

	public final void useObjectStream(boolean flag) {
		useObjectStream = flag;
	}

	// FavoriteList

	public final Vector getFields() {
		return AppGlobals.favorites.getKeys();
	}

	public final Object buildFrom(Vector fields) {
		AppGlobals.favorites.setValues(fields);
		return AppGlobals.favorites;
	}

	// CallHistory

	public final Vector getRecords() {
		return AppGlobals.callList.getKeys();
	}

	public final Object buildList(Vector buffer) {
		AppGlobals.callList.setValues(buffer);
		return AppGlobals.callList;
	}

	/**
	 * 用参数中分类id相同的新版本替换payload中对应的旧版本。
	 */
	public final Object convert(Object params) {
		// Each incoming item replaces, in place, every payload element with the same categoryId,
		// and new items with no match are not added. For example, payload [1a, 2a] with params
		// [2b, 3b] becomes [1a, 2b]. The payload Vector itself is modified and returned.
		Vector newBuffer = (Vector) params;
		Vector result = (Vector) payload;
		if (params instanceof Vector) {
			// 每对相同id的样本进行更新
			for (int i = 0; i < newBuffer.size(); i++) {
				GJCategroyVersion newItem = (GJCategroyVersion) newBuffer
						.elementAt(i);
				for (int j = 0; j < result.size(); j++) {
					GJCategroyVersion oldItem = (GJCategroyVersion) result
							.elementAt(j);
					if (newItem.categoryId == oldItem.categoryId) {
						result.removeElementAt(j);
						result.insertElementAt(newItem, j);
					}
				}
			}
		}
		return payload;
	}

}
