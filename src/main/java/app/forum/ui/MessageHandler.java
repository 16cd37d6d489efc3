package app.forum.ui;

/**
 * Receives one text message (input text, a chosen value or a status line).
 */
public interface MessageHandler {

	/**
	 * Takes one string; what it holds depends on the caller.
	 */
	void onMessage(String message);
}
