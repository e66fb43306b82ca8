/*
 * Serializable recommended-course entry whose fields are all strings, including rank and the
 * several content ids, unlike the integer rank in IndexBanner.
 */
package com.veldelin.app.entity;

import java.io.Serializable;

public class RecommendCourse implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String title;
	public String photoUrl;
	public String type; 
	public String contentId;
	public String courseId;
	public String smallContentId;
	public String rank;
	public String orgName;
	public String orgUserName;
	public String introduce;
}
