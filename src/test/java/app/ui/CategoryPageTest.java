/*
 * Drives the app through the test harness from its start to the home screen, then checks the home
 * entries and search in one long scripted run. Each key press is followed by a wait for the
 * expected screen id, prompt or widget count, so the next press only happens once the app is
 * ready. A seeded ad record gives the home carousel its single image. openAndGoBack pairs each
 * toolbar item or menu number with the screen id it must reach, then returns to screen 2. The
 * search half types a keyword, narrows from all categories to one, and checks the title field of
 * the one post found.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import app.forum.ui.ItemCard;
import app.forum.ui.PostItem;
import app.ui2.ButtonItem;
import app.ui2.ImageCarousel;
import app.ui2.InputBox;
import app.ui2.TextLabel;
import app.widget.AppHarness;

import com.oblalor.business.model.GJMessagePost;

import org.junit.Test;

/** Home (a login-only ad, toolbar and menu entries), search (keyword -> category summary -> post list), and help and about. */
public class CategoryPageTest {

	@Test
	public void theHomeEntriesOpenTheirScreensAndASearchListsThePostsHoldingTheKeyword() throws Exception {
		BrowseSteps.start();
		BrowseSteps.seed("ad|home|1|501|http://image.example/ad/home1.png|http://www.classifieds.example/promo|活动|1");
		BrowseSteps.toHome();
		// Exactly one carousel item matches the one seeded ad record, and the moveTo below needs
		// that item to exist.
		AccountSteps.until("the home's ad", new AccountSteps.Condition() {
			public boolean holds() {
				return AccountSteps.items(ImageCarousel.class).size() == 1;
			}
		});
		BrowseSteps.moveTo(AccountSteps.items(ImageCarousel.class).firstElement(), true);
		AppHarness.press(AppHarness.FIRE);
		// Without a login, FIRE on the ad raises this prompt. The right soft key declines it, and
		// waiting for prompt() to be null keeps later keys from reaching the prompt.
		BrowseSteps.waitForPrompt("尚未登录，是否现在就去登录或注册？");
		AppHarness.press(AppHarness.SOFT_RIGHT);
		AccountSteps.until("the prompt closed", new AccountSteps.Condition() {
			public boolean holds() {
				return AccountSteps.prompt() == null;
			}
		});
		openAndGoBack(BrowseSteps.item(ButtonItem.class, "发布"), null, 19);
		// entries[i] and screens[i] are parallel arrays, so both must keep the same length. Menu
		// "2" must open screen 10, "53" must open screen 17, and so on.
		String[] entries = {"2", "3", "4", "53", "54"};
		int[] screens = {10, 19, 27, 17, 14};
		for (int i = 0; i < entries.length; i++) {
			openAndGoBack(null, entries[i], screens[i]);
		}
		BrowseSteps.menu("51");
		assertEquals("使用帮助", BrowseSteps.field(((BaseScreen) BrowseSteps.waitFor(23)).headerImage, "text"));
		AppHarness.press(AppHarness.SOFT_RIGHT);
		BrowseSteps.waitFor(2);
		BrowseSteps.menu("55");
		assertEquals("关于", BrowseSteps.field(((BaseScreen) BrowseSteps.waitFor(23)).headerImage, "text"));
		AppHarness.press(AppHarness.SOFT_RIGHT);
		BrowseSteps.waitFor(2);
		BrowseSteps.menu("52");
		BrowseSteps.waitForPrompt("您已经安装最新版本，不需要更新");
		AppHarness.press(AppHarness.SOFT_LEFT);

		// The search box is found by its empty text. With nothing typed, the left soft key on
		// screen 10 must first give the keyword prompt.
		BrowseSteps.moveTo(BrowseSteps.item(InputBox.class, ""), true);
		AppHarness.press(AppHarness.FIRE);
		BrowseSteps.waitFor(10);
		AppHarness.press(AppHarness.SOFT_LEFT);
		BrowseSteps.waitForPrompt("请输入关键字");
		AppHarness.press(AppHarness.SOFT_LEFT);
		AppHarness.typeText("手机");
		AppHarness.press(AppHarness.SOFT_LEFT);
		BrowseSteps.waitFor(11);
		// item() serves as an assertion here: a label with exactly this result-count text must
		// exist.
		BrowseSteps.item(TextLabel.class, "在所有类别中搜索“手机”找到1条结果:");
		BrowseSteps.moveTo(BrowseSteps.item(ItemCard.class, "二手物品"), false);
		AppHarness.press(AppHarness.FIRE);
		BrowseSteps.item(TextLabel.class, "在所有二手物品中搜索“手机”找到1条结果:");
		BrowseSteps.moveTo(AccountSteps.items(ItemCard.class).firstElement(), false);
		AppHarness.press(AppHarness.FIRE);
		BrowseSteps.waitFor(3);
		AccountSteps.until("the found posts", new AccountSteps.Condition() {
			public boolean holds() {
				return AccountSteps.items(PostItem.class).size() == 1;
			}
		});
		PostItem found = (PostItem) AccountSteps.items(PostItem.class).firstElement();
		// fields[1] of the post data is the value compared as the post's title.
		assertEquals("九成新智能手机转让", ((GJMessagePost) found.getData()).fields[1]);
	}

	/** Opens a screen from the home screen by a toolbar item (FIRE) or menu numbers, then goes back with the right soft key. */
	private static void openAndGoBack(Object item, String menu, int screen) throws Exception {
		if (item != null) {
			BrowseSteps.moveTo(item, true);
			AppHarness.press(AppHarness.FIRE);
		} else {
			BrowseSteps.menu(menu);
		}
		BrowseSteps.waitFor(screen);
		Thread.sleep(300);
		AppHarness.press(AppHarness.SOFT_RIGHT);
		BrowseSteps.waitFor(2);
	}
}
