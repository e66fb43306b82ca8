package com.veldelin.app;

/**
 * Checked error of the app's network and storage calls (AppContext, ApiClient).
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	public AppException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying I/O or parse error as cause for the stack trace.
	 */
	public AppException(String message, Throwable cause) {
		super(message, cause);
	}
}
