/*
 * Lets the user pick a custom range with a start and an end combo box, in one of two modes chosen
 * by the combo box stored under the "key" attribute. Selected key "8" means ages 18 to 60 and "12"
 * means heights 140 to 200 cm. setActive(false) fills both pickers and restores any range saved
 * earlier on AppPlatform. matches rebuilds one picker whenever the other changes, so the end never
 * lies below the start. handleAction 1 saves the range and writes it back into the key combo box.
 * Action 2 reverts that combo box to its state before the screen opened. Both return to screen 28.
 */
package app.ui;

import app.Commands;
import app.UiStrings;
import app.event.DataModel;
import app.core.Dispatcher;
import app.ui2.ComboBox;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.ItemFilter;
import app.ui2.ItemMatcher;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.TextItem;
import app.ui2.TextLabel;
import app.ui2.WidgetFactory;
import app.widget.GameCanvas;
import com.oblalor.platform.AppPlatform;

public final class AgeHeightPickerScreen extends HeaderScreen implements ItemFilter, ComponentVisitor, ItemMatcher {
    /**
     * Entry held under the "last" attribute when the screen activates; its text and label are
     * copied into lastFirstValue and lastSecondValue so cancel can restore them.
     */
    private TextItem lastRange;
    private Object lastObject;
    /**
     * The first value of each list: 61 height entries from 140 give 140 to 200 cm, and 43 age
     * entries from 18 (the next field) give 18 to 60.
     */
    private int minHeight = 140;
    private int minAge = 18;
    private TextLabel separatorLabel;
    private ComboBox startPicker;
    private ComboBox endPicker;
    private TextLabel hintLabel;
    /**
     * Combo box read from the "key" attribute. Its selected key picks the mode, and it receives
     * the chosen range on confirm.
     */
    private ComboBox keyItem;
    private String lastFirstValue;
    private String lastSecondValue;
    private ScrollBar pickerContainer;

    public AgeHeightPickerScreen(int i, Dispatcher dispatcher) {
        super(i, dispatcher);
        this.headerImage.setText("自定义区间");
        this.headerImage.setFontColor(16777215);
        this.footerBar.setLeftText("确定");
        this.footerBar.setRightText(UiStrings.commonButtons[2]);
    }

    protected final ScreenWrapper createMenu() {
        return null;
    }

    /**
     * Builds the body between header and footer: a container whose height is the screen height
     * minus both bars. It stacks the hint label, start picker, separator and end picker, each as
     * wide as the screen less twice the container's left padding. Both pickers have this screen as
     * change listener and host.
     */
    protected final ScrollBar createBody() {
        this.pickerContainer = (ScrollBar) WidgetFactory.createWidget(Commands.SCROLL_BAR_PICKER);
        this.pickerContainer.setBounds2(0, this.headerImage.getHeight2(), GameCanvas.getScreenWidth(), (GameCanvas.getScreenHeight() - this.headerImage.getHeight2()) - this.footerBar.getHeight2());
        this.hintLabel = (TextLabel) WidgetFactory.createWidget(Commands.TEXT_LABEL);
        this.hintLabel.setWidth(GameCanvas.getScreenWidth() - (this.pickerContainer.getPaddingLeft() << 1));
        this.hintLabel.setFontColor(4276545);
        this.hintLabel.setBgColor(4276545);
        this.pickerContainer.addChild(this.hintLabel);
        this.startPicker = (ComboBox) WidgetFactory.createWidget(Commands.COMBO_BOX);
        this.startPicker.setWidth(GameCanvas.getScreenWidth() - (this.pickerContainer.getPaddingLeft() << 1));
        this.startPicker.setChangeListener(this);
        this.startPicker.setHost(this);
        this.startPicker.applyStyle();
        this.pickerContainer.addChild(this.startPicker);
        this.separatorLabel = (TextLabel) WidgetFactory.createWidget(Commands.SEPARATOR_LABEL);
        this.separatorLabel.setWidth(GameCanvas.getScreenWidth() - (this.pickerContainer.getPaddingLeft() << 1));
        this.separatorLabel.setText("至");
        this.pickerContainer.addChild(this.separatorLabel);
        this.endPicker = (ComboBox) WidgetFactory.createWidget(Commands.COMBO_BOX);
        this.endPicker.setWidth(GameCanvas.getScreenWidth() - (this.pickerContainer.getPaddingLeft() << 1));
        this.endPicker.setHost(this);
        this.endPicker.setChangeListener(this);
        this.endPicker.applyStyle();
        this.pickerContainer.addChild(this.endPicker);
        this.pickerContainer.layoutChildAt(0);
        return this.pickerContainer;
    }

    /**
     * The flag is stored in dirty. The pickers are filled and the previous entry captured only
     * when the flag is false.
     */
    public final void setActive(boolean active) {
        this.dirty = active;
        if (!active) {
            Object keyObject;
            if ((keyObject = this.attributes.get("key")) != null) {
                this.keyItem = (ComboBox) keyObject;
                if (this.keyItem.getSelectedKey().equals("8")) {
                    this.hintLabel.setText("请设置年龄区间:");
                    // Keys are the bare numbers and texts add the age suffix, so entry 0 has key
                    // "18" and entry 42 has key "60".
                    for (int i = 0; i < 43; i++) {
                        this.startPicker.addItem(new StringBuffer().append(this.minAge + i).append("").toString(), new StringBuffer().append(this.minAge + i).append("岁").toString());
                        this.endPicker.addItem(new StringBuffer().append(this.minAge + i).append("").toString(), new StringBuffer().append(this.minAge + i).append("岁").toString());
                    }
                    // A range confirmed earlier is restored by key. Otherwise the start defaults
                    // to index 0 (18) and the end to index 22 (18 + 22 = 40).
                    if (AppPlatform.ageStartKey != null) {
                        this.startPicker.selectByKey(AppPlatform.ageStartKey);
                    } else {
                        this.startPicker.selectIndex(0);
                    }
                    if (AppPlatform.ageEndKey != null) {
                        this.endPicker.selectByKey(AppPlatform.ageEndKey);
                    } else {
                        this.endPicker.selectIndex(22);
                    }
                } else if (this.keyItem.getSelectedKey().equals("12")) {
                    this.hintLabel.setText("请设置身高区间:");
                    // Height entries use a "cm" suffix on the text, from key "140" at index 0 to
                    // "200" at index 60.
                    for (int i2 = 0; i2 < 61; i2++) {
                        this.startPicker.addItem(new StringBuffer().append(this.minHeight + i2).append("").toString(), new StringBuffer().append(this.minHeight + i2).append("cm").toString());
                        this.endPicker.addItem(new StringBuffer().append(this.minHeight + i2).append("").toString(), new StringBuffer().append(this.minHeight + i2).append("cm").toString());
                    }
                    // Without a saved range the end defaults to index 30, which is 140 + 30 = 170
                    // cm.
                    if (AppPlatform.heightStartKey != null) {
                        this.startPicker.selectByKey(AppPlatform.heightStartKey);
                    } else {
                        this.startPicker.selectIndex(0);
                    }
                    if (AppPlatform.heightEndKey != null) {
                        this.endPicker.selectByKey(AppPlatform.heightEndKey);
                    } else {
                        this.endPicker.selectIndex(30);
                    }
                }
            }
            // Captured so cancel can tell whether there was an earlier entry and whether it was
            // the custom-range option itself.
            this.lastObject = this.attributes.get("last");
            if (this.lastObject != null) {
                this.lastRange = (TextItem) this.lastObject;
                this.lastSecondValue = this.lastRange.getLabel();
                this.lastFirstValue = this.lastRange.getText();
            }
        }
    }

    public final void onDataReceived(Object data, DataModel model) {
    }

    public final boolean accept(FocusableItem item) {
        return false;
    }

    public final void visit(FocusableItem item) {
    }

    /**
     * Reacts to a choice in one picker (source) by rebuilding the other, with the chosen entry
     * passed as view2; it returns false in every case. The old selection of the rebuilt picker is
     * kept if it still appears, otherwise index 0 is selected.
     */
    public final boolean matches(FocusableItem view, FocusableItem view2, Object source) {
        if (view2 instanceof TextItem) {
            TextItem textItem = (TextItem) view2;
            // keep only the digits of the chosen entry
            StringBuffer stringBuffer = new StringBuffer();
            char[] charArray = textItem.getText().toCharArray();
            for (int i = 0; i < charArray.length; i++) {
                if (charArray[i] >= '0' && charArray[i] <= '9') {
                    stringBuffer.append(charArray[i]);
                }
            }
            // Only digits survive, so "25岁" gives 25 and "150cm" gives 150. Text with no digits
            // leaves an empty string, and parseInt then throws NumberFormatException.
            int parseInt = Integer.parseInt(stringBuffer.toString());
            Object keyObject = this.attributes.get("key");
            if (keyObject != null) {
                this.keyItem = (ComboBox) keyObject;
                if (this.keyItem.getSelectedKey().equals("8")) {
                    // i2 is the chosen value's index in the full age list, e.g. 25 - 18 = 7.
                    int i2 = parseInt - 18;
                    if (source.equals(this.startPicker)) {
                        String selectedKey = this.endPicker.getSelectedKey();
                        this.endPicker.clearItems();
                        boolean found = false;
                        for (int i3 = 0; i3 <= 42 - i2; i3++) {
                            // A new start of 25 gives 42 - 7 = 35 loop passes beyond the first, so
                            // the end list becomes 25 to 60. If the old end "40" is present it is
                            // reselected at i3 = 15. The entries are added only while the start is
                            // at most 60.
                            if (parseInt <= 60) {
                                this.endPicker.addItem(new StringBuffer().append(parseInt + i3).append("").toString(), new StringBuffer().append(parseInt + i3).append("岁").toString());
                                if (selectedKey.equals(new StringBuffer().append(parseInt + i3).append("").toString())) {
                                    found = true;
                                    this.endPicker.selectIndex(i3);
                                }
                            }
                        }
                        if (!found) {
                            this.endPicker.selectIndex(0);
                        }
                    } else if (source.equals(this.endPicker)) {
                        String selectedKey2 = this.startPicker.getSelectedKey();
                        this.startPicker.clearItems();
                        boolean found = false;
                        for (int i4 = 0; i4 <= i2; i4++) {
                            if (parseInt >= 18) {
                                this.startPicker.addItem(new StringBuffer().append(i4 + 18).append("").toString(), new StringBuffer().append(i4 + 18).append("岁").toString());
                                if (selectedKey2.equals(new StringBuffer().append(i4 + 18).append("").toString())) {
                                    found = true;
                                    this.startPicker.selectIndex(i4);
                                }
                            }
                        }
                        if (!found) {
                            this.startPicker.selectIndex(0);
                        }
                    }
                } else if (this.keyItem.getSelectedKey().equals("12")) {
                    // Height mode follows the same scheme with base 140. A start of 150 gives i5 =
                    // 10, and the end list is rebuilt as 150 to 200 (51 entries).
                    int i5 = parseInt - 140;
                    if (source.equals(this.startPicker)) {
                        String selectedKey3 = this.endPicker.getSelectedKey();
                        this.endPicker.clearItems();
                        boolean found = false;
                        for (int i6 = 0; i6 <= 60 - i5; i6++) {
                            if (parseInt <= 200) {
                                this.endPicker.addItem(new StringBuffer().append(parseInt + i6).append("").toString(), new StringBuffer().append(parseInt + i6).append("cm").toString());
                                if (selectedKey3.equals(new StringBuffer().append(parseInt + i6).append("").toString())) {
                                    found = true;
                                    this.endPicker.selectIndex(i6);
                                }
                            }
                        }
                        if (!found) {
                            this.endPicker.selectIndex(0);
                        }
                    } else if (source.equals(this.endPicker)) {
                        String selectedKey4 = this.startPicker.getSelectedKey();
                        this.startPicker.clearItems();
                        boolean found = false;
                        for (int i7 = 0; i7 <= i5; i7++) {
                            if (parseInt >= 140) {
                                this.startPicker.addItem(new StringBuffer().append(i7 + 140).append("").toString(), new StringBuffer().append(i7 + 140).append("cm").toString());
                                if (selectedKey4.equals(new StringBuffer().append(i7 + 140).append("").toString())) {
                                    found = true;
                                    this.startPicker.selectIndex(i7);
                                }
                            }
                        }
                        if (!found) {
                            this.startPicker.selectIndex(0);
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Action 1 confirms and action 2 cancels. Any other action returns false and is left to the
     * caller.
     */
    protected final boolean handleAction(int i) {
        if (i == 1) {
            Object keyObject;
            if ((keyObject = this.attributes.get("key")) != null) {
                this.keyItem = (ComboBox) keyObject;
                if (this.keyItem.getSelectedKey().equals("8")) {
                    // Keys and texts go to AppPlatform so reopening restores them. The combo box
                    // shows the first two characters of the start text, a dash and the end text,
                    // e.g. "25岁" and "40岁" give "25-40岁". Its key becomes "25-40".
                    AppPlatform.ageStartKey = this.startPicker.getSelectedKey();
                    AppPlatform.ageEndKey = this.endPicker.getSelectedKey();
                    AppPlatform.ageStartText = this.startPicker.getSelectedText();
                    AppPlatform.ageEndText = this.endPicker.getSelectedText();
                    this.keyItem.setValue(new StringBuffer().append(AppPlatform.ageStartText.substring(0, 2)).append("-").append(AppPlatform.ageEndText).toString());
                    this.keyItem.setSelectedKey(new StringBuffer().append(AppPlatform.ageStartKey).append("-").append(AppPlatform.ageEndKey).toString());
                } else if (this.keyItem.getSelectedKey().equals("12")) {
                    AppPlatform.heightStartKey = this.startPicker.getSelectedKey();
                    AppPlatform.heightEndKey = this.endPicker.getSelectedKey();
                    AppPlatform.heightStartText = this.startPicker.getSelectedText();
                    AppPlatform.heightEndText = this.endPicker.getSelectedText();
                    // Heights keep three characters of the start text, so "150cm" and "170cm" give
                    // the value "150-170cm" and the key "150-170".
                    this.keyItem.setValue(new StringBuffer().append(AppPlatform.heightStartText.substring(0, 3)).append("-").append(AppPlatform.heightEndText).toString());
                    this.keyItem.setSelectedKey(new StringBuffer().append(AppPlatform.heightStartKey).append("-").append(AppPlatform.heightEndKey).toString());
                }
            }
            // Every handled action, confirm or cancel, ends by returning to screen 28.
            this.dispatcher.getNavigator().returnToScreen(28, 0, null, true);
            return true;
        } else if (i != 2) {
            return false;
        } else {
            // With no earlier entry at all, cancel moves the key combo box to index 1 in age mode
            // or index 4 in height mode.
            if (this.lastObject == null && this.lastFirstValue == null) {
                Object keyObject;
                if ((keyObject = this.attributes.get("key")) != null) {
                    this.keyItem = (ComboBox) keyObject;
                    if (this.keyItem.getSelectedKey().equals("8")) {
                        this.keyItem.selectIndex(1);
                    } else if (this.keyItem.getSelectedKey().equals("12")) {
                        this.keyItem.selectIndex(4);
                    }
                }
                this.dispatcher.getNavigator().returnToScreen(28, 0, null, true);
                return true;
            } else if (this.lastObject != null && this.lastFirstValue.equals("自定义区间")) {
                Object keyObject = this.attributes.get("key");
                String label = ((TextItem) this.lastObject).getLabel();
                if (keyObject == null) {
                    this.dispatcher.getNavigator().returnToScreen(28, 0, null, true);
                    return true;
                }
                this.keyItem = (ComboBox) keyObject;
                if (this.keyItem.getSelectedKey().equals("8") && label.equals("8")) {
                    this.keyItem.selectIndex(1);
                } else if (this.keyItem.getSelectedKey().equals("12") && label.equals("12")) {
                    this.keyItem.selectIndex(4);
                }
                this.dispatcher.getNavigator().returnToScreen(28, 0, null, true);
                return true;
            } else if (this.lastObject == null || this.lastFirstValue.equals("自定义区间")) {
                return false;
            } else {
                // The earlier entry was an ordinary choice, so its text and label go back as the
                // combo box's value and selected key.
                Object keyObject = this.attributes.get("key");
                if (keyObject != null) {
                    this.keyItem = (ComboBox) keyObject;
                    if (this.keyItem.getSelectedKey().equals("8")) {
                        this.keyItem.setValue(this.lastFirstValue);
                        this.keyItem.setSelectedKey(this.lastSecondValue);
                    } else if (this.keyItem.getSelectedKey().equals("12")) {
                        this.keyItem.setValue(this.lastFirstValue);
                        this.keyItem.setSelectedKey(this.lastSecondValue);
                    }
                }
                this.dispatcher.getNavigator().returnToScreen(28, 0, null, true);
                return true;
            }
        }
    }
}
