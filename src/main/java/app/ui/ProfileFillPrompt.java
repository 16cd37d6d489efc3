package app.ui;

import app.ui2.PageNavigator;

/**
 * Handles the two choices of the prompt shown when a private message can only be
 * sent after the profile has been filled in.
 */
final class ProfileFillPrompt implements PageNavigator {

    /**
     * Both choices call closeTopWindow on this page before returning true, so the prompt closes the
     * same way whichever button is pressed.
     */
    private final BaseScreen page;

    ProfileFillPrompt(BaseScreen page) {
        this.page = page;
    }

    /**
     * Only this choice also queues task 32 through the page's dispatcher.
     */
    public boolean hasPrevious() {
        page.closeTopWindow();
        page.getTheme().getNavigator().showScreenWithData(32, null, true, true);
        return true;
    }

    public boolean hasNext() {
        page.closeTopWindow();
        return true;
    }
}
