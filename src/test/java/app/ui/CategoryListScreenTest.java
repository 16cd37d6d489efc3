package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.AppGlobals;
import app.forum.ui.ActionItem;
import app.forum.ui.FilterListPanel;
import app.forum.ui.PostItem;
import app.forum.ui.SectionList;
import app.render.Graphics2;
import app.ui2.ButtonItem;
import app.ui2.FocusableItem;
import app.ui2.InputBox;
import app.ui2.ScrollBar;
import app.widget.AppHarness;
import app.widget.Component;
import app.widget.GameCanvas;

import com.oblalor.business.model.GJMessagePost;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** A category's posts with paging, the filter, a post's detail, its pictures and map: one run from the start. */
public class CategoryListScreenTest {

	@Test
	public void aCategoryListPagesAndFiltersAndItsPostShowsWithPicturesMapCallAndSms() throws Exception {
		BrowseSteps.start();
		// Eleven more posts, keys 29001 to 29011 and times 09:11 to 09:21, so the list runs past
		// one page of 10.
		for (int i = 1; i <= 11; i++) {
			BrowseSteps.seed("post|" + (29000 + i) + "|12|1|101|1202|120201|1002|2026-12-01 09:" + (10 + i) + "|旧手机" + i
					+ "|100|13912345678|李女士|||海淀区|旧手机一部。|xinjiu=3");
		}
		// a filter with an option wider than the screen
		BrowseSteps.seed("filter|1|成色|xinjiu|1|不限:-1::;九成新以上无划痕无维修配件齐全原装正品带发票保修期内可当面验货:1::");
		BrowseSteps.toHome();
		BrowseSteps.moveTo(BrowseSteps.item(SectionList.class, "二手物品"), false);
		AppHarness.pressKeys(new int[] {AppHarness.FIRE, AppHarness.DOWN, AppHarness.FIRE});
		BrowseSteps.waitFor(3);
		// Only 10 are shown: one page.
		waitForPosts(10);
		// back home, the class just visited is in 最近使用历史 and opens the same list
		AppHarness.press(AppHarness.SOFT_RIGHT);
		BrowseSteps.waitForHome();
		BrowseSteps.moveTo(BrowseSteps.item(SectionList.class, "最近使用历史"), true);
		AppHarness.pressKeys(new int[] {AppHarness.FIRE, AppHarness.DOWN, AppHarness.FIRE});
		BrowseSteps.waitFor(3);
		waitForPosts(10);
		assertHoldsLabel((ButtonItem) BrowseSteps.field(AppHarness.screen(), "nextPageButton"));
		assertHoldsLabel((ButtonItem) BrowseSteps.field(AppHarness.screen(), "prevPageButton"));
		// Key '1' shows a page of 2 posts, '3' a full page of 10 again.
		AppHarness.press('1');
		waitForPosts(2);
		AppHarness.press('3');
		waitForPosts(10);

		// '#' opens the filter screen, 7.
		AppHarness.press('#');
		BrowseSteps.waitFor(7);
		// the first entry is focused as the filters arrive
		final FocusableItem more = BrowseSteps.item(ButtonItem.class, "更多筛选条件");
		AccountSteps.until("更多筛选条件 focused", new AccountSteps.Condition() {
			public boolean holds() {
				return BrowseSteps.focused() == more;
			}
		});
		assertInBody(more);
		AppHarness.press(AppHarness.FIRE);
		// the wide option takes a row of its own, after 不限's
		Vector filters = AccountSteps.items(FilterListPanel.class);
		// The 成色 panel is the second to last of the filter panels.
		FilterListPanel condition = (FilterListPanel) filters.elementAt(filters.size() - 2);
		assertEquals("成色", condition.getFilter().title);
		// Two rows: 不限 and the wide option, which cannot share one.
		assertEquals(2, ((Object[]) BrowseSteps.field(condition, "optionGrid")).length);
		FilterListPanel district = (FilterListPanel) AccountSteps.items(FilterListPanel.class).firstElement();
		BrowseSteps.moveTo(district, true);
		AppHarness.press(AppHarness.FIRE);
		// Painted right after the district list opens, so that list must leave the clip at the
		// whole screen.
		assertPaintsWhole();
		AppHarness.pressKeys(new int[] {AppHarness.DOWN, AppHarness.RIGHT, AppHarness.FIRE});
		assertEquals("朝阳区", district.selectedName);
		AppHarness.pressKeys(new int[] {AppHarness.DOWN, AppHarness.FIRE, AppHarness.SOFT_LEFT});
		BrowseSteps.waitFor(3);
		// After the filter only one post is left.
		waitForPosts(1);
		PostItem post = (PostItem) AccountSteps.items(PostItem.class).firstElement();
		assertEquals("九成新智能手机转让", ((GJMessagePost) post.getData()).fields[1]);

		BrowseSteps.moveTo(post, false);
		AppHarness.press(AppHarness.FIRE);
		BrowseSteps.waitFor(4);
		// "" is the title row, whose content is the post's title.
		assertEquals("九成新智能手机转让", BrowseSteps.field(row(""), "content"));
		assertEquals("自用手机，九成新，配件齐全，发票都在，当面交易。", BrowseSteps.field(row("描述:"), "content"));

		BrowseSteps.moveTo(BrowseSteps.item(ButtonItem.class, "图片"), false);
		AppHarness.press(AppHarness.FIRE);
		final BaseScreen pictures = (BaseScreen) BrowseSteps.waitFor(9);
		// Waits for the index, a loaded image and the footer's scroll to stop, so the next key
		// meets a settled screen.
		waitForField(pictures, "shownIndex", 0, "imageView");
		AppHarness.press(AppHarness.FIRE);
		waitForField(pictures, "shownIndex", 1, "imageView");
		// at the last picture the focus is on 上一张, at the first again on 下一张
		AppHarness.press(AppHarness.FIRE);
		waitForField(pictures, "shownIndex", 0, "imageView");
		AppHarness.press(AppHarness.FIRE);
		waitForField(pictures, "shownIndex", 1, "imageView");
		AppHarness.press(AppHarness.SOFT_RIGHT);

		BrowseSteps.waitFor(4);
		BrowseSteps.moveTo(row("地址:"), true);
		AppHarness.press(AppHarness.FIRE);
		final BaseScreen map = (BaseScreen) BrowseSteps.waitFor(16);
		waitForField(map, "zoomState", 1, "mapContainer");
		assertInBody((Component) BrowseSteps.field(map, "zoomInButton"));
		assertInBody((Component) BrowseSteps.field(map, "zoomOutButton"));
		AppHarness.press(AppHarness.FIRE);
		waitForField(map, "zoomState", 2, "mapContainer");
		assertPaintsWhole();
		AppHarness.press(AppHarness.SOFT_RIGHT);

		BrowseSteps.waitFor(4);
		BrowseSteps.moveTo(row("电话:"), false);
		AppHarness.press(AppHarness.FIRE);
		// No screen change marks the call; the post's key in callList does.
		AccountSteps.until("the post in the call list", new AccountSteps.Condition() {
			public boolean holds() {
				return AppGlobals.callList.hasPostKey("20001");
			}
		});
		// DOWN and FIRE lead to screen 14, whose first input holds the phone number.
		AppHarness.press(AppHarness.DOWN);
		AppHarness.press(AppHarness.FIRE);
		BrowseSteps.waitFor(14);
		assertEquals("13800138000", ((InputBox) AccountSteps.items(InputBox.class).firstElement()).getText());
		AppHarness.press(AppHarness.SOFT_RIGHT);
		BrowseSteps.waitFor(4);
		BrowseSteps.moveTo(BrowseSteps.item(ButtonItem.class, "转发"), false);
		AppHarness.press(AppHarness.FIRE);
		BrowseSteps.waitFor(14);
		// The forwarded text is title-price元(name/phone).
		assertEquals("九成新智能手机转让-800元(张先生/13800138000)", ((InputBox) AccountSteps.items(InputBox.class).elementAt(1)).getText());
	}

	private static void assertHoldsLabel(ButtonItem button) {
		// The button must be wide enough for its whole label.
		assertTrue(button.getText() + " holds its label", button.getWidth2() >= button.getFont().stringWidth(button.getText()));
	}

	/** The item is laid out inside the viewport of the screen's body. */
	private static void assertInBody(Component item) {
		ScrollBar body = ((BaseScreen) AppHarness.screen()).layers[1];
		// A positive width, and all four edges inside the body layer.
		assertTrue(item + " inside the body", item.getWidth2() > 0 && item.getLeft() >= body.getLeft2() && item.getTop() >= body.getTop2()
				&& item.getLeft() + item.getWidth2() <= body.getLeft2() + body.getWidth() && item.getTop() + item.getHeight2() <= body.getTop2() + body.getHeight());
	}

	/** The screen paints as the canvas does without an error and ends with the whole screen as the clip, so the footer painted after its body shows. */
	private static void assertPaintsWhole() {
		Graphics2 g = new Graphics2();
		g.begin(Image.createImage(GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight()).getGraphics());
		AppHarness.screen().paint(g);
		assertEquals(GameCanvas.getScreenHeight(), g.getGraphics().getClipHeight());
	}

	private static void waitForPosts(final int count) throws Exception {
		AccountSteps.until(count + " posts", new AccountSteps.Condition() {
			public boolean holds() {
				return AccountSteps.items(PostItem.class).size() == count && ((BaseScreen) AppHarness.screen()).footerBar.isScrollStopped();
			}
		});
	}

	/** Until the screen's int field has the value, the image it loaded is shown (its image item or panel holds one) and its loading ended. */
	private static void waitForField(final Object screen, final String field, final int value, final String shown) throws Exception {
		AccountSteps.until(field + " " + value, new AccountSteps.Condition() {
			public boolean holds() throws Exception {
				Object panel = BrowseSteps.field(screen, shown);
				// imageView keeps its picture in image, mapContainer in icon.
				Object image = BrowseSteps.field(panel, shown.equals("imageView") ? "image" : "icon");
				return ((Integer) BrowseSteps.field(screen, field)).intValue() == value && image != null
						&& ((BaseScreen) screen).footerBar.isScrollStopped();
			}
		});
	}

	/** The detail row with the title ("" for the post's title row). */
	private static ActionItem row(String title) throws Exception {
		Vector rows = AccountSteps.items(ActionItem.class);
		for (int i = 0; i < rows.size(); i++) {
			if (title.equals(BrowseSteps.field(rows.elementAt(i), "title"))) {
				return (ActionItem) rows.elementAt(i);
			}
		}
		throw new AssertionError("no row " + title);
	}
}
