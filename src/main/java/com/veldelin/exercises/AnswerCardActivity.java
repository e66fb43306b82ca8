/*
 * Shows an answer card for one exercise paper. Questions loaded from the database are split into
 * single-choice, multiple-choice and judgment lists, and each list is shown as a grid of numbered
 * cells shaded by whether the user has answered. Tapping a cell opens MultiplechoiceActivity on
 * that question, while Back or the return button reopens the question the card was launched from,
 * and both routes finish this screen. Submitting asks for confirmation, records a read count and
 * submit time for the paper, then opens AnswersActivity for it.
 */
package com.veldelin.exercises;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.ui.message.db.DatabaseUtil;
import com.veldelin.ui.widget.ASCDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import www.ysedu.com.R;

public class AnswerCardActivity extends ParentActivity implements
		View.OnClickListener {
	/**
	 * One adapter per question-type grid, where each cell's position indexes into the list the
	 * adapter was built with.
	 */
	class MyAdapter extends BaseAdapter {
		private ExercisesName newPaper;
		private ArrayList<newExercisesContent> newExercisesContents;
		private int type;
		private LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());

		public MyAdapter(ArrayList<newExercisesContent> newExercisesContents,
				int type) {
			this.newExercisesContents = newExercisesContents;
			this.type = type;
		}

		@Override
		public int getCount() {
			return newExercisesContents.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Cells are recycled: a new view gets a ViewHolder stored as its tag, and a reused
			// view supplies its existing holder, so every field must be rebound below.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_gridview_answercardactivity, parent,
						false);
				holder = new ViewHolder();
				holder.textView_number = (TextView) convertView
						.findViewById(R.id.textView_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView_number.setText((position + 1) + "");
			// The listener is replaced on every bind because it captures position, so a recycled
			// cell that kept its old listener would open the wrong question.
			holder.textView_number.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The paper is read again by the activity's PaperId and sent together
							// with the tapped question, so the question screen receives both.
							newPaper = mDatabaseUtil
									.selectPaperId(PaperId);
							Intent intent = new Intent(AnswerCardActivity.this,
									MultiplechoiceActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("exercisesContent",
									newExercisesContents.get(position));
							bundle.putSerializable("exercises", newPaper);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						}
					});
			// An answer counts as given only when getUserOption is non-null and non-empty; those
			// cells get circle1 and the rest get circle0.
			String str = newExercisesContents.get(position)
					.getUserOption();
			if (str == null || str.length() <= 0) {
				holder.textView_number.setBackgroundResource(R.drawable.circle0);
			} else {
				holder.textView_number.setBackgroundResource(R.drawable.circle1);
			}
			return convertView;
		}

		class ViewHolder {
			TextView textView_number;
		}
	}
	private String PaperId;
	private DatabaseUtil mDatabaseUtil;
	private newExercisesContent newContent;
	private ExercisesName newPaper;
	private String PaperName;
	private int exerciseNum;
	private int typeNum;
	private MyGridView gridview, gridview2, gridview3;
	private ArrayList<newExercisesContent> danxuan, duoxuan, panduan;
	private TextView submit, textView_danxuan, textView_duoxuan,
			textView_panduan;
	private LinearLayout layout_submit;
	private boolean danxuanTh, duoxuanTh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answercard);
		mDatabaseUtil = DatabaseUtil.getInstance(this);
		Intent intent = getIntent();
		// Missing extras default to 1, and typeNum and exerciseNum select the question,
		// newContent, that the card returns to.
		typeNum = intent.getIntExtra("typeNum", 1);
		exerciseNum = intent.getIntExtra("exerciseNum", 1);
		PaperId = intent.getStringExtra("PaperId");
		PaperName = intent.getStringExtra("PaperName");
		// newPaper is dereferenced on the next line, so PaperId must name a stored paper.
		newPaper = mDatabaseUtil.selectPaperId(PaperId);
		newContent = mDatabaseUtil.selectOne(exerciseNum + "",
				newPaper.getPaperid(), typeNum);
		// Type codes 1, 2 and 3 match the adapter types passed below and the heading order:
		// single, multiple, judgment.
		danxuan = mDatabaseUtil.selectListContent(PaperId, "1");
		duoxuan = mDatabaseUtil.selectListContent(PaperId, "2");
		panduan = mDatabaseUtil.selectListContent(PaperId, "3");
		submit = (TextView) findViewById(R.id.submit);
		layout_submit = (LinearLayout) findViewById(R.id.layout_submit);
		textView_danxuan = (TextView) findViewById(R.id.textView_danxuan);
		textView_duoxuan = (TextView) findViewById(R.id.textView_duoxuan);
		textView_panduan = (TextView) findViewById(R.id.textView_panduan);
		gridview = (MyGridView) findViewById(R.id.gridView1);
		gridview2 = (MyGridView) findViewById(R.id.gridView2);
		gridview3 = (MyGridView) findViewById(R.id.gridView3);
		gridview.setAdapter(new MyAdapter(danxuan, 1));
		gridview2.setAdapter(new MyAdapter(duoxuan, 2));
		gridview3.setAdapter(new MyAdapter(panduan, 3));

		// Headings are numbered in order among non-empty sections only, and an empty section hides
		// both its title and its grid; the flags record which sections are shown.
		if (danxuan.size() > 0) {
			textView_danxuan.setText("一、单选题（" + danxuan.size() + "题）");
			danxuanTh = true;
		} else {
			textView_danxuan.setVisibility(View.GONE);
			gridview.setVisibility(View.GONE);
			danxuanTh = false;
		}
		if (duoxuan.size() > 0) {
			String str = danxuanTh ? "二" : "一";
			textView_duoxuan.setText(str + "、多选题（" + duoxuan.size() + "题）");
			duoxuanTh = true;
		} else {
			textView_duoxuan.setVisibility(View.GONE);
			gridview2.setVisibility(View.GONE);
			duoxuanTh = false;
		}
		// Both earlier sections shown gives 三, neither gives 一, and exactly one gives 二. For
		// example, 0 single, 4 multiple and 3 judgment questions yield 一、多选题（4题） and 二、判断题（3题）.
		if (panduan.size() > 0) {
			String str;
			if (danxuanTh && duoxuanTh) {
				str = "三";
			} else if (!danxuanTh && !duoxuanTh) {
				str = "一";
			} else {
				str = "二";
			}
			textView_panduan.setText(str + "、判断题（" + panduan.size() + "题）");
		} else {
			textView_panduan.setVisibility(View.GONE);
			gridview3.setVisibility(View.GONE);
		}
		// Tapping the submit area only opens the confirmation dialog and does not submit at once.
		layout_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 showSubmitDialog();
			}
		});
	}

	@Override
	protected void doAction2(String arg) {
	}
	/**
	 * Parent hook override that just closes the card, while doAction2 does nothing.
	 */
	@Override
	protected void doAction1() {
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reopens the question the card was opened from, passing newContent with the paper,
		// and then closes the card.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(AnswerCardActivity.this,
					MultiplechoiceActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("exercisesContent", newContent);
			bundle.putSerializable("exercises", newPaper);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// The all_return button behaves the same as Back.
		switch (v.getId()) {
		case R.id.all_return:
			Intent intent = new Intent(AnswerCardActivity.this,
					MultiplechoiceActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("exercisesContent", newContent);
			bundle.putSerializable("exercises", newPaper);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	public void showSubmitDialog() {

		final ASCDialog m_ASCDialog = new ASCDialog(AnswerCardActivity.this,
				R.style.dialog, R.layout.dialog_simple_content);

		Button m_dialog_ok_btn_id = (Button) m_ASCDialog
				.findViewById(R.id.dialog_ok_btn_id);
		Button m_dialog_cancel_btn_id = (Button) m_ASCDialog
				.findViewById(R.id.dialog_cancel_btn_id);
		TextView m_dialog_msg_id = (TextView) m_ASCDialog
				.findViewById(R.id.dialog_msg_id);

		m_dialog_ok_btn_id.setText("确定");
		m_dialog_cancel_btn_id.setText("取消");
		m_dialog_msg_id.setText("交卷后会对试卷判分,是否提交试卷?");

		m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh ExercisesName carries a read count of 1 and the current time formatted
				// as yyyy-MM-dd HH:mm:ss, and it is passed to updateExercisesTime with the paper's
				// id.
				ExercisesName exName = new ExercisesName();
				exName.setReadcount("1");
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String str = formatter.format(curDate);
				exName.setLastsubmittime(str);
				mDatabaseUtil.updateExercisesTime(exName, newPaper.getPaperid());
				// Results open for the same paper by name and id, and the dialog is dismissed
				// before finish so its window is not left attached to a finishing activity.
				Intent intent = new Intent(AnswerCardActivity.this, AnswersActivity.class);
				intent.putExtra("PaperName", newPaper.getPapername());
				intent.putExtra("PaperId", newPaper.getPaperid());
				startActivity(intent);
				m_ASCDialog.dismiss();
				finish();
			}
		});
		m_dialog_cancel_btn_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog, so the card stays open and nothing is recorded.
				m_ASCDialog.dismiss();
			}
		});

		m_ASCDialog.show("提示");
	}
}
