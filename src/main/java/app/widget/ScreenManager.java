/*
 * Keeps a history of CompositeScreen pages in an array of stacks and switches the screen shown on
 * the canvas. pushScreen builds a page through the platform page factory, optionally saves the
 * current screen, and installs the new one. The pop and return methods bring saved screens back,
 * resizing them when the canvas size differs. Every switch ends in activate, which hands the
 * screen to the canvas and its items to the Dispatcher.
 */
package app.widget;

import app.core.Dispatcher;
import app.ui2.CompositeScreen;
import com.oblalor.platform.AppPlatform;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

public final class ScreenManager {

    private Dispatcher owner;
    private AppPlatform app;
    /**
     * One history stack per slot, created lazily in pushScreen; the pop methods expect pushScreen
     * to have run first.
     */
    private Stack[] stacks;
    private int currentStack;
    private CompositeScreen current;

    public ScreenManager(Dispatcher dispatcher, AppPlatform platform) {
        this.currentStack = 0;
        this.owner = dispatcher;
        this.app = platform;
    }

    public final CompositeScreen getCurrent() {
        return this.current;
    }

    public final synchronized void showScreen(int pageId, boolean pushCurrent, boolean update) {
        pushScreen(pageId, currentStack, null, pushCurrent, true, false);
    }

    public final synchronized void showScreenWithData(int pageId, Hashtable attrs, boolean pushCurrent, boolean update) {
        pushScreen(pageId, currentStack, attrs, pushCurrent, update, false);
    }

    public final synchronized void popScreen() {
        // An empty or missing stack leaves the current screen in place.
        if (stacks[currentStack] != null && stacks[currentStack].size() > 0 && stacks[currentStack].size() > 0) {
            // The outgoing screen is notified with true before it is dropped; it is not pushed
            // anywhere.
            current.onFocusChanged(true);
            current = (CompositeScreen) stacks[currentStack].pop();

            // A screen whose stored size no longer matches the canvas is resized, hidden and
            // activated again before being shown.
            if (current.getWidth2() != AppPlatform.canvas.getWidth() || current.getHeight2() != AppPlatform.canvas.getHeight()) {
                current.onResize(AppPlatform.canvas.getWidth(), AppPlatform.canvas.getHeight());
                current.onHide();
                current.activate();
            }
            // Restored screens are marked active with true, whereas pushScreen marks new pages
            // with false.
            current.setActive(true);
            activate(current);
        }
    }

    public final synchronized void popScreenWithData(Hashtable data) {
        if (stacks[currentStack] != null && stacks[currentStack].size() > 0 && stacks[currentStack].size() > 0) {
            current.onFocusChanged(true);
            current = (CompositeScreen) stacks[currentStack].pop();

            if (current.getWidth2() != AppPlatform.canvas.getWidth() || current.getHeight2() != AppPlatform.canvas.getHeight()) {
                current.onResize(AppPlatform.canvas.getWidth(), AppPlatform.canvas.getHeight());
                current.onHide();
                current.activate();
            }

            // Data is merged into the restored screen's attributes, and keys in data overwrite
            // existing ones; a screen with no attributes takes the given table itself.
            Hashtable currentData = current.getAttributes();
            if (currentData == null) {
                current.setAttributes(data);
            } else if (data != null) {
                for (Enumeration e = data.keys(); e.hasMoreElements(); ) {
                    Object key = e.nextElement();
                    currentData.put(key, data.get(key));
                }
            }
            current.setActive(true);
            activate(current);
        }
    }

    public final synchronized boolean containsScreen(int pageId, boolean checkStack) {
        if (current.getPageId().intValue() == 43) {
            return true;
        }
        if (stacks[0].size() > 0) {
            for (int n3 = stacks[0].size() - 1; n3 >= 0; --n3) {
                CompositeScreen screen = (CompositeScreen) stacks[0].elementAt(n3);
                if (screen.getPageId().intValue() == 43) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public final synchronized void returnToScreen(int pageId, int someFlag, Hashtable hashtable, boolean update) {
        if (stacks[0] != null && stacks[0].size() > 0 && stacks[0].size() > 0) {
            current.onFocusChanged(true);
            int targetIndex = -1;
            // Searches stack 0 from the top for the most recent screen with this page id; if none
            // is found, nothing more changes.
            for (int n5 = stacks[0].size() - 1; n5 >= 0; --n5) {
                CompositeScreen screen = (CompositeScreen) stacks[0].elementAt(n5);
                if (screen.getPageId().intValue() == pageId) {
                    targetIndex = n5;
                    break;
                }
            }
            if (targetIndex >= 0) {
                // Pops every screen above the target, notifying each, and the next pop removes the
                // target itself. For example, with stack [A, B, C] and target A at 0, C and B are
                // popped here and A becomes current below.
                for (int j = stacks[0].size(), k = targetIndex + 1; k < j; ++k) {
                    current = (CompositeScreen) stacks[0].pop();
                    current.onFocusChanged(true);
                }
                current = (CompositeScreen) stacks[0].pop();
                // A non-null table replaces the target's attributes before any resize or
                // activation.
                if (hashtable != null) {
                    current.setAttributes(hashtable);
                }
                if (current.getWidth2() != AppPlatform.canvas.getWidth() || current.getHeight2() != AppPlatform.canvas.getHeight()) {
                    current.onResize(AppPlatform.canvas.getWidth(), AppPlatform.canvas.getHeight());
                    current.onHide();
                    current.activate();
                }
                current.setActive(update);
                activate(current);
            }
        }
    }

    public final synchronized boolean hasScreen(int pageId) {
        for (int n = 0; n < stacks[currentStack].size(); ++n) {
            CompositeScreen screen = (CompositeScreen) stacks[currentStack].elementAt(n);
            if (screen.getPageId().intValue() == 13) {
                return true;
            }
        }
        return false;
    }

    /**
     * Order matters: the canvas gets the screen first, then the Dispatcher gets its items and
     * repaints, and only then is the screen told to update.
     */
    private void activate(CompositeScreen screen) {
        AppPlatform.canvas.setScreen(screen);
        this.owner.setItems(screen.getItems());
        this.owner.repaint();
        screen.onUpdate();
    }

    public final void pushScreen(int pageId, int stack, Hashtable attrs, boolean pushCurrent, boolean update, boolean clearStack) {
        CompositeScreen page = AppPlatform.pageFactory.createPage(pageId, this.owner, null);
        // Ids without a screen (43, 46) leave the current one in place.
        if (page == null) {
            return;
        }
        // The array is sized by app.getState() when it is missing or too short for the requested
        // slot.
        if (stacks == null || stacks.length <= stack) {
            stacks = new Stack[app.getState()];
        }
        if (stacks[stack] == null) {
            stacks[stack] = new Stack();
        }
        // The outgoing screen is notified only when update is true, and it is saved only when
        // pushCurrent is true.
        if (current != null) {
            if (update) {
                current.onFocusChanged(false);
            }
            if (pushCurrent) {
                stacks[stack].push(current);
            }
        }
        // Clearing happens after the push, so with clearStack the screen just saved is dropped as
        // well.
        if (clearStack) {
            stacks[stack].removeAllElements();
        }
        current = page;
        currentStack = stack;
        // The new page receives attrs, which may be null, and is sized to the canvas before
        // activation.
        current.setAttributes(attrs);
        current.onResize(AppPlatform.canvas.getWidth(), AppPlatform.canvas.getHeight());
        current.activate();
        current.setActive(false);
        (new StringBuffer()).append("ScreenMgr.242>>>").append(current.getClass().getName()).append(", size: ").append(stacks[stack].size()).toString();
        activate(current);
    }
}
