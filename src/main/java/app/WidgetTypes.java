package app;

/**
 * Widget type codes used by the login and splash screens; the values are those of Commands.
 */
public final class WidgetTypes {

	private WidgetTypes() {
	}

	/**
	 * These are aliases only: each value follows its Commands constant, so changing it there
	 * changes it here.
	 */
	public static final int scrollPanel = Commands.LOGIN_PANEL;
	public static final int groupPanel = Commands.PANEL;
	public static final int imagePanel = Commands.IMAGE_PANEL;
	public static final int textInput = Commands.USERNAME_INPUT;
	public static final int passwordInput = Commands.PASSWORD_INPUT;
	public static final int button = Commands.BUTTON;
	public static final int messageDialog = Commands.MESSAGE_DIALOG;
}
