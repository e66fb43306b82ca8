/*
 * Shows the user's stored exercise papers in two lists, unfinished (records selected with "0") and
 * finished (records selected with "1"), with the rows read from the local database through
 * DatabaseUtil. finished() and unfinished() each reload their list, set the shared empty-state and
 * list visibility, and attach a fresh adapter, so whichever runs last decides which list is on
 * screen. Row buttons and long presses go to login, paper search, course detail, answers or the
 * question screen, or delete or reset a paper. On return to the activity, onRestart reloads both
 * lists.
 */
package com.veldelin.exercises;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldelin.app.AppContext;
import com.veldelin.ui.activity.AbsSubActivity;
import com.veldelin.ui.activity.CourseDetailActivity;
import com.veldelin.ui.activity.LoginActivity;
import com.veldelin.ui.message.db.DatabaseUtil;
import com.veldelin.ui.widget.ASCDialog;
import com.veldelin.ui.util.StringUtils;

import java.util.ArrayList;

import www.ysedu.com.R;

public class ExercisesActivity extends AbsSubActivity implements OnItemClickListener, OnClickListener {

	public static final String ACTION_1 = "finishSelf";
	/**
	 * Static, and set in onCreate; every button handler reads it to choose between the login
	 * screen and the requested action.
	 */
	public static AppContext appContext;
	private ListView list_unfinished, list_finished;
	private Button search_exercises;
	private Intent fromIntent;
	/**
	 * finished(), unfinished() and the delete handlers replace these lists instead of changing
	 * them in place. The adapters read the fields on every call, so a replacement followed by
	 * notifyDataSetChanged is enough to show new data.
	 */
	private ArrayList<ExercisesName> finishedExercisesNames;
	private ArrayList<ExercisesName> unfinishedExercisesNames;
	private FinishedAdapter finishedAdapter;
	private UnfinishedAdapter unfinishedAdapter;
	private DatabaseUtil mDatabaseUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercises);
		appContext = (AppContext) this.getApplication();
		fromIntent = getIntent();
		mDatabaseUtil = DatabaseUtil.getInstance(this);

		Init();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_1);
		System.out.println("----------------------------22222222222222222222222----------------------------");
		// The lists are cleared and the old adapters notified before the reload, so the rows do
		// not show stale data while the new adapters are attached.
		finishedExercisesNames.clear();
		finishedAdapter.notifyDataSetChanged();
		unfinishedExercisesNames.clear();
		unfinishedAdapter.notifyDataSetChanged();
		// unfinished() runs after finished() here, so the unfinished list and its visibility
		// settings are the ones left showing after a restart.
		finished();
		unfinished();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	public void Init() {
		search_exercises = (Button) findViewById(R.id.search_exercises);
		list_unfinished = (ListView) findViewById(R.id.list_unfinished);
		list_finished = (ListView) findViewById(R.id.list_finished);

		// finished() runs last, so on first open the finished list's visibility settings win
		// whenever both lists are reloaded.
		unfinished();
		finished();

		search_exercises.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!appContext.isLogin()) {
					Intent intent = new Intent(ExercisesActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(ExercisesActivity.this, SearchExerciserActivity.class);
					startActivity(intent);
				}

			}

		});
	}

	/**
	 * Reloads the finished papers and switches the view to the finished list, or to the shared
	 * ll_nopic view when none exist. A new adapter is created on each call, so repeated calls
	 * never stack old data.
	 */
	public void finished() {

		finishedExercisesNames = mDatabaseUtil.selectPapertName("1");

		// With at least one paper the empty view is hidden and only list_finished is visible. With
		// none, both lists are GONE and ll_nopic is shown.
		if (finishedExercisesNames.size() > 0) {
			findViewById(R.id.ll_nopic).setVisibility(View.GONE);
			findViewById(R.id.view_unfinished).setVisibility(View.VISIBLE);
			findViewById(R.id.view_finished).setVisibility(View.INVISIBLE);
			list_unfinished.setVisibility(View.INVISIBLE);
			list_finished.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ll_nopic).setVisibility(View.VISIBLE);
			findViewById(R.id.view_unfinished).setVisibility(View.VISIBLE);
			findViewById(R.id.view_finished).setVisibility(View.INVISIBLE);
			list_unfinished.setVisibility(View.GONE);
			list_finished.setVisibility(View.GONE);
		}
		finishedAdapter = new FinishedAdapter();
		list_finished.setAdapter(finishedAdapter);
	}

	/**
	 * Reloads the unfinished papers, sets the same views as finished() but with the lists
	 * reversed, attaches a new adapter, and re-registers the click and long-press listeners for
	 * both lists.
	 */
	public void unfinished() {

		unfinishedExercisesNames = mDatabaseUtil.selectPapertName("0");

		if (unfinishedExercisesNames.size() > 0) {
			findViewById(R.id.ll_nopic).setVisibility(View.GONE);
			findViewById(R.id.view_unfinished).setVisibility(View.INVISIBLE);
			findViewById(R.id.view_finished).setVisibility(View.VISIBLE);
			list_unfinished.setVisibility(View.VISIBLE);
			list_finished.setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.ll_nopic).setVisibility(View.VISIBLE);
			findViewById(R.id.view_unfinished).setVisibility(View.INVISIBLE);
			findViewById(R.id.view_finished).setVisibility(View.VISIBLE);
			list_unfinished.setVisibility(View.GONE);
			list_finished.setVisibility(View.GONE);
		}

		unfinishedAdapter = new UnfinishedAdapter();
		list_unfinished.setAdapter(unfinishedAdapter);

		// 已完成Dialog
		OnItemLongClickListener onItemLongClickListener = new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// A long press opens a delete dialog. The position is captured now, so the row
				// removed is the one pressed, read from whatever list the field holds when the
				// button is tapped.
				final Dialog mDialog = new Dialog(ExercisesActivity.this, R.style.MyDialog);
				mDialog.setContentView(R.layout.delete_finished);
				mDialog.show();
				Button btnCancle = (Button) mDialog.getWindow().findViewById(R.id.delete_coll);
				btnCancle.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean deleteName = mDatabaseUtil.deleteExercises(finishedExercisesNames.get(position).getPaperid());
						boolean deleteContent = mDatabaseUtil.deleteAllExercisesContent(finishedExercisesNames.get(position).getPaperid());
						// The list is reloaded only when both the paper record and its content are
						// deleted. The dialog closes in either case, so a failed delete leaves the
						// row in place without a message.
						if (deleteName && deleteContent) {
							finishedExercisesNames = mDatabaseUtil.selectPapertName("1");
							finishedAdapter.notifyDataSetChanged();
						}
						mDialog.dismiss();
					}
				});
				// Returning true consumes the long press, so the list does not also deliver the
				// normal item click after it.
				return true;
			}
		};

		// 未完成Dialog
		OnItemLongClickListener onItemLongClickListener1 = new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Same delete flow as the finished list, using the same dialog layout, but it
				// reads and reloads the unfinished list ("0").
				final Dialog mDialog = new Dialog(ExercisesActivity.this, R.style.MyDialog);
				mDialog.setContentView(R.layout.delete_finished);
				mDialog.show();
				Button btnCancle = (Button) mDialog.getWindow().findViewById(R.id.delete_coll);
				btnCancle.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean deleteName = mDatabaseUtil.deleteExercises(unfinishedExercisesNames.get(position).getPaperid());
						boolean deleteContent = mDatabaseUtil.deleteAllExercisesContent(unfinishedExercisesNames.get(position).getPaperid());
						if (deleteName && deleteContent) {
							unfinishedExercisesNames = mDatabaseUtil.selectPapertName("0");
							unfinishedAdapter.notifyDataSetChanged();
						}

						mDialog.dismiss();
					}
				});
				return true;
			}
		};

		OnItemClickListener onItemClickListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on a row opens the course detail screen for the paper's video id, passed
				// as "course_id".
				Intent intent = new Intent(ExercisesActivity.this, CourseDetailActivity.class);
				intent.putExtra("course_id", finishedExercisesNames.get(position).getVideoid());
				startActivity(intent);
			}
		};

		OnItemClickListener onItemClickListener1 = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ExercisesActivity.this, CourseDetailActivity.class);
				intent.putExtra("course_id", unfinishedExercisesNames.get(position).getVideoid());
				startActivity(intent);
			}
		};

		list_finished.setOnItemClickListener(onItemClickListener);
		list_unfinished.setOnItemClickListener(onItemClickListener1);
		list_finished.setOnItemLongClickListener(onItemLongClickListener);
		list_unfinished.setOnItemLongClickListener(onItemLongClickListener1);
	}

	/**
	 * Routes clicks by view id. The back control returns result 1 with the intent this activity
	 * was started with, and the two tab buttons reload and show their list.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_return:

			gobackWithResult(1, fromIntent);
			break;
		case R.id.btn_unfinished:
			unfinished();
			break;
		case R.id.btn_finished:
			finished();
			break;
		}
	}

	/**
	 * Builds rows for the finished papers. Each row shows the title and last submit time, plus
	 * buttons to restart the paper or view its answers.
	 */
	class FinishedAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

		@Override
		public int getCount() {
			return finishedExercisesNames.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the paper. Listeners in this file read
			// finishedExercisesNames directly instead of calling getItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated. The listeners are still rebound on each call so they
			// capture the current position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_finishedlistview_exercisesactivity, parent, false);
				holder = new ViewHolder();
				holder.exerciseTitle = (TextView) convertView.findViewById(R.id.exerciseTitle);
				holder.exerciseTime = (TextView) convertView.findViewById(R.id.exerciseTime);
				holder.restartExercise = (TextView) convertView.findViewById(R.id.restartExercise);
				holder.exerciseAnswer = (TextView) convertView.findViewById(R.id.exerciseAnswer);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.exerciseTitle.setText(finishedExercisesNames.get(position).getPapername());
			holder.exerciseTime.setText("练习时间:" + finishedExercisesNames.get(position).getLastsubmittime());

			// Restart asks for confirmation first. The login check runs only after the user
			// confirms.
			holder.restartExercise.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final ASCDialog m_ASCDialog = new ASCDialog(ExercisesActivity.this, R.style.dialog, R.layout.dialog_simple_content);
					Button m_dialog_ok_btn_id = (Button) m_ASCDialog.findViewById(R.id.dialog_ok_btn_id);
					Button m_dialog_cancel_btn_id = (Button) m_ASCDialog.findViewById(R.id.dialog_cancel_btn_id);
					TextView m_dialog_msg_id = (TextView) m_ASCDialog.findViewById(R.id.dialog_msg_id);
					m_dialog_ok_btn_id.setText("确定");
					m_dialog_cancel_btn_id.setText("取消");
					m_dialog_msg_id.setText("点击后记录将被清除，确认重新练习?");
					m_dialog_ok_btn_id.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int tabnamefinish = 0;
							if (!appContext.isLogin()) {
								Intent intent = new Intent(ExercisesActivity.this, LoginActivity.class);
								startActivity(intent);
							} else {
								// The paper record is reset with 0 and its stored answers are
								// cleared. The question screen opens, and the dialog closes, only
								// when both succeed; otherwise the dialog stays open.
								boolean CleanName = mDatabaseUtil.CleanExercises(finishedExercisesNames.get(position)
										.getPaperid(), 0);
								boolean CleanContent = mDatabaseUtil.CleanExercisesContent(finishedExercisesNames.get(
										position).getPaperid());
								if (CleanName && CleanContent) {
									ExercisesName newPaper_now = mDatabaseUtil.selectPaperId(finishedExercisesNames
											.get(position).getPaperid());
									// As in the unfinished adapter, a null, empty or non-numeric count is taken as
									// 0 instead of throwing, so the null checks below are reached.
									int Singlecount = StringUtils.toInt(finishedExercisesNames.get(position).getSinglecount(), 0);
									int Optionalitycount = StringUtils.toInt(finishedExercisesNames.get(position).getOptionalitycount(), 0);
									int Judgecount = StringUtils.toInt(finishedExercisesNames.get(position).getJudgecount(), 0);
									// Picks the first question category with a positive count, in
									// the order single (1), optional (2), judge (3). For example,
									// counts "0", "4", "3" give 2. With no positive count the
									// value stays 0.
									if (finishedExercisesNames.get(position).getSinglecount() != null && Singlecount > 0) {
										tabnamefinish = 1;
									} else if (finishedExercisesNames.get(position).getOptionalitycount() != null && Optionalitycount > 0) {
										tabnamefinish = 2;
									} else if (finishedExercisesNames.get(position).getJudgecount() != null && Judgecount > 0) {
										tabnamefinish = 3;
									}
									// Loads question "1" of the chosen category and passes it to
									// MultiplechoiceActivity together with the reloaded paper
									// record.
									newExercisesContent newContent = mDatabaseUtil.selectOne("1", finishedExercisesNames.get(position).getPaperid(), tabnamefinish);
									Intent intent = new Intent(ExercisesActivity.this, MultiplechoiceActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("exercises", newPaper_now);
									bundle.putSerializable("exercisesContent", newContent);
									intent.putExtras(bundle);
									startActivity(intent);
									m_ASCDialog.dismiss();
								}
							}
						}
					});
					m_dialog_cancel_btn_id.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {

							m_ASCDialog.dismiss();
						}
					});
					m_ASCDialog.show("提示");
				}
			});

			holder.exerciseAnswer.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!appContext.isLogin()) {
						Intent intent = new Intent(ExercisesActivity.this, LoginActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(ExercisesActivity.this, AnswersActivity.class);
						intent.putExtra("PaperName", finishedExercisesNames.get(position).getPapername());
						intent.putExtra("PaperId", finishedExercisesNames.get(position).getPaperid());
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView exerciseTitle;
			TextView exerciseTime;
			TextView restartExercise;
			TextView exerciseAnswer;
		}
	}

	/**
	 * Builds rows for the unfinished papers. Each row shows the title, a progress bar of answered
	 * questions, and a start or continue button.
	 */
	class UnfinishedAdapter extends BaseAdapter {
		private LinearLayout mLayout;
		private LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

		@Override
		public int getCount() {
			return unfinishedExercisesNames.size();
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
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_unfinishedlistview_exercisesactivity, parent, false);
				holder = new ViewHolder();
				holder.exerciseTitle = (TextView) convertView.findViewById(R.id.exerciseTitle);
				holder.exerciseProgress = (SeekBar) convertView.findViewById(R.id.exerciseProgress);
				holder.startExercise = (TextView) convertView.findViewById(R.id.startExercise);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.exerciseTitle.setText(unfinishedExercisesNames.get(position).getPapername());

			// Progress is the sum of the three answered counts returned for the paper, divided by
			// the paper's total count. For example, {3,2,1} out of "12" gives 0.5, so the bar
			// shows 50 and the label reads continue.
			int[] counts = mDatabaseUtil.finishedExercisesCount(unfinishedExercisesNames.get(position).getPaperid());
			// Only the last term is multiplied by 1.0, but the sum still becomes a double before
			// the division below, so the fraction is not truncated.
			double answered = counts[0] + counts[1] + counts[2] * 1.0;
			double total = Integer.parseInt(unfinishedExercisesNames.get(position).getCount()) * 1.0;
			double percentage = answered / total;
			// A ratio outside 0 to 1 covers total 0, which gives NaN or Infinity, and more
			// answered than the total. In that case neither the bar nor the label is set, and a
			// recycled row keeps its earlier values.
			if (percentage >= 0 && percentage <= 1) {
				holder.exerciseProgress.setProgress((int) (percentage * 100));
				// The label text written here is what the click handler below compares, so the two
				// strings must match exactly.
				if (percentage == 0) {
					holder.startExercise.setText("开始练习");
				} else {
					holder.startExercise.setText("继续练习");
				}
			}

			// Progress bar is display-only
			holder.exerciseProgress.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			holder.startExercise.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The branch follows the label on screen. The start label opens the first
					// question, the continue label opens the saved resume point, and any other
					// text does nothing.
					int tabname = 0;
					if (!appContext.isLogin()) {
						Intent intent = new Intent(ExercisesActivity.this, LoginActivity.class);
						startActivity(intent);
					} else if (holder.startExercise.getText().equals("开始练习")) {
						ExercisesName newPaper_now = mDatabaseUtil.selectPaperId(unfinishedExercisesNames.get(position).getPaperid());

						// A null, empty or non-numeric count is taken as 0 instead of throwing, so the null
						// checks below are reached.
						int Singlecount = StringUtils.toInt(unfinishedExercisesNames.get(position).getSinglecount(), 0);
						int Optionalitycount = StringUtils.toInt(unfinishedExercisesNames.get(position).getOptionalitycount(), 0);
						int Judgecount = StringUtils.toInt(unfinishedExercisesNames.get(position).getJudgecount(), 0);

						// Same category choice as the finished adapter: single, then optional,
						// then judge, with 0 when none is positive.
						if (unfinishedExercisesNames.get(position).getSinglecount() != null && Singlecount > 0) {
							tabname = 1;
						} else if (unfinishedExercisesNames.get(position).getOptionalitycount() != null && Optionalitycount > 0) {
							tabname = 2;
						} else if (unfinishedExercisesNames.get(position).getJudgecount() != null && Judgecount > 0) {
							tabname = 3;
						}

						newExercisesContent newContent = mDatabaseUtil.selectOne("1", unfinishedExercisesNames.get(position).getPaperid(), tabname);
						Intent intent = new Intent(ExercisesActivity.this, MultiplechoiceActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("exercises", newPaper_now);
						bundle.putSerializable("exercisesContent", newContent);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (holder.startExercise.getText().equals("继续练习")) {
						// The paper is reloaded from the database because the resume point is read
						// from the fresh record's orgid, not from the list entry.
						ExercisesName newPaper_now = mDatabaseUtil.selectPaperId(unfinishedExercisesNames.get(position).getPaperid());
						// The resume point is stored as "<contentType>_<number>"
						String NowCount = newPaper_now.getOrgid();
						// With no saved resume point, the tap does nothing even though the label
						// says continue.
						if (NowCount != null && NowCount.length() > 0) {
							// For example, "2_7" gives content type 2 and question number "7",
							// which are passed to selectOne to load that exact question.
							String[] NowArray = NowCount.split("_");
							int contentType = Integer.parseInt(NowArray[0]);
							String NowNumber = NowArray[1];
							newExercisesContent newContent = mDatabaseUtil.selectOne(NowNumber, newPaper_now.getPaperid(), contentType);
							Intent intent = new Intent(ExercisesActivity.this, MultiplechoiceActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("exercises", newPaper_now);
							bundle.putSerializable("exercisesContent", newContent);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}

				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView exerciseTitle;
			SeekBar exerciseProgress;
			TextView startExercise;
		}
	}

}
