/*
 * Serializable bundle of the banner list, the hot course list and the recommended course list.
 * Each list is a public field that can also be reached through a getter and setter, and both store
 * and return the same reference.
 */
package com.veldelin.app.entity;

import java.io.Serializable;
import java.util.List;

public class IndexBannerList implements Serializable {

	private static final long serialVersionUID = 1L;
	//轮播图
	public List<IndexBanner> bannerList;
	//热门课程
	public List<Course> hotCourseList;
	//推荐课程
	public List<Course> recommandList;
	
	public List<Course> getRecommandList() {
		return recommandList;
	}
	public void setRecommandList(List<Course> recommandList) {
		this.recommandList = recommandList;
	}
	public List<IndexBanner> getBannerList() {
		return bannerList;
	}
	public void setBannerList(List<IndexBanner> bannerList) {
		this.bannerList = bannerList;
	}
	public List<Course> getHotCourseList() {
		return hotCourseList;
	}
	public void setHotCourseList(List<Course> hotCourseList) {
		this.hotCourseList = hotCourseList;
	}

}
