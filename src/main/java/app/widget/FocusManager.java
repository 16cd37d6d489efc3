/*
 * Keeps a flat, ordered list of the FocusableItem leaves found by walking containers depth first,
 * plus an index naming the focused entry. Navigation moves that index, skips entries whose
 * isFocusable is false, and reports the change to the new and the old item through setFocused with
 * a mode: 0 from focusNext, 1 from focusPrevious, and 2 from reset and the direct jumps. Inserting
 * and removing entries adjust the index so that it stays on the same item where possible. The list
 * must exist, created by reset or addComponent, before addContainer, focusCurrent or the
 * navigation methods run, since they read it without creating it.
 */
package app.widget;

import app.ui2.FocusableItem;

import java.util.Vector;

public final class FocusManager {

    private Vector components;
    /**
     * Index into components of the focused entry; it can fall outside the list, so readers such as
     * getFocused check the range.
     */
    private int index;

    /**
     * On a second or later call, the focused item is told it lost focus (mode 2) before the list
     * is emptied; the index always returns to 0.
     */
    public final void reset() {
        if (this.components == null) {
            this.components = new Vector();
        } else {
            FocusableItem focused;
            if ((focused = getFocused()) != null) {
                focused.setFocused(false, 2);
            }
            this.components.removeAllElements();
        }
        this.index = 0;
    }

    /**
     * Empties the list without unfocusing anything and without resetting the index.
     */
    public final void clearComponents() {
        if (this.components != null) {
            this.components.removeAllElements();
        }
    }

    public final void focusCurrent() {
        final int size = this.components.size();
        // Clamps the index into the list before focusing. For example, index 5 with 3 entries
        // becomes 2; with an empty list it becomes -1 and nothing is focused.
        this.index = ((this.index < 0) ? 0 : ((this.index >= size) ? (size - 1) : this.index));
        if (size > 0) {
            final FocusableItem focusableItem;
            (focusableItem = (FocusableItem) this.components.elementAt(this.index)).setFocused(true, 0);
        }
    }

    /**
     * Depth-first walk that appends only children that are FocusableItem and not containers, in
     * child order; it relies on components already existing.
     */
    public final void addContainer(final Container container) {
        final Container container2 = container;
        Vector children;
        if ((children = container.children) != null) {
            for (int n = 0; n < children.size(); ++n) {
                Component component;
                if ((component = (Component) children.elementAt(n)) instanceof Container) {
                    this.addContainer((Container) component);
                } else if (component instanceof FocusableItem) {
                    this.components.addElement(component);
                }
            }
        }
    }

    /**
     * Like addContainer, but it accepts a single leaf as well and creates the list on first use; a
     * null component is ignored.
     */
    public final void addComponent(final Component component) {
        if (component == null) {
            return;
        }
        if (component instanceof Container) {
            final Container container;
            final Vector children;
            if ((children = (container = (Container) component).children) != null) {
                for (int n = 0; n < children.size(); ++n) {
                    this.addComponent((Component) children.elementAt(n));
                }
            }
        } else if (component instanceof FocusableItem) {
            if (this.components == null) {
                this.components = new Vector();
            }
            this.components.addElement(component);
        }
    }

    public final void removeComponent(final Component component) {
        if (component == null) {
            return;
        }
        if (component instanceof Container) {
            final Vector children;
            if ((children = ((Container) component).children) != null) {
                for (int i = 0; i < children.size(); ++i) {
                    this.removeComponent((Component) children.elementAt(i));
                }
            }
        } else if (this.components != null && component instanceof FocusableItem) {
            // Removing the focused entry moves focus first. If it is not the first entry, focus
            // moves backward; otherwise focus moves forward and the index is lowered by one,
            // because the removal shifts later entries down. For example, with focus at 0 and the
            // next focusable entry at 2, focusNext sets the index to 2, the decrement makes it 1,
            // and after the removal that item sits at 1.
            if (this.components.indexOf(component) == this.index) {
                if (this.index > 0) {
                    this.focusPrevious();
                } else if (this.focusNext()) {
                    --this.index;
                }
            } else if (this.components.indexOf(component) <= this.index) {
                --this.index;
            }
            this.components.removeElement(component);
        }
    }

    public final void insertComponent(final Component component, final int n) {
        if (component == null) {
            return;
        }
        if (component instanceof Container) {
            final Container container;
            final Vector children;
            if ((children = (container = (Container) component).children) != null) {
                // Children are inserted in reverse at the same position, so they keep their order:
                // for children A and B at n = 2, B goes to 2, then A goes to 2 and pushes B to 3.
                for (int i = children.size() - 1; i >= 0; --i) {
                    this.insertComponent((Component) children.elementAt(i), n);
                }
            }
        } else if (component instanceof FocusableItem) {
            if (this.components == null) {
                this.components = new Vector();
            }
            // Only a position within 0 to size minus 1 is accepted, so this cannot append or
            // insert into an empty list; other values insert nothing.
            if (n < 0 || n >= this.components.size()) {
                new StringBuffer().append(getClass().getName())
                        .append("focus Exception,focus is null,but oldComponent is not").toString();
                return;
            }
            this.components.insertElementAt(component, n);
            // Inserting at or before the focused entry pushes it up by one, so the index is raised
            // to keep it on the same item.
            if (n <= this.index) {
                ++this.index;
            }
        }
    }

    public final Vector getComponents() {
        return this.components;
    }

    public final FocusableItem getFocused() {
        if (this.components != null && this.components.size() > 0 && this.index >= 0 && this.index < this.components.size()) {
            return (FocusableItem) this.components.elementAt(this.index);
        }
        return null;
    }

    public final boolean focusNext() {
        // Already on the last entry (or past it) means there is nowhere to go, and false is
        // returned without any setFocused call.
        if (this.index >= this.components.size() - 1) {
            return false;
        }
        final int index = this.index;
        FocusableItem focusableItem;
        do {
            ++this.index;
            focusableItem = (FocusableItem) this.components.elementAt(this.index);
        } while (!focusableItem.isFocusable() && this.index < this.components.size() - 1);
        if (!focusableItem.isFocusable()) {
            // Reaching the end without a focusable entry restores the old index, and focus stays
            // where it was.
            this.index = index;
            return false;
        }
        // The new item is focused before the old one is told it lost focus, both with mode 0.
        focusableItem.setFocused(true, 0);
        ((FocusableItem) this.components.elementAt(index)).setFocused(false, 0);
        return true;
    }

    public final boolean focusPrevious() {
        // Mirror of focusNext, stepping toward index 0 and using mode 1 for both notices.
        if (this.index <= 0) {
            return false;
        }
        final int index = this.index;
        FocusableItem focusableItem;
        do {
            --this.index;
            focusableItem = (FocusableItem) this.components.elementAt(this.index);

        } while (!focusableItem.isFocusable() && this.index > 0);
        if (!focusableItem.isFocusable()) {
            this.index = index;
            return false;
        }
        focusableItem.setFocused(true, 1);
        ((FocusableItem) this.components.elementAt(index)).setFocused(false, 1);
        return true;
    }

    public final boolean selectPrevious() {
        return this.focusPrevious();
    }

    public final boolean selectNext() {
        return this.focusNext();
    }

    /**
     * Focuses the first focusable entry of the given vector with mode 2, without touching any
     * FocusManager index; it returns true even when no entry is focusable.
     */
    public static boolean focusFirst(Vector items) {
        Vector list = items;
        for (int n = 0; n < list.size(); ++n) {
            FocusableItem focusableItem = (FocusableItem) list.elementAt(n);
            if (focusableItem.isFocusable()) {
                focusableItem.setFocused(true, 2);
                break;
            }
        }
        return true;
    }

    public final boolean focusComponent(final FocusableItem focusableItem) {
        int indexOf;
        if ((indexOf = this.components.indexOf(focusableItem)) == -1) {
            return false;
        }
        // The previous entry is unfocused first, even when it is the same item that is about to be
        // focused again.
        if (this.index >= 0 && this.index < this.components.size()) {
            ((FocusableItem) this.components.elementAt(this.index)).setFocused(false, 2);
        }
        this.index = indexOf;
        focusableItem.setFocused(true, 2);
        return true;
    }

    /**
     * Same as focusComponent, but the caller picks the mode passed to both setFocused calls.
     */
    public final boolean focusComponentWithMode(final FocusableItem focusableItem, final int n) {
        int indexOf;
        if ((indexOf = this.components.indexOf(focusableItem)) == -1) {
            return false;
        }
        if (this.index >= 0 && this.index < this.components.size()) {
            ((FocusableItem) this.components.elementAt(this.index)).setFocused(false, n);
        }
        this.index = indexOf;
        focusableItem.setFocused(true, n);
        return true;
    }

    /**
     * Jumps straight to a position, unfocusing the old entry and focusing the new one with mode 2;
     * an out-of-range position returns false and changes nothing.
     */
    public final boolean focusIndex(final int index) {
        if (index < 0 || index >= this.components.size()) {
            return false;
        }
        if (this.index >= 0 && this.index < this.components.size()) {
            ((FocusableItem) this.components.elementAt(this.index)).setFocused(false, 2);
        }
        ((FocusableItem) this.components.elementAt(this.index = index)).setFocused(true, 2);
        return true;
    }

    /**
     * Moves the index without any setFocused call, so no item is told about the change; an item
     * not in the list leaves the index as it was.
     */
    public final void focusSilently(final FocusableItem focusableItem) {
        if (this.components.contains(focusableItem)) {
            this.index = this.components.indexOf(focusableItem);
        }
    }
}
