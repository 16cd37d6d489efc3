package app.ui;

import app.ui2.PageNavigator;

/**
 * Navigator for the registration confirm dialog; only its "previous" path takes any action.
 */
final class ConfirmHandler2 implements PageNavigator {
    private final RegisterScreen owner;

    ConfirmHandler2(RegisterScreen owner) {
        this.owner = owner;
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public boolean hasPrevious() {
        // If clearing the form leaves nothing selected, action 4 is run on the owner.
        owner.formContainer.clear();
        if (owner.formContainer.getSelected() == null) {
            owner.handleAction((byte) 4);
        }
        RegisterScreen.getFormArea(owner).refresh();
        return true;
    }
}
