/*
 * Hosts the classroom screen, which has a TabHost with two tabs plus create-class and join-class
 * buttons. Both buttons run the same checks in order: the login error flag, a locally stored
 * current user, then the network. Each failing check shows a message, and a missing user also
 * opens LoginActivity. When all the checks pass, the button opens CreateClassFragmentActivity,
 * with join adding fragmentIndex 2. The login error message is shown again on every resume.
 */
package com.veldelin.ui.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.app.AppContext;
import com.veldelin.app.entity.CurrentUser;
import com.veldelin.ui.activity.AbsSubActivity;
import com.veldelin.ui.activity.LoginActivity;
import com.veldelin.ui.util.UIHelper;

import www.ysedu.com.R;

public class ASClassRoom extends AbsSubActivity implements View.OnClickListener{
	
    /**
     * Tab indicator text; only the constructors without attributes call init, which applies black,
     * centred 18-size text on the tab background.
     */
    class TabTextView extends TextView{

		public TabTextView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public TabTextView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public TabTextView(Context context) {
			super(context);
			init();
		}
		
		public TabTextView(Context context, String titile) {
			super(context);
			init();
			setText(titile);
		}
		
		public void init(){
			setTextColor(Color.BLACK);
			setTextSize(18);
			setGravity(Gravity.CENTER);
			setBackgroundResource(R.drawable.actionbar_tab_bg);
		}
	}
	
	ASClassRoom mActivity;
	private TextView mCreaterClassBtn;
	private CurrentUser currentUserLocal;
	private AppContext appContext;
    private TabHost mTabHost;
    /**
     * Writes the given text into tv, so it must not be called before onCreate has created tv.
     */
    public class UpdateAllMsgCountListener  implements IUpdateTextView{
    	@Override
    	public void updateTextView(String text){
    		tv.setText(text);
    	}
    }
    private TextView tv;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity=this;
		appContext = (AppContext)getApplication();
		setContentView(R.layout.asclassroom_layout);
		initUI();
        tv=new TextView(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	private void initUI(){
        initTabs();
		findControl();
		bindControl();
	}
	
	private void bindControl() {
		mCreaterClassBtn.setOnClickListener(this);
	}
	
	private void findControl() {
		mCreaterClassBtn=(TextView) findViewById(R.id.create_class_btn);
		// The join button's listener is set here during lookup, while the create button's listener
		// is set in bindControl; both lead to onClick.
		findViewById(R.id.join_class_btn).setOnClickListener(this);
	}
	

    private void initTabs() {    
        mTabHost = (TabHost)findViewById(R.id.tabhost);
        // setup must run before addTab because this TabHost is taken from the layout rather than
        // from a TabActivity.
        mTabHost.setup();
        // Each tab uses its label as both its tag and its indicator text, and shows a view that
        // already exists in the layout.
        mTabHost.addTab(mTabHost.newTabSpec("最近联系").setIndicator(new TabTextView(this, "最近联系")).setContent(R.id.mytab1));  
        mTabHost.addTab(mTabHost.newTabSpec("班级列表").setIndicator(new TabTextView(this, "班级列表")).setContent(R.id.mytab2));
    }  
	

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		case R.id.create_class_btn:
			// The error flag is checked before the user, so a failed classroom login blocks the
			// action even when a user is stored.
			if(appContext.isErrorLogin()){
				Toast.makeText(getApplicationContext(), "网络异常，班级教室登录失败，暂不可用", Toast.LENGTH_SHORT).show();
			}else{
				currentUserLocal = appContext.getCurrentUserLocal();
				if(currentUserLocal==null){
					UIHelper.ToastMessage(mActivity, "您还没有登录班级");
					intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
				}else{
					if(!appContext.isNetworkConnected()){
						UIHelper.ToastMessage(mActivity, R.string.network_not_connected);
						// This break leaves the switch at once, which skips starting the activity
						// when there is no network.
						break;
					}
					intent = new Intent(mActivity, CreateClassFragmentActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.join_class_btn:
			if(appContext.isErrorLogin()){
				Toast.makeText(getApplicationContext(), "网络异常，班级教室登录失败，暂不可用", Toast.LENGTH_SHORT).show();
			}else{
				currentUserLocal = appContext.getCurrentUserLocal();
				if(currentUserLocal==null){
					UIHelper.ToastMessage(mActivity, "您还没有登录班级");
					intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
				}else{
					if(!appContext.isNetworkConnected()){
						UIHelper.ToastMessage(mActivity, R.string.network_not_connected);
						break;
					}
					intent = new Intent(mActivity, CreateClassFragmentActivity.class);
					// This extra is the only difference from the create branch: fragmentIndex 2 is
					// passed to the same activity.
					intent.putExtra("fragmentIndex", 2);
					startActivity(intent);
				}
			}
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(appContext.isErrorLogin()){
			Toast.makeText(getApplicationContext(), "网络异常，班级教室登录失败，暂不可用", Toast.LENGTH_SHORT).show();
		}
	}
}
