/*
 * Shows one course's details and lets the user play, buy, collect and download its content. The
 * work runs in a fixed order: initData loads the course, its comments and its exercise papers on
 * one pool thread. Workers never touch views; they set fields such as courseInfo, m_courseurl,
 * url2, buyinfo, m_collect and strings, then post a numeric code to mHandler, which reads those
 * fields on the main thread. Playback chains getcourseurl, then message 104, then message 13;
 * downloading chains the popup, then getdownloadurl, then message 15 and DownloadService. The
 * static biaoqian keeps the selected page across reloads.
 */
package com.veldelin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.app.AppContext;
import com.veldelin.app.AppException;
import com.veldelin.app.entity.SyncCourceProgress;
import com.veldelin.exercises.ExercisesName;
import com.veldelin.ui.activity.adapter.ChildrenCourseListAdapter;
import com.veldelin.ui.activity.adapter.CourseAssessListAdapter;
import com.veldelin.ui.activity.adapter.CourseContentListAdapter;
import com.veldelin.ui.activity.adapter.CourseDownloadAdapter;
import com.veldelin.ui.activity.adapter.CoursedetailPagerAdapter;
import com.veldelin.ui.domain.Buyinfo;
import com.veldelin.ui.domain.Collect;
import com.veldelin.ui.domain.CourseContent;
import com.veldelin.ui.domain.CourseInfo;
import com.veldelin.ui.domain.CourseInfoComment;
import com.veldelin.ui.domain.CourseUrl;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.domain.StudyCenterInfo;
import com.veldelin.ui.download.Dao;
import com.veldelin.ui.download.DownloadActivity;
import com.veldelin.ui.download.DownloadService;
import com.veldelin.ui.download.Downloader;
import com.veldelin.ui.message.db.DatabaseUtil;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.DownFile;
import com.veldelin.ui.util.ErrorInfo;
import com.veldelin.ui.util.HttpErrorInfo;
import com.veldelin.ui.util.JsonUtil;
import com.veldelin.ui.util.LayoutUtils;
import com.veldelin.ui.util.PageReader;
import com.veldelin.ui.util.PdfUtils;
import com.veldelin.ui.util.RecordInfo;
import com.veldelin.ui.util.StringUtils;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.widget.ASCDialog;
import com.veldelin.ui.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import www.ysedu.com.R;

/**
 * 课程详情
 */
public class CourseDetailActivity  extends Activity implements AdapterView.OnItemClickListener {
	
	private LoadingDialog mLoadingDialog;
	/**
	 * Result of the last buy request. buycourse fills it on a worker, and both that worker and
	 * message 9 on the main thread read it.
	 */
	Buyinfo buyinfo;
	/**
	 * Holds the path returned by the statistic or offline-download action; message 104 builds the
	 * mobile video address from it.
	 */
	CourseUrl m_courseurl ;
	/**
	 * Outcome of the last favourite request; messages 102 and 103 show its message text.
	 */
	Collect m_collect;
	/**
	 * Set to true when message 99 shows the not-found dialog; onKeyDown only prints it.
	 */
	private boolean noclass = false;
	/**
	 * Divisor for tab widths and the slider offset. Every assignment in this class sets it to 2,
	 * so each tab is half the screen.
	 */
	private int typeFlag = 2;
	Intent mIntent;
	/**
	 * Course id from the launching intent. It is sent as courseId in requests and parsed as an int
	 * when buying.
	 */
	String m_course_id;
	private DisplayMetrics mDisplayMetrics;
	Button m_activity_course_detail_buy_btn;
	ListView activity_course_detail_content_layout_lv;
	ViewPager m_activity_course_detail_vp;
	Button m_activity_course_detail_content_btn,m_activity_course_detail_describe_btn,m_activity_course_detail_icon2_btn;
	private TextView m_activity_course_type_tv,coursetitle;
	TextView erji,sanji,yiji,miaoshu;
	ASCDialog m_ASCDialog;
	Button m_dialog_ok_btn,m_dialog_ok_btn_id,m_dialog_cancel_btn_id;
	TextView m_dialog_msg_id;
	Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set by getCourseInfo on a worker thread, and null until a load succeeds. Messages 98 and 100
	 * check it for null; the click paths and message 104 read it directly, so they rely on a
	 * completed load.
	 */
	public CourseInfo courseInfo;
	/**
	 * Static, assigned from the application in every onCreate and shared by all instances of this
	 * screen.
	 */
	public static AppContext appContext;
	ImageView m_activity_course_detail_bottom_line_iv;
	private ImageView coursephoto,coursetype;
	CourseInfo mCourseInfo;
	/**
	 * Filled by getCourseInfoComment. It keeps its earlier value, null at first, when the request
	 * fails.
	 */
	List<CourseInfoComment> mCourseInfoCommentList;
	ListView activity_course_detail_content_layout_lv02;
	/**
	 * Number of child courses in the package list, recorded when the pages are built.
	 */
	int count ;
	/**
	 * Access to stored download records; message 13 queries it by user name to decide between
	 * local and streamed playback.
	 */
	private Dao dao;
	/**
	 * Resets the shared page index to the first page, installs an uncaught-exception handler and
	 * opens the exercise database, then loads. The database must be ready before init because the
	 * load ends in getCoursePapers, which writes through mDatabaseUtil.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this .setContentView(R.layout.coursedetail);
		biaoqian = 0;
		// setDefaultUncaughtExceptionHandler applies to every thread in the process, including the
		// pool workers started below.
		Thread.setDefaultUncaughtExceptionHandler(new com.veldelin.ui.util.UncaughtExceptionHandler(this)); 
		this.appContext = (AppContext) this.getApplication();
		dao = new Dao(this);
		// Must be set before init(): the loading worker calls getCoursePapers, which reads and
		// writes through it.
		mDatabaseUtil = DatabaseUtil.getInstance(this);
		mDatabaseUtil.createExercise();
		mLoadingDialog = new LoadingDialog(this);	
		init();
	}
	
	/**
	 * Called again after a purchase, a return from login or the player, a cancelled download popup
	 * and a queued download. Each call re-reads the intent, re-finds views, recreates the dialog
	 * and reloads everything from the server.
	 */
	private void init() {
		initUI();
		initData();
	}
	/**
	 * Reads the login name that message 13 uses to look up downloads. It then loads on one pool
	 * thread in a fixed order: the course, message 98 to fill the header, the comments, message
	 * 100 to build the pages, and the exercise papers.
	 */
	private void initData() {
		DialogHelper.showWaitToast(this);
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		netSp = getSharedPreferences("data", MODE_PRIVATE);
		// The default is the field's current value, null the first time.
		username = sp.getString("username", username);
		// Runs off the main thread because each step makes blocking HTTP calls; results reach the
		// UI only through mHandler.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				getCourseInfo(m_course_id, m_snapshotId, m_orgid , m_itemid);
				Message msg = new Message();
				// Sent even when the course failed to load; loadcoursedata does nothing when
				// courseInfo is null, and message 99 has already been queued in that case.
				msg.what = 98;
				mHandler.sendMessage(msg);
				getCourseInfoComment(m_course_id, isFree);
				Message m = new Message();
				// Sent only after getCourseInfoComment has returned, so the comment list is filled
				// when InitViewPager builds its adapter.
				m.what = 100;
				mHandler.sendMessage(m);
				// Runs last on the same worker, after both UI messages are queued; it returns at
				// once when courseInfo is null.
				getCoursePapers();
			}
		});
	}
	
	/**
	 * Reads the course identifiers from the launching intent; itemid later decides which server
	 * action getCourseInfo uses. The lists found here are replaced by the ones InitViewPager
	 * inflates.
	 */
	private void initUI() { 
		mIntent = getIntent();
		m_course_id = mIntent.getStringExtra("course_id");
		m_snapshotId = mIntent.getStringExtra("snapshot_id");
		m_orgid = mIntent.getStringExtra("orgid");
		m_itemid = mIntent.getStringExtra("itemid");

		activity_course_detail_content_layout_lv = (ListView) findViewById(R.id.activity_course_detail_content_layout_lv);
		activity_course_detail_content_layout_lv02 = (ListView) findViewById(R.id.activity_course_detail_content_layout_lv02);
		m_activity_course_type_tv = (TextView) this.findViewById(R.id.all_title);
		coursetitle = (TextView) findViewById(R.id.title);
		coursephoto = (ImageView) findViewById(R.id.coursephoto);
		coursetype = (ImageView) findViewById(R.id.coursetype);
		m_activity_course_detail_vp = (ViewPager) findViewById(R.id.viewpager);
		m_activity_course_detail_bottom_line_iv = (ImageView) findViewById(R.id.cdetail_course_detail_bottom_line_iv);
		m_ASCDialog = new ASCDialog(CourseDetailActivity.this, R.style.dialog, R.layout.dialog_simple_content);
		mDisplayMetrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		m_activity_course_detail_content_btn = (Button) this.findViewById(R.id.activity_course_detail_content_btn);
		// Each tab button is half the screen width less one dp, and 37 dp tall. The second starts
		// at half width plus one dp, leaving a two-dp gap. On a 1080-pixel screen at density 3,
		// one dp rounds to (int)(3+0.5)=3, so the width is 537 and the second button starts at
		// 543.
		LayoutUtils.RelativeLayout(m_activity_course_detail_content_btn, mDisplayMetrics.widthPixels/2-(int) (1.0f*getResources().getDisplayMetrics().density+0.5f), 
				(int) (37.0f*getResources().getDisplayMetrics().density+0.5f), 0, 0, 0, 0);
		
		m_activity_course_detail_describe_btn = (Button) this.findViewById(R.id.activity_course_detail_describe_btn);
		LayoutUtils.RelativeLayout(m_activity_course_detail_describe_btn, mDisplayMetrics.widthPixels/2-(int) (1.0f*getResources().getDisplayMetrics().density+0.5f),                                                                                                         
				(int) (37.0f*getResources().getDisplayMetrics().density+0.5f),mDisplayMetrics.widthPixels/2+(int) (1.0f*getResources().getDisplayMetrics().density+0.5f) , 0, 0, 0);
		// Taken from the dialog built just above; buyCourse and message 99 replace both the dialog
		// and this button.
		m_dialog_ok_btn_id = (Button)m_ASCDialog.findViewById(R.id.dialog_ok_btn_id);
		// Both return controls only finish the activity.
		this.findViewById(R.id.all_return).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				CourseDetailActivity.this.finish();
			}});
		this.findViewById(R.id.all_returntextView1).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				CourseDetailActivity.this.finish();
			}});
	} 
	
	/**
	 * Taps on the content list start the playback chain for that item. Taps on the child-course
	 * list open another instance of this screen for the child.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
		switch (adapter.getId()) {
			case R.id.activity_course_detail_content_layout_lv:
				// title keeps the tapped content id; message 13 compares it with stored downloads
				// to choose local or streamed playback.
				title = courseInfo.getCourseContentLists().get(position).getId();
				if (CheckNet()) {
					// item_click opens login or the buy dialog when needed but does not stop this
					// method; the isLogin and getCanRead tests below keep playback from starting
					// in those cases.
					item_click();
					// A threewinType that is empty, null, or the literal text "null" from the server,
					// means an ordinary single-stream course. Any other value is refused.
					if ("".equals(courseInfo.getThreewinType())||courseInfo.getThreewinType()==null||courseInfo.getThreewinType().equals("null")) {
						// Only content whose conversion status is "done" can be played; any other
						// status gets the converting notice.
						if (courseInfo.getCourseContentLists().get(position).getConvertStatus().equals("done")) {
							if (courseInfo.getCourseContentLists().get(position).getContentType().equals("swf")) {
								Toast.makeText(this, "暂不支持swf文件的播放!", Toast.LENGTH_LONG).show();
							}else{
								if (appContext.isLogin()) {
									if (courseInfo.getCanRead()) {
										DialogHelper.showWaitToast(this);
										// getcourseurl makes a blocking HTTP call, so it runs on a
										// pool thread. It reports back through message 104 or 105,
										// or through toastOnMain.
										ThreadPoolUtil.getInstance().execute(new Runnable() {
											public void run() {
												// A course opened from a snapshot is requested with
												// the snapshot id and type "sc", and any other
												// course with its own id and an empty type.
												// getsnapId and gettype apply the same rule for
												// downloads.
												if (courseInfo.getSnapshotId()!=null&&!"".equals(courseInfo.getSnapshotId())) {
													snapId = courseInfo.getSnapshotId();
													getcourseurl(courseInfo.getCourseContentLists().get(position).getId(),snapId,"sc",position);
												}else{
													snapId = courseInfo.getId();
													getcourseurl(courseInfo.getCourseContentLists().get(position).getId(),snapId,"",position);
												}
											}
										});
									}
								}
							}
						}else{
							Toast.makeText(this, "该知识库资料目前正在转换中，\n请稍后进行此操作!", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(this, "暂不支持双视频或三分屏!", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
				}
				
				break;
			case R.id.activity_course_detail_content_layout_lv02:
				
				if (CheckNet()) {
					// The child screen loads by itself; no itemid is passed, so it loads through
					// the course-detail action, not the presell list.
					Intent intent = new Intent(CourseDetailActivity.this, CourseDetailActivity.class);
					intent.putExtra("course_id", courseInfo.getChildrenCourseLists().get(position).getId());
					intent.putExtra("snapshot_id", courseInfo.getChildrenCourseLists().get(position).getSnapShotId());
					startActivity(intent);
				}else{
					Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
				}
				
				break;
		}
		
	}
	
	/**
	 * Fills the title, image and tab texts once the course has loaded (message 98). It also sets
	 * falg, which makes the play buttons play the first content item (true) or open the first
	 * child course (false). Any exception, such as a missing field, ends the method with only a
	 * stack trace.
	 */
	public void loadcoursedata(){
		try {
			if (courseInfo!=null) {
				// For package types it applies the same half-width layout again, computed with
				// typeFlag.
				if (!courseInfo.getCourseType().equals("course")) {
					typeFlag=2;
					LayoutUtils.RelativeLayout(m_activity_course_detail_content_btn, mDisplayMetrics.widthPixels/typeFlag-(int) (1.0f*getResources().getDisplayMetrics().density+0.5f), 
							(int) (37.0f*getResources().getDisplayMetrics().density+0.5f), 0, 0, 0, 0);
					LayoutUtils.RelativeLayout(m_activity_course_detail_describe_btn, mDisplayMetrics.widthPixels/typeFlag-(int) (1.0f*getResources().getDisplayMetrics().density+0.5f),                                                                                                         
							(int) (37.0f*getResources().getDisplayMetrics().density+0.5f),mDisplayMetrics.widthPixels/typeFlag+(int) (1.0f*getResources().getDisplayMetrics().density+0.5f) , 0, 0, 0);
				}
				String course_owner = courseInfo.getOwner();
				// Owner names longer than 10 characters keep their first nine characters plus
				// "...". A 12-character name becomes 9 characters and the ellipsis.
				if (course_owner.length()>10) {
					course_owner = course_owner.substring(0, 9)+"...";
				}
				// A positive price becomes yen with two decimals, so 12.5 gives "￥12.50". Zero or
				// a negative price leaves the text empty. A paid course the user can already read
				// gets the no-payment text instead.
				String m_coursePrice = "";
				if (courseInfo.getPrice()!=0) {
					if (courseInfo.getPrice()>0) {
						DecimalFormat df = new DecimalFormat("0.00");
						String st = df.format(courseInfo.getPrice());
						m_coursePrice = "￥" + st;
					}
				}
				if (courseInfo.getCanRead()) {	
					if (courseInfo.getPrice()>0) {
						m_coursePrice = "无需要支付";
					}
				}

				// Total length is in seconds and is shown as hh:mm:ss. For example, 3725 becomes
				// 01:02:05. Hours are not capped, so 360000 seconds shows as 100:00:00. A
				// non-numeric value, such as the text "null", counts as 0.
				int s = StringUtils.toInt(courseInfo.getTotalLength(), 0) ;
				String h = s/3600<10 ? "0" + s/3600 : "" + s/3600;
				s = s%3600;
				String mi = s/60<10 ? "0"+s/60 : "" + s/60;
				s = s%60;
				String se = s<10 ? "0" + s : "" + s;
				String m_courseTime = h + ":" + mi + ":" + se;
				coursetitle.setText(courseInfo.getCourseTitle());
				// The photo downloads on a pool thread and is set on the view later through
				// mHandler.
				getimage(courseInfo.getCoursePhoto(), R.id.coursephoto);
				if (courseInfo.getCourseType().equals("course")) {
					m_activity_course_type_tv.setText("课程详情");
					// A single course plays its own content items directly.
					falg=true;
				} else if (courseInfo.getCourseType().equals("package") || courseInfo.getCourseType().equals("presell_package") ) {
					if (courseInfo.getPrice()>0) {
						if (courseInfo.getCanRead()) {
							
						}
					}
					
					// Packages and presold packages have no direct content: big_play opens the
					// first child course, and Download_video refuses to download.
					falg=false;
					if (courseInfo.getCourseType().equals("package")) {
						m_activity_course_type_tv.setText("系列课程");
						coursetype.setImageResource(R.drawable.studycenter_number2);
						m_activity_course_detail_content_btn.setText("课程介绍");
						m_activity_course_detail_describe_btn.setText("课程资料");
					} else {
						m_activity_course_type_tv.setText("预售课程");
						coursetype.setImageResource(R.drawable.studycenter_number3);
						m_activity_course_detail_content_btn.setText("课程介绍");
						m_activity_course_detail_describe_btn.setText("课程资料");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	//判断课程类型，并设置页数
	private void InitViewPager(int tag) {
		
		// Builds the pages again on every load: description, then content or child list, then
		// comments. The page shown first is the shared biaoqian, so a reload keeps the page the
		// user was on.
		List<View> listViews = new ArrayList<View>();
		LayoutInflater mInflater = this.getLayoutInflater();
		View describe_layout = mInflater.inflate(R.layout.kechengmiaoshu, null);
		listViews.add(describe_layout);
		View content_layout = mInflater.inflate(
				R.layout.activity_course_detail_content_layout, null);
		TextView nokecheng = (TextView) content_layout.findViewById(R.id.nokecheng);
		// Points the list fields at the freshly inflated lists, so onItemClick, big_play and
		// showdownloadpopupwindow use the visible ones.
		activity_course_detail_content_layout_lv = (ListView) content_layout.findViewById(R.id.activity_course_detail_content_layout_lv);
		activity_course_detail_content_layout_lv.setDivider(null);
		activity_course_detail_content_layout_lv.setOnItemClickListener(this);
		activity_course_detail_content_layout_lv02 = (ListView) content_layout.findViewById(R.id.activity_course_detail_content_layout_lv02);
		activity_course_detail_content_layout_lv02.setDivider(null);
		activity_course_detail_content_layout_lv02.setOnItemClickListener(this);
		// When the course failed to load, nothing below runs and the pager keeps whatever adapter
		// it already had.
		if (courseInfo!=null) {
			if (courseInfo.getCourseType().equals("course")) {
				m_activity_course_type_tv.setText("课程详情");
				activity_course_detail_content_layout_lv.setVisibility(View.VISIBLE);
				activity_course_detail_content_layout_lv02.setVisibility(View.GONE);
				activity_course_detail_content_layout_lv.setAdapter(new CourseContentListAdapter(this, courseInfo));
				// An empty content list is made invisible but keeps its space, and the "no course"
				// text is shown.
				if (activity_course_detail_content_layout_lv.getCount()==0) {
					nokecheng.setVisibility(View.VISIBLE);
					activity_course_detail_content_layout_lv.setVisibility(View.INVISIBLE);
				}
			} else if (courseInfo.getCourseType().equals("package") || courseInfo.getCourseType().equals("presell_package") ) {
				
				if (courseInfo.getCourseType().equals("package")) {
					m_activity_course_type_tv.setText("系列课程");
					m_activity_course_detail_content_btn.setText("课程介绍");
						
				} else {
					m_activity_course_type_tv.setText("预售课程");
					m_activity_course_detail_content_btn.setText("课程介绍");
						
				}
				activity_course_detail_content_layout_lv.setVisibility(View.GONE);
				activity_course_detail_content_layout_lv02.setVisibility(View.VISIBLE);
				// Packages show their child courses; a tap there goes through the second case of
				// onItemClick.
				activity_course_detail_content_layout_lv02.setAdapter(new ChildrenCourseListAdapter(this, courseInfo.getChildrenCourseLists(),activity_course_detail_content_layout_lv02));
				count = activity_course_detail_content_layout_lv02.getCount();
				if (count==0) {
					nokecheng.setVisibility(View.VISIBLE);
					activity_course_detail_content_layout_lv02.setVisibility(View.INVISIBLE);
				}
				
			}
			listViews.add(content_layout);
			// The classmates' comments fetched with the course make the third page.
			View assess_layout = mInflater.inflate(R.layout.activity_course_detail_assess_layout, null);
			ListView assess_lv = (ListView) assess_layout.findViewById(R.id.activity_course_detail_assess_layout_lv);
			assess_lv.setAdapter(new CourseAssessListAdapter(this, mCourseInfoCommentList, assess_lv));
			if (assess_lv.getCount() == 0) {
				assess_layout.findViewById(R.id.nopinglun).setVisibility(View.VISIBLE);
			}
			listViews.add(assess_layout);
			m_activity_course_detail_vp.setAdapter(new CoursedetailPagerAdapter(listViews));
			System.out.println();
			System.out.println("真正显示第几页" + biaoqian);
			// Restores the page saved in biaoqian; onCreate resets it to 0 for a fresh screen.
			m_activity_course_detail_vp.setCurrentItem(biaoqian);
			m_activity_course_detail_vp.setOnPageChangeListener(new MyOnPageChangeListener());
			yiji=(TextView)findViewById(R.id.yiji);
			erji=(TextView)findViewById(R.id.erji);
			sanji=(TextView)findViewById(R.id.sanji);
			miaoshu = (TextView) findViewById(R.id.kechengmiaoshu);
			// The breadcrumb views are looked up through the activity window; when yiji is not
			// found, the whole block is skipped.
			if (yiji!=null) {
				// Builds a path such as First>Second>Third from the topic titles. A level the
				// server sends as the text "null" is dropped, along with the ">" before it. For
				// example, "Math", "Algebra" and "null" give "Math>" + "Algebra>" and then
				// "Algebra" once the third level is dropped, shown as Math>Algebra.
				yiji.setText(courseInfo.getFTopicTitle()+">");
			if (courseInfo.getSTopicTitle().equals("null")) {
				erji.setText("");
				yiji.setText(courseInfo.getFTopicTitle());
			}else{
				erji.setText(courseInfo.getSTopicTitle()+">");
			}
				
			if (courseInfo.getTTopicTitle().equals("null")) {
				sanji.setText("");
				erji.setText(courseInfo.getSTopicTitle().equals("null") ? "" : courseInfo.getSTopicTitle());
			}else{
				sanji.setText(courseInfo.getTTopicTitle());
			}
			// A description sent as the text "null" shows as blank.
			if (courseInfo.getDescription().equals("null")) {
				miaoshu.setText("");
			}else{
				miaoshu.setText(courseInfo.getDescription());
			}
			}
		}
	}
	/**
	 * Index of the selected page, shared by every instance because it is static. Page changes and
	 * tab clicks update it, and InitViewPager restores it after a reload.
	 */
	private static int biaoqian =0;
	/**
	 * Recolours the two tab buttons for pages 0 and 1. For pages 2 and 3 it moves the bottom line
	 * instead: with typeFlag 2 on a 1080-pixel screen, page 2 puts the line's left edge at
	 * 1080*2/2 = 1080.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	
		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				
				biaoqian = 0;
				m_activity_course_detail_content_btn.setTextColor(0xff1A91E5);
				m_activity_course_detail_describe_btn.setTextColor(0xff000000);
				break;
			case 1:
				m_activity_course_detail_describe_btn.setTextColor(0xff1A91E5);
				m_activity_course_detail_content_btn.setTextColor(0xff000000);
				biaoqian = 1;
				break;
			case 2:
				slider(mDisplayMetrics.widthPixels * 2 / typeFlag);
				biaoqian = 2;
				break;
			case 3:
				slider(mDisplayMetrics.widthPixels * 3 / typeFlag);
				biaoqian = 3;
				break;
			}
		}
	}
	
	//底部导航线
		private void slider(int left) {
			// Places the line one screen wide and one dp tall at the given left offset, 37 dp from
			// the top, which is the height of the tab buttons.
			LayoutUtils.RelativeLayout(m_activity_course_detail_bottom_line_iv, (int)(1.0f*mDisplayMetrics.widthPixels/1), (int) (1.0f*getResources().getDisplayMetrics().density+0.5f),left, (int) (37.0f*getResources().getDisplayMetrics().density+0.5f), 0, 0);
		}
	
	/**
	 * Fetches up to 100 comments from the first one, with a 20-second connect timeout, and parses
	 * them into mCourseInfoCommentList. On a non-200 status or an exception it sends message 100
	 * itself, so InitViewPager runs once more after the one initData sends.
	 */
	public void getCourseInfoComment(String courseId, boolean isFree) {
		String url = URLs.BASE_URL + "courseComment.do?action=getComments&courseId=" 
				+ courseId + "&isFree=" + isFree + "&start=0&limit=100";
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpParams params = httpclient.getParams();
			HttpGet httpget = new HttpGet(url);
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpResponse response = httpclient.execute(httpget);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String json = EntityUtils.toString(response.getEntity());
				JsonUtil jsonUtil = new JsonUtil();
				mCourseInfoCommentList = jsonUtil.CourseInfoCommentJson(json);
			}else{
				Message msg = new Message();
				msg.what =100;
				mHandler.sendMessage(msg);
			}
		} catch(Exception e) {
			ErrorInfo.RecordErrorInfo(getClass().getName().toString() + ".getCourseInfoComment " + e.toString());
			Message msg = new Message();
			msg.what = 100;
			mHandler.sendMessage(msg);
		}
	}
	/**
	 * A non-null itemid marks a bought presell item and switches to the study-center list action,
	 * which takes the org and item ids. Otherwise the course-detail action is used. A missing
	 * snapshot extra is joined into the URL as the text "null".
	 */
	public void getCourseInfo(String courseId, String snapshotId,String orgid,String itemid) {
		String url = URLs.BASE_URL + "course.do?action=getCourseDetail&courseId="
				+ courseId + "&snapshotId=" + snapshotId;
		System.out.println("---------url---------------"+url);
		String yushouurl = URLs.BASE_URL + "studyCenter.do?action=showCustomCourseList&ccgId="+courseId+"&orgId="+orgid+"&itemType=buyPresell&itemId="+itemid;
		System.out.println("---------yushouurl---------------"+yushouurl);
		try {
			if (itemid!=null) {
				courseInfo = appContext.getCourseInfo(yushouurl);	
			}else{
				courseInfo = appContext.getCourseInfo(url);	
			}
			// A null result or any exception sends message 99, which shows the not-found dialog
			// when the device is online.
			if (courseInfo==null) {
				Message msg = new Message();
				msg.what = 99;
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 99;
			mHandler.sendMessage(msg);
		}
	}
	/**
	 * Parses success, message and money from the reply into a new buyinfo. An empty reply leaves
	 * buyinfo as it was before the call. An exception posts the code that HttpErrorInfo maps from
	 * the exception text.
	 */
	public void buycourse(int courseId){
		Log.e("CourseDetail","购买课程");
		String url = URLs.MObileURL+ "paymentcourse.do?action=buyCourse&courseId="+courseId;
		try {
			String json = appContext.buycourse(url);	
			if (json != null && !"".equals(json)){
				buyinfo = new Buyinfo();
				buyinfo.setSuccess(new JSONObject(json).getBoolean("success"));
				buyinfo.setMessage(new JSONObject(json).getString("message"));
				buyinfo.setMoney(new JSONObject(json).getDouble("money"));
				Log.e("CourseDetail","获得数据");
			}
		} catch (Exception e) {
			System.out.println("------------购买异常");
			e.printStackTrace();
			DialogHelper.dismissSearchToast();
			Message m = new Message();
			m.what = HttpErrorInfo.ErrorInfo(e.toString());
			mHandler.sendMessage(m);
		}
	}

	//定义handler, 处理购买课程的操作	
	private static final int COLLECTION_FULL = 0x100002;
	/**
	 * Created on the main thread, so handleMessage runs there. Workers report through numeric
	 * codes and leave their data in fields set before sending; only 104 and COLLECTION_FULL read
	 * msg.obj.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 8 means the purchase succeeded; the reload fetches canRead again, so playback and
			// download are allowed.
			case 8:
				DialogHelper.dismissSearchToast();
				m_ASCDialog.dismiss();
				initData();
				break;
			case 9: {
				m_ASCDialog.dismiss();
				DialogHelper.dismissSearchToast();
				DecimalFormat df = new DecimalFormat("0.00");
				// Shows the balance from the last buy reply with two decimals, so 3.5 gives 3.50.
				String st = df.format(buyinfo.getMoney());
				Toast.makeText(CourseDetailActivity.this, "余额不足，请到网站充值，当前余额：" + st, Toast.LENGTH_LONG).show();
				break;
			}
			case 10:
				m_ASCDialog.dismiss();
				DialogHelper.dismissSearchToast();
				Toast.makeText(CourseDetailActivity.this, "你已经购买过该课程！", Toast.LENGTH_LONG).show();
				break;
			case 11:
				m_ASCDialog.dismiss();
				DialogHelper.dismissSearchToast();
				Toast.makeText(CourseDetailActivity.this, "购买失败，当前课程正在转换！", Toast.LENGTH_LONG).show();
				break;
			// 12 opens temp.pdf after the worker in message 13 has downloaded it. When no PDF
			// viewer is installed, the exception lands in the catch and a hint is shown.
			case 12:
				//打开下载好的临时PDF
				DialogHelper.dismissSearchToast();
				try {
					String pdfFile = Environment.getExternalStorageDirectory() + "/veldelin/temp/temp.pdf";
					Uri uri = Uri.fromFile(new File(pdfFile));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(uri, "application/pdf");
					startActivityForResult(intent, 0);
				} catch (Exception e) {
					Toast.makeText(CourseDetailActivity.this, "请安装PDF阅读器！", Toast.LENGTH_LONG).show();
				}
				break;
			// 13 reads url2, the reply of the mobile video action: null when the request failed,
			// "error" for a file the system cannot play, otherwise an address whose extension
			// picks the player.
			case 13: {
				Log.d("url2", String.valueOf(url2));
				cursors = null;
				if (url2 == null) {
					Toast.makeText(CourseDetailActivity.this, "请求失败，请检查网络设置", Toast.LENGTH_LONG).show();
					DialogHelper.dismissSearchToast();
					break;
				}
				if (url2.equals("error")) {
					Toast.makeText(CourseDetailActivity.this, "此文件暂不支持android系统", Toast.LENGTH_LONG).show();
					DialogHelper.dismissSearchToast();
					break;
				}
				// Each pattern is a regular expression found anywhere in the address, so the dot
				// matches any character. The checks run in order: video, then swf, then pdf, then
				// the deleted notice.
				boolean isAsa = Pattern.compile(".asa").matcher(url2).find();
				boolean isFlv = Pattern.compile(".flv").matcher(url2).find();
				boolean isSwf = Pattern.compile(".swf").matcher(url2).find();
				boolean isPdf = Pattern.compile(".pdf").matcher(url2).find();
				//查找该课件是否已下载到本地
				cursors = dao.searchalldownload(username);
				cursors.moveToFirst();
				while (!cursors.isAfterLast()) {
					if (title.equals(cursors.getString(8))) {
						playflag = true;
						position = cursors.getPosition();
					}
					cursors.moveToNext();
				}
				// Moves to the matching record so that columns 8 and 10 below are read from it.
				cursors.moveToPosition(position);
				if (isAsa | isFlv) {
					if (playflag) {
						// A downloaded video plays from local storage by its content id. A
						// non-empty column 10 marks a snapshot course, type "sc"; otherwise the
						// type is "nc".
						String courseid = cursors.getString(8);
						String courseType = cursors.getString(10);
						Intent intent = new Intent(CourseDetailActivity.this, PlayerActivity.class);
						ArrayList<String> playlist = new ArrayList<String>();
						playlist.add("/mnt/sdcard/unifigance/video/" + courseid);
						intent.putExtra("selected", 0);
						intent.putExtra("playlist", playlist);
						SyncCourceProgress courceProgress = new SyncCourceProgress();
						courceProgress.setId(StringUtils.toInt(courseid, -1));
						courceProgress.setIsPdf("false");
						if (courseType != null && !"".equals(courseType)) {
							courceProgress.setType("sc");
						} else {
							courceProgress.setType("nc");
						}
						courceProgress.setUuid(appContext.getProperty("aynccourcecookie"));
						intent.putExtra("aynccourceprogress", courceProgress);
						// Request 100 returns through onActivityResult as message 202, which
						// reloads the screen.
						startActivityForResult(intent, 100);
					} else {
						// Not downloaded: streams url2 directly, with the type taken from the
						// current course's snapshot id. Request 4097 reloads the screen on return.
						SyncCourceProgress courceProgress = new SyncCourceProgress();
						String snapshotId = courseInfo.getSnapshotId();
						courceProgress.setId(StringUtils.toInt(title, -1));
						courceProgress.setIsPdf("false");
						if (snapshotId != null && !"".equals(snapshotId)) {
							courceProgress.setType("sc");
						} else {
							courceProgress.setType("nc");
						}
						courceProgress.setUuid(appContext.getProperty("aynccourcecookie"));
						Intent intent = new Intent(CourseDetailActivity.this, PlayerActivity.class);
						ArrayList<String> playlist = new ArrayList<String>();
						playlist.add(url2);
						intent.putExtra("selected", 0);
						intent.putExtra("playlist", playlist);
						intent.putExtra("aynccourceprogress", courceProgress);
						DialogHelper.dismissSearchToast();
						startActivityForResult(intent, 4097);
					}
				} else if (isSwf) {
					Toast.makeText(CourseDetailActivity.this, "暂不支持swf文件播放", Toast.LENGTH_LONG).show();
				} else if (isPdf) {
					// A downloaded PDF is handed to PdfUtils by its stored name and path.
					if (playflag) {
						String fileName = cursors.getString(8);
						String pdfPath = "/mnt/sdcard/unifigance/video/" + fileName;
						System.out.println(fileName + "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!" + pdfPath);
						PdfUtils.pdfDecode(CourseDetailActivity.this, pdfPath, fileName);
					} else {
						// Not downloaded: the PDF goes to one fixed temp path on a pool thread,
						// then message 12 opens it.
						final String pdfFile = Environment.getExternalStorageDirectory() + "/veldelin/temp/temp.pdf";
						DownFile.CreateSdCardPath(Environment.getExternalStorageDirectory() + "/veldelin/temp");
						ThreadPoolUtil.getInstance().execute(new Runnable() {
							public void run() {
								DownFile.iniDownload(url2, pdfFile);
								Message m = new Message();
								m.what = 12;
								mHandler.sendMessage(m);
							}
						});
					}
				} else {
					Toast.makeText(CourseDetailActivity.this, "该课程已从服务器删除", Toast.LENGTH_LONG).show();
				}
				break;
			}
			// 14 comes from the buy worker when the server reports no login; request 0 reloads the
			// screen after login.
			case 14: {
				DialogHelper.dismissSearchToast();
				m_ASCDialog.dismiss();
				Intent intent = new Intent(CourseDetailActivity.this, LoginActivity.class);
				intent.putExtra("login_id", "login_id");
				startActivityForResult(intent, 0);
				break;
			}
			// 15 sorts the first collected address by the marker the server put in it. no_auth and
			// not_exist reload the screen, and not_login opens login. Otherwise the batch goes to
			// DownloadService, but only while the download popup is still showing.
			case 15: {
				boolean noAuth = Pattern.compile("no_auth").matcher(strings.get(0)).find();
				boolean notLogin = Pattern.compile("not_login").matcher(strings.get(0)).find();
				boolean notExist = Pattern.compile("not_exist").matcher(strings.get(0)).find();
				if (noAuth) {
					Toast.makeText(CourseDetailActivity.this, "没有权限下载该课程，请重新登录或联系客服", Toast.LENGTH_LONG).show();
					findViewById(R.id.viewpager).setVisibility(View.VISIBLE);
					findViewById(R.id.re).setVisibility(View.INVISIBLE);
					init();
				} else if (notLogin) {
					DialogHelper.dismissSearchToast();
					findViewById(R.id.viewpager).setVisibility(View.VISIBLE);
					findViewById(R.id.re).setVisibility(View.INVISIBLE);
					Intent intent = new Intent(CourseDetailActivity.this, LoginActivity.class);
					intent.putExtra("login_id", "login_id");
					startActivityForResult(intent, 0);
				} else if (notExist) {
					Toast.makeText(CourseDetailActivity.this, "该课程已从服务器上删除,请返回刷新页面", Toast.LENGTH_LONG).show();
					findViewById(R.id.viewpager).setVisibility(View.VISIBLE);
					findViewById(R.id.re).setVisibility(View.INVISIBLE);
					init();
				} else {
					try {
						if (popupWindow != null && popupWindow.isShowing()) {
							DownloadActivity.biaozhi = 0;
							// DownloadService gets the snapshot id, the type, the static list of
							// selected items and the address list.
							Intent intent = new Intent(CourseDetailActivity.this, DownloadService.class);
							intent.putExtra("snapid", snapId);
							intent.putExtra("type", type);
							intent.putExtra("list", list);
							intent.putStringArrayListExtra("url", new ArrayList<String>(strings));
							RecordInfo.saveurl(strings.toString());
							init();
							Toast.makeText(CourseDetailActivity.this, "已经缓存到下载列表", Toast.LENGTH_LONG).show();
							popupWindow.dismiss();
							startService(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Cleared on every path, so the next batch starts empty. The service intent holds
				// its own copy of the URLs (an intent that is not parcelled shares the list).
				strings.clear();
				break;
			}
			case 98:
				loadcoursedata();
				break;
			// 99 means the course could not be loaded. When online, a dialog with back blocked
			// offers only OK, which finishes the screen; when offline, only a toast is shown.
			case 99: 
				if (appContext.isNetworkConnected()) {
					noclass = true;
					m_ASCDialog = new ASCDialog(CourseDetailActivity.this, R.style.dialog, R.layout.dialog_simple_content02);
					m_dialog_ok_btn_id = (Button)m_ASCDialog.findViewById(R.id.dialog_ok_btn_id);
					m_dialog_msg_id = (TextView) m_ASCDialog.findViewById(R.id.dialog_msg_id);
					m_dialog_ok_btn_id.setText("确定");
					m_dialog_msg_id.setText("该课程或课件不存在");
					m_ASCDialog.setOnKeyListener(keylistener);
					m_ASCDialog.setCanceledOnTouchOutside(false);
					m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							m_ASCDialog.dismiss();
							CourseDetailActivity.this.finish();
						}
					});
					m_ASCDialog.show("提示");
				} else {
					UIHelper.ToastMessage(CourseDetailActivity.this,R.string.network_not_connected);
				}
				break;
			// 100 builds the pages and hides the wait toast; it comes from initData and from a
			// failed comment request.
			case 100:
				InitViewPager(0);
				DialogHelper.dismissSearchToast();
				break;
			// 102 shows a success toast when the message is exactly "success", and the message
			// itself otherwise.
			case 102:
				DialogHelper.dismissSearchToast();
				String message = m_collect.getMessage();
				if ("success".equals(message)){
					UIHelper.ToastMessage(CourseDetailActivity.this, "收藏成功");
				} else {
					UIHelper.ToastMessage(CourseDetailActivity.this, message);
				}
				break;
			case 103:
				DialogHelper.dismissSearchToast();
				UIHelper.ToastMessage(CourseDetailActivity.this, m_collect.getMessage());
				break;
			// 104 follows a successful statistic call. It builds the mobile video action from the
			// stored path and the content id in msg.obj, resolves it into url2 on a pool thread,
			// then sends 13. A paid course the user cannot read also opens the buy dialog, and
			// resolution still goes ahead.
			case 104:
				if (courseInfo.getPrice()>0) {//不为0的课程才判断是否可读
					if (!courseInfo.getCanRead()) {
						buyCourse();
					}
				}
				//获取课程链接
				id = (String) msg.obj;
				url = URLs.BASE_URL03+"course.do?action=videoUrlForMobile&id="
						+ m_courseurl.getPath()+"&courseId="+id+"&src=android";
				// Cleared first so that a failed read reaches message 13 as null rather than as
				// the previous address.
				url2 = null;
				ThreadPoolUtil.getInstance().execute(new Runnable() {
					public void run() {
						PageReader reader=new PageReader();
						try {
							url2 = reader.connect(url);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						msg.what = 13;
						mHandler.sendMessage(msg);
					}
				});
				
				break;
				
			// 105 comes from getcourseurl when the reply is empty or an exception is thrown; it
			// hides the wait toast and offers purchase.
			case 105:
				DialogHelper.dismissSearchToast();
				buyCourse();
				break;
			// 110 comes from getdownloadurl when an item's address could not be obtained.
			case 110:
				DialogHelper.dismissSearchToast();
				Toast.makeText(CourseDetailActivity.this, "该课程已从服务器删除", Toast.LENGTH_LONG).show();
				break;
			// 200 shows the download popup below the tab row once the popup has been built.
			case 200:
				DialogHelper.dismissSearchToast();
				popupWindow.showAsDropDown(CourseDetailActivity.this.findViewById(R.id.activity_course_detail_change_rl));
				break;
			case 201:
				DialogHelper.dismissSearchToast();
				Toast.makeText(CourseDetailActivity.this, "暂不支持双视频或三分屏!", Toast.LENGTH_LONG).show();
				break;
			// 202 and 203 reload the screen after the player returns with request 100, or after
			// request 200.
			case 202:
				init();
				break;
			case 203:
				init();
				break;
			// The worker puts the text to show in msg.obj: the full-collection notice or the
			// already-collected notice.
			case COLLECTION_FULL:
				DialogHelper.dismissSearchToast();
				UIHelper.ToastMessage(CourseDetailActivity.this, msg.obj.toString());
				break;
			}
		}
	};
	
	/**
	 * Selected download items. Each map holds id, title, shouquan (times left), isexist
	 * (conversion status), isfree and contentType. Static, so all instances share it; message 15
	 * passes it to DownloadService.
	 */
	public static HashMap<String, String> map ;
	public static ArrayList<HashMap<String, String>> list ;
	private View view;
	/**
	 * Download selection popup. Message 15 queues a batch only while it is showing, and quxiao
	 * sets it to null.
	 */
	private PopupWindow popupWindow;
	/**
	 * Snapshot or course id used for playback and download requests; pool workers and message 15
	 * read it.
	 */
	private String snapId;
	String id,type;
	private SharedPreferences sp,netSp;
	String url;
	/**
	 * Resolved playback address, written by the worker in message 104 and read by message 13.
	 */
	String url2;
	String downloadurl;
	Button download;
	private Cursor cursor,cursors;
	private StudyCenterInfo sci;
	/**
	 * Addresses returned by getdownloadurl for one item; element 1 is the one queued for download.
	 */
	String[] url3 = null;
	/**
	 * True once message 13 finds the tapped content among the user's downloads; onResume resets
	 * it.
	 */
	private boolean playflag;
	private int position;
	/**
	 * Id of the content item last chosen to play.
	 */
	private String title;
	private String username;
	String m_itemid;
	String m_orgid ;
	String m_snapshotId;
	/**
	 * Download addresses collected by the worker in quedingxiazai and read by message 15 on the
	 * main thread, which clears them after each batch.
	 */
	ArrayList<String> strings = new ArrayList<String>();
	private Map<String, Downloader> downloaders = new HashMap<String, Downloader>();
	
	/**
	 * Builds the download popup from courseInfo's content list. It fills the popup only for
	 * ordinary single-stream courses with a logged-in user who can read the course. Multi-stream
	 * courses get message 201 instead. item_click runs first, so login or purchase prompts appear
	 * when needed.
	 */
	public void showdownloadpopupwindow(View parent){
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view =inflater.inflate(R.layout.downloadpopwindow, null);
			popupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			item_click();
			if ("".equals(courseInfo.getThreewinType())||courseInfo.getThreewinType()==null||courseInfo.getThreewinType().equals("null")) {
				if (appContext.isLogin()) {
					if (courseInfo.getCanRead()) {
						ListView listView = (ListView) view.findViewById(R.id.courselist);
						listView.setOnItemClickListener(this);
						Iterator<CourseContent> c = courseInfo.getCourseContentLists().iterator();
						while(c.hasNext()){
							CourseContent cc = c.next();
							// Removes swf items and items whose authorisations are used up from
							// courseInfo itself. The content list stays shortened until the course
							// is reloaded, and the page's own list shows it so.
							if ("swf".equals(cc.getContentType())||"0".equals(cc.getTimesLeft())) {
								c.remove();
							}
						}
						((BaseAdapter) activity_course_detail_content_layout_lv.getAdapter()).notifyDataSetChanged();
						listItemAdapter = new CourseDownloadAdapter(CourseDetailActivity.this, courseInfo);
						// state refers to the map the adapter holds at this moment, so rows
						// checked in the popup are visible to quedingxiazai.
						state = listItemAdapter.state;
						listView.setAdapter(listItemAdapter);
						popupWindow.setFocusable(true);  
				        popupWindow.setOutsideTouchable(true);
				        Message mg = new Message();
						mg.what = 200;
						mHandler.sendMessage(mg);
					}
				}
			}else{
				Message mg = new Message();
				mg.what = 201;
				mHandler.sendMessage(mg);
			}
		}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Restores the login flag and cookie from stored properties when isLogin is "true", for
	 * example after returning from login. Clearing playflag makes message 13 search the downloads
	 * again for the next play.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if("true".equals(this.appContext.getProperty("isLogin"))) {
			String cookie = this.appContext.getProperty("cookie");
			if(cookie != null && !"".equals(cookie)) {
				this.appContext.setLogin(true);
				AppContext.cookie = cookie;
			}
		}
		playflag = false;
		PdfUtils.delPDFDir(CourseDetailActivity.this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissSearchToast();
	}

	//屏蔽系统方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("---------1-----"+noclass);
		// Back dismisses the wait toast and finishes. Every key, back included, returns false, so
		// the key is not reported as consumed.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			DialogHelper.dismissSearchToast();
			finish();
		}
		return false;
	}
	
	
	/**
	 * Check before playback: a logged-out user goes to login with request 0, which reloads the
	 * screen on return. A paid course the user cannot read opens the buy dialog. Nothing is
	 * returned, so callers repeat these checks themselves.
	 */
	private void item_click(){
		if (!appContext.isLogin()) {
			Log.e("CourseDetail","未登录");
			Intent intents = new Intent(CourseDetailActivity.this,
					LoginActivity.class);
			intents.putExtra("login_id", "login_id");
			startActivityForResult(intents, 0);
			DialogHelper.dismissSearchToast();
		} else {
			if (courseInfo.getPrice()>0) {//不为0的课程才判断是否可读
				if (!courseInfo.getCanRead()) {
					Log.e("CourseDetail","弹出购买对话框");
					buyCourse();
				}
			}
		}
	}
	
	/**
	 * Resolves one item in two steps. The offline-download action returns a path, which is put
	 * into the mobile video action; PageReader then returns the address array into url3. An empty
	 * reply or an exception sends 110 and leaves url3 as the caller set it, null in quedingxiazai.
	 */
	public void getdownloadurl(String course_id,String snapId,String type){
		String url=URLs.BASE_URL+
				"course.do?action=getVideoUrlForOfflineDownload&id="+
				course_id+"&courseId="+snapId+"&type="+type;
		PageReader reader = new PageReader();
		try
		{
			String json = appContext.getcourseurl(url);	
			if (json != null && !"".equals(json))
			{
				m_courseurl = new CourseUrl();
				m_courseurl.setPath(new JSONObject(json).getString("path"));
				url = URLs.BASE_URL03+"course.do?action=videoUrlForMobile&id="
						+ m_courseurl.getPath()+"&courseId="+course_id+"&src=android";
				url3 = reader.getdownloadurls(url);
			}else{
				Message msg = new Message();
				msg.what = 110;
				mHandler.sendMessage(msg);
			}
		} catch (Exception e){
			ErrorInfo.RecordErrorInfo(getClass().getName().toString() + ".getcourseurl " + e.toString());
			Message msg = new Message();
			msg.what = 110;
			mHandler.sendMessage(msg);
		}
	}
	//当点击播放键时，播放第一个课件
	private void click_play(){
		// Follows the same chain as a content tap in onItemClick, but always for the first content
		// item. An empty content list throws here, and onClick catches it and shows the
		// missing-file toast.
		title = courseInfo.getCourseContentLists().get(0).getId();
		if (CheckNet()) {
			item_click();
			if ("".equals(courseInfo.getThreewinType())||courseInfo.getThreewinType()==null||courseInfo.getThreewinType().equals("null")) {
				if (courseInfo.getCourseContentLists().get(0).getConvertStatus().equals("done")) {
					if (courseInfo.getCourseContentLists().get(0).getContentType().equals("swf")) {
						Toast.makeText(this, "暂不支持swf文件的播放!", Toast.LENGTH_LONG).show();
					}else{
						if (appContext.isLogin()) {
							if (courseInfo.getCanRead()) {
								DialogHelper.showWaitToast(this);
								ThreadPoolUtil.getInstance().execute(new Runnable() {
									public void run() {
										if (courseInfo.getSnapshotId()!=null&&!"".equals(courseInfo.getSnapshotId())) {
											snapId = courseInfo.getSnapshotId();
											getcourseurl(courseInfo.getCourseContentLists().get(0).getId(),snapId,"sc",0);
										}else{
											snapId = courseInfo.getId();
											getcourseurl(courseInfo.getCourseContentLists().get(0).getId(),snapId,"",0);
										}
									}
								});
							}
						}
					}
				}else{
					Toast.makeText(this, "该知识库资料目前正在转换中，\n请稍后进行此操作!", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(this, "暂不支持双视频或三分屏!", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
		}
		
	}
	
	//大播放的实现方法
	private boolean falg = true;
	private void big_play(){
		// For packages: after the login and payment checks, opens the first child course as a new
		// instance of this screen, passing only its course id. An empty child list gets a notice
		// instead.
		if (CheckNet()) {
			if (activity_course_detail_content_layout_lv02.getCount()==0) {
				Toast.makeText(this, "没有可播放的视频", Toast.LENGTH_LONG).show();
			}else{
				if (!appContext.isLogin()) {
					Intent intents = new Intent(CourseDetailActivity.this,
							LoginActivity.class);
					intents.putExtra("login_id", "login_id");
					startActivityForResult(intents, 0);
					DialogHelper.dismissSearchToast();
				} else {
					if (courseInfo.getPrice()>0) {//不为0的课程才判断是否可读
						if (!courseInfo.getCanRead()) {
							buyCourse();
						} else {
							Intent intent = new Intent(CourseDetailActivity.this, CourseDetailActivity.class);
							intent.putExtra("course_id", courseInfo.getChildrenCourseLists().get(0).getId());
							startActivity(intent);
						} 
					}else{
						Intent intent = new Intent(CourseDetailActivity.this, CourseDetailActivity.class);
						intent.putExtra("course_id", courseInfo.getChildrenCourseLists().get(0).getId());
						startActivity(intent);
					}
				}
			}
					
		}else{
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
		}
		
	}
	
	//获取图片
	public void getimage(final String image_url,final int image_id){
		// Downloads the image on a pool thread and sets it on the main thread through
		// mHandler.post. On any failure the view keeps its old image.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				Drawable drawable;
				try {
					URL url1 = new URL(image_url);

					drawable = Drawable.createFromStream(url1.openStream(),
							"image.jpg");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							((ImageView) CourseDetailActivity.this.findViewById(image_id))
									.setImageDrawable(drawable);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/** Shows a toast for a worker thread: it is made on the main thread, so the worker needs no Looper. */
	private void toastOnMain(final String text, final int duration) {
		mHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), text, duration).show();
			}
		});
	}

	//获取单个课程下载地址
	public void getcourseurl(String id,String snapid,String type,int groupPosition){
		// Calls the statistic action, which returns success, message and path. If the item has no
		// authorisations left and the message is not success, a toast is shown. A failure other
		// than expiry goes to getUserName. Success stores the path and sends 104 with the content
		// id. Anything else shows a permission or expiry toast. An empty reply or an exception
		// sends 105.
		String  url = URLs.BASE_URL03+
				"course.do?action=statistic&src=android&id="+
				id+"&courseId="+snapid+"&type="+type;
		try {
			String json = appContext.getcourseurl(url);	
			if (json != null && !"".equals(json))
			{
				m_courseurl = new CourseUrl();
				String message = new JSONObject(json).getString("message");
				Boolean success = new JSONObject(json).getBoolean("success");
				// groupPosition is the index of the item in the course's content list; times left
				// arrives as text, so zero is the string "0".
				if (courseInfo.getCourseContentLists().get(groupPosition).getTimesLeft().equals("0")&&!message.equals("success")) {
					// The toast is shown on the main thread, and this worker goes back to the pool.
					toastOnMain("此课程授权数已用完!", Toast.LENGTH_LONG);
					DialogHelper.dismissSearchToast();
				}else if(!success && !"已过课程有效期！".equals(message)){
					getUserName();
				}else {
					if("success".equals(message)){
						m_courseurl.setMessage(message);
						m_courseurl.setSuccess(success);
						m_courseurl.setPath(new JSONObject(json).getString("path"));
						Message msg = new Message();
						msg.what = 104;
						msg.obj = id;
						mHandler.sendMessage(msg);
					}else {
						if ("对不起，您没有权限执行这个操作，请与管理员联系！".equals(message)) {
							toastOnMain("对不起，您没有权限执行这个操作，请与管理员联系", Toast.LENGTH_SHORT);
							DialogHelper.dismissSearchToast();
						}else{
							toastOnMain("该课程观看期限已过!", Toast.LENGTH_SHORT);
							DialogHelper.dismissSearchToast();
						}
					}
				}
			}else{
				Message msg = new Message();
				msg.what = 105;
				mHandler.sendMessage(msg);
			}
		} catch (Exception e){
			ErrorInfo.RecordErrorInfo(getClass().getName().toString() + ".getcourseurl " + e.toString());
			Message msg = new Message();
			msg.what = 105;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 获取下载的单个课程地址
	 */
	public void getcourseurlDemo(String course_id,String snapId,String type,int groupPosition){
		// Follows the same decision chain as getcourseurl, but reads the authorisation count from
		// the course in group at groupPosition, and from its content at the same index.
		String  url = URLs.BASE_URL03+
				"course.do?action=statistic&src=android&id="+
				course_id+"&courseId="+snapId+"&type="+type;
		try {
			String json = appContext.getcourseurl(url);	
			if (json != null && !"".equals(json))
			{
				m_courseurl = new CourseUrl();
				String message = new JSONObject(json).getString("message");
				Boolean success = new JSONObject(json).getBoolean("success");
				if (group.get(groupPosition).getCourseContentLists().get(groupPosition).getTimesLeft().equals("0")&&!message.equals("success")) {
					toastOnMain("此课程授权数已用完!", Toast.LENGTH_SHORT);
				}else if(!success && !"已过课程有效期！".equals(message)){
					getUserName();
				}else {
					if("success".equals(message)){
						m_courseurl.setMessage(message);
						m_courseurl.setSuccess(success);
						m_courseurl.setPath(new JSONObject(json).getString("path"));
						Message msg = new Message();
						msg.what = 104;
						msg.obj = course_id;
						mHandler.sendMessage(msg);
					}else {
						if ("对不起，您没有权限执行这个操作，请与管理员联系！".equals(message)) {
							toastOnMain("对不起，您没有权限执行这个操作，请与管理员联系", Toast.LENGTH_SHORT);
							DialogHelper.dismissSearchToast();
						}else{
							toastOnMain("该课程观看期限已过!", Toast.LENGTH_SHORT);
							DialogHelper.dismissSearchToast();
						}
					}
					
				}
			}else{
				Message msg = new Message();
				msg.what = 105;
				mHandler.sendMessage(msg);
			}
		} catch (Exception e){
			ErrorInfo.RecordErrorInfo(getClass().getName().toString() + ".getcourseurl " + e.toString());
			Message msg = new Message();
			msg.what = 105;
			mHandler.sendMessage(msg);
		}
	}
	
	//游客跳转登录，否则提示使用电脑观看
	private void getUserName() {
		// Asks the study center who the session user is. The name "guest" means no login, so login
		// opens; any other user is told to watch on a computer. This runs on the caller's worker
		// thread, and exceptions are only printed.
		try {
		String url = URLs.BASE_URL+"studyCenter.do?action=getStudyCenterTotalCount";
			sci = appContext.getUserInfo(url);
			if ("guest".equals(sci.getUsername())) {
				Intent intent = new Intent(this,LoginActivity.class);
				intent.putExtra("login_id", "login_id");
				startActivityForResult(intent, 0);
				DialogHelper.dismissSearchToast();
			}else{
				toastOnMain("由于课程安全问题\n请使用电脑观看此课程!",Toast.LENGTH_SHORT);
				DialogHelper.dismissSearchToast();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	
	
	/**
	 * 购买
	 */
	public void buyCourse() {
		// Builds a new confirmation dialog on each call, replacing m_ASCDialog, and shows the
		// price with two decimals, so 9.9 gives ￥9.90. Confirming buys on a pool thread, and each
		// check below posts its own code: 8 success, 9 low balance, 10 already bought, 11
		// converting, 14 not logged in.
		m_ASCDialog = new ASCDialog(CourseDetailActivity.this, R.style.dialog, R.layout.dialog_simple_content);
		m_dialog_ok_btn_id = (Button)m_ASCDialog.findViewById(R.id.dialog_ok_btn_id);
		m_dialog_cancel_btn_id = (Button)m_ASCDialog.findViewById(R.id.dialog_cancel_btn_id);
		m_dialog_msg_id = (TextView) m_ASCDialog.findViewById(R.id.dialog_msg_id);
		m_dialog_ok_btn_id.setText("购买");
		m_dialog_cancel_btn_id.setText("取消");
		DecimalFormat df = new DecimalFormat("0.00");
		String st = df.format(courseInfo.getPrice());
		m_dialog_msg_id.setText("您需支付:" + "￥" + st);
		m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (CheckNet()) {
					DialogHelper.showWaitToast(CourseDetailActivity.this);
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						public void run() {
							try {
								// m_course_id must be numeric; a parse failure lands in the catch
								// below, which only prints.
								buycourse(Integer.parseInt(m_course_id));
								if (buyinfo.getSuccess()) {
									Log.d("CourseDetail", "购买成功");
									Message msg = new Message();
									msg.what = 8;
									mHandler.sendMessage(msg);
								}	
								if (!buyinfo.getSuccess()&&buyinfo.getMessage().equals("余额不足")) {
									Log.d("CourseDetail", "余额不足");
									Message msg = new Message();
									msg.what = 9;
									mHandler.sendMessage(msg);
								}	
								if (!buyinfo.getSuccess()&&buyinfo.getMessage().equals("该课程已购买")) {
									Log.d("CourseDetail", "该课程已购买");
									Message msg = new Message();
									msg.what = 10;
									mHandler.sendMessage(msg);
								}
								if (!buyinfo.getSuccess()&&buyinfo.getMessage().equals("课程正在转换")) {
									Log.d("CourseDetail","课程正在转换");
									Message msg = new Message();
									msg.what = 11;
									mHandler.sendMessage(msg);
								}
								if (buyinfo.getMessage().equals("用户未登录")) {
									Log.d("CourseDetail", "用户未登录");
									Message msg = new Message();
									msg.what = 14;
									mHandler.sendMessage(msg);
								}
							} catch (Exception e) {
								System.out.println("-------------出现异常");
							}
							
						}
					});
				}else{
					Toast.makeText(CourseDetailActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
				}
			}
		});
		m_dialog_cancel_btn_id.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				m_ASCDialog.dismiss();
			}
		});
		m_ASCDialog.show("此课程为收费课程");
		
	}
	
	
//--------------课程收藏下载-----------------
	//定义butt的onclick事件,课程收藏
	public void onClick(View v) {
		// Shared handler for the buttons wired by id. The play buttons use falg to choose
		// single-course or package playback, and any exception there becomes the missing-file
		// toast.
		switch (v.getId()) {
		case R.id.im_play:
			try {
				if (falg) {
					System.out.println("-------------1------");
					click_play();	
				}else{
					System.out.println("-------------2------");
					big_play();
				}	
			} catch (Exception e) {
				Toast.makeText(this, "课件可能不存在", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_play:
			try {
				if (falg) {
					System.out.println("-------------1------");
					click_play();	
				}else{
					System.out.println("-------------2------");
					big_play();
				}	
			} catch (Exception e) {
				Toast.makeText(this, "课件可能不存在", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.download:	
			if (CheckNet()) {
				Download_video(v);
			}else{
				Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.btn_collect:
			if (CheckNet()) {
				addcourseFavorite();	
			}else{
				Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.activity_course_detail_describe_btn:
			// Tab buttons switch the pager only when it is on another page, then store the index
			// and recolour both buttons.
			if (m_activity_course_detail_vp.getCurrentItem()!=1) {
				m_activity_course_detail_vp.setCurrentItem(1);
			}
			biaoqian=1;
			m_activity_course_detail_describe_btn.setTextColor(0xff1A91E5);
			m_activity_course_detail_content_btn.setTextColor(0xff000000);
			break;
		case R.id.activity_course_detail_content_btn:	
			if (m_activity_course_detail_vp.getCurrentItem()!=0) {
				m_activity_course_detail_vp.setCurrentItem(0);
			}
			biaoqian= 0;
			m_activity_course_detail_content_btn.setTextColor(0xff1A91E5);
			m_activity_course_detail_describe_btn.setTextColor(0xff000000);
			break;
		// Collects the checked rows into list, resolves each item's address on one pool thread,
		// and sends 15 with the batch. Row i is read from the course's content list at i. This
		// matches the popup because showdownloadpopupwindow removed rows from that same list.
		case R.id.quedingxiazai:
			if (CheckNet()) {
				if (appContext.isLogin()) {
					if (state.size() == 0) {
						Toast.makeText(this, "您还没有选中任何课程哦！",Toast.LENGTH_LONG).show();
						return;
					}
					list = new ArrayList<HashMap<String,String>>();
					for (int i = 0; i < listItemAdapter.getCount(); i++) {
						// state holds a non-null value only for checked rows, so unchecked rows
						// are skipped.
						if(state.get(i)!=null){
							map = new HashMap<String, String>();
							map.put("id", courseInfo.getCourseContentLists().get(i).getId());
							map.put("title", courseInfo.getCourseContentLists().get(i).getContentTitle());
							map.put("shouquan", courseInfo.getCourseContentLists().get(i).getTimesLeft());
							map.put("isexist", courseInfo.getCourseContentLists().get(i).getConvertStatus());
							map.put("isfree", courseInfo.isFree()+"");
							map.put("contentType", courseInfo.getCourseContentLists().get(i).getContentType());
							list.add(map);
						}		
					}
					// Computed on the main thread before the worker starts; the worker and message
					// 15 read these fields.
					snapId = getsnapId();
					type = gettype();
					DialogHelper.showWaitToast(this);
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						public void run() {
							for (int i = 0; i < list.size(); i++) {
								url3 = null;
								getdownloadurl(list.get(i).get("id"), snapId, type);
								// The second address of each resolved pair is queued for download;
								// an item whose address could not be had (message 110 says so) is not.
								if (url3 != null) {
									strings.add(url3[1]);
								}
							}
							// When no address was resolved, no batch is sent; message 110 has
							// already reported each failed item.
							if (strings.isEmpty()) {
								return;
							}
							Message msg = new Message();
							// 15 is the case that hands the collected URLs to DownloadService.
							msg.what = 15;
							msg.obj = strings;
							mHandler.sendMessage(msg);
						}
					});
				}else {
					startActivity(new Intent(this,LoginActivity.class));
				}
			}else{
				Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.quxiao:
			// Cancelling drops the popup and reloads the course, which brings back any items the
			// popup removed from the content list.
			popupWindow.dismiss();
			popupWindow = null;
			DialogHelper.showWaitToast(this);
			init();
			break;
		}
	}

	/**
	 * 根据不同条件点击下载或购买按钮
	 */
	private void Download_video(View v) {
		// Downloads are allowed only for single courses (falg true), after login and, for paid
		// courses, purchase. On Wi-Fi the popup opens at once. On other networks the "check"
		// setting, true by default, blocks the download with a notice until it is turned off.
		if (falg) {
			if (!appContext.isLogin()) {
				Intent intents = new Intent(CourseDetailActivity.this,
						LoginActivity.class);
				intents.putExtra("login_id", "login_id");
				startActivityForResult(intents, 0);
			}else{
				if (courseInfo.getPrice()>0 && !courseInfo.getCanRead()){
					buyCourse();
				} else {
					ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info  = connectivityManager.getActiveNetworkInfo();
					String name = info.getTypeName();
					
					if ("WIFI".equals(name)) {
						showdownloadpopupwindow(v);
					}else{
						boolean bool = netSp.getBoolean("check", true);
						System.out.println("--------------------"+bool); 
						if (bool) {
							Toast.makeText(this, "您正在使用2G/3G网络，若继续下载请进入学习中心打开网络设置开关", Toast.LENGTH_LONG).show();
						}else{
							DialogHelper.showWaitToast(this);
							showdownloadpopupwindow(v);
						}
					}
				}
			}
		}else{
			Toast.makeText(this, "预售课程不能下载！", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Returns true only when an active network exists and reports itself available; it does not
	 * test whether the server can be reached.
	 */
	public boolean CheckNet() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable()) {
			return false;
		}
		return true;
	}
	
	public void addcourseFavorite() {
		// Copies the course's id, title, description and photo, then works on a new thread.
		// Logged-in users go to the server, and a "notLogin" reply falls back to the local
		// collection. Guests go straight to the local collection unless it is full. Results return
		// as 102, 103 or COLLECTION_FULL.
		final KnowledgeBaseInfo knowledgeBaseInfo = new KnowledgeBaseInfo();
		knowledgeBaseInfo.id = courseInfo.getId();
		knowledgeBaseInfo.title = courseInfo.getCourseTitle();
		knowledgeBaseInfo.description = courseInfo.getDescription();
		knowledgeBaseInfo.coursePhoto = courseInfo.getCoursePhoto();
		DialogHelper.setSearchMsg(this, "正在收藏...");
		new Thread() {
			public void run() {
				if (appContext.isLogin()) {
					if (appContext.isNetworkConnected()) {
						String url = URLs.BASE_URL03 + "/changeFavorite.do?action=addCourseToFavourite&id=" + knowledgeBaseInfo.id;
						System.out.println("--------------" + url);
						
						try {
							String json = appContext.addcourseFavorite(url);
							System.out.println("---------json-----------" + json);
							String s = new JSONObject(json).getString("message");
							if (s.equalsIgnoreCase("notLogin")){
								m_collect = new Collect();
								try {
									Message msg = new Message();
									// saveLocalCollection returning false means the course is
									// already stored, reported as already collected.
									boolean flag = appContext.saveLocalCollection(knowledgeBaseInfo);
									if (flag){
										msg.what = 102;
										m_collect.setMessage("收藏成功");
									} else {
										msg.what = 103;
										m_collect.setMessage("您已经收藏了!");
									}
									mHandler.sendMessage(msg);
								} catch (AppException e) {
									e.printStackTrace();
									Message msg = new Message();
									msg.what = 103;
									m_collect.setMessage("收藏失败");
									mHandler.sendMessage(msg);
								}
							} else if (s.equalsIgnoreCase("courseId is not number")) {
								Message msg = new Message();
								msg.what = 103;
								m_collect = new Collect();
								m_collect.setMessage(new JSONObject(json).getString("message"));
								m_collect.setMessage("课件不存在");
								mHandler.sendMessage(msg);
							} else {
								// Any other non-empty reply is stored as sent; message 102 shows
								// the success text only for the exact message "success".
								if (json != null && !"".equals(json)) {
									m_collect = new Collect();
									m_collect.setMessage(new JSONObject(json).getString("message"));
									m_collect.setSuccess(new JSONObject(json).getBoolean("success"));
									Message msg = new Message();
									msg.what = 102;
									mHandler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = 103;
									mHandler.sendMessage(msg);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = 103;
							m_collect = new Collect();
							m_collect.setMessage("收藏失败");
							mHandler.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.what = -2;
						mHandler.sendMessage(msg);
					}
				} else {
					// Guests whose local collection is full get a message through COLLECTION_FULL.
					// That message reports "full" when the course is not in the collection yet,
					// and "already collected" when it is.
					if (appContext.getLocalCollectioSizeIsFull()){
						boolean flag = false;
						Message msg = new Message();
						msg.what = COLLECTION_FULL;
						try {
							flag = appContext.isNotInLocalCollection(knowledgeBaseInfo);
							System.out.println("----------------" + flag);
							if (flag){
								msg.obj = getResources().getString(R.string.collection_size_full);
							} else {
								msg.obj = "您已经收藏了!";
							}
						} catch (AppException e) {
							e.printStackTrace();
						}
						mHandler.sendMessage(msg);
						
					}
					else {
						m_collect = new Collect();
						
						try {
							Message msg = new Message();
							boolean flag = appContext.saveLocalCollection(knowledgeBaseInfo);
							if (flag){
								msg.what = 102;
								m_collect.setMessage("收藏成功");
							} else {
								msg.what = 103;
								m_collect.setMessage("您已经收藏了!");
							}
							mHandler.sendMessage(msg);
						} catch (AppException e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = 103;
							m_collect.setMessage("收藏失败");
							mHandler.sendMessage(msg);
						}
					}
				}
			}
		}.start();
	}

	//屏蔽对话框的返回键
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Swallows the first back press on the dialog; repeated events, where the count is
			// above 0, pass through.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
				return true;
			} else {
				return false;
			}
		}
	};
	private DatabaseUtil mDatabaseUtil;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is null when the started activity returns no intent; the empty catch leaves cancel
		// empty then.
		String cancel = "";
		try {
			cancel = data.getStringExtra("course_detail_result");
		}  catch (Exception e) {

		}
	if (100 == requestCode) {
		Message message = new Message();
		// 202 and 203 both reload the screen through the handler, as request codes 4097 and 0 do
		// directly.
		message.what = 202;
		mHandler.sendMessage(message);
	}
	
	if (200 == requestCode) {
		Message message = new Message();
		message.what = 203;
		mHandler.sendMessage(message);
	}
	// Login (request 0, also used for the PDF viewer) and streamed playback (4097) reload
	// directly, so a fresh login fetches canRead again.
	if (4097 == requestCode||requestCode==0) {
		
		System.out.println("只有这一个可能");
		init();
	}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Uses the snapshot id when the course was opened from one, else the course's own id. The
	 * result is also stored in snapId for message 15.
	 */
	public String getsnapId(){
		if (courseInfo.getSnapshotId()!=null&&!"".equals(courseInfo.getSnapshotId())) {
			snapId = courseInfo.getSnapshotId();
		}else{
			snapId = courseInfo.getId();
		}
		return snapId;
	}
	
	/**
	 * Type "sc" goes with a snapshot id and an empty type with a plain course, the same rule
	 * onItemClick uses.
	 */
	public String gettype(){
		if (courseInfo.getSnapshotId()!=null&&!"".equals(courseInfo.getSnapshotId())) {
			type = "sc";
		}else{
			type = "";
		}
		return type;
	}
	/**
	 * Puts the exercise paper of each content item that has one on the device: fetched from
	 * DemoURL, parsed and stored with its three question tables. A paper already stored keeps its
	 * answers.
	 */
	public void getCoursePapers() {
		if (courseInfo == null || courseInfo.getCourseContentLists() == null) {
			return;
		}
		String[] types = { "选择题", "多选题", "判断题" };
		for (CourseContent content : courseInfo.getCourseContentLists()) {
			String paperId = content.getPaperId();
			// Skips content whose paper has no questions, and papers already stored, which
			// selectPaperId shows by returning a record with a paper id.
			if (!"true".equals(content.getPaperHasQuestion()) || mDatabaseUtil.selectPaperId(paperId).getPaperid() != null) {
				continue;
			}
			try {
				HttpResponse response = new DefaultHttpClient().execute(new HttpGet(URLs.DemoURL + paperId));
				// A non-200 status skips only this paper; the loop goes on with the next content
				// item.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					continue;
				}
				com.veldelin.exercises.TestPaper testPaper = JsonUtil.CourseTestInfoJson(EntityUtils.toString(response.getEntity()));
				List<List<com.veldelin.exercises.ExercisesContent>> sections = new ArrayList<List<com.veldelin.exercises.ExercisesContent>>();
				// Keeps the three sections in the fixed order single, multiple, judge, matching
				// types. A missing section stays null, so its table is created but left empty.
				sections.add(testPaper.getSingleList() == null ? null : testPaper.getSingleList().getExercisesContentList());
				sections.add(testPaper.getMultipleList() == null ? null : testPaper.getMultipleList().getExercisesContentList());
				sections.add(testPaper.getJudgeList() == null ? null : testPaper.getJudgeList().getExercisesContentList());
				ExercisesName paper = new ExercisesName();
				paper.setVideoid(m_course_id);
				paper.setSnapshot_id(m_snapshotId);
				paper.setItemid(m_itemid);
				paper.setPaperid(paperId);
				paper.setPapername(content.getPaperName());
				paper.setReadcount("0");
				// orgid stays empty: the exercise screens keep the resume point ("type_id") there.
				if (mDatabaseUtil.Exercises(paper)) {
					int[] counts = new int[3];
					for (int t = 0; t < 3; t++) {
						mDatabaseUtil.createExercise(paperId + "_" + (t + 1));
						for (int j = 0; sections.get(t) != null && j < sections.get(t).size(); j++) {
							if (mDatabaseUtil.createExercisesContent(paperId, sections.get(t).get(j), j, t + 1, types[t])) {
								// Counts only the questions whose insert succeeded; the totals are
								// then written back on the paper record.
								counts[t]++;
							}
						}
					}
					mDatabaseUtil.Exercises(counts[0], counts[1], counts[2], paperId);
				}
			} catch (Exception e) {
				ErrorInfo.RecordErrorInfo(getClass().getName().toString() + ".getCoursePapers " + e.toString());
			}
		}
	}

	/**
	 * Checked rows of the download popup, keyed by row index. It is taken from the adapter in
	 * showdownloadpopupwindow and stays null until the popup has been opened.
	 */
	public HashMap<Integer, Boolean> state;
	CourseDownloadAdapter listItemAdapter;
	ArrayList<CourseInfo> group;
	ArrayList<ArrayList<ExercisesName>> childList;
	/**
	 * Sent as the isFree parameter of the comment request.
	 */
	boolean isFree;
}
