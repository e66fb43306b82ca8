package com.veldelin.app.entity;

import java.io.Serializable;

/**
 * A second- or third-level course category: its id and title.
 */
public class FindCourseSecondBean implements Serializable {

	/**
	 * Fixed UID keeps saved or passed instances readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
