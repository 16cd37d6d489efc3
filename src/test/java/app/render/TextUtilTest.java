package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.widget.AppHarness;
import app.widget.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class TextUtilTest {

	@Test
	public void textWrapsAtTheFontWidth() throws Exception {
		AppHarness.start();
		Font font = GameCanvas.defaultFont;
		// Five Chinese characters wide, so each Chinese line holds at most five.
		int width = font.stringWidth("中文中文中");
		// English breaks at a space (which goes), Chinese anywhere, '\n' always; the expected breaks hold
		// for any font whose Chinese characters share one width (a font without them draws equal boxes)
		assertEquals("租房|北京朝阳区|三里屯路十|九号院|", join(TextUtil.wrapText("租房\n北京朝阳区三里屯路十九号院", width, font), width, font));
		width = font.stringWidth("near the");
		assertEquals("near the|park|", join(TextUtil.wrapText("near the park", width, font), width, font));
		width = font.stringWidth("中文中文中");
		// a first line that gives room to an icon is shorter; a width below one character still takes one
		Vector reserved = TextUtil.wrapLines(font, "中文中文中文", font.charWidth('中'), width);
		assertEquals("中文中文", reserved.elementAt(0));
		assertArrayEquals(new String[] {"中", "文"}, TextUtil.wrapText("中文", 1, font));
	}

	private static String join(String[] lines, int width, Font font) {
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			// Every line must also fit the width, not only match the expected breaks.
			assertTrue(lines[i] + " fits", font.stringWidth(lines[i]) <= width);
			joined.append(lines[i]).append('|');
		}
		return joined.toString();
	}

	@Test
	public void urlEncodingIsUtf8AndDecodingReversesIt() {
		String text = "a b&c=中/~+😀";
		String encoded = TextUtil.encode(text);
		// Each UTF-8 byte is escaped: the emoji's surrogate pair becomes one four-byte sequence,
		// and '~' is escaped too.
		assertEquals("a+b%26c%3D%E4%B8%AD%2F%7E%2B%F0%9F%98%80", encoded);
		assertEquals(text, TextUtil.decode(encoded));
		// Lowercase hex decodes, '+' becomes a space, and a '%' not followed by two hex digits
		// stays as it is.
		assertEquals("100% 中", TextUtil.decode("100%+%e4%b8%ad"));
		assertEquals("%zz中", TextUtil.decode("%zz中"));
	}
}
