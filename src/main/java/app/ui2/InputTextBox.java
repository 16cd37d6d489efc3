/*
 * Full-screen text entry that edits an InputBox's text. It opens filled with the box's trimmed
 * text; confirm writes the entry back and returns to the previous screen, and cancel returns
 * without writing.
 */
package app.ui2;

import com.oblalor.platform.AppPlatform;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class InputTextBox extends TextBox implements CommandListener {
	private Command cancelCommand;
	private InputBox callback;
	private Displayable previousScreen;
	private Command confirmCommand;

	public InputTextBox(String title, int constraints, int maxChars, InputBox callback,
			Displayable previousScreen, String initialInputMode, String confirmLabel, String cancelLabel) {
		// A null or empty title falls back to a fixed prompt.
		super(title == null || title.length() == 0 ? "请输入：" : title, null, maxChars, constraints);
		if (initialInputMode != null) {
			this.setInitialInputMode(initialInputMode);
		}
		this.callback = callback;
		this.previousScreen = previousScreen;
		// callback must not be null. Under MIDP, setString throws IllegalArgumentException when
		// the text exceeds maxChars or breaks the constraints.
		String defaultText = callback.getText();
		if (defaultText != null) {
			this.setString(defaultText.trim());
		}
		this.confirmCommand = new Command(confirmLabel, Command.OK, 1);
		this.cancelCommand = new Command(cancelLabel, Command.BACK, 1);
		this.addCommand(this.confirmCommand);
		this.addCommand(this.cancelCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(Command cmd, Displayable screen) {
		if (cmd == this.confirmCommand) {
			String input = this.getString();
			this.callback.setText(input);
			AppPlatform.display.setCurrent(this.previousScreen);
		} else if (cmd == this.cancelCommand) {
			AppPlatform.display.setCurrent(this.previousScreen);
		}
	}
}
