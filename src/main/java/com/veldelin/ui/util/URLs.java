/*
 * Holds the service endpoint URLs as static constants, along with _MakeURL, which appends query
 * parameters to a URL. Most constants insert getEnvir's environment prefix between the host label
 * and the domain. Static initialization calls getEnvir once per such field, which works because
 * the prefixes it compares against are compile-time constants. REGISTERREF and the organization id
 * in mobileIndexList are written literally rather than derived.
 */
package com.veldelin.ui.util;

import java.io.Serializable;
import java.util.Map;

public class URLs implements Serializable{

	private static final long serialVersionUID = 1L;

	// ************************动态地址 部分*********************//
	private static final String ALPHA = "alpha.";// 开发地址识别
	private static final String BETA = "beta.";// 测试地址 识别
	private static final String OMEGA = "omega.";// 预生产地址 识别
	private static final String GAMMA = "gamma.";// 压力测试地址 识别
	/**
	 * Each prefix ends in a dot so it slots straight in front of the domain, e.g. BETA turns
	 * mobile.coursehub.example into mobile.beta.coursehub.example.
	 */
	private static final String WWW = "";// 生产地址 识别

	// 获得当前用户信息
	public static final String GET_CURRENT_USER = "http://www." + getEnvir()
			+ "coursehub.example/getCurrentUser.do";

	// 推荐课程接口
	public static final String RECOMMENDCOURSE = "recommendCourse.do?action=list";
	
	
	public static final String BASE_URL = "http://mobile." + getEnvir() + "coursehub.example/";

	//新版的
	public static final String BASE_URL01 = "http://s."+getEnvir()+"coursehub.example/";
	public static final String BASE_URL03 = "http://www."+getEnvir()+"coursehub.example/";
	//当时登陆后穿过去的参数
	public static final String REF="http://www."+getEnvir()+"coursehub.example/login.do";
	//站点注册用到的参数名
	public static final String REGISTERREF="http://www.coursehub.example/";
	

	// 首页地址
	public static final String BASEURL = "http://s." + getEnvir() + "coursehub.example";


	// 官网的链接（发现里面的链接）
	public static final String MObileURL = "http://mobile." + getEnvir()
			+ "coursehub.example/";

	/***
	 * 用户登陆的地址
	 */
	public static final String LoginURL = "http://passport." + getEnvir()
			+ "coursehub.example/";
	/***
	 * 版本更新(在线升级)
	 */
	public static final String UpDate = "http://stat." + getEnvir()
			+ "coursehub.example/client/android/OrgApp/update.xml";

	// 登陆地址
	public static final String LOGIN = "http://www." + getEnvir()
			+ "coursehub.example/login.do";

	// 留言反馈地址
	public static final String FEEDBACK = "http://www." + getEnvir()
			+ "coursehub.example/seekFeedback.do?action=postFeedback&pageUrl=android&content=";

	// 登录:搜索机构
	public static final String searchOrganization = "http://s." + getEnvir()
			+ "coursehub.example/mobile.do?action=searchOrganization";
	// 登陆点击之后(task/trigger)
	public static final String TASK_TIGGER = "http://www." + getEnvir()
			+ "coursehub.example/taskTrigger.do";
	
	// 用户头像
	public static final String USERPHOTOURL = "http://img1."
			+ getEnvir() +"coursehub-img.example/content/pic/accountphoto/";

	// 同步课程
	public static final String SYNC_COURCE = "http://www."
			+ getEnvir() + "coursehub.example/studyProgressForClient.do?";
	//样题的参数 aid
	public static final String	DemoURL="http://www."
			+ getEnvir()+"coursehub.example/exam/examPaper.do?action=findPaperForApp&epId=";

/**
 * 机构id
 */
public static final String organizationId = "907";

/****
 * 课程目录分类
 */
public static final String FIND_COURSE_ATG="http://mobile."+getEnvir() +"coursehub.example/organization.do?action=getOrganizationAllCategoryInfo&start=1&limit=30&orgId=" + organizationId;



/**
 * Here the organization id is written out instead of taken from organizationId, so changing that
 * constant does not update this URL.
 */
public static final String mobileIndexList="http://www."+getEnvir()+"coursehub.example/mobileIndexBanner.do?action=mobileIndexList&organizationId=907";
public static final String indexCourse="http://mobile."+getEnvir() +"coursehub.example/organization.do?action=showCourseListForOrganizationCourse&orgId=" + organizationId;


	/**
	 * 获得完整url
	 * 
	 * @param p_url
	 * @param params
	 * @return
	 */
	public static String _MakeURL(String p_url, Map<String, Object> params) {
		// A '?' is added only if p_url has none; each entry is then appended as &name=value via
		// String.valueOf, so null values become "null" and nothing is URL-encoded, in the map's
		// own key order.
		StringBuilder url = new StringBuilder(p_url);
		if (url.indexOf("?") < 0)
			url.append('?');

		for (String name : params.keySet()) {
			url.append('&');
			url.append(name);
			url.append('=');
			url.append(String.valueOf(params.get(name)));
		}

		return url.toString().replace("?&", "?");
	}

	/**
	 * 用来判断当前软件是什么版本 在层换 开发 测试 其他版本的时候 直接改变识别码(环境字符串) "" 表示是生产发版
	 * 
	 * @return 返回地址相应的环境识别信息
	 */
	private static String getEnvir() {
		// Each branch assigns the value it has just matched, so the result is always the initial
		// value of envir; setting this literal to one of the prefixes switches every URL built
		// from it.
		String envir = "";// 默认 发布版本
		if (envir.equals(ALPHA)) {
			envir = ALPHA;
		} else if (envir.equals(BETA)) {
			envir = BETA;
		} else if (envir.equals(OMEGA)) {
			envir = OMEGA;
		} else if (envir.equals(GAMMA)) {
			envir = GAMMA;
		} else if (envir.equals(WWW)) {
			envir = WWW;
		}
		return envir;
	}
}
