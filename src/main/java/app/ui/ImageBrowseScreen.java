/*
 * Shows a list of remote images one at a time, with previous and next buttons and a position label
 * when there is more than one image. setActive reads the image addresses from the screen
 * attributes, builds the optional navigation widgets and starts the first load. loadCurrentItem
 * requests the entry at selectedIndex, and onDataReceived displays the result, narrowing images
 * wider than the screen, and updates the label and button states. Button presses arrive in visit,
 * which steps from the last committed position and loads again. The busy flag is set in onShow2
 * and cleared at each load, and makes onDataReceived drop results until a new load starts.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.AppGlobals;
import app.Commands;
import app.UiStrings;
import app.core.Dispatcher;
import app.event.DataModel;
import app.ui2.ButtonItem;
import app.ui2.ComponentVisitor;
import app.ui2.FocusableItem;
import app.ui2.ImageItem;
import app.ui2.ScreenWrapper;
import app.ui2.ScrollBar;
import app.ui2.TextLabel;
import app.ui2.WidgetFactory;
import app.widget.Component;
import app.widget.GameCanvas;
import com.oblalor.business.model.ResponseDataParser;

public final class ImageBrowseScreen extends BaseScreen
        implements ComponentVisitor {

    public ImageBrowseScreen(int i, Dispatcher dispatcher) {
        super(i, dispatcher);

        // Cleared here and in every loadCurrentItem call; onShow2 is the only place that sets it.
        busy = false;
        headerImage.setText(UiStrings.menuTitles[12]);
        footerBar.setRightText(UiStrings.commonButtons[2]);
    }

    /**
     * Builds the scrolling body between header and footer with the image view as its first child.
     * The index panel and button row are created here but attached only by setActive, depending on
     * how many entries there are.
     */
    protected final ScrollBar createBody() {
        container = (ScrollBar) WidgetFactory.createWidget(Commands.IMAGE_PANEL);
        container.setBounds2(0, headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - headerImage.getHeight2() - footerBar.getHeight2());
        imageView = new ImageItem();
        imageView.setBgColor(0xf6f7fc);
        container.addChild(imageView);
        contentForm = (ScrollBar) WidgetFactory.createWidget(Commands.INDEX_PANEL);
        contentForm.setBounds2(0, headerImage.getHeight2(), GameCanvas.getScreenWidth(), 0);
        imageArea = (ScrollBar) WidgetFactory.createWidget(Commands.BUTTON_ROW);
        imageArea.setAlignX((byte) 1);
        int i;
        // Each button gets half of the row width left after the left padding and twice the right
        // padding; for a 240-pixel screen with paddings of 4 this is (240 - 4 - 4 - 4) / 2 = 114.
        i = (GameCanvas.getScreenWidth() - imageArea.getPaddingLeft() - imageArea.getPaddingRight() - imageArea.getPaddingRight()) / 2;
        indexLabel = (TextLabel) WidgetFactory.createWidget(Commands.INDEX_LABEL);
        prevButton = (ButtonItem) WidgetFactory.createWidget(Commands.NAV_BUTTON);
        prevButton.setWidth(i);
        prevButton.setText(UiStrings.pageNavLabels[0]);
        // The screen receives button activations through visit.
        prevButton.setHandler(this);
        imageArea.addChild(prevButton);
        nextButton = (ButtonItem) WidgetFactory.createWidget(Commands.NAV_BUTTON);
        nextButton.setWidth(i);
        nextButton.setText(UiStrings.pageNavLabels[1]);
        nextButton.setHandler(this);
        imageArea.addChild(nextButton);
        container.scrollTo(0);
        return container;
    }

    /**
     * This screen has no options menu.
     */
    protected final ScreenWrapper createMenu() {
        return null;
    }

    public final void onDataReceived(Object obj, DataModel datamodel) {
        // A null result is treated as an undecodable image: the loading ticker stops, a fixed
        // message is shown, and the previous image stays on screen.
        if (obj == null) {
            footerBar.stopScroll();
            showMessage("\u975E\u6CD5\u56FE\u7247\u683C\u5F0F");
            return;
        }
        // Results that arrive after onShow2 has set busy are discarded until the next
        // loadCurrentItem clears it.
        if (busy)
            return;
        Image image = (Image) obj;
        // Commits the requested position as the base for the next navigation step.
        index2 = selectedIndex;
        // Images wider than the screen are rebuilt at screen width and their original height;
        // narrower images are shown unchanged.
        if (image.getWidth() > GameCanvas.getScreenWidth()) {
            int i = GameCanvas.getScreenWidth();
            image.getHeight();
            Image image1 = image;
            int j = i;
            int k = image.getWidth();
            int i1 = image1.getHeight();
            image = Image.createImage(j, i1);
            Graphics graphics = image.getGraphics();
            // shrink horizontally to the screen width by copying one sampled column per pixel
            for (int j1 = 0; j1 < j; j1++) {
                graphics.setClip(j1, 0, 1, i1);
                // With a one-pixel clip at column j1, shifting the source left by (j1*k)/j - j1
                // places source column (j1*k)/j under the clip; for k = 480 and j = 240,
                // destination column 10 shows source column 20. Anchor 20 is TOP|LEFT.
                graphics.drawImage(image1, j1 - (j1 * k) / j, 0, 20);
            }

        }
        imageView.setImage(image);
        shownIndex = index2;
        // The label shows a one-based position and the total: shownIndex 2 with 5 entries gives 3
        // and 5 between the fixed label pieces.
        indexLabel.setText((new StringBuffer()).append(UiStrings.pageCountLabels[0]).append(shownIndex + 1).append(UiStrings.pageCountLabels[1]).append(items2.size()).append(UiStrings.pageCountLabels[2]).toString());
        // Both buttons are first reset to the enabled look, then at most one is disabled below.
        prevButton.setFocusable(true);
        prevButton.setFontColor(0x6694e2);
        prevButton.setBgColor(0xc2cff1);
        nextButton.setFocusable(true);
        nextButton.setFontColor(0x6694e2);
        nextButton.setBgColor(0xc2cff1);

        // Only one end is checked per call, and the first position takes precedence. Focus is
        // moved off a button before it is made unfocusable, so focus does not stay on a disabled
        // button.
        if (shownIndex == 0) {
            if (prevButton.isFocused())
                focusManager.focusNext();
            prevButton.setFocusable(false);
            prevButton.setBgColor(0xd6d6d6);
            prevButton.setFontColor(0x666666);
        } else
        if (shownIndex == items2.size() - 1) {
            if (nextButton.isFocused())
                focusManager.focusPrevious();
            nextButton.setFocusable(false);
            nextButton.setBgColor(0xd6d6d6);
            nextButton.setFontColor(0x666666);
        }
        container.scrollTo(0);
        footerBar.stopScroll();
        dispatcher.repaint();
    }

    /**
     * Expects the data attribute to hold a Vector of String addresses; flag is not used.
     */
    public final void setActive(boolean flag) {
        items2 = (Vector) attributes.get("data");
        // With more than one entry, the index panel and button row are attached, the previous
        // button starts disabled, and focus goes to next. A single entry gets only the index
        // panel, without its label, and no buttons.
        if (items2.size() > 1) {
            selectedIndex = index2 = 0;
            indexLabel.setWidth(GameCanvas.getScreenWidth() - (contentForm.getPaddingLeft() << 1));
            // shownIndex still holds its earlier value here; onDataReceived rewrites the label
            // once the image arrives.
            indexLabel.setText((new StringBuffer()).append(UiStrings.pageCountLabels[0]).append(shownIndex + 1).append(UiStrings.pageCountLabels[1]).append(items2.size()).append(UiStrings.pageCountLabels[2]).toString());
            indexLabel.setAlign(2);
            indexLabel.setMode(0);
            contentForm.addChild(indexLabel);
            container.addChild((Component) contentForm);
            container.addChild((Component) imageArea);
            layout();
            focusManager.focusPrevious();
            prevButton.setFocusable(false);
            prevButton.setBgColor(0xd6d6d6);
            prevButton.setFontColor(0x666666);
            focusManager.focusComponent(nextButton);
        } else {
            container.addChild((Component) contentForm);
        }
        container.scrollTo(0);
        loadCurrentItem();
    }

    /**
     * Starts the fetch of the address at selectedIndex. It clears busy, starts the footer loading
     * ticker, whose running state visit uses as its guard, starts the dispatcher timer and hands
     * the handle from requestData to the footer. selectedIndex must lie within items2.
     */
    private void loadCurrentItem() {
        busy = false;
        footerBar.startScroll(UiStrings.loadingMessages[1]);
        dispatcher.startTimer();
        String s = (String) items2.elementAt(selectedIndex);

        ResponseDataParser responsedataparser = AppGlobals.createRequest(s, null, null, null);
        responsedataparser.markLoaded(true);
        footerBar.setHandler(requestData(responsedataparser, true, false, true, true, false));
    }

    /**
     * Action 1 is reported as handled without doing anything; every other action is reported as
     * not handled.
     */
    protected final boolean handleAction(int i) {
        if (i == 1)
            return true;
         else
            return false;
    }

    public final void visit(FocusableItem focusableitem) {
        // Presses are ignored while the footer ticker runs, from the start of a load until
        // onDataReceived stops it.
        if (!footerBar.isScrollStopped())
            return;
        if (focusableitem == prevButton) {
            // Steps are taken from index2, the last committed position, not from selectedIndex:
            // when position 2 is shown, next requests 3. Any other item reloads the current
            // selectedIndex.
            selectedIndex = index2;
            selectedIndex--;
        } else
        if (focusableitem == nextButton) {
            selectedIndex = index2;
            selectedIndex++;
        }
        loadCurrentItem();
        container.scrollTo(0);
        container.scrollTo(0);
    }

    /**
     * Resets the navigation base to the displayed position and sets busy, so any image still
     * arriving is dropped.
     */
    public final void onShow2() {
        index2 = shownIndex;
        busy = true;
    }

    /**
     * Reapplies the layout for a new screen size. Here the button width is half the screen minus
     * the left padding, half the right padding and 8; for 240 pixels with paddings of 4 that is
     * 120 - 4 - 2 - 8 = 106.
     */
    public final void onResize(int i, int j) {
        super.onResize(i, j);
        container.setBounds2(0, headerImage.getHeight2(), GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - headerImage.getHeight2() - footerBar.getHeight2());
        indexLabel.setWidth(GameCanvas.getScreenWidth());
        prevButton.setWidth((GameCanvas.getScreenWidth() >> 1) - imageArea.getPaddingLeft() - (imageArea.getPaddingRight() >> 1) - 8);
        nextButton.setWidth((GameCanvas.getScreenWidth() >> 1) - imageArea.getPaddingLeft() - (imageArea.getPaddingRight() >> 1) - 8);
        imageArea.setBounds2(0, headerImage.getHeight2(), GameCanvas.getScreenWidth(), prevButton.getHeight2() + imageArea.getPaddingTop());
        imageArea.scrollTo(0);
        contentForm.setBounds2(0, headerImage.getHeight2(), GameCanvas.getScreenWidth(), 0);
        contentForm.scrollTo(0);
        container.scrollTo(0);
    }

    private ButtonItem prevButton;
    private ButtonItem nextButton;
    private TextLabel indexLabel;
    private ScrollBar container;
    private ScrollBar contentForm;
    private ScrollBar imageArea;
    private ImageItem imageView;
    /**
     * Position whose image is on screen and in the label.
     */
    private int shownIndex;
    /**
     * Image addresses taken from the data attribute.
     */
    private Vector items2;
    /**
     * Position requested by loadCurrentItem.
     */
    private int selectedIndex;
    /**
     * When true, onDataReceived ignores incoming images.
     */
    private boolean busy;
    /**
     * Base for navigation steps; copied from selectedIndex when an image arrives and from
     * shownIndex in onShow2.
     */
    private int index2;
}
