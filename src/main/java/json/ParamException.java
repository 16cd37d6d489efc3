package json;

/**
 * Thrown when JSON text cannot be parsed or a request parameter cannot be set. Unchecked, so the
 * lenient getters can be used with or without a try.
 */
public class ParamException extends RuntimeException {

	/**
	 * Parser messages end with the position, as in "',' or '}' expected at character 7".
	 */
	public ParamException(String message) {
		super(message);
	}

}
