/*
 * Checks that a form panel keeps the focused button inside its viewport while UP and DOWN move the
 * focus. Eight buttons are placed in a panel three font lines high. Each step asserts focus and
 * visibility, and the scroll offset is checked at both ends.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Commands;
import app.widget.AppHarness;
import app.widget.GameCanvas;

import org.junit.Test;

public class ScrollBarTest {

	/**
	 * Visible means the item's top is at or below the panel's top and its bottom at or above the
	 * panel's bottom edge.
	 */
	private static void assertFocusedAndVisible(ScrollBar panel, ButtonItem item) {
		assertTrue(item.getText() + " focused", item.isFocused());
		assertTrue(item.getText() + " inside the viewport", item.getTop() >= panel.getTop2()
				&& item.getTop() + item.getHeight2() <= panel.getTop2() + panel.getHeight());
	}

	@Test
	public void keysMoveTheFocusAndThePanelFollowsIt() throws Exception {
		AppHarness.start();
		AppHarness.waitForScreen(6, 20000);
		ScrollBar panel = (ScrollBar) WidgetFactory.createWidget(Commands.FORM_PANEL);
		// Three font lines of height leave the eight buttons' content more than twice as tall as
		// the viewport.
		panel.setBounds2(0, 10, GameCanvas.getScreenWidth(), 3 * GameCanvas.getFontHeight());
		ButtonItem[] buttons = new ButtonItem[8];
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = (ButtonItem) WidgetFactory.createWidget(Commands.BUTTON);
			buttons[i].setText("按钮" + i);
			panel.addChild(buttons[i]);
		}
		AppHarness.showOnCanvas(panel);
		assertTrue("content taller than the viewport", panel.getHeight2() > 2 * panel.getHeight());
		assertFocusedAndVisible(panel, buttons[0]);
		assertEquals(0, panel.getScrollY());

		AppHarness.press(AppHarness.DOWN);
		assertFocusedAndVisible(panel, buttons[1]);
		for (int i = 2; i < buttons.length; i++) {
			AppHarness.press(AppHarness.DOWN);
		}
		assertFocusedAndVisible(panel, buttons[7]);
		// At the last button the scroll is at its maximum: content height minus viewport height.
		assertEquals(panel.getHeight2() - panel.getHeight(), panel.getScrollY());
		// DOWN on the last button keeps the focus there.
		AppHarness.press(AppHarness.DOWN);
		assertFocusedAndVisible(panel, buttons[7]);

		for (int i = 6; i >= 0; i--) {
			AppHarness.press(AppHarness.UP);
			assertFocusedAndVisible(panel, buttons[i]);
		}
		// Stepping back up to the first button brings the scroll back to 0.
		assertEquals(0, panel.getScrollY());
	}
}
