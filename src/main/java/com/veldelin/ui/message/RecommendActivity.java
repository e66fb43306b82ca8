/*
 * Hosts the recommendation screen by swapping fragments into one container. onCreate shows
 * RecommentFragment first, and init then wires the header. The left button finishes the activity.
 * The right button switches to RecomSearchFragment, hides itself, and relabels the left button and
 * the header title.
 */
package com.veldelin.ui.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import www.ysedu.com.R;

public class RecommendActivity extends MsgBaseActivity {

	private Button left;
	private Button right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 默认显示推荐 */
		showRecomment();
		init();
	}

	private void init() {
		left = (Button) findViewById(R.id.head_left);
		right = (Button) findViewById(R.id.head_right);
		right.setVisibility(View.VISIBLE);
		left.setBackgroundDrawable(getResources().getDrawable(R.drawable.head_right_back));
		right.setBackgroundDrawable(getResources().getDrawable(R.drawable.head_right_back));
		left.setText("班级信息");
		right.setText("搜索推荐");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// INVISIBLE keeps the button's space in the header.
				right.setVisibility(View.INVISIBLE);
				left.setText("推荐课程");
				header_title.setText("推荐搜索");
				initFragment(new RecomSearchFragment());
			}
		});
	}
	
	private void initFragment(Fragment fragment) {
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction transaction = mgr.beginTransaction();
		// replace drops whatever fragment the container held. Nothing is added to the back stack,
		// so Back leaves the activity rather than returning to the previous fragment.
		transaction.replace(R.id.recomment_fragment_content, fragment);
		// commit schedules the change rather than applying it immediately.
		transaction.commit();

	}
	
	public void showRecomment() {
		initFragment(new RecommentFragment());
	}
	
	public void showRecommentSearch() {
		initFragment(new RecomSearchFragment());
	}

	@Override
	public int getLayoutRes() {
		return R.layout.activity_recomment;
	}

	@Override
	public String getHeaderTitle() {
		return getString(R.string.recomment);
	}

}
