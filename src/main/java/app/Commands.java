/*
 * Defines int widget type codes as compile-time constants, grouped by widget class, with many
 * alias names that share one value. It also holds two pairs of parallel arrays that turn a layout
 * node name into a code. The name at index i of widgetIds or fieldIds pairs with the code at index
 * i of widgetTypes or fieldTypes. Each pair must therefore keep the same length and the same
 * order.
 */
package app;

/**
 * 组件类型码：WidgetFactory.createWidget 与 StyleManager 都以最高字节区分组件种类
 * （见 WidgetFactory.typeCodes），低 24 位区分同种组件的不同样式。
 * 同一用途的各个名字取同一个值。
 */
public final class Commands {

	/**
	 * The private constructor keeps the class from being instantiated; it only carries static
	 * constants.
	 */
	private Commands() {
	}

	// ScrollBar 面板（静态，随内容定高）
	public static final int SCROLL_BAR_TYPE = 0x02000000;
	/**
	 * Every name from here to bannerContainer equals SCROLL_BAR_TYPE, so a comparison against any
	 * of them also matches all the others. These are compile-time constants, so they are copied
	 * into the classes that read them. A changed value takes effect there only after those classes
	 * are recompiled.
	 */
	public static final int PANEL = 0x02000000;
	public static final int SCROLL_PANEL = 0x02000000;
	public static final int SCROLL_BAR_ROOT = 0x02000000;
	public static final int SCROLL_BAR_BUTTONS = 0x02000000;
	public static final int FOOTER_SCROLL_TYPE = 0x02000000;
	public static final int INPUT_FORM = 0x02000000;
	public static final int LOGIN_FORM = 0x02000000;
	public static final int SCROLL_LIST = 0x02000000;
	public static final int INDEX_PANEL = 0x02000000;
	public static final int TAB_CONTAINER = 0x02000000;
	public static final int panelType = 0x02000000;
	public static final int carouselScrollBarType = 0x02000000;
	public static final int photoItemType = 0x02000000;
	public static final int activityBarType = 0x02000000;
	public static final int bannerContainer = 0x02000000;

	// ScrollBar 横排面板（按钮条等，/customed.css 的 row 块）
	public static final int BUTTON_ROW = 0x02000200;
	/**
	 * These aliases share 0x02000200 with BUTTON_ROW. The top byte 0x02 is the same as for every
	 * ScrollBar panel; only the lower 24 bits set the row style apart.
	 */
	public static final int BUTTON_BAR = 0x02000200;
	public static final int buttonBarType = 0x02000200;
	public static final int rowType = 0x02000200;
	public static final int SCROLL_ROW = 0x02000200;
	public static final int PAGE_BAR = 0x02000200;
	public static final int PAGE_BAR_TYPE = 0x02000200;
	public static final int TAB_STRIP = 0x02000200;
	public static final int buttonGroup = 0x02000200;
	public static final int searchBar = 0x02000200;

	// ScrollBar 交友页面的标题栏（/customed.css 的 header 块：深色底图）
	public static final int HEADER_LIST = 0x02000300;

	// ScrollBar 屏幕主体面板（可滚动，/customed.css 的 main_panel 块）
	public static final int SCROLL_BAR = 0x02000100;
	/**
	 * This group keeps kind byte 0x02 and uses the low part 0x000100. Java forbids duplicate case
	 * labels, so one switch statement can name only one member of each group of equal values.
	 */
	public static final int FORM_PANEL = 0x02000100;
	public static final int SCROLL_BAR_PICKER = 0x02000100;
	public static final int CONTAINER_TYPE = 0x02000100;
	public static final int container = 0x02000100;
	public static final int WIDGET_SCROLL_BAR = 0x02000100;
	public static final int WIDGET_SCROLL_BAR_2 = 0x02000100;
	public static final int SCROLL_CITY = 0x02000100;
	public static final int CITY_LIST = 0x02000100;
	public static final int FILTER_PANEL = 0x02000100;
	public static final int IMAGE_PANEL = 0x02000100;
	public static final int LOGIN_PANEL = 0x02000100;
	public static final int rootPanelType = 0x02000100;
	public static final int SCROLL_MESSAGE = 0x02000100;
	public static final int rootScrollBarType = 0x02000100;
	public static final int FORM_LIST = 0x02000100;
	public static final int photoPanelType = 0x02000100;
	public static final int POST_TEMPLATE_PANEL = 0x02000100;
	public static final int CHAT_LIST = 0x02000100;
	public static final int FORM_AREA = 0x02000100;
	public static final int scrollBarType = 0x02000100;
	public static final int MAP_PANEL = 0x02000100;

	// TextPage 消息窗口（ScrollBar 的子类，0x021xxxxx）
	public static final int TEXT_PAGE_TYPE = 0x02100000;
	/**
	 * 0x02100000 still has top byte 0x02, so a test on the kind byte alone (code >>> 24 == 2) also
	 * matches these TextPage codes. Only the lower 24 bits tell them apart from ScrollBar panels.
	 */
	public static final int TEXT_PAGE = 0x02100000;
	public static final int textPageType = 0x02100000;
	public static final int PAGE_TEXT = 0x02100000;
	public static final int MESSAGE_DIALOG = 0x02100000;
	public static final int MESSAGE_PAGE = 0x02100000;
	public static final int ERROR_PAGE = 0x02100000;
	public static final int CONFIRM_PAGE = 0x02100000;
	public static final int POPUP_TEXT_TYPE = 0x02100000;
	public static final int WIDGET_TEXT_PAGE = 0x02100000;
	public static final int messageBox = 0x02100000;
	public static final int STATUS_TITLE_RES = 0x02100000;
	public static final int ALERT_STYLE = 0x02100000;
	public static final int okType = 0x02100000;

	// TextPage，交友页面的深色窗口
	public static final int TITLE_RES = 0x02100100;
	/**
	 * These differ from TEXT_PAGE only in the low part 0x000100, the same offset that FORM_PANEL
	 * adds to PANEL.
	 */
	public static final int DIALOG_STYLE = 0x02100100;

	// ButtonItem 按钮
	public static final int BUTTON = 0x03000000;
	/**
	 * All of these equal BUTTON, which WidgetTypes.button also reuses, so every button is created
	 * with the default button style.
	 */
	public static final int BUTTON_TYPE = 0x03000000;
	public static final int buttonType = 0x03000000;
	public static final int NAV_BUTTON = 0x03000000;
	public static final int ICON_BUTTON = 0x03000000;
	public static final int WIDE_BUTTON = 0x03000000;
	public static final int BUTTON_SEND = 0x03000000;
	public static final int MORE_FILTERS_BUTTON = 0x03000000;
	public static final int START_FILTER_BUTTON = 0x03000000;
	public static final int MAP_BUTTON_TYPE = 0x03000000;
	public static final int editButton = 0x03000000;
	public static final int favoriteButton = 0x03000000;

	// ImageTextItem 图文标题条
	public static final int IMAGE_TEXT_TYPE = 0x06000000;
	/**
	 * HEADER_TITLE is the ImageTextItem code 0x06000000, not the layout header code HEADER_LIST
	 * (0x02000300) that the node "header" maps to.
	 */
	public static final int HEADER_TITLE = 0x06000000;

	// FootBar 底部按钮栏（0x07000000 = 117440512 是默认栏）
	public static final int FOOT_BAR_TYPE = 0x07000000;
	/**
	 * These two names hold the default FootBar code, the same value as FOOT_BAR_TYPE.
	 */
	public static final int STATUS_TITLE_COLOR = 0x07000000;
	public static final int cancelType = 0x07000000;

	// FootBar，交友页面的底栏
	public static final int TITLE_COLOR = 0x07000100;
	/**
	 * These two names hold the dating-page FootBar code, which is the default FootBar code plus
	 * the low part 0x000100.
	 */
	public static final int DIALOG_FLAGS = 0x07000100;

	// ScrollBarItem 底栏滚动条
	public static final int SCROLLBAR = 0x08000000;

	// TextLabel 文字标签
	public static final int TEXT_LABEL = 0x0A000000;
	/**
	 * These label aliases all carry low part 0; the layout node "label" maps instead to
	 * 0x0A000101, which has no name here.
	 */
	public static final int TEXT_LABEL_TYPE = 0x0A000000;
	public static final int LABEL_TYPE = 0x0A000000;
	public static final int labelType = 0x0A000000;
	public static final int HINT_LABEL = 0x0A000000;
	public static final int TIP_LABEL = 0x0A000000;
	public static final int EMPTY_LABEL = 0x0A000000;
	public static final int INDEX_LABEL = 0x0A000000;
	public static final int LABEL_FIELD = 0x0A000000;
	public static final int LABEL_LOCATION = 0x0A000000;
	public static final int FORM_LABEL = 0x0A000000;
	public static final int CATEGORY_TITLE_LABEL = 0x0A000000;
	public static final int REGISTER_HINT_LABEL = 0x0A000000;
	public static final int SEPARATOR_LABEL = 0x0A000000;
	public static final int WIDGET_TEXT_LABEL = 0x0A000000;
	public static final int hintLabelType = 0x0A000000;
	public static final int separatorLabelType = 0x0A000000;

	// InputBox 输入框
	public static final int SINGLE_LINE_INPUT = 0x0C000000;
	/**
	 * All of these are the plain single-line InputBox code; WidgetTypes.textInput takes
	 * USERNAME_INPUT from this group.
	 */
	public static final int USERNAME_INPUT = 0x0C000000;
	public static final int USERNAME_FIELD = 0x0C000000;
	public static final int userNameInputType = 0x0C000000;
	public static final int searchInput = 0x0C000000;
	public static final int inputBoxType = 0x0C000000;

	// InputBox 密码框（/customed.css 的 password 块）
	public static final int PASSWORD_INPUT = 0x0C000102;
	/**
	 * The password code sits at index 6 of both widgetTypes and fieldTypes, reached through the
	 * node name "password".
	 */
	public static final int PASSWORD_FIELD = 0x0C000102;
	public static final int passwordInputType = 0x0C000102;

	// InputBox 电话号码框（phone 块）
	public static final int PHONE_INPUT = 0x0C000103;
	/**
	 * The phone code sits at index 7 of both lookup arrays.
	 */
	public static final int INPUT_PHONE = 0x0C000103;

	// InputBox 多行输入框（multiline 块）
	public static final int MULTI_LINE_INPUT = 0x0C000104;
	/**
	 * The multiline code sits at index 8 of both lookup arrays.
	 */
	public static final int INPUT_STATUS = 0x0C000104;

	// MenuItem 弹出菜单（0x0D000000 = 218103808 是 ScreenWrapper 的默认菜单）
	public static final int MENU_ITEM = 0x0D000000;
	public static final int menuItemType = 0x0D000000;

	// ComboBox 下拉选择
	public static final int COMBO_BOX = 0x0E000000;
	public static final int comboBoxType = 0x0E000000;

	// RichTextPanel 富文本
	public static final int RICH_TEXT = 0x0F000000;

	// Sparkline 彩色分隔线
	public static final int COLOR_STRIP = 0x10000000;

	// FormScreen 数据列表
	public static final int FORM = 0x11000000;
	/**
	 * These aliases all carry the same FormScreen code with low part 0, so they select the same
	 * list style.
	 */
	public static final int FORM_TYPE = 0x11000000;
	public static final int formType = 0x11000000;
	public static final int WIDGET_FORM = 0x11000000;
	public static final int WIDGET_FORM_2 = 0x11000000;
	public static final int CITY_MENU = 0x11000000;
	public static final int LIST_CITY = 0x11000000;
	public static final int FILTER_LIST = 0x11000000;
	public static final int MORE_FILTER_LIST = 0x11000000;
	public static final int POST_TEMPLATE_LIST = 0x11000000;
	public static final int categoryList = 0x11000000;

	// ScrollingLabel 滚动文字
	public static final int SCROLLING_LABEL = 0x12000000;

	// 布局 XML（发帖模板、交友搜索）中节点 id 到类型码的对照表，下标一一对应；
	// widgetIds 也是 /customed.css 中各样式块的名字。
	public static final String[] widgetIds = new String[]{"post_main_panel", "panel", "input", "label", "line", "combo", "password", "phone", "multiline", "main_panel", "row", "header"};
	/**
	 * Worked example: "phone" is at index 7 of widgetIds, so widgetTypes[7] is PHONE_INPUT =
	 * 0x0C000103, whose top byte 0x0C marks an InputBox. Likewise "row" at index 10 gives
	 * BUTTON_BAR = 0x02000200. A new node name needs its code added at the same index here.
	 */
	public static final int[] widgetTypes = new int[]{0x02000101, 0x02000102, 0x0C000101, 0x0A000101, 0x10000101, 0x0E000101, PASSWORD_INPUT, PHONE_INPUT, MULTI_LINE_INPUT, FORM_PANEL, BUTTON_BAR, HEADER_LIST};

	// 个人资料布局 /friend/detail.xml 的对照表，同名节点与 widgetIds 取同一类型码。
	public static final String[] fieldIds = new String[]{"detail_main_panel", "panel", "input", "label", "line", "combo", "password", "phone", "multiline", "main_panel", "row"};
	/**
	 * The codes match the first eleven of widgetTypes, and only the name at index 0 differs. There
	 * is no "header" entry, so a detail layout node named header finds no code in this pair.
	 */
	public static final int[] fieldTypes = new int[]{0x02000101, 0x02000102, 0x0C000101, 0x0A000101, 0x10000101, 0x0E000101, PASSWORD_INPUT, PHONE_INPUT, MULTI_LINE_INPUT, FORM_PANEL, BUTTON_BAR};
}
