/*
 * Checks favourites end to end, with the record store in a fresh temp directory so that what is
 * saved there can be read by a second run. favourite() walks from home to the first minor category
 * of a major, then its first post, then 收藏. backHome and openFavourites move between home and the
 * favourites list. waitForFavourites waits on both the PostItem count and the footer having
 * stopped scrolling, and titles() joins fields[1] of each listed post. main is what
 * AppHarness.runAgain runs. It prints one line that the test matches, and System.exit in finally
 * ends that run whether the steps passed or failed.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.AppGlobals;
import app.forum.ui.PostItem;
import app.forum.ui.SectionList;
import app.ui2.ButtonItem;
import app.widget.AppHarness;

import com.oblalor.business.model.GJMessagePost;

import java.util.Vector;

import org.junit.Test;

/** Favourites: added from two posts, opened, kept over a restart, deleted one and all; a full list asks to overwrite. */
public class FavoritePageTest {

	@Test
	public void favouritesAreOpenedKeptOverARestartAndDeleted() throws Exception {
		BrowseSteps.cellProperties();
		AppHarness.startWithRecordStore(java.nio.file.Files.createTempDirectory("favourites").toFile());
		BrowseSteps.toHome();
		favourite("二手物品");
		BrowseSteps.waitForPrompt("收藏成功");
		backHome();
		favourite("房屋出租");
		BrowseSteps.waitForPrompt("收藏成功");
		backHome();
		openFavourites();
		// The post added second (房屋出租) is listed first, so the list shows the newest favourite on
		// top.
		assertEquals("望京两室一厅整租,九成新智能手机转让", titles());
		BrowseSteps.moveTo(AccountSteps.items(PostItem.class).firstElement(), false);
		AppHarness.press(AppHarness.FIRE);
		BrowseSteps.waitFor(4);
		BrowseSteps.item(ButtonItem.class, "转发");
		// find is used here rather than item because find may return null: an opened favourite
		// must show 转发 but no 收藏 button.
		assertNull(BrowseSteps.find(ButtonItem.class, "收藏"));
		AppHarness.press(AppHarness.SOFT_RIGHT);
		BrowseSteps.waitFor(5);

		// The second run sees only what the record store holds. It must start on screen 2 and list
		// both favourites in the same order.
		String again = AppHarness.runAgain(FavoritePageTest.class, new String[0]);
		assertTrue(again, again.contains("started on 2, favourites 望京两室一厅整租,九成新智能手机转让"));

		// On the favourites screen of this run, the menu's first entry deletes the focused
		// favourite. Once it is confirmed, the list drops from 2 posts to 1.
		AppHarness.pressKeys(new int[] {AppHarness.SOFT_LEFT, AppHarness.FIRE});
		BrowseSteps.waitForPrompt("是否删除本条收藏？");
		AppHarness.press(AppHarness.SOFT_LEFT);
		waitForFavourites(1);
		AppHarness.pressKeys(new int[] {AppHarness.SOFT_LEFT, AppHarness.DOWN, AppHarness.FIRE});
		BrowseSteps.waitForPrompt("是否删除全部收藏？");
		AppHarness.press(AppHarness.SOFT_LEFT);
		waitForFavourites(0);
		assertEquals(0, AppGlobals.favorites.getCount());

		// Twenty keys are added straight into AppGlobals.favorites (Post28000 to Post28019),
		// filling it without the UI so that the next 收藏 hits the full-list case.
		for (int i = 0; i < 20; i++) {
			AppGlobals.favorites.addKey(0, "二手物品", "Post" + (28000 + i));
		}
		// The favourites screen still shows the empty list, so the test leaves through screen 27
		// to home before favouriting again.
		AppHarness.press(AppHarness.SOFT_RIGHT);
		BrowseSteps.waitFor(27);
		AppHarness.press(AppHarness.SOFT_RIGHT);
		BrowseSteps.waitForHome();
		favourite("二手物品");
		BrowseSteps.waitForPrompt("收藏夹已满。是否覆盖已有收藏？");
		AppHarness.press(AppHarness.SOFT_LEFT);
		// After the overwrite is confirmed, the count must stay at 20 and the new post's key must
		// be present.
		AccountSteps.until("the overwrite", new AccountSteps.Condition() {
			public boolean holds() {
				return AppGlobals.favorites.hasPostKey("20001") && AppGlobals.favorites.getCount() == 20;
			}
		});
	}

	/** The program started again (AppHarness.runAgain): prints the screen it started on and its favourites. */
	public static void main(String[] args) throws Exception {
		AppHarness.startAgain();
		String result = "failed";
		try {
			AccountSteps.until("the start", new AccountSteps.Condition() {
				public boolean holds() {
					int id = AppHarness.screenId();
					return id == 2 || id == 6 || id == 47;
				}
			});
			int started = AppHarness.screenId();
			BrowseSteps.waitForHome();
			openFavourites();
			result = "started on " + started + ", favourites " + titles();
		} catch (Throwable t) {
			t.printStackTrace(System.out);
		} finally {
			System.out.println(result);
			System.exit(0);
		}
	}

	/** From the home screen: the first minor category of a major, its first post, the 收藏 button. */
	private static void favourite(String major) throws Exception {
		BrowseSteps.moveTo(BrowseSteps.item(SectionList.class, major), false);
		SectionList section = (SectionList) BrowseSteps.focused();
		// An unexpanded section has no selected label, so FIRE opens it before the DOWN presses.
		if (section.getSelectedLabel() == null) {
			AppHarness.press(AppHarness.FIRE);
		}
		// DOWN scrolls until the first row is in view, then selects it
		for (int i = 0; i < 5 && section.getSelectedLabel() == null; i++) {
			AppHarness.press(AppHarness.DOWN);
		}
		AppHarness.press(AppHarness.FIRE);
		BrowseSteps.waitFor(3);
		// This waits for the post list to show one post and finish loading. It is the same helper
		// that the favourites screen uses.
		waitForFavourites(1);
		BrowseSteps.moveTo(AccountSteps.items(PostItem.class).firstElement(), false);
		AppHarness.press(AppHarness.FIRE);
		BrowseSteps.waitFor(4);
		BrowseSteps.moveTo(BrowseSteps.item(ButtonItem.class, "收藏"), false);
		AppHarness.press(AppHarness.FIRE);
	}

	/**
	 * Used after the 收藏 prompt on a post. The left soft key answers the prompt, the right soft key
	 * goes back to the post list (3), and once that has loaded, another right soft key goes home.
	 */
	private static void backHome() throws Exception {
		AppHarness.press(AppHarness.SOFT_LEFT);
		AppHarness.press(AppHarness.SOFT_RIGHT);
		BrowseSteps.waitFor(3);
		waitForFavourites(1);
		Thread.sleep(300);
		AppHarness.press(AppHarness.SOFT_RIGHT);
		BrowseSteps.waitForHome();
	}

	/** From the home screen (whose toolbar shows 附近 with a cell location): the user centre's 我的收藏. */
	private static void openFavourites() throws Exception {
		AppHarness.press(AppHarness.SOFT_RIGHT);
		BrowseSteps.waitFor(27);
		BrowseSteps.moveTo(BrowseSteps.item(SectionList.class, "我的收藏"), false);
		AppHarness.press(AppHarness.FIRE);
		BrowseSteps.waitFor(5);
		Thread.sleep(500);
	}

	/** Until the current screen lists count posts. */
	private static void waitForFavourites(final int count) throws Exception {
		AccountSteps.until(count + " posts", new AccountSteps.Condition() {
			public boolean holds() {
				// Both conditions are needed, because the count can be reached while the footer is
				// still scrolling a loading message.
				return AccountSteps.items(PostItem.class).size() == count && ((BaseScreen) AppHarness.screen()).footerBar.isScrollStopped();
			}
		});
	}

	private static String titles() {
		Vector posts = AccountSteps.items(PostItem.class);
		StringBuffer titles = new StringBuffer();
		for (int i = 0; i < posts.size(); i++) {
			// Titles are joined with commas in list order, so one string assertion checks both the
			// content and the order.
			titles.append(i > 0 ? "," : "").append(((GJMessagePost) ((PostItem) posts.elementAt(i)).getData()).fields[1]);
		}
		return titles.toString();
	}
}
