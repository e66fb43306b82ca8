/*
 * Public-field result of a course purchase and authorization check: flags, time counts and IDs.
 */
package com.veldelin.ui.domain;

/**
 * 功能描述：首先判断课程是否被购买，其次确定是否需要授权
 */

public class ReturnCourseShouquan {
	public boolean isOperSuccess;
	public boolean isSnapshot;
	public int timesLeft;
	public int timesToDeduct;
	public int timesActuallyDeducted;
	public String courseContentId;
	public String courseSnapshotId;
}
