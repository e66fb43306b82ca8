package com.veldelin.ui.activity;

import com.veldelin.ui.domain.Custom_courseDetailInfo;
import com.veldelin.ui.domain.Dingzhifenlei;

import java.util.ArrayList;
import java.util.List;

/**
 * One custom course package: its courses by tab (all, learnt, not learnt) and its category filter.
 */
public class DingzhiDetailActivity extends AbsSubActivity {

	/**
	 * These lists are read once by the adapters and JsonUtil.getfenlei, so they are only cleared
	 * and refilled, never reassigned.
	 */
	public static List<Dingzhifenlei> dingzhifenleilist = new ArrayList<Dingzhifenlei>();
	public static List<Custom_courseDetailInfo> all_courseDetailList = new ArrayList<Custom_courseDetailInfo>();
	public static List<Custom_courseDetailInfo> yes_courseDetailList = new ArrayList<Custom_courseDetailInfo>();
	public static List<Custom_courseDetailInfo> no_courseDetailList = new ArrayList<Custom_courseDetailInfo>();
}
