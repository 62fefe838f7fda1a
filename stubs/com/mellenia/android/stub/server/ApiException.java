// Stand-in for the app's own HTTP server (/api/<Controller>/<Action>), which can't be had here:
// an error answer of that server, sent as {"ret_code":<code>,"ret_data":"<message>"}.
package com.mellenia.android.stub.server;

/**
 * An error answer of an endpoint: the code goes to ret_code, the message to ret_data.
 */
public class ApiException extends Exception {

	/** A parameter is missing or wrong. */
	public static final int BAD_PARAM = 400;
	/** Unknown path, or the record asked for does not exist. */
	public static final int NOT_FOUND = 404;
	/** The handler failed. */
	public static final int SERVER_ERROR = 500;
	/** The call needs a login and the SESSIONID is missing or unknown. */
	public static final int NOT_LOGIN = 2100;

	private final int mCode;

	/**
	 * @param code ret_code of the answer
	 * @param message ret_data of the answer
	 */
	public ApiException(int code, String message) {
		super(message);
		mCode = code;
	}

	/**
	 * @return ret_code of the answer
	 */
	public int getCode() {
		return mCode;
	}
}
