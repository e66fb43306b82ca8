package com.veldelin.ui.domain;

/**
 * Answer of the course URL request: the media path id, with the server's message and success flag.
 */
public class CourseUrl {
	/**
	 * Path id of the media, the one field read back; null until setPath is called.
	 */
	private String path;
	private String message;
	private boolean success;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
