package com.pelvavex.android.onlineexamination.syyh.utils;

/**
 * Thrown by HttpUtil.getData when there is no network or the server can't be reached.
 */
public class OffNetException extends Exception {

	public OffNetException(Throwable cause) {
		super(cause);
	}
}
