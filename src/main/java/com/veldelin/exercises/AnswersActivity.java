/*
 * Shows a finished exercise paper one question at a time in review form: the correct options in
 * green, the user's stored picks ticked, and the correct letters and analysis in a list footer.
 * onCreate gets the paper and the first question either from serialized extras or by loading a
 * paper id from DatabaseUtil, then totals scores from each question's record before calling
 * InitData. InitData fills the views for the current newContent, builds the answer and pick lists
 * that ChoiceContentAdapter reads, and re-wires the previous/next buttons. Those buttons move
 * within one question type or cross into the next type that has questions, reload newContent and
 * newPaper, and call InitData again. Restart clears the stored results and opens
 * MultiplechoiceActivity.
 */
package com.veldelin.exercises;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.ui.message.db.DatabaseUtil;
import com.veldelin.ui.widget.ASCDialog;
import com.veldelin.ui.widget.LoadingDialog;
import com.veldelin.ui.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import www.ysedu.com.R;

public class AnswersActivity extends ParentActivity implements View.OnClickListener{
	
	private LinearLayout layout;
	private TextView exerciseName,lastExercise,nextExercise,exerciseUsedTime,exerciseScore,restartExercise,
					  exerciseTypeAndCount,exerciseCorrectCountAndScore,correctOption,analysis,title;
	
	private ScrollView scrollView_multiplechoice;
	private ListView listView_choiceContent;
	
	private ExercisesName newPaper;
	private newExercisesContent newContent;
	private DatabaseUtil mDatabaseUtil;
	private int paperId;
	/**
	 * Every question of the paper for types "1", "2" and "3", loaded once in onCreate and used
	 * only for the score totals.
	 */
	private ArrayList<newExercisesContent> danxuan,duoxuan,panduan,newContentList;
	private ChoiceContentAdapter choiceContentAdapter;
	/**
	 * Zero-based row positions the user ticked, already flipped from the stored index order;
	 * InitData refills it for each question.
	 */
	private List<Integer> userCheckedItem = new ArrayList<Integer>();
	/**
	 * Raw answer indices as stored, before they are flipped into row positions.
	 */
	private ArrayList<Integer> optionList = new ArrayList<Integer>();//可选项数组
	/**
	 * Zero-based row positions of the correct options; getView colours these rows green.
	 */
	private List<Integer> answerList = new ArrayList<Integer>();
	/**
	 * Set after the first footer is added, so later InitData calls remove it before adding it
	 * again.
	 */
	private boolean haveFooter;//判断是否已经添加了footer
	private String type;
	private int optionCount;//一个exerciseContent的可选项个数（即a,b,c,d.....）
	private int firstTypeNum = 0;//前面三个题型（单选：1，多选：2，判断：3）在paper表中有没有，如果有，先默认第一个有的
	private int typeNum,typeAllCount;//typeAllCount，当前typeNum下一共有多少问题
	private int currentTypeNum = 1;
	/**
	 * One-based index of the shown question within its type; navigation moves it between 1 and
	 * typeAllCount.
	 */
	private int exerciseNum = 1;
	/**
	 * score is the user's total across all types, score1 to score3 and correctCount1 to
	 * correctCount3 are per type, and AllScore is the paper's full mark.
	 */
	private int score = 0;
	private int score1 = 0;
	private int score2 = 0;
	private int score3 = 0;
	private int correctCount1 = 0;
	private int correctCount2 = 0;
	private int correctCount3 = 0;
	private int AllScore = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answers);
		mDatabaseUtil = DatabaseUtil.getInstance(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		// With serialized extras, the question and its index come from the caller; otherwise only
		// a paper id is passed and the first question is looked up.
		if(bundle.getSerializable("exercises")!=null){
			newPaper = (ExercisesName) bundle.getSerializable("exercises");
			// firstTypeNum becomes 1, 2 or 3 for the first of single, multiple or judge counts
			// that is non-null, non-empty and not "0". It stays 0 when none qualifies.
			if(newPaper.getSinglecount()!=null&&newPaper.getSinglecount().length()>0&&!newPaper.getSinglecount().equals("0")){
				firstTypeNum = 1;
			}else{
				if(newPaper.getOptionalitycount()!=null&&newPaper.getOptionalitycount().length()>0&&!newPaper.getOptionalitycount().equals("0")){
					firstTypeNum = 2;
				}else{
					if(newPaper.getJudgecount()!=null&&newPaper.getJudgecount().length()>0&&!newPaper.getJudgecount().equals("0")){
						firstTypeNum = 3;
					}
				}
			}
			newContent = (newExercisesContent) bundle.getSerializable("exercisesContent");
			exerciseNum = bundle.getInt("exerciseNum");
		}else{
			newPaper = mDatabaseUtil.selectPaperId(intent.getStringExtra("PaperId"));
			if(newPaper.getSinglecount()!=null&&newPaper.getSinglecount().length()>0&&!newPaper.getSinglecount().equals("0")){
				firstTypeNum = 1;
			}else{
				if(newPaper.getOptionalitycount()!=null&&newPaper.getOptionalitycount().length()>0&&!newPaper.getOptionalitycount().equals("0")){
					firstTypeNum = 2;
				}else{
					if(newPaper.getJudgecount()!=null&&newPaper.getJudgecount().length()>0&&!newPaper.getJudgecount().equals("0")){
						firstTypeNum = 3;
					}
				}
			}
			newContent = mDatabaseUtil.selectOne("1", newPaper.getPaperid(), firstTypeNum);//有单选题就先默认单选题，没有单选题再找其他的
		}
		
		exerciseName = (TextView) findViewById(R.id.exerciseName);
		lastExercise = (TextView) findViewById(R.id.lastExercise);
		nextExercise = (TextView) findViewById(R.id.nextExercise);
		exerciseUsedTime = (TextView) findViewById(R.id.exerciseUsedTime);
		exerciseScore = (TextView) findViewById(R.id.exerciseScore);
		restartExercise = (TextView) findViewById(R.id.restartExercise);
		exerciseTypeAndCount = (TextView) findViewById(R.id.exerciseTypeAndCount);
		exerciseCorrectCountAndScore = (TextView) findViewById(R.id.exerciseCorrectCountAndScore);
		title = (TextView) findViewById(R.id.title);
		
		// getPaperid must be numeric here, because parseInt throws otherwise.
		paperId = Integer.parseInt(newPaper.getPaperid());
		danxuan = mDatabaseUtil.selectListContent(paperId+"", "1");
		duoxuan = mDatabaseUtil.selectListContent(paperId+"", "2");
		panduan = mDatabaseUtil.selectListContent(paperId+"","3");
		// Each question adds its perScore to AllScore, and a record of "true" also adds it to the
		// totals of its type. Example: three single-choice questions worth 2 each, two recorded
		// true, give AllScore 6, score1 4 and correctCount1 2.
		for(int i = 0;i<danxuan.size();i++){
			int s = Integer.parseInt(danxuan.get(i).getPerScore());
			AllScore = AllScore + s;
			if(danxuan.get(i).getRecord()!=null&&danxuan.get(i).getRecord().equals("true")){
				score = score + s;
				correctCount1 ++;
				score1 = score1+s;
			}
		}
		for(int j = 0;j<duoxuan.size();j++){
			int s = Integer.parseInt(duoxuan.get(j).getPerScore());
			AllScore = AllScore + s;
			if(duoxuan.get(j).getRecord()!=null&&duoxuan.get(j).getRecord().equals("true")){
				score = score + s;
				correctCount2 ++;
				score2 = score2+s;
			}
		}
		for(int n = 0;n<panduan.size();n++){
			int s = Integer.parseInt(panduan.get(n).getPerScore());
			AllScore = AllScore + s;
			if(panduan.get(n).getRecord()!=null&&panduan.get(n).getRecord().equals("true")){
				score = score + s;
				correctCount3 ++;
				score3 = score3+s;
			}
		}
		
		listView_choiceContent = (ListView) findViewById(R.id.listView_choiceContent);
		scrollView_multiplechoice = (ScrollView) findViewById(R.id.scrollView_multiplechoice);
		// The footer is inflated once. InitData only rewrites its two TextViews and re-attaches it
		// to the list.
		layout = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.answers_multiplechoice, null);
		correctOption = (TextView) layout.findViewById(R.id.correctOption);
		analysis = (TextView) layout.findViewById(R.id.analysis);
		
		restartExercise.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final ASCDialog m_ASCDialog = new ASCDialog(AnswersActivity.this, R.style.dialog, R.layout.dialog_simple_content);
				Button m_dialog_ok_btn_id = (Button) m_ASCDialog.findViewById(R.id.dialog_ok_btn_id);
				Button m_dialog_cancel_btn_id = (Button) m_ASCDialog.findViewById(R.id.dialog_cancel_btn_id);
				TextView m_dialog_msg_id = (TextView) m_ASCDialog.findViewById(R.id.dialog_msg_id);
				m_dialog_ok_btn_id.setText("确定");
				m_dialog_cancel_btn_id.setText("取消");
				m_dialog_msg_id.setText("点击后记录将被清除，确认重新练习？");
				m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int tabname = 0;
						ExercisesName newPaper_now = null;
						newExercisesContent newContent = null;
						// The new activity starts only when both clears return true. If either
						// fails, nothing further happens and the dialog stays open.
						boolean CleanName = mDatabaseUtil.CleanExercises(newPaper.getPaperid(), 0);
						boolean CleanContent = mDatabaseUtil.CleanExercisesContent(newPaper.getPaperid());
						if(CleanName&&CleanContent){
							newPaper_now = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
							// The counts are read from the paper loaded before clearing. Only the
							// reloaded newPaper_now is handed on. A null, empty or non-numeric count is taken as 0
							// instead of throwing, so the null checks below are reached.
							int Singlecount = StringUtils.toInt(newPaper.getSinglecount(), 0);
							int Optionalitycount = StringUtils.toInt(newPaper.getOptionalitycount(), 0);
							int Judgecount = StringUtils.toInt(newPaper.getJudgecount(), 0);
							// The first type with a positive count wins. tabname stays 0 if every
							// count is zero.
							if(newPaper.getSinglecount()!=null&&Singlecount>0){
								tabname = 1;
							}else if(newPaper.getOptionalitycount()!=null&&Optionalitycount>0){
								tabname = 2;
							}else if(newPaper.getJudgecount()!=null&&Judgecount>0){
								tabname = 3;
							}
							newContent = mDatabaseUtil.selectOne("1", newPaper.getPaperid(), tabname);
							
							Intent intent = new Intent(AnswersActivity.this,MultiplechoiceActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("exercises", newPaper_now);
							bundle.putSerializable("exercisesContent", newContent);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						}
					}
				});
				m_dialog_cancel_btn_id.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						m_ASCDialog.dismiss();
					}
				});
				m_ASCDialog.show("提示");
			}
		});
		
		InitData();
	}
	
	/**
	 * Rebuilds the whole screen from newContent and newPaper. Navigation calls it again, so the
	 * three lists are cleared first, or options from the previous question would carry over.
	 */
	private void InitData() {
		answerList.clear();
		optionList.clear();
		userCheckedItem.clear();
		String tihao = "";
		
		// The number of options (rows) comes from getAnalysize, which must parse as an int.
		optionCount = Integer.parseInt(newContent.getAnalysize());
		exerciseName.setText(newPaper.getPapername());
		type = newContent.getType();
		// A type string matching none of the three leaves typeNum and typeAllCount as they were,
		// and the switch then shows the counts of that earlier type.
		if(type.equals("选择题")){
			typeNum = 1;
			typeAllCount = Integer.parseInt(newPaper.getSinglecount());
		}else if(type.equals("多选题")){
			typeNum = 2;
			typeAllCount = Integer.parseInt(newPaper.getOptionalitycount());
		}else if(type.equals("判断题")){
			typeNum = 3;
			typeAllCount = Integer.parseInt(newPaper.getJudgecount());
		}
		switch (typeNum) {
		case 1:
			exerciseCorrectCountAndScore.setText("(您共答对"+correctCount1+
												 "题，得分"+score1+
												 "分)");
			break;
		case 2:
			exerciseCorrectCountAndScore.setText("(您共答对"+correctCount2+
					 							 "题，得分"+score2+
					 							 "分)");
			break;
		case 3:
			exerciseCorrectCountAndScore.setText("(您共答对"+correctCount3+
					 							 "题，得分"+score3+
					 							 "分)");
			break;
		}
		tihao = getTihao(newPaper,typeNum);
			
		if(newContent.getType().equals("选择题")){
			exerciseTypeAndCount.setText(tihao+"单选题"+"("+typeAllCount+"题)");
		}else{
			exerciseTypeAndCount.setText(tihao+newContent.getType()+"("+typeAllCount+"题)");
		}
		// Stored time is in seconds and is cut to whole minutes; 150 shows as 2.
		int time = Integer.parseInt(newPaper.getUsetime())/60;
		exerciseUsedTime.setText(time+"分钟");
		exerciseScore.setText(score+"分(满分"+AllScore+"分)");
		title.setText(newContent.getId()+"."+newContent.getTitlecontent());

		String[] answers = newContent.getAnswer().split(",");//拆分A—G的各个答案
		// The sort is on the strings. Sorted stored indices give descending row positions, which
		// the reverse below turns back into ascending letters.
		Arrays.sort(answers);
		StringBuffer correctOptionString = new StringBuffer();
		//答案下标是倒序存储的，换算成从A开始的选项位置
		for(int j = 0;j<answers.length;j++){
			// A stored index k maps to row optionCount-1-k. The code handed to asciiToString is
			// that row plus 65, the code of 'A'. Example: optionCount 4, answer "0,2" gives rows 3
			// and 1, letters "DB", reversed to "BD", and answerList [3, 1].
			optionList.add(j,Integer.parseInt(answers[j]));
			correctOptionString.append(MultiplechoiceActivity.asciiToString(optionCount-1-optionList.get(j)+65+"") );
			
			answerList.add(optionCount - optionList.get(j)-1);
		}
		correctOption.setText(correctOptionString.reverse().toString());
		analysis.setText(newContent.getAnalysis());
		
		String str = newContent.getUserOption();
		// The user's picks are "_"-separated stored indices, flipped the same way and
		// de-duplicated. With optionCount 4, "3_0" gives rows 0 and 3.
		if(str!=null&&str.length()>0){
			String[] userCheck = newContent.getUserOption().split("_");
			for(int i = 0;i<userCheck.length;i++){
				if(!userCheckedItem.contains((optionCount-1)-Integer.parseInt(userCheck[i]))){
					userCheckedItem.add((optionCount-1)-Integer.parseInt(userCheck[i]));
				}
			}
		}
		
		// Set again on each InitData, replacing the previous listener, so the handler always sees
		// the current typeNum and typeAllCount.
		nextExercise.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final LoadingDialog mLoadingDialog1 = new LoadingDialog(AnswersActivity.this);
				mLoadingDialog1.setLoadText("请稍后,正在加载数据");
				mLoadingDialog1.show();
				// The number is raised first and lowered again when no further question exists, so
				// it never stays past the last one.
				exerciseNum++;
				if(exerciseNum<=typeAllCount){
					newContent = mDatabaseUtil.selectOne(exerciseNum + "", newPaper.getPaperid(), typeNum);
					// The paper is reloaded along with each question, so the counts read by
					// InitData come from the database.
					newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
					currentTypeNum = 2;

					InitData();
					mLoadingDialog1.dismiss();
				}else if(exerciseNum>typeAllCount){
					switch (typeNum) {
					case 1:
						// After the last single-choice question, move to the first multiple-choice
						// one if any exist, else to the first judge one, else stay put.
						if(mDatabaseUtil.selectListContent(newPaper.getPaperid(), "2").size()>0){
							exerciseNum = 1;
							currentTypeNum = 2;
							newContent = mDatabaseUtil.selectOne(exerciseNum + "", newPaper.getPaperid(),  2);
							newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());

							InitData();
							mLoadingDialog1.dismiss();
						}else if(mDatabaseUtil.selectListContent(newPaper.getPaperid(), "3").size()>0){
							exerciseNum = 1;
							currentTypeNum = 2;
							newContent = mDatabaseUtil.selectOne(exerciseNum + "", newPaper.getPaperid(),  3);
							newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());

							InitData();
							mLoadingDialog1.dismiss();
						}else{
							exerciseNum--;
							Toast.makeText(getApplicationContext(), "已经是最后一题了", Toast.LENGTH_SHORT).show();
							mLoadingDialog1.dismiss();
						}
						break;
					case 2:
						if(mDatabaseUtil.selectListContent(newPaper.getPaperid(), "3").size()>0){
							exerciseNum = 1;
							currentTypeNum = 2;
							newContent = mDatabaseUtil.selectOne(exerciseNum + "", newPaper.getPaperid(),  3);
							newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());

							InitData();
							mLoadingDialog1.dismiss();
						}else{
							exerciseNum--;
							Toast.makeText(getApplicationContext(), "已经是最后一题了", Toast.LENGTH_SHORT).show();
							mLoadingDialog1.dismiss();
						}
						break;
					case 3:
						exerciseNum--;
						Toast.makeText(getApplicationContext(), "已经是最后一题了", Toast.LENGTH_SHORT).show();
						mLoadingDialog1.dismiss();
						break;
					}
				}
				
			}
		});
		
		lastExercise.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final LoadingDialog mLoadingDialog1 = new LoadingDialog(AnswersActivity.this);
				mLoadingDialog1.setLoadText("请稍后,正在加载数据");
				mLoadingDialog1.show();
				// Stepping before question 1 goes to the last question of the nearest earlier type
				// that has questions. Stepping back from single-choice stops with a toast.
				exerciseNum--;
				if(exerciseNum>=1){
					newContent = mDatabaseUtil.selectOne(exerciseNum + "", newPaper.getPaperid(), typeNum);
					newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
					currentTypeNum = 2;

					InitData();
					mLoadingDialog1.dismiss();
				}else if(exerciseNum<1){
					switch (typeNum) {
					case 1:
						exerciseNum++;
						Toast.makeText(getApplicationContext(), "已经是第一题了", Toast.LENGTH_SHORT).show();
						mLoadingDialog1.dismiss();
						break;
					case 2:
						if(mDatabaseUtil.selectListContent(newPaper.getPaperid(), "1").size()>0){
							// typeAllCount is set from the earlier type's count so exerciseNum
							// lands on its last question. InitData then recomputes typeAllCount
							// from the loaded question's type.
							typeAllCount = Integer.parseInt(newPaper.getSinglecount());
							exerciseNum = typeAllCount;
							currentTypeNum = 2;
							newContent = mDatabaseUtil.selectOne(exerciseNum + "", newPaper.getPaperid(),  1);
							newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());

							InitData();
							mLoadingDialog1.dismiss();
						}else{
							exerciseNum++;
							Toast.makeText(getApplicationContext(), "已经是第一题了", Toast.LENGTH_SHORT).show();
							mLoadingDialog1.dismiss();
						}
						break;
					case 3:
						if(mDatabaseUtil.selectListContent(newPaper.getPaperid(), "2").size()>0){
							typeAllCount = Integer.parseInt(newPaper.getOptionalitycount());
							exerciseNum = typeAllCount;
							currentTypeNum = 2;
							newContent = mDatabaseUtil.selectOne(exerciseNum + "", newPaper.getPaperid(),  2);
							newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());

							InitData();
							mLoadingDialog1.dismiss();
						}else if(mDatabaseUtil.selectListContent(newPaper.getPaperid(), "1").size()>0){
							typeAllCount = Integer.parseInt(newPaper.getSinglecount());
							exerciseNum = typeAllCount;
							currentTypeNum = 2;
							newContent = mDatabaseUtil.selectOne(exerciseNum + "", newPaper.getPaperid(),  1);
							newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());

							InitData();
							mLoadingDialog1.dismiss();
						}else{
							exerciseNum++;
							Toast.makeText(getApplicationContext(), "已经是第一题了", Toast.LENGTH_SHORT).show();
							mLoadingDialog1.dismiss();
						}
						break;
					}
				}
			
			}
		});
		
		choiceContentAdapter = new ChoiceContentAdapter();
		// removeFooterView before addFooterView keeps exactly one footer on the list across
		// repeated InitData calls.
		if(haveFooter){
			listView_choiceContent.removeFooterView(layout);
		}
		listView_choiceContent.addFooterView(layout);
		haveFooter = true;
		listView_choiceContent.setAdapter(choiceContentAdapter);
		// Posted so the scroll runs after the new rows are laid out, which returns the view to the
		// top for each question.
		scrollView_multiplechoice.post(new Runnable() {//自动回到顶部
			
			@Override
			public void run() {
				scrollView_multiplechoice.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}

	/**
	 * Shows optionCount rows, lettered from 'A', taking its text from newContent and its colours
	 * and ticks from answerList and userCheckedItem as InitData last set them.
	 */
	class ChoiceContentAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ChoiceContentAdapter() {
			inflater = LayoutInflater.from(getApplicationContext());
		}
		public int getCount() {
			return optionCount;
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			// view starts as null, so each call inflates a new row and builds a new holder.
			if (view == null) {
				view = inflater.inflate(R.layout.item_listview_multiplechoice, parent,false);
				holder = new ViewHolder();
				holder.optionName = (TextView) view.findViewById(R.id.optionName);
				holder.optionContent = (TextView) view.findViewById(R.id.optionContent);
				holder.optionCheckBox = (CheckBox) view.findViewById(R.id.optionCheckBox);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			int i = 65 + position;
			holder.optionName.setText(MultiplechoiceActivity.asciiToString(i+""));
			// Rows are display-only, so the user can't change the stored ticks.
			holder.optionCheckBox.setClickable(false);
			//选项内容以"_"分隔，第一段不显示
			switch (position) {
			case 0:
				// Stored option text is "_"-separated. The first segment is dropped and the rest
				// are joined with no separator, so "x_Paris" shows "Paris" and "x_a_b" shows "ab".
				// Positions past 6 get no text.
				String[] contentA = newContent.getOptionA().split("_");
				StringBuffer strContentA = new StringBuffer();
				for(int j =0;j<contentA.length;j++){
					if(j!=0){
						strContentA.append(contentA[j]);
					}
				}
				holder.optionContent.setText(strContentA.toString());
				break;
			case 1:
				String[] contentB = newContent.getOptionB().split("_");
				StringBuffer strContentB = new StringBuffer();
				for(int j =0;j<contentB.length;j++){
					if(j!=0){
						strContentB.append(contentB[j]);
					}
				}
				holder.optionContent.setText(strContentB.toString());
				break;
			case 2:
				String[] contentC = newContent.getOptionC().split("_");
				StringBuffer strContentC = new StringBuffer();
				for(int j =0;j<contentC.length;j++){
					if(j!=0){
						strContentC.append(contentC[j]);
					}
				}
				holder.optionContent.setText(strContentC.toString());
				break;
			case 3:
				String[] contentD = newContent.getOptionD().split("_");
				StringBuffer strContentD = new StringBuffer();
				for(int j =0;j<contentD.length;j++){
					if(j!=0){
						strContentD.append(contentD[j]);
					}
				}
				holder.optionContent.setText(strContentD.toString());
				break;
			case 4:
				String[] contentE = newContent.getOptionE().split("_");
				StringBuffer strContentE = new StringBuffer();
				for(int j =0;j<contentE.length;j++){
					if(j!=0){
						strContentE.append(contentE[j]);
					}
				}
				holder.optionContent.setText(strContentE.toString());
				break;
			case 5:
				String[] contentF = newContent.getOptionF().split("_");
				StringBuffer strContentF = new StringBuffer();
				for(int j =0;j<contentF.length;j++){
					if(j!=0){
						strContentF.append(contentF[j]);
					}
				}
				holder.optionContent.setText(strContentF.toString());
				break;
			case 6:
				String[] contentG = newContent.getOptionG().split("_");
				StringBuffer strContentG = new StringBuffer();
				for(int j =0;j<contentG.length;j++){
					if(j!=0){
						strContentG.append(contentG[j]);
					}
				}
				holder.optionContent.setText(strContentG.toString());
				break;
			}
			// The grey is set on every row first, then replaced with green where the row is a
			// correct answer.
			holder.optionContent.setTextColor(Color.parseColor("#595959"));
			if(answerList!=null&&answerList.size()>0){
				for(int j = 0;j<answerList.size();j++){
					if(answerList.get(j)==position){
						holder.optionContent.setTextColor(Color.parseColor("#88CC55"));
					}
				}
			}
			// Ticks come only from the user's stored picks, so right and wrong picks both show
			// checked, and the text colour tells them apart.
			if(userCheckedItem!=null&&userCheckedItem.size()>0){
				for(int k = 0;k<userCheckedItem.size();k++){
					if(userCheckedItem.get(k)==position){
						holder.optionCheckBox.setChecked(true);
					}
				}
			}

			return view;
		}

		class ViewHolder {
			TextView optionName,optionContent;
			CheckBox optionCheckBox;
		}

	}
	
	@Override
	public void onClick(View v) {
		// Ids come from the shared title bar. The confirm button opens the answer card at the
		// current question and type, then closes this screen.
		switch (v.getId()) {
		case R.id.all_return:
			finish();
			break;
		case R.id.all_okbtn:
			Intent intent = new Intent(AnswersActivity.this,AnswerCard_AnswersActivity.class);
			intent.putExtra("exerciseNum", exerciseNum);
			intent.putExtra("typeNum", typeNum);
			intent.putExtra("PaperId", newPaper.getPaperid());
			intent.putExtra("PaperName", newPaper.getPapername());
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	protected void doAction1() {
		// This action only closes the screen.
		finish();
	}

	@Override
	protected void doAction2(String arg) {
		
	}
	
	/**
	 * Builds the section prefix for a type from the types present in the paper. A count that is
	 * null, "" or "0" counts as absent. Single choice is always first. Multiple choice comes
	 * second if singles exist. Judge comes third if both others exist, second if one exists, and
	 * first if neither does. Example: singlecount "0" and optionalitycount "5" with typeNum 3 give
	 * "二、".
	 */
	public static String getTihao(ExercisesName newPaper, int typeNum){
		String tihao = "";
		String danxuanNum = newPaper.getSinglecount();
		String duoxuanNum = newPaper.getOptionalitycount();
		if(typeNum==1){
			tihao = "一、";
		}else if(typeNum==2){
			// The check uses equals("") and equals("0") instead of parsing, so a count like "00"
			// still counts as present.
			if(danxuanNum!=null&&!danxuanNum.equals("")&&!danxuanNum.equals("0")){
				tihao = "二、";
			}else{
				tihao = "一、";
			}
		}else if(typeNum==3){
			if(danxuanNum!=null&&!danxuanNum.equals("")&&!danxuanNum.equals("0")){
				if(newPaper.getOptionalitycount()!=null&&!newPaper.getOptionalitycount().equals("")&&!newPaper.getOptionalitycount().equals("0")){
					tihao = "三、";
				}else{
					tihao = "二、";
				}
			}else{
				if(duoxuanNum!=null&&!duoxuanNum.equals("")&&!duoxuanNum.equals("0")){
					tihao = "二、";
				}else{
					tihao = "一、";
				}
			}
		}
		// Any typeNum other than 1, 2 or 3 returns the empty string.
		return tihao;
	}
}
