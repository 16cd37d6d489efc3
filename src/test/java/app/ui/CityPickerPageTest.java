package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.AppGlobals;
import app.forum.ui.SectionList;
import app.forum.ui.ThreadListView;
import app.ui2.ScrollBar;
import app.widget.AppHarness;

import java.util.Hashtable;

import org.junit.Test;

/** The start (first run) and picking a city: the located city, then another one from the home menu. */
public class CityPickerPageTest {

	@Test
	public void theFirstRunPicksTheLocatedCityAndTheMenuSwitchesToAnother() throws Exception {
		BrowseSteps.start();
		BrowseSteps.waitForLocatedCity();
		// the "您可能在" row is placed in the list as it goes in: in view, above the hot cities
		ThreadListView row = (ThreadListView) AccountSteps.items(ThreadListView.class).firstElement();
		// The row must sit at or below the scroll area's top and above the hot cities section,
		// which means it is in view on insertion.
		assertTrue(row.getTop() >= ((ScrollBar) row.getParent()).getTop2()
				&& row.getTop() < BrowseSteps.item(SectionList.class, "热门城市").getTop());
		ThreadListView located = BrowseSteps.selectLocatedCity();
		assertEquals("您可能在", located.getTitle());
		assertEquals("北京", located.getSelectedLabel());
		AppHarness.press(AppHarness.FIRE);
		// a first run of a new version shows the introduction; the registered client id went with the geography request
		BrowseSteps.waitFor(47);
		// The city id is set when the city is picked, already before the introduction screen.
		assertEquals("12", AppGlobals.cityId);
		// The server keeps the asked city under the client's uuid, so the same uuid finds it.
		Object asked = ((Hashtable) AppHarness.serverData("clientCities")).get(AppGlobals.uuid);
		assertEquals("北京", BrowseSteps.field(asked, "name"));
		// Two DOWNs and FIRE leave the introduction for the home screen (2).
		AppHarness.press(AppHarness.DOWN);
		AppHarness.press(AppHarness.DOWN);
		AppHarness.press(AppHarness.FIRE);
		BrowseSteps.waitFor(2);

		BrowseSteps.menu("1");
		BrowseSteps.waitFor(6);
		// The provinces arrive after screen 6 shows; before that the section has nothing to
		// select.
		AccountSteps.until("the provinces", new AccountSteps.Condition() {
			public boolean holds() throws Exception {
				return BrowseSteps.field(AppHarness.screen(), "provinces") != null;
			}
		});
		// The pause lets the filled list settle before the focus moves into it.
		Thread.sleep(300);
		BrowseSteps.moveTo(BrowseSteps.item(SectionList.class, "按省份查找"), false);
		AppHarness.press(AppHarness.FIRE);
		AppHarness.press(AppHarness.DOWN);
		AppHarness.press(AppHarness.RIGHT);
		// DOWN and RIGHT must have moved the selection to 上海 before FIRE takes it.
		assertEquals("上海", ((SectionList) BrowseSteps.focused()).getSelectedLabel());
		AppHarness.press(AppHarness.FIRE);
		AppHarness.press(AppHarness.DOWN);
		AppHarness.press(AppHarness.FIRE);
		// Both must hold at once: the home screen alone may still show the old city.
		AccountSteps.until("the switch to 上海", new AccountSteps.Condition() {
			public boolean holds() {
				return AppHarness.screenId() == 2 && "13".equals(AppGlobals.cityId);
			}
		});
		assertEquals("上海", AppGlobals.cityName);
	}
}
