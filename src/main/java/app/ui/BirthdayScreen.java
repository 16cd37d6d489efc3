/*
 * Lets the user pick a birth date with three combo boxes for year, month and day, and returns it
 * as a yyyy-mm-dd string. setActive fills the lists from the "birthday" attribute or from a
 * default. The pickers report changes back through matches, which rebuilds the day list so it
 * always fits the chosen year and month. handleAction then either pops with the formatted date or
 * pops without data.
 */
package app.ui;

import java.util.Calendar;
import java.util.Hashtable;

import app.Commands;
import app.UiStrings;
import app.core.Dispatcher;
import app.ui2.ComboBox;
import app.ui2.FocusableItem;
import app.ui2.ItemMatcher;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.TextLabel;
import app.ui2.WidgetFactory;
import app.widget.GameCanvas;

/**
 * 选择出生日期：年、月、日三个下拉框。"birthday"属性传入当前日期（yyyy-mm-dd，可为空），确定后带回。
 */
public final class BirthdayScreen extends HeaderScreen implements ItemMatcher {
    // 交友年龄范围 18-60 岁
    private static final int MIN_AGE = 18;
    /**
     * Years offered run from the current year minus MAX_AGE to the current year minus MIN_AGE, 43
     * entries in all.
     */
    private static final int MAX_AGE = 60;
    private ScrollBar pickerContainer;
    private TextLabel hintLabel;
    private ComboBox yearPicker;
    private ComboBox monthPicker;
    private ComboBox dayPicker;

    public BirthdayScreen(int id, Dispatcher dispatcher) {
        super(id, dispatcher);
        this.headerImage.setText("\u51fa\u751f\u65e5\u671f");
        this.headerImage.setFontColor(16777215);
        this.footerBar.setLeftText("\u786e\u5b9a");
        this.footerBar.setRightText(UiStrings.commonButtons[2]);
    }

    protected final ScreenWrapper createMenu() {
        return null;
    }

    protected final ScrollBar createBody() {
        this.pickerContainer = (ScrollBar) WidgetFactory.createWidget(Commands.SCROLL_BAR_PICKER);
        this.pickerContainer.setBounds2(0, this.headerImage.getHeight2(), GameCanvas.getScreenWidth(), (GameCanvas.getScreenHeight() - this.headerImage.getHeight2()) - this.footerBar.getHeight2());
        int w = GameCanvas.getScreenWidth() - (this.pickerContainer.getPaddingLeft() << 1);
        this.hintLabel = (TextLabel) WidgetFactory.createWidget(Commands.TEXT_LABEL);
        this.hintLabel.setWidth(w);
        this.hintLabel.setFontColor(4276545);
        this.hintLabel.setText("\u8bf7\u9009\u62e9\u51fa\u751f\u65e5\u671f:");
        this.pickerContainer.addChild(this.hintLabel);
        this.yearPicker = this.createPicker(w, "\u5e74");
        this.monthPicker = this.createPicker(w, "\u6708");
        this.dayPicker = this.createPicker(w, "\u65e5");
        this.pickerContainer.layoutChildAt(0);
        return this.pickerContainer;
    }

    private ComboBox createPicker(int w, String title) {
        ComboBox picker = (ComboBox) WidgetFactory.createWidget(Commands.COMBO_BOX);
        picker.setWidth(w);
        picker.setTitle(title);
        // The screen is both host and change listener, so year or month changes reach matches.
        picker.setHost(this);
        picker.setChangeListener(this);
        picker.applyStyle();
        this.pickerContainer.addChild(picker);
        return picker;
    }

    public final void setActive(boolean active) {
        // The lists are rebuilt only when called with false; a true call just sets the dirty flag.
        this.dirty = active;
        if (active) {
            return;
        }
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // 默认 25 岁、1 月 1 日
        int year = thisYear - 25;
        int month = 1;
        int day = 1;
        String birthday = (String) this.attributes.get("birthday");
        // A null string or one shorter than 8 characters is ignored, and the defaults stay.
        if (birthday != null && birthday.length() >= 8) {
            try {
                int first = birthday.indexOf('-');
                int second = birthday.indexOf('-', first + 1);
                year = Integer.parseInt(birthday.substring(0, first));
                month = Integer.parseInt(birthday.substring(first + 1, second));
                day = Integer.parseInt(birthday.substring(second + 1));
            } catch (RuntimeException e) {
                year = thisYear - 25;
                month = 1;
                day = 1;
            }
        }
        this.yearPicker.clearItems();
        for (int y = thisYear - MAX_AGE; y <= thisYear - MIN_AGE; y++) {
            this.yearPicker.addItem(String.valueOf(y), y + "\u5e74");
        }
        this.monthPicker.clearItems();
        for (int m = 1; m <= 12; m++) {
            this.monthPicker.addItem(String.valueOf(m), m + "\u6708");
        }
        this.selectKey(this.yearPicker, year);
        this.selectKey(this.monthPicker, month);
        this.fillDays(day);
    }

    private void selectKey(ComboBox picker, int value) {
        // Selecting index 0 first gives the picker a defined selection before the key lookup,
        // which matters for values such as a year outside the offered range.
        picker.selectIndex(0);
        picker.selectByKey(String.valueOf(value));
    }

    /**
     * 按所选年月重建日期列表，尽量保留原来选中的日子
     */
    private void fillDays(int day) {
        int year = Integer.parseInt(this.yearPicker.getSelectedKey());
        int month = Integer.parseInt(this.monthPicker.getSelectedKey());
        int days = 31;
        if (month == 4 || month == 6 || month == 9 || month == 11) {
            days = 30;
        } else if (month == 2) {
            // This is the Gregorian leap rule: a year divisible by 4 but not by 100, or divisible
            // by 400, gives February 29 days.
            days = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? 29 : 28;
        }
        // The kept day is clamped to the month's length, so day 31 with February in a non-leap
        // year becomes 28.
        if (day > days) {
            day = days;
        }
        this.dayPicker.clearItems();
        for (int d = 1; d <= days; d++) {
            this.dayPicker.addItem(String.valueOf(d), d + "\u65e5");
        }
        this.selectKey(this.dayPicker, day);
    }

    /**
     * 年或月变化时重建日期列表
     */
    public final boolean matches(FocusableItem view, FocusableItem view2, Object source) {
        if (source == this.yearPicker || source == this.monthPicker) {
            // The currently selected day is passed so it survives the rebuild when it still fits
            // the new month.
            this.fillDays(Integer.parseInt(this.dayPicker.getSelectedKey()));
        }
        // Always returns false; rebuilding the days is the only effect.
        return false;
    }

    protected final boolean handleAction(int action) {
        if (action == 1) {
            Hashtable result = new Hashtable(1);
            // Month and day are zero-padded, so year y, month 3 and day 5 give y-03-05.
            result.put("birthday", this.yearPicker.getSelectedKey() + "-" + twoDigits(this.monthPicker.getSelectedKey()) + "-" + twoDigits(this.dayPicker.getSelectedKey()));
            this.dispatcher.getNavigator().popScreenWithData(result);
            return true;
        } else if (action == 2) {
            this.dispatcher.getNavigator().popScreen();
            return true;
        }
        return false;
    }

    private static String twoDigits(String value) {
        return value.length() < 2 ? "0" + value : value;
    }
}
