/*
 * Drives the exercise screens of the app under Robolectric, from fetching a course's paper into
 * the local database to practising, submitting, reviewing and restarting it. Every test first runs
 * getPaper, which opens CourseDetailActivity and waits until the paper row appears in the
 * database, and then works the screens through the helpers below. The open, next and click helpers
 * idle the main looper after each step, so posted UI work is done before the next assertion.
 * answerAndSubmit gives a fixed answer pattern, and the scores and cell backgrounds asserted in
 * the later tests follow from it. The test class logs in as the student account before each test
 * and brackets the whole class with AppHost.startServer and AppHost.stopServer.
 */
package com.veldelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import com.veldelin.app.AppContext;
import com.veldelin.exercises.AnswerCardActivity;
import com.veldelin.exercises.AnswerCard_AnswersActivity;
import com.veldelin.exercises.AnswersActivity;
import com.veldelin.exercises.ExercisesActivity;
import com.veldelin.exercises.ExercisesName;
import com.veldelin.exercises.MultiplechoiceActivity;
import com.veldelin.exercises.SearchExerciserActivity;
import com.veldelin.exercises.newExercisesContent;
import com.veldelin.ui.activity.CourseDetailActivity;
import com.veldelin.ui.message.db.DatabaseUtil;
import com.veldelin.ui.util.URLs;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import www.ysedu.com.R;

/** The exercise jobs, from getting a paper off its course to review and restart. */
@RunWith(RobolectricTestRunner.class)
public class ExercisesTest {

	/**
	 * Runs once for the class, so every test talks to the same server that AppHost started.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.startServer();
	}

	@AfterClass
	public static void stopServer() {
		AppHost.stopServer();
	}

	/**
	 * Each test starts logged in, because the practice and paper screens are reached as a
	 * signed-in student.
	 */
	@Before
	public void logIn() throws Exception {
		// The same setInstance call also runs after each test, so every test has it at both ends.
		DatabaseUtil.setInstance();
		// Logs in as the student account through the site's ajax login URL, then marks the app as
		// logged in.
		app().login(URLs.LoginURL + "login.do?ajax=true&j_username=student&j_password=123456&src=android");
		app().setLogin(true);
	}

	@After
	public void closeDatabase() {
		DatabaseUtil.setInstance();
	}

	/**
	 * The Robolectric application is the app's own AppContext, so the cast is what exposes login
	 * and the stored properties.
	 */
	static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/**
	 * The database helper is built from the application context on every call, so tests always
	 * query it through this method.
	 */
	static DatabaseUtil db() {
		return DatabaseUtil.getInstance(app());
	}

	/** Opens the course's detail screen and waits until its paper is stored. */
	static void getPaper(String courseId, final String paperId) throws Exception {
		Robolectric.buildActivity(CourseDetailActivity.class,
				new Intent(app(), CourseDetailActivity.class).putExtra("course_id", courseId)).setup();
		// selectPaperId returns an object even for a missing paper (the delete test below reads a
		// null id from it), so the wait checks getCount, which stays null until the paper is
		// stored.
		AppHost.waitFor("paper " + paperId, () -> db().selectPaperId(paperId).getCount() != null);
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Idling after setup lets adapters and posted loads finish before a test reads the views.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Builds the activity the given one started last, from its intent. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the intent, so a second call on the same activity sees
		// the next one started, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The wrong screen fails here with both class names, not later with a cast error.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Row position of a list, bound through its adapter. */
	static View row(ListView list, int position) {
		// Builds a fresh row from the adapter instead of reading a laid-out child, so rows off
		// screen or not yet laid out can still be checked and clicked.
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps the options (A = 0) of the question on screen, one after another. */
	static void tick(Activity practice, int... options) {
		// Unlike row(), this reads the laid-out children, because the tap has to reach the check
		// box the activity is showing.
		ListView list = (ListView) practice.findViewById(R.id.listView_choiceContent);
		for (int option : options) {
			// Option A is child 0, so tick(practice, 0, 2) taps A and then C.
			list.getChildAt(option).findViewById(R.id.optionCheckBox).performClick();
			// the next frames lay the rows out again, as a tap on the screen would see them
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/**
	 * Taps OK on the newest dialog, which the submit and restart confirmations need before their
	 * next screen starts.
	 */
	static void confirmDialog() {
		((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_ok_btn_id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ExercisesActivity centre() {
		// With no extras the centre opens on its finished tab, as the delete test expects before
		// it switches tabs.
		return open(ExercisesActivity.class, new Intent(app(), ExercisesActivity.class));
	}

	/** Starts paper 5001 from the exercise centre's unfinished tab. */
	static MultiplechoiceActivity startPractice() {
		ExercisesActivity centre = centre();
		// New papers are listed under the unfinished tab, so the tab is switched before the first
		// row is used.
		click(centre, R.id.btn_unfinished);
		// The click is on the row's start label, not the row itself, which is what starts the
		// practice screen.
		row((ListView) centre.findViewById(R.id.list_unfinished), 0).findViewById(R.id.startExercise).performClick();
		return next(centre, MultiplechoiceActivity.class);
	}

	@Test
	public void aCoursesPaperIsFetchedStoredAndListedAsUnfinished() throws Exception {
		// Course 101 is expected to hold paper 5001, with three single, two multiple and two judge
		// questions (seven in all).
		getPaper("101", "5001");
		ExercisesName paper = db().selectPaperId("5001");
		assertEquals("Java基础测验", paper.getPapername());
		assertEquals("101", paper.getVideoid());
		assertEquals("0", paper.getReadcount());
		// A fresh paper has no stored position, which is what makes the centre label it for
		// starting rather than continuing.
		assertNull(paper.getOrgid());
		assertEquals("3 2 2 7", paper.getSinglecount() + " " + paper.getOptionalitycount() + " "
				+ paper.getJudgecount() + " " + paper.getCount());
		// selectOne takes the question number within its section, the paper id and the section (2
		// here, the multiple-choice section).
		newExercisesContent q = db().selectOne("1", "5001", 2);
		assertEquals("多选题", q.getType());
		assertEquals("下列哪些是Java的基本数据类型？", q.getTitlecontent());
		assertEquals("3_int 2_String 1_boolean 0_Integer", q.getOptionA() + " " + q.getOptionB() + " "
				+ q.getOptionC() + " " + q.getOptionD());
		assertEquals("1,3", q.getAnswer());
		assertEquals("3", q.getPerScore());
		assertEquals("判断题", db().selectOne("2", "5001", 3).getType());
		// Each section of the paper is expected to get its own table, checked here for section 2.
		assertTrue(db().tabbleIsExist("5001", "2"));

		ExercisesActivity centre = centre();
		click(centre, R.id.btn_unfinished);
		ListView unfinished = (ListView) centre.findViewById(R.id.list_unfinished);
		// After the tab switch the unfinished list must be shown; it is the only paper in it.
		assertEquals(View.VISIBLE, unfinished.getVisibility());
		assertEquals(1, unfinished.getAdapter().getCount());
		View row = row(unfinished, 0);
		assertEquals("Java基础测验", ((TextView) row.findViewById(R.id.exerciseTitle)).getText().toString());
		assertEquals("开始练习", ((TextView) row.findViewById(R.id.startExercise)).getText().toString());
	}

	/** Background drawable id a view got from the app. */
	static int background(View v) {
		// Reads back the drawable resource the view's background was inflated from, so the cell
		// colours can be compared by id.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** Answers 5001: single 1 right (A), 2 wrong (A), 3 left blank, multiple 1 right (A, C); then submits. */
	static AnswersActivity answerAndSubmit() {
		MultiplechoiceActivity practice = startPractice();
		// Question 1 is answered right with A; on question 2, A is the wrong choice.
		tick(practice, 0);
		click(practice, R.id.nextExercise);
		tick(practice, 0);
		click(practice, R.id.nextExercise);
		// Pressing next twice skips question 3, leaving it blank, and lands on the first
		// multiple-choice question.
		click(practice, R.id.nextExercise);
		tick(practice, 0, 2);
		// Submit asks for confirmation, and the review screen starts only after OK.
		click(practice, R.id.submit);
		confirmDialog();
		return next(practice, AnswersActivity.class);
	}

	@Test
	public void theCentreShowsBothTabsWithProgressSearchesDeletesAndOpensTheCourse() throws Exception {
		// Two papers are fetched so one can be marked finished while the other stays unfinished.
		getPaper("101", "5001");
		getPaper("102", "5002");
		MultiplechoiceActivity practice = startPractice();
		tick(practice, 0);
		click(practice, R.id.nextExercise);
		// Leaving after one answer keeps 5001 unfinished with its progress saved.
		click(practice, R.id.all_return);
		// Writing a read count and submit time straight to the database for 5002 puts it on the
		// finished tab without answering it.
		ExercisesName submitted = new ExercisesName();
		submitted.setReadcount("1");
		submitted.setLastsubmittime("2026-01-02 03:04:05");
		db().updateExercisesTime(submitted, "5002");

		ExercisesActivity centre = centre();
		ListView finished = (ListView) centre.findViewById(R.id.list_finished);
		assertEquals(View.VISIBLE, finished.getVisibility());
		assertEquals(1, finished.getAdapter().getCount());
		// The row shows the submit time as it was stored.
		assertEquals("练习时间:2026-01-02 03:04:05", ((TextView) row(finished, 0).findViewById(R.id.exerciseTime)).getText().toString());
		click(centre, R.id.btn_unfinished);
		ListView unfinished = (ListView) centre.findViewById(R.id.list_unfinished);
		assertEquals(View.VISIBLE, unfinished.getVisibility());
		assertEquals(View.INVISIBLE, finished.getVisibility());
		View row = row(unfinished, 0);
		// With one of seven questions answered, the progress bar is expected at 14.
		assertEquals(14, ((SeekBar) row.findViewById(R.id.exerciseProgress)).getProgress());
		assertEquals("继续练习", ((TextView) row.findViewById(R.id.startExercise)).getText().toString());

		// The search screen starts from the centre, so next() is read from the centre activity.
		click(centre, R.id.search_exercises);
		SearchExerciserActivity search = next(centre, SearchExerciserActivity.class);
		((TextView) search.findViewById(R.id.editTextsearch)).setText("测验");
		click(search, R.id.searchbutton);
		ListView found = (ListView) search.findViewById(R.id.listView_searchActivity);
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("Java基础测验", ((TextView) row(found, 0).findViewById(R.id.exerciseTitle)).getText().toString());

		// A tap on a finished row opens its course, here course 102 from the paper's stored video
		// id.
		finished.performItemClick(row(finished, 0), 0, 0);
		Intent course = shadowOf(centre).getNextStartedActivity();
		assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("102", course.getStringExtra("course_id"));

		// The long click is called straight through the listener with the adapter's row, then the
		// delete button of the dialog it shows is tapped.
		unfinished.getOnItemLongClickListener().onItemLongClick(unfinished, row, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_coll).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, unfinished.getAdapter().getCount());
		// Deleting removes both the paper row and its section-1 questions.
		assertNull(db().selectPaperId("5001").getPaperid());
		assertEquals(0, db().selectListContent("5001", "1").size());
	}

	@Test
	public void practiceShowsEachSectionSavesAnswersRevealsTheAnswerAndTimes() throws Exception {
		getPaper("101", "5001");
		MultiplechoiceActivity practice = startPractice();
		assertEquals("一、单选题（3题）", text(practice, R.id.textView_questionType));
		assertEquals("（全部题目1/7）", text(practice, R.id.textView_questionNum));
		assertEquals("1.Java源文件的扩展名是？", text(practice, R.id.title));
		ListView options = (ListView) practice.findViewById(R.id.listView_choiceContent);
		assertEquals(".java", ((TextView) row(options, 0).findViewById(R.id.optionContent)).getText().toString());
		assertEquals("D", ((TextView) row(options, 3).findViewById(R.id.optionName)).getText().toString());
		// The practice clock runs on real time, so the test sleeps past one second before idling
		// the looper.
		Thread.sleep(1300);
		shadowOf(Looper.getMainLooper()).idle();
		// The clock text is fixed-width HH:MM:SS, so a string compare orders it like the time.
		assertTrue(text(practice, R.id.exercise_time).compareTo("00:00:01") >= 0);

		tick(practice, 0);
		click(practice, R.id.nextExercise);
		// Moving to the next question is what stores the choice and its right/wrong record for the
		// one left.
		assertEquals("3", db().selectOne("1", "5001", 1).getUserOption());
		assertEquals("true", db().selectOne("1", "5001", 1).getRecord());
		tick(practice, 0);
		click(practice, R.id.nextExercise);
		// Choice A on question 2 is stored as wrong.
		assertEquals("false", db().selectOne("2", "5001", 1).getRecord());
		click(practice, R.id.nextExercise);
		// Question 3 was skipped, so the fourth of seven is the first multiple-choice question.
		assertEquals("二、多选题（2题）", text(practice, R.id.textView_questionType));
		assertEquals("（全部题目4/7）", text(practice, R.id.textView_questionNum));
		tick(practice, 0, 2);
		// The answer tips show the correct letters and the analysis for the question on screen.
		click(practice, R.id.answerTips);
		assertEquals("AC", text(practice, R.id.correctOption));
		assertEquals("String和Integer是类，不是基本数据类型。", text(practice, R.id.analysis));
		click(practice, R.id.nextExercise);
		assertEquals("1_3", db().selectOne("1", "5001", 2).getUserOption());
		assertEquals("true", db().selectOne("1", "5001", 2).getRecord());
		// Going back redraws the earlier question with its stored choice, so C is checked again.
		click(practice, R.id.lastExercise);
		assertTrue(((CheckBox) row(options, 2).findViewById(R.id.optionCheckBox)).isChecked());
		click(practice, R.id.lastExercise);
		assertEquals("一、单选题（3题）", text(practice, R.id.textView_questionType));
		assertEquals("3.int类型占用几个字节？", text(practice, R.id.title));
		// The time spent is saved to the paper as a whole number, at least the second waited
		// above.
		assertTrue(Integer.parseInt(db().selectPaperId("5001").getUsetime()) >= 1);
	}

	@Test
	public void aPaperLeftMidwayContinuesAtItsQuestion() throws Exception {
		getPaper("101", "5001");
		MultiplechoiceActivity practice = startPractice();
		// Four answers cover the three single questions and the first multiple one.
		for (int i = 0; i < 4; i++) {
			tick(practice, 0);
			click(practice, R.id.nextExercise);
		}
		click(practice, R.id.all_return);
		// Leaving stores the position to resume from, which the next assertions expect at the
		// second multiple-choice question.
		assertEquals("2_2", db().selectPaperId("5001").getOrgid());

		ExercisesActivity centre = centre();
		click(centre, R.id.btn_unfinished);
		TextView label = (TextView) row((ListView) centre.findViewById(R.id.list_unfinished), 0).findViewById(R.id.startExercise);
		assertEquals("继续练习", label.getText().toString());
		label.performClick();
		// The continue label starts the practice at the stored position, not at question 1.
		MultiplechoiceActivity resumed = next(centre, MultiplechoiceActivity.class);
		assertEquals("二、多选题（2题）", text(resumed, R.id.textView_questionType));
		assertEquals("2.下列哪些是访问修饰符？", text(resumed, R.id.title));
	}

	@Test
	public void theAnswerCardShowsAnsweredQuestionsAndOpensOne() throws Exception {
		getPaper("101", "5001");
		MultiplechoiceActivity practice = startPractice();
		// Ticks B on question 1 only, so the card has one answered cell and the rest unanswered.
		tick(practice, 1);
		click(practice, R.id.nextExercise);
		click(practice, R.id.all_okbtn);
		AnswerCardActivity card = next(practice, AnswerCardActivity.class);
		assertEquals("一、单选题（3题）", text(card, R.id.textView_danxuan));
		assertEquals("二、多选题（2题）", text(card, R.id.textView_duoxuan));
		assertEquals("三、判断题（2题）", text(card, R.id.textView_panduan));
		GridView single = (GridView) card.findViewById(R.id.gridView1);
		View first = single.getAdapter().getView(0, null, single).findViewById(R.id.textView_number);
		assertEquals("1", ((TextView) first).getText().toString());
		// The answered first question and the unanswered second one get different backgrounds.
		assertEquals(R.drawable.circle1, background(first));
		assertEquals(R.drawable.circle0, background(single.getAdapter().getView(1, null, single).findViewById(R.id.textView_number)));

		GridView multiple = (GridView) card.findViewById(R.id.gridView2);
		// Tapping the second multiple-choice cell opens the practice at that question.
		multiple.getAdapter().getView(1, null, multiple).findViewById(R.id.textView_number).performClick();
		MultiplechoiceActivity opened = next(card, MultiplechoiceActivity.class);
		assertEquals("2.下列哪些是访问修饰符？", text(opened, R.id.title));
	}

	@Test
	public void submittingScoresTheCorrectQuestionsAndMovesThePaperToFinished() throws Exception {
		getPaper("101", "5001");
		AnswersActivity review = answerAndSubmit();
		// Answers right in single and multiple give 2 + 3 = 5 points, matching the per-section
		// scores the review card shows.
		assertEquals("5分(满分14分)", text(review, R.id.exerciseScore));
		ExercisesName paper = db().selectPaperId("5001");
		assertEquals("1", paper.getReadcount());
		// Submitting sets the read count to 1 and records a submit time, which moves the paper to
		// the finished tab.
		assertNotNull(paper.getLastsubmittime());

		ExercisesActivity centre = centre();
		ListView finished = (ListView) centre.findViewById(R.id.list_finished);
		assertEquals(1, finished.getAdapter().getCount());
		assertEquals(0, db().selectPapertName("0").size());
	}

	@Test
	public void theReviewGoesQuestionByQuestionAndItsCardScoresEachSection() throws Exception {
		getPaper("101", "5001");
		AnswersActivity review = answerAndSubmit();
		// The review opens at question 1 with its correct letter and the section's score line.
		assertEquals("1.Java源文件的扩展名是？", text(review, R.id.title));
		assertEquals("A", text(review, R.id.correctOption));
		assertEquals("(您共答对1题，得分2分)", text(review, R.id.exerciseCorrectCountAndScore));
		ListView options = (ListView) review.findViewById(R.id.listView_choiceContent);
		// The student's stored choice is shown checked in the review.
		assertTrue(((CheckBox) row(options, 0).findViewById(R.id.optionCheckBox)).isChecked());
		click(review, R.id.nextExercise);
		assertEquals("2.下列哪个是Java的关键字？", text(review, R.id.title));
		assertEquals("B", text(review, R.id.correctOption));

		click(review, R.id.all_okbtn);
		AnswerCard_AnswersActivity card = next(review, AnswerCard_AnswersActivity.class);
		assertEquals("(您共答对1题，得分2分)", text(card, R.id.score_danxuan));
		assertEquals("(您共答对1题，得分3分)", text(card, R.id.score_duoxuan));
		assertEquals("(您共答对0题，得分0分)", text(card, R.id.score_panduan));
		// The review card has no submit area, since the paper is already submitted.
		assertEquals(View.INVISIBLE, card.findViewById(R.id.layout_submit).getVisibility());
		GridView single = (GridView) card.findViewById(R.id.gridView1);
		// Expected backgrounds for single questions 1 to 3: answered right, answered wrong, left
		// blank.
		int[] cells = { R.drawable.circle2, R.drawable.circle3, R.drawable.circle0 };
		for (int i = 0; i < 3; i++) {
			assertEquals(cells[i], background(single.getAdapter().getView(i, null, single).findViewById(R.id.textView_number)));
		}
		// Returning from the card starts the review again at the question it was on, question 2.
		click(card, R.id.all_return);
		AnswersActivity back = next(card, AnswersActivity.class);
		assertEquals("2.下列哪个是Java的关键字？", text(back, R.id.title));
		click(back, R.id.nextExercise);
		assertEquals("3.int类型占用几个字节？", text(back, R.id.title));
	}

	@Test
	public void restartClearsTheRecordAndStartsThePaperAgain() throws Exception {
		getPaper("101", "5001");
		answerAndSubmit();
		ExercisesActivity centre = centre();
		// The restart button sits on the finished row and asks for confirmation first.
		row((ListView) centre.findViewById(R.id.list_finished), 0).findViewById(R.id.restartExercise).performClick();
		confirmDialog();
		MultiplechoiceActivity practice = next(centre, MultiplechoiceActivity.class);
		assertEquals("1.Java源文件的扩展名是？", text(practice, R.id.title));
		ListView options = (ListView) practice.findViewById(R.id.listView_choiceContent);
		// Restart clears the stored choices, so no option is checked and the read count, submit
		// time and answers are empty again.
		assertFalse(((CheckBox) row(options, 0).findViewById(R.id.optionCheckBox)).isChecked());
		ExercisesName paper = db().selectPaperId("5001");
		assertEquals("0", paper.getReadcount());
		assertNull(paper.getLastsubmittime());
		assertNull(db().selectOne("1", "5001", 1).getUserOption());
		assertNull(db().selectOne("1", "5001", 2).getRecord());
	}
}
