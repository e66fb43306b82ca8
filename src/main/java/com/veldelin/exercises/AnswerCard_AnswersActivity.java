/*
 * Shows a read-only answer card for a paper. onCreate loads the paper, the current exercise and
 * three exercise lists by type "1", "2" and "3" from DatabaseUtil, then fills three grids through
 * MyAdapter and totals each section's correct count and score. Each grid cell is coloured by its
 * exercise's record string, and tapping a cell opens AnswersActivity at that exercise and finishes
 * this screen. The back key and the all_return click both reopen AnswersActivity at the exercise
 * passed in, using newContent and newPaper, which onCreate sets.
 */
package com.veldelin.exercises;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.ui.message.db.DatabaseUtil;

import java.util.ArrayList;

import www.ysedu.com.R;

public class AnswerCard_AnswersActivity extends ParentActivity implements View.OnClickListener{

	private MyGridView gridview,gridview2,gridview3;
	private int typeNum;
	private int exerciseNum;
	private newExercisesContent newContent;
	private DatabaseUtil mDatabaseUtil;
	private String PaperId;
	private String PaperName;
	private TextView textView_danxuan,textView_duoxuan,textView_panduan;
	
	private boolean danxuanTh,duoxuanTh;
	
	private LinearLayout layout_submit;
	private TextView score_danxuan;//每部分的分数
	private TextView score_duoxuan;
	private TextView score_panduan;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answercard);
		mDatabaseUtil = DatabaseUtil.getInstance(this);
		
		Intent intent = getIntent();
		// Both extras default to 1, so a missing extra points at the first exercise of type 1.
		typeNum = intent.getIntExtra("typeNum", 1);
		exerciseNum = intent.getIntExtra("exerciseNum", 1);
		PaperId = intent.getStringExtra("PaperId");
		PaperName = intent.getStringExtra("PaperName");
		newPaper = mDatabaseUtil.selectPaperId(PaperId);
		// The exercise number goes to the query as a string; this is the exercise that the back
		// and return paths reopen.
		newContent = mDatabaseUtil.selectOne(exerciseNum+"", newPaper.getPaperid(), typeNum);
		danxuan = mDatabaseUtil.selectListContent(PaperId, "1");
		duoxuan = mDatabaseUtil.selectListContent(PaperId,"2");
		panduan = mDatabaseUtil.selectListContent(PaperId,"3");
		textView_danxuan = (TextView) findViewById(R.id.textView_danxuan);
		textView_duoxuan = (TextView) findViewById(R.id.textView_duoxuan);
		textView_panduan = (TextView) findViewById(R.id.textView_panduan);
		score_danxuan = (TextView) this.findViewById(R.id.score_danxuan);
		score_duoxuan = (TextView) this.findViewById(R.id.score_duoxuan);
		score_panduan = (TextView) this.findViewById(R.id.score_panduan);
		
		layout_submit = (LinearLayout) this.findViewById(R.id.layout_submit);
		// The submit bar is hidden and the per-section score lines are shown, because this card
		// only reviews recorded answers.
		layout_submit.setVisibility(View.INVISIBLE);
		score_danxuan.setVisibility(View.VISIBLE);
		score_duoxuan.setVisibility(View.VISIBLE);
		score_panduan.setVisibility(View.VISIBLE);
		
		gridview = (MyGridView) findViewById(R.id.gridView1);
		gridview2 = (MyGridView) findViewById(R.id.gridView2);
		gridview3 = (MyGridView) findViewById(R.id.gridView3);
		gridview.setAdapter(new MyAdapter(danxuan,1));
		gridview2.setAdapter(new MyAdapter(duoxuan,2));
		gridview3.setAdapter(new MyAdapter(panduan,3));

		// Totals are local and only shown as text; nothing here is written back to the database.
		int score1=0,score2=0,score3=0;//每部分累计得到的分数
		int correctCount1=0,correctCount2=0,correctCount3=0;//每部分答对的题数
		for(int i = 0; i < danxuan.size(); i++){
			// The per-question score is parsed before the record is checked, so every item, even
			// an unanswered one, needs a numeric perScore or parseInt throws. For example, items
			// with perScore "2" and records "true", null and "false" give correctCount1 = 1 and
			// score1 = 2.
			int s = Integer.parseInt(danxuan.get(i).getPerScore());
	 		if(danxuan.get(i).getRecord() != null && danxuan.get(i).getRecord().equals("true"))
	 		{
	 			correctCount1++;
	 			score1 = score1+s;
	 		}
	 	}
		for(int i = 0; i < duoxuan.size(); i++){
			int s = Integer.parseInt(duoxuan.get(i).getPerScore());
	 		if(duoxuan.get(i).getRecord() != null && duoxuan.get(i).getRecord().equals("true"))
	 		{
	 			correctCount2++;
	 			score2 = score2+s;
	 		}
	 	}
		for(int i = 0; i < panduan.size(); i++){
			int s = Integer.parseInt(panduan.get(i).getPerScore());
	 		if(panduan.get(i).getRecord() != null && panduan.get(i).getRecord().equals("true"))
	 		{
	 			correctCount3++;
	 			score3 = score3+s;
	 		}
	 	}
		
		// The section numeral counts only the sections shown before it. For example, with no
		// single-choice items but both other types present, multiple choice gets "一" and
		// true/false gets "二".
		String chinese;
		if(danxuan.size()>0)
		{
			textView_danxuan.setText("一、单选题（"+danxuan.size()+"题）");
			score_danxuan.setText("(您共答对"+correctCount1+"题，得分"+score1+"分)");
			danxuanTh = true;
		}else {
			textView_danxuan.setVisibility(View.GONE);
			score_danxuan.setVisibility(View.GONE);
			gridview.setVisibility(View.GONE);
			danxuanTh = false;
		}
		if(duoxuan.size()>0)
		{
			if(danxuanTh)
				chinese = "二";
			else
				chinese = "一";
			textView_duoxuan.setText(chinese+"、多选题（"+duoxuan.size()+"题）");
			score_duoxuan.setText("(您共答对"+correctCount2+"题，得分"+score2+"分)");
			duoxuanTh = true;
		}else {
			textView_duoxuan.setVisibility(View.GONE);
			score_duoxuan.setVisibility(View.GONE);
			gridview2.setVisibility(View.GONE);
			duoxuanTh = false;
		}
		if(panduan.size()>0)
		{
			// Both earlier sections shown gives "三", neither gives "一", and exactly one gives "二".
			if(danxuanTh&&duoxuanTh)
				chinese = "三";
			else if(!danxuanTh&&!duoxuanTh)
				chinese = "一";
			else chinese = "二";
			textView_panduan.setText(chinese+"、判断题（"+panduan.size()+"题）");
			score_panduan.setText("(您共答对"+correctCount3+"题，得分"+score3+"分)");
		}else {
			textView_panduan.setVisibility(View.GONE);
			score_panduan.setVisibility(View.GONE);
			gridview3.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Binds one section's exercise list to a grid of numbered cells; the list is the same instance
	 * held by the activity.
	 */
	class MyAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		private ArrayList<newExercisesContent> newExercisesContents;
		private ExercisesName newPaper;
		private int type;

		public MyAdapter(ArrayList<newExercisesContent> newExercisesContents,int type) {
			super();
			this.newExercisesContents = newExercisesContents;
			inflater = LayoutInflater.from(AnswerCard_AnswersActivity.this.getApplicationContext());
			this.type = type;
		}

		@Override
		public int getCount() {
			return newExercisesContents.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the exercise object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled cell reuses its ViewHolder from the tag, so only new cells are inflated.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_gridview_answercardactivity, parent,false);
				holder = new ViewHolder();
				holder.textView_number = (TextView) convertView.findViewById(R.id.textView_number);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView_number.setText((position+1)+"");
			// A new listener is set on every bind, so a recycled cell opens the exercise for its
			// current position.
			holder.textView_number.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
						
					// This assigns the adapter's own newPaper field, which shadows the activity's
					// field of the same name.
					newPaper = mDatabaseUtil.selectPaperId(PaperId);
					Intent intent = new Intent(AnswerCard_AnswersActivity.this,AnswersActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("exercisesContent", newExercisesContents.get(position));
					bundle.putSerializable("exercises", newPaper);
					// The exercise number passed on is 1-based, matching the label shown in the
					// cell.
					bundle.putInt("exerciseNum", position+1);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			});
				
			// "true" gives circle2, null or empty gives circle0 and "false" gives circle3. Any
			// other value sets no background, so a recycled cell keeps the one it had.
			String str = newExercisesContents.get(position).getRecord();
			if(str != null && str.equals("true"))
			{
				holder.textView_number.setBackgroundResource(R.drawable.circle2);
			}else if(str == null || str.length() <= 0)
			{
				holder.textView_number.setBackgroundResource(R.drawable.circle0);
			}else if(str != null && str.equals("false"))
			{
				holder.textView_number.setBackgroundResource(R.drawable.circle3);
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView textView_number;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key reopens AnswersActivity at the exercise it came from, with the same extras
		// as the all_return click, and finishes this screen.
		if(keyCode == KeyEvent.KEYCODE_BACK) { 
			Intent intent = new Intent(AnswerCard_AnswersActivity.this,AnswersActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("exercisesContent", newContent);
			bundle.putSerializable("exercises", newPaper);
			bundle.putInt("exerciseNum", exerciseNum);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Filled once in onCreate and read by the score loops and the adapters.
	 */
	private ArrayList<newExercisesContent> danxuan, duoxuan,panduan;

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.all_return:
				Intent intent = new Intent(AnswerCard_AnswersActivity.this,AnswersActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("exercisesContent", newContent);
				bundle.putSerializable("exercises", newPaper);
				bundle.putInt("exerciseNum", exerciseNum);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				
				break;
		}
	}
	
	private ExercisesName newPaper;
	@Override
	protected void doAction1() {
		finish();
	}
	
	@Override
	protected void doAction2(String arg) {}

}
