/*
 * Builds a widget from a type code: the top byte picks the class, and then the style manager
 * styles the new widget using the full code. Unknown top bytes give null with no styling.
 */
package app.ui2;

import app.widget.Component;
import com.oblalor.platform.AppPlatform;

/**
 * 按类型码造组件：最高字节选类（与 StyleManager.applyStyle 的分支一致），
 * 造好后按类型码套用样式。typeCodes 与 typeNames 一一对应，typeNames 是
 * /com/oblalor/platform/res/widgets.css 中各样式块的名字。
 */
public final class WidgetFactory {

	/**
	 * Parallel arrays of 13 entries: typeCodes[i] goes with typeNames[i].
	 */
	public static int[] typeCodes = new int[]{0x02000000, 0x03000000, 0x06000000, 0x07000000, 0x08000000, 0x0A000000, 0x0C000000, 0x0D000000, 0x0E000000, 0x0F000000, 0x10000000, 0x11000000, 0x12000000};
	public static String[] typeNames = new String[]{"ScrollBar", "ButtonItem", "ImageTextItem", "FootBar", "ScrollBarItem", "TextLabel", "InputBox", "MenuItem", "ComboBox", "RichTextPanel", "Sparkline", "FormScreen", "ScrollingLabel"};

	private WidgetFactory() {
	}

	/**
	 * 未知的种类返回 null。0x02 种类中第 20..23 位为 1 的是消息窗口 TextPage。
	 */
	public static Component createWidget(int typeCode) {
		Component widget;
		switch (typeCode & 0xff000000) {
			case 0x02000000:
				// Example: 0x02100000 gives a TextPage; 0x02000000 or 0x02200000 give a plain
				// ScrollBar.
				widget = (typeCode & 0x00f00000) == 0x00100000 ? new TextPage() : new ScrollBar();
				break;
			case 0x03000000:
				widget = new ButtonItem();
				break;
			case 0x06000000:
				widget = new ImageTextItem();
				break;
			case 0x07000000:
				widget = new FootBar();
				break;
			case 0x08000000:
				widget = new ScrollBarItem();
				break;
			case 0x0A000000:
				widget = new TextLabel();
				break;
			case 0x0C000000:
				widget = new InputBox();
				break;
			case 0x0D000000:
				widget = new MenuItem();
				break;
			case 0x0E000000:
				// Only ComboBox receives the full code in its constructor.
				widget = new ComboBox(typeCode);
				break;
			case 0x0F000000:
				widget = new RichTextPanel();
				break;
			case 0x10000000:
				widget = new Sparkline();
				break;
			case 0x11000000:
				widget = new FormScreen();
				break;
			case 0x12000000:
				widget = new ScrollingLabel();
				break;
			default:
				return null;
		}
		// The full code, lower bytes included, is passed on to the style.
		AppPlatform.styleManager.applyStyle(typeCode, widget);
		return widget;
	}
}
