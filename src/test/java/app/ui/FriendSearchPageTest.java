/*
 * Checks that the friends search form applies the chosen criteria. A custom age range from the
 * picker (screen 37) and a district of the city together must exclude 小雨点, so the search returns
 * no rows. rows() filters the idle tab's focus-manager components down to the FriendListItem rows.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ui2.ComboBox;
import app.widget.AppHarness;

import org.junit.Test;

public class FriendSearchPageTest {

	private static java.util.Vector rows() throws Exception {
		java.util.Vector all = FriendSteps.idle().focusManager.getComponents();
		java.util.Vector rows = new java.util.Vector();
		for (int i = 0; i < all.size(); i++) {
			if (all.elementAt(i) instanceof FriendListItem) {
				rows.addElement(all.elementAt(i));
			}
		}
		return rows;
	}

	@Test
	public void aCustomAgeRangeFromThePickerAndADistrictOfTheCityAreWhatTheSearchAsksFor() throws Exception {
		FriendSteps.startAtHome(new java.io.File("target/friends-search"));
		FriendSteps.register("xiaoming");
		FriendSteps.openFriends();
		FriendSteps.focusRow("小雨点");
		// the search form: 年龄, 自定义区间 opens the range picker (37): from 26 (to 40) keeps her (26) in
		AppHarness.pressKeys(new int[] {AppHarness.UP, AppHarness.FIRE, AppHarness.DOWN, AppHarness.DOWN, AppHarness.FIRE});
		// These DOWN presses reach 自定义区间 in the age list, and FIRE opens the range picker.
		AppHarness.pressKeys(new int[] {AppHarness.DOWN, AppHarness.DOWN, AppHarness.DOWN, AppHarness.DOWN, AppHarness.DOWN, AppHarness.FIRE});
		AppHarness.waitForScreen(37, 5000);
		AppHarness.pressKeys(new int[] {AppHarness.DOWN, AppHarness.FIRE});
		// Eight DOWN presses move the lower bound to 26 while the upper bound stays at 40, as the
		// "26-40" key asserted below confirms.
		for (int i = 0; i < 8; i++) {
			AppHarness.press(AppHarness.DOWN);
		}
		AppHarness.pressKeys(new int[] {AppHarness.FIRE, AppHarness.SOFT_LEFT});
		AppHarness.waitForScreen(28, 5000);
		assertEquals("26-40", ((ComboBox) FriendSteps.idle().focusManager.getFocused()).getSelectedKey());
		// 地区 holds the districts of the city (GetLastGeography): 朝阳区 leaves her (海淀区) out
		AppHarness.pressKeys(new int[] {AppHarness.DOWN, AppHarness.DOWN, AppHarness.FIRE, AppHarness.DOWN, AppHarness.FIRE});
		ComboBox region = (ComboBox) FriendSteps.idle().focusManager.getFocused();
		// Title, key and shown value are joined into one string, so a single assertion checks all
		// three.
		assertEquals("地区 1201 朝阳区", region.getTitle() + " " + region.getSelectedKey() + " " + region.getValue());
		AppHarness.press(AppHarness.SOFT_LEFT);
		FriendSteps.promptSays("无搜索结果,请重新设置搜索条件。");
		// After the no-result prompt, the tab must hold no result rows at all.
		assertTrue(rows().isEmpty());
	}
}
