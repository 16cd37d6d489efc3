/*
 * Starts the app and checks that it opens on the splash screen, then waits for the category update
 * run at start to leave its merged reply in the "cache" record store. The condition is polled
 * through AccountSteps.until, so the test passes only once that reply has been saved.
 */
package com.oblalor.business;

import static org.junit.Assert.assertEquals;

import app.ui.AccountSteps;
import app.widget.AppHarness;

import java.util.Vector;

import org.junit.Test;

import storage.NamedStore;

public class StartTest {

	@Test
	public void theMidletStartsOnTheSplashScreen() throws Exception {
		AppHarness.start();
		assertEquals("app.ui.SplashScreen", AppHarness.waitForScreen(1, 10000).getClass().getName());
		// the bundled categories' versions go to GetLastCategories; the merged reply is kept for the next start
		AccountSteps.until("the categories' update", new AccountSteps.Condition() {
			public boolean holds() throws Exception {
				NamedStore cache = new NamedStore("cache");
				// The reply is stored under its request URL as a Vector, and it counts as merged
				// only when that Vector holds four entries.
				return app.render.TextUtil.contains("http://data.example/DataSharing.aspx?interface=GetLastCategories", cache.getKeys())
						&& ((Vector) cache.load("http://data.example/DataSharing.aspx?interface=GetLastCategories")).size() == 4;
			}
		});
	}
}
