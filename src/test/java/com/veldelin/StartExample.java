package com.veldelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldelin.ui.activity.GuideActivity;
import com.veldelin.ui.activity.MainActivityGroup;
import com.veldelin.ui.activity.SplashAcitivity;

import java.io.File;
import java.io.FileOutputStream;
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
		AppHost.startServer();
		AppHost.allowNestedActivities();
		try {
			Activity screen = Robolectric.buildActivity(SplashAcitivity.class).setup().get();
			while (!(screen instanceof MainActivityGroup)) {
				System.out.println("screen: " + screen.getClass().getSimpleName());
				if (screen instanceof GuideActivity) {
					ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
					pager.setCurrentItem(pager.getAdapter().getCount() - 1);
					screen.findViewById(R.id.btn_yes).performClick();
				}
				Intent next = next();
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
			}
			AppHost.waitFor("the home screen's first answers", new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					Thread.sleep(100);
					return true;
				}
			});
			View root = screen.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			System.out.println("main screen texts:");
			printTexts(root);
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

	private static Intent next() throws Exception {
		AppHost.waitFor("the next screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
