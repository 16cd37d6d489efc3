/*
 * Checks that keys on a ComboBox open its item list, that a cancel leaves the value and listener
 * untouched, and that a pick updates the key, the value and the change flag. The box is built
 * alone on a form panel and shown on a bare screen. The listener records each call's previous
 * item, chosen item and box. saveValue sets the baseline that isChanged compares against.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.Commands;
import app.widget.AppHarness;
import app.widget.GameCanvas;

import java.util.Vector;

import org.junit.Test;

public class ComboBoxTest {

	@Test
	public void keysPickAValueAndTheListenerAndChangeFlagFollow() throws Exception {
		AppHarness.start();
		AppHarness.waitForScreen(6, 20000);
		ScrollBar panel = (ScrollBar) WidgetFactory.createWidget(Commands.FORM_PANEL);
		panel.setBounds2(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() / 2);
		ComboBox combo = (ComboBox) WidgetFactory.createWidget(0x0E000101);
		combo.setTitle("户型");
		combo.addItem("1", "一室");
		combo.addItem("2", "两室");
		combo.addItem("3", "三室");
		// Selecting key "1" and then saving makes it the saved value, so isChanged starts false.
		combo.selectByKey("1");
		combo.saveValue();
		final Vector changes = new Vector();
		// Returning true accepts the pick; each call adds one entry, so the entry count is the
		// number of accepted changes.
		combo.setChangeListener(new ItemMatcher() {
			public boolean matches(FocusableItem previous, FocusableItem chosen, Object box) {
				changes.addElement(new Object[] {previous, chosen, box});
				return true;
			}
		});
		panel.addChild(combo);
		CompositeScreen screen = AppHarness.showOnCanvas(panel);
		// Links the box to the screen, whose slots hold the list window the box opens.
		combo.setHost(screen);
		assertTrue(combo.isFocused());
		assertFalse(combo.isChanged());

		// select opens the list on the current item; a cancel changes nothing
		AppHarness.press(AppHarness.FIRE);
		assertTrue(screen.slots[0] instanceof ItemListScreen);
		// DOWN then the right soft key cancels: the list closes, the value stays "一室" and the
		// listener is not called.
		AppHarness.pressKeys(new int[] {AppHarness.DOWN, AppHarness.SOFT_RIGHT});
		assertNull(screen.slots[0]);
		assertEquals("一室", combo.getValue());
		assertEquals(0, changes.size());

		// The list opens on index 0, and two DOWNs reach index 2, whose key is "3".
		AppHarness.pressKeys(new int[] {AppHarness.FIRE, AppHarness.DOWN, AppHarness.DOWN, AppHarness.FIRE});
		assertNull(screen.slots[0]);
		assertEquals("3", combo.getSelectedKey());
		assertEquals("三室", combo.getValue());
		// The saved value is still key "1", so the box now counts as changed.
		assertTrue(combo.isChanged());
		Object[] change = (Object[]) changes.elementAt(0);
		assertEquals("一室", ((TextItem) change[0]).getText());
		assertEquals("三室", ((TextItem) change[1]).getText());
		assertEquals(combo, change[2]);
		// Saving makes "3" the new baseline, which clears the flag.
		combo.saveValue();
		assertFalse(combo.isChanged());
	}
}
