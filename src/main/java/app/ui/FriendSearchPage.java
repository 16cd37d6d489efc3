/*
 * Builds a friend-search tab page with two panels that take turns in the same slot of `children`:
 * `searchPanel`, a filter form built from an XML resource by `createWidget` and `setupItem`, and
 * `rootPanel`, which shows a search-button row, an advert carousel container, the result list and
 * the paging bars. `loadFriendList` turns the combo-box selections into request parameters and
 * posts a user-list request. `onDataReceived` handles the advert-list, city-list, user-list and
 * avatar-image replies, and swaps the panels in `children`. `showContainer`, `returnToRoot` and
 * `handleAction` switch between the panels, sharing `atRootPage`, `pageIndex` and the saved focus
 * and scroll offset. Advert pictures come from `activityImageStore` or from `downloadImage`, whose
 * replies reach `onResponseReceived`; `applyPhotos` then builds the carousel, only once per page.
 * The static accessors at the end expose state to the listener and rotation-thread classes.
 */
package app.ui;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.event.DataModel;
import app.event.Task;
import app.forum.ui.MessageHandler;
import app.render.TextUtil;
import app.ui2.ButtonItem;
import app.ui2.ComboBox;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.FormScreen;
import app.ui2.FootBar;
import app.ui2.ImageCarousel;
import app.ui2.InputBox;
import app.ui2.ItemFilter;
import app.ui2.ItemMatcher;
import app.ui2.MenuItem;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.Sparkline;
import app.ui2.TextItem;
import app.ui2.TextLabel;
import app.ui2.TextPage;
import app.ui2.WidgetFactory;
import app.ui2.WindowManager;
import app.widget.Component;
import app.widget.FocusManager;
import app.widget.GameCanvas;
import app.widget.ImageCache;
import com.oblalor.business.model.DisplayItem;
import com.oblalor.business.model.UserItem;
import com.oblalor.business.model.GJAddress;
import com.oblalor.business.model.GJCityVersion;
import com.oblalor.business.model.ResponseDataParser;
import com.oblalor.business.model.SplashAdvert;
import com.oblalor.business.model.AdListResponse;
import com.oblalor.business.model.UserListResponse;
import com.oblalor.platform.AppPlatform;
import app.core.Dispatcher;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import parser.XmlParser;
import json.ParamException;
import json.RequestParams;
import xml.XmlNode;

public final class FriendSearchPage extends FriendBasePage implements ItemFilter, ComponentVisitor, ItemMatcher, MessageHandler {
	/**
	 * `searchPanel` and `rootPanel` replace each other at the same index of `children`, and the
	 * incoming one takes the outgoing one's bounds; the bars hold the paging buttons and are added
	 * to `rootPanel` only per result page.
	 */
	private ScrollBar searchPanel, rootPanel, nextPageBar, prevPageBar, photoContainer, searchButtonBar;
	/**
	 * Holds one `FriendListItem` per returned user; `setActive`, `visit` and `onFocusChanged` walk
	 * its children expecting that type.
	 */
	private FormScreen resultList;
	private ImageCarousel photoCarousel;
	private ComboBox genderItem, regionItem, defaultItem;
	private ButtonItem searchButton, nextPageButton, prevPageButton;
	private TextLabel searchButtonLabel, searchConditionLabel;

	/**
	 * Non-null once the city list has arrived; `setupItem` then skips the geography request.
	 */
	private GJCityVersion cityVersion;
	/**
	 * The last user-list reply; its `userList.flag` decides whether the next-page bar and the
	 * next-page shortcut are offered.
	 */
	private UserListResponse friendListResult;
	/**
	 * The last advert reply; `visit` forwards it to the detail screen under "activity_response".
	 */
	private AdListResponse searchResult;
	/**
	 * Set by `showContainer` when leaving `rootPanel`, and restored then cleared by `handleAction`
	 * case 2 on the way back.
	 */
	private FocusableItem savedFocus;

	private ScreenWrapper footerBar3;

	/**
	 * `photoItems` starts as all top positions and is narrowed by `applyPhotos` to those with a
	 * loaded picture, so its indexes line up with `photos` and with `photoCarousel.selected`.
	 */
	private Image[] photos;
	private SplashAdvert[] photoItems;
	private DisplayItem[] adItems;
	/**
	 * Display text of each counted combo box, rebuilt on every `loadFriendList` call.
	 */
	private Vector selectedTexts = new Vector();
	/**
	 * `onDataReceived` removes the entry whose `data_key` name matches a finished avatar task.
	 */
	private Vector imageTasks = new Vector();
	/**
	 * Id of the last opened friend; the same buffer object is passed to screen 39, and `setActive`
	 * uses its contents to refocus that row.
	 */
	private StringBuffer currentUserIdBuffer = new StringBuffer();
	/**
	 * Components built from the XML, keyed by their `field` attribute.
	 */
	private Hashtable itemsByField;

	private TipRotateThread carouselTimer;

	/**
	 * Thumbnail URL per carousel slot and for the first ad; `onResponseReceived` compares each
	 * reply's `net_url` with these to learn which slot it fills.
	 */
	private String photoUrl1 = "", photoUrl2 = "", photoUrl3 = "", adImageUrl = "";
	private String baseUrl, imageBaseUrl;

	/**
	 * `pageIndex` is 1-based and sent as the `pageIndex` parameter; `labelMinWidth` is the
	 * smallest prefix or title width, set in `createBody`.
	 */
	private int pageIndex = 1, labelMinWidth;
	private int savedScrollOffset = 0;

	/**
	 * True when the gender box selects key "2", or after its default is set in `setupItem`; copied
	 * into `femaleFlag` when results arrive, which picks the first menu label.
	 */
	private boolean genderSelected;
	// no initializer: the city list can arrive (from the store) while the base constructor builds
	// the page, before field initializers would run and reset it
	private boolean cityLoaded;
	/**
	 * Makes `requestArea` run only after the first non-empty result list.
	 */
	private boolean detailsRequested = false;
	private boolean nextPageLoading = false;
	private boolean prevPageLoading = false;
	/**
	 * True while `rootPanel` sits in `layers[1]`; `onResize` and `handleAction` depend on it.
	 */
	private boolean atRootPage = true;
	/**
	 * Read and written only through `isTipPending` and `clearTipPending`.
	 */
	private boolean photosLoaded = false;
	/**
	 * Once true, `applyPhotos` does nothing more; also reported by `isRunning`.
	 */
	private boolean photosLayoutDone = false;
	/**
	 * Set to 1 when the gender box gets its first item and to 2 after its default is chosen;
	 * `setupItem` reads it to pick the height box default.
	 */
	private int genderStage = 0;

	/**
	 * Lazily filled once through `loadModelClass` and then reused for every request.
	 */
	private static Class userListClass, adListClass;

	/**
	 * The base constructor builds the body. The left text set here, `commonButtons[0]`, is what
	 * `onAction`, `createMenu` and `loadFriendList` callers compare against to tell results mode
	 * from form mode.
	 */
	public FriendSearchPage(int i, Dispatcher j, TabbedPageContainer context) {
		super(i, j, context);
		footerBar.setRightText("返回首页");
		footerBar.setLeftText(UiStrings.commonButtons[0]);
	}

	/**
	 * Returns `rootPanel`, or null if any step throws, including a number-format error from an XML
	 * attribute parsed in `createWidget`. `labelMinWidth` is the width of a four-character sample
	 * plus 6 pixels.
	 */
	protected final ScrollBar createBody() {
		try {
			itemsByField = new Hashtable();
			baseUrl = AppGlobals.sessionToken;
			imageBaseUrl = AppGlobals.extraParam;
			labelMinWidth = font.stringWidth("这是测试") + 6;

			resultList = (FormScreen) WidgetFactory.createWidget(Commands.formType);
			resultList.setTabStops(new int[] { 14737632 });

			rootPanel = (ScrollBar) WidgetFactory.createWidget(Commands.panelType);
			rootPanel.setType((byte) 1);
			addChild(rootPanel);

			// The root node's id picks the container type in `createContainer`, and its children
			// become the form's widgets.
			String xmlPath = "/friend/search.xml";

			String xml = TextUtil.loadText(xmlPath);

			XmlNode treeNode = XmlParser.parse(xml);

			searchPanel = createContainer(treeNode);
			searchPanel.setAlignY((byte) 2);
			searchPanel.setPaddingTop(0);

			// Added before the XML children, so this label comes first in the form.
			searchConditionLabel = (TextLabel) WidgetFactory.createWidget(Commands.labelType);
			searchConditionLabel.setText("请设置搜索条件");
			searchConditionLabel.setFontColor(4276545);
			searchConditionLabel.setFocusFontColor(4276545);
			searchConditionLabel.setPaddingLeft(8);
			searchConditionLabel.setFocusable(false);
			searchConditionLabel.setWidth(width);
			searchPanel.addChild(searchConditionLabel);

			searchButtonBar = (ScrollBar) WidgetFactory.createWidget(Commands.rowType);

			searchButtonLabel = (TextLabel) WidgetFactory.createWidget(Commands.labelType);
			searchButtonLabel.setText("点击搜索精确查看");
			searchButtonLabel.setFontColor(16737945);
			searchButtonLabel.setFocusFontColor(16737945);
			searchButtonLabel.setPaddingLeft(8);
			searchButtonLabel.setFocusable(false);
			searchButtonLabel.setFgColor(16119285);

			searchButton = (ButtonItem) WidgetFactory.createWidget(Commands.buttonType);
			searchButton.setHandler(this);
			searchButton.setTopImage(ImageCache.openImage("/friend/button/normal.png"));
			searchButton.setBottomImage(ImageCache.openImage("/friend/button/focus.png"));

			searchButtonBar.addChild(searchButtonLabel);
			searchButtonBar.addChild(searchButton);

			// Stays empty until `applyPhotos` adds the carousel.
			photoContainer = (ScrollBar) WidgetFactory.createWidget(Commands.panelType);

			// Each top-level node goes through `createWidget`, which recurses into nested
			// containers.
			int childsSize = treeNode.getChildCount();
			for (int i = 0; i < childsSize; i++) {
				XmlNode childNode = treeNode.getChild(i);
				createWidget(childNode, searchPanel);
			}

			// The paging bars are built here but attached to `rootPanel` only in `onDataReceived`,
			// depending on the page.
			prevPageBar = (ScrollBar) WidgetFactory.createWidget(Commands.panelType);
			prevPageBar.setPadding(5, 0, 5, 2);

			prevPageButton = (ButtonItem) WidgetFactory.createWidget(Commands.BUTTON);
			prevPageButton.setFocusable(true);
			prevPageButton.setText(UiStrings.toolbarLabels[2]);
			prevPageButton.setFontColor(15087475);
			prevPageButton.setFocusFontColor(16777215);
			prevPageButton.setBasePath("/friend/button/normal/");
			prevPageButton.setAltBasePath("/friend/button/focus/");
			prevPageButton.setHandler(this);

			prevPageBar.addChild(prevPageButton);

			nextPageBar = (ScrollBar) WidgetFactory.createWidget(Commands.panelType);
			nextPageBar.setPadding(5, 2, 5, 2);

			nextPageButton = (ButtonItem) WidgetFactory.createWidget(Commands.BUTTON);
			nextPageButton.setFocusable(true);
			nextPageButton.setText(UiStrings.toolbarLabels[3]);
			nextPageButton.setFontColor(15087475);
			nextPageButton.setFocusFontColor(16777215);
			nextPageButton.setBasePath("/friend/button/normal/");
			nextPageButton.setAltBasePath("/friend/button/focus/");
			nextPageButton.setHandler(this);

			nextPageBar.addChild(nextPageButton);

			rootPanel.layoutChildAt(0);

		} catch (Exception ex) {
			return null;
		}

		return this.rootPanel;
	}

	/**
	 * Looks the id up in the parallel arrays `widgetIds` and `widgetTypes`. An unknown id yields
	 * null, and because the loop does not stop, a repeated id uses its last match. The panel spans
	 * from `top` down to the footer.
	 */
	private ScrollBar createContainer(XmlNode xmlNode) {
		ScrollBar panel = null;
		String id = xmlNode.getAttribute("id");
		for (int i = 0; i < Commands.widgetIds.length; i++) {
			if (Commands.widgetIds[i].equals(id)) {
				panel = (ScrollBar) WidgetFactory.createWidget(Commands.widgetTypes[i]);
				panel.setType((byte) 1);
				panel.setBounds2(0, top, width, height - footerBar.getHeight2());
			}
		}

		return panel;
	}

	/**
	 * The search label takes what is left of the row. For example, width 240 minus paddings 4 and
	 * 4, spacing 2 and a 60-pixel button leaves 170. The paging buttons stretch to the screen
	 * width minus their bar padding.
	 */
	public final void onResize(int i, int j) {
		if (atRootPage) {
			searchButtonLabel.setWidth(i - searchButtonBar.getPaddingLeft() - searchButtonBar.getPaddingRight()
					- searchButtonBar.getSpacing() - searchButton.getWidth2());
		}
		super.onResize(i, j);
		resultList.setBounds2(0, top, GameCanvas.getScreenWidth(), 0);
		if (photoContainer != null) {
			photoContainer.setWidth(GameCanvas.getScreenWidth());
		}
		prevPageButton.setWidth(i - prevPageBar.getPaddingLeft() - prevPageBar.getPaddingRight());
		nextPageButton.setWidth(i - nextPageBar.getPaddingLeft() - nextPageBar.getPaddingRight());
	}

	/**
	 * Paging shortcuts only act when the matching button is on screen: "next" needs the last
	 * result page to report more, and "previous" needs a page index above 1. Before any result
	 * page has arrived, "next" does nothing.
	 */
	public final boolean onAction(int i) {
		if (i == 10) {
			if (friendListResult != null && friendListResult.userList.flag) {
				visit(nextPageButton);
				return true;
			}
		} else if (i == 12) {
			if (pageIndex != 1) {
				visit(prevPageButton);
				return true;
			}
		} else if (i == 19) {
			// Only acts in results mode, where the left text is `commonButtons[0]`.
			if (footerBar.getLeftText().equals(UiStrings.commonButtons[0])) {
				returnToRoot();
				return true;
			}
		}

		return false;
	}

	/**
	 * Creates the widget whose type matches the node's id and names it after `field`. A
	 * `fill_parent` width gives tag 0 and the page's inner width; otherwise tag 1 keeps the
	 * factory width. Attributes are then copied according to the widget class, the widget is added
	 * to `page`, containers recurse into their child nodes, and the result is registered by field.
	 * An unknown id returns null, and that node's children are skipped.
	 */
	private Component createWidget(XmlNode xmlNode, ScrollBar page) {
		Component child = null;
		Component component = null;

		String id = xmlNode.getAttribute("id");
		String field = xmlNode.getAttribute("field");

		for (int i = 0; i < Commands.widgetIds.length; i++) {
			if (Commands.widgetIds[i].equals(id)) {
				child = WidgetFactory.createWidget(Commands.widgetTypes[i]);
				child.setName(field);

				if ("fill_parent".equals(xmlNode.getAttribute("layout_width"))) {
					child.setTag(0);
				} else {
					child.setTag(1);
				}

				"fill_parent".equals(xmlNode.getAttribute("layout_height"));

				if (child.getTag() == 0) {
					child.setWidth(page.getWidth2() - page.getPaddingLeft() - page.getPaddingRight());
				}

				if (child instanceof InputBox) {
					String title, value, minLength, maxLength, minValue, maxValue, type, method, options, colors, direction, maxLine, multiline, hint, regx, editable, menu, alignment, notifyField;
					InputBox box = (InputBox) child;
					if ((title = xmlNode.getAttribute("title")) != null) {
						box.setPrefix(title);
						// The prefix width is the title width plus 6, or plus `labelMinWidth` as
						// well when `special="true"`, and never below `labelMinWidth`. For
						// example, with `labelMinWidth` 54 and a 30-pixel title, 36 becomes 54;
						// with `special`, it is 90.
						int preWidth = font.stringWidth(title) + 6;

						if ((value = xmlNode.getAttribute("special")) != null && value.equals("true")) {
							preWidth = labelMinWidth + font.stringWidth(title) + 6;
						}

						if (preWidth > labelMinWidth) {
							box.setRightWidth(preWidth);
						} else {
							box.setRightWidth(labelMinWidth);
						}
					}
					if ((value = xmlNode.getAttribute("default_value")) != null) {
						box.setText(value);
					}

					if ((value = xmlNode.getAttribute("on_click")) != null && value.equals("true")) {
						box.setHandler(this);
					}

					// These are parsed with `Integer.parseInt`; a non-numeric value throws and
					// ends `createBody` with null.
					if ((minLength = xmlNode.getAttribute("min")) != null) {
						box.setMinLength(Integer.parseInt(minLength));
					}

					if ((maxLength = xmlNode.getAttribute("max")) != null) {
						box.setMaxLength(Integer.parseInt(maxLength));
					}

					if ((minValue = xmlNode.getAttribute("min_value")) != null) {
						box.setPadLeft(Integer.parseInt(minValue));
					}

					if ((maxValue = xmlNode.getAttribute("max_value")) != null) {
						box.setPadRight(Integer.parseInt(maxValue));
					}

					// Only the listed names map to a `TextField` constraint; any other value
					// leaves the box's constraint as it was.
					if ((type = xmlNode.getAttribute("type")) != null) {
						if (type.equals("any")) {
							box.setConstraints(TextField.ANY);
						} else if (type.equals("emailaddr")) {
							box.setConstraints(TextField.EMAILADDR);
						} else if (type.equals("numeric")) {
							box.setConstraints(TextField.NUMERIC);
						} else if (type.equals("phonenumber")) {
							box.setConstraints(TextField.PHONENUMBER);
						} else if (type.equals("url")) {
							box.setConstraints(TextField.URL);
						} else if (type.equals("decimal")) {
							box.setConstraints(TextField.DECIMAL);
						} else if (type.equals("password")) {
							box.setConstraints(TextField.PASSWORD);
						}
					}

					// Only the listed input-mode names are passed on; others are ignored.
					if ((method = xmlNode.getAttribute("method")) != null) {
						if (method.equals("IS_FULLWIDTH_DIGITS")) {
							box.setInitialInputMode("IS_FULLWIDTH_DIGITS");
						} else if (method.equals("IS_FULLWIDTH_LATIN")) {
							box.setInitialInputMode("IS_FULLWIDTH_LATIN");
						} else if (method.equals("IS_HALFWIDTH_KATAKANA")) {
							box.setInitialInputMode("IS_HALFWIDTH_KATAKANA");
						} else if (method.equals("IS_HANJA")) {
							box.setInitialInputMode("IS_HANJA");
						} else if (method.equals("IS_KANJI")) {
							box.setInitialInputMode("IS_KANJI");
						} else if (method.equals("IS_LATIN")) {
							box.setInitialInputMode("IS_LATIN");
						} else if (method.equals("IS_LATIN_DIGITS")) {
							box.setInitialInputMode("IS_LATIN_DIGITS");
						} else if (method.equals("IS_SIMPLIFIED_HANZI")) {
							box.setInitialInputMode("IS_SIMPLIFIED_HANZI");
						} else if (method.equals("IS_TRADITIONAL_HANZI")) {
							box.setInitialInputMode("IS_TRADITIONAL_HANZI");
						}
					}

					// Options are separated by "|||" and trimmed.
					if ((options = xmlNode.getAttribute("last_string")) != null) {
						box.setOptions(TextUtil.trimAll(TextUtil.split(options, "|||")));
					}

					if ((colors = xmlNode.getAttribute("last_string_color")) != null) {
						// Each colour is hex after a "0x" or "#" prefix and decimal otherwise. For
						// example, "0xFF0000|||#00FF00|||255" gives 16711680, 65280 and 255.
						String ai[] = TextUtil.trimAll(TextUtil.split(colors, "|||"));

						int ai2[] = new int[ai.length];

						for (int l = 0; l < ai2.length; l++) {
							if (ai[l].startsWith("0x")) {
								ai2[l] = Integer.parseInt(ai[l].substring(2), 16);
							} else if (ai[l].startsWith("#")) {
								ai2[l] = Integer.parseInt(ai[l].substring(1), 16);
							} else
								ai2[l] = Integer.parseInt(ai[l], 10);
						}

						box.setOptionColors(ai2);
					}

					// "false" hides and "true" shows; any other value leaves the box untouched.
					if ((direction = xmlNode.getAttribute("showlast")) != null) {
						if (direction.equals("false")) {
							box.setHidden(true);
						} else if (direction.equals("true")) {
							box.setHidden(false);
						}
					}

					if ((maxLine = xmlNode.getAttribute("lines")) != null) {
						box.setMaxLines(Integer.parseInt(maxLine));
					}

					if (type != null) {
						if (type.equals("any")) {
							box.setConstraints(TextField.ANY);
						} else if (type.equals("emailaddr")) {
							box.setConstraints(TextField.EMAILADDR);
						} else if (type.equals("numeric")) {
							box.setConstraints(TextField.NUMERIC);
						} else if (type.equals("phonenumber")) {
							box.setConstraints(TextField.PHONENUMBER);
						} else if (type.equals("url")) {
							box.setConstraints(TextField.URL);
						} else if (type.equals("decimal")) {
							box.setConstraints(TextField.DECIMAL);
						} else if (type.equals("password")) {
							box.setConstraints(TextField.PASSWORD);
						}
					}

					if ((multiline = xmlNode.getAttribute("ismust")) != null) {
						if (multiline.equals("true")) {
							box.setMultiline(true);
						} else if (multiline.equals("false")) {
							box.setMultiline(false);
						}
					}
					if ((hint = xmlNode.getAttribute("message")) != null) {
						box.setSuffix(hint);
					}

					// `match` is only read when a `regex` attribute is present.
					if ((regx = xmlNode.getAttribute("regex")) != null) {
						box.setPlaceholder(regx);

						if ((editable = xmlNode.getAttribute("match")) != null) {
							if (editable.equals("true")) {
								box.setEditable(true);
							} else if (editable.equals("false")) {
								box.setEditable(false);
							}
						}
					}
					if ((menu = xmlNode.getAttribute("comparison")) != null) {
						box.setItems(TextUtil.trimAll(TextUtil.split(menu, "|||")));
					}
					// Only "right" is handled, mapped to alignment 3.
					if ((alignment = xmlNode.getAttribute("gravity")) != null) {
						if (alignment.equals("right")) {
							box.setAlignment(3);
						}
					}
					if ((notifyField = xmlNode.getAttribute("notify")) != null) {
						box.setHint(notifyField);
					}

					// Every input box reports to this page.
					box.setListener(this);
				} else if (child instanceof TextLabel) {
					TextLabel text = (TextLabel) child;
					String notifyField2;
					if ((notifyField2 = xmlNode.getAttribute("title")) != null) {
						text.setText(notifyField2);
					}
				} else if (child instanceof Sparkline) {
					Sparkline strip = (Sparkline) child;
					String stripColors;
					if ((stripColors = xmlNode.getAttribute("colors")) != null) {
						String ai[] = TextUtil.trimAll(TextUtil.split(stripColors, "|||"));
						int ai2[] = new int[ai.length];
						for (int l = 0; l < ai2.length; l++) {
							if (ai[l].startsWith("0x")) {
								ai2[l] = Integer.parseInt(ai[l].substring(2), 16);
							} else if (ai[l].startsWith("#")) {
								ai2[l] = Integer.parseInt(ai[l].substring(1), 16);
							} else
								ai2[l] = Integer.parseInt(ai[l], 10);
						}
						strip.setValues(ai2);
					}
				} else if (child instanceof ComboBox) {
					setupItem((ComboBox) child, xmlNode);
				}

				component = child;

				page.addChild(child);
				break;
			}
		}

		// Only `ScrollBar` widgets get their child nodes built; children of other widget kinds are
		// ignored.
		if (component != null) {
			if (component instanceof ScrollBar) {
				int ac1 = xmlNode.getChildCount();
				for (int i1 = 0; i1 < ac1; i1++) {
					XmlNode childNode2 = xmlNode.getChild(i1);
					ScrollBar panel = (ScrollBar) component;
					createWidget(childNode2, panel);
				}
			}
		}
		// A repeated field name replaces the earlier component in the table.
		if (field != null && component != null) {
			itemsByField.put(field, component);
		}

		return component;
	}

	/**
	 * Configures one combo box from its node. The title width is at least `labelMinWidth`.
	 * `defaultHeight="default"` marks the box that gender changes reselect. The region title
	 * triggers a geography request while no city list is loaded. Paired key and value lists become
	 * the items, and the default selection depends on the title.
	 */
	private void setupItem(ComboBox widget, XmlNode xmlNode) {
		ComboBox AP0;
		(AP0 = widget).setTextColor(16737945);
		String type, title, height, key, value, editable, text;
		if ((title = xmlNode.getAttribute("title")) != null) {
			AP0.setTitle(title);
			int width;
			if ((width = font.stringWidth(title)) > labelMinWidth) {
				AP0.setTitleWidth(width);
			} else {
				AP0.setTitleWidth(labelMinWidth);
			}
		}

		if ((height = xmlNode.getAttribute("defaultHeight")) != null && height.equals("default")) {
			this.defaultItem = AP0;
		}
		if ((type = xmlNode.getAttribute("type")) != null) {
			AP0.setType(type);
		}
		if (title.equals("地区")) {
			this.regionItem = AP0;
			if (cityVersion == null) {
				requestData(AppGlobals.createRequest("http://geo.example/DataSharing.aspx?interface=GetLastGeography",
						null, null, "http://geo.example/DataSharing.aspx?interface=GetLastGeography"), false, false,
						true, true, false);
			}
		}

		key = xmlNode.getAttribute("key");
		value = xmlNode.getAttribute("value");
		String ai5[] = TextUtil.splitList(key);
		String ai6[] = TextUtil.splitList(value);

		AP0.clearItems();
		// Mismatched or missing lists leave the box empty after `clearItems`, with no default
		// selection.
		if (ai5 != null && ai6 != null && ai5.length == ai6.length) {
			for (int j = 0; j < ai5.length; j++) {
				AP0.addItem(ai5[j], ai6[j]);
				// the gender box must come before the height box so its default can follow it
				if (title.equals("性别") && j == 0) {
					genderStage = 1;
					genderItem = AP0;
				}
			}

			// Age and gender default to index 1. Height defaults to index 7 at gender stage 1 or
			// index 4 at stage 2. Every other box defaults to index 0.
			if (title != null && title.equals("年龄")) {
				AP0.selectIndex(1);
			} else if (title != null && title.equals("性别")) {
				AP0.selectIndex(1);
				genderStage = 2;
				genderSelected = true;
			} else if (title != null && title.equals("身高") && genderStage == 1) {
				AP0.selectIndex(7);
			} else if (title != null && title.equals("身高") && genderStage == 2) {
				AP0.selectIndex(4);
			} else
				AP0.selectIndex(0);
		}
		if ((editable = xmlNode.getAttribute("on_click")) != null && editable.equals("true")) {
			AP0.setHandler(this);
		}

		if ((text = xmlNode.getAttribute("notify")) != null) {
			AP0.setHelpText(text);
		}
		if ((text = xmlNode.getAttribute("last_string")) != null) {
			AP0.setItems(TextUtil.trimAll(TextUtil.split(text, "|||")));
		}

		if ((text = xmlNode.getAttribute("last_string_color")) != null) {
			String ai7[];
			int ai8[] = new int[(ai7 = TextUtil.trimAll(TextUtil.split(text, "|||"))).length];
			for (int j = 0; j < ai8.length; j++) {
				if (ai7[j].startsWith("0x")) {
					ai8[j] = Integer.parseInt(ai7[j].substring(2), 16);
				} else if (ai7[j].startsWith("#")) {
					ai8[j] = Integer.parseInt(ai7[j].substring(1), 16);
				} else
					ai8[j] = Integer.parseInt(ai7[j], 10);
			}

			AP0.setItemColors(ai8);
		}
		if ((text = xmlNode.getAttribute("ismust")) != null) {
			if (text.equals("true")) {
				AP0.setEnabled(true);
			} else if (text.equals("false")) {
				AP0.setEnabled(false);
			}
		}

		// The page acts as host, item listener and change listener; the dialog callback wraps the
		// page.
		AP0.setHost(this);
		AP0.setCallback(new MessageDialogListener(this));
		AP0.setItemListener(this);
		AP0.setChangeListener(this);
	}

	/**
	 * Branches on the reply type: advert list, city list, user list, or an avatar image.
	 */
	public final void onDataReceived(Object obj, DataModel task) {
		String d1;
		if (obj instanceof AdListResponse) {
			searchResult = (AdListResponse) obj;
			photoItems = searchResult.topPositions;
			adItems = searchResult.ads;
			// Only the first three top positions get a thumbnail at carousel width by 40. A cached
			// image is used at once; otherwise it is downloaded. `applyPhotos` runs here only when
			// the slot at index min(n,3)-1 is cached; for example, with two adverts, only the
			// second slot's cache hit triggers it.
			if (photoItems != null && photoItems.length > 0) {
				for (int i = 0; i < photoItems.length; i++) {
					String d2 = photoItems[i].imageUrl;
					String d3;

					// A null or empty thumbnail URL leaves that slot without a picture or
					// download.
					if ((d3 = AppPlatform.thumbnailUrl(d2, ImageCarousel.itemWidth, 40)) != null && d3.length() > 0) {
						if (i == 0) {
							photoUrl1 = d3;
							Image image;
							if ((image = loadCachedImage(d3)) != null) {
								photoItems[i].image = image;
								if (photoItems.length == 1) {
									applyPhotos();
								}
							} else {
								downloadImage(d3);
							}
						} else if (i == 1) {
							photoUrl2 = d3;
							Image image;
							if ((image = loadCachedImage(d3)) != null) {
								photoItems[i].image = image;
								if (photoItems.length == 2) {
									applyPhotos();
								}
							} else {
								downloadImage(d3);
							}
						} else if (i == 2) {
							photoUrl3 = d3;
							Image image;
							if ((image = loadCachedImage(d3)) != null) {
								photoItems[i].image = image;
								if (photoItems.length >= 3) {
									applyPhotos();
								}
							} else {
								downloadImage(d3);
							}
						}
					}
				}
			}

			// Only the first ad gets a 40-by-40 icon; when it is not cached, the icon arrives
			// later through `onResponseReceived`.
			if (adItems != null && adItems.length > 0) {
				d1 = adItems[0].url;
				d1 = AppPlatform.thumbnailUrl(d1, 40, 40);
				adImageUrl = d1;
				Image image;
				if ((image = loadCachedImage(d1)) == null) {
					downloadImage(d1);
					return;
				}
				adItems[0].icon = image;
			}
		} else if (obj instanceof GJCityVersion) {
			cityVersion = (GJCityVersion) obj;
			Vector v;
			if (cityVersion != null && (v = cityVersion.getAddresses()) != null) {
				// The "no" key is the unrestricted entry, and `loadFriendList` drops a
				// `DistrictId` filter with that value; each address id then becomes a key.
				regionItem.addItem("no", "不限");
				for (int i = 0; i < v.size(); i++) {
					GJAddress address = (GJAddress) v.elementAt(i);
					int id = address.addressId;
					String s = address.addressText;
					regionItem.addItem(id + "", s);
				}
				regionItem.selectIndex(0);
			}

			layout();
			FocusManager.focusFirst(this.focusManager.getComponents());
			// Set after layout, so from here on the region box counts in `loadFriendList`.
			cityLoaded = true;
		} else if (obj instanceof UserListResponse) {
			AppPlatform.getInstance().femaleFlag = genderSelected;
			// Outstanding image requests are cancelled before the list is rebuilt.
			cancelAllImageRequests(true);
			friendListResult = (UserListResponse) obj;
			UserItem[] userList = friendListResult.userList.items;
			detachLoading();

			// For an empty page, `rootPanel` gets the button row, the carousel container and an
			// empty list, replaces the form, and a message is shown. The method returns early, so
			// no focus change or advert request happens.
			if (userList.length == 0) {
				rootPanel.removeAllChildren();
				// Shifting by `getTop2() - getTop()` scrolls back to the start; for example, top2
				// 40 and top -120 give a shift of 160.
				rootPanel.shiftY(rootPanel.getTop2() - rootPanel.getTop());
				resultList.setHandler((ComponentVisitor) this);
				resultList.removeAllChildren();
				rootPanel.addChild((Component) searchButtonBar);
				rootPanel.addChild((Component) photoContainer);
				rootPanel.addChild((Component) resultList);
				rootPanel.layoutChildAt(0);
				// `rootPanel` takes the form's bounds and its index in `children`.
				for (int i = 0; i < children.size(); i++) {
					if (children.elementAt(i).equals(searchPanel)) {
						rootPanel.setBounds2(searchPanel.getLeft2(), searchPanel.getTop2(), searchPanel.getWidth(),
								searchPanel.getHeight());

						children.removeElementAt(i);
						children.insertElementAt(rootPanel, i);
					}
				}
				showContainer(rootPanel);
				layout();

				footerBar.stopScroll();
				footerBar.stopScroll();
				onMessage("无搜索结果,请重新设置搜索条件。");
				return;
			}

			if (userList != null && userList.length > 0) {
				rootPanel.removeAllChildren();
				rootPanel.shiftY(rootPanel.getTop2() - rootPanel.getTop());
				resultList.setHandler((ComponentVisitor) this);
				resultList.removeAllChildren();
				// summary of the chosen filters; computed but not shown
				String s = new StringBuffer().append(AppGlobals.cityName).append("/").toString();
				for (int i = 0; i < selectedTexts.size(); i++) {
					if (!selectedTexts.elementAt(i).equals("不限")) {
						s = new StringBuffer().append(s).append((String) selectedTexts.elementAt(i)).append("/")
								.toString();
					}
				}

				// `i` is the text width available inside the page. When the summary is wider,
				// characters of its first wrapped line are appended until the text plus "...."
				// would exceed `i`; the last character is then dropped and "...." appended.
				int i = width - 8 - getPaddingLeft() - getPaddingRight();
				String arr[] = TextUtil.wrapText(s, i, GameCanvas.defaultFont);

				if (font.stringWidth(s) >= i) {
					String firstLine = arr[0];
					StringBuffer STRINGBUFFER = new StringBuffer();
					int strLen = firstLine.length();
					int dotsLength = font.stringWidth("....");
					for (int j = 0; j < strLen; j++) {
						STRINGBUFFER.append(firstLine.charAt(j));
						String s1 = STRINGBUFFER.toString();
						if (font.stringWidth(s1) + dotsLength > i) {
							STRINGBUFFER.deleteCharAt(j);
							STRINGBUFFER.append("....");
							break;
						}
					}

					STRINGBUFFER.toString();
				} else {
					StringBuffer S1 = new StringBuffer();
					int SLength = s.length();
					for (int s0 = 0; s0 < SLength - 1; s0++) {
						S1.append(s.charAt(s0));
					}
				}

				// Child order: button row, carousel container, previous-page bar (only past page
				// 1), result list, and next-page bar (only when the reply reports more).
				rootPanel.addChild((Component) searchButtonBar);
				rootPanel.addChild((Component) photoContainer);
				footerBar.setLeftText(UiStrings.commonButtons[0]);
				if (pageIndex > 1) {
					rootPanel.addChild((Component) prevPageBar);
				}
				int l = userList.length;
				for (int i1 = 0; i1 < l; i1++) {
					// Each row spans the list's inner width with height -1, and its avatar is
					// fetched only for a non-empty URL.
					FriendListItem c = new FriendListItem(this, userList[i1]);
					c.setWidth(resultList.getWidth() - resultList.getPaddingLeft() - resultList.getPaddingRight());
					c.setHeight(-1);
					c.setHandler(this);

					if (userList[i1].avatarUrl != null && userList[i1].avatarUrl.length() > 0) {
						loadImageAsync(userList[i1].avatarUrl, c);
					}
					resultList.addChild(c);
				}

				rootPanel.addChild((Component) resultList);
				rootPanel.layoutChildAt(0);

				if (friendListResult.userList.flag) {
					rootPanel.addChild((Component) nextPageBar);
				}

				for (int i2 = 0; i2 < children.size(); i2++) {
					if (children.elementAt(i2).equals(searchPanel)) {
						rootPanel.setBounds2(searchPanel.getLeft2(), searchPanel.getTop2(), searchPanel.getWidth(),
								searchPanel.getHeight());

						children.removeElementAt(i2);
						children.insertElementAt(rootPanel, i2);
					}
				}
				showContainer(rootPanel);
			}
			layout();
			// Reached only with at least one row, so element 0 exists.
			focusManager.focusComponent((FocusableItem) resultList.children.elementAt(0));
			dispatcher.repaint();
			footerBar.stopScroll();
			footerBar.stopScroll();

			// The advert request is sent once per page lifetime, after the first non-empty result.
			if (!detailsRequested) {
				detailsRequested = true;

				requestArea();
			}
		} else if (obj instanceof Image) {
			((FriendListItem) task.attachment).setAvatar((Image) obj);
			for (int i = 0; i < imageTasks.size(); i++) {
				Task d5;
				if ((d1 = ((DataModel) (d5 = (Task) imageTasks.elementAt(i)).getExtra("data_key")).getName()) != null
						&& d1.equals(task.getName())) {
					imageTasks.removeElementAt(i);
					return;
				}
			}
		}
	}

	/**
	 * When `flag` is false, a new request is sent with the current filters and page. When it is
	 * true, the row of the last opened friend is refocused at the same screen position, scrolling
	 * is clamped, and image requests restart.
	 */
	public final void setActive(boolean flag) {
		if (!flag) {
			loadFriendList(false);
			return;
		}
		if (resultList.children != null && resultList.children.size() > 0) {
			// The focused top is taken before and after refocusing, and the panel shifts by the
			// difference; for example, 100 before and 340 after gives -240.
			int top = focusManager.getFocused().getTop();
			Vector list = resultList.children;
			for (int i = 0; i < list.size(); i++) {
				FriendListItem d1 = (FriendListItem) list.elementAt(i);
				if (currentUserIdBuffer.toString().equals(d1.friend.userId + "")) {
					focusManager.focusComponent(d1);
					break;
				}
			}

			int i1 = focusManager.getFocused().getTop();
			rootPanel.shiftY(top - i1);

			// The panel may not sit below its origin. When its `getTop()+getHeight2()` end falls
			// short of `getTop2()+getHeight()` and `getHeight2()` is larger, the ends are aligned.
			// For example, top2 40, height 260, top -500 and height2 700 give a shift of 100.
			if (rootPanel.getTop() > rootPanel.getTop2()) {
				rootPanel.shiftY(rootPanel.getTop2() - rootPanel.getTop());
			}
			if (rootPanel.getTop() + rootPanel.getHeight2() < rootPanel.getTop2() + rootPanel.getHeight()
					&& rootPanel.getHeight() < rootPanel.getHeight2()) {
				rootPanel.shiftY(rootPanel.getTop2() + rootPanel.getHeight()
						- (rootPanel.getTop() + rootPanel.getHeight2()));
			}
		}

		startAllImageRequests();
	}

	/**
	 * Builds the four-item menu only in results mode and returns null otherwise. The first label
	 * names the gender to look for according to `femaleFlag`, and the second reflects the login
	 * state.
	 */
	protected final ScreenWrapper createMenu() {
		this.footerBar3 = null;
		if (this.footerBar.getLeftText().equals(UiStrings.commonButtons[0])) {
			this.footerBar3 = new ScreenWrapper(Commands.menuItemType);
			this.footerBar3.setHeaderImage(AppPlatform.imageCache.loadImageCached("/friend/footbar_bg.png", true));
			this.extraWidgets = new MenuItem[4];
			this.extraWidgets[0] = (MenuItem) WidgetFactory.createWidget(Commands.menuItemType);
			this.extraWidgets[0].setFocusable(true);
			this.extraWidgets[0].setLabel(new StringBuffer().append("寻找")
					.append(AppPlatform.getInstance().femaleFlag ? "帅哥" : "美女").toString());
			this.extraWidgets[0].setHandler(this);
			this.footerBar3.setBody(this.extraWidgets[0]);
			this.extraWidgets[1] = (MenuItem) WidgetFactory.createWidget(Commands.menuItemType);
			this.extraWidgets[1].setFocusable(true);
			this.extraWidgets[1].setLabel(AppGlobals.isLoggedIn() ? "会员注销" : "会员登录");
			this.extraWidgets[1].setHandler(this);
			this.footerBar3.setBody(this.extraWidgets[1]);
			this.extraWidgets[2] = (MenuItem) WidgetFactory.createWidget(Commands.menuItemType);
			this.extraWidgets[2].setFocusable(true);
			this.extraWidgets[2].setLabel("刷新");
			this.extraWidgets[2].setHandler(this);
			this.footerBar3.setBody(this.extraWidgets[2]);
			this.extraWidgets[3] = (MenuItem) WidgetFactory.createWidget(Commands.menuItemType);
			this.extraWidgets[3].setFocusable(true);
			this.extraWidgets[3].setLabel("搜索(#)");
			this.extraWidgets[3].setHandler(this);
			this.footerBar3.setBody(this.extraWidgets[3]);
			this.footerBar3.show();
		}

		return this.footerBar3;
	}

	/**
	 * Case 1 starts a search at page 1 only in form mode, whose left text `returnToRoot` sets.
	 * Case 2 brings `rootPanel` back when the form is showing, restoring the saved focus and
	 * scroll offset. Any other case returns false.
	 */
	protected final boolean handleAction(int i) {
		boolean flag = false;
		switch (i) {
		case 1:
			if (footerBar.getLeftText().equals(UiStrings.menuTitles[5])) {
				pageIndex = 1;
				loadFriendList(false);
			}
			break;
		case 2:
			if (!atRootPage) {
				for (int j = 0; j < children.size(); j++) {
					if (children.elementAt(j).equals(searchPanel)) {
						rootPanel.setBounds2(searchPanel.getLeft2(), searchPanel.getTop2(), searchPanel.getWidth(),
								searchPanel.getHeight());

						children.removeElementAt(j);
						children.insertElementAt(rootPanel, j);
					}
				}
				showContainer(rootPanel);
				footerBar.setLeftText(UiStrings.commonButtons[0]);
				layout();

				dispatcher.repaint();

				if (savedFocus != null) {
					focusManager.focusComponent(savedFocus);
					// Reapplies the `getTop() - getTop2()` offset recorded by `showContainer` when
					// the form was opened.
					rootPanel.shiftY(savedScrollOffset);

					savedFocus = null;
					savedScrollOffset = 0;
				}

				flag = true;
			}
			break;
		}
		return flag;
	}

	/**
	 * Sends one page of 15 users for the current filters. Only combo boxes that are direct
	 * children of `searchPanel` count. Each box's `getText()` holds "kind|field"; "normal" kinds
	 * become name/value pairs in `andKeywords`, and "range" kinds become low/up bounds in
	 * `queryFilters`.
	 */
	private void loadFriendList(boolean _msg) {
		footerBar.startScroll(UiStrings.loadingMessages[1]);
		ScrollBar panel = null;
		panel = this.searchPanel;
		Vector vector = panel.children;

		RequestParams c1 = new RequestParams();
		try {
			Vector queryFilters = new Vector();
			Vector vector2 = new Vector();

			c1.put("pageIndex", pageIndex);
			c1.put("pageSize", 15);
			c1.put("search", 1);
			selectedTexts.removeAllElements();
			for (int i = 0; i < vector.size(); i++) {
				if (vector.elementAt(i) instanceof ComboBox) {
					ComboBox comboBox = (ComboBox) vector.elementAt(i);
					String name = comboBox.getTitle();
					// the region box only counts once the city list has arrived
					if (!"地区".equals(name) || cityLoaded) {

						String value = comboBox.getSelectedKey();
						name = comboBox.getSelectedText();

						// A custom range shows its own value instead of the item text.
						if (name.equals("自定义区间")) {
							name = comboBox.getValue();
						}
						// The text is recorded before the skip checks below, so a dropped filter
						// still appears in `selectedTexts`.
						selectedTexts.addElement(name);
						String bigValue = comboBox.getText();
						// `getText()` must contain "|"; without it, `substring` throws.
						String key2 = bigValue.substring(0, bigValue.indexOf("|"));
						String key3 = bigValue.substring(bigValue.indexOf("|") + 1, bigValue.length());

						if (key2.equals("normal")) {
							RequestParams criteria2 = new RequestParams();
							// A value of "0" for education, salary, house or marriage, and "no"
							// for `DistrictId`, means no restriction and sends no filter.
							if (key3.equals("education") && value.equals("0") || key3.equals("salary")
									&& value.equals("0") || key3.equals("house") && value.equals("0") || key3.equals("marriage")
									&& value.equals("0") || key3.equals("DistrictId") && value.equals("no")) {
								continue;
							}

							if (key3.equals("sex") && value.equals("1")) {
								genderSelected = false;
							} else if (key3.equals("sex") && value.equals("2")) {
								genderSelected = true;
							}
							criteria2.put("name", key3);
							criteria2.put("value", value);

							vector2.addElement(criteria2);
						} else if (key2.equals("range")) {
							RequestParams cricteria2;
							(cricteria2 = new RequestParams()).put("name", key3);

							// Age "18-25" gives low 18 and up 25. Height takes three characters
							// after the dash, so "160-175cm" gives 160 and 175.
							if (key3.equals("age")) {
								cricteria2.put("low_range", value.substring(0, value.indexOf("-")));
								cricteria2.put("up_range",
										value.substring(value.indexOf("-") + 1, value.length()));
							} else if (key3.equals("height")) {
								cricteria2.put("low_range", value.substring(0, value.indexOf("-")));
								cricteria2.put("up_range",
										value.substring(value.indexOf("-") + 1, value.indexOf("-") + 4));
							}

							queryFilters.addElement(cricteria2);
						}
					}
				}
			}

			if (queryFilters.size() > 0) {
				c1.put("queryFilters", queryFilters);
			}

			if (vector2.size() > 0) {
				c1.put("andKeywords", vector2);
			}

			c1.put("cityScriptIndex", AppGlobals.cityId);
		} catch (ParamException ex) {
			ex.printStackTrace();
		}

		System.out.println(c1);
		System.err.println("click here");
		// The parameters travel as text, and the reply is parsed as the cached user-list class.
		ResponseDataParser c = AppGlobals.createJiaoyouRequest("GetJiaoyouPostList", c1.toString(),
				userListClass == null ? (userListClass = loadModelClass("com.oblalor.business.model.UserListResponse")) : userListClass);

		AppGlobals.stats.logEventId(190);
		footerBar.setHandler(requestPostData(c, true, false, _msg, false, false, false, this, true));
		// The request is recorded as the one the loading view follows.
		loadingRequest = currentRequest;
	}

	/**
	 * Acts on the activated item. Carousel: opens the selected advert's link, first asking to log
	 * in when `loginFlag` is "1" and no one is logged in; any exception there is swallowed. Result
	 * row: opens screen 39 with all row ids. Paging buttons: move `pageIndex` and reload. Menu
	 * items and the search button: as handled below.
	 */
	public final void visit(FocusableItem ck) {
		if (ck == photoCarousel) {
			if (photoItems != null)
				try {
					String link;
					if ((link = photoItems[photoCarousel.selected].loginFlag) != null && link.length() > 0
							&& link.equals("1")) {
						if (!AppGlobals.isLoggedIn()) {
							String s = "尚未登录，是否现在就去登录或注册？";
							TextPage page;
							(page = (TextPage) WidgetFactory.createWidget(Commands.textPageType)).setMessage(s);
							page.setLayoutMode(2);
							page.setFooterText(UiStrings.commonButtons[11]);
							page.setFooterHint(UiStrings.commonButtons[12]);
							page.setNavigator(new DialogHandler(this));

							if (this.commandQueue == null) {
								this.commandQueue = new WindowManager();
							}

							this.commandQueue.pushWindow((byte) 0, page, this);
						} else {
							AppGlobals.stats
									.logEvent(362, new Object[] { photoItems[photoCarousel.selected].adId });
							AppPlatform.app.openUrl(photoItems[photoCarousel.selected].linkUrl);
						}
					} else {
						AppGlobals.stats.logEvent(362, new Object[] { photoItems[photoCarousel.selected].adId });
						AppPlatform.app.openUrl(photoItems[photoCarousel.selected].linkUrl);
					}
				} catch (Exception ex) {
				}
		} else if (ck != null && (ck instanceof FriendListItem)) {
			AppGlobals.stats.logEventId(189);
			FriendListItem e2 = (FriendListItem) ck;
			Vector e4 = resultList.children;
			// Ids are collected as strings in list order so the next screen can step through them.
			Vector e3 = new Vector();
			int e5 = 0;
			for (; e5 < e4.size(); e5++) {
				FriendListItem e6 = (FriendListItem) e4.elementAt(e5);
				e3.addElement("" + e6.friend.userId);
			}

			this.currentUserIdBuffer.delete(0, this.currentUserIdBuffer.length());
			this.currentUserIdBuffer.append(e2.friend.userId);
			Hashtable c2;
			(c2 = new Hashtable()).put("currentUserId", this.currentUserIdBuffer);
			c2.put("userIdList", e3);

			if (this.searchResult != null) {
				c2.put("activity_response", this.searchResult);
			}

			this.dispatcher.getNavigator().showScreenWithData(39, c2, true, false);
		}

		if (ck != null && ck.equals(nextPageButton)) {
			showDefault();

			nextPageLoading = false;
			// `pageIndex` changes before the request so the new page number is sent.
			pageIndex = pageIndex + 1;
			loadFriendList(true);
		} else if (this.extraWidgets != null && ck == this.extraWidgets[0]) {
		}

		if (ck != null && ck.equals(prevPageButton)) {
			showDefault();

			prevPageLoading = false;
			pageIndex = pageIndex - 1;
			loadFriendList(true);
		} else if (this.extraWidgets != null && ck == this.extraWidgets[0]) {
		}

		if (this.extraWidgets != null && ck == this.extraWidgets[0]) {
			showDefault();
			// These indexes mirror the gender and height defaults from `setupItem` and `matches`,
			// switching the search to the other gender from page 1.
			if (AppPlatform.getInstance().femaleFlag) {
				genderItem.selectIndex(0);
				defaultItem.selectIndex(7);
			} else {
				genderItem.selectIndex(1);
				defaultItem.selectIndex(4);
			}
			pageIndex = 1;
			loadFriendList(false);
		} else if (this.extraWidgets != null && ck == this.extraWidgets[1]) {
			showDefault();

			if (AppGlobals.isLoggedIn()) {
				openPrompt("确定注销登录？", UiStrings.commonButtons[5], UiStrings.commonButtons[3], Commands.okType,
						Commands.cancelType, false, new LogoutConfirmListener(this));
			} else {
				showDefault();
				this.dispatcher.getNavigator().showScreenWithData(30, null, true, true);
			}
		} else if (this.extraWidgets != null && ck == this.extraWidgets[2]) {
			showDefault();
			loadFriendList(false);
		} else if (this.extraWidgets != null && ck == this.extraWidgets[3]) {
			showDefault();
			returnToRoot();
		} else if (ck != null && ck.equals(searchButton)) {
			returnToRoot();
		}
	}

	/**
	 * Puts `container` in `layers[1]`. Leaving `rootPanel` first records the focused item and the
	 * scroll offset, so it must be called while `rootPanel`'s focus is still current.
	 */
	private void showContainer(ScrollBar container) {
		layers[1] = container;
		if (container.equals(rootPanel)) {
			atRootPage = true;
			footerBar.setRightText("返回首页");
		} else {
			savedFocus = focusManager.getFocused();
			savedScrollOffset = rootPanel.getTop() - rootPanel.getTop2();

			atRootPage = false;
			footerBar.setRightText("返回");
		}
	}

	/**
	 * Shows the search form: `searchPanel` takes `rootPanel`'s bounds and index, and the left text
	 * switches to `menuTitles[5]`, which marks form mode.
	 */
	private void returnToRoot() {
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i).equals(rootPanel)) {
				searchPanel.setBounds2(rootPanel.getLeft2(), rootPanel.getTop2(), rootPanel.getWidth(),
						rootPanel.getHeight());

				children.removeElementAt(i);
				children.insertElementAt(searchPanel, i);
			}
		}
		showContainer(searchPanel);
		footerBar.setLeftText(UiStrings.menuTitles[5]);
		layout();
		dispatcher.repaint();
	}

	/**
	 * Rejects every item.
	 */
	public final boolean accept(FocusableItem ck) {
		return false;
	}

	/**
	 * Shows `s` in a dark dialog with one footer button and `QuitConfirmListener` as navigator;
	 * the window manager is created on first use.
	 */
	public final void onMessage(String s) {
		TextPage page;
		(page = (TextPage) WidgetFactory.createWidget(Commands.textPageType)).setMessage(s);

		FootBar footbar = page.getFooter();
		footbar.setIcon(AppPlatform.imageCache.loadImageCached("/friend/footbar_bg.png", true));
		page.setBgColor(4210752);
		page.setFontColor(16777215);

		page.setFooterText(UiStrings.commonButtons[5]);

		page.setNavigator(new QuitConfirmListener(this));
		if (commandQueue == null) {
			commandQueue = new WindowManager();
		}

		commandQueue.pushWindow((byte) 0, page, this);
	}

	/**
	 * Receives the previous item, the newly chosen item and the combo box. Choosing the custom
	 * range under key 8 or 12 opens screen 37 with "last" and "key". Choosing key 1 or 2 on gender
	 * sets the height default to 7 or 4. Returns false in every case.
	 */
	public final boolean matches(FocusableItem ck, FocusableItem ck1, Object obj) {
		if (ck1 instanceof TextItem) {
			TextItem f2 = (TextItem) ck1;
			TextItem f0 = (TextItem) ck;
			ComboBox AP1 = (ComboBox) obj;

			String key1 = f2.getLabel();
			String text1 = f2.getText();

			if (key1.equals("8") && text1.equals("自定义区间")) {
				Hashtable h0 = new Hashtable();
				if (f0 != null) {
					h0.put("last", f0);
				}

				h0.put("key", AP1);

				dispatcher.getNavigator().showScreenWithData(37, h0, true, false);
			} else if (key1.equals("12") && text1.equals("自定义区间")) {
				Hashtable h1 = new Hashtable();
				if (f0 != null) {
					h1.put("last", f0);
				}

				h1.put("key", AP1);

				dispatcher.getNavigator().showScreenWithData(37, h1, true, false);
			} else if (key1.equals("1") && text1.equals("男")) {
				this.defaultItem.selectIndex(7);
				System.err.println(text1.toString());
			} else if (key1.equals("2") && text1.equals("女")) {
				this.defaultItem.selectIndex(4);
			}
		}

		return false;
	}

	/**
	 * Gaining focus clears `pendingItems` and cancels with true; losing it cancels with false.
	 * Either way every avatar in the list is dropped.
	 */
	public final void onFocusChanged(boolean flag) {
		if (flag) {
			AppGlobals.pendingItems.removeAllElements();
			cancelAllImageRequests(true);

		} else {
			cancelAllImageRequests(false);

		}

		Vector vector = resultList.children;
		for (int i = 0; i < vector.size(); i++) {
			Object component;
			if ((component = vector.elementAt(i)) instanceof FriendListItem) {
				((FriendListItem) component).setAvatar((Image) null);
			}
		}
	}

	/**
	 * Returns null when the store throws, has no entry, holds something other than bytes, or the
	 * bytes fail to decode.
	 */
	private static Image loadCachedImage(String s) {
		Object obj = null;
		Image image = null;
		try {
			obj = AppGlobals.activityImageStore.load(s);
		} catch (Exception exception) {
		}

		if (obj != null && (obj instanceof byte[])) {
			byte[] abyte0 = (byte[]) obj;
			try {
				image = Image.createImage(abyte0, 0, abyte0.length);
			} catch (Exception exception2) {
			}
		}
		return image;
	}

	/**
	 * The request is marked loaded so `readImage` accepts the reply. Priority -1, and the task is
	 * kept in `pendingImageRequests` so cancellation reaches it.
	 */
	private void downloadImage(String s) {
		Task task = new Task((byte) 0, (byte) 2);

		ResponseDataParser request;
		(request = AppGlobals.createRequest(s, null, null, null)).markLoaded(true);

		task.setExtra("net_url", s);
		task.setExtra("force_post", "");
		task.setExtra("give_up_request_when_failing", "");
		task.setExtra("data_dont_call_error", "");
		task.setExtra("thread_type", "IMAGE");
		task.setExtra("data_key", request);
		task.setListener(this);
		task.setPriority((byte) -1);

		pendingImageRequests.addElement(task);
		dispatcher.dispatch(task);
	}

	/**
	 * Each slot URL is checked separately, so a reply whose URL equals several slots fills each of
	 * them. The length guards stop a slot from being written beyond the current `photoItems`
	 * array.
	 */
	public final void onResponseReceived(Object obj, String s, Task task) {
		if (obj != null && s != null && task != null) {
			Image image;
			if (task.getExtra("net_url").equals(photoUrl1)) {
				image = readImage(task, photoUrl1);
				if (photoItems.length > 0) {
					photoItems[0].image = image;
				}
				// The carousel is only built when the slot at the list's last index (the third for
				// longer lists) arrives. For a two-advert list, only the second image's arrival calls
				// applyPhotos.
				if (photoItems.length == 1) {
					applyPhotos();
				}
			}
			if (task.getExtra("net_url").equals(photoUrl2)) {
				image = readImage(task, photoUrl2);
				if (photoItems.length > 1) {
					photoItems[1].image = image;
				}
				if (photoItems.length == 2) {
					applyPhotos();
				}
			}
			if (task.getExtra("net_url").equals(photoUrl3)) {
				image = readImage(task, photoUrl3);
				if (photoItems.length > 2) {
					photoItems[2].image = image;
				}
				if (photoItems.length >= 3) {
					applyPhotos();
				}
			}
			if (task.getExtra("net_url").equals(adImageUrl)) {
				image = readImage(task, adImageUrl);
				if (adItems != null) {
					adItems[0].icon = image;
				}
			}
		}
	}

	/**
	 * While the footer's loading scroll is running, keys go to the base class. Keys 5 and 6 go to
	 * the carousel when it has focus; otherwise they move to the adjacent tab.
	 */
	public final boolean onKey(int i) {
		if (!this.footerBar.isScrollStopped()) {
			return super.onKey(i);
		}
		// left/right go to the carousel while it has focus, otherwise they switch tabs
		if (i != 5 && i != 6 || photoCarousel == null || !this.focusManager.getFocused().equals(photoCarousel)) {
			boolean var1;
			switch (i) {
			case 5:
				host.selectTab(host.selectedIndex - 1);
				var1 = true;
				break;
			case 6:
				host.selectTab(host.selectedIndex + 1);
				var1 = true;
				break;
			default:
				var1 = super.onKey(i);
				break;
			}

			return var1;
		}
		return this.photoCarousel.handleKey(i);
	}

	/**
	 * Decodes only when `data_key` is a loaded `ResponseDataParser`. The bytes are saved under the
	 * URL unless the store already lists that key; a save error is printed and the image is still
	 * returned.
	 */
	private static Image readImage(Task d2, String d4) {
		Image i = null;
		byte[] img;
		DataModel b;
		if ((img = (byte[]) d2.getParam("net_response")) != null
				&& (b = (DataModel) d2.getExtra("data_key")) != null
				&& (b instanceof ResponseDataParser) && b.isLoaded()) {
			i = Image.createImage(img, 0, img.length);

			try {
				if ((AppGlobals.activityImageStore != null)
						&& (AppGlobals.activityImageStore.getKeys() == null || !TextUtil.contains(d4,
								AppGlobals.activityImageStore.getKeys())))
					AppGlobals.activityImageStore.save(img, d4);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		return i;
	}

	/**
	 * Returns early with no result, no positions or no loaded picture; after the first full pass,
	 * it does nothing. For example, with three positions and the second picture missing,
	 * `photoItems` becomes positions 0 and 2, and the carousel gets two images and a rotation
	 * timer.
	 */
	private void applyPhotos() {
		if (searchResult == null || searchResult.topPositions == null) {
			return;
		}
		int n = searchResult.topPositions.length;
		if (n == 0) {
			return;
		}
		int count = 0;
		for (int i = 0; i < n; i++) {
			if (searchResult.topPositions[i].image != null) {
				count++;
			}
		}
		if (count == 0) {
			return;
		}

		if (!photosLayoutDone) {
			photosLayoutDone = true;

			// keep only the adverts whose picture has loaded
			if (count != n) {
				photoItems = new SplashAdvert[count];
				int j = 0;
				for (int i = 0; i < n; i++) {
					if (searchResult.topPositions[i].image != null) {
						photoItems[j] = searchResult.topPositions[i];
						j++;
					}
				}
			} else {
				photoItems = searchResult.topPositions;
			}

			photoContainer.setPadding(0, 2, 0, 2);

			photos = new Image[count];
			for (int i = 0; i < count; i++) {
				photos[i] = photoItems[i].image;
			}

			photoCarousel = new ImageCarousel();
			photoCarousel.setWidth(GameCanvas.getScreenWidth());
			photoCarousel.setImages(photos);
			photoCarousel.setHighlightColor(15610743);
			photoCarousel.layoutImages();
			photoCarousel.setHandler(this);

			photoContainer.addChild(photoCarousel);

			// The focused item is remembered because `layout()` may move focus.
			FocusableItem list = focusManager.getFocused();

			layout();
			rootPanel.layoutChildAt(0);

			if (list != null) {
				focusManager.focusComponent(list);

				int bottom;
				// The focused item is kept above the footer. For example, top 250 + height 40 +
				// carousel 60 - (screen 320 - footer 30) = 60, so the panel shifts by -60.
				if ((bottom = list.getTop() + list.getHeight2() + photoCarousel.getHeight2()
						- (GameCanvas.getScreenHeight() - footerBar.getHeight2())) > 0) {
					rootPanel.shiftY(-bottom);
				}
			}
			dispatcher.repaint();

			// The rotation thread starts only when there are at least two pictures to cycle.
			if (photos.length > 1) {
				this.carouselTimer = new TipRotateThread(this);
				carouselTimer.start();
			}
		}
	}

	/**
	 * Requests adverts for category "1001", sending city "0" when the city id is "-1"; the reply
	 * returns to `onDataReceived` as an advert list. The task is tracked with the image requests,
	 * so cancelling those cancels it too.
	 */
	private void requestArea() {
		Task task;
		(task = new Task((byte) 1, (byte) 2)).setExtra("net_url",
				"http://backend.example/index.php?interface=GetAdverByCategory");

		RequestParams c = new RequestParams();
		try {
			if (AppGlobals.cityId.equals("-1")) {
				c.put("cityScriptIndex", (Object) "0");
			} else
				c.put("cityScriptIndex", AppGlobals.cityId);

			c.put("categoryid", (Object) "1001");
			AppGlobals.fillRequestParams(c);
		} catch (ParamException var6) {
		}

		ResponseDataParser var9 = AppGlobals.createBackendRequest("GetAdverByCategory", c.toString(),
				adListClass == null ? (adListClass = loadModelClass("com.oblalor.business.model.AdListResponse")) : adListClass);

		task.setExtra("data_key", var9);
		task.setExtra("net_post_data", var9.getTitle());
		task.setExtra("give_up_request_when_failing", "");
		task.setExtra("data_dont_call_error", "");
		task.setListener(this);
		pendingImageRequests.addElement(task);
		this.dispatcher.dispatch(task);
	}

	/**
	 * A missing class is rethrown as `NoClassDefFoundError`.
	 */
	private static Class loadModelClass(String s1) {
		try {
			return Class.forName(s1);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Accessors for the dialog listeners and the carousel rotation thread.
	 */
	static Dispatcher getHost(FriendSearchPage page) {
		return page.dispatcher;
	}

	/**
	 * True once the carousel has been built.
	 */
	static boolean isRunning(FriendSearchPage page) {
		return page.photosLayoutDone;
	}

	static SplashAdvert[] getTipItems(FriendSearchPage page) {
		return page.photoItems;
	}

	static ImageCarousel getTipIndex(FriendSearchPage page) {
		return page.photoCarousel;
	}

	static Image[] getTipImages(FriendSearchPage page) {
		return page.photos;
	}

	static boolean isTipPending(FriendSearchPage page) {
		return page.photosLoaded;
	}

	/**
	 * Stores whatever value is passed, not only false.
	 */
	static void clearTipPending(FriendSearchPage page, boolean pending) {
		page.photosLoaded = pending;
	}
}
