package com.veldelin.ui.domain;

/**
 * Outcome of adding a course to the favourites: the message to show and whether it succeeded.
 */
public class Collect {

	private String message;
	/**
	 * False until set, so an unfilled answer reads as a failure.
	 */
	private boolean success;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
