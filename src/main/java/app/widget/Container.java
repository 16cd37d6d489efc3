/*
 * Component that owns an ordered Vector of children and keeps each child's parent link in step
 * with membership. Layout is handed to ListLayout with this container's alignX and alignY; after
 * relaying from a child index, it asks its own parent to relay from this container, so one change
 * climbs to the root. Moving a container moves its whole subtree, and focus-change notices are
 * passed down to every child.
 */
package app.widget;

import app.ui.ListLayout;

import java.util.Enumeration;
import java.util.Vector;

public abstract class Container extends Component {

    public Vector children = new Vector();
    protected byte alignX;
    protected byte alignY;
    private int spacing;

    /**
     * A null component is ignored. Duplicates are not checked, so adding the same component twice
     * lists it twice.
     */
    public void addChild(Component component) {
        if (component == null) {
            return;
        }
        if (children == null) {
            children = new Vector();
        }
        component.setParent(this);
        children.addElement(component);
    }

    public void removeChild(Component component) {
        if (children == null || component == null) {
            return;
        }
        // The parent link is cleared first; Vector.removeElement then drops only the first
        // occurrence.
        component.setParent(null);
        children.removeElement(component);
    }

    public final void removeAllChildren() {
        if (children == null) {
            return;
        }
        children.removeAllElements();
    }

    public void insertChild(Component component, int index) {
        // An index equal to the current size appends; a negative or larger index leaves the list
        // and the component untouched.
        if (children == null || component == null || index < 0 || children.size() < index) {
            return;
        }
        component.setParent(this);
        children.insertElementAt(component, index);
    }

    public final int getChildCount() {
        return children == null ? 0 : children.size();
    }

    public final Enumeration getChildren() {
        return children == null ? null : children.elements();
    }

    public void layoutChildAt(int n) {
        // A negative alignX or alignY turns layout off for this container, and the parent is then
        // not asked to relayout either.
        if (alignX < 0 || alignY < 0) {
            return;
        }
        // Passes n as the index to relayout from; layoutFromStart passes 0 for the whole list.
        ListLayout.layoutItems(this, n, alignX, alignY);
        if (parent != null) {
            // After this container's own children are laid out, the parent relays from this
            // container's position, and so on up the tree.
            parent.layoutChild(this);
        }
    }

    public final void layoutChild(final Component component) {
        if (children == null || component == null) {
            return;
        }
        int indexOf;
        // A component that is not a direct child causes no layout at all.
        if ((indexOf = children.indexOf(component)) == -1) {
            return;
        }
        layoutChildAt(indexOf);
    }

    public final void layoutFromStart() {
        if (alignX < 0 || alignY < 0) {
            return;
        }
        ListLayout.layoutItems(this, 0, alignX, alignY);
    }

    /**
     * Passes the same flag to each direct child; child containers then pass it further down.
     */
    public void onFocusChanged(boolean pressed) {
        Enumeration e;
        if ((e = this.getChildren()) != null) {
            while (e.hasMoreElements()) {
                Component c;
                (c = (Component) e.nextElement()).onFocusChanged(pressed);
            }
        }
    }

    public final byte getAlignX() {
        return this.alignX;
    }

    public final void setAlignX(byte n) {
        alignX = n;
    }

    public final byte getAlignY() {
        return this.alignY;
    }

    public final void setAlignY(byte n) {
        alignY = n;
    }

    public final void setSpacing(int lineIndex) {
        spacing = lineIndex;
    }

    public final int getSpacing() {
        return this.spacing;
    }

    /**
     * Moves this container and everything in it by (dx, dy); a scrolling panel moves its viewport
     * along (ScrollBar overrides it), where its shiftX/shiftY only scroll the content.
     */
    public void translate(int dx, int dy) {
        shiftX(dx);
        shiftY(dy);
    }

    public void shiftX(int n) {
        // A zero shift returns at once without walking the subtree.
        if (n == 0) {
            return;
        }
        left += n;
        Enumeration e;
        if ((e = this.getChildren()) != null) {
            while (e.hasMoreElements()) {
                Component c;
                // Child containers are moved through translate, so subclass overrides of it apply.
                // translate(n, 0) calls shiftY(0), which returns at once, so only x changes; plain
                // children just get their left moved by n.
                if ((c = (Component) e.nextElement()) instanceof Container) {
                    ((Container) c).translate(n, 0);
                } else {
                    c.setLeft(c.getLeft() + n);
                }
            }
        }
    }

    public void shiftY(int n) {
        if (n == 0) {
            return;
        }
        // Mirrors shiftX for the vertical axis: nested containers receive translate(0, n), and
        // leaves get their top moved.
        top += n;
        Enumeration e;
        if ((e = this.getChildren()) != null) {
            while (e.hasMoreElements()) {
                Component c;
                if ((c = (Component) e.nextElement()) instanceof Container) {
                    ((Container) c).translate(0, n);
                } else {
                    c.setTop(c.getTop() + n);
                }
            }
        }
    }
}
