/*
 * Checks the order in which a widget's style properties are resolved: its id block first, then its
 * type block, then the built-in defaults. Probe styles are loaded under two ids after the program
 * starts. The test compares widgets created with and without those ids.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.Commands;
import app.widget.AppHarness;

import com.oblalor.platform.AppPlatform;

import org.junit.Test;

public class StyleManagerTest {

	@Test
	public void aWidgetTakesItsIdBlockThenItsTypeBlockThenTheDefaults() throws Exception {
		AppHarness.start();
		AppHarness.waitForScreen(1, 10000);
		// src/test/resources/probe.css: probe_button{focusable:0;padding_left:7;focus_font_color:#123456;}
		// probe_panel{scrollbar:1;spacing:5;}
		AppPlatform.styleManager.loadStyles("/probe.css", new int[] {0x03000777, 0x02000777},
				new String[] {"probe_button", "probe_panel"});

		// widgets.css ButtonItem{focusable:1;...}; inline default focus_font_color:#197B30
		ButtonItem plain = (ButtonItem) WidgetFactory.createWidget(Commands.BUTTON);
		assertTrue(plain.isFocusable());
		assertEquals(0x197B30, plain.getFocusFontColor());
		// Id 0x03000777 picks up probe_button: not focusable, left padding 7, and its own focus
		// font colour.
		ButtonItem probe = (ButtonItem) WidgetFactory.createWidget(0x03000777);
		assertFalse(probe.isFocusable());
		assertEquals(7, probe.getPaddingLeft());
		assertEquals(0x123456, probe.getFocusFontColor());
		// Properties the probe block leaves out fall back to the same values as the plain button.
		assertEquals(plain.getPaddingRight(), probe.getPaddingRight());
		assertEquals(plain.getFocusBgColor(), probe.getFocusBgColor());

		// A panel without the probe id has type 0. The probe panel's scrollbar:1 shows as type 1,
		// and its spacing is 5.
		assertEquals(0, ((ScrollBar) WidgetFactory.createWidget(0x02000000)).getType());
		ScrollBar panel = (ScrollBar) WidgetFactory.createWidget(0x02000777);
		assertEquals(1, panel.getType());
		assertEquals(5, panel.getSpacing());
	}
}
