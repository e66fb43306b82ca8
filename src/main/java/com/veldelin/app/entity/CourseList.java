/*
 * Holds three separately settable course lists (hot, all and recommended), each behind a getter
 * and setter pair.
 */
package com.veldelin.app.entity;

import java.util.List;

public class CourseList {
	
	//热门课程
	List<Course> hotyCourseList;
	
	//所有课程
	List<Course> allCourseList;
	
	//推荐课程
	List<Course> recommandList;

	/**
	 * Getters return the stored list itself, so a caller's changes show up in this object, and a
	 * list that was never set reads as null.
	 */
	public List<Course> getHotyCourseList() {
		return hotyCourseList;
	}

	public void setHotyCourseList(List<Course> hotyCourseList) {
		this.hotyCourseList = hotyCourseList;
	}

	public List<Course> getAllCourseList() {
		return allCourseList;
	}

	public void setAllCourseList(List<Course> allCourseList) {
		this.allCourseList = allCourseList;
	}

	public List<Course> getRecommandList() {
		return recommandList;
	}

	public void setRecommandList(List<Course> recommandList) {
		this.recommandList = recommandList;
	}

}
