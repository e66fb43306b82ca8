package com.veldelin.ui.activity;

import com.veldelin.ui.domain.Dingzhi_CourseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the user's custom course packages (定制课程).
 */
public class DingzhiActivity extends AbsSubActivity {

	/** Read once by Dingzhi_courseAdapter; only cleared and refilled, never reassigned. */
	public static List<Dingzhi_CourseInfo> dingzhiList = new ArrayList<Dingzhi_CourseInfo>();
}
