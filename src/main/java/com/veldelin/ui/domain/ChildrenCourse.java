/*
 * Bean for one child course, with all values kept as Strings exactly as set. Being Serializable
 * lets it travel in Intent extras or object streams together with the parent course.
 */
package com.veldelin.ui.domain;

import java.io.Serializable;

/**
 * A child course of a series (package) course.
 */
public class ChildrenCourse implements Serializable {
	/**
	 * Fixed at 1 so serialized copies stay readable after compatible edits; changing or removing a
	 * field's type breaks reading older copies.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String courseTitle;
	private String description;
	private String photoUrl;
	private String snapShotId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getSnapShotId() {
		return snapShotId;
	}

	public void setSnapShotId(String snapShotId) {
		this.snapShotId = snapShotId;
	}
}
