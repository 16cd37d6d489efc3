/*
 * Single-method callback that is handed a FocusableItem to act on.
 */
package app.ui2;

public interface ComponentVisitor {
   void visit(FocusableItem item);
}
