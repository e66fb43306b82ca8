/*
 * Runs the create-class and join-class screens as one activity that swaps inner fragment pages in
 * the simple_fragment container. The intent's fragmentIndex picks the first page.
 * newFragmentInstance builds each page, sets the title, and records the page in curType and
 * newFragment; the back button and each page's toFragment read these. Pages send requests through
 * IMApi and wait for an answer broadcast, which MyBroadcastReceiver passes to a listener the page
 * sets. Results are saved through DatabaseUtil and announced with broadcasts of their own, and a
 * login-examine broadcast closes the screen.
 */
package com.veldelin.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veldelin.app.AppContext;
import com.veldelin.app.entity.Constants;
import com.veldelin.service.IMApi;
import com.veldelin.ui.message.db.ClassCreate;
import com.veldelin.ui.message.db.ClassMembers;
import com.veldelin.ui.message.db.DatabaseUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.widget.LoadingDialog;

import www.ysedu.com.R;

/**
 * 
 * 创建班级 界面
 */

public class CreateClassFragmentActivity extends FragmentActivity implements View.OnClickListener 
{
	
	private Button mBackBtn;
    /**
     * Index of the page shown now (0 create, 1 success, 2 join), set by newFragmentInstance.
     * onClick reads it to decide whether back returns to the create page or closes the screen.
     */
    public int curType = 0;
	private TextView mNavTitle;
	/**
	 * The page in the container, reassigned by newFragmentInstance each time a page is built, so
	 * back on the success page acts on that page.
	 */
	private MyFragment newFragment;
	private MyBroadcastReceiver myBroadcastReceiver;
	private LogoutReceiver logoutReceiver;
	CreateClassFragmentActivity mActivity;
	 DatabaseUtil mDatabaseUtil;
	 public int fragmentIndex;
	 private AppContext ac;
	 private LoadingDialog mLoadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The pages are inner classes made with this screen, which the fragment manager cannot make
		// again after a rotation or a restore: it is handed no saved state, and the page is added anew.
		super.onCreate(null);
		ac = (AppContext) getApplication();
	      mDatabaseUtil = DatabaseUtil.getInstance(this);
		// A missing extra gives 0, the create page; 2 opens the join page directly.
		fragmentIndex=this.getIntent().getIntExtra("fragmentIndex", 0);
		//Fragment版的Activity继承的是FragmentActivity或者其子类；普通版的继承Activity。
		setContentView(R.layout.createclass_layout);
		mActivity = this;
		mLoadingDialog=new LoadingDialog(this);
		// initUI must run before newFragmentInstance, which sets text on the mNavTitle found
		// there.
		initUI();
	         newFragment = newFragmentInstance(fragmentIndex);
	         FragmentTransaction mFT=getSupportFragmentManager().beginTransaction();
		     mFT.add(R.id.simple_fragment, newFragment).commit();
		/*
		 * 广播接受者，接收消息
		 */
	     IntentFilter filter2 = new IntentFilter();
		 // Listens for the login-examine action; LogoutReceiver finishes this screen when it
		 // arrives.
		 filter2.addAction("com.veldelin.loginExaminService.receiver");
		 logoutReceiver = new LogoutReceiver();
		 mActivity.registerReceiver(logoutReceiver, filter2);
		 // Create and join results from IMApi both go to one receiver, and each page sets its own
		 // listener on it.
		 IntentFilter filter = new IntentFilter(IMApi.ACTION_CREATE_CLASS_RESULT);
		 filter.addAction(IMApi.ACTION_JOIN_CLASS_RESULT);
		 myBroadcastReceiver = new MyBroadcastReceiver();
		 registerReceiver(myBroadcastReceiver, filter);
	}
	/*
	 * 消除广播
	 */
	private void unRegisterMyReceiver() 
    {
           //注销广播
           mActivity.unregisterReceiver(myBroadcastReceiver);
           unregisterReceiver(logoutReceiver);
    }
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Both receivers are registered in onCreate and removed here, once per instance.
		unRegisterMyReceiver();
	}
	private void initUI() 
	{
		findControl();
		bindControl();
	}

	private void bindControl() 
	{
		mNavTitle.setText(R.string.create_class);
		mBackBtn.setOnClickListener(this);
	}

	private void findControl() 
	{
		mNavTitle = (TextView) findViewById(R.id.all_title);
		mBackBtn = (Button) findViewById(R.id.all_return);

	}
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.all_return:
			// On the success page, back moves to a fresh create page through replaceView instead
			// of closing. An empty Bundle is passed because the create page reads no arguments.
			if(curType==1)
				newFragment.replaceView(new Bundle());
			else
			     mActivity.finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Builds the page for type and updates the title, curType and newFragment. An unknown type
	 * leaves newFragment as it was and returns null, while curType still takes that type.
	 */
	public MyFragment newFragmentInstance(int type) 
	{
		MyFragment f = null;
		this.curType = type;
		switch (type) 
		{

		case 0:
			mNavTitle.setText(R.string.create_class);
			f = new CreateClassFragment(this);
			this.newFragment = f;
			break;

		case 1:
			mNavTitle.setText(R.string.create_class_success);
			f = new CreateClassSuccessFragment(this);
			this.newFragment = f;
			break;
		case 2:
			mNavTitle.setText(R.string.join_class);
		     f = new ClassJoinFragment(this);
		    this.newFragment = f;
			break;

		}
		return f;
	}
	/*
	 * 创建班级的Fragment界面
	 */
	class CreateClassFragment extends MyFragment implements View.OnClickListener, Constants
	{
        /**
         * The hosting activity, used for toasts and for building the next page in toFragment.
         */
        CreateClassFragmentActivity mContext;
		private EditText mEdClassName;
		
		
		
		
		public CreateClassFragment(CreateClassFragmentActivity clx) 
		{
			mContext = clx;

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{
			View customVIew = inflater.inflate(R.layout.createcass_fragment_layout, container, false);
			initUI(customVIew);
			return customVIew;
		}
		
		private void initUI(View customVIew) 
		{
			findControl(customVIew);
		}

		private void findControl(View customVIew) 
		{
			mEdClassName = (EditText) customVIew.findViewById(R.id.ed_create_class_name);
			TextView mDoCreateClass=(TextView)customVIew.findViewById(R.id.create_class_finish_btn);
			mDoCreateClass.setOnClickListener(this);
		}

		/**
		 * A second check after the trimmed-length test in onClick. It rejects null, empty or
		 * exactly one space; longer blank strings pass here but are already caught by the trim
		 * test.
		 */
		private boolean checkInPutClassName() 
		{
			boolean isOK = false;
			String className = mEdClassName.getText().toString();
			if (className == null ||"".equals(className) || " ".equals(className) ) 
			{
				UIHelper.ToastMessage(mContext, "班级名不能为空");
			} else 
			{
				isOK = true;
			}
			return isOK;
		}

		@Override
		public void onClick(View v)
		{
			switch (v.getId()) 
			{
			case R.id.create_class_finish_btn:
				// A name made only of whitespace trims to length 0 and is rejected here, before
				// any request is sent.
				if (mEdClassName.getText().toString().trim().length()==0) 
				{
					UIHelper.ToastMessage(mContext, "班级名不能为空");
					
				} else  
				{
					if(checkInPutClassName())
					{ 
						
						// The untrimmed text goes to the server, while the name stored and shown
						// below is trimmed.
						IMApi.createClass(mEdClassName.getText().toString());
						mLoadingDialog.show();
						mLoadingDialog.setLoadText("正在创建班级");
						
						// The answer arrives as an ACTION_CREATE_CLASS_RESULT broadcast. This
						// listener replaces any earlier one on the shared receiver.
						myBroadcastReceiver.setCreateClassListener(new MyBroadcastReceiver.ICreateClass() {
							
							@Override
							public void onCreateClass(boolean success, int classId) {
								if(success){
									DatabaseUtil mDatabaseUtil = DatabaseUtil.getInstance(getActivity());
									// Local record of the new class: not forbidden, one member,
									// owned by the current account, with the join time in epoch
									// milliseconds as text.
									ClassCreate tasclass = new ClassCreate();
									tasclass.setIsForbided(0);
									tasclass.setClassId(classId);
									tasclass.setClassName(mEdClassName.getText().toString().trim());
									tasclass.setMemeberCount("1");
									tasclass.setAccount(ac.getCurrentUserLocal().getAccountId()+"");
									tasclass.setJoinTime(System.currentTimeMillis()+"");
									mDatabaseUtil.createClass(tasclass);
									
									ClassMembers classMember = new ClassMembers();
									classMember.setAuthority(1);//创建班级权限为1
									classMember.setAccount(ac.getCurrentUserLocal().getAccountId()+"");
									classMember.setClassId(classId);
									classMember.setMemberId(ac.getCurrentUserLocal().getAccountId());
									classMember.setMemeberName(ac.getCurrentUserLocal().getUsername());
									if(ac.getCurrentUserLocal().getPhotoUrl()!=null){
										// Keeps the text after "accountphoto/"; for example
										// ".../accountphoto/a.jpg" stores "a.jpg".
										String imageUrl = ac.getCurrentUserLocal().getPhotoUrl().split("accountphoto/")[1];
										classMember.setMemberPhoto(imageUrl);
									}
									mDatabaseUtil.addMember(classMember);
									//广播创建的班级信息
									Intent intent = new Intent("ACTION_CLASS_CREATE_SUCCESS");
									intent.putExtra("ACTION_CLASS_CREATE_SUCCESS", tasclass);
									CreateClassFragment.this.getActivity().sendBroadcast(intent);
									
									
									// className and classId are read back by
									// CreateClassSuccessFragment.onCreateView through
									// getArguments.
									Bundle bundle = new Bundle();
									bundle.putString("className", mEdClassName.getText().toString().trim());
									bundle.putInt("classId", classId);
									replaceView(bundle);
									
								}else{
									UIHelper.ToastMessage(mContext, "班级创建失败");
								}
								// The dialog is closed on both outcomes.
								mLoadingDialog.dismiss();
							}
						});
					}
				}

				break;

			default:
				break;
			}
		}

		@Override
		Fragment toFragment() 
		{
			// After creation the next page is the success page; building it sets curType to 1, so
			// back returns to the create page.
			return mContext.newFragmentInstance(1);
		}

		
	}

	/*
	 * 创建班级成功的Fragment界面
	 */
	class CreateClassSuccessFragment extends MyFragment 
	{
		CreateClassFragmentActivity mContext;
		String className;
		int classId;
		public CreateClassSuccessFragment(CreateClassFragmentActivity clx) 
		{
			mContext = clx;

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{
			// Needs arguments holding className and classId, as the create page puts them; a
			// missing classId reads as 0.
			Bundle bundle = getArguments();
			className = bundle.getString("className");
			classId = bundle.getInt("classId");
			
			View customView = inflater.inflate(R.layout.createcass_finish_fragment_layout, container, false);
			initUI(customView);
			return customView;
		}
		 /**
		  * Same move as the activity's back button: replaceView goes through toFragment to a new
		  * create page.
		  */
		 public void backView() {
				replaceView(new Bundle());
		}
		@Override
		public void replaceView(Bundle bundle) {
			super.replaceView(bundle);
		}

		private void initUI(View customView) 
		{
			TextView classNameTextView =(TextView)customView.findViewById(R.id.create_class_onfinish_classname);
			classNameTextView.setText(className);
			TextView classIdTextView =(TextView) customView.findViewById(R.id.create_class_onfinish_classid);
			classIdTextView.setText("班级号 : "+classId);
			View mBackToLoginFinish = customView.findViewById(R.id.enter_class_tBtn);
			// Opens the chat for the new class with classId as dstId, then closes this screen so
			// back does not return to it.
			mBackToLoginFinish.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(), ChatActivity.class);
	    	  		intent.putExtra("dstId", classId);
	    	  		intent.putExtra("className", className);
	    	  		intent.putExtra("chatType", 0);
	    	  		startActivity(intent);
	    	  		getActivity().finish();
				}
			});

		}

		@Override
		Fragment toFragment() 
		{
			// Leaving the success page builds a fresh, empty create page.
			return mContext.newFragmentInstance(0);
		}

	}
	
		/**
		 * Page with a class-number box. It checks the number, skips classes already stored
		 * locally, then asks the server to join and waits for the result broadcast.
		 */
		class ClassJoinFragment extends MyFragment implements Constants
		{
		    CreateClassFragmentActivity mContext;
			
	       public ClassJoinFragment(CreateClassFragmentActivity clx) 
	       {
				mContext = clx;

		   }

		
		   @Override
		   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		   {
			    View customView = inflater.inflate(R.layout.class_join_fragment_layout, container, false);
		 
			    final EditText ed_join_class_name=(EditText)customView.findViewById(R.id.ed_join_class_name);
			    TextView join_class_tbtn=(TextView)customView.findViewById(R.id.join_class_tbtn);
			    join_class_tbtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String[] str;
						if(ed_join_class_name.getText().toString().length()==0){
							UIHelper.ToastMessage(mContext, "班级号不能为空");
						}else{
							// Splitting on "0" rejects numbers that start with 0 or are all zeros:
							// "0123" gives ["", "123"] and "000" gives an empty array, while "120"
							// gives ["12"] and passes.
							str = ed_join_class_name.getText().toString().split("0");
							if(str.length==0||str[0].equals("")){
								UIHelper.ToastMessage(mContext, "班级号输入有误");
							}else{
								
								// The box takes at most nine digits (class_join_fragment_layout.xml), so
								// the number fits an int.
								final int joinClassId = Integer.parseInt(ed_join_class_name.getText().toString());
								// A class already in the local table means the user has joined it,
								// so no request is sent.
								ClassCreate classInfoByclassId = mDatabaseUtil.getClassInfoByclassId(joinClassId);
								if(classInfoByclassId!=null){
									UIHelper.ToastMessage(mContext, "您已加入此班级");
								}else{
									
									// Checked before the dialog is shown, so a missing network
									// leaves no dialog open.
									if (!ac.isNetworkConnected()) {
										UIHelper.ToastMessage(mContext, "网络连接异常");
										return ;
									}
									
									mLoadingDialog.show();
									mLoadingDialog.setLoadText("正在加入班级");
									
									// The listener is set before joinClass is sent, so the answer
									// broadcast finds it.
									myBroadcastReceiver.setJoinClassListener(new MyBroadcastReceiver.IJoinClass() {
										
										@Override
										public void onJoinClass(boolean success, String className) {
											mLoadingDialog.dismiss();
											if (success) {
												UIHelper.ToastMessage(mContext, "加入班级成功:==>"+className);
												DatabaseUtil mDatabaseUtil = DatabaseUtil.getInstance(getActivity());
												ClassCreate tasclass = new ClassCreate();
												tasclass.setClassId(joinClassId);
												tasclass.setClassName(className);
												tasclass.setAccount(ac.getCurrentUserLocal().getAccountId()+"");
												tasclass.setJoinTime(System.currentTimeMillis()+"");
												// Stored with only id, name, account and join time;
												// member count and forbidden flag are not set here.
												mDatabaseUtil.createClass(tasclass);

												Intent intent = new Intent("ACTION_CLASS_JOIN_SUCCESS");
												intent.putExtra("ACTION_CLASS_JOIN_SUCCESS", tasclass);
												getActivity().sendBroadcast(intent);
												
												// After a successful join the whole screen closes;
												// on failure it stays open for another try.
												getActivity().finish();
											}else{
												UIHelper.ToastMessage(mContext, "该班级不存在");
											}
											
										}
									});
									IMApi.joinClass(joinClassId);
								}
							}
							
						}
					}
				});

			   return customView;
		}
		@Override
		Fragment toFragment() 
		{   
			// Rebuilding from the join page gives another join page.
			return mContext.newFragmentInstance(2);
		}

	}

	
	/*
	 * 广播接受者
	 */
	class LogoutReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// 获取Action标识
			String action = intent.getAction();
			System.out.println("创建班级和加入班级dsadsadsadsdsd");
			// Any broadcast with the login-examine action closes this screen.
			if(action.equals("com.veldelin.loginExaminService.receiver"))
			{
				System.out.println("创建班级和加入班级");
				CreateClassFragmentActivity.this.finish();
			}
		}
	}
}
