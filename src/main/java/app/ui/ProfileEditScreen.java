/*
 * Builds an editable profile form from an XML layout resource, checks what the user types, and
 * uploads the result as one request. createBody parses the layout and creates only the root
 * container. The first setActive call then picks up any existing profile from the screen
 * attributes, builds the child widgets, and registers each one by its "field" name in fieldViews.
 * accept, handleAction and syncProfileFromFields all read that table. The district combo gets its
 * entries later, from the geography data delivered to onDataReceived. A submit runs
 * handleAction(1), then progress arrives through onProgress and updateProgress, and the upload
 * ends in onResponseReceived or onHttpError.
 */
package app.ui;

import app.Commands;
import app.UiStrings;
import app.AppGlobals;
import app.forum.ui.MessageHandler;
import app.event.DataModel;
import app.event.Task;
import app.render.TextUtil;
import app.ui2.ComboBox;
import app.ui2.CompositeScreen;
import app.ui2.InputBox;
import app.ui2.ItemFilter;
import app.ui2.ProgressPanel;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.Sparkline;
import app.ui2.TextLabel;
import app.ui2.TextPage;
import app.ui2.WidgetFactory;
import app.ui2.WindowManager;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.widget.Component;
import app.widget.GameCanvas;
import app.widget.ImageCache;
import com.oblalor.business.model.GJAddress;
import com.oblalor.business.model.GJCityVersion;
import com.oblalor.business.model.ResponseDataParser;
import com.oblalor.business.model.UserProfile;
import com.oblalor.platform.AppPlatform;
import parser.PatternMatcher;
import parser.XmlParser;
import app.core.Dispatcher;
import json.ParamException;
import json.RequestParams;
import xml.XmlNode;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.TextField;

/**
 * Acts as the form screen, as the filter that checks each edited item, as the visitor for
 * activated items and the progress dialog, and as the message handler that shows text pages.
 */
public final class ProfileEditScreen extends HeaderScreen implements ItemFilter, ComponentVisitor, MessageHandler {
    /**
     * Maps each layout node's "field" attribute to its widget. buildWidget fills it, and submit,
     * back, validation and profile sync all enumerate or look up widgets through it. A later node
     * with the same field name replaces the earlier entry.
     */
    private Hashtable fieldViews;
    /**
     * Minimum label column width shared by input prefixes and combo titles, so that short titles
     * still line up.
     */
    private int titleWidth;
    /**
     * Holds the parsed layout from createBody until the first setActive builds the children. It is
     * then set to null, so the children are built only once.
     */
    private XmlNode layoutNode;
    private ScrollBar rootContainer;
    /**
     * Guards the one-time setup in setActive; later activations only refresh the birthday field.
     */
    private boolean initialized;
    /**
     * Null while a new profile is being created; set when editing. It decides the header and
     * footer text, the preset field values, whether sex can be focused, and where a successful
     * upload leads.
     */
    private UserProfile profile;
    /**
     * The combo built for field "district_id". onDataReceived appends geography entries to it, so
     * that combo must already exist when the data arrives.
     */
    private ComboBox districtCombo;
    /**
     * Cached geography data. Once it is set, later district combos skip the network request.
     */
    private GJCityVersion cityVersion;
    /**
     * Set only in visit when the birthday input is activated. setActive writes a returned
     * "birthday" attribute into it.
     */
    private InputBox birthdayField;
    /**
     * Created on the first valid submit and reused after that. onResponseReceived, onHttpError,
     * onRefresh and isCancelable use it without a null check, so they depend on that submit having
     * happened.
     */
    private ProgressPanel progressDialog;
    /**
     * Length of the encoded parameter string of the last submit, used as the total in
     * updateProgress.
     */
    private int uploadBytes = 0;
    /**
     * True after a response arrives and false after an HTTP error; read from outside through
     * isSubmitted.
     */
    private boolean uploading = false;
    // Response model class, resolved by name on first upload.
    private static Class modelClass;
    
    /**
     * Sets only the right footer label here. The header and left footer text depend on whether a
     * profile is being edited, so they are set in setActive.
     */
    public ProfileEditScreen(int id, Dispatcher dispatcher) {
        super(id, dispatcher);
        footerBar.setRightText(UiStrings.commonButtons[2]);
    }
    
    /**
     * Parses the layout and builds only the root container. Child widgets wait for setActive,
     * because buildWidget prefills values from profile, and the profile is taken from the
     * attributes there. Any failure while loading or parsing returns null.
     */
    protected final ScrollBar createBody() {
        try {
            fieldViews = new Hashtable();
            // Label column width is the pixel width of a fixed four-character sample string plus 6
            // pixels of spacing.
            titleWidth = font.stringWidth("\u8fd9\u662f\u6d4b\u8bd5") + 6;
            layoutNode = XmlParser.parse(TextUtil.loadText("/friend/detail.xml"));
            rootContainer = buildContainer(layoutNode);
            // Replaces the type 1 that buildContainer gives to every container it creates.
            rootContainer.setType((byte) 2);
            return rootContainer;
        } catch (Exception e1) {
            return null;
        }
    }
    
    /**
     * Looks up the node id in Commands.fieldIds and creates the widget of the paired
     * Commands.fieldTypes entry, cast to a container. The loop does not stop at a match, so the
     * last matching id wins. An unknown id returns null.
     */
    private ScrollBar buildContainer(XmlNode node) {
        ScrollBar container = null;
        String id = node.getAttribute("id");
        for (int i = 0; i < Commands.fieldIds.length; i++) {
            if (Commands.fieldIds[i].equals(id)) {
                (container = (ScrollBar) WidgetFactory.createWidget(Commands.fieldTypes[i])).setType((byte) 1);
                // Fills the space between header and footer. For example, a 320-pixel screen with
                // a 40-pixel header and a 30-pixel footer gives a container at y 40 that is 250
                // pixels tall.
                container.setBounds2(0, headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - headerImage.getHeight2() - footerBar.getHeight2());
            }
        }
        return container;
    }
    
    /**
     * Creates the widget for one layout node, configures it from the node attributes according to
     * its type, adds it to parent, recurses into containers, and registers it under its field
     * name. Malformed numeric attributes make Integer.parseInt throw, and the exception leaves
     * this method uncaught.
     */
    private Component buildWidget(XmlNode node, ScrollBar parent) {
        final String id = node.getAttribute("id");
        final String field = node.getAttribute("field");
        Component widget = null;
        for (int i = 0; i < Commands.fieldIds.length; i++) {
            if (!Commands.fieldIds[i].equals(id)) {
                continue;
            }
            (widget = WidgetFactory.createWidget(Commands.fieldTypes[i])).setName(field);
            // Tag 0 marks a width of fill_parent and tag 1 any other width. The width step below
            // reads the tag straight back.
            if ("fill_parent".equals(node.getAttribute("layout_width"))) {
                widget.setTag(0);
            } else {
                widget.setTag(1);
            }
            "fill_parent".equals(node.getAttribute("layout_height"));
            if (widget.getTag() == 0) {
                // A fill_parent widget takes the inner width of its parent. For example, a
                // 240-pixel parent with 4 pixels of padding on each side gives 232.
                widget.setWidth(parent.getWidth2() - parent.getPaddingLeft() - parent.getPaddingRight());
            }
            if (widget instanceof InputBox) {
                final InputBox input = (InputBox) widget;
                final XmlNode node2 = node;
                final InputBox input2 = input;
                final ProfileEditScreen self = this;
                input2.applyTheme();
                String title;
                // The title becomes the input's prefix, and the label column is never narrower
                // than titleWidth. For example, a 30-pixel title with titleWidth 50 gives 36,
                // which is raised to 50. With special="true" the width is 50+30+6=86, which always
                // exceeds titleWidth.
                if ((title = node2.getAttribute("title")) != null) {
                    input2.setPrefix(title);
                    int width = self.font.stringWidth(title) + 6;
                    final String special;
                    if ((special = node2.getAttribute("special")) != null && special.equals("true")) {
                        width = self.titleWidth + self.font.stringWidth(title) + 6;
                    }
                    if (width > self.titleWidth) {
                        input2.setRightWidth(width);
                    } else {
                        input2.setRightWidth(self.titleWidth);
                    }
                }
                String defaultValue;
                // A default_value is written first, so the profile values applied further down
                // replace it for fields the profile covers.
                if ((defaultValue = node2.getAttribute("default_value")) != null) {
                    input2.setText(defaultValue);
                }
                final String onClick;
                // Only inputs marked on_click="true" get this screen as handler, which is how the
                // birthday input reaches visit.
                if ((onClick = node2.getAttribute("on_click")) != null && onClick.equals("true")) {
                    input2.setHandler(self);
                }
                final String minValue;
                // Character-count limits. accept and handleAction compare text length against
                // getMinLength and getMaxLength.
                if ((minValue = node2.getAttribute("min")) != null) {
                    input2.setMinLength(Integer.parseInt(minValue));
                }
                final String maxValue;
                if ((maxValue = node2.getAttribute("max")) != null) {
                    input2.setMaxLength(Integer.parseInt(maxValue));
                }
                final String minLimit;
                // The numeric bounds min_value and max_value are stored through setPadLeft and
                // setPadRight. accept and handleAction compare the parsed number against
                // getPadLeft and getPadRight.
                if ((minLimit = node2.getAttribute("min_value")) != null) {
                    input2.setPadLeft(Integer.parseInt(minLimit));
                }
                final String maxLimit;
                if ((maxLimit = node2.getAttribute("max_value")) != null) {
                    input2.setPadRight(Integer.parseInt(maxLimit));
                }
                final String validateValue;
                // Turns on the numeric range check: accept and handleAction test isDirty before
                // comparing the number with the bounds.
                if ((validateValue = node2.getAttribute("is_validate_value")) != null && validateValue.length() > 0 && validateValue.equals("true")) {
                    input2.markDirty(true);
                }
                final String type;
                // Maps the layout's type names to MIDP TextField constraint constants. An unknown
                // name leaves the constraints as they were.
                if ((type = node2.getAttribute("type")) != null) {
                    if (type.equals("any")) {
                        input2.setConstraints(TextField.ANY);
                    } else if (type.equals("emailaddr")) {
                        input2.setConstraints(TextField.EMAILADDR);
                    } else if (type.equals("numeric")) {
                        input2.setConstraints(TextField.NUMERIC);
                    } else if (type.equals("phonenumber")) {
                        input2.setConstraints(TextField.PHONENUMBER);
                    } else if (type.equals("url")) {
                        input2.setConstraints(TextField.URL);
                    } else if (type.equals("decimal")) {
                        input2.setConstraints(TextField.DECIMAL);
                    } else if (type.equals("password")) {
                        input2.setConstraints(TextField.PASSWORD);
                    }
                }
                final String method;
                // Passes a MIDP character-subset name as the initial input mode. Values not listed
                // here are ignored.
                if ((method = node2.getAttribute("method")) != null) {
                    if (method.equals("IS_FULLWIDTH_DIGITS")) {
                        input2.setInitialInputMode("IS_FULLWIDTH_DIGITS");
                    } else if (method.equals("IS_FULLWIDTH_LATIN")) {
                        input2.setInitialInputMode("IS_FULLWIDTH_LATIN");
                    } else if (method.equals("IS_HALFWIDTH_KATAKANA")) {
                        input2.setInitialInputMode("IS_HALFWIDTH_KATAKANA");
                    } else if (method.equals("IS_HANJA")) {
                        input2.setInitialInputMode("IS_HANJA");
                    } else if (method.equals("IS_KANJI")) {
                        input2.setInitialInputMode("IS_KANJI");
                    } else if (method.equals("IS_LATIN")) {
                        input2.setInitialInputMode("IS_LATIN");
                    } else if (method.equals("IS_LATIN_DIGITS")) {
                        input2.setInitialInputMode("IS_LATIN_DIGITS");
                    } else if (method.equals("IS_SIMPLIFIED_HANZI")) {
                        input2.setInitialInputMode("IS_SIMPLIFIED_HANZI");
                    } else if (method.equals("IS_TRADITIONAL_HANZI")) {
                        input2.setInitialInputMode("IS_TRADITIONAL_HANZI");
                    }
                }
                final String lastString;
                if ((lastString = node2.getAttribute("last_string")) != null) {
                    // Entries separated by "|||" are split and trimmed into the option list.
                    input2.setOptions(TextUtil.trimAll(TextUtil.split(lastString, "|||")));
                }
                final String lastStringColor;
                if ((lastStringColor = node2.getAttribute("last_string_color")) != null) {
                    final String[] colors;
                    // Each color is parsed as hex after a "0x" or "#" prefix, and as decimal
                    // otherwise. For example, "0xFF0000" gives 16711680, "#00FF00" gives 65280,
                    // and "255" gives 255. A malformed entry throws NumberFormatException.
                    final int[] colorValues = new int[(colors = TextUtil.trimAll(TextUtil.split(lastStringColor, "|||"))).length];
                    for (int j = 0; j < colorValues.length; ++j) {
                        if (colors[j].startsWith("0x")) {
                            colorValues[j] = Integer.parseInt(colors[j].substring(2), 16);
                        } else if (colors[j].startsWith("#")) {
                            colorValues[j] = Integer.parseInt(colors[j].substring(1), 16);
                        } else {
                            colorValues[j] = Integer.parseInt(colors[j], 10);
                        }
                    }
                    input2.setOptionColors(colorValues);
                }
                final String showLast;
                // showlast="false" hides the element and "true" shows it. Any other value keeps
                // the default.
                if ((showLast = node2.getAttribute("showlast")) != null) {
                    if (showLast.equals("false")) {
                        input2.setHidden(true);
                    } else if (showLast.equals("true")) {
                        input2.setHidden(false);
                    }
                }
                final String lines;
                if ((lines = node2.getAttribute("lines")) != null) {
                    input2.setMaxLines(Integer.parseInt(lines));
                }
                if (type != null) {
                    if (type.equals("any")) {
                        input2.setConstraints(TextField.ANY);
                    } else if (type.equals("emailaddr")) {
                        input2.setConstraints(TextField.EMAILADDR);
                    } else if (type.equals("numeric")) {
                        input2.setConstraints(TextField.NUMERIC);
                    } else if (type.equals("phonenumber")) {
                        input2.setConstraints(TextField.PHONENUMBER);
                    } else if (type.equals("url")) {
                        input2.setConstraints(TextField.URL);
                    } else if (type.equals("decimal")) {
                        input2.setConstraints(TextField.DECIMAL);
                    } else if (type.equals("password")) {
                        input2.setConstraints(TextField.PASSWORD);
                    }
                }
                final String mustValue;
                // The ismust attribute drives setMultiline. accept and handleAction branch on
                // isMultiline to apply the required-field checks, and handleAction rejects an
                // empty value for every such field except love_slogan.
                if ((mustValue = node2.getAttribute("ismust")) != null) {
                    if (mustValue.equals("true")) {
                        input2.setMultiline(true);
                    } else if (mustValue.equals("false")) {
                        input2.setMultiline(false);
                    }
                }
                final String message;
                if ((message = node2.getAttribute("message")) != null) {
                    input2.setSuffix(message);
                }
                final String regex;
                // The regex is stored as the placeholder and is used only when present.
                // match="true" makes a matching text an error in accept, and match="false" makes a
                // non-matching text an error.
                if ((regex = node2.getAttribute("regex")) != null) {
                    input2.setPlaceholder(regex);
                    final String match;
                    if ((match = node2.getAttribute("match")) != null) {
                        if (match.equals("true")) {
                            input2.setEditable(true);
                        } else if (match.equals("false")) {
                            input2.setEditable(false);
                        }
                    }
                }
                final String comparison;
                // Lists field names whose numeric values must stay in list order. accept uses the
                // list to compare this field with its neighbours.
                if ((comparison = node2.getAttribute("comparison")) != null) {
                    input2.setItems(TextUtil.trimAll(TextUtil.split(comparison, "|||")));
                }
                final String gravity;
                // gravity="right" selects alignment 3; other values keep the default alignment.
                if ((gravity = node2.getAttribute("gravity")) != null && gravity.equals("right")) {
                    input2.setAlignment(3);
                }
                final String notify;
                if ((notify = node2.getAttribute("notify")) != null) {
                    input2.setHint(notify);
                }
                // When editing, text fields are preset from the profile, which overrides any
                // default_value. Other field names keep their layout defaults.
                if (self.profile != null) {
                    final String fieldName;
                    if ((fieldName = node2.getAttribute("field")).equals("nickname")) {
                        input2.setText(self.profile.nickname);
                    } else if (fieldName.equals("birthday")) {
                        input2.setText(self.profile.birthday);
                    } else if (fieldName.equals("height")) {
                        input2.setText(self.profile.height);
                    } else if (fieldName.equals("love_slogan")) {
                        input2.setText(self.profile.loveSlogan);
                    }
                }
                input2.setListener((ItemFilter) self);
                // Called after all preset text has been applied, so the saved text includes both
                // the default_value and the profile values.
                input2.saveText();
            } else if (widget instanceof TextLabel) {
                final TextLabel label = (TextLabel) widget;
                final TextLabel label2 = label;
                final XmlNode node2 = node;
                String title;
                // A label only shows its title; a label without one stays empty.
                if ((title = node2.getAttribute("title")) != null) {
                    label2.setText(title);
                }
            } else if (widget instanceof Sparkline) {
                final Sparkline sparkline = (Sparkline) widget;
                final XmlNode node2 = node;
                final String colors;
                // Sparkline values come from the colors attribute and use the same hex or decimal
                // parsing as last_string_color.
                if ((colors = node2.getAttribute("colors")) != null) {
                    final String[] colorStrings;
                    final int[] colorValues = new int[(colorStrings = TextUtil.trimAll(TextUtil.split(colors, "|||"))).length];
                    for (int j = 0; j < colorValues.length; ++j) {
                        if (colorStrings[j].startsWith("0x")) {
                            colorValues[j] = Integer.parseInt(colorStrings[j].substring(2), 16);
                        } else if (colorStrings[j].startsWith("#")) {
                            colorValues[j] = Integer.parseInt(colorStrings[j].substring(1), 16);
                        } else {
                            colorValues[j] = Integer.parseInt(colorStrings[j], 10);
                        }
                    }
                    sparkline.setValues(colorValues);
                }
            } else if (widget instanceof ComboBox) {
                buildDistrictWidget((ComboBox) widget, node);
            }
            // Only the first matching id is used, and the widget is added before its own children
            // are built.
            parent.addChild(widget);
            break;
        }
        // Containers are built recursively. Each child is added once by its own call. A node
        // whose id has no match in Commands.fieldIds gives null and is not added.
        if (widget != null && widget instanceof ScrollBar) {
            for (int i = 0; i < node.getChildCount(); ++i) {
                buildWidget(node.getChild(i), (ScrollBar) widget);
            }
        }
        // Nodes without a field attribute are built but not registered, so validation, submit and
        // sync never see them.
        if (field != null && widget != null) {
            fieldViews.put(field, widget);
        }
        return widget;
    }
    
    /**
     * Configures every ComboBox from its node, not only the district one. Selection is set from
     * the profile or defaults to the first item, and the state is saved at the end so that later
     * changes can be detected.
     */
    private void buildDistrictWidget(final ComboBox combo, final XmlNode node) {
        combo.applyStyle();
        String title;
        if ((title = node.getAttribute("title")) != null) {
            combo.setTitle(title);
            int titleW;
            // Like the input prefixes, the title column is at least titleWidth wide. A 70-pixel
            // title with titleWidth 50 keeps 70.
            if ((titleW = this.font.stringWidth(title)) > this.titleWidth) {
                combo.setTitleWidth(titleW);
            } else {
                combo.setTitleWidth(this.titleWidth);
            }
        }
        final String fieldName = node.getAttribute("field");
        if (fieldName.equals("sex") && this.profile != null) {
            // Sex cannot be changed on an existing profile, so its combo is made non-focusable.
            combo.setFocusable(false);
        }
        final ComboBox combo2 = combo;
        final ProfileEditScreen self = this;
        if (fieldName.equals("district_id")) {
            self.districtCombo = combo2;
            // The district combo starts without geography entries and requests them only if none
            // are cached. The response reaches onDataReceived, which appends the entries and picks
            // the selection.
            if (self.cityVersion == null) {
                self.requestData(AppGlobals.createRequest("http://mobile-data.example/DataSharing.aspx?interface=GetLastGeography", null, null, "http://mobile-data.example/DataSharing.aspx?interface=GetLastGeography"), false, false, true, true, false);
            }
        }
        final String keys = node.getAttribute("key");
        final String values = node.getAttribute("value");
        final String[] keyArr = TextUtil.splitList(keys);
        final String[] valueArr = TextUtil.splitList(values);
        // Items are added only when both lists exist and have equal length. Otherwise the combo
        // gets no items from the layout and no selection is made here.
        if (keyArr != null && valueArr != null && keyArr.length == valueArr.length) {
            for (int i = 0; i < keyArr.length; ++i) {
                combo.addItem(keyArr[i], valueArr[i]);
            }
            if (this.profile != null) {
                if (fieldName.equals("sex")) {
                    // The profile stores sex as a number, so it is turned into the string key
                    // before selection.
                    combo.selectByKey(this.profile.sex + "");
                } else if (fieldName.equals("education")) {
                    combo.selectByKey(this.profile.education);
                } else if (fieldName.equals("salary_level")) {
                    combo.selectByKey(this.profile.salaryLevel);
                } else if (fieldName.equals("house")) {
                    combo.selectByKey(this.profile.house);
                } else if (fieldName.equals("marriage")) {
                    combo.selectByKey(this.profile.marriage);
                }
            } else {
                // A new profile starts with the first item selected.
                combo.selectIndex(0);
            }
        }
        final String notify;
        if ((notify = node.getAttribute("notify")) != null) {
            combo.setHelpText(notify);
        }
        final String lastString;
        if ((lastString = node.getAttribute("last_string")) != null) {
            combo.setItems(TextUtil.trimAll(TextUtil.split(lastString, "|||")));
        }
        final String lastStringColor;
        if ((lastStringColor = node.getAttribute("last_string_color")) != null) {
            final String[] colors;
            final int[] colorValues = new int[(colors = TextUtil.trimAll(TextUtil.split(lastStringColor, "|||"))).length];
            for (int i = 0; i < colorValues.length; ++i) {
                if (colors[i].startsWith("0x")) {
                    colorValues[i] = Integer.parseInt(colors[i].substring(2), 16);
                } else if (colors[i].startsWith("#")) {
                    colorValues[i] = Integer.parseInt(colors[i].substring(1), 16);
                } else {
                    colorValues[i] = Integer.parseInt(colors[i], 10);
                }
            }
            combo.setItemColors(colorValues);
        }
        final String mustValue;
        // ismust sets the enabled flag. handleAction requires a non-empty selected key only from
        // enabled combos.
        if ((mustValue = node.getAttribute("ismust")) != null) {
            if (mustValue.equals("true")) {
                combo.setEnabled(true);
            } else if (mustValue.equals("false")) {
                combo.setEnabled(false);
            }
        }
        combo.setHost((CompositeScreen) this);
        if (fieldName.equals("district_id")) {
            // Only the district combo gets a PickerListener callback, built around this screen.
            combo.setCallback(new PickerListener(this));
        }
        combo.setItemListener((ItemFilter) this);
        // Saved after the selection is made so that the preset value counts as unchanged.
        combo.saveValue();
    }
    
    /**
     * The dirty flag follows every call. Everything up to the birthday step runs only on the first
     * call and needs createBody to have set rootContainer. Later calls only copy a non-empty
     * "birthday" attribute into the birthday input, if that input has already been opened.
     */
    public final void setActive(final boolean active) {
        this.dirty = active;
        if (!this.initialized) {
            this.initialized = true;
            Object attr;
            // A profile passed in as "my_detail" switches the screen into edit mode before any
            // child widget is built, so the prefill in buildWidget can see it.
            if (this.profile == null && (attr = this.attributes.get("my_detail")) != null && attr instanceof UserProfile) {
                this.profile = (UserProfile) attr;
            }
            // A new profile shows two header images, trailing text and a different left footer
            // label than edit mode.
            if (this.profile == null) {
                this.headerImage.setLeftImage(ImageCache.openImage("/friend/upload_detail_1_highligh.png"));
                this.headerImage.setText("\u586b\u5199\u8d44\u6599");
                this.headerImage.setRightImage(ImageCache.openImage("/friend/upload_detail_2.png"));
                this.headerImage.setTrailingText("\u4e0a\u4f20\u56fe\u50cf");
                this.headerImage.setTrailingTextColor(14594752);
                this.footerBar.setLeftText("\u4e0b\u4e00\u6b65");
            } else {
                this.headerImage.setText("\u4fee\u6539\u8d44\u6599");
                this.footerBar.setLeftText("\u4fdd\u5b58");
            }
            // Each top-level node is built into the root container; nested containers are handled
            // by the recursion in buildWidget.
            if (this.layoutNode != null) {
                for (int i = 0; i < this.layoutNode.getChildCount(); ++i) {
                    this.buildWidget(this.layoutNode.getChild(i), this.rootContainer);
                }
                this.layoutNode = null;
            }
            this.rootContainer.scrollTo(0);
            this.layout();
        }
        String birthday;
        if ((birthday = (String) this.attributes.get("birthday")) != null && birthday.length() > 0 && this.birthdayField != null) {
            this.birthdayField.setText(birthday);
        }
    }
    
    /**
     * This screen has no menu.
     */
    protected final ScreenWrapper createMenu() {
        return null;
    }
    
    /**
     * Handles only geography data; other types are ignored. Each address is added with its numeric
     * id as the key. The stored district is selected only when the profile's city equals the
     * current AppGlobals.cityId, and otherwise the first entry is. The state is then saved so that
     * the selection counts as unchanged.
     */
    public final void onDataReceived(final Object data, final DataModel model) {
        if (data instanceof GJCityVersion) {
            this.cityVersion = (GJCityVersion) data;
            final Vector addresses;
            if (this.cityVersion != null && (addresses = this.cityVersion.getAddresses()) != null) {
                for (int i = 0; i < addresses.size(); ++i) {
                    final GJAddress address;
                    final int id = (address = (GJAddress) addresses.elementAt(i)).addressId;
                    final String text = address.addressText;
                    this.districtCombo.addItem(id + "", text);
                }
                if (this.profile != null && this.profile.city.equals(AppGlobals.cityId)) {
                    this.districtCombo.selectByKey(this.profile.districtId);
                } else {
                    this.districtCombo.selectIndex(0);
                }
                this.districtCombo.saveValue();
            }
        }
    }
    
    /**
     * Returning true rejects the edited value after showing the field's suffix message; false
     * accepts it. Only inputs are checked. Required inputs with text go through length, regex,
     * numeric range and ordering checks, while empty required inputs pass here and are caught on
     * submit. Non-required inputs are checked only against the maximum length.
     */
    public final boolean accept(final FocusableItem item) {
        if (item instanceof InputBox) {
            final InputBox input;
            final String text = (input = (InputBox) item).getText();
            if (input.isMultiline() && text.length() > 0) {
                if (text.length() < input.getMinLength() || text.length() > input.getMaxLength()) {
                    this.onMessage(input.getSuffix());
                    return true;
                }
                final String placeholder;
                if ((placeholder = input.getPlaceholder()).length() > 0) {
                    final PatternMatcher matcher = new PatternMatcher(placeholder);
                    if (input.isEditable()) {
                        if (matcher.matches(text)) {
                            this.onMessage(input.getSuffix());
                            return true;
                        }
                    } else if (!matcher.matches(text)) {
                        this.onMessage(input.getSuffix());
                        return true;
                    }
                }
                if (input.isDirty()) {
                    try {
                        final int value;
                        // For example, with bounds 140 and 220, "250" is rejected. Text that is
                        // not a number throws inside the try and passes this check.
                        if ((value = Integer.parseInt(text)) < input.getPadLeft() || value > input.getPadRight()) {
                            this.onMessage(input.getSuffix());
                            return true;
                        }
                    } catch (Exception ex) {
                    }
                }
                final String[] items;
                final String selected;
                // selectedIndex is the last position of this field's own name in the comparison
                // list, or 0 if the name is missing.
                if ((items = input.getItems()) != null && (selected = item.getName()) != null) {
                    int selectedIndex = 0;
                    for (int index = 0; index < items.length; ++index) {
                        if (items[index].equals(selected)) {
                            selectedIndex = index;
                        }
                    }
                    // Compared fields must be in ascending order of their position in the list
                    for (int index = 0; index < items.length; ++index) {
                        Object element;
                        String otherText;
                        // Compared fields must be inputs, and their texts are parsed as integers
                        // outside any try. For example, with "age_min|||age_max", entering 20 in
                        // age_max while age_min holds 25 gives index 0 below 1 and 25 > 20, so the
                        // value is rejected.
                        if ((element = this.fieldViews.get(items[index])) != null && (otherText = ((InputBox) element).getText()).length() > 0) {
                            if (index < selectedIndex) {
                                if (Integer.parseInt(otherText) > Integer.parseInt(text)) {
                                    this.onMessage(input.getSuffix());
                                    return true;
                                }
                            } else if (index > selectedIndex && Integer.parseInt(otherText) < Integer.parseInt(text)) {
                                this.onMessage(input.getSuffix());
                                return true;
                            }
                        }
                    }
                }
            } else if (!input.isMultiline() && text.length() > input.getMaxLength()) {
                this.onMessage(input.getSuffix());
                return true;
            }
        }
        return false;
    }
    
    public final void visit(final FocusableItem item) {
        if (item instanceof InputBox) {
            // Only an activated input named "birthday" is kept in birthdayField and opens the
            // picker, with screen 34 given the current text.
            final String name;
            if ((name = ((InputBox) item).getName()).equals("birthday")) {
                this.birthdayField = (InputBox) item;
                final Hashtable params;
                (params = new Hashtable()).put("birthday", this.birthdayField.getText());
                this.dispatcher.getNavigator().showScreenWithData(34, params, true, false);
            }
            return;
        }
        // Activating the progress dialog cancels the upload: the current request and the one
        // chained after it get state 3, as in onPause, and the dialog stops.
        if (item.equals(this.progressDialog)) {
            if (this.currentRequest != null) {
                if (this.currentRequest.getNext() != null) {
                    this.currentRequest.getNext().setState((byte) 3);
                }
                this.currentRequest.setState((byte) 3);
            }
            this.progressDialog.stop();
        }
    }
    
    /**
     * Action 1 submits and action 2 goes back; other actions are not handled. Both handled actions
     * return true.
     */
    protected final boolean handleAction(final int action) {
        if (action == 1) {
            final Enumeration enumeration = this.fieldViews.elements();
            // First pass validation. An empty required input other than love_slogan, or an enabled
            // combo with an empty key, clears valid and stops the loop, and the generic incomplete
            // message follows. A length or range failure shows the field's own message at once.
            // Hashtable order is unspecified, so which failing field is reported depends on
            // enumeration order.
            int valid = 1;
            while (enumeration.hasMoreElements()) {
                Object element;
                if ((element = enumeration.nextElement()) instanceof InputBox) {
                    InputBox input;
                    if ((input = (InputBox) element).isMultiline()) {
                        final String name = input.getName();
                        String text;
                        if ((text = input.getText()) == null) {
                            text = "";
                        }
                        if (text.length() == 0) {
                            if (!name.equals("love_slogan")) {
                                valid = 0;
                                break;
                            }
                        } else if (text.length() < input.getMinLength() || text.length() > input.getMaxLength()) {
                            this.onMessage(input.getSuffix());
                            return true;
                        }
                        // Text that is not a number skips the range check here, just as in accept.
                        if (input.isDirty()) {
                            try {
                                int parsed;
                                if ((parsed = Integer.parseInt(text)) < input.getPadLeft() || parsed > input.getPadRight()) {
                                    valid = 0;
                                    this.onMessage(input.getSuffix());
                                    return true;
                                }
                                continue;
                            }
                            catch (Exception ex) {
                                continue;
                            }
                        }
                        continue;
                    }
                    continue;
                } else {
                    ComboBox combo;
                    if (!(element instanceof ComboBox) || !(combo = (ComboBox) element).isEnabled() || combo.getSelectedKey().length() > 0) {
                        continue;
                    }
                    valid = 0;
                    break;
                }
            }
            if (valid != 0) {
                // The dialog is built once with this screen as handler, so activating it reaches
                // visit, which cancels the request.
                if (this.progressDialog == null) {
                    this.progressDialog = new ProgressPanel(this, "\u4e0a\u4f20\u4e2d\uff0c\u8bf7\u7a0d\u540e...");
                    this.progressDialog.setPaddingLeft(8).setPaddingRight(8).setPaddingTop(8).setPaddingBottom(8);
                    this.progressDialog.reset();
                    this.progressDialog.layout();
                    this.progressDialog.setHandler(this);
                }
                if (this.profile == null) {
                    AppGlobals.stats.logEventId(226);
                } else {
                    AppGlobals.stats.logEventId(200);
                }
                final ProfileEditScreen self = this;
                // Second pass collects values by field name. An empty love_slogan is replaced with
                // a fixed default sentence, and other empty texts are left out.
                final Hashtable data = new Hashtable();
                final Enumeration enumeration2 = self.fieldViews.elements();
                while (enumeration2.hasMoreElements()) {
                    Object element;
                    if ((element = enumeration2.nextElement()) instanceof InputBox) {
                        InputBox input;
                        final String name2 = (input = (InputBox) element).getName();
                        String text2 = input.getText();
                        if (name2.equals("love_slogan") && (text2 == null || text2.length() == 0)) {
                            text2 = "\u5728\u9047\u5230\u68a6\u4e2d\u4eba\u4e4b\u524d\uff0c\u4e0a\u5929\u4e5f\u8bb8\u4f1a\u5b89\u6392\u6211\u4eec\u5148\u9047\u5230\u522b\u7684\u4eba\uff1b\u5728\u6211\u4eec\u7ec8\u4e8e\u9047\u89c1\u5fc3\u4eea\u7684\u4eba\u65f6\uff0c\u4fbf\u5e94\u5f53\u5fc3\u5b58\u611f\u6fc0\u3002";
                        }
                        if (text2.length() > 0) {
                            data.put(name2, text2);
                        }
                        continue;
                    } else if (element instanceof ComboBox) {
                        ComboBox combo2;
                        final String name2 = (combo2 = (ComboBox) element).getName();
                        String text2 = combo2.getSelectedKey();
                        // The district key is always sent, even when empty, together with the
                        // current AppGlobals.cityId under cityScriptIndex. Other combos are sent
                        // only with a non-empty key.
                        if (name2.equals("district_id")) {
                            data.put("cityScriptIndex", AppGlobals.cityId);
                            data.put(name2, text2);
                        }
                        if (text2.length() > 0) {
                            data.put(name2, text2);
                        }
                    }
                }
                // Each value is encoded with TextUtil.encode. A key that raises ParamException is
                // dropped without notice, and userId and token are added after the form fields.
                final RequestParams params = new RequestParams();
                final Enumeration enumeration3 = data.keys();
                while (enumeration3.hasMoreElements()) {
                    Object element;
                    if ((element = enumeration3.nextElement()) instanceof String) {
                        String key;
                        String value;
                        if ((key = (String) element) != null && (value = (String) data.get(key)) != null) {
                            try {
                                params.put(key, TextUtil.encode(value));
                            } catch (ParamException ex2) {
                            }
                        }
                    }
                }
                try {
                    params.put("userId", AppGlobals.loginId);
                    params.put("token", AppPlatform.cacheTable.get("Token"));
                } catch (ParamException ex3) {
                }
                // The response model class is loaded by name on the first submit and reused from
                // the static field after that.
                final ResponseDataParser parser = AppGlobals.createJiaoyouRequest("UpdateJiaoyouUser", params.toString(), ((ProfileEditScreen.modelClass == null) ? (ProfileEditScreen.modelClass = loadClass("com.oblalor.business.model.ApiResult")) : ProfileEditScreen.modelClass));
                // The progress total is the character length of the same parameter string. For
                // example, 2500 characters give a 3k total in updateProgress.
                self.uploadBytes = params.toString().length();
                // The dialog is reset to 0 and started before the request begins, so progress
                // callbacks have somewhere to report.
                if (self.progressDialog != null) {
                    self.progressDialog.setValueText("\u4e0a\u4f20\u8d44\u6599...");
                    self.updateProgress(0);
                    if (!self.progressDialog.isActive()) {
                        self.progressDialog.start();
                    }
                }
                self.requestModel(parser, true);
            } else {
                this.onMessage("\u4fe1\u606f\u4e0d\u5b8c\u6574\uff01*\u4e3a\u5fc5\u586b\u9879");
            }
            return true;
        }
        if (action == 2) {
            // Any input with changed text or combo with a changed selection counts as unsaved work
            // and stops the loop.
            int changed = 0;
            final Enumeration enumeration3 = this.fieldViews.elements();
            while (enumeration3.hasMoreElements()) {
                Object element2;
                if ((element2 = enumeration3.nextElement()) instanceof InputBox) {
                    final InputBox input2;
                    if (!(input2 = (InputBox) element2).isTextChanged()) {
                        continue;
                    }
                    changed = 1;
                } else {
                    ComboBox combo3;
                    if (!(element2 instanceof ComboBox) || !(combo3 = (ComboBox) element2).isChanged()) {
                        continue;
                    }
                    changed = 1;
                }
                break;
            }
            if (changed == 0) {
                // With nothing changed, a new-profile flow returns its attributes to the previous
                // screen. When page is "friend_detail_screen", PreferredPageIndex is forced to 0.
                // An existing profile simply pops the screen.
                if (this.profile == null) {
                    final String page;
                    if ((page = (String) this.attributes.get("page")) != null && page.equals("friend_detail_screen")) {
                        this.attributes.put("PreferredPageIndex", new Integer(0));
                    } else {
                        final Object preferred;
                        if ((preferred = this.attributes.get("PreferredPageIndex")) != null) {
                            this.attributes.put("PreferredPageIndex", preferred);
                        }
                    }
                    this.dispatcher.getNavigator().popScreenWithData(this.attributes);
                } else {
                    this.dispatcher.getNavigator().popScreen();
                }
            } else {
                int unusedIndex = 0;
                final String message = "\u662f\u5426\u653e\u5f03\u4fdd\u5b58\u5f53\u524d\u586b\u5199\u7684\u8d44\u6599\uff1f";
                final ProfileEditScreen self2 = this;
                final TextPage page2;
                (page2 = (TextPage) WidgetFactory.createWidget(Commands.textPageType)).applyTheme();
                page2.setMessage(message);
                page2.setLayoutMode(2);
                page2.setFooterText(UiStrings.commonButtons[11]);
                page2.setFooterHint(UiStrings.commonButtons[12]);
                page2.setNavigator(new PmSessionListener(self2));
                if (self2.commandQueue == null) {
                    self2.commandQueue = new WindowManager();
                }
                self2.commandQueue.pushWindow((byte) 0, page2, self2);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Only type 1 progress events move the bar; other types are ignored.
     */
    public final void onProgress(final int current, final int total, final byte type) {
        if (type == 1) {
            this.updateProgress(current);
        }
    }
    
    // Shows progress in kilobytes, rounded up.
    private void updateProgress(final int bytes) {
        // For example, with uploadBytes 2500 and 1500 bytes sent: (1500+1023)>>10 = 2 and
        // (2500+1023)>>10 = 3, so the hint shows "2/3k" and the bar 2*100/3 = 66. Sent values
        // above the total are capped, and a 0k total leaves the bar unchanged.
        int sentKb = bytes + 1023 >> 10;
        final int totalKb = this.uploadBytes + 1023 >> 10;
        if (sentKb > totalKb) {
            sentKb = totalKb;
        }
        this.progressDialog.setHint(sentKb + "/" + totalKb + "k");
        if (totalKb > 0) {
            this.progressDialog.setProgress(sentKb * 100 / totalKb);
        }
    }
    
    /**
     * Ends the upload without a message: the submitted flag is cleared and the scrolling and
     * progress display stop.
     */
    public final void onHttpError(final Object info, final String message) {
        this.uploading = false;
        this.footerBar.stopScroll();
        this.progressDialog.stop();
    }
    
    /**
     * Refreshing redraws the progress as zero, so the dialog must exist by then.
     */
    protected final void onRefresh() {
        this.updateProgress(0);
    }
    
    /**
     * Restarts the progress display from zero, starts the dispatcher timer, reopens the dialog if
     * it is not running, and always returns true.
     */
    public final boolean isCancelable() {
        this.footerBar.stopScroll();
        this.updateProgress(0);
        this.dispatcher.startTimer();
        if (!this.progressDialog.isActive()) {
            this.progressDialog.start();
        }
        return true;
    }
    
    /**
     * Leaving the screen cancels the request chain the same way the dialog does in visit, and
     * stops the dialog only if one was ever created.
     */
    public final void onPause() {
        if (this.currentRequest != null) {
            if (this.currentRequest.getNext() != null) {
                this.currentRequest.getNext().setState((byte) 3);
            }
            this.currentRequest.setState((byte) 3);
        }
        if (this.progressDialog != null) {
            this.progressDialog.stop();
        }
    }
    
    /**
     * Marks the form as submitted and stops the progress display. A new profile records a
     * statistics event and moves on to screen 35. An existing profile shows a success message and
     * records a different event. The profile object is not updated here; that is left to
     * syncProfileFromFields.
     */
    public final void onResponseReceived(final Object data, final String message, final Task task) {
        this.uploading = true;
        this.footerBar.stopScroll();
        this.progressDialog.stop();
        if (this.profile == null) {
            AppGlobals.stats.logEventId(227);
            this.dispatcher.getNavigator().showScreenWithData(35, null, false, true);
        } else {
            this.onMessage("\u4e0a\u4f20\u6210\u529f\uff01");
            AppGlobals.stats.logEventId(201);
        }
    }
    
    /**
     * Shows message on a one-button text page with a CancelCommand around this screen. The window
     * manager is created the first time it is needed and shared with the confirmation page in
     * handleAction.
     */
    public final void onMessage(final String message) {
        final TextPage page;
        (page = (TextPage) WidgetFactory.createWidget(Commands.textPageType)).applyTheme();
        page.setLayoutMode(2);
        page.setMessage(message);
        page.setFooterText(UiStrings.commonButtons[5]);
        page.setNavigator(new CancelCommand(this));
        if (this.commandQueue == null) {
            this.commandQueue = new WindowManager();
        }
        this.commandQueue.pushWindow((byte) 0, page, this);
    }
    
    /**
     * Copies the current field values back into the profile being edited and does nothing for a
     * new profile. Sex is not written back. A district selection also sets the profile's city to
     * the current AppGlobals.cityId, matching the pair sent on submit.
     */
    public final void syncProfileFromFields() {
        if (this.profile != null) {
            final Enumeration enumeration = this.fieldViews.elements();
            while (enumeration.hasMoreElements()) {
                Object element;
                if ((element = enumeration.nextElement()) instanceof InputBox) {
                    InputBox input;
                    final String name = (input = (InputBox) element).getName();
                    final String value = input.getText();
                    if (name.equals("nickname")) {
                        this.profile.nickname = value;
                    } else if (name.equals("birthday")) {
                        this.profile.birthday = value;
                    } else if (name.equals("height")) {
                        this.profile.height = value;
                    } else if (name.equals("love_slogan")) {
                        this.profile.loveSlogan = value;
                    }
                } else if (element instanceof ComboBox) {
                    ComboBox combo;
                    final String name = (combo = (ComboBox) element).getName();
                    final String value = combo.getSelectedKey();
                    if (name.equals("district_id")) {
                        this.profile.city = AppGlobals.cityId;
                        this.profile.districtId = value;
                    } else if (name.equals("education")) {
                        this.profile.education = value;
                    } else if (name.equals("salary_level")) {
                        this.profile.salaryLevel = value;
                    } else if (name.equals("house")) {
                        this.profile.house = value;
                    } else if (name.equals("marriage")) {
                        this.profile.marriage = value;
                    }
                }
            }
        }
    }
    
    /**
     * Turns a missing class into NoClassDefFoundError, so a missing response model stops the
     * submit with an error instead of returning null.
     */
    private static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * True once the form has been uploaded successfully.
     */
    static boolean isSubmitted(final ProfileEditScreen screen) {
        return screen.uploading;
    }

    /**
     * The profile being edited, or null for a new profile.
     */
    static UserProfile getCancelled(final ProfileEditScreen screen) {
        return screen.profile;
    }

    /**
     * Gives code in this package access to the screen's dispatcher.
     */
    static Dispatcher getHost(final ProfileEditScreen screen) {
        return screen.dispatcher;
    }
}
