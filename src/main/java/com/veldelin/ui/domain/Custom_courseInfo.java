package com.veldelin.ui.domain;

//定制课程
public class Custom_courseInfo {
	public String courseTitle; // 课程名称
	public String courseType;// 课程类型
	public String coursePhoto; // 课程图片
	public int courseId; // 课程id
	/**
	 * This is an int count of lectures, while Dingzhi_CourseInfo keeps studyProgress as a String.
	 */
	public int studyProgress; // 学习到第几讲
	public int courseSnapshotInfoId;
}
