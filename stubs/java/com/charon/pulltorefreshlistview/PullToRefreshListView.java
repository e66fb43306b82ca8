// Stand-in for charon's com.charon.pulltorefreshlistview.PullToRefreshListView (no package on Maven Central).
package com.charon.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** ListView with a header row: pulling down at the top and letting go calls the refresh listener. */
public class PullToRefreshListView extends ListView {

	/** Called when the user asks for a refresh. */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener refreshListener;
	private TextView header;
	/** Pull distance (px) that triggers a refresh. */
	private final int threshold;
	/** Where the pull began, or -1 when no pull is under way. */
	private float startY = -1;
	private boolean refreshing;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, threshold / 4, 0, threshold / 4);
		header.setVisibility(View.GONE);
		// a GONE header row still takes space in a ListView, so the text sits in a wrapper
		LinearLayout row = new LinearLayout(context);
		row.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addHeaderView(row, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/** Hides the header once the refresh is done. */
	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 && !refreshing ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY >= 0 && ev.getY() - startY > 0) {
				header.setVisibility(View.VISIBLE);
				header.setText(ev.getY() - startY >= threshold ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			if (startY >= 0 && ev.getY() - startY >= threshold) {
				refreshing = true;
				header.setText("正在刷新...");
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (!refreshing) {
				header.setVisibility(View.GONE);
			}
			startY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (!refreshing) {
				header.setVisibility(View.GONE);
			}
			startY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
