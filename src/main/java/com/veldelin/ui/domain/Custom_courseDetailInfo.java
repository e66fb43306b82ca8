/*
 * Public-field holder for one custom course's type, ID, image, title and study progress.
 */
package com.veldelin.ui.domain;

//定制课程详情
public class Custom_courseDetailInfo {
	public String courseType;//课程类型
	public int courseId;
	public String coursePhoto;//课程图片
	public String courseTitle;//课程名称
	public int studyProgress;
}
