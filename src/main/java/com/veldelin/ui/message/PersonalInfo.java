/*
 * Shows one contact's profile screen and lets the user pin the chat, mute the contact and clear
 * its chat history. init reads the "userId" extra, looks the member up through DatabaseUtil, and
 * fills in the name and photo. When no member row exists, it shows the raw id and a default photo
 * and hides the pin and mute rows. Both checkboxes are preset from stored state before their
 * listeners are attached. Each change writes through DatabaseUtil and then sends a broadcast, and
 * clearing history runs only after the user confirms in an ASCDialog.
 */
package com.veldelin.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.app.AppContext;
import com.veldelin.app.entity.Constants;
import com.veldelin.ui.message.db.ClassMembers;
import com.veldelin.ui.message.db.ContactsEntity;
import com.veldelin.ui.message.db.DatabaseUtil;
import com.veldelin.ui.util.ImageLoaderHelper;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.widget.ASCDialog;

import www.ysedu.com.R;

public class PersonalInfo extends MsgBaseActivity implements Constants {

	private Button left;
	private TextView username;
	private ImageView userphoto;
	private DatabaseUtil databaseUtil;
	private AppContext appContext;
	private Intent intent;
	/**
	 * Id of the contact shown; it is 0 when the launching intent carries no "userId" extra.
	 */
	private int userid;
	/**
	 * Null when the id has no member row; the checkbox listeners read the member name from it.
	 */
	private ClassMembers classMembers;
	ASCDialog m_ASCDialog;
	/**
	 * Created with no looper argument, so it posts to the thread that builds the activity.
	 */
	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init runs after super.onCreate because it looks up views that must already be in the
		// layout.
		init();
	}

	private void init() {
		appContext = (AppContext)getApplication();
		intent = getIntent();
		userid = intent.getIntExtra("userId", 0);
		left = (Button) findViewById(R.id.head_left);
		left.setBackgroundDrawable(getResources().getDrawable(R.drawable.returnback));
		left.setText("返回");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		username = (TextView) findViewById(R.id.username);
		userphoto = (ImageView) findViewById(R.id.userphoto);
		databaseUtil = DatabaseUtil.getInstance(appContext);
		classMembers = databaseUtil.queryMemberby(userid);
		boolean isTemporary = false;
		// A missing member is treated as a temporary contact. For example, userid 42 with no row
		// shows the text "42" and the default photo.
		if (classMembers == null) {
			System.out.println(">>>>>>"+userid);
			username.setText(userid+"");
			ImageLoaderHelper.displayImage(URLs.USERPHOTOURL+"2011-11-29/user-default-1.png",userphoto );
			isTemporary = true;
		} else {
			username.setText(classMembers.getMemeberName()+ "");
			ImageLoaderHelper.displayImage(URLs.USERPHOTOURL + classMembers.getMemberPhoto(), userphoto);
		}

		// Temporary contacts get no pin or mute rows.
		if (isTemporary) {
			findViewById(R.id.zhiding).setVisibility(View.GONE);
			findViewById(R.id.pingbi).setVisibility(View.GONE);
		}
		
		CheckBox zhiding = (CheckBox) findViewById(R.id.cb_zhiding);
		CheckBox pingbi = (CheckBox) findViewById(R.id.cb_pingbi);
		boolean queryContactIsChatTop = databaseUtil.queryContactIsChatTop(userid, 1);
		if (queryContactIsChatTop) {
			zhiding.setChecked(true);
		} else {
			zhiding.setChecked(false);
		}
		ContactsEntity queryContactbyContactId = databaseUtil.queryContactbyContactId(userid);
		if (queryContactbyContactId != null) {
			// The box is checked only when a contact row exists and its forbidden flag equals
			// exactly 1; a missing row or any other value leaves it unchecked.
			if (queryContactbyContactId.getIsForbided()==1) {
				pingbi.setChecked(true);
			} else {
				pingbi.setChecked(false);
			}
		} else {
			pingbi.setChecked(false);
		}
		// Listeners are attached after the preset setChecked calls, so loading the stored state
		// does not write back to the database or send a broadcast.
		zhiding.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							// Pinning stores flag 1 keyed by member name and stamps the current
							// time in milliseconds as a string. Unpinning stores 0 and the fixed
							// time "1".
							databaseUtil.updateContactChattingTop(classMembers.getMemeberName(), 1, 0);// 置顶标识
							databaseUtil.updateContactDateTime(System.currentTimeMillis() + "", classMembers.getMemeberName(), 0);
						} else {
							databaseUtil.updateContactChattingTop(classMembers.getMemeberName(), 0, 0);
							databaseUtil.updateContactDateTime("1", classMembers.getMemeberName(), 0);
						}
						// Sent after both writes so that receivers read the updated rows.
						UIHelper.sendBroadcastUpdate(PersonalInfo.this);
					}
				});

		pingbi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The "CLASSID" extra (the contact's id) is set only when muting is turned on.
				// Receivers get the same action with no extra when muting is turned off.
				Intent ignoreMessage = new Intent("ACTION_IGNORE_MESSAGE");
				if (isChecked) {
					ignoreMessage.putExtra("CLASSID", userid);
					// 将该好友设置为免打扰
					databaseUtil.updateClassIgnoreMsg(userid, 1);// 个人信息表
					databaseUtil.updateContactIsIgonreMessage(userid, 1, 1);
					// Muting sets flag 1 in both tables by id, while the time update is keyed by
					// member name; unmuting stamps the current time instead.
					databaseUtil.updateContactDateTime("0", classMembers.getMemeberName(), 0);
				} else {
					// 将该好友设置为非免打扰
					databaseUtil.updateClassIgnoreMsg(userid, 0);// 个人信息表
					databaseUtil.updateClassIgnoreMsg(userid, 0);// 个人信息表
					databaseUtil.updateContactIsIgonreMessage(userid, 0, 1);
					databaseUtil.updateContactDateTime(System.currentTimeMillis() + "", classMembers.getMemeberName(), 0);
				}
				// Sent whether the box was checked or unchecked.
				sendBroadcast(ignoreMessage);
			}
		});

		findViewById(R.id.qingkong).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_ASCDialog = new ASCDialog(PersonalInfo.this, R.style.dialog, R.layout.dialog_simple_content);
						Button m_dialog_ok_btn_id = (Button)  m_ASCDialog.findViewById(R.id.dialog_ok_btn_id);
						Button m_dialog_cancel_btn_id = (Button)  m_ASCDialog.findViewById(R.id.dialog_cancel_btn_id);
						TextView m_dialog_msg_id = (TextView)  m_ASCDialog.findViewById(R.id.dialog_msg_id);
						
						m_dialog_ok_btn_id.setText("确定");
						m_dialog_cancel_btn_id.setText("取消");
						m_dialog_msg_id.setText("您确定要清空所有聊天记录？");
						
						m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								// The clear is deferred to the handler's queue, and the dialog is
								// dismissed only after the history is cleared and the broadcast
								// sent.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										databaseUtil.clearHistoryMsg(userid);
										sendBroadcast(new Intent("ACTION_CAHT_MSG_CLEAR"));
										UIHelper.ToastMessage(PersonalInfo.this, "清空成功");
										m_ASCDialog.dismiss();
									}
								});
							}
						});
						m_dialog_cancel_btn_id.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								m_ASCDialog.dismiss();
							}
						});
						
						m_ASCDialog.show("提示");
					}
				});
	}

	@Override
	public int getLayoutRes() {
		// Layout that the base activity uses for this screen.
		return R.layout.activity_personal;
	}

	@Override
	public String getHeaderTitle() {
		// Header title supplied to the base activity.
		return getString(R.string.personalinfo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
