/*
 * Shows the announcement of one class, looked up in the local database by the classId extra, under
 * a header whose left button closes the screen and whose right button reads 完成.
 */
package com.veldelin.ui.message;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldelin.ui.message.db.ClassCreate;
import com.veldelin.ui.message.db.DatabaseUtil;

import www.ysedu.com.R;

public class ClassNoticeActivity extends MsgBaseActivity {

	private Button left;
	private Button right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		left = (Button) findViewById(R.id.head_left);
		right = (Button) findViewById(R.id.head_right);
		right.setVisibility(View.VISIBLE);

		left.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.head_right_back));
		left.setText("班级信息");

		right.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.head_right_back));
		right.setText("完成");

		// The classId extra defaults to 0; the ClassCreate found for it supplies the announcement
		// text shown in tv_gonggao.
		ClassCreate classInfo = DatabaseUtil.getInstance(this).getClassInfoByclassId(getIntent().getIntExtra("classId", 0));
		((TextView) findViewById(R.id.tv_gonggao)).setText(classInfo.getAnnouncement());

		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public int getLayoutRes() {
		return R.layout.activity_classnotice;
	}

	@Override
	public String getHeaderTitle() {
		return this.getString(R.string.classnotice);
	}

}
