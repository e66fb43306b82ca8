/*
 * Public-field holder for a custom course summary: progress and study time are strings, while the
 * course counts are ints.
 */
package com.veldelin.ui.domain;

//定制课程
public class Dingzhi_CourseInfo {
	public int course_id;
	public String customCourseName;
	public String studyProgress;
	public String studyTime;
	public int orgId;
	public String itemType;
	public String photoUrl;
	public int itemId;
	public int courseCount;
	public int completeCourseCount;
}
