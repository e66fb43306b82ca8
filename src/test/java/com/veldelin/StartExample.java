/*
 * Drives the app under Robolectric from its splash activity to MainActivityGroup, then prints the
 * visible texts of that screen and writes a 480x800 PNG of it to target/start.png. start first
 * warms up the native bitmap code and starts the AppHost server. It then builds one screen after
 * another: a GuideActivity is paged to its last page and confirmed, and next() waits for the
 * intent each screen starts. Once the home page's list has items and the recommended-course
 * heading shows, the decor view is laid out and drawn. The server is stopped in a finally block
 * even when a step fails.
 */
package com.veldelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldelin.ui.activity.ASHomeActivity;
import com.veldelin.ui.activity.GuideActivity;
import com.veldelin.ui.activity.MainActivityGroup;
import com.veldelin.ui.activity.SplashAcitivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import www.ysedu.com.R;

/**
 * Not a test: starts the app as its launcher does, follows the screens it opens to the main screen,
 * prints that screen's texts and saves it as target/start.png. Run: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		// Robolectric's native graphics look up their Java classes on the first thread that needs them, which
		// fails on the app's worker threads: set them up here on the main thread, as the host does before an app.
		Bitmap first = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// The copy, the PNG encode and the decode each run once so that their native setup happens
		// on this thread; none of their results is kept.
		first.copyPixelsToBuffer(ByteBuffer.allocate(first.getByteCount()));
		ByteArrayOutputStream encoded = new ByteArrayOutputStream();
		first.compress(Bitmap.CompressFormat.PNG, 100, encoded);
		BitmapFactory.decodeByteArray(encoded.toByteArray(), 0, encoded.size());
		AppHost.startServer();
		AppHost.allowNestedActivities();
		try {
			Activity screen = Robolectric.buildActivity(SplashAcitivity.class).setup().get();
			// Each pass prints the current screen and replaces it with the activity it starts; the
			// loop ends only once the activity built is a MainActivityGroup.
			while (!(screen instanceof MainActivityGroup)) {
				System.out.println("screen: " + screen.getClass().getSimpleName());
				if (screen instanceof GuideActivity) {
					ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
					// Moves to the last page, index count - 1, so 3 for an adapter of four pages,
					// before clicking btn_yes.
					pager.setCurrentItem(pager.getAdapter().getCount() - 1);
					screen.findViewById(R.id.btn_yes).performClick();
				}
				Intent next = next();
				// The class is loaded from the intent's component name so that any activity type
				// can be built, and the intent itself is passed so its extras reach the new
				// screen.
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
			}
			// The home page is a child of the group, fetched from its LocalActivityManager under
			// ASHomeActivity's simple class name.
			final ASHomeActivity home = (ASHomeActivity) ((MainActivityGroup) screen).getLocalActivityManager()
					.getActivity(ASHomeActivity.class.getSimpleName());
			final View root = screen.getWindow().getDecorView();
			AppHost.waitFor("the home page's lists", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// Ready only when kba holds at least one item and the visible view tree
					// already contains the recommended-course heading.
					return home.kba != null && home.kba.getCount() > 0 && texts(root, new ArrayList<String>()).contains("推荐课程");
				}
			});
			// Measured and laid out at exactly 480x800 so that the drawing fills the bitmap of the
			// same size created below.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			System.out.println("main screen texts:");
			for (String text : texts(root, new ArrayList<String>())) {
				System.out.println("  " + text);
			}
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("saved " + png.getAbsolutePath());
		} finally {
			AppHost.stopServer();
		}
	}

	/**
	 * Polls with peek, which leaves the intent queued, and then takes it off the queue with
	 * getNextStartedActivity once one is there.
	 */
	private static Intent next() throws Exception {
		AppHost.waitFor("the next screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The texts of the visible text views under view, added to texts. */
	private static List<String> texts(View view, List<String> texts) {
		// A hidden view's whole subtree is skipped, so texts under a GONE or INVISIBLE parent are
		// left out even when the children themselves are VISIBLE.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		// Empty text views add nothing; the walk is depth-first, so a parent's text comes before
		// its children's.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
		return texts;
	}
}
