/*
 * Search screen for locally stored exercise papers. The search button and onRestart query the
 * database with the typed keyword, keep only papers whose orgid is non-empty, and put them in the
 * shared exercisesName list. The inner adapter reads that list by position to draw each row. A row
 * shows either the last submit time with restart and review buttons, or a read-only progress bar.
 * Row buttons need a logged-in user and open the practice or answers screen. A row click opens
 * course details, and a long press offers deletion.
 */
package com.veldelin.exercises;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.app.AppContext;
import com.veldelin.ui.activity.CourseDetailActivity;
import com.veldelin.ui.activity.LoginActivity;
import com.veldelin.ui.message.db.DatabaseUtil;
import com.veldelin.ui.widget.ASCDialog;
import com.veldelin.ui.util.StringUtils;

import java.util.ArrayList;

import www.ysedu.com.R;

public class SearchExerciserActivity extends ParentActivity {
	private EditText mEdit;// 输入框
	private Button searchbutton;// 搜索按钮
	private Button backhbutton;// 返回按钮
	private ListView listView_searchActivity;// listview
	private DatabaseUtil mDatabaseUtil;// 数据库
	/**
	 * Stays null until a search with results and is then replaced by a new adapter on each such
	 * search, so the code checks it for null before calling notifyDataSetChanged.
	 */
	searchAdapter Adapter; // 练习名字热点数据
	/**
	 * Set in onCreate from the application object; the row buttons use it to check whether the
	 * user is logged in.
	 */
	public static AppContext appContext;
	private ArrayList<ExercisesName> dbexercisesName;// 从数据库返回的练习名称
	/**
	 * The adapter and the list listeners look papers up here by row position, so it must be the
	 * same list the adapter was last notified about.
	 */
	private ArrayList<ExercisesName> exercisesName;// 去掉未做题的练习名称

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exercises_search);
		appContext = (AppContext) getApplication();
		mDatabaseUtil = DatabaseUtil.getInstance(this);
		mEdit=(EditText) this.findViewById(R.id.editTextsearch);
		mEdit.setSingleLine(true);
		searchbutton = (Button) this.findViewById(R.id.searchbutton);
		backhbutton  = (Button) this.findViewById(R.id.backhbutton);
		listView_searchActivity=(ListView) this.findViewById(R.id.listView_searchActivity);
		// No query runs at creation; the list stays empty until the first search.
		searchbutton.setOnClickListener(new serachButtonListemer());
		backhbutton.setOnClickListener(new backhButtonListemer());
		listView_searchActivity.setOnItemLongClickListener(onItemLongClickListener);
		listView_searchActivity.setOnItemClickListener(onItemClickListener);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clears the old rows and notifies first, so that if the new query finds nothing the
		// existing adapter shows an empty list instead of stale papers.
		if (exercisesName != null) {
			exercisesName.clear();
		}
		if (Adapter != null) {
			Adapter.notifyDataSetChanged();
		}
		// Unlike the search button, this does not check for an empty keyword; the edit text's
		// content is queried as it is.
		dbexercisesName = mDatabaseUtil.selectLikeName(mEdit.getText().toString());
			if (dbexercisesName.size() > 0) {
				exercisesName = new ArrayList<ExercisesName>();
				for (int i = 0; i < dbexercisesName.size(); i++) {
					// Only papers with a non-empty orgid are kept; the continue-practice handler
					// later splits this value on "_" into a content type and a question number.
					String NowCount = dbexercisesName.get(i).getOrgid();
					if (NowCount != null && NowCount.length() > 0) {
						exercisesName.add(dbexercisesName.get(i));
					}
				}
				listView_searchActivity.setVisibility(View.VISIBLE);
				Adapter = new searchAdapter();
				listView_searchActivity.setAdapter(Adapter);			
			} else {
				Toast.makeText(this, "无搜索结果", Toast.LENGTH_SHORT).show();
			}
	}

	class serachButtonListemer implements OnClickListener {

		@Override
		public void onClick(View v) {
			// An empty keyword only shows an error on the field and queries nothing.
			if (mEdit.getText().toString().equals("")) {
				mEdit.setError("请输入关键词");
			} else {
					dbexercisesName=mDatabaseUtil
							.selectLikeName(mEdit.getText()
									.toString());
					if (dbexercisesName.size() > 0) {
						// A new list is built on each search; the adapter created below reads it
						// through the field, not through a copy.
						exercisesName = new ArrayList<ExercisesName>();
						for (int i = 0; i < dbexercisesName.size(); i++) {
							String NowCount = dbexercisesName.get(i)
									.getOrgid();
							if (NowCount != null && NowCount.length() > 0) {
								exercisesName.add(dbexercisesName.get(i));
							}
						}
						listView_searchActivity.setVisibility(View.VISIBLE);
						Adapter = new searchAdapter();
						listView_searchActivity.setAdapter(Adapter);
					} else {
						// On no results the list points at the empty query result, so an adapter
						// that already exists reports a count of zero and is told so.
						exercisesName = dbexercisesName;
						if (Adapter != null) {
							Adapter.notifyDataSetChanged();
						}
						Toast.makeText(SearchExerciserActivity.this,
								"无搜索结果", Toast.LENGTH_SHORT).show();
					}
				// The keyboard is hidden after every non-empty search, whether or not it found
				// anything.
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
			}
			
		}
	}
	
	class backhButtonListemer implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Closes the screen and returns to the previous activity on the back stack.
			SearchExerciserActivity.this.finish();
		}
	}

	/*------------------------ 练习数据源开始 -------------------------*/
	class searchAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private LinearLayout mLayout;
		/**
		 * Inflates rows with the application context, not the activity context.
		 */
		public searchAdapter() {
			inflater = LayoutInflater
					.from(getApplicationContext());
		}

		@Override
		public int getCount() {
			System.out.println("---------数据源的大小-" + exercisesName.size());
			return exercisesName.size() > 0 ? exercisesName.size() : 0;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_listview_searchactivity, parent, false);
				holder = new ViewHolder();
				holder.exerciseTitle = (TextView) convertView
						.findViewById(R.id.exerciseTitle);
				holder.exerciseTime = (TextView) convertView
						.findViewById(R.id.exerciseTimes);
				holder.exerciseProgress = (SeekBar) convertView
						.findViewById(R.id.exerciseProgress);
				holder.startExercise = (TextView) convertView
						.findViewById(R.id.startExercise);
				holder.answerTips = (TextView) convertView
						.findViewById(R.id.answerTips);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Returning true consumes every touch, so the seek bar only displays progress and
			// cannot be dragged. It is set again on each bind.
			holder.exerciseProgress.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			holder.exerciseTitle.setText(exercisesName.get(position)
					.getPapername());

			// A non-empty last submit time means the paper was submitted. The row then shows the
			// time and the restart and review buttons instead of progress. A recycled row may
			// come from either kind, so each branch shows again what the other one hid.
			if (exercisesName.get(position).getLastsubmittime() != null
					&& exercisesName.get(position).getLastsubmittime().length() > 0) {
				holder.exerciseTime.setText("练习时间:"
						+ exercisesName.get(position).getLastsubmittime());
				holder.exerciseTime.setVisibility(View.VISIBLE);
				holder.startExercise.setVisibility(View.VISIBLE);
				holder.exerciseProgress.setVisibility(View.GONE);
				holder.startExercise.setText("重新练习");
				holder.answerTips.setText("答案解析");
				holder.answerTips.setBackgroundResource(R.drawable.button2);
			} else {
				// An unsubmitted paper shows a progress bar with a blue button in place of the
				// drawable used by the submitted branch.
				holder.exerciseProgress.setVisibility(View.VISIBLE);
				holder.answerTips.setBackgroundColor(Color.parseColor("#1E88E5"));
				// The first three entries of the returned array are added and divided by the
				// paper's count. Example: counts {3, 2, 1} with count "20" gives 6 / 20 = 0.3.
				int[] counts = mDatabaseUtil.finishedExercisesCount(exercisesName
						.get(position).getPaperid());
				double answered = (counts[0] + counts[1] + counts[2]) * 1.0;
				double total = Integer.parseInt(exercisesName.get(position)
						.getCount()) * 1.0;
				double percentage = answered / total;
				// A ratio outside 0..1, including NaN or infinity from a count of 0, skips this
				// block, and the time, restart button and bar keep the state the recycled row had.
				if (percentage >= 0 && percentage <= 1) {
					holder.exerciseTime.setVisibility(View.GONE);
					holder.startExercise.setVisibility(View.GONE);
					// The cast truncates, so 0.256 becomes 25 and 0.3 becomes 30.
					holder.exerciseProgress.setProgress((int) (percentage * 100));
					if (percentage == 0) {
						holder.answerTips.setText("继续练习");
					} else {
						holder.answerTips.setText("继续练习");
					}

				}
			}
			// 重新做题的点击事件 （重置练习卷）
			holder.startExercise.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
						// The dialog asks the user to confirm, because the records for this paper
						// are cleared before the practice screen opens again.
						final ASCDialog m_ASCDialog = new ASCDialog(SearchExerciserActivity.this,
								R.style.dialog, R.layout.dialog_simple_content);
						Button m_dialog_ok_btn_id = (Button) m_ASCDialog
								.findViewById(R.id.dialog_ok_btn_id);
						Button m_dialog_cancel_btn_id = (Button) m_ASCDialog
								.findViewById(R.id.dialog_cancel_btn_id);
						TextView m_dialog_msg_id = (TextView) m_ASCDialog
								.findViewById(R.id.dialog_msg_id);
						m_dialog_ok_btn_id.setText("确定");
						m_dialog_cancel_btn_id.setText("取消");
						m_dialog_msg_id
								.setText("点击后记录将被清除，确认重新练习?");
						m_dialog_ok_btn_id
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {

										// Without login, the user is sent to the login screen and
										// the dialog stays open.
										if (appContext.isLogin()) {
											// The paper record and its content are both cleared.
											// Only if both calls succeed does the code go on;
											// otherwise nothing else happens and the dialog stays
											// open.
											boolean CleanName = mDatabaseUtil
													.CleanExercises(
															exercisesName.get(
																	position)
																	.getPaperid(), 0);
											boolean CleanContent = mDatabaseUtil
													.CleanExercisesContent(exercisesName
															.get(position)
															.getPaperid());
											if (CleanName && CleanContent) {
												// The paper is read again after clearing, so the
												// practice screen gets its reset state.
												ExercisesName newPaper_now = mDatabaseUtil
														.selectPaperId(exercisesName
																.get(position)
																.getPaperid());
												// Picks the first question type with a positive
												// count, checked in the order single (1),
												// optionality (2), judge (3), and leaves 0 if none
												// has one. Example: single "0", optionality "5"
												// gives 2.
												int tabname = 0;
												// A null, empty or non-numeric count is taken as 0 instead of
												// throwing, so the null checks below are reached.
												int Singlecount = StringUtils.toInt(exercisesName.get(position).getSinglecount(), 0);
												int Optionalitycount = StringUtils.toInt(exercisesName.get(position).getOptionalitycount(), 0);
												int Judgecount = StringUtils.toInt(exercisesName.get(position).getJudgecount(), 0);
												if (exercisesName.get(position)
														.getSinglecount() != null
														&& Singlecount > 0) {
													tabname = 1;
												} else if (exercisesName.get(
														position)
														.getOptionalitycount() != null
														&& Optionalitycount > 0) {
													tabname = 2;
												} else if (exercisesName.get(
														position)
														.getJudgecount() != null
														&& Judgecount > 0) {
													tabname = 3;
												}
												// Passes "1" in the same argument where the continue
												// handler passes the question number taken from
												// orgid, so practice starts from the beginning of
												// the chosen type.
												newExercisesContent newContent = mDatabaseUtil
														.selectOne(
																"1",
																exercisesName
																		.get(position)
																		.getPaperid(),
																tabname);
												// The practice screen gets the paper under
												// "exercises" and the content under
												// "exercisesContent", as serializable extras.
												Intent intent = new Intent(
														SearchExerciserActivity.this,
														MultiplechoiceActivity.class);
												Bundle bundle = new Bundle();
												bundle.putSerializable(
														"exercises",
														newPaper_now);
												bundle.putSerializable(
														"exercisesContent",
														newContent);
												intent.putExtras(bundle);
												startActivity(intent);
												// The dialog is dismissed only after the practice
												// screen is launched.
												m_ASCDialog.dismiss();
											}
										} else {
											Intent intent = new Intent(SearchExerciserActivity.this,
													LoginActivity.class);
											startActivity(intent);
										}
									}
								});
						m_dialog_cancel_btn_id
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										m_ASCDialog.dismiss();
									}
								});
						m_ASCDialog.show("提示");
				}
			});
			// 开始练习、继续练习及查看答案解析的点击事件
			holder.answerTips.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The action depends on the button's current text, which getView sets from the
					// row's submit state.
					if (appContext.isLogin()) {
						if (holder.answerTips.getText().equals("开始练习")) {
							// Chooses the type and first question the same way as the restart
							// handler, but clears nothing first.
							ExercisesName newPaper_now = mDatabaseUtil
									.selectPaperId(exercisesName.get(position)
											.getPaperid());
							int tabname = 0;
							int Singlecount = StringUtils.toInt(exercisesName.get(position).getSinglecount(), 0);
							int Optionalitycount = StringUtils.toInt(exercisesName.get(position).getOptionalitycount(), 0);
							int Judgecount = StringUtils.toInt(exercisesName.get(position).getJudgecount(), 0);
							if (exercisesName.get(position).getSinglecount() != null
									&& Singlecount > 0) {
								tabname = 1;
							} else if (exercisesName.get(position)
									.getOptionalitycount() != null
									&& Optionalitycount > 0) {
								tabname = 2;
							} else if (exercisesName.get(position).getJudgecount() != null
									&& Judgecount > 0) {
								tabname = 3;
							}
							newExercisesContent newContent = mDatabaseUtil
									.selectOne("1",
											exercisesName.get(position).getPaperid(),
											tabname);
							Intent intent = new Intent(SearchExerciserActivity.this,
									MultiplechoiceActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("exercises", newPaper_now);
							bundle.putSerializable("exercisesContent", newContent);
							intent.putExtras(bundle);
							startActivity(intent);
						} else if (holder.answerTips.getText().equals("继续练习")) {
							ExercisesName newPaper_now = mDatabaseUtil
									.selectPaperId(exercisesName.get(position)
											.getPaperid());
							// orgid has the form type_number. Example: "2_7" opens question "7" of
							// content type 2. If the reloaded paper has an empty orgid, the tap
							// does nothing.
							String NowCount = newPaper_now.getOrgid();
							if (NowCount != null && NowCount.length() > 0) {
								String[] NowArray = NowCount.split("_");
								int contentType = Integer.parseInt(NowArray[0]);
								String NowNumber = NowArray[1];
								newExercisesContent newContent = mDatabaseUtil
										.selectOne(NowNumber,
												newPaper_now.getPaperid(),
												contentType);
								Intent intent = new Intent(SearchExerciserActivity.this,
										MultiplechoiceActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("exercises", newPaper_now);
								bundle.putSerializable("exercisesContent",
										newContent);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						} else if (holder.answerTips.getText().equals("答案解析")) {
							// The answers screen gets the paper name and id as the extras
							// "PaperName" and "PaperId".
							Intent intent = new Intent(SearchExerciserActivity.this,
									AnswersActivity.class);
							intent.putExtra("PaperName", exercisesName
									.get(position).getPapername());
							intent.putExtra("PaperId", exercisesName.get(position)
									.getPaperid());
							startActivity(intent);
						}
					} else {
						// Every button action needs a login; without one, only the login screen
						// opens.
						Intent intent = new Intent(SearchExerciserActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		// listview 页面元素重用
		class ViewHolder {
			TextView exerciseTitle;// 练习卷的名称
			TextView exerciseTime;// 练习卷的最近时间
			SeekBar exerciseProgress;// 练习卷的做题进度
			TextView startExercise;// 重新练习
			TextView answerTips;// 答案解析
		}
	}

	
	//------------ listview 事件监听开始-------------
	/*------------------------ 练习数据源结束 -------------------------*/
	// 列表单击事件监听
		OnItemClickListener onItemClickListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The paper's videoid is passed as "course_id", so a row tap leads to course
				// details rather than to practice.
				Intent intent = new Intent(SearchExerciserActivity.this,
						CourseDetailActivity.class);
				intent.putExtra("course_id", exercisesName.get(position)
						.getVideoid());
				startActivity(intent);
			}
		};

		// 列表长按事件监听
		OnItemLongClickListener onItemLongClickListener = new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Shows a dialog whose delete_coll button deletes the paper that was long-pressed.
				final Dialog mDialog = new Dialog(SearchExerciserActivity.this,
						R.style.MyDialog);
				mDialog.setContentView(R.layout.delete_finished);
				mDialog.show();
				Button btnCancle = (Button) mDialog.getWindow().findViewById(
						R.id.delete_coll);
				btnCancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletes the paper record and all of its content rows by paper id.
						boolean deleteName = mDatabaseUtil
								.deleteExercises(exercisesName.get(position)
										.getPaperid());
						boolean deleteContent = mDatabaseUtil
								.deleteAllExercisesContent(exercisesName.get(position)
										.getPaperid());
						// When both deletions succeed, the whole shown list is emptied, not just
						// this row; a new search or a return to this screen fills it again from
						// the database.
						if (deleteName && deleteContent) {
							exercisesName.clear();
							Adapter.notifyDataSetChanged();
						}
						mDialog.dismiss();
					}
				});
				// Returning true consumes the long press, so the click listener does not fire
				// after it.
				return true;
			}
		};


	/*------------------------ 接口方法开始 -------------------------*/
	@Override
	protected void doAction2(String arg) {
	}

	/**
	 * ParentActivity hook; here it closes the screen the same way the back button does.
	 */
	@Override
	protected void doAction1() {
		this.finish();
	}

	/*------------------------ 接口方法结束 -------------------------*/
}
