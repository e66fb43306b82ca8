/*
 * Plain serializable course record with public fields for text, photo, type, post time, owner
 * names and an integer score.
 */
package com.veldelin.app.entity;

import java.io.Serializable;

public class Course implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String title;
	public String description;
	public String coursePhoto;
	public String courseType;
	public String postTime;
	public String serviceType;
	public String username;
	public String screenName;
	public int score;
}
