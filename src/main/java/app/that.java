package app;

/**
 * Widget type codes used by the picker and result screens; the values are those of Commands.
 */
public final class that {

	private that() {
	}

	/** content panel */
	public static final int chk = Commands.FORM_PANEL;
	/** result panel */
	public static final int smsg = Commands.FORM_PANEL;
	/** lists */
	public static final int che = Commands.FORM;
	public static final int dcd = Commands.FORM;
	public static final int indent = Commands.FORM;
	/** labels */
	public static final int tipImage = Commands.TIP_LABEL;
	public static final int ghmsg = Commands.HINT_LABEL;
	public static final int smnMsg = Commands.TEXT_LABEL;
	/** button */
	public static final int btext = Commands.BUTTON;
}
