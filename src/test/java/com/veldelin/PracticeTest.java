/*
 * Robolectric tests of the exercise screens, run against the local server that AppHost starts once
 * for the whole class. Each test logs in through ExercisesTest, fetches paper 5001 or 5002 with
 * getPaper, and drives the screens with helpers imported statically from ExercisesTest. Results
 * are read from three places: screen text, the latest toast and the exercise database returned by
 * db(). DatabaseUtil.setInstance() runs after every test. The local helpers put a paper into its
 * submitted state, open the exercise search with a word, and perform a real long press on a list.
 */
package com.veldelin;

import static com.veldelin.ExercisesTest.app;
import static com.veldelin.ExercisesTest.centre;
import static com.veldelin.ExercisesTest.click;
import static com.veldelin.ExercisesTest.confirmDialog;
import static com.veldelin.ExercisesTest.db;
import static com.veldelin.ExercisesTest.getPaper;
import static com.veldelin.ExercisesTest.next;
import static com.veldelin.ExercisesTest.open;
import static com.veldelin.ExercisesTest.row;
import static com.veldelin.ExercisesTest.startPractice;
import static com.veldelin.ExercisesTest.text;
import static com.veldelin.ExercisesTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import com.veldelin.exercises.AnswerCardActivity;
import com.veldelin.exercises.AnswersActivity;
import com.veldelin.exercises.ExercisesActivity;
import com.veldelin.exercises.ExercisesName;
import com.veldelin.exercises.MultiplechoiceActivity;
import com.veldelin.exercises.SearchExerciserActivity;
import com.veldelin.ui.activity.CourseDetailActivity;
import com.veldelin.ui.message.db.DatabaseUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import www.ysedu.com.R;

/** Rules the exercise jobs rest on: one tick for single choice, paper ends, sections, re-import, search, timer. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.startServer();
	}

	@AfterClass
	public static void stopServer() {
		AppHost.stopServer();
	}

	@Before
	public void logIn() throws Exception {
		new ExercisesTest().logIn();
	}

	@After
	public void closeDatabase() {
		DatabaseUtil.setInstance();
	}

	@Test
	public void singleChoiceKeepsOneTickAndTheFirstQuestionStops() throws Exception {
		getPaper("101", "5001");
		MultiplechoiceActivity practice = startPractice();
		// On the first question, going back only shows the toast and leaves the title on question
		// one.
		click(practice, R.id.lastExercise);
		assertEquals("已经是第一题了", ShadowToast.getTextOfLatestToast());
		assertEquals("1.Java源文件的扩展名是？", text(practice, R.id.title));
		// Ticking a second option on a single-choice question must clear the first tick.
		tick(practice, 0);
		tick(practice, 1);
		// Moving on saves the answer. The stored row then holds the second option as the user's
		// choice and marks it wrong.
		click(practice, R.id.nextExercise);
		assertEquals("2", db().selectOne("1", "5001", 1).getUserOption());
		assertEquals("false", db().selectOne("1", "5001", 1).getRecord());
		// Coming back rebuilds the ticks from the stored answer, so only the second box is
		// checked.
		click(practice, R.id.lastExercise);
		ListView options = (ListView) practice.findViewById(R.id.listView_choiceContent);
		assertFalse(((CheckBox) row(options, 0).findViewById(R.id.optionCheckBox)).isChecked());
		assertTrue(((CheckBox) row(options, 1).findViewById(R.id.optionCheckBox)).isChecked());
	}

	@Test
	public void aPaperWithoutSingleChoiceNumbersItsSectionsFromOneAndStopsAtItsLastQuestion() throws Exception {
		// Paper 5002 has no single-choice section, so its first section takes the first number and
		// the counter runs over its three questions.
		getPaper("102", "5002");
		MultiplechoiceActivity practice = startPractice();
		assertEquals("一、多选题（1题）", text(practice, R.id.textView_questionType));
		assertEquals("（全部题目1/3）", text(practice, R.id.textView_questionNum));
		click(practice, R.id.lastExercise);
		assertEquals("已经是第一题了", ShadowToast.getTextOfLatestToast());
		click(practice, R.id.nextExercise);
		assertEquals("二、判断题（2题）", text(practice, R.id.textView_questionType));
		tick(practice, 0);
		click(practice, R.id.nextExercise);
		assertEquals("（全部题目3/3）", text(practice, R.id.textView_questionNum));
		// The last question gets the second option. Going further only toasts and leaves the title
		// on the last question.
		tick(practice, 1);
		click(practice, R.id.nextExercise);
		assertEquals("已经是最后一题了", ShadowToast.getTextOfLatestToast());
		assertEquals("2.Toast可以在任意线程中直接显示。", text(practice, R.id.title));

		// The answer card hides the single-choice header and numbers the other two sections as the
		// practice screen did.
		click(practice, R.id.all_okbtn);
		AnswerCardActivity card = next(practice, AnswerCardActivity.class);
		assertEquals(View.GONE, card.findViewById(R.id.textView_danxuan).getVisibility());
		assertEquals("一、多选题（1题）", text(card, R.id.textView_duoxuan));
		assertEquals("二、判断题（2题）", text(card, R.id.textView_panduan));
		click(card, R.id.layout_submit);
		// Submitting needs the confirm dialog. The two ticks earn 4 of the paper's 7 points.
		confirmDialog();
		assertEquals("4分(满分7分)", text(next(card, AnswersActivity.class), R.id.exerciseScore));
	}

	@Test
	public void aStoredPaperKeepsItsAnswersWhenItsCourseIsOpenedAgainAndADeletedOneIsFetchedAgain() throws Exception {
		getPaper("101", "5001");
		// The course screen loads its course asynchronously, so the test polls until courseInfo is
		// set before re-importing papers from it.
		CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class,
				new Intent(app(), CourseDetailActivity.class).putExtra("course_id", "101")).setup().get();
		AppHost.waitFor("course 101", () -> detail.courseInfo != null);
		MultiplechoiceActivity practice = startPractice();
		tick(practice, 0);
		click(practice, R.id.all_return);
		// Re-importing a paper that is already stored keeps the saved answer and the three
		// question rows, with no second copy of them.
		detail.getCoursePapers();
		assertEquals("3", db().selectOne("1", "5001", 1).getUserOption());
		assertEquals(3, db().selectListContent("5001", "1").size());

		// Once the paper and its content are deleted, the next import fetches it afresh: read
		// count "0", count "7" and no user option.
		db().deleteExercises("5001");
		db().deleteAllExercisesContent("5001");
		detail.getCoursePapers();
		assertEquals("0", db().selectPaperId("5001").getReadcount());
		assertEquals("7", db().selectPaperId("5001").getCount());
		assertNull(db().selectOne("1", "5001", 1).getUserOption());
	}

	@Test
	public void searchAsksForAWordAndAnEmptyResultAfterResultsEmptiesTheList() throws Exception {
		getPaper("101", "5001");
		click(startPractice(), R.id.all_return);
		SearchExerciserActivity search = Robolectric.buildActivity(SearchExerciserActivity.class).setup().get();
		EditText word = (EditText) search.findViewById(R.id.editTextsearch);
		// Searching with an empty box puts an error on the box instead of searching.
		click(search, R.id.searchbutton);
		assertEquals("请输入关键词", word.getError().toString());
		word.setText("Java");
		click(search, R.id.searchbutton);
		ListView found = (ListView) search.findViewById(R.id.listView_searchActivity);
		// The results are there right after the click, so the search fills the list before the
		// click returns.
		assertEquals(1, found.getAdapter().getCount());
		word.setText("Python");
		click(search, R.id.searchbutton);
		// "Python" matches nothing. The test then idles the main looper for 50 ms so any posted
		// list update runs before the child count is read.
		assertEquals("无搜索结果", ShadowToast.getTextOfLatestToast());
		// no row of the earlier result stays on screen
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(0, found.getChildCount());
	}

	@Test
	public void thePracticeScreenKeepsOneAnswerFooterAndItsTimerStopsWithIt() throws Exception {
		getPaper("101", "5001");
		ExercisesActivity centre = centre();
		click(centre, R.id.btn_unfinished);
		// The practice screen is opened from the intent that the unfinished-list row started. The
		// test builds it through a controller so it can drive pause, stop and destroy itself.
		row((ListView) centre.findViewById(R.id.list_unfinished), 0).findViewById(R.id.startExercise).performClick();
		Intent intent = shadowOf(centre).getNextStartedActivity();
		ActivityController<MultiplechoiceActivity> controller = Robolectric.buildActivity(MultiplechoiceActivity.class, intent).setup();
		MultiplechoiceActivity practice = controller.get();
		click(practice, R.id.nextExercise);
		click(practice, R.id.nextExercise);
		// After two moves forward the option list still has exactly one footer, so showing a
		// question again does not add another.
		assertEquals(1, ((ListView) practice.findViewById(R.id.listView_choiceContent)).getFooterViewsCount());
		// A real sleep of 1.3 s lets the timer pass one second before the screen is torn down.
		Thread.sleep(1300);
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		String shown = text(practice, R.id.exercise_time);
		// The time is zero-padded "HH:MM:SS", so a string comparison orders it like a duration.
		assertTrue(shown.compareTo("00:00:01") >= 0);
		// A second sleep and idle after destroy must leave the shown time unchanged, which proves
		// the timer stopped with the screen.
		Thread.sleep(1300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, text(practice, R.id.exercise_time));
	}

	/** Marks a paper submitted, as the practice screen leaves it: resume point, time used and submit time. */
	static void submitted(String paperId) {
		ExercisesName paper = new ExercisesName();
		paper.setReadcount("1");
		paper.setOrgid("1_1");
		paper.setUsetime("5");
		paper.setLastsubmittime("2026-01-02 03:04:05");
		// Only the fields set above are written to the row with this paper id. Each caller runs
		// this again before every restart path, because a restart clears the submitted state.
		db().updateExercisesTime(paper, paperId);
	}

	/**
	 * Builds a new exercise search screen, types the word and searches. The screen comes back with
	 * its result list already filled.
	 */
	static SearchExerciserActivity search(String word) {
		SearchExerciserActivity search = Robolectric.buildActivity(SearchExerciserActivity.class).setup().get();
		((EditText) search.findViewById(R.id.editTextsearch)).setText(word);
		click(search, R.id.searchbutton);
		return search;
	}

	@Test
	public void aPaperMissingACountStillStartsAndRestartsFromEveryScreen() throws Exception {
		getPaper("101", "5001");
		// The raw SQL nulls the judgement-question count in the app's IM_db database, so every
		// start below runs on a paper that lacks that count.
		SQLiteDatabase sql = app().openOrCreateDatabase("IM_db", 0, null);
		sql.execSQL("update Exercises set judgecount = null where paperid = '5001'");
		sql.close();
		String first = "1.Java源文件的扩展名是？";
		assertEquals(first, text(startPractice(), R.id.title));

		// Three entry points are checked in turn: the centre's finished list, the answers screen
		// and a search row. Each one needs the confirm dialog and must open at the first question.
		submitted("5001");
		ExercisesActivity centre = centre();
		row((ListView) centre.findViewById(R.id.list_finished), 0).findViewById(R.id.restartExercise).performClick();
		confirmDialog();
		assertEquals(first, text(next(centre, MultiplechoiceActivity.class), R.id.title));

		submitted("5001");
		AnswersActivity review = open(AnswersActivity.class, new Intent(app(), AnswersActivity.class).putExtra("PaperId", "5001"));
		click(review, R.id.restartExercise);
		confirmDialog();
		assertEquals(first, text(next(review, MultiplechoiceActivity.class), R.id.title));

		submitted("5001");
		SearchExerciserActivity search = search("Java");
		row((ListView) search.findViewById(R.id.listView_searchActivity), 0).findViewById(R.id.startExercise).performClick();
		confirmDialog();
		assertEquals(first, text(next(search, MultiplechoiceActivity.class), R.id.title));
	}

	@Test
	public void aReusedSearchRowShowsTheControlsOfItsOwnPaper() throws Exception {
		getPaper("101", "5001");
		getPaper("102", "5002");
		// Paper 5001 is submitted and 5002 only has a resume point. Both are found by the same
		// search word, so the two rows show different controls.
		submitted("5001");
		ExercisesName started = new ExercisesName();
		started.setOrgid("2_1");
		db().updateExercisesTime(started, "5002");
		ListView found = (ListView) search("测验").findViewById(R.id.listView_searchActivity);
		// Passing row 0's view as the convert view makes the adapter reuse it for the second
		// result. Controls left over from the first paper must not survive the reuse.
		View row = found.getAdapter().getView(1, row(found, 0), found);
		assertEquals(View.VISIBLE, row.findViewById(R.id.exerciseProgress).getVisibility());
		assertEquals(0xFF1E88E5, ((ColorDrawable) row.findViewById(R.id.answerTips).getBackground()).getColor());
		// The same view is reused back for the first result, and its own controls must show again.
		row = found.getAdapter().getView(0, row, found);
		assertEquals(View.VISIBLE, row.findViewById(R.id.exerciseTimes).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.startExercise).getVisibility());
	}

	/** Holds a list's first row until it counts as a long press, then lets go: only the delete dialog opens. */
	static void longPress(Activity screen, ListView list) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// A 50 ms idle lets pending layout run so the list's first row exists under the touch
		// point. Clearing started activities means the final check sees only what the press itself
		// started.
		looper.idleFor(Duration.ofMillis(50));
		shadowOf(screen).clearNextStartedActivities();
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 16, 0));
		// Holding for the tap timeout plus the long-press timeout plus 50 ms makes the list treat
		// the touch as a long press before the up event arrives.
		looper.idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, 16, 0));
		looper.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.dismiss();
		// The up that ends a long press must not also count as a tap that opens the row's screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void aLongPressOnARowOnlyAsksToDeleteIt() throws Exception {
		getPaper("101", "5001");
		click(startPractice(), R.id.all_return);
		ExercisesActivity centre = centre();
		click(centre, R.id.btn_unfinished);
		// The same long-press rule is checked on the centre's unfinished list and on the exercise
		// search results.
		longPress(centre, (ListView) centre.findViewById(R.id.list_unfinished));
		SearchExerciserActivity search = search("Java");
		longPress(search, (ListView) search.findViewById(R.id.listView_searchActivity));
	}
}
