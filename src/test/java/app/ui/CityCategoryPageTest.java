package app.ui;

import static org.junit.Assert.assertEquals;

import app.forum.ui.PostItem;
import app.forum.ui.SectionList;
import app.ui2.ButtonItem;
import app.ui2.TextLabel;
import app.widget.AppHarness;

import com.oblalor.business.model.GJMessagePost;

import org.junit.Test;

/** Nearby: the home's "附近" button, the located place, a category's posts near it. */
public class CityCategoryPageTest {

	@Test
	public void nearbyLocatesAndListsACategorysPosts() throws Exception {
		// with the phone's cell location the home toolbar shows "附近" instead of "收藏"
		BrowseSteps.start();
		BrowseSteps.toHome();
		BrowseSteps.moveTo(BrowseSteps.item(ButtonItem.class, "附近"), true);
		AppHarness.press(AppHarness.FIRE);
		BrowseSteps.waitFor(26);
		// The located address must be shown before a category is opened.
		BrowseSteps.item(TextLabel.class, "北京市朝阳区三里屯路");
		BrowseSteps.moveTo(BrowseSteps.item(SectionList.class, "二手物品"), false);
		// FIRE opens the section, DOWN selects its first minor category, and FIRE opens that
		// category's posts.
		AppHarness.pressKeys(new int[] {AppHarness.FIRE, AppHarness.DOWN, AppHarness.FIRE});
		BrowseSteps.waitFor(3);
		// Posts load after screen 3 shows, so wait for the single expected one.
		AccountSteps.until("the nearby posts", new AccountSteps.Condition() {
			public boolean holds() {
				return AccountSteps.items(PostItem.class).size() == 1;
			}
		});
		PostItem post = (PostItem) AccountSteps.items(PostItem.class).firstElement();
		assertEquals("九成新智能手机转让", ((GJMessagePost) post.getData()).fields[1]);
	}
}
