/*
 * Shows one question of an exam paper at a time (single-choice, multiple-choice or true/false),
 * read through DatabaseUtil, and lets the user tick options in a ListView. onCreate wires the
 * previous and next handlers and loads the starting paper and question from the launching Intent.
 * Each previous or next step first calls saveUserInfo for the question on screen, then loads
 * another question and rebuilds the screen through InitData. InitData resets the selection lists
 * that the adapter reads and changes, and rebuilds the footer that holds the correct answer and
 * analysis. A Timer adds to usedTime each second and a Handler shows it; confirming the submit
 * dialog marks the paper read and opens AnswersActivity.
 */
package com.veldelin.exercises;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.ui.message.db.DatabaseUtil;
import com.veldelin.ui.widget.ASCDialog;
import com.veldelin.ui.widget.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import www.ysedu.com.R;

/**
 * Screen for answering one question; all question state lives in the fields below and is replaced
 * by InitData whenever another question is loaded.
 */
public class MultiplechoiceActivity extends ParentActivity implements
		OnClickListener {
	private TextView textView_questionType, textView_questionNum, correctOption;
	private TextView title, analysis, answerTips;
	private TextView nextExercise, lastExercise, submit, exercise_time;
	private Button all_okbtn;
	/**
	 * optionCount is the number of option rows for the current question; typeNum is 1 for
	 * single-choice, 2 for multiple-choice and 3 for true/false, as set by InitData from the
	 * question's type text.
	 */
	private int optionCount, typeNum;
	/**
	 * Number of questions in the current type; the next button stays within the type while
	 * exerciseNum does not exceed it.
	 */
	private int typeAllCount = 0;
	private String type;
	private newExercisesContent newContent;
	/**
	 * 1-based number of the shown question within its type, used as the key for selectOne.
	 */
	private int exerciseNum = 1;
	private ListView listView_choiceContent;
	private LinearLayout layout;
	private ChoiceContentAdapter choiceContentAdapter;
	private ExercisesName newPaper;
	private ScrollView scrollView_multiplechoice;
	/**
	 * Stays 1 until a previous or next step loads a question, then 2; InitData uses it so the
	 * timer is started only for the question the screen opened on.
	 */
	private int currentTypeNum = 1;
	/**
	 * Id of the question the screen opened on.
	 */
	private int enterNum;
	private DatabaseUtil mDatabaseUtil;
	/**
	 * Both are recreated by every InitData and carry only the values saveUserInfo sets before
	 * passing them to the database.
	 */
	private ExercisesName userExercisesName;
	private newExercisesContent userNewExercisesContent;
	private int usedTime;
	private TimerTask tt;
	private Timer timer;
	/**
	 * True while the answer footer is expanded; getView only colours correct rows green while it
	 * is set.
	 */
	private boolean haveFooter = false;
	/**
	 * Row positions (not stored indexes) of the correct options, for colouring rows.
	 */
	private List<Integer> answerList = new ArrayList<Integer>();
	/**
	 * Correct options as stored indexes, in the same order as userCheckedAnswerList so the two can
	 * be compared in saveUserInfo.
	 */
	private ArrayList<Integer> optionList = new ArrayList<Integer>();
	/**
	 * Row positions the user has checked; getView restores checkboxes from it.
	 */
	private List<Integer> userCheckedItem = new ArrayList<Integer>();
	/**
	 * Stored indexes the user has checked, the counterpart of userCheckedItem under the mapping
	 * row = optionCount - 1 - index.
	 */
	private ArrayList<Integer> userCheckedAnswerList = new ArrayList<Integer>();
	/**
	 * Set to 1 only after the submit dialog is confirmed, so the save in onDestroy no longer
	 * rewrites the paper's read count.
	 */
	private int isSubmit = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiplechoice);
		mDatabaseUtil = DatabaseUtil.getInstance(this);
		all_okbtn = (Button) findViewById(R.id.all_okbtn);
		answerTips = (TextView) findViewById(R.id.answerTips);
		nextExercise = (TextView) findViewById(R.id.nextExercise);
		lastExercise = (TextView) findViewById(R.id.lastExercise);
		exercise_time = (TextView) findViewById(R.id.exercise_time);
		textView_questionType = (TextView) findViewById(R.id.textView_questionType);
		textView_questionNum = (TextView) findViewById(R.id.textView_questionNum);
		// Next button: moves forward within the type, or into the first question of the next type
		// that has content.
		nextExercise.setOnClickListener(new OnClickListener() {

			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				final LoadingDialog mLoadingDialog = new LoadingDialog(
						MultiplechoiceActivity.this);
				mLoadingDialog.setLoadText("请稍后,正在加载数据");
				mLoadingDialog.show();
				exerciseNum++;
				// exerciseNum has already moved, but saveUserInfo keys its write on newContent, so
				// it still saves the question being left.
				saveUserInfo();
				if (exerciseNum <= typeAllCount) {
					// Collapses an expanded footer so haveFooter is false for the next question's
					// rows.
					if (haveFooter) {
						AbsListView.LayoutParams params = new AbsListView.LayoutParams(
								1, 1);
						haveFooter = false;
						layout.setLayoutParams(params);
					}
					newContent = mDatabaseUtil.selectOne(
							exerciseNum + "", newPaper.getPaperid(), typeNum);
					// Reloads the paper record, which InitData reads for the stored usetime and
					// the per-type counts.
					newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
					currentTypeNum = 2;
					InitData();
					mLoadingDialog.dismiss();
				} else if (exerciseNum > typeAllCount) {
					switch (typeNum) {
					case 1:
						if (mDatabaseUtil.selectListContent(
								newPaper.getPaperid(), "2").size() > 0) {
							if (haveFooter) {
								AbsListView.LayoutParams params = new AbsListView.LayoutParams(
										1, 1);
								haveFooter = false;
								layout.setLayoutParams(params);
							}
							// A new type always starts at its first question.
							exerciseNum = 1;
							currentTypeNum = 2;
							newContent = mDatabaseUtil.selectOne(
									exerciseNum + "", newPaper.getPaperid(), 2);
							newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
							InitData();
							mLoadingDialog.dismiss();
						} else if (mDatabaseUtil.selectListContent(
								newPaper.getPaperid(), "3").size() > 0) {
							if (haveFooter) {
								AbsListView.LayoutParams params = new AbsListView.LayoutParams(
										1, 1);
								haveFooter = false;
								layout.setLayoutParams(params);
							}
							exerciseNum = 1;
							currentTypeNum = 2;
							newContent = mDatabaseUtil.selectOne(
									exerciseNum + "", newPaper.getPaperid(), 3);
							newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
							InitData();
							mLoadingDialog.dismiss();
						} else {
							exerciseNum--;
							Toast.makeText(getApplicationContext(), "已经是最后一题了",
									Toast.LENGTH_SHORT).show();
							mLoadingDialog.dismiss();
						}
						break;
					case 2:
						if (mDatabaseUtil.selectListContent(
								newPaper.getPaperid(), "3").size() > 0) {
							if (haveFooter) {
								AbsListView.LayoutParams params = new AbsListView.LayoutParams(
										1, 1);
								haveFooter = false;
								layout.setLayoutParams(params);
							}
							exerciseNum = 1;
							currentTypeNum = 2;
							newContent = mDatabaseUtil.selectOne(
									exerciseNum + "", newPaper.getPaperid(), 3);
							newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
							InitData();
							mLoadingDialog.dismiss();
						} else {
							exerciseNum--;
							Toast.makeText(getApplicationContext(), "已经是最后一题了",
									Toast.LENGTH_SHORT).show();
							mLoadingDialog.dismiss();
						}
						break;
					case 3:
						exerciseNum--;
						Toast.makeText(getApplicationContext(), "已经是最后一题了",
								Toast.LENGTH_SHORT).show();
						mLoadingDialog.dismiss();
						break;
					default:
						break;
					}
				}
			}
		});

		// Previous button, mirroring the next button: moves back within the type, or to the last
		// question of the nearest earlier type that has content.
		lastExercise.setOnClickListener(new OnClickListener() {

			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				final LoadingDialog mLoadingDialog = new LoadingDialog(
						MultiplechoiceActivity.this);
				mLoadingDialog.setLoadText("请稍后,正在加载数据");
				mLoadingDialog.show();
				exerciseNum--;
				saveUserInfo();
				if (exerciseNum >= 1) {
					if (haveFooter) {
						AbsListView.LayoutParams params = new AbsListView.LayoutParams(
								1, 1);
						haveFooter = false;
						layout.setLayoutParams(params);
					}
					newContent = mDatabaseUtil.selectOne(
							exerciseNum + "", newPaper.getPaperid(), typeNum);
					newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
					currentTypeNum = 2;
					InitData();
					mLoadingDialog.dismiss();
				} else if (exerciseNum < 1) {
					// Before the first question of the type: type 1 has nothing earlier, type 2
					// tries type 1, type 3 tries type 2 then type 1; otherwise exerciseNum is
					// restored and a toast says this is the first question.
					switch (typeNum) {
					case 1:
						exerciseNum++;
						Toast.makeText(getApplicationContext(), "已经是第一题了",
								Toast.LENGTH_SHORT).show();
						mLoadingDialog.dismiss();
						break;
					case 2:
						if (mDatabaseUtil.selectListContent(
								newPaper.getPaperid(), "1").size() > 0) {
							if (haveFooter) {
								AbsListView.LayoutParams params = new AbsListView.LayoutParams(
										1, 1);
								haveFooter = false;
								layout.setLayoutParams(params);
							}
							// Entering an earlier type lands on its last question: with a
							// single-choice count of "10" this loads question 10 of type 1.
							typeAllCount = Integer.parseInt(newPaper
									.getSinglecount());
							exerciseNum = typeAllCount;
							currentTypeNum = 2;
							newContent = mDatabaseUtil.selectOne(
									exerciseNum + "", newPaper.getPaperid(), 1);
							newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
							InitData();
							mLoadingDialog.dismiss();
						} else {
							exerciseNum++;
							Toast.makeText(getApplicationContext(), "已经是第一题了",
									Toast.LENGTH_SHORT).show();
							mLoadingDialog.dismiss();
						}
						break;
					case 3:
						if (mDatabaseUtil.selectListContent(
								newPaper.getPaperid(), "2").size() > 0) {
							if (haveFooter) {
								AbsListView.LayoutParams params = new AbsListView.LayoutParams(
										1, 1);
								haveFooter = false;
								layout.setLayoutParams(params);
							}
							typeAllCount = Integer.parseInt(newPaper
									.getOptionalitycount());
							exerciseNum = typeAllCount;
							currentTypeNum = 2;
							newContent = mDatabaseUtil.selectOne(
									exerciseNum+"", newPaper.getPaperid(), 2);
							newPaper = mDatabaseUtil.selectPaperId(newPaper
									.getPaperid());
							InitData();
							mLoadingDialog.dismiss();
						} else if (mDatabaseUtil.selectListContent(
								newPaper.getPaperid(), "1").size() > 0) {
							if (haveFooter) {
								AbsListView.LayoutParams params = new AbsListView.LayoutParams(
										1, 1);
								haveFooter = false;
								layout.setLayoutParams(params);
							}
							typeAllCount = Integer.parseInt(newPaper
									.getSinglecount());
							exerciseNum = typeAllCount;
							currentTypeNum = 2;
							newContent = mDatabaseUtil.selectOne(
									exerciseNum + "", newPaper.getPaperid(), 1);
							newPaper = mDatabaseUtil.selectPaperId(newPaper
									.getPaperid());
							InitData();
							mLoadingDialog.dismiss();
						} else {
							exerciseNum++;
							Toast.makeText(getApplicationContext(), "已经是第一题了",
									Toast.LENGTH_SHORT).show();
							mLoadingDialog.dismiss();
						}
						break;
					default:
						break;
					}
				}
			}
		});

		// The launching Intent must carry both serializable extras, the paper and the starting
		// question.
		Bundle bundle = getIntent().getExtras();
		newPaper = (ExercisesName) bundle.getSerializable("exercises");
		newContent = (newExercisesContent) bundle
				.getSerializable("exercisesContent");
		// The question id must be numeric, since Integer.parseInt throws on anything else.
		enterNum = Integer.parseInt(newContent.getId());
		exerciseNum = Integer.parseInt(newContent.getId());
		InitData();
	}

	/**
	 * 初始化数据
	 */
	private void InitData() {
		// Clears the previous question's selections and answers before the new question's values
		// are filled in.
		answerList.clear();
		optionList.clear();
		userCheckedItem.clear();
		userCheckedAnswerList.clear();
		title = (TextView) findViewById(R.id.title);
		title.setText(newContent.getId() + "." + newContent.getTitlecontent());
		submit = (TextView) findViewById(R.id.submit);
		listView_choiceContent = (ListView) findViewById(R.id.listView_choiceContent);
		scrollView_multiplechoice = (ScrollView) findViewById(R.id.scrollView_multiplechoice);
		// A fresh footer is inflated for each question, replacing the previous question's, and is
		// added at 1x1 size, so the answer block is present but hidden until answerTips is tapped.
		if (layout != null) {
			listView_choiceContent.removeFooterView(layout);
		}
		layout = (LinearLayout) LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.answers_multiplechoice, null);
		correctOption = (TextView) layout.findViewById(R.id.correctOption);
		analysis = (TextView) layout.findViewById(R.id.analysis);
		userExercisesName = new ExercisesName();
		userNewExercisesContent = new newExercisesContent();
		// Option count, parsed from newContent; getCount returns it, so it sets how many rows the
		// list shows.
		optionCount = Integer.parseInt(newContent.getAnalysize());
		type = newContent.getType();
		int all = Integer.parseInt(newPaper.getCount());
		// Overall number shown to the user: the counts of earlier types plus this question's id,
		// with blank counts taken as zero. With 10 single-choice and 5 multiple-choice questions,
		// true/false question 3 shows as 18.
		int dangqian = 1;
		if (type.equals("选择题")) {
			typeNum = 1;
			typeAllCount = Integer.parseInt(newPaper.getSinglecount());
			dangqian = Integer.parseInt(newContent.getId());
		} else if (type.equals("多选题")) {
			typeNum = 2;
			typeAllCount = Integer.parseInt(newPaper.getOptionalitycount());
			if (newPaper.getSinglecount() == null
					|| newPaper.getSinglecount().length() <= 0) {
				dangqian = Integer.parseInt(newContent.getId());
			} else {
				dangqian = Integer.parseInt(newPaper.getSinglecount())
						+ Integer.parseInt(newContent.getId());
			}
		} else if (type.equals("判断题")) {
			typeNum = 3;
			typeAllCount = Integer.parseInt(newPaper.getJudgecount());
			if (newPaper.getSinglecount() == null
					|| newPaper.getSinglecount().length() <= 0) {
				if (newPaper.getOptionalitycount() == null
						|| newPaper.getOptionalitycount().length() <= 0) {
					dangqian = Integer.parseInt(newContent.getId());
				} else {
					dangqian = Integer.parseInt(newPaper.getOptionalitycount())
							+ Integer.parseInt(newContent.getId());
				}
			} else if (newPaper.getOptionalitycount() == null
					|| newPaper.getOptionalitycount().length() <= 0) {
				dangqian = Integer.parseInt(newPaper.getSinglecount())
						+ Integer.parseInt(newContent.getId());
			} else {
				dangqian = Integer.parseInt(newPaper.getSinglecount())
						+ Integer.parseInt(newPaper.getOptionalitycount())
						+ Integer.parseInt(newContent.getId());
			}
		}
		// A stored answer is "_"-separated stored indexes; each becomes row position optionCount -
		// 1 - index. With 4 options, "0_2" checks rows 3 and 1 (D and B), and repeated entries are
		// added once.
		String str = newContent.getUserOption();
		if (str != null && str.length() > 0) {
			String[] userCheck = newContent.getUserOption().split("_");
			for (int i = 0; i < userCheck.length; i++) {
				if (!userCheckedItem.contains(optionCount - 1
						- Integer.parseInt(userCheck[i]))) {
					userCheckedItem.add(optionCount - 1
							- Integer.parseInt(userCheck[i]));
				}
				if (!userCheckedAnswerList.contains(Integer
						.parseInt(userCheck[i]))) {
					userCheckedAnswerList.add(Integer.parseInt(userCheck[i]));
				}
			}
			// Single-answer types restore currentSelect from the first stored index, so the
			// adapter keeps that row checked and clears the others.
			if (typeNum == 1 || typeNum == 3) {
				currentSelect = optionCount - 1
						- Integer.parseInt(userCheck[0]);
			}
		}
		// With no stored time the clock starts from zero; otherwise it resumes from the stored
		// seconds, but Start runs only when this is the opening question and no navigation has
		// happened yet.
		if (newPaper.getUsetime() == null || newPaper.getUsetime().equals("")) {
			usedTime = 0;
			Start();
		} else {
			usedTime = Integer.parseInt(newPaper.getUsetime());
			if (exerciseNum == enterNum && currentTypeNum != 2) {
				Start();
			}
		}

		String tihao = AnswersActivity.getTihao(newPaper, typeNum);
		if (type.equals("选择题")) {
			textView_questionType.setText(tihao + "单选题" + "（" + typeAllCount
					+ "题）");
		} else {
			textView_questionType.setText(tihao + type + "（" + typeAllCount
					+ "题）");
		}
		// For example, "（全部题目18/40）" for overall question 18 of 40.
		textView_questionNum.setText("（全部题目" + dangqian + "/" + all + "）");
		// 设置正确答案
		String[] answers = newContent.getAnswer().split(",");
		StringBuffer correctOptionString = new StringBuffer();
		// The answer is comma-separated stored indexes, each shown as letter 65 + row. With 4
		// options, "0,2" gives rows 3 and 1, appends "DB", and the reverse below displays "BD".
		for (int i = 0; i < answers.length; i++) {
			optionList.add(i, Integer.parseInt(answers[i]));
			correctOptionString.append(asciiToString(""
					+ (optionCount - 1 - optionList.get(i) + 65)));
			answerList.add(optionCount - optionList.get(i) - 1);
		}
		correctOption.setText(correctOptionString.reverse().toString());
		analysis.setText(newContent.getAnalysis());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(1, 1);
		layout.setLayoutParams(params);
		// addFooterView comes before setAdapter, which older Android releases require for footers.
		listView_choiceContent.addFooterView(layout);
		choiceContentAdapter = new ChoiceContentAdapter();
		listView_choiceContent.setAdapter(choiceContentAdapter);
		Log.d("listView_choiceContent", listView_choiceContent.getCount() + "");
		// Posted so the scroll runs after the list has laid out the new rows.
		scrollView_multiplechoice.post(new Runnable() {
			@Override
			public void run() {
				//ScrollView滑动到顶部
				scrollView_multiplechoice.fullScroll(ScrollView.FOCUS_UP);
			}
		});
		// The lists are sorted before the user can confirm, and saveUserInfo sorts them again
		// before comparing.
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSubmitDialog();
				Collections.sort(userCheckedAnswerList);
				Collections.sort(optionList);
			}
		});
		
		// Toggles the footer between 1x1 and full width, then redraws the rows so getView adds or
		// removes the green marking. The scroll to the bottom is posted so it runs after the
		// footer has been laid out.
		answerTips.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if (haveFooter) {
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(1, 1);
					haveFooter = false;
					layout.setLayoutParams(params);
					choiceContentAdapter.notifyDataSetChanged();
				} else {
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(
							ListView.LayoutParams.FILL_PARENT, ListView.LayoutParams.WRAP_CONTENT);
					layout.setLayoutParams(params);
					haveFooter = true;
					choiceContentAdapter.notifyDataSetChanged();
					scrollView_multiplechoice.post(new Runnable() {
						@Override
						public void run() {
							//ScrollView滑动到底部
							scrollView_multiplechoice.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});					
				}				
			}
		});
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is stopped first so usedTime is fixed when the final save writes it.
		if (timer != null) {
			timer.cancel();
		}
		// After a confirmed submit, isSubmit is 1, so this save writes only the answer row and
		// leaves the read count that submit set.
		saveUserInfo();
	}

	/**
	 * 全角转半角
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the full-width (ideographic) space and becomes an ordinary space.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// Full-width characters 65281 to 65374 move down by 65248 onto ASCII 33 to 126; for
			// example, full-width '！' (65281) becomes '!' (33).
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * 去除特殊符号
	 */
	public static String StringFilter(String str) throws PatternSyntaxException {
		// These characters have no special meaning in a regex, so each replaceAll here swaps the
		// character itself.
		String regEx = "【";
		String s = str.replaceAll(regEx, "[");
		regEx = "】";
		s = s.replaceAll(regEx, "]");
		regEx = "！";
		s = s.replaceAll(regEx, "!");
		// A character class that removes both corner brackets; the result is then trimmed.
		regEx = "[『』]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(s);
		return m.replaceAll("").trim();
	}

	/**
	 * Turns comma-separated decimal character codes into text: "65" gives "A" and "65,66" gives
	 * "AB"; a part that is not a number throws NumberFormatException.
	 */
	public static String asciiToString(String value) {
		StringBuffer sbu = new StringBuffer();
		String[] chars = value.split(",");
		for (int i = 0; i < chars.length; i++) {
			sbu.append((char) Integer.parseInt(chars[i]));
		}
		return sbu.toString();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.all_return:
			saveUserInfo();
			finish();
			break;
		// Saves first, then hands the current position, type and paper to AnswerCardActivity and
		// closes this screen.
		case R.id.all_okbtn:
			saveUserInfo();
			intent = new Intent(this, AnswerCardActivity.class);
			intent.putExtra("exerciseNum", exerciseNum);
			intent.putExtra("typeNum", typeNum);
			intent.putExtra("PaperId", newPaper.getPaperid());
			intent.putExtra("PaperName", newPaper.getPapername());
			startActivity(intent);
			finish();
			break;
		}
	}

	/**
	 * Row position of the one allowed choice for types 1 and 3; the adapter clears every other
	 * row.
	 */
	private int currentSelect;

	/**
	 * One row per option showing letter, text and checkbox; the checked state lives in the outer
	 * lists, not in the rows.
	 */
	class ChoiceContentAdapter extends BaseAdapter {
		@SuppressLint("InflateParams")
		private LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());

		public ChoiceContentAdapter() {
		}

		@Override
		public int getCount() {
			return optionCount;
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
			// 每次都重新创建行视图,不复用convertView
			View view = null;
			final ViewHolder holder;
			// view is set to null just above, so this branch runs on every call and each row
			// starts with an unchecked box and no listener.
			if (view == null) {
				view = inflater.inflate(
						R.layout.item_listview_multiplechoice, parent, false);
				holder = new ViewHolder();
				holder.optionName = (TextView) view
						.findViewById(R.id.optionName);
				holder.optionContent = (TextView) view
						.findViewById(R.id.optionContent);
				holder.optionCheckBox = (CheckBox) view
						.findViewById(R.id.optionCheckBox);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Single-answer rule for types 1 and 3: every row except currentSelect is unchecked
			// and its entries are removed from both lists. Checking a new row sets currentSelect
			// and redraws, which drops the old pick; type 2 is left alone, so several boxes can
			// stay checked.
			switch (typeNum) {
			case 1:
				if (currentSelect != position) {
					holder.optionCheckBox.setChecked(false);
					for (int j = 0; j < userCheckedItem.size(); j++) {
						if (userCheckedItem.get(j) == position) {
							userCheckedItem.remove(j);
						}
					}
					for (int k = 0; k < userCheckedAnswerList.size(); k++) {
						if (userCheckedAnswerList.get(k) == optionCount - 1
								- position) {
							userCheckedAnswerList.remove(k);
						}
					}
				}
				break;
			case 3:
				if (currentSelect != position) {
					holder.optionCheckBox.setChecked(false);
					for (int j = 0; j < userCheckedItem.size(); j++) {
						if (userCheckedItem.get(j) == position) {
							userCheckedItem.remove(j);
						}
					}
					for (int k = 0; k < userCheckedAnswerList.size(); k++) {
						if (userCheckedAnswerList.get(k) == optionCount - 1
								- position) {
							userCheckedAnswerList.remove(k);
						}
					}
				}
				break;
			}
			// 显示正确答案
			holder.optionContent.setTextColor(Color.parseColor("#595959"));
			if (haveFooter) {
				for (int j = 0; j < answerList.size(); j++) {
					if (answerList.get(j) == position) {
						holder.optionContent
								.setTextColor(Color.parseColor("#88CC55"));						
					}
				}
			}
			// Row letter: position 0 is 65 ('A') and position 1 is 'B'.
			int i = position + 65;
			switch (position) {
			case 0:
				// Option text keeps everything after the first "_", joined without separators:
				// "A_Paris" shows "Paris". Positions above 6 get no text.
				String[] contentA = newContent.getOptionA().split("_");
				StringBuffer strContentA = new StringBuffer();
				for (int j = 0; j < contentA.length; j++) {
					if (j != 0)
						strContentA.append(contentA[j]);
				}
				holder.optionContent.setText(strContentA.toString());
				break;
			case 1:
				String[] contentB = newContent.getOptionB().split("_");
				StringBuffer strContentB = new StringBuffer();
				for (int j = 0; j < contentB.length; j++) {
					if (j != 0)
						strContentB.append(contentB[j]);
				}
				holder.optionContent.setText(strContentB.toString());
				break;
			case 2:
				String[] contentC = newContent.getOptionC().split("_");
				StringBuffer strContentC = new StringBuffer();
				for (int j = 0; j < contentC.length; j++) {
					if (j != 0)
						strContentC.append(contentC[j]);
				}
				holder.optionContent.setText(strContentC.toString());
				break;
			case 3:
				String[] contentD = newContent.getOptionD().split("_");
				StringBuffer strContentD = new StringBuffer();
				for (int j = 0; j < contentD.length; j++) {
					if (j != 0)
						strContentD.append(contentD[j]);
				}
				holder.optionContent.setText(strContentD.toString());
				break;
			case 4:
				String[] contentE = newContent.getOptionE().split("_");
				StringBuffer strContentE = new StringBuffer();
				for (int j = 0; j < contentE.length; j++) {
					if (j != 0)
						strContentE.append(contentE[j]);
				}
				holder.optionContent.setText(strContentE.toString());
				break;
			case 5:
				String[] contentF = newContent.getOptionF().split("_");
				StringBuffer strContentF = new StringBuffer();
				for (int j = 0; j < contentF.length; j++) {
					if (j != 0)
						strContentF.append(contentF[j]);
				}
				holder.optionContent.setText(strContentF.toString());
				break;
			case 6:
				String[] contentG = newContent.getOptionG().split("_");
				StringBuffer strContentG = new StringBuffer();
				for (int j = 0; j < contentG.length; j++) {
					if (j != 0)
						strContentG.append(contentG[j]);
				}
				holder.optionContent.setText(strContentG.toString());
				break;
			}

			holder.optionName.setText(asciiToString("" + i));
			// The listener is attached before the restoring loop below, so setChecked(true) there
			// also runs it; the contains checks stop duplicates in the lists.
			holder.optionCheckBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Unchecking removes the row and its stored index; checking records
							// both and, for single-answer types, makes this row currentSelect. The
							// redraw then runs the clearing step in getView for all rows.
							if (isChecked == false) {
								for (int j = 0; j < userCheckedItem.size(); j++) {
									if (userCheckedItem.get(j) == position) {
										userCheckedItem.remove(j);
									}
								}
								for (int k = 0; k < userCheckedAnswerList
										.size(); k++) {
									if (userCheckedAnswerList.get(k) == optionCount
											- 1 - position) {
										userCheckedAnswerList.remove(k);
									}
								}
							} else {
								switch (typeNum) {
								case 1:
									currentSelect = position;
									break;
								case 3:
									currentSelect = position;
									break;
								}
								if (!userCheckedItem.contains(position)) {
									userCheckedItem.add(position);
								}

								if (!userCheckedAnswerList.contains(optionCount
										- 1 - position)) {
									userCheckedAnswerList.add(optionCount - 1
											- position);
								}
							}
							choiceContentAdapter.notifyDataSetChanged();
						}
					});
			if (userCheckedItem != null && userCheckedItem.size() > 0) {
				for (int j = 0; j < userCheckedItem.size(); j++) {
					if (userCheckedItem.get(j) == position) {
						holder.optionCheckBox.setChecked(true);
					}
				}
			}
			return view;
		}

		class ViewHolder {
			TextView optionName, optionContent;
			CheckBox optionCheckBox;
		}
	}

	@SuppressLint("ShowToast")
	public void showSubmitDialog() {
		// Confirmation dialog; only the OK button submits, while Cancel just closes it.
		final ASCDialog m_ASCDialog = new ASCDialog(this, R.style.dialog,
				R.layout.dialog_simple_content);
		Button m_dialog_ok_btn_id = (Button) m_ASCDialog
				.findViewById(R.id.dialog_ok_btn_id);
		Button m_dialog_cancel_btn_id = (Button) m_ASCDialog
				.findViewById(R.id.dialog_cancel_btn_id);
		TextView m_dialog_msg_id = (TextView) m_ASCDialog
				.findViewById(R.id.dialog_msg_id);
		m_dialog_ok_btn_id.setText("确定");
		m_dialog_cancel_btn_id.setText("取消");
		m_dialog_msg_id.setText("交卷后会对试卷判分,是否提交试卷?");
		m_dialog_ok_btn_id.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveUserInfo();
				ExercisesName exName = new ExercisesName();
				exName.setReadcount("1");
				// saveUserInfo above already wrote read count "0", so the write below with "1"
				// must come after it, and isSubmit stops the onDestroy save from writing "0"
				// again.
				isSubmit = 1;
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());//获取当前时间
				String str = formatter.format(curDate);
				exName.setLastsubmittime(str);
				mDatabaseUtil.updateExercisesTime(exName,
						newPaper.getPaperid());
				Intent intent = new Intent(MultiplechoiceActivity.this,
						AnswersActivity.class);
				intent.putExtra("PaperName", newPaper.getPapername());
				intent.putExtra("PaperId", newPaper.getPaperid());
				startActivity(intent);
				m_ASCDialog.dismiss();
				finish();
			}
		});
		m_dialog_cancel_btn_id.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				m_ASCDialog.dismiss();
			}
		});
		m_ASCDialog.show("提示");
	}

	/**
	 * Created on the main thread; the TimerTask runs on the Timer's own thread, so it only sends
	 * message 0 and the label is updated here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				exercise_time.setText(getTime(usedTime));
				break;
			}
		}
	};

	/**
	 * Shows the current time at once, then adds one second per tick, starting after 1000 ms and
	 * repeating every 1000 ms.
	 */
	public void Start() {
		exercise_time.setText(getTime(usedTime));
		// The task object is created only once per activity, and each call makes a new Timer to
		// run it.
		if (tt == null) {
			tt = new TimerTask() {
				@Override
				public void run() {
					usedTime += 1;
					handler.sendEmptyMessage(0);
				}
			};
		}
		timer = new Timer();
		timer.schedule(tt, 1000, 1000);
	}

	/**
	 * 计时器
	 */
	private String getTime(int usedTime) {
		// Formats seconds as HH:MM:SS, padding values under 10 with a zero: 3725 gives 01:02:05,
		// and 100 or more hours print in three digits.
		return new StringBuilder()
				.append((usedTime / 3600) < 10 ? "0" + usedTime / 3600
						: +usedTime / 3600)
				.append(":")
				.append((usedTime % 3600) / 60 < 10 ? "0" + (usedTime % 3600)
						/ 60 : (usedTime % 3600) / 60)
				.append(":")
				.append((usedTime % 3600) % 60 < 10 ? "0" + (usedTime % 3600)
						% 60 : (usedTime % 3600) % 60).toString();
	}

	/**
	 * 存储用户信息
	 */
	private void saveUserInfo() {
		// Sorting makes the saved string and the comparison independent of click order: picking 2
		// then 0 saves "0_2", and against answer "2,0" the record is "true".
		Collections.sort(userCheckedAnswerList);
		Collections.sort(optionList);
		StringBuffer userOption = new StringBuffer();
		for (int i = 0; i < userCheckedAnswerList.size(); i++) {
			if (i != userCheckedAnswerList.size() - 1) {
				userOption.append(userCheckedAnswerList.get(i) + "_");
			} else {
				userOption.append(userCheckedAnswerList.get(i));
			}
		}
		userNewExercisesContent.setUserOption(userOption.toString());
		Log.d("Exercises", userOption.toString());
		// With nothing checked, the record is not set, and only the empty option string is saved.
		if (userCheckedAnswerList != null && userCheckedAnswerList.size() > 0) {
			userNewExercisesContent.setRecord(userCheckedAnswerList
					.equals(optionList) + "");
		}		
		// Keyed on the shown question's own paper id, type and id, not on exerciseNum, which
		// navigation may already have moved.
		mDatabaseUtil.updateExercises(userNewExercisesContent,
				newContent.getPaperId(), typeNum, newContent.getId());
		userExercisesName.setUsetime(usedTime + "");
		// Until submit, also stores elapsed time, read count "0" and the position as "type_id",
		// for example "2_5".
		if (isSubmit == 0) {
			userExercisesName.setReadcount("0");
			userExercisesName.setOrgid(typeNum+"_"+newContent.getId());
			mDatabaseUtil.updateExercisesTime(userExercisesName,
					newContent.getPaperId());
		}
	}

	@Override
	protected void doAction1() {
		finish();
	}

	@Override
	protected void doAction2(String arg) {
	}	
}
