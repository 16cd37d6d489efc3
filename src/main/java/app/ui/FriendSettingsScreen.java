/*
 * Builds a screen where the user picks a lower and upper age bound from two drop-down lists and
 * saves them with the rest of their profile. createBody lays out a hint label, the two combos and
 * a separator inside a scroll panel. setActive then reads a UserProfile passed under "my_detail",
 * parses its interestAge, clamps it and fills both combos with every age from 18 to 60. On action
 * 1, handleAction orders the two picks, flattens profile fields into encoded request parameters
 * and sends the UpdateJiaoyouUser request while the footer shows progress. onResponseReceived ends
 * that progress and, on success, writes the range back into the shared profile and leaves the
 * screen.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Hashtable;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.event.DataModel;
import app.event.Task;
import app.render.TextUtil;
import app.ui2.ComboBox;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.ItemMatcher;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.TextLabel;
import app.ui2.WidgetFactory;
import app.widget.GameCanvas;
import com.oblalor.business.model.ApiResult;
import com.oblalor.business.model.UserProfile;
import com.oblalor.platform.AppPlatform;
import app.core.Dispatcher;
import json.ParamException;
import json.RequestParams;

/**
 * Screen for setting the preferred age range (min/max) of the
 * people the user wants to meet. Changes are saved via the
 * UpdateJiaoyouUser API when confirmed.
 */
public final class FriendSettingsScreen extends HeaderScreen
        implements ComponentVisitor, ItemMatcher {

    private ScrollBar contentPanel;
    private TextLabel ageHintField;
    /**
     * Both combos are filled with the same keys, so either one may end up holding the larger age;
     * handleAction sorts them out.
     */
    private ComboBox minAgeChoice;
    private TextLabel separatorLabel;
    private ComboBox maxAgeChoice;

    /** Cached user profile data (contains interestAge, nickname, etc.). */
    private UserProfile detail;

    /** Minimum selectable age. */
    private int minAgeLimit = 18;

    /** Maximum selectable age. */
    private int maxAgeLimit = 60;

    /** Currently selected minimum age. */
    private int selectedMinAge = 0;

    /** Currently selected maximum age. */
    private int selectedMaxAge = 0;

    /**
     * Class object passed as the response model type, loaded by the first save and reused by later
     * ones.
     */
    private static Class modelClassCache;

    // ---- Constructor ----

    public FriendSettingsScreen(int viewType, Dispatcher dispatcher) {
        super(viewType, dispatcher);
        // The title, left soft-key text and right soft-key text are set here, so the header and
        // footer exist before createBody measures their heights.
        headerImage.setText("\u6211\u60f3\u8ba4\u8bc6\u7684\u4eba");
        footerBar.setLeftText("\u786e\u5b9a");
        footerBar.setRightText(UiStrings.commonButtons[2]);
    }

    // ---- Body creation ----

    protected ScrollBar createBody() {
        contentPanel = (ScrollBar) WidgetFactory.createWidget(Commands.scrollBarType);
        // The panel fills the space between header and footer: for example, a 320-pixel screen
        // with a 40-pixel header and a 30-pixel footer gives a 250-pixel body.
        contentPanel.setBounds2(0, headerImage.getHeight2(),
                GameCanvas.getScreenWidth(),
                GameCanvas.getScreenHeight() - headerImage.getHeight2()
                    - footerBar.getHeight2());
        contentPanel.setBgColor(0xFFFFFF);

        // Hint label
        ageHintField = (TextLabel) WidgetFactory.createWidget(Commands.hintLabelType);
        // Shifting the left padding by one doubles it, so each child is the screen width less
        // padding on both sides: 240 wide with 5 padding gives 230.
        ageHintField.setWidth(GameCanvas.getScreenWidth()
                - (contentPanel.getPaddingLeft() << 1));
        ageHintField.setBgColor(0xFFFFFF);
        ageHintField.setPaddingTop(10);
        ageHintField.setText("\u8bf7\u8bbe\u7f6e\u5e74\u9f84\u533a\u95f4");
        ageHintField.setMode(0);
        contentPanel.addChild(ageHintField);

        // Min age combo
        minAgeChoice = (ComboBox) WidgetFactory.createWidget(Commands.comboBoxType);
        minAgeChoice.setWidth(GameCanvas.getScreenWidth()
                - (contentPanel.getPaddingLeft() << 1));
        minAgeChoice.applyStyle();
        // Both combos report changes to this screen and use it as host, but visit and matches do
        // nothing, so changes are only read back when the user confirms.
        minAgeChoice.setChangeListener(this);
        minAgeChoice.setHost(this);
        contentPanel.addChild(minAgeChoice);

        // Separator
        separatorLabel = (TextLabel) WidgetFactory.createWidget(Commands.separatorLabelType);
        separatorLabel.setWidth(GameCanvas.getScreenWidth()
                - (contentPanel.getPaddingLeft() << 1));
        separatorLabel.setText("\u81F3");
        contentPanel.addChild(separatorLabel);

        // Max age combo
        maxAgeChoice = (ComboBox) WidgetFactory.createWidget(Commands.comboBoxType);
        maxAgeChoice.setWidth(GameCanvas.getScreenWidth()
                - (contentPanel.getPaddingLeft() << 1));
        maxAgeChoice.applyStyle();
        maxAgeChoice.setHost(this);
        maxAgeChoice.setChangeListener(this);
        contentPanel.addChild(maxAgeChoice);

        return contentPanel;
    }

    // ---- Lifecycle ----

    public void setActive(boolean active) {
        // Retrieve user profile data from navigation parameters
        Object value = null;

        if ((value = this.attributes.get("my_detail")) != null
                && value instanceof UserProfile) {
            this.detail = (UserProfile) value;

            // Parse interestAge string (format: "min-max")
            String ageStr = this.detail.interestAge;
            if (ageStr != null && ageStr.length() > 0) {
                // Only a string containing a dash is parsed, for example "25-30" gives 25 and 30;
                // a non-numeric part makes Integer.parseInt throw NumberFormatException, which is
                // not caught here.
                int dashIdx = ageStr.indexOf("-");
                if (dashIdx >= 0) {
                    this.selectedMinAge =
                            Integer.parseInt(ageStr.substring(0, dashIdx));
                    this.selectedMaxAge =
                            Integer.parseInt(ageStr.substring(dashIdx + 1));
                }
            }
        }

        // Without a usable profile both ages stay 0, so this clamping turns them into the full 18
        // to 60 range; "20-70" becomes 20 and 60.
        if (this.selectedMinAge < this.minAgeLimit) {
            this.selectedMinAge = this.minAgeLimit;
        }
        if (this.selectedMaxAge > this.maxAgeLimit
                || this.selectedMaxAge < this.minAgeLimit) {
            this.selectedMaxAge = this.maxAgeLimit;
        }

        // Build age range options
        int optionCount = this.maxAgeLimit - this.minAgeLimit + 1;
        // With the limits 18 and 60 this adds 43 entries to each combo, keyed "18" to "60", whose
        // labels are the number plus a suffix.
        for (int i = 0; i < optionCount; i++) {
            int value2 = this.minAgeLimit + i;
            this.minAgeChoice.addItem(value2 + "", value2 + "\u5c81");
            this.maxAgeChoice.addItem(value2 + "", value2 + "\u5c81");
        }
        // The keys are plain decimal strings, so the selection is made by converting the clamped
        // ints the same way the items were keyed.
        this.minAgeChoice.selectByKey(this.selectedMinAge + "");
        this.maxAgeChoice.selectByKey(this.selectedMaxAge + "");

        this.focusManager.focusComponent(this.minAgeChoice);
    }

    protected ScreenWrapper createMenu() {
        return null;
    }

    public void onDataReceived(Object data, DataModel model) {
    }

    // ---- ComponentVisitor ----

    public void visit(FocusableItem item) {
    }

    // ---- ItemMatcher ----

    public boolean matches(FocusableItem itemA, FocusableItem itemB, Object context) {
        return false;
    }

    // ---- Action handling ----

    protected boolean handleAction(int action) {
        // Only action 1 saves; every path returns false.
        if (action == 1) {
            // Parse min/max from combo selections
            int minSel = Integer.parseInt(this.minAgeChoice.getSelectedKey());
            int maxSel = Integer.parseInt(this.maxAgeChoice.getSelectedKey());

            // Ensure min <= max
            if (minSel < maxSel) {
                this.selectedMinAge = minSel;
                this.selectedMaxAge = maxSel;
            } else {
                this.selectedMinAge = maxSel;
                this.selectedMaxAge = minSel;
            }

            // If loveSlogan is missing or its length is out of range, set a default
            if (this.detail != null && (this.detail.loveSlogan == null
                    || this.detail.loveSlogan.length() == 0
                    || this.detail.loveSlogan.length() < 15
                    || this.detail.loveSlogan.length() > 1500)) {
                this.detail.loveSlogan =
                        "\u5728\u9047\u5230\u68A6\u4E2D\u4EBA\u4E4B\u524D"
                        + "\uFF0C\u4E0A\u5929\u4E5F\u8BB8\u4F1A\u5B89\u6392"
                        + "\u6211\u4EEC\u5148\u9047\u5230\u522B\u7684\u4EBA"
                        + "\uFF1B\u5728\u6211\u4EEC\u7EC8\u4E8E\u9047\u89C1"
                        + "\u5FC3\u4eea\u7684\u4eba\u65f6\uFF0C"
                        + "\u4FBF\u5E94\u5F53\u5FC3\u5B58\u611F\u6FC0\u3002";
            }

            FriendSettingsScreen screen = this;
            // The footer animation runs until onResponseReceived stops it.
            screen.footerBar.startScroll("");

            if (screen.detail != null) {
                // putIfSet leaves out null fields, so the request carries only the values the
                // profile has, plus sex and both ages, which are always present.
                Hashtable nameValuePairs = new Hashtable();
                putIfSet(nameValuePairs, "nickname", screen.detail.nickname);
                nameValuePairs.put("sex", screen.detail.sex + "");
                putIfSet(nameValuePairs, "birthday", screen.detail.birthday);
                putIfSet(nameValuePairs, "cityScriptIndex", AppGlobals.cityId);
                putIfSet(nameValuePairs, "district_id", screen.detail.districtId);
                putIfSet(nameValuePairs, "height", screen.detail.height);
                putIfSet(nameValuePairs, "education", screen.detail.education);
                putIfSet(nameValuePairs, "salary_level", screen.detail.salaryLevel);
                putIfSet(nameValuePairs, "house", screen.detail.house);
                putIfSet(nameValuePairs, "marriage", screen.detail.marriage);
                putIfSet(nameValuePairs, "love_slogan", screen.detail.loveSlogan);
                nameValuePairs.put("min_age", screen.selectedMinAge + "");
                nameValuePairs.put("max_age",
                        screen.selectedMaxAge + "");

                RequestParams pCat = new RequestParams();
                Enumeration en = nameValuePairs.keys();
                // Every string key with a non-null value is encoded by TextUtil.encode before it
                // is added; a ParamException for one pair drops just that pair.
                while (en.hasMoreElements()) {
                    Object key = en.nextElement();
                    String k, v;
                    if (key instanceof String) {
                        k = (String) key;
                        v = (String) nameValuePairs.get(k);
                        if (k != null && v != null) {
                            try {
                                pCat.put(k, TextUtil.encode(v));
                            } catch (ParamException uee) {
                            }
                        }
                    }
                }
                // userId and token are added without encoding and share one try, so a failure on
                // userId also skips the token.
                try {
                    pCat.put("userId", AppGlobals.loginId);
                    pCat.put("token",
                            AppPlatform.cacheTable.get("Token"));
                } catch (ParamException pe) {
                }

                // The response is delivered to onResponseReceived; the class is looked up by name
                // on first use and cached in modelClassCache.
                screen.requestModel(
                        AppGlobals.createJiaoyouRequest(
                                "UpdateJiaoyouUser",
                                pCat.toString(),
                                modelClassCache == null
                                        ? (modelClassCache = loadClass("com.oblalor.business.model.ApiResult"))
                                        : modelClassCache),
                        true);
            }
        }

        return false;
    }

    // ---- Server response ----

    public void onResponseReceived(Object data, String url, Task task) {
        // A failed result stops the footer animation and keeps the screen open so the user can try
        // again with the profile unchanged.
        if (data instanceof ApiResult && !((ApiResult) data).isSuccess()) {
            this.footerBar.stopScroll();
            return;
        }
        // The range is stored in the same "min-max" form that setActive parses, so the shared
        // profile object reflects the saved values.
        this.detail.interestAge =
                this.selectedMinAge + "-" + this.selectedMaxAge;
        this.footerBar.stopScroll();
        this.dispatcher.getNavigator().popScreen();
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError carrying the original message, so it is
     * not silently ignored.
     */
    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Null values are skipped here, which keeps them out of the request parameters built from this
     * table.
     */
    private static void putIfSet(Hashtable table, Object key, Object value) {
        if (value != null) {
            table.put(key, value);
        }
    }
}
