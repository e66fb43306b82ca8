/*
 * Runs the study-center screen: it shows the user's summary counts and photo, routes taps to other
 * screens, and handles logout, avatar upload and the app update check. Network and disk work runs
 * on ThreadPoolUtil's pool, and each task reports back by sending a numbered Message to mHandler,
 * which updates views on the main thread. The login summary follows a fixed path: DownUserInfoData
 * calls getUserInfo on a worker thread, then sends 6, and message 6 runs loaduserinfo to draw
 * userInfo. The update check runs updateSoft, then getUpdateInfo, then message 108, then
 * updateData and its dialog, and ends in startCheckNetService. Several dialogs reuse the fields
 * m_ASCDialog and m_dialog_*, so each new dialog replaces the previous reference.
 */
package com.veldelin.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.app.ApiClient;
import com.veldelin.app.AppContext;
import com.veldelin.app.AppException;
import com.veldelin.app.entity.Constants;
import com.veldelin.exercises.ExercisesActivity;
import com.veldelin.exercises.ExercisesName;
import com.veldelin.service.UpdateService;
import com.veldelin.ui.activity.adapter.Study_centerAdapter;
import com.veldelin.ui.domain.FavoriteInfo;
import com.veldelin.ui.domain.StudyCenterInfo;
import com.veldelin.ui.download.CheckNetService;
import com.veldelin.ui.download.DownloadService;
import com.veldelin.ui.message.db.DatabaseUtil;
import com.veldelin.ui.util.CircularImage;
import com.veldelin.ui.util.DeleteFolder;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.ErrorInfo;
import com.veldelin.ui.util.HttpErrorInfo;
import com.veldelin.ui.util.SaveBitmap;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.util.XmlUtil;
import com.veldelin.ui.widget.ASCDialog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import www.ysedu.com.R;

/**
 * Implementing Constants lets the interface's constants be used here without qualification.
 */
public class StudyCenterActivity extends AbsSubActivity implements Constants{
    	private LinearLayout LinearLayout_weidenglu;
		private RelativeLayout RelativeLayout_yeslogin;
		private Study_centerAdapter adapter;
		private TextView username,shoucang,dingzhi,zixuan,exercisescount;
		private CircularImage userphoto;
		/**
		 * Set to true just before it is tested in onActivityResult and set to false on logout; it
		 * is read nowhere else in this class.
		 */
		private boolean reFresh=true;
		/**
		 * A worker thread writes this in getUserInfo, and the main thread reads it after message
		 * 6. Null means no user summary is available, either because no one is logged in or
		 * because the fetch failed.
		 */
		private StudyCenterInfo userInfo;
		private ListView listView;
		private AppContext appContext;
		ASCDialog m_ASCDialog;
		Button m_dialog_ok_btn_id, m_dialog_cancel_btn_id;
		TextView m_dialog_msg_id;
		private DatabaseUtil mDatabaseUtil;
		/**
		 * Request codes for startActivityForResult: gallery and camera results both feed
		 * startPhotoZoom, whose crop result comes back as PHOTORESOULT.
		 */
		public static final int PHOTOHRAPH = 1;
		public static final int PHOTOZOOM = 2;
		public static final int PHOTORESOULT = 3;
		public static final String IMAGE_UNSPECIFIED = "image/*";
		/**
		 * Compared against resultCode; 0 is Activity.RESULT_CANCELED, so cancelled results are
		 * skipped.
		 */
		public static final int NONE = 0;
		 /**
		  * The cropped bitmap from the PHOTORESOULT result; message 21 shows it.
		  */
		 Bitmap photo;
		 /**
		  * uploadImageFile posts the file at this path, and onResume decodes the same path to show
		  * the local avatar.
		  */
		 private String srcPath="/mnt/sdcard/unifigance/userphoto.png";
		 private String actionUrl = URLs.BASE_URL03+"account.do?action=uploadPhoto";
		 private float scale;
		 private PopupWindow popupWindow;
		 private View view;
		 /**
		  * Paper lists loaded with the arguments "0" and "1"; initdata uses only their sizes,
		  * added together into the exercise count.
		  */
		 ArrayList<ExercisesName> ywc;
			ArrayList<ExercisesName> wwc;
			
			
			/**
			 * Filled by XmlUtil.updateXml after a successful update request. updateData reads
			 * element 0 as a version number, and the array stays null until a check succeeds.
			 */
			private String []update;
		 
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// appContext must be assigned before init, because initdata and getUserInfo both call
			// it.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.studycenter);
			appContext = (AppContext) getApplication();
			init();
		}
		
		/**
		 * Called again from onResume, from message 109 and when updateData fails. Each call builds
		 * a new adapter, re-binds the list and starts a fresh summary fetch.
		 */
		private void init() {
			initUI();
			initdata();
		}

		private void initUI() {
			// Views must be bound before initdata runs, because initdata writes to listView and
			// exercisescount and reads mDatabaseUtil.
			mDatabaseUtil = DatabaseUtil.getInstance(StudyCenterActivity.this);
			LinearLayout_weidenglu = (LinearLayout) findViewById(R.id.onlogin);
			RelativeLayout_yeslogin = (RelativeLayout) findViewById(R.id.yeslogin);
			userphoto = (CircularImage) findViewById(R.id.userphoto);
			username = (TextView) findViewById(R.id.username);
			shoucang = (TextView) findViewById(R.id.shoucangjiacount);
			dingzhi = (TextView) findViewById(R.id.dingzhicount);
			zixuan = (TextView) findViewById(R.id.zixuancount);
			listView = (ListView) findViewById(R.id.stuty_list);
			exercisescount = (TextView) findViewById(R.id.exercisescount);
			adapter=new Study_centerAdapter(StudyCenterActivity.this);
			
			
			 listView.setDivider(null);
			 listView.setAdapter(adapter);
		}

		private void initdata() {
			// Runs asynchronously: the userInfo checks later in this method still see the value
			// from before this fetch.
			DownUserInfoData();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Rows are matched by position in the adapter. Row 3 does nothing, and any
					// position not listed, such as 6, runs the update check when a network is
					// present.
					switch (arg2) {
					case 0:
						Intent collect0=new Intent(StudyCenterActivity.this,FankuiActivity.class);
						startActivity(collect0);
						break;
					case 1:
						Intent collect=new Intent(StudyCenterActivity.this,AboutUsActivity.class);
						startActivity(collect);
						break;
					case 2:
						Intent  guide=new Intent(StudyCenterActivity.this,GuideActivity.class);
						startActivity(guide);
						break;
					case 3:
						break;
					case 4:
						// Builds a new confirmation dialog on every tap, replacing the shared
						// m_ASCDialog that message 20 later dismisses.
						m_ASCDialog = new ASCDialog(StudyCenterActivity.this,R.style.dialog,R.layout.dialog_simple_content);
						m_dialog_ok_btn_id = (Button) m_ASCDialog.findViewById(R.id.dialog_ok_btn_id);
						m_dialog_cancel_btn_id = (Button) m_ASCDialog.findViewById(R.id.dialog_cancel_btn_id);
						m_dialog_msg_id = (TextView) m_ASCDialog.findViewById(R.id.dialog_msg_id);
						m_dialog_ok_btn_id.setText("确定");
						m_dialog_cancel_btn_id.setText("取消");
						m_dialog_msg_id.setText("您确定要清除所有缓存？");
						m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								 // The wait toast shown here is dismissed when message 20 arrives
								 // after the deletion.
								 DialogHelper.showWaitToast(StudyCenterActivity.this);
								 ThreadPoolUtil.getInstance().execute(new Runnable() {
									 @Override
									 public void run() {
								 // The folder is deleted on the pool thread so the main thread is
								 // not blocked; message 20 then updates the UI.
								 DeleteFolder.delFolder(Environment.getExternalStorageDirectory()+"/unifigance/picture");
								 Message msg=new Message();
								 msg.what=20;
								 mHandler.sendMessage(msg);
									 }
								 });
							}
							
						});
						m_dialog_cancel_btn_id.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								m_ASCDialog.dismiss();
							}
						});
						m_ASCDialog.show("提示");
						break;
					case 5:
						Intent networkSetIntent = new Intent(StudyCenterActivity.this,
								   NetWorkSetActivty.class);
						startActivity(networkSetIntent);
						break;
					default:
						if (CheckNet()) {
						        updateSoft();
						    } else {
						        Toast.makeText(StudyCenterActivity.this,"网络异常，请检查网络设置",Toast.LENGTH_LONG).show();
						    } 
						break;
					}
				}
				
			});
			// A database error is only printed and leaves the count text as it was. For example, 2
			// papers for "1" plus 3 for "0" gives "(5)".
			try{
				wwc = mDatabaseUtil.selectPapertName("1");
				ywc = mDatabaseUtil.selectPapertName("0");
				
				int wwcCount = wwc.size();
				int ywcCount = ywc.size();
				int count = wwcCount+ywcCount;
				exercisescount.setText("("+count+")");
			}catch(Exception e){
				e.printStackTrace();
			}

			
		
			// A guest summary is not a real login, so the login info is cleared and userInfo is
			// dropped.
			if(userInfo!=null&&"guest".equals(userInfo.getUsername())){
				appContext.cleanLoginInfo();
				userInfo = null;
			}
		}

		@SuppressLint("ParserError")
		public void getUserInfo() {
			String url = URLs.BASE_URL+"studyCenter.do?action=getStudyCenterTotalCount";
			
			System.out.println("---------------------"+url);
			try {
				StudyCenterInfo info = appContext.getUserInfo(url);
				// The server treats the session as a guest: log in again with the saved credentials
				if(info!=null&&"guest".equals(info.getUsername())){
					// The re-login is tried only when a non-empty username is stored. Otherwise
					// the login info is cleared and userInfo becomes null.
					if(appContext.getProperty("username")!=null&&!"".equals(appContext.getProperty("username"))){
						try{ 
						String name = appContext.getProperty("username").trim();
						String pwd = appContext.getProperty("password").trim();
						// "isLogin" is set to "false" first. If login throws AppException, the
						// property stays "false", the guest info is kept, and the guest check in
						// initdata or onResume clears it later.
						appContext.setProperty("isLogin", "false");
						// The credentials are URL-encoded as UTF-8 so that characters such as & or
						// spaces do not break the query string.
						String urlpath = URLs.LoginURL
								+ "login.do?ajax=true&j_username=" + URLEncoder.encode(name, "UTF-8")
								+ "&j_password=" + URLEncoder.encode(pwd, "UTF-8")+"&src=android";
						appContext.login(urlpath);
						appContext.setProperty("isLogin", "true");
						appContext.setLogin(true);
						info =  appContext.getUserInfo(url);
						}catch(AppException e){
							e.printStackTrace();
						}
					}else{
						appContext.cleanLoginInfo();
						info = null;
					}
				}
				userInfo = info;
			}catch (Exception e) {
				e.printStackTrace();
				Message m = new Message();
				m.what = HttpErrorInfo.ErrorInfo(e.toString());
				mHandler.sendMessage(m);
			} 
		}
		
		/**
		 * Message 6 is sent after getUserInfo returns, whatever the outcome, so loaduserinfo
		 * always runs on the main thread once the fetch has finished.
		 */
		public void DownUserInfoData() {
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					
					getUserInfo();
					Message msg=new Message();
					msg.what=6;
					mHandler.sendMessage(msg);
				}
			});

		}
		
		/**
		 * Runs on the main thread from message 6. It fires the TASK_TIGGER request on the pool,
		 * where errors are only printed, then draws the layout that matches userInfo.
		 */
		private void loaduserinfo() {
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						ApiClient.http_get(appContext,URLs.TASK_TIGGER);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		
			// With a summary, the layout bound to R.id.yeslogin is shown with the three counts,
			// and the photo is fetched asynchronously.
			if(userInfo!=null){
				
				LinearLayout_weidenglu.setVisibility(View.GONE);
				RelativeLayout_yeslogin.setVisibility(View.VISIBLE);
				
				username.setText(userInfo.getUsername());
				shoucang.setText("我的收藏("+userInfo.getMyFavoriteTotalCount()+")");
				dingzhi.setText("定制课程("+userInfo.getCustomCourseTotalCount()+")");
				zixuan.setText("自选课程("+userInfo.getOptionalCourseTotalCount()+")");
				getuserhead(userInfo.getPhotoUrl(), R.id.userphoto);
				findViewById(R.id.user_sanjiao).setVisibility(View.VISIBLE);

			}else{
				LinearLayout_weidenglu.setVisibility(View.VISIBLE);
				RelativeLayout_yeslogin.setVisibility(View.GONE);
				findViewById(R.id.user_sanjiao).setVisibility(View.GONE);
				// The property named "true" acts as a one-shot flag: when it holds "true" a toast
				// is shown, and it is reset to "false" further down.
				if("true".equals(appContext.getProperty("true"))){
					UIHelper.ToastMessage(StudyCenterActivity.this, "网络连接失败，请重新登录");
					LinearLayout_weidenglu.setVisibility(View.VISIBLE);
					RelativeLayout_yeslogin.setVisibility(View.GONE);
					findViewById(R.id.user_sanjiao).setVisibility(View.GONE);
				}
				username.setText("登录");
				shoucang.setText("我的收藏");
				dingzhi.setText("定制课程");
				zixuan.setText("自选课程");
				userphoto.setImageResource(R.drawable.weidenglu1);
				try {
					appContext.setCurrentUser(null);
					appContext.setProperty("true", "false");
				} catch (AppException e1) {
					e1.printStackTrace();
				}
			}
		}
		
		/**
		 * Built on the main thread, so handleMessage runs there. Worker threads send the codes
		 * listed below, and error codes from HttpErrorInfo land here too; any code not listed is
		 * ignored.
		 */
		private Handler mHandler = new Handler() {
			@Override
			@SuppressLint({ "ParserError", "ParserError", "ParserError" })
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 21:
				// Shows the new avatar after the upload attempt, whether or not the upload
				// succeeded.
				userphoto.setImageBitmap(photo);
				break;
				// Sent once the cache folder has been deleted; it closes the confirm dialog and
				// the wait toast.
				case 20:
					UIHelper.ToastMessage(StudyCenterActivity.this, "已清除缓存！");
					m_ASCDialog.dismiss();
					findViewById(R.id.user_sanjiao).setVisibility(View.GONE);
					DialogHelper.dismissSearchToast();
					break;
				case 4:
					DialogHelper.dismissSearchToast();
					break;
				case 2:
					DialogHelper.dismissSearchToast();
					break;
				case 3:
					DialogHelper.dismissSearchToast();
					break;
				case 6:
					// Sent after getUserInfo finishes; it draws the result and closes the wait
					// toast that onResume showed.
					loaduserinfo();
					DialogHelper.dismissSearchToast();
					break;
				// Sent after the logout request. It closes the popup and the exit dialog that were
				// opened from the exit flow.
				case 101:
					DialogHelper.dismissSearchToast();
					popupWindow.dismiss();
					m_ASCDialog.dismiss();
					findViewById(R.id.user_sanjiao).setVisibility(View.GONE);
					DialogHelper.dismissSearchToast();
					break;
				case 108:
					// The network is checked again because the update request may have taken a
					// while.
					if(CheckNet()){
					    updateData();
					}else{
					    Toast.makeText(StudyCenterActivity.this, "网络异常，请检查网络设置",Toast.LENGTH_LONG).show();
					}
					break;
				case 109:
					// Sent when the update request fails; the screen is rebuilt through init.
					init();
					break;
				}
			}
		};

		/**
		 * Resets the labels at once, then sends the logout request on the pool. A successful and
		 * an unsuccessful reply both send 101 and clear the login info. Only on success is the
		 * current user cleared and ACTION_IGNORE_MESSAGE broadcast. A null or empty reply sends no
		 * message.
		 */
		public void getlogout() {
			username.setText("登录");
			shoucang.setText("我的收藏");
			dingzhi.setText("定制课程");
			zixuan.setText("自选课程");
			userphoto.setImageResource(R.drawable.weidenglu1);
			 ThreadPoolUtil.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						
						Message msg=new Message();
						String url = URLs.LoginURL + "mobilelogout.do?src=android";
						
						try {
							String json = appContext.logout(url);
							if(json!=null&&!"".equals(json)){
							JSONObject jsonobject;
							jsonobject = new JSONObject(json);
							String success = jsonobject.getString("success");
							if (success.equals("true")) {
								msg.what=101;
								appContext.cleanLoginInfo();
								try {
									appContext.setCurrentUser(null);
								} catch (AppException e) {
									e.printStackTrace();
								}
								sendBroadcast(new Intent(ACTION_IGNORE_MESSAGE));
							}
							else{
								msg.what=101;
								appContext.cleanLoginInfo();
							}
							mHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Message m = new Message();
							m.what = HttpErrorInfo.ErrorInfo(e.toString());
							mHandler.sendMessage(m);
						}
					}
				});
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
			      if(resultCode != NONE)  
			    {  
		        	if (requestCode == PHOTOHRAPH) {  
		    			// The camera wrote its output to temp.jpg via EXTRA_OUTPUT in onClick, so
		    			// the same file is handed to the crop here.
		    			File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");  
		    			startPhotoZoom(Uri.fromFile(picture)); 
		    		}
			    	// Back from login: push the courses collected while logged out
			    	if(requestCode==10001){
		         		reFresh=true;  
						if(reFresh){
						uploadLocalCollectionm();
						}
		         	}
				
				if (requestCode == PHOTOZOOM) {  
					startPhotoZoom(intent.getData());  
				}
				if (requestCode == PHOTORESOULT) { 
					 
					// The crop was started with return-data set to true, so the bitmap comes back
					// in the "data" extra.
					Bundle extras = intent.getExtras();
					if(null!=extras){
						photo = extras.getParcelable("data");
		                ByteArrayOutputStream stream = new ByteArrayOutputStream();
		                photo.compress(Bitmap.CompressFormat.PNG, 75,stream);
		                SaveBitmap bitmap=new SaveBitmap();
		                bitmap.saveMyBitmap("userphoto", photo);
		                
               // The upload runs on the pool. Message 21 is sent even when the upload throws, so
               // the new photo is shown locally either way.
               ThreadPoolUtil.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						try {
							uploadImageFile();
						} catch (HttpException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}  
						
						 	Message msg=new Message();
							msg.what=21;
						    mHandler.sendMessage(msg);
						
					}
               });
		               
		                
					}
		        }
			   // super is called only when an intent came back.
			   if(intent != null){  
				   super.onActivityResult(requestCode, resultCode, intent);  
			   }
			}
		}
		

		/**
		 * Reads the local collection, then posts each course id to the server on a plain thread.
		 * The local store is cleared, and only the courses that failed are saved back under
		 * "localc". For example, with 3 courses of which 1 fails, a list of 1 is saved. A null
		 * collection or an AppException does nothing.
		 */
		private void uploadLocalCollectionm() {
			try {
				final ArrayList<FavoriteInfo> localCollection = appContext.getLocalCollection();
				
				if(localCollection!=null){
					new Thread(  ) {
						@Override
						public void run() {
							// the courses that fail to upload stay in the local collection
							ArrayList<FavoriteInfo> failed = new ArrayList<FavoriteInfo>();
							for (FavoriteInfo favoriteInfo : localCollection) {
								String url = URLs.BASE_URL03+"/changeFavorite.do?action=addCourseToFavourite&id=" + favoriteInfo.id ;
								try {
									  appContext.addcourseFavorite(url);
								} catch (AppException e) {
									e.printStackTrace();
									failed.add(favoriteInfo);
								}										
							  }
							// Clearing before saving the failures keeps the successful uploads
							// from being sent again later.
							appContext.clearLocalCollection();
							if (!failed.isEmpty()) {
								appContext.saveObject(failed, "localc");
							}
							}
					}.start();	
				}
		  }catch(AppException e){
			  e.printStackTrace();
	   }
	}
		

		/**
		 * Dispatches on the id of the tapped view. Most cases check the network first and then the
		 * login state. A user who is not logged in is sent to LoginActivity with 10001, so
		 * uploadLocalCollectionm runs on return.
		 */
		public void onClick(final View v) {

			switch (v.getId()) {
			case R.id.username:


				if(CheckNet()){
					// Here a stored cookie, not isLogin, decides whether the popup with the exit
					// action is shown or the login screen is opened.
					if(appContext.getProperty("cookie")!=null && !"".equals(appContext.getProperty("cookie"))){	
	
						findViewById(R.id.user_sanjiao).setVisibility(View.VISIBLE);
						showWindow(v);
					}else{
						startActivityForResult(new Intent(StudyCenterActivity.this,
								LoginActivity.class),10001); 
					}
				}else{
					Toast.makeText(StudyCenterActivity.this,"网络异常，请检查网络设置",Toast.LENGTH_LONG).show();
				}
		
				break;
			case R.id.userphoto:
				if (appContext.isLogin()) {
					   new AlertDialog.Builder(StudyCenterActivity.this).setItems(new String[] { "从相册选择", "拍照上传" },
					     new DialogInterface.OnClickListener() {
					      @Override
					      public void onClick(DialogInterface dialog, int which) {
					       switch (which) {
					       case 0:
					        // The gallery pick returns its Uri under PHOTOZOOM.
					        Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT, null);
					        intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,IMAGE_UNSPECIFIED);
					        startActivityForResult(intent2, PHOTOZOOM);
					        break;
					       case 1:
					        Intent intent3 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					        // The camera writes to temp.jpg on external storage, and the
					        // PHOTOHRAPH branch reads the same file.
					        intent3.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
					        startActivityForResult(intent3, PHOTOHRAPH);
					        break;
					       }
					      }
					     }).show();
					  } else {
					   startActivity(new Intent(StudyCenterActivity.this,LoginActivity.class));
				}
				
			

				
			break;
			case R.id.exit:
				m_ASCDialog = new ASCDialog(StudyCenterActivity.this,
					R.style.dialog, R.layout.dialog_simple_content);
					m_dialog_ok_btn_id = (Button) m_ASCDialog
							.findViewById(R.id.dialog_ok_btn_id);
					m_dialog_cancel_btn_id = (Button) m_ASCDialog
							.findViewById(R.id.dialog_cancel_btn_id);
					m_dialog_msg_id = (TextView) m_ASCDialog
							.findViewById(R.id.dialog_msg_id);
					m_dialog_ok_btn_id.setText("确定");
					m_dialog_cancel_btn_id.setText("取消");
					m_dialog_msg_id.setText("您确定要退出登录吗？");
					m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LinearLayout_weidenglu.setVisibility(View.VISIBLE);
						RelativeLayout_yeslogin.setVisibility(View.GONE);
						// Clears the saved username and password both in the "userinfo"
						// preferences and in the appContext properties, so getUserInfo's silent
						// re-login cannot restore the session.
						SharedPreferences myinfo=getSharedPreferences("userinfo", MODE_PRIVATE);
						SharedPreferences.Editor editor = myinfo.edit();
						editor.putString("username", "");
						editor.putString("password", "");
						editor.commit();
						// the saved credentials go too, so no silent re-login brings the user back
						appContext.setProperty("username", "");
						appContext.setProperty("password", "");
				    	// Clears the shared downloader collection of DownloadService.
				    	DownloadService.downloaders.clear();
						// Without a network the dialog stays open and getlogout is not called, but
						// the credentials above have already been cleared.
						if (CheckNet()) {
								    m_ASCDialog.dismiss();
								    reFresh=false;
		                            DialogHelper
							        .showWaitToast(StudyCenterActivity.this);
				                    appContext.setProperty("true", "false");					
		                              getlogout();
					      } else {
					    	Toast.makeText(StudyCenterActivity.this,"网络异常，请检查网络设置",Toast.LENGTH_LONG).show();
					       }
					}
					});
					m_dialog_cancel_btn_id
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									m_ASCDialog.dismiss();
									popupWindow.dismiss();
								}
							});
					m_ASCDialog.show("提示");
						// The popup closes as soon as the confirm dialog appears.
						popupWindow.dismiss();

					break;
				case R.id.usernameLogin:
					if(CheckNet()){
						startActivityForResult(new Intent(StudyCenterActivity.this,
								LoginActivity.class),10001);
					
					}else{
						Toast.makeText(StudyCenterActivity.this,"网络异常，请检查网络设置",Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.usernamezhuce:
					if(CheckNet()){
					Intent register1=new Intent(StudyCenterActivity.this,RegisterActivity.class);
					startActivity(register1);
					
					}else{
						Toast.makeText(StudyCenterActivity.this,"网络异常，请检查网络设置",Toast.LENGTH_LONG).show();
					}
					break;
					
				case R.id.exercises:
					
					if(appContext.isLogin()){
							try {
								startActivity(new Intent(StudyCenterActivity.this,
										ExercisesActivity.class));
							} catch (Exception e) {
								e.printStackTrace();
							}
					}else{
						startActivityForResult(new Intent(StudyCenterActivity.this,
								LoginActivity.class),10001);
					}
					break;
				case R.id.rl_dingzhi:
					if(CheckNet()){
						if(appContext.isLogin()){
							// Only a known count of "0" blocks this. A null userInfo still opens
							// the custom-course screen.
							if(userInfo==null||!userInfo.getCustomCourseTotalCount().equals("0")){
								Intent dingzhiIntent=new Intent(StudyCenterActivity.this,DingzhiActivity.class);
								startActivity(dingzhiIntent);
					    	}else{
							Toast.makeText(StudyCenterActivity.this,"您还没有定制任何课程",Toast.LENGTH_LONG).show();
							}
						}else{
							startActivityForResult(new Intent(StudyCenterActivity.this,
									LoginActivity.class),10001);
						}
					}else{
						Toast.makeText(StudyCenterActivity.this,"网络异常，请检查网络设置",Toast.LENGTH_LONG).show();
					}
					
					break;
				case R.id.zixuan:
					if(CheckNet()){
						if(appContext.isLogin()){
							// Same rule as the custom-course case: only a known count of "0" shows
							// the empty toast.
							if(userInfo==null||!userInfo.getOptionalCourseTotalCount().equals("0")){
								Intent zixuanIntent=new Intent(StudyCenterActivity.this,ZixuanCourseActivity.class);
								startActivity(zixuanIntent);
							}else{
								Toast.makeText(StudyCenterActivity.this,"您还没有自选任何课程",Toast.LENGTH_LONG).show();
							}
						}else{
							startActivityForResult(new Intent(StudyCenterActivity.this,
									LoginActivity.class),10001);
						}

					}else{
						Toast.makeText(StudyCenterActivity.this,"网络异常，请检查网络设置",Toast.LENGTH_LONG).show();
					}
					
					break;
				case R.id.shoucang:
					if(CheckNet()){
						String shoucangCount;
							// A logged-in user gets the server count. A user who is not logged in,
							// or any exception (for example a null userInfo), falls back to the
							// local collection size; for example, 2 local courses gives "2" and
							// opens CollectActivity.
							try {
								if(appContext.isLogin()){
									shoucangCount = userInfo.getMyFavoriteTotalCount();
								}else{
									shoucangCount = getCollectionCourseSize()+"";
								}
							} catch (Exception e1) {
								shoucangCount = getCollectionCourseSize()+"";
							}
							// A null count from the server makes equals throw, which is shown as
							// the server-error toast.
							try {
								if(!shoucangCount.equals("0")){
									Intent collect=new Intent(StudyCenterActivity.this,CollectActivity.class);
									startActivity(collect);
								}else{
									Toast.makeText(StudyCenterActivity.this,"您还没有收藏任何课程",Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								Toast.makeText(StudyCenterActivity.this,"服务器异常",Toast.LENGTH_LONG).show();
							}
					}else{
						Toast.makeText(StudyCenterActivity.this,"网络异常，请检查网络设置",Toast.LENGTH_LONG).show();
					}
			
					break;
				case R.id.xuexijilu:
					if(CheckNet()){
					if(appContext.isLogin()){
						Intent record=new Intent(StudyCenterActivity.this,StudyRecordActivity.class);
						startActivity(record);
					}else{
						startActivityForResult(new Intent(StudyCenterActivity.this,
								LoginActivity.class),10001);
					}
					}else{
						Toast.makeText(StudyCenterActivity.this,"网络异常，请检查网络设置",Toast.LENGTH_LONG).show();
					}

					break;
				}

			}
		
		/**
		 * Downloads the image at url on the pool and posts the drawable to the main thread to set
		 * it on the ImageView with the given id. A null drawable leaves the image unchanged, and
		 * failures are only printed.
		 */
		public void getuserhead(final String url, final int id) {
			 ThreadPoolUtil.getInstance().execute(new Runnable() {
				 	@Override
				 	public void run() {
				 		 try {
				 			 final Drawable bm = Drawable.createFromStream(new URL(url).openStream(),"image.jpg");
				 			mHandler.post(new Runnable() {
							@Override
							public void run() {
	
								if (bm != null) {
									   
									((ImageView) findViewById(id)).setImageDrawable(bm);
								  }
							  }
							});
				 		 } catch (Exception e) {
				 			 e.printStackTrace();
				 		 }
				 	}
		
				});
			}
		
		@Override
		protected void onRestart() {
			super.onRestart();
			System.out.println("----onRestart-------");
			try {
				// Only toggles the two layouts by isLogin; onResume, which runs right after this,
				// redraws everything else.
				if(appContext.isLogin()){
					LinearLayout_weidenglu.setVisibility(View.GONE);
					RelativeLayout_yeslogin.setVisibility(View.VISIBLE);
				}
				else{
					LinearLayout_weidenglu.setVisibility(View.VISIBLE);
					RelativeLayout_yeslogin.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		
		
		@Override
		protected void onResume() {
			super.onResume();
			if(userInfo!=null&&"guest".equals(userInfo.getUsername())){
				appContext.cleanLoginInfo();
				userInfo = null;
			}
			String loginmsg=appContext.getProperty("isLogin");
			if("true".equals(loginmsg)){
				DialogHelper.showWaitToast(StudyCenterActivity.this);
				init();
				File f = new File("/mnt/sdcard/unifigance/userphoto.png");
				// A saved local avatar is preferred. inSampleSize 2 halves each side while
				// decoding, so a 160x160 file loads as 80x80.
				if (f != null && f.exists()) {
					BitmapFactory.Options op = new BitmapFactory.Options();  
		            op.inSampleSize = 2;
		            Bitmap bm = BitmapFactory.decodeFile("/mnt/sdcard/unifigance/userphoto.png", op);  
					userphoto.setImageBitmap(bm);
				} else {
					// userInfo here is from before the asynchronous fetch that init just started.
					if(userInfo!=null){
						getuserhead(userInfo.getPhotoUrl(), R.id.userphoto);
					}else{
						userphoto.setImageResource(R.drawable.weidenglu1);
					}
			}
				sendBroadcast(new Intent(ACTION_IGNORE_MESSAGE));
			}else{
				
            	// The same one-shot flag as in loaduserinfo, checked here for null before the
            	// comparison.
            	if(appContext.getProperty("true")!=null&&appContext.getProperty("true").equals("true")){
				UIHelper.ToastMessage(StudyCenterActivity.this, "网络连接失败，请重新登录");
				LinearLayout_weidenglu.setVisibility(View.VISIBLE);
				RelativeLayout_yeslogin.setVisibility(View.GONE);
				findViewById(R.id.user_sanjiao).setVisibility(View.GONE);
				}
				username.setText("登录");
				shoucang.setText("我的收藏");
				dingzhi.setText("定制课程");
				zixuan.setText("自选课程");
				userphoto.setImageResource(R.drawable.weidenglu1);
				try {
					appContext.setCurrentUser(null);
					appContext.setProperty("true", "false");
					LinearLayout_weidenglu.setVisibility(View.VISIBLE);
					RelativeLayout_yeslogin.setVisibility(View.GONE);
					findViewById(R.id.user_sanjiao).setVisibility(View.GONE);
				} catch (AppException e1) {
					e1.printStackTrace();
				}
				// The custom action "com.veldelin.loginExaminService.receiver" is broadcast each
				// time the screen resumes without a login.
				Intent intent=new Intent();
				intent.setAction("com.veldelin.loginExaminService.receiver");
				sendBroadcast(intent);
			}
		}
		
		/**
		 * The popup is created once and reused, sized to a fifth of the display width by a
		 * twenty-fourth of its height; on 1080x1920 that is 216x80. It is placed at (width/3+80,
		 * height/3-20), which gives (440, 620), and showAsDropDown is then called against parent.
		 */
		public void showWindow(View parent) {
			 WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		     Display display = manager.getDefaultDisplay();
		     int width, height;
		   	  height = display.getHeight();
		      width = display.getWidth();
	          if (popupWindow == null) {
	        	  LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	              view = layoutInflater.inflate(R.layout.pop_exit, null);
	              scale = getResources().getDisplayMetrics().density;
	              popupWindow = new PopupWindow(view, width/5,height/24);
	          }
	          popupWindow.setFocusable(true);
	          popupWindow.setOutsideTouchable(true);
	          popupWindow.setBackgroundDrawable(new BitmapDrawable());
	          int[] location = new int[2];
	          System.out.println("---------------------"+location[0]);
	          System.out.println(parent.getHeight()+"---------------------"+location[0]+parent.getWidth());
	          System.out.println("---------------------"+location[1]);
	          parent.getLocationOnScreen(location);
	          popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY,width/3+80, height/3-20);
	          popupWindow.showAsDropDown(parent);
		}
		

		public void startPhotoZoom(Uri uri) {
			// Asks a crop activity for a square 1:1 crop scaled to 160x160, with the bitmap
			// returned in the result extras; the result arrives as PHOTORESOULT.
			Intent intent = new Intent("com.android.camera.action.CROP");
			   intent.setDataAndType(uri, "image/*");
			   intent.putExtra("crop", "true");
			   intent.putExtra("aspectX", 1);
			   intent.putExtra("aspectY", 1);
			   intent.putExtra("outputX", 160);
			   intent.putExtra("outputY", 160);
			   intent.putExtra("return-data", true);
			   startActivityForResult(intent, PHOTORESOULT);
		 }
		
		
		 /**
		  * Posts srcPath as the multipart part "photo", sending the stored cookie as the session.
		  * HttpException and IOException from executeMethod reach the caller. The response body is
		  * read line by line and then discarded, and read errors are only printed.
		  */
		 private void uploadImageFile() throws HttpException, IOException { 
 	         File f = new File(srcPath);   
 	         PostMethod filePost = new PostMethod(actionUrl);    
 	         Part[] parts = {new FilePart("photo", f)};     
 	         filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));    
 	        
 	         filePost.setRequestHeader("Cookie",appContext.getProperty("cookie"));
 	         filePost.setRequestHeader("User-Agent","ableskyapp");
 	         HttpClient clients = new HttpClient();
 	         
 	         clients.executeMethod(filePost);                         
 	         try {
                 BufferedReader rd = new BufferedReader(new InputStreamReader(filePost.getResponseBodyAsStream(),"UTF-8"));  
                 String line;  
                 StringBuffer stringBuffer = new StringBuffer();  
                 while ((line = rd.readLine()) != null) {    
                     stringBuffer.append(line);    
                 }    
                 rd.close();  
             } catch (Exception e) {    
                 e.printStackTrace();    
             }  
         } 
		
		
		/**
		 * Returns 0 for a null or empty collection or when an AppException is thrown.
		 */
		private int getCollectionCourseSize(){
			int size = 0;
			try {
				final ArrayList<FavoriteInfo> localCollection =  appContext.getLocalCollection();
				if(localCollection!=null&&localCollection.size()>0){
					size = localCollection.size();
				}
			} catch (AppException e) {
				e.printStackTrace();
			}		
			
			return size;
		}
	    /**
	     * True only when an active network exists and reports available; this says nothing about
	     * whether the server can be reached.
	     */
	    public boolean CheckNet() {
	        boolean flag = false;
	        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
	        if (netInfo != null && netInfo.isAvailable()) {
	            flag = true;
	        }
	        return flag;
	    }
	   
	    /**
	     * Message 108 is sent after getUpdateInfo even when that method has already sent 109, so a
	     * failed check runs init and then updateData. updateData then either does nothing, because
	     * update is null, or compares against an earlier result.
	     */
	    public void updateSoft(){
	         ThreadPoolUtil.getInstance().execute(new Runnable() {
	            @Override
	            public void run() {
	                getUpdateInfo(URLs.UpDate);
	                Message msg=new Message();
	                msg.what=108;
	                mHandler.sendMessage(msg);
	            }
	        });
	                 
	    }
	    /**
	     * The request is a POST even though the variable is named httpget. The 5000 ms timeout
	     * applies only to opening the connection. A non-200 status or any exception sends 109 and
	     * leaves update unchanged.
	     */
	    public void getUpdateInfo(String url) {	
			try {			
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpParams params = httpclient.getParams();

				HttpPost httpget = new HttpPost(url);
				HttpConnectionParams.setConnectionTimeout(params, 5000);
				HttpResponse response = httpclient.execute(httpget);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					// The body is buffered into a byte array before the XML is parsed from memory.
					byte[] xml = EntityUtils.toByteArray(response.getEntity());
					InputStream is = new ByteArrayInputStream(xml);
					update=XmlUtil.updateXml(is);
			

				}else {
					Message msg=new Message();
					msg.what=109;
					mHandler.sendMessage(msg);
				}

			} catch (Exception e) {

				ErrorInfo.RecordErrorInfo(getClass().getName()
						.toString() + ".getcourseurl " + e.toString());
				Message msg=new Message();
				msg.what=109;
				mHandler.sendMessage(msg);

			}

		}
	   /**
	    * Parses the installed versionName and update[0] as floats. For example, "1.2" against
	    * "1.3" shows the update dialog, and "1.10" parses as 1.1, so it counts as lower than
	    * "1.2". A versionName that is not numeric throws, and the catch rebuilds the screen
	    * through init.
	    */
	   private void updateData() {
	    	PackageInfo pinfo;
	    	float versionCode;
	    	String pName="www.ysedu.com";
	        try {
	            pinfo = getPackageManager().getPackageInfo(pName,PackageManager.GET_CONFIGURATIONS);
	            String versionName = pinfo.versionName;
	            versionCode=Float.parseFloat(versionName);
	            if(update!=null){
	            if(versionCode<Float.parseFloat(update[0])){
	            	m_ASCDialog = new ASCDialog(StudyCenterActivity.this,R.style.dialog,R.layout.dialog_simple_content);
					m_dialog_ok_btn_id = (Button) m_ASCDialog.findViewById(R.id.dialog_ok_btn_id);
					m_dialog_cancel_btn_id = (Button) m_ASCDialog.findViewById(R.id.dialog_cancel_btn_id);
					m_dialog_msg_id = (TextView) m_ASCDialog.findViewById(R.id.dialog_msg_id);
					m_dialog_ok_btn_id.setText("确定");
					m_dialog_cancel_btn_id.setText("取消");
					m_dialog_msg_id = (TextView) m_ASCDialog.findViewById(R.id.dialog_msg_id);
					m_dialog_msg_id.setText("您的版本是V"+versionCode+"\n"+"最新版本是V"+update[0]+",是否更新?");
					m_ASCDialog.show("发现新版本");
					m_ASCDialog.setCanceledOnTouchOutside(false);
					// Any way of closing the dialog also starts CheckNetService, because dismissal
					// triggers this listener.
					m_ASCDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							startCheckNetService();
						}

					});
					m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Starts UpdateService, then closes the dialog and starts
							// CheckNetService.
							Intent updateIntent =new Intent(StudyCenterActivity.this,UpdateService.class);
							startService(updateIntent);
							m_ASCDialog.dismiss();
							startCheckNetService();
						}
					});
					m_dialog_cancel_btn_id.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							m_ASCDialog.dismiss();
							startCheckNetService();
						}
					});
	            	}else{
	            		// With no newer version, CheckNetService is started at once, since no
	            		// dialog will be dismissed.
	            		Toast.makeText(StudyCenterActivity.this, "没有发现新版本", Toast.LENGTH_SHORT).show();
	            		startCheckNetService();
	            	}
	               
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            init();
	        }
	    }
	    /**
	     * Starts CheckNetService; it is called at the end of every update check that reaches a
	     * version comparison.
	     */
	    private void startCheckNetService(){
            Intent intents = new Intent(StudyCenterActivity.this,CheckNetService.class);
            startService(intents);
	    }
}
