/*
 * Both choices pop the category screen's top window and always remove child 4. The back choice
 * then shows screen 44 through the screen's navigator, and the forward choice just repaints.
 */
package app.ui;

import app.ui2.PageNavigator;

final class ScreenCommandListener implements PageNavigator {
    private final CategoryListScreen screen;

    ScreenCommandListener(CategoryListScreen parent) {
        this.screen = parent;
    }

    @Override
    public final boolean hasPrevious() {
    	this.screen.commandQueue.popWindow();
        this.screen.removeChild((byte) 4);
        CategoryListScreen.getNavigator(this.screen).getNavigator().showScreenWithData(44, null, true, false);
        return true;
    }

    @Override
    public final boolean hasNext() {
    	this.screen.commandQueue.popWindow();
        this.screen.removeChild((byte) 4);
        CategoryListScreen.getDispatcher(this.screen).repaint();
        return true;
    }
}
