/*
 * Parses CSS-like style text into hashtables of property values and copies those values onto UI
 * components. loadDefaults fills the two lower lookup levels and loadStyles fills the top one. All
 * three tables are static, so every StyleManager shares them and each later load replaces the
 * earlier table. applyStyle always runs applyBaseStyle first, then casts the component to the
 * class picked by the id's top byte, so the caller must pass a component of that class or the cast
 * throws. Values are converted once at parse time into Integer, int[], String, Font or Image, and
 * each setter runs only when the looked-up value is of the class it expects.
 */
package app.ui2;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import app.render.TextUtil;
import app.widget.Component;
import app.widget.GameCanvas;
import app.widget.ImageCache;

/**
 * 负责 CSS 样式表的加载（外部文件 / 内嵌字符串）与应用到组件。
 *
 * 核心思想：每个样式是一个 属性名→属性值 的哈希表；组件调用 applyStyle 时，
 * 根据样式 id 的高 8 位分派到对应类型 widget 并逐属性读取+应用。
 *
 * 属性读取遵循优先级：显式表 idStyles → 按 base id 查表 widgetStyles（widgets.css）
 * → 默认表 defaultStyles（内嵌样式串）。
 */
public final class StyleManager {
    /**
     * Keyed by the full numeric id as an Integer, and each value is a property table from
     * parseDeclarations. Because the field is static, loadStyles on any instance replaces it for
     * all of them.
     */
    private static Hashtable idStyles = new Hashtable();
    private ImageCache host;

    public StyleManager(ImageCache imageCache) {
        host = imageCache;
    }

    /**
     * 加载并解析样式表：
     * 外部 CSS 的块结构是 "CLASS_NAME{prop:val;...}"；
     * 按 bigTypes 中的类名匹配块，再以 ids 中对应的 id 为键把样式登记到 idStyles，
     * 供后续 applyStyle 以数字 id 直接查表。
     */
    public final void loadStyles(String fileName, int[] ids, String[] bigTypes) {
        // The new table replaces the old one and is not merged with it, so ids missing from this
        // file lose their earlier entries. ids must have an entry at every index where bigTypes
        // names a block.
        idStyles = parseIdStyles(fileName, ids, bigTypes);
    }

    /**
     * 按样式 id 把所有已配置的属性应用到目标组件上。
     * 每个分支只处理相关字段，get/lookup 内部已按优先级查默认值，
     * 所以调用 getter 后若值为 null 则跳过 setter。
     */
    public final void applyStyle(int id, Component component) {
        // Common properties are applied for every id. For 0x06000000, 0x08000000 and any type not
        // listed below, this call is all the styling the component gets.
        applyBaseStyle(id, component);
        // Clearing the low 24 bits keeps the top byte. For example, id 0x0C000005 gives 0x0C000000
        // and selects the input box branch. lookupProperty uses the same masked value as its key
        // into widgetStyles.
        int widgetType = id & ~0x00ffffff; // 高 8 位即 widget 类型
        switch (widgetType) {
        // The embedded defaults define layout, constraint, scrollbar and spacing. Once
        // loadDefaults has run, this branch therefore sets all four on every 0x02000000 component,
        // even when no css block names them.
        case 0x02000000: {
            // 布局、约束、滚动条、间距、无背景
            Object layout_ = lookupProperty(id, "layout");
            // Integer.byteValue keeps only the low 8 bits, so layout, constraint and scrollbar
            // values must lie in -128..127. A value of 300 would arrive as 44.
            if (layout_ != null && (layout_ instanceof Integer)) {
                ((ScrollBar) component).setAlignX(((Integer) layout_).byteValue());
            }
            Object alignment_ = lookupProperty(id, "constraint");
            if (alignment_ != null && (alignment_ instanceof Integer)) {
                ((ScrollBar) component).setAlignY(((Integer) alignment_).byteValue());
            }
            Object type_ = lookupProperty(id, "scrollbar");
            if (type_ != null && (type_ instanceof Integer)) {
                ((ScrollBar) component).setType(((Integer) type_).byteValue());
            }
            Object spacing_ = lookupProperty(id, "spacing");
            if (spacing_ != null && (spacing_ instanceof Integer)) {
                int space = ((Integer) spacing_).intValue();
                // 999 is a marker for one font line: the spacing becomes the current font height
                // rather than 999 pixels. applyBaseStyle uses the same rule for padding.
                if (space == 999) {
                    ((ScrollBar) component).setSpacing(GameCanvas.getFontHeight());
                } else {
                    ((ScrollBar) component).setSpacing(space);
                }
            }
            Object nobg_ = lookupProperty(id, "nobg");
            // Any non-zero nobg value locks the component and 0 unlocks it.
            if (nobg_ != null && (nobg_ instanceof Integer)) {
                ((ScrollBar) component).setLocked(((Integer) nobg_).intValue() != 0);
            }
            return;
        }
        case 0x06000000:
            return;
        case 0x08000000:
            return;
        // The label anchor and mode are passed on as full ints, without the byte narrowing used
        // for the scroll bar values.
        case 0x0A000000:
            // 标签对齐方式与类型
            Object labelAlignment_ = lookupProperty(id, "label_anchor");
            if (labelAlignment_ != null && (labelAlignment_ instanceof Integer)) {
                ((TextLabel) component).setAlign(((Integer) labelAlignment_).intValue());
            }
            Object labelType_ = lookupProperty(id, "label_type");
            if (labelType_ != null && (labelType_ instanceof Integer)) {
                ((TextLabel) component).setMode(((Integer) labelType_).intValue());
            }
            return;
        // Only the focus flag is styled for this type, and any non-zero value makes the component
        // focusable.
        case 0x12000000:
            // 是否可聚焦
            Object tabable_ = lookupProperty(id, "focusable");
            if (tabable_ != null && (tabable_ instanceof Integer)) {
                ((ScrollingLabel) component).setFocusable(((Integer) tabable_).intValue() != 0);
            }
            return;
        // These keys are the same names the 0x0C000000 branch reads, so one css block's values can
        // reach either type, each through its own setters.
        case 0x0E000000:
            // 提示/标题字色、焦点边/普通边颜色、行距、标题背景色
            Object dcComboBoxNormalFontColor_ = lookupProperty(id, "notify_font_color");
            if (dcComboBoxNormalFontColor_ != null && (dcComboBoxNormalFontColor_ instanceof Integer)) {
                ((ComboBox) component).setTextColor(((Integer) dcComboBoxNormalFontColor_).intValue());
            }
            Object dcComboBoxCaptionFontColor_ = lookupProperty(id, "caption_font_color");
            if (dcComboBoxCaptionFontColor_ != null && (dcComboBoxCaptionFontColor_ instanceof Integer)) {
                ((ComboBox) component).setHintColor(((Integer) dcComboBoxCaptionFontColor_).intValue());
            }
            Object dcComboBoxFocusBorderColor_ = lookupProperty(id, "focus_border_color");
            if (dcComboBoxFocusBorderColor_ != null && (dcComboBoxFocusBorderColor_ instanceof Integer)) {
                ((ComboBox) component).setFocusBorderColor(((Integer) dcComboBoxFocusBorderColor_).intValue());
            }
            Object dcComboBoxNormalBorderColor_ = lookupProperty(id, "normal_border_color");
            if (dcComboBoxNormalBorderColor_ != null && (dcComboBoxNormalBorderColor_ instanceof Integer)) {
                ((ComboBox) component).setBorderColor(((Integer) dcComboBoxNormalBorderColor_).intValue());
            }
            Object dcComboBoxRowSpace_ = lookupProperty(id, "row_space");
            if (dcComboBoxRowSpace_ != null && (dcComboBoxRowSpace_ instanceof Integer)) {
                ((ComboBox) component).setItemSpacing(((Integer) dcComboBoxRowSpace_).intValue());
            }
            Object dcComboBoxCaptionBackgroundColor_ = lookupProperty(id, "caption_background_color");
            if (dcComboBoxCaptionBackgroundColor_ != null && (dcComboBoxCaptionBackgroundColor_ instanceof Integer)) {
                ((ComboBox) component).setLabelColor((Integer) dcComboBoxCaptionBackgroundColor_);
            }
            return;
        case 0x0F000000:
            // 链接字色
            Object linkableFontColor_ = lookupProperty(id, "link_font_color");
            if (linkableFontColor_ != null && (linkableFontColor_ instanceof Integer)) {
                ((RichTextPanel) component).setOffset(((Integer) linkableFontColor_).intValue());
            }
            return;
        // The margins are narrowed with byteValue like the scroll bar values, so they must fit in
        // -128..127. The three image properties are set only when parseDeclarations managed to
        // open the png, and a missing file leaves the button's current image in place.
        case 0x03000000:
            // 按钮：四边外边距、边框/背景/不可聚焦图、可聚焦开关
            Object buttonMarginLeft_ = lookupProperty(id, "margin_left");
            if (buttonMarginLeft_ != null && (buttonMarginLeft_ instanceof Integer)) {
                ((ButtonItem) component).setLeftInset(((Integer) buttonMarginLeft_).byteValue());
            }
            Object itemMarginRight_ = lookupProperty(id, "margin_right");
            if (itemMarginRight_ != null && (itemMarginRight_ instanceof Integer)) {
                ((ButtonItem) component).setRightInset(((Integer) itemMarginRight_).byteValue());
            }
            Object itemMarginTop_ = lookupProperty(id, "margin_top");
            if (itemMarginTop_ != null && (itemMarginTop_ instanceof Integer)) {
                ((ButtonItem) component).setTopInset(((Integer) itemMarginTop_).byteValue());
            }
            Object itemMarginBottomStyle_ = lookupProperty(id, "margin_bottom");
            if (itemMarginBottomStyle_ != null && (itemMarginBottomStyle_ instanceof Integer)) {
                ((ButtonItem) component).setBottomInset(((Integer) itemMarginBottomStyle_).byteValue());
            }
            Object AdcomponentImageStyle_ = lookupProperty(id, "normal_border_image");
            if (AdcomponentImageStyle_ != null && (AdcomponentImageStyle_ instanceof Image)) {
                ((ButtonItem) component).setFocusFillTile(((Image) AdcomponentImageStyle_));
            }
            Object normalFillTile_ = lookupProperty(id, "normal_bg_image");
            if (normalFillTile_ != null && (normalFillTile_ instanceof Image)) {
                ((ButtonItem) component).setFillTile(((Image) normalFillTile_));
            }
            Object noFocus_ = lookupProperty(id, "unfocusable_image");
            if (noFocus_ != null && (noFocus_ instanceof Image)) {
                ((ButtonItem) component).setNormalFillTile(((Image) noFocus_));
            }
            Object tabable_2 = lookupProperty(id, "focusable");
            if (tabable_2 != null && (tabable_2 instanceof Integer)) {
                ((ButtonItem) component).setFocusable(((Integer) tabable_2).intValue() != 0);
            }
            return;
        case 0x11000000:
            // 列表：间隔色、折叠交互、列表项边距与颜色等
            Object tabstops = lookupProperty(id, "interval_colors");
            // interval_colors is the only property parsed into an int[], by the comma-list branch
            // of parseDeclarations. A list with any bad entry is never stored, so this setter is
            // then skipped.
            if (tabstops != null && (tabstops instanceof int[])) {
                ((FormScreen) component).setTabStops((int[]) tabstops);
            }
            Object comboInit_ = lookupProperty(id, "combo_init_fold");
            if (comboInit_ != null && (comboInit_ instanceof Integer)) {
                // 0 maps to false and every other value maps to true, the same test as the != 0
                // checks below.
                if (((Integer) comboInit_).intValue() == 0) {
                    ((FormScreen) component).setExpandable(false);
                } else {
                    ((FormScreen) component).setExpandable(true);
                }
            }
            Object comboUnfold_1 = lookupProperty(id, "combo_single_unfold");
            if (comboUnfold_1 != null && (comboUnfold_1 instanceof Integer)) {
                if (((Integer) comboUnfold_1).intValue() == 0) {
                    ((FormScreen) component).setWrapAround(false);
                } else {
                    ((FormScreen) component).setWrapAround(true);
                }
            }
            Object comboItemPadding = lookupProperty(id, "combo_item_vadding");
            if (comboItemPadding != null && (comboItemPadding instanceof Integer)) {
                ((FormScreen) component).setMargin(((Integer) comboItemPadding).intValue());
            }
            Object mdcomboBoxFontColor = lookupProperty(id, "odd_number_color");
            if (mdcomboBoxFontColor != null && (mdcomboBoxFontColor instanceof Integer)) {
                ((FormScreen) component).setOddTextColor(((Integer) mdcomboBoxFontColor).intValue());
            }
            Object mdnumberColor = lookupProperty(id, "even_number_color");
            if (mdnumberColor != null && (mdnumberColor instanceof Integer)) {
                ((FormScreen) component).setEvenTextColor(((Integer) mdnumberColor).intValue());
            }
            Object mdcomboListItemNormalBgColorStyle = lookupProperty(id, "combolistitem_normal_bgcolor");
            if (mdcomboListItemNormalBgColorStyle != null && (mdcomboListItemNormalBgColorStyle instanceof Integer)) {
                ((FormScreen) component).setTextColor(((Integer) mdcomboListItemNormalBgColorStyle).intValue());
            }
            Object mdcomboListItemNormalBorderColorStyle = lookupProperty(id, "combolistitem_normal_font_color");
            if (mdcomboListItemNormalBorderColorStyle != null && (mdcomboListItemNormalBorderColorStyle instanceof Integer)) {
                ((FormScreen) component).setBorderColor(((Integer) mdcomboListItemNormalBorderColorStyle).intValue());
            }
            Object comboItemHpadding_ = lookupProperty(id, "combo_item_hpadding");
            if (comboItemHpadding_ != null && (comboItemHpadding_ instanceof Integer)) {
                ((FormScreen) component).setPadding2(((Integer) comboItemHpadding_).intValue());
            }
            Object mdcomboItemBgColor = lookupProperty(id, "combo_item_background_color");
            if (mdcomboItemBgColor != null && (mdcomboItemBgColor instanceof Integer)) {
                ((FormScreen) component).setBackgroundColor(((Integer) mdcomboItemBgColor).intValue());
            }
            Object mdcomboItemShoudView = lookupProperty(id, "draw_fold");
            if (mdcomboItemShoudView != null && (mdcomboItemShoudView instanceof Integer)) {
                ((FormScreen) component).setReadOnly(((Integer) mdcomboItemShoudView).intValue() != 0);
            }
            Object mdcomboItemFold = lookupProperty(id, "foldable");
            if (mdcomboItemFold != null && (mdcomboItemFold instanceof Integer)) {
                ((FormScreen) component).setAutoFocus(((Integer) mdcomboItemFold).intValue() != 0);
            }
            Object mdcomboBoxhidenEdit = lookupProperty(id, "post");
            if (mdcomboBoxhidenEdit != null && (mdcomboBoxhidenEdit instanceof Integer)) {
                ((FormScreen) component).setMultiline(((Integer) mdcomboBoxhidenEdit).intValue() != 0);
            }
            Object ddcomboItemShowBorder = lookupProperty(id, "draw_num");
            if (ddcomboItemShowBorder != null && (ddcomboItemShowBorder instanceof Integer)) {
                ((FormScreen) component).setShowBorder(((Integer) ddcomboItemShowBorder).intValue() != 0);
            }
            return;
        case 0x0C000000:
            // 输入框：提示/标题字色、边框颜色、行距、输入类型、对齐、最大长度、行数、输入法、图标
            Object dcComboBoxNormalFontColor = lookupProperty(id, "notify_font_color");
            if (dcComboBoxNormalFontColor != null && (dcComboBoxNormalFontColor instanceof Integer)) {
                ((InputBox) component).setHintColor(((Integer) dcComboBoxNormalFontColor).intValue());
            }
            Object dcComboBoxCaptionFontColor = lookupProperty(id, "caption_font_color");
            if (dcComboBoxCaptionFontColor != null && (dcComboBoxCaptionFontColor instanceof Integer)) {
                ((InputBox) component).setLabelColor(((Integer) dcComboBoxCaptionFontColor).intValue());
            }
            Object dcComboBoxFocusBorderColor = lookupProperty(id, "focus_border_color");
            if (dcComboBoxFocusBorderColor != null && (dcComboBoxFocusBorderColor instanceof Integer)) {
                ((InputBox) component).setFocusColor(((Integer) dcComboBoxFocusBorderColor).intValue());
            }
            Object dcComboBoxNormalBorderColor = lookupProperty(id, "normal_border_color");
            if (dcComboBoxNormalBorderColor != null && (dcComboBoxNormalBorderColor instanceof Integer)) {
                ((InputBox) component).setBorderColor(((Integer) dcComboBoxNormalBorderColor).intValue());
            }
            Object dcComboBoxRowSpace = lookupProperty(id, "row_space");
            if (dcComboBoxRowSpace != null && (dcComboBoxRowSpace instanceof Integer)) {
                ((InputBox) component).setLineGap(((Integer) dcComboBoxRowSpace).intValue());
            }
            Object dcComboBoxCaptionBackgroundColor = lookupProperty(id, "caption_background_color");
            if (dcComboBoxCaptionBackgroundColor != null && (dcComboBoxCaptionBackgroundColor instanceof Integer)) {
                ((InputBox) component).setLabelBgColor(((Integer) dcComboBoxCaptionBackgroundColor).intValue());
            }
            // input_type, title_anchor, text_max and lines reach their setters unchanged as ints.
            Object inputType = lookupProperty(id, "input_type");
            if (inputType != null && (inputType instanceof Integer)) {
                ((InputBox) component).setConstraints(((Integer) inputType).intValue());
            }
            Object alignment = lookupProperty(id, "title_anchor");
            if (alignment != null && (alignment instanceof Integer)) {
                ((InputBox) component).setAlignment(((Integer) alignment).intValue());
            }
            Object inputTypeMax = lookupProperty(id, "text_max");
            if (inputTypeMax != null && (inputTypeMax instanceof Integer)) {
                ((InputBox) component).setMaxLength(((Integer) inputTypeMax).intValue());
            }
            Object imageHeight2 = lookupProperty(id, "lines");
            if (imageHeight2 != null && (imageHeight2 instanceof Integer)) {
                ((InputBox) component).setMaxLines(((Integer) imageHeight2).intValue());
            }
            // input_method is the only property kept as a String. parseDeclarations stores its
            // trimmed text instead of parsing a number.
            Object inputbx = lookupProperty(id, "input_method");
            if (inputbx != null && (inputbx instanceof String)) {
                ((InputBox) component).setInitialInputMode((String) inputbx);
            }
            // image holds an Image only when its value ended in .png and ImageCache could open it.
            Object image2 = lookupProperty(id, "image");
            if (image2 != null && (image2 instanceof Image)) {
                ((InputBox) component).setIcon3(((Image) image2));
            }
            return;
        default:
            break;
        }
    }

    /**
     * 加载内嵌默认样式，以及 widgets.css 中按 widget 类型划分的样式。
     */
    public final void loadDefaults() {
        // 系统默认 widget 样式（内嵌 CSS 字符串）
        final String stylesCss = "font:font.small;" + "normal_font_color:#0;" + "focus_font_color:#197B30;" + "background_color:#ffffff;" + "foreground_color:#ffffff;" + "border_color:#0;" + "layout:2;" + "constraint:1;" + "scrollbar:0;" + "spacing:0";
        // The result is one flat property table, not keyed by id, and lookupProperty reads it
        // directly by property name as the last level. "#0" parses to 0, and "font.small" becomes
        // GameCanvas.defaultFont.
        defaultStyles = parseDeclarations(stylesCss);
        // Uses the same block parser as loadStyles. Each block's name is matched against
        // WidgetFactory.typeNames and stored under the code at the same index in
        // WidgetFactory.typeCodes. lookupProperty searches this table only with id & ~0x00ffffff,
        // so an entry is found only when its stored code equals that masked value.
        widgetStyles = parseIdStyles("/com/oblalor/platform/res/widgets.css", WidgetFactory.typeCodes, WidgetFactory.typeNames);
    }

    /**
     * 解析单个值："#...." 按 16 进制解析，否则按十进制。
     */
    public static Integer parseValue(String value) {
        // Any exception, including one from a null value or a number that does not parse, yields
        // null. Callers treat null as "not set" and drop the key.
        try {
            if (value.startsWith("#")) {
                // "#197B30" gives 0x197B30 and "#0" gives 0. Integer.valueOf with radix 16 rejects
                // values above 0x7fffffff, so an eight-digit value such as "#ff000000" fails and
                // returns null.
                return Integer.valueOf(value.substring(1), 16);
            }
            // Plain decimal: "999" gives 999, while text with a unit such as "5px" fails and
            // returns null.
            return Integer.valueOf(value);
        } catch (Exception err) {
            (value + ":style parser error").toString();
            return null;
        }
    }

    /**
     * 解析出由 id 到样式哈希表的映射。
     *
     * CSS 的块格式为 "CLASS_NAME{prop:val;...}"；这里按 bigTypes 中的类名
     * 匹配块并取出内层样式串，然后转成 属性名→属性值 的哈希表。
     */
    private Hashtable parseIdStyles(String fileName, int[] ids, String[] bigTypes) {
        // Maps an Integer id to a property table. A block whose name matches no bigTypes entry
        // adds nothing.
        Hashtable table = new Hashtable();
        Vector styles = TextUtil.loadBlocks(fileName);
        for (int i = 0; i < styles.size(); i++) {
            int pos = -1;
            String style = ((String) styles.elementAt(i));
            // Each block must contain '{'. The block's name is the trimmed text before it.
            pos = style.indexOf('{');
            String name = style.substring(0, pos).trim();
            // Drops the '{' and the block's last character, which is expected to be the closing
            // brace. For example, "BUTTON{a:1;}" leaves "a:1;".
            style = style.substring(pos + 1, style.length() - 1);
            for (int j = 0; j < bigTypes.length; ++j) {
                // Only the first matching index in bigTypes is used. If two blocks share a name,
                // the later block's table replaces the earlier one under the same id.
                if (name.equals(bigTypes[j])) {
                    // 把对应 id → 该块的属性表 填入结果
                    table.put(new Integer(ids[j]), parseDeclarations(style));
                    break;
                }
            }
        }
        return table;
    }

    /**
     * 把 "key:value;..." 解析成键值表：value 以 font 开头则替换为默认 Font，
     * 若是 png 路径则转成 Image，interval_colors 以逗号分隔解析成 int[]。
     */
    private Hashtable parseDeclarations(String value) {
        Hashtable table = new Hashtable();
        String[] keyValues = TextUtil.split(value, ';');
        for (int i = 0; i < keyValues.length; i++) {
            String keyValue[];
            // Entries that split into fewer than two parts are skipped, and only the first two
            // parts are read.
            if ((keyValue = TextUtil.split(keyValues[i], ':')).length < 2) {
                continue;
            }
            // The branches are tried in order, so any value starting with "font" becomes
            // GameCanvas.defaultFont whatever follows it. The text after "font" is never read.
            if (keyValue[1].trim().startsWith("font")) {
                table.put(keyValue[0].trim(), GameCanvas.defaultFont);
            } else if (keyValue[1].trim().endsWith(".png")) {
                Image image;
                if ((image = ImageCache.openImage(keyValue[1].trim())) != null) {
                    table.put(keyValue[0].trim(), image);
                }
            } else if (keyValue[0].equals("input_method")) {
                table.put(keyValue[0].trim(), keyValue[1].trim());
            } else if (keyValue[0].equals("interval_colors")) {
                // For example, "#ff0000, #00ff00" gives {0xff0000, 0x00ff00}, and each piece is
                // trimmed before it is parsed.
                Vector v = TextUtil.splitToVector(keyValue[1], ",");
                int[] colors = new int[v.size()];
                for (int j = 0; j < colors.length; j++) {
                    String color = (String) v.elementAt(j);
                    // A bad colour makes parseValue return null, and the whole list is then
                    // dropped.
                    Integer c = parseValue(color.trim());
                    if (c == null) {
                        colors = new int[0];
                        break;
                    }
                    colors[j] = c.intValue();
                }
                // An empty or rejected list is not stored, so the key stays absent and a lower
                // table can still supply it.
                if (colors.length > 0) {
                    table.put(keyValue[0].trim(), colors);
                }
            } else {
                Integer i0;
                // Any other value must be a number. A value such as "left" fails parseValue and
                // the key is dropped.
                if ((i0 = parseValue(keyValue[1].trim())) != null) {
                    table.put(keyValue[0].trim(), i0);
                }
            }
        }
        return table;
    }

    /**
     * 属性读取的优先级：
     * 显式表（idStyles 以 id 直接查） → 按 base id 查 widget 默认（widgetStyles，
     * 以 id & ~0x00ffffff 为键，使同 widget 类型共享一个表） → 默认表（defaultStyles）。
     */
    private Object lookupProperty(int id, String attr) {
        // A null return means no level has the property. Hashtable cannot hold null values, so a
        // key that is present always yields a non-null value.
        Object rk;
        // 第 1 优先级：显式表 idStyles，以 id 直接查找
        if ((rk = findStyleValue(new Integer(id), attr, idStyles)) != null) {
            return rk;
        }
        // 第 2 优先级：widget 默认表 widgetStyles，以 id & ~0x00ffffff（base id）为键，
        // 使同 widget 类型的多个 id 共享一个表
        if ((rk = findStyleValue(new Integer(id & ~0x00ffffff), attr, widgetStyles)) != null) {
            return rk;
        }
        // 第 3 优先级：内嵌默认表 defaultStyles
        if (defaultStyles.containsKey(attr)) {
            return defaultStyles.get(attr);
        }
        // rk is null here, since both earlier lookups returned null.
        return rk;
    }

    /**
     * Returns a value only when the outer table has an entry for base that is a Hashtable
     * containing attr. Every other case gives null.
     */
    private static Object findStyleValue(Integer base, String attr, Hashtable Allstyles) {
        // 查样式表获得值
        if (Allstyles.containsKey(base)) {
            Object styles = Allstyles.get(base);
            if (styles != null && (styles instanceof Hashtable)) {
                Hashtable t = (Hashtable) styles;
                if (t.containsKey(attr)) {
                    return t.get(attr);
                }
            }
        }
        return null;
    }

    /**
     * Each property is set only when it is found and has the expected class. Once loadDefaults has
     * run, font, the two font colours, background, foreground and border colour always come at
     * least from the embedded defaults.
     */
    private void applyBaseStyle(int id, Component component) {
        // Fonts enter the tables only through the "font" prefix rule in parseDeclarations, so a
        // Font found here is always GameCanvas.defaultFont.
        Object style = lookupProperty(id, "font");
        if (style != null && (style instanceof Font)) {
            component.setFont((Font) style);
        }
        Object bgColor = lookupProperty(id, "background_color");
        if (bgColor != null && (bgColor instanceof Integer)) {
            component.setBgColor(((Integer) bgColor).intValue());
        }
        Object focusBgColor = lookupProperty(id, "focus_background_color");
        if (focusBgColor != null && (focusBgColor instanceof Integer)) {
            component.setFocusBgColor(((Integer) focusBgColor).intValue());
        }
        Object fgColor = lookupProperty(id, "foreground_color");
        if (fgColor != null && (fgColor instanceof Integer)) {
            component.setFgColor(((Integer) fgColor).intValue());
        }
        Object fontColor = lookupProperty(id, "normal_font_color");
        if (fontColor != null && (fontColor instanceof Integer)) {
            component.setFontColor(((Integer) fontColor).intValue());
        }
        Object focusFontColor = lookupProperty(id, "focus_font_color");
        if (focusFontColor != null && (focusFontColor instanceof Integer)) {
            component.setFocusFontColor(((Integer) focusFontColor).intValue());
        }
        Object borderColor = lookupProperty(id, "border_color");
        if (borderColor != null && (borderColor instanceof Integer)) {
            component.setEdgeColor(((Integer) borderColor).intValue());
        }
        Object bgImage = lookupProperty(id, "background_image");
        if (bgImage != null && (bgImage instanceof Image)) {
            component.setIcon((Image) bgImage);
        }
        // 取值 999 表示使用字体高度
        Object paddingLeft = lookupProperty(id, "padding_left");
        // With a 16px font, padding_left:999 sets 16 and padding_left:4 sets 4. The right, top and
        // bottom blocks below follow the same rule.
        if (paddingLeft != null && (paddingLeft instanceof Integer)) {
            int ml = ((Integer) paddingLeft).intValue();
            if (ml == 999) {
                component.setPaddingLeft(GameCanvas.getFontHeight());
            } else {
                component.setPaddingLeft(ml);
            }
        }
        Object paddingRight = lookupProperty(id, "padding_right");
        if (paddingRight != null && (paddingRight instanceof Integer)) {
            int i2 = ((Integer) paddingRight).intValue();
            if (i2 == 999) {
                component.setPaddingRight(GameCanvas.getFontHeight());
            } else {
                component.setPaddingRight(i2);
            }
        }
        Object paddingTop = lookupProperty(id, "padding_top");
        if (paddingTop != null && (paddingTop instanceof Integer)) {
            int i3 = ((Integer) paddingTop).intValue();
            if (i3 == 999) {
                component.setPaddingTop(GameCanvas.getFontHeight());
            } else {
                component.setPaddingTop(i3);
            }
        }
        Object paddingBottom = lookupProperty(id, "padding_bottom");
        if (paddingBottom != null && (paddingBottom instanceof Integer)) {
            int i4 = ((Integer) paddingBottom).intValue();
            if (i4 == 999) {
                component.setPaddingBottom(GameCanvas.getFontHeight());
            } else {
                component.setPaddingBottom(i4);
            }
        }
    }

    /**
     * 从 widgets.css 预处理而来的 "base id → 属性名/值" 映射，
     * 通过 loadDefaults 加载。
     */
    private static Hashtable widgetStyles = new Hashtable();

    /**
     * 从内嵌默认样式串解析得到的 "属性名 → 值" 哈希表，
     * 由 parseDeclarations 解析，供最低优先级查找。
     */
    private static Hashtable defaultStyles = new Hashtable();
}
