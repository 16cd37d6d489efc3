/*
 * Feeds JSON reply bodies through the app's request parser and checks how the params object fills
 * a model class, both for data and for the status/errmsg error envelope.
 */
package com.oblalor.business.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.AppGlobals;

import org.junit.Test;

public class ResponseDataParserTest {

	/** A JSON reply body parsed the way the app's requests are: createJiaoyouRequest(.., model).parseBytes. */
	private static ApiResult parse(Class model, String json) throws Exception {
		// The interface name and arguments stay the same for every model, so the class passed in
		// decides which type parseBytes builds.
		return (ApiResult) AppGlobals.createJiaoyouRequest("GetUserInfo", "{}", model).parseBytes(json.getBytes("UTF-8"));
	}

	@Test
	public void aReplyFillsItsModel() throws Exception {
		UserProfile user = (UserProfile) parse(UserProfile.class, "{\"params\":{\"user_id\":7,\"nickname\":\"小明\","
				+ "\"age\":25,\"photos\":[{\"photo_id\":\"p1\",\"photo_url\":\"http://img/1.jpg\"}]}}");
		assertTrue(user.isSuccess());
		// Snake-case keys land in camel-case fields, and the photo_url of each photos entry goes
		// into photoUrls. A key missing from the reply, such as the online status, leaves its
		// field null.
		assertEquals(7, user.userId);
		assertEquals("小明", user.nickname);
		assertEquals(25, user.age);
		assertEquals("http://img/1.jpg", user.photoUrls[0]);
		assertNull(user.onlineStatus);

		String ad = "{\"imgurl\":\"http://img/a.png\",\"url\":\"http://ad\",\"adverid\":\"9\",\"btime\":\"\",\"etime\":\"\","
				+ "\"login\":\"0\",\"loop_time\":3,\"priority\":\"1\"}";
		AdListResponse ads = (AdListResponse) parse(AdListResponse.class, "{\"params\":{\"data\":{\"positionlist\":{\"1\":["
				+ ad + "]},\"nodelist\":[{\"id\":\"t\",\"imgurl\":\"http://img/n.png\"}]}}}");
		// Slot "1" of positionlist fills topPositions and slot "2" fills bottomPositions, with
		// loop_time read as a number; nodelist entries fill ads, each imgurl landing in url.
		assertEquals("http://img/a.png", ads.topPositions[0].imageUrl);
		assertEquals(3, ads.topPositions[0].loopTime);
		assertNull(ads.bottomPositions);
		assertEquals("http://img/n.png", ads.ads[0].url);
		// the slots may also sit directly under data
		ads = (AdListResponse) parse(AdListResponse.class, "{\"params\":{\"data\":{\"2\":[" + ad + "]}}}");
		assertEquals("9", ads.bottomPositions[0].adId);
	}

	@Test
	public void onlyAStatusErrmsgPairIsAnErrorEnvelope() throws Exception {
		// A params object holding only status and a non-empty errmsg makes the model fail with
		// that message and leaves its data fields unset.
		UserProfile user = (UserProfile) parse(UserProfile.class, "{\"params\":{\"status\":3,\"errmsg\":\"请先登录\"}}");
		assertFalse(user.isSuccess());
		assertEquals("请先登录", user.errorMessage);
		assertNull(user.nickname);

		// With errmsg empty and a data field beside status, the reply still counts as a success
		// and fills the model.
		user = (UserProfile) parse(UserProfile.class, "{\"params\":{\"status\":3,\"errmsg\":\"\",\"nickname\":\"a\"}}");
		assertTrue(user.isSuccess());
		assertEquals("a", user.nickname);
	}
}
