/*
 * Drives the user centre until the app posts its buffered statistics to ClientLog.ashx, then
 * checks how many records the batch holds and what its newest record is.
 */
package com.oblalor.business.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ui.AccountSteps;
import app.widget.AppHarness;

import java.util.Vector;

import org.junit.Test;

public class StatsTest {

	/** The first records the program posted to ClientLog.ashx (the stand-in keeps other reports there too). */
	private static String upload() throws Exception {
		Vector logs = (Vector) AppHarness.serverData("clientLogs");
		for (int i = 0; i < logs.size(); i++) {
			// Only an entry that starts with a digit counts as the statistics batch, since other
			// reports share the same list.
			if (((String) logs.elementAt(i)).matches("\\d.*")) {
				return (String) logs.elementAt(i);
			}
		}
		return null;
	}

	@Test
	public void twentyRecordsArePostedToClientLog() throws Exception {
		AccountSteps.openUserCentre();
		// each visit of 我的收藏 logs event 139
		AppHarness.press(AppHarness.DOWN);
		// Each round opens the entry under DOWN with FIRE and leaves it with SOFT_RIGHT, which
		// logs one visit; at most 30 rounds run, and the loop stops early once an upload shows up.
		for (int i = 0; i < 30 && upload() == null; i++) {
			AppHarness.press(AppHarness.FIRE);
			AppHarness.waitForScreen(5, 5000);
			AppHarness.press(AppHarness.SOFT_RIGHT);
			AppHarness.waitForScreen(27, 5000);
		}
		AccountSteps.until("the upload", new AccountSteps.Condition() {
			public boolean holds() throws Exception {
				return upload() != null;
			}
		});
		// Records are separated by '|' and take the form event,number, so the twentieth record is
		// the last visit, event 139.
		String[] records = upload().split("\\|");
		assertEquals(20, records.length);
		assertTrue(records[19], records[19].matches("139,\\d+"));
	}
}
