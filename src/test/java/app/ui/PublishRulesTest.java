package app.ui;

import static app.widget.AppHarness.*;
import static org.junit.Assert.assertEquals;

import app.ui2.InputBox;
import app.ui2.TextPage;

import org.junit.Test;

/** The rules publishing rests on: required fields and their length, the draft offered back, the 200 KB picture limit. */
public class PublishRulesTest {

	/** The message of the prompt on top of the screen, once one is up. */
	static String message() throws InterruptedException {
		// Up to 100 polls of 50 ms for an active window. If none appears, the return below throws
		// NullPointerException.
		for (int i = 0; i < 100 && (((BaseScreen) screen()).commandQueue == null
				|| ((BaseScreen) screen()).commandQueue.getActiveWindow() == null); i++) {
			Thread.sleep(50);
		}
		return ((TextPage) ((BaseScreen) screen()).commandQueue.getActiveWindow()).getMessage();
	}

	@Test
	public void requiredFieldsDraftAndSizeLimit() throws Exception {
		// One byte over 200 KB: 204801 bytes, listed as 201K.
		PublishPostTest.openForm("big.png", new byte[200 * 1024 + 1]);
		press(SOFT_LEFT); // 发布 with every field empty
		assertEquals("信息不完整！*为必填项", message());
		press(SOFT_LEFT);
		typeText("abc"); // a title under the template's 4 characters
		press(DOWN);
		assertEquals("标题须为4-30个字", message());
		press(SOFT_LEFT);

		typeText("Draft title");
		press(SOFT_RIGHT); // back: "放弃已输入内容?" -> 是 keeps a draft
		press(SOFT_LEFT);
		waitForScreen(20, 5000);
		PublishPostTest.waitForFocus();
		// The same keys as the last step of PublishPostTest.toForm, leading back to the form (21).
		PublishPostTest.keys(new int[] {FIRE, DOWN, RIGHT, FIRE, DOWN, FIRE});
		waitForScreen(21, 10000);
		PublishPostTest.waitForFocus();
		assertEquals("您有未填写完整的待发布信息，是否继续编辑？", message());
		press(SOFT_LEFT);
		// The draft offered back restores the title that was typed.
		assertEquals("Draft title", ((InputBox) screen().focusManager.getFocused()).getText());

		// Six DOWN presses from the title reach 浏览.
		PublishPostTest.keys(new int[] {DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE}); // 浏览
		waitForScreen(22, 10000);
		PublishPostTest.waitForFocus();
		PublishPostTest.keys(new int[] {DOWN, FIRE}); // big.png, 201K
		assertEquals("文件过大!\n请选择小于200K的图片", message());
		// The picker (22) stays open after the refusal.
		assertEquals(22, screenId());
	}
}
