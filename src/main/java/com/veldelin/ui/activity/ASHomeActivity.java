/*
 * Home screen of the course app: it shows a banner, course channels and a paged course list, and
 * on start it logs in again with the saved account. onCreate shows an offline panel when there is
 * no network. Otherwise it may start a background login, then calls initRecommandCourseData, whose
 * success sends 100 to mHandler; that runs initCourseData, which fills list1 and builds the header
 * and adapter. Reaching the list bottom loads further pages through getKnowledgeBase with
 * WHAT_DID_MORE. A login result code of 0 makes mHandler upload offline favourites and sync the
 * authorization counts with buildJson and sendjson.
 */
package com.veldelin.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.app.AppContext;
import com.veldelin.app.AppException;
import com.veldelin.app.entity.Constants;
import com.veldelin.app.entity.CourseList;
import com.veldelin.app.entity.IndexBannerList;
import com.veldelin.ui.activity.adapter.AsHomeAdapter;
import com.veldelin.ui.activity.adapter.MyListAdapter;
import com.veldelin.ui.domain.CourseUrl;
import com.veldelin.ui.domain.FavoriteInfo;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.domain.ReturnCourseShouquan;
import com.veldelin.ui.download.Dao;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.JsonUtil;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.widget.BannerFragment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.ysedu.com.R;

public class ASHomeActivity extends AbsSubActivity implements
		OnTouchListener, Constants, OnScrollListener{
	
	private String username,password;
	private ListView listView ;
	private View moreView;//底部布局
	public static boolean enclick=true;
	/**
	 * Set by onScroll when the last row is on screen; onScrollStateChanged loads the next page
	 * only while this is true.
	 */
	private boolean isBottom;//判断是否到ListView底部
	private static final int WHAT_DID_MORE = 22;
	/**
	 * Course rows shown by the list adapter; only the main thread changes it, through
	 * mHandler.post in getKnowledgeBase, so the adapter never sees a half-applied change.
	 */
	private List<KnowledgeBaseInfo> list1 = new ArrayList<KnowledgeBaseInfo>();
	/** 接口传值 Start*/
	public int min = 0;
	/**
	 * Page size: each load asks for this many rows, and start advances by it.
	 */
	public int limit = 5;
	/**
	 * Offset of the next page; onScrollStateChanged raises it by limit before each load, so 0
	 * becomes 5, then 10.
	 */
	public int start = 0;
	public int i = 0;
	public String type="";
	public String ti = "";
	public String st = "";
	private String tag;
	private String OrgId;
	/** 接口传值 End*/
	
	public  MyListAdapter  kba;
	private AppContext appContext;
	
	private String mTitle = "全部网课";
	private String url3;
	
	/**
	 * While false, getKnowledgeBase picks its URL from mTitle instead of the organization list.
	 */
	private boolean isJG =false;
	private int havemin =0; 
	private String allCourseUrl = URLs.indexCourse;
	boolean flag=false;
	/**
	 * Results of the authorization sync parsed in case 0; entries are appended there and then
	 * written back through dao.
	 */
	private List<ReturnCourseShouquan> list = new ArrayList<ReturnCourseShouquan>();
	private Cursor cursor;
	private String json;
	private Dao dao;
	private LinearLayout home_loadview;
	private String content = null;
	/**
	 * Set when the offline panel is tapped, so that the finished reload opens a fresh
	 * ASHomeActivity.
	 */
	private boolean bo;
	private CourseUrl m_courseurl;
	private ScheduledExecutorService scheduledExecutorService;
	private static final String TAG = "ASHomeActivity";
	private ImageView homeBtn2;
	private ImageView homeBtn1;
	private ImageView homeBtn3;
	/**
	 * Banner, recommended and hot-course data. It stays null until the first banner load succeeds,
	 * and onResume uses that to choose between the error panel and the list.
	 */
	private IndexBannerList parseRecommendCourse;
	private LinearLayout home_header1;

	/**
	 * Main-thread dispatcher. Cases 0 to 4 are the login codes from userlogin, 100 follows a
	 * banner load, WHAT_DID_MORE and -3 end page loads, and NETWORK_ERROR swaps the list for the
	 * offline panel.
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint({ "ParserError", "ParserError", "ParserError" }) @Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				initCourseData();
				break;
			case 1:
				UIHelper.ToastMessage(ASHomeActivity.this, "登录失败,请检查用户名和密码");
				break;
			case 2:
				UIHelper.ToastMessage(ASHomeActivity.this, "登录失败,请检查网络");
				break;
			case 3:
				UIHelper.ToastMessage(ASHomeActivity.this, "此版本的使用暂不支持外训机构/内训!");
				break;
			case 4:
				UIHelper.ToastMessage(ASHomeActivity.this, "此版本的使用暂不支持外训机构/内训!");
				break;
			case 0:
				// Mark the session as logged in, then report a result so that a caller started for
				// result is notified.
				appContext.setProperty("true", "true");
				appContext.setLogin(true);
				appContext.setProperty("isLogin", "true");
				Intent intent = new Intent();
				intent.putExtra("course_detail_result", "course_detail_result");
				setResult(0, intent);
				
				uploadLocalCollectionm();
				
				// Read the saved authorization rows of this user and send them on a pool thread;
				// the reply's timesLeft per course is written back through dao.
				cursor  =dao.searchshouquanleft(username);
				try {
					json = buildJson(cursor);

					ThreadPoolUtil.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							String returninfo=sendjson(json,appContext.getProperty("cookie"));
							try {
								// sendjson returns an empty string on failure, which makes this
								// constructor throw a JSONException that is caught below, so
								// nothing is updated.
								JSONObject jsonRe=new JSONObject(returninfo);
								JSONArray jsonArray =jsonRe.getJSONObject("deductOperList").getJSONArray("list");
								for(int i=0;i<jsonArray.length();i++){
									JSONObject jsonObject2 =(JSONObject)jsonArray.opt(i);ReturnCourseShouquan ki=new ReturnCourseShouquan();
									ki.courseContentId=jsonObject2.getString("courseContentId");
									ki.timesLeft=jsonObject2.getInt("timesLeft");
									list.add(ki);
								}
								for(int i=0;i<list.size();i++){
									dao.updateshouquanbycourseid(list.get(i).timesLeft, list.get(i).courseContentId);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case WHAT_DID_MORE:
				if (list1.size() == 0) {
						if (appContext.isNetworkConnected())
							UIHelper.ToastMessage(ASHomeActivity.this,
									"暂无此内容...");
						else
							UIHelper.ToastMessage(ASHomeActivity.this,
									R.string.network_not_connected);
				}
				// Hiding the footer again lets the next bottom reach start a new load.
				moreView.setVisibility(View.GONE);
				listView.requestLayout();
				kba.notifyDataSetChanged();
				break;
			case -3:
				// 通知listView数据改变
				if (list1.size() != 0) {
					UIHelper.ToastMessage(ASHomeActivity.this, "没有更多数据！");
					// The footer is shrunk but stays VISIBLE, so onScrollStateChanged skips
					// further loads once the server reports no more rows.
					LayoutParams lp = new LayoutParams(1, 1);
					moreView.setLayoutParams(lp);
					listView.requestLayout();
					kba.notifyDataSetChanged();
				} else
					UIHelper.ToastMessage(ASHomeActivity.this, "无法加载数据");
				break;
			case -4:// 网络异常
				Toast.makeText(ASHomeActivity.this, "服务器异常！", 3000).show();
				moreView.setVisibility(View.GONE);
				break;
			case NETWORK_ERROR:
				DialogHelper.dismissSearchToast();
				findViewById(R.id.as_home_lsitview_parentlayout).setVisibility(View.GONE);
				findViewById(R.id.home_loadview).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.network_error_msg)).setText(Html.fromHtml("网络连接失败,试试下载课程,没网也能看免费课程哦!"));
				break;
			}
		}
	};
	
	/**
	 * 上传本地收藏
	 */
	private void uploadLocalCollectionm() {
		try {
			final ArrayList<FavoriteInfo> localCollection=appContext.getLocalCollection();
			// No stored favourites means there is nothing to upload.
			if(localCollection==null){
				return;
			}
			new Thread(){
				public void run() {
					// the courses that fail to upload stay in the local collection
					ArrayList<FavoriteInfo> failed = new ArrayList<FavoriteInfo>();
					for (FavoriteInfo favoriteInfo : localCollection) {
						String url = URLs.BASE_URL03 +"/changeFavorite.do?action=addCourseToFavourite&id="+favoriteInfo.id;
						try {
							appContext.addcourseFavorite(url);
						} catch (AppException e) {
							e.printStackTrace();
							failed.add(favoriteInfo);
						}
					}
					// Only the favourites whose upload threw stay saved under "localc"; if every
					// upload works, the local collection ends empty.
					appContext.clearLocalCollection();
					if (!failed.isEmpty()) {
						appContext.saveObject(failed, "localc");
					}
				};
			}.start();
		} catch (AppException e) {
			e.printStackTrace();
		}
	}
	public void gobackWithResult(int resultCode, Intent data) {
		super.gobackWithResult(resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.as_home);
		appContext = (AppContext) getApplication();
		appContext.CUR_ACTIVITY = "";
		try {
			// A failed Dao construction leaves dao null; only the login path in case 0 uses it.
			dao = new Dao(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
		// The offline panel doubles as a retry button that reloads the banner data.
		home_loadview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bo = true;
				initRecommandCourseData();
			}
		});
		//如果手机没有网络
		if(!appContext.isNetworkConnected()){
			home_loadview.setVisibility(View.VISIBLE);
			findViewById(R.id.as_home_lsitview_parentlayout).setVisibility(View.GONE);
			((TextView)findViewById(R.id.network_error_msg)).setText(Html.fromHtml("网络连接失败,试试下载课程,没网也能看免费课程哦!"));
		}else{
			// A login is tried unless the stored "true" property equals "false". The saved
			// credentials are read, and if a username exists the login runs off the main thread,
			// followed by the upload of study progress.
			if(!"false".equalsIgnoreCase(appContext.getProperty("true"))){
				appContext.cleanLoginInfo();
				final SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
				username = sp.getString("username", "");
				password = sp.getString("password", "");
				if(!"".equals(username)){
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							getUserInfo();
							sendStudyProgress();
						}
					});
				}
			}
			initRecommandCourseData();						
		}	
	}
	
	private void initCourseData() {
		// Runs after the worker below has queued list1 through mHandler.post. Both handlers share
		// the main looper, so that post runs first and list1 is already filled when this checks
		// its size.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Header channels and the adapter are only built when the first page has rows;
				// with an empty page the loading dialog is simply dismissed.
				if(list1.size()!=0){
					home_loadview.setVisibility(View.GONE);
					// the channels (recommended, hot, all courses) go under the banner
					CourseList courseList = (CourseList) msg.obj;
					// The free-course list gets the recommended and hot lists from the banner
					// load, which has already set parseRecommendCourse before mHandler received
					// 100.
					courseList.setRecommandList(parseRecommendCourse.getRecommandList());
					courseList.setHotyCourseList(parseRecommendCourse.getHotCourseList());
					AsHomeAdapter channels = new AsHomeAdapter(ASHomeActivity.this, courseList);
					for (int i = 0; i < channels.getCount(); i++) {
						home_header1.addView(channels.getView(i, null, home_header1));
					}
					kba = new MyListAdapter(ASHomeActivity.this, listView, list1);
					// Header and footer are added before setAdapter; older ListView versions
					// require this order.
					listView.addHeaderView(home_header1);
					listView.addFooterView(moreView);
					listView.setAdapter(kba);
					listView.setOnScrollListener(ASHomeActivity.this);
				}
				DialogHelper.dismissSearchToast();
				if(bo){
					Intent intent = new Intent();
					intent.setClass(ASHomeActivity.this, ASHomeActivity.class);
					startActivity(intent);
				}
			}
		};
		
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// First page with notifyHandler 0: a successful fetch sends no message, and
					// the handler above does the display instead.
					getKnowledgeBase(start + "", limit + "", st, ti, type,
							min + "",11,0);
					CourseList parseourse = appContext.getFreeCourse(URLs.indexCourse);
					msg.obj = parseourse;
					handler.sendMessage(msg);
				} catch (AppException e) {
					e.printStackTrace();
					// the wait ends on the error panel, whose tap loads again
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	private void initRecommandCourseData() {
		// The loading dialog stays open until initCourseData's handler or NETWORK_ERROR dismisses
		// it.
		DialogHelper.setSearchMsg(this, "正在努力加载数据...");
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Store the banner data before mHandler's message 100 arrives; initCourseData
				// reads it when it builds the channels.
				parseRecommendCourse = (IndexBannerList)msg.obj;
				BannerFragment fragment = (BannerFragment) getSupportFragmentManager().findFragmentById(R.id.simple_fragment);
				if(parseRecommendCourse.getBannerList().size()>0){
					fragment.onBindData(parseRecommendCourse.getBannerList());
				}
			}
		};
		new Thread() {
			Message msg = new Message();
			@Override
			public void run() {
	            Map<String,Object> params = new HashMap<String,Object>();
	            params.put("type", "android");
	            String url01 = URLs._MakeURL(URLs.mobileIndexList,params);
				try {
					IndexBannerList parseRecommendCourse = appContext.getRecommendCourse(url01);
					msg.what = 1;
					msg.obj = parseRecommendCourse;
					// The order of these two sends matters: the banner result must be handled
					// before message 100 starts the course load.
					handler.sendMessage(msg);
					Message message = new Message();
					message.what = 100;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					Message m =new Message();
					m.what = NETWORK_ERROR;
					mHandler.sendMessage(m);
				}
			}
		}.start();
	}
	private void  initView(){
		listView = (ListView) findViewById(R.id.main_list1);
		homeBtn1 = (ImageView)findViewById(R.id.home_btn1);
		homeBtn2= (ImageView)findViewById(R.id.home_btn2);
		homeBtn3 = (ImageView)findViewById(R.id.home_btn3);
		// Footer that shows loading progress; its visibility also acts as the guard against a
		// second page request while one is running.
		moreView = getLayoutInflater().inflate(R.layout.load, null);
		homeBtn1.setBackgroundResource(R.drawable.home_footer_btn1_select);
        home_loadview = (LinearLayout)findViewById(R.id.home_loadview);
        // Inflated without a parent; initCourseData fills it with channel views and adds it as the
        // list header.
        home_header1 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.home_header,null);
		bindContral();
	}	
	
	private void bindContral() {
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				try {
					// Opening a course needs the network; when offline only a toast is shown.
					if(appContext.isNetworkConnected()){
						System.out.println("fdsahfhasdfhsdfjdsjfjdfh");
						Intent intent = new Intent(ASHomeActivity.this,CourseDetailActivity.class);
						intent.putExtra("course_id", list1.get(position-2).id);
						startActivity(intent);
					}else{
						UIHelper.ToastMessage(ASHomeActivity.this,R.string.network_not_connected);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		homeBtn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ASHomeActivity.this,StudyCenterActivity.class));
			}
		});
		homeBtn3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ASHomeActivity.this,SearchAllActivity.class));
			}
		});
	}

	@Override
	protected void onStop() {
		try {
			if (scheduledExecutorService != null) {
				scheduledExecutorService.shutdown();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}
	


	@Override
	protected void onResume() {
		super.onResume();
		// When no loading dialog is showing (never created, or closed), the screen shows the list
		// if banner data has loaded and the offline panel otherwise; both branches apply the same
		// rule.
		if(DialogHelper.searchToast==null){
			if(parseRecommendCourse==null){
				findViewById(R.id.as_home_lsitview_parentlayout).setVisibility(View.GONE);
				home_loadview.setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.network_error_msg)).setText(Html.fromHtml("网络连接失败,试试下载课程,没网也能看免费课程哦!"));
			}else{
				home_loadview.setVisibility(View.GONE);
				findViewById(R.id.as_home_lsitview_parentlayout).setVisibility(View.VISIBLE);
			}
		}else if(!DialogHelper.searchToast.isShowing()){
			if(parseRecommendCourse==null){
				findViewById(R.id.as_home_lsitview_parentlayout).setVisibility(View.GONE);
				home_loadview.setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.network_error_msg)).setText(Html.fromHtml("网络连接失败,试试下载课程,没网也能看免费课程哦!"));
			}else{
				home_loadview.setVisibility(View.GONE);
				findViewById(R.id.as_home_lsitview_parentlayout).setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (scheduledExecutorService != null) {
				scheduledExecutorService.shutdown();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		// On finger-up the list takes focus. Returning false lets the event go on to other
		// handlers.
		case  MotionEvent.ACTION_UP:
			listView.setFocusable(true);
			listView.setFocusableInTouchMode(true);
			listView.requestFocus();
			listView.requestFocusFromTouch();
			break;
		}
		return false;
	}
	public void getUserInfo() {
		// Credentials are URL-encoded into the query string. userlogin turns the reply into a code
		// from 0 to 4, which becomes the message code for mHandler.
		String urlpath = URLs.LoginURL+"login.do?ajax=true&j_username="+URLEncoder.encode(username)+"&j_password="+URLEncoder.encode(password)+"&src=android";
		try {
			String query = userlogin(urlpath, URLs.REF);
			Message m = new Message();
			if (query == "" || query == null) {
				
			} else {
				// The code is one of "0" to "4", so this parse cannot fail for replies that reach
				// here.
				int from = Integer.parseInt(query);
				m.what = from;
	     		mHandler.sendMessage(m);
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendStudyProgress() {
		try {
			String jsonString = appContext.getProperty("courceProgress_list");
			// Stored progress entries are joined by commas, so wrapping them in brackets gives a
			// JSON array; for example {"a":1},{"b":2} becomes [{"a":1},{"b":2}]. The store is
			// cleared afterwards, even when the send did not throw an error.
			appContext.setStudyProgressForClient(URLEncoder.encode("["+jsonString+"]"));//设置未登录状态下的观看进度
			appContext.setProperty("courceProgress_list", "");//清空本地缓存观看进度
		} catch (AppException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps the login reply onto the codes that mHandler handles. A reply containing "sS":"0" gives
	 * 0 and saves the credentials. The organization-admin message gives 3, the in-house-user
	 * message gives 4, any other reply gives 1, and an exception gives 2.
	 */
	public String userlogin(String path,String ref) {
		try {
			// 通过path获取返回结果
			content = appContext.login(path);
			
			String regex = "\"sS\":\"0\"";
			Pattern p01 = Pattern.compile(regex);
			Matcher m01 = p01.matcher(content);
			boolean b01 = m01.find();
			// 判断是手机登录为机构管理员
			String regex2 ="\"message\":\"机构管理员暂不能登录手机版\"";
			Pattern p02 = Pattern.compile(regex2);
			Matcher m02 = p02.matcher(content);
			boolean b02 = m02.find();
			
			String regex3 ="\"message\":\"内训用户暂不能登录手机版\"";
			Pattern p03 = Pattern.compile(regex3);
			Matcher m03 = p03.matcher(content);
			boolean b03 = m03.find();
			if(b01){	
				//将手机用户名，密码存入本地
				appContext.setProperty("username", username);
				appContext.setProperty("password", password);
				content = "0";
			}
			else if(b02){
				//机构
				content = "3";
			}else if(b03){
				//内训
				content = "4";
			}else{
				//账号或密码是错误的
				content = "1";
			}
		} catch (Exception e) {
			// 信息错误
			e.printStackTrace();
			content = "2";
		}
		return content;
		
	}
	
	/**
	 * Turns each authorization row into a deduction entry with timesToDeduct 0, so the server can
	 * report the counts without taking any. Rows of type "sc" send snapid as courseSnapshotId, and
	 * other rows send it as courseId. An empty cursor gives "[]".
	 */
	public String buildJson(Cursor cursor) throws JSONException{
		JSONArray json = new JSONArray();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			JSONObject jsonObj=new JSONObject();
			if(cursor.getString(cursor.getColumnIndex("type")).equals("sc")){
					jsonObj.put("isSnapshot", true);
					jsonObj.put("courseSnapshotId", cursor.getString(cursor.getColumnIndex("snapid")));
					jsonObj.put("courseContentId", cursor.getString(cursor.getColumnIndex("courseid")));
					jsonObj.put("timesToDeduct", 0);
			}else{
				jsonObj.put("isSnapshot", false);
				jsonObj.put("courseId", cursor.getString(cursor.getColumnIndex("snapid")));
				jsonObj.put("courseContentId", cursor.getString(cursor.getColumnIndex("courseid")));
				jsonObj.put("timesToDeduct", 0);
			}
			json.put(jsonObj);
			cursor.moveToNext();
		}
		return json.toString();
	}
	public String sendjson(String json,String cookie){
		// The JSON array travels URL-encoded in the query string of a GET request, together with
		// the session cookie.
		String url = URLs.BASE_URL+"course.do?action=batchDeductCourseAuthority&authoritiesToDeduct="+URLEncoder.encode(json);
		String info="";
		try {
			URL urLs=new URL(url);
			HttpURLConnection con=(HttpURLConnection)urLs.openConnection();
			con.setReadTimeout(20000);
			con.setRequestProperty("Cookie", cookie);
			con.setRequestProperty("User-Agent", "ableskyapp");
			InputStreamReader inStream=new InputStreamReader(con.getInputStream(),"UTF-8");
			BufferedReader buffer=new BufferedReader(inStream);
			String inputline;
			while((inputline=buffer.readLine())!=null){
				// Lines are joined without separators, which is harmless for JSON. Any failure
				// returns what was read so far, often an empty string.
				info=info+inputline;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * Fetches one page, for example start "5", limit "5", min "123", which adds
	 * &start=5&limit=5&st=&ti=&type=&min=123 to the chosen URL. An empty page or a JSONException
	 * sends -3. Rows are added to list1 on the main thread, and LoadType is sent only when
	 * notifyHandler is 1. Other errors always send LoadType.
	 */
	public  void getKnowledgeBase(String start, String limits, String st,
			String ti, String type, String min,int LoadType,int notifyHandler) {
		String url;
		if(isJG){
			url = "http://mobile.coursehub.example/organization.do?action=showCourseListForOrganizationCourse&orgId=907&categoryId="
				+ tag
				+  "&start="
				+ start
				+ "&limit="
				+ limits
				+ "&st="
				+ st
				+ "&ti="
				+ ti
				+ "&type="
				+ type
				+ "&min="
				+ min;
		}else{
			if(mTitle.equals("全部网课")){
				 url = allCourseUrl
						+ "&start="
						+ start
						+ "&limit="
						+ limits
						+ "&st="
						+ st
						+ "&ti="
						+ ti
						+ "&type="
						+ type
						+ "&min="
						+ min;
			}else{
				 url = "http://mobile.coursehub.example/organization.do?action=showCourseListForOrganizationCourse&orgId="
						+ OrgId
						+ "&categoryId="
						+ tag
						+ "&start="
						+ start
						+ "&limit="
						+ limits
						+ "&st="
						+ st
						+ "&ti="
						+ ti
						+ "&type="
						+ type
						+ "&min="
						+ min;
			}
			System.out.println(url);
		}
		try {
			String json = appContext.getKnowledgeBase(url);
			// A null or empty body sends nothing, so the footer keeps showing until some other
			// message hides it.
			if (json != null && !"".equals(json)) {
				final List<KnowledgeBaseInfo> knowledgeBaseInfoJson = JsonUtil
						.KnowledgeBaseInfoJson(json);
				if (knowledgeBaseInfoJson.size() == 0) {
					Message msg = new Message();
					msg.what = -3;
					mHandler.sendMessage(msg);
				} else {
					// added on the main thread, where the list shows them
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							list1.addAll(knowledgeBaseInfoJson);
							// The filter runs over the whole of list1 after the new rows are
							// added, so rows of every page are checked.
							filter(list1);
						}
					});
					Message msg = new Message();
					msg.what = LoadType;
					if(notifyHandler==1){
						mHandler.sendMessage(msg);
					}
				}
			}

		} catch (Exception e) {
			if (e instanceof JSONException){
				Message msg = new Message();
				msg.what = -3;
				mHandler.sendMessage(msg);
			}else{
				e.printStackTrace();
				Message msg = new Message();
				msg.what = LoadType;
				mHandler.sendMessage(msg);
			}
		}
	}
	// 去掉courseType为"thw"的课程
	private void filter(List<KnowledgeBaseInfo> lists) {
		// The iterator's remove is used so that rows can be dropped while the list is being
		// walked.
		Iterator<KnowledgeBaseInfo> iterator = lists.iterator();
		while(iterator.hasNext()){
			KnowledgeBaseInfo next = iterator.next();
			if("thw".equals(next.courseType)){
				iterator.remove();
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts only when the list has stopped scrolling at the bottom and the footer is
		// not already showing, which keeps one request at a time.
		if (isBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {	
			if (moreView.getVisibility() != View.VISIBLE) {
				Log.i(TAG, "拉到最底部");
				moreView.setVisibility(View.VISIBLE);
				try {
					if(appContext.isNetworkConnected()){//如果网络可用我们才去请求数据
						if (list1.size() > 0) {
							//Min根据最后一项的position来判断
							min = Integer.parseInt(list1.get(listView.getLastVisiblePosition()-3).id);
						} else {
							min = 0;
						}
						// start moves on by one page before the request, so with limit 5 the
						// offset goes from 0 to 5.
						start = start + limit;
						ThreadPoolUtil.getInstance().execute(new Runnable() {
							@Override
							public void run() {
								getKnowledgeBase(start + "", limit + "", st, ti, type,min + "",WHAT_DID_MORE,1);
							}
						});
					}else{
						Message msg = new Message();
						msg.what = NETWORK_ERROR;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 如果滑动到底最后一条记录要出现listview的下拉部分
		isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
	}
}
