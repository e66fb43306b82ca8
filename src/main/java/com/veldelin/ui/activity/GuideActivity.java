package com.veldelin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import www.ysedu.com.R;

/**
 * First-run guide: swipe pages guide1..3; the last one leads to the main screen on the first run,
 * or back to the settings it was opened from.
 */
public class GuideActivity extends Activity {

	/** Extra set by SplashAcitivity on the first run. */
	public static final String EXTRA_FIRST_RUN = "firstRun";

	/**
	 * PAGES and DOTS are paired by index and must keep the same length.
	 */
	private static final int[] PAGES = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };
	private static final int[] DOTS = { R.id.page0_select, R.id.page1_select, R.id.page2_select };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yindaoye);
		final View start = findViewById(R.id.btn_yes);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leadOn();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// Each page is a fresh ImageView, removed again in destroyItem.
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(GuideActivity.this);
				page.setScaleType(ImageView.ScaleType.FIT_XY);
				page.setImageResource(PAGES[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
				// The start button is shown only on the last page.
				start.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		// onPageSelected is not called for the initial page, so the first dot is set here.
		showDot(0);
	}

	private void showDot(int position) {
		for (int i = 0; i < DOTS.length; i++) {
			((ImageView) findViewById(DOTS[i])).setImageResource(i == position ? R.drawable.page_focused
					: R.drawable.page_unfocused);
		}
	}

	/** After the last page: the main screen on the first run, else back where it was opened. */
	private void leadOn() {
		// Only the first run opens the main screen; otherwise finishing returns to the screen that
		// opened the guide.
		if (getIntent().getBooleanExtra(EXTRA_FIRST_RUN, false)) {
			startActivity(new Intent(this, MainActivityGroup.class));
		}
		finish();
	}
}
