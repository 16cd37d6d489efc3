/*
 * Feeds one SubscribePosts request straight to the platform for a registered subscription filter.
 * It checks that the reply's new posts surface as a prompt on the current screen and that the
 * count is written back into the filter object carried by the task.
 */
package com.oblalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.AppGlobals;
import app.event.Task;
import app.ui.AccountSteps;
import app.ui.BaseScreen;
import app.ui2.TextPage;
import app.widget.AppHarness;

import com.oblalor.business.model.GJSubscribeFilter;

import java.util.Vector;

import org.junit.Test;

public class SubscribePostsTest {

	private static String prompt() {
		// The prompt is the message of whatever TextPage is the active window of the current
		// screen's command queue; any other window, or no queue at all, reads as no prompt.
		BaseScreen s = (BaseScreen) AppHarness.screen();
		Object w = s.commandQueue == null ? null : s.commandQueue.getActiveWindow();
		return w instanceof TextPage ? ((TextPage) w).getMessage() : null;
	}

	@Test
	public void newPostsOfASubscriptionArePromptedOnTheCurrentScreen() throws Exception {
		AccountSteps.openMainScreen();
		// the first commit has no sender of SubscribePosts: the test sends what AppPlatform's handling expects
		GJSubscribeFilter filter = new GJSubscribeFilter();
		filter.title = "北京二手物品";
		Vector filters = new Vector();
		filters.addElement(filter);
		// The filter is registered in subscribeFilters under its category name, and the same
		// object is also passed in the task under subscribe_filter_request_key.
		AppGlobals.subscribeFilters.put("二手物品", filters);
		Task task = new Task((byte) 0, (byte) 1);
		task.setParam("net_url", "http://data.example/DataSharing.aspx?interface=SubscribePosts");
		task.setParam("net_post_data", "jsonArgs={\"cityScriptIndex\":\"12\",\"categoryId\":\"1\",\"pageIndex\":\"0\",\"pageSize\":\"10\"}");
		task.setParam("subscribe_filter_request_key", filter);
		// AppPlatform is both the listener and the dispatcher: addRequest registers the task and
		// dispatchService then runs it, so the reply returns to the platform's own handling.
		task.setListener(AppPlatform.getInstance());
		AppPlatform.getInstance().addRequest(task);
		AppPlatform.getInstance().dispatchService(task);
		AccountSteps.until("the prompt", new AccountSteps.Condition() {
			public boolean holds() {
				return prompt() != null;
			}
		});
		// The count 3 appears both in the prompt text and in filter.status.
		assertEquals("有3条新火车票信息，是否立即查看？", prompt());
		assertEquals(3, filter.status);

		// 以后再说 closes the prompt, the notices stay on (查看 would open the ticket list 43, which the first commit lacks)
		AppHarness.press(AppHarness.SOFT_RIGHT);
		assertEquals(null, prompt());
		assertTrue(AppGlobals.showSubscribeNotify);
	}
}
