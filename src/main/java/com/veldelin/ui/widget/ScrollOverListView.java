package com.veldelin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/** ListView that reports drags past its top or bottom to an OnScrollOverListener. */
public class ScrollOverListView extends ListView {

	/** Told about touches; a true return consumes the event. */
	public interface OnScrollOverListener {
		/** Dragged down while the first row is fully shown. */
		boolean onListViewTopAndPullDown(int delta);

		/** Dragged up while the bottom rows (see setBottomPosition) are shown. */
		boolean onListViewBottomAndPullUp(int delta);

		boolean onMotionDown(MotionEvent ev);

		boolean onMotionMove(MotionEvent ev, int delta);

		boolean onMotionUp(MotionEvent ev);
	}

	/**
	 * The default refuses everything, so touches go to normal ListView handling until a listener
	 * is set; the listener must not be null.
	 */
	private OnScrollOverListener mOnScrollOverListener = new OnScrollOverListener() {
		@Override
		public boolean onListViewTopAndPullDown(int delta) {
			return false;
		}

		@Override
		public boolean onListViewBottomAndPullUp(int delta) {
			return false;
		}

		@Override
		public boolean onMotionDown(MotionEvent ev) {
			return false;
		}

		@Override
		public boolean onMotionMove(MotionEvent ev, int delta) {
			return false;
		}

		@Override
		public boolean onMotionUp(MotionEvent ev) {
			return false;
		}
	};
	/** How many rows above the last one still count as the bottom. */
	private int mBottomPosition;
	private int mLastY;

	public ScrollOverListView(Context context) {
		super(context);
	}

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollOverListener(OnScrollOverListener listener) {
		mOnScrollOverListener = listener;
	}

	public void setBottomPosition(int index) {
		mBottomPosition = index;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Raw screen Y, so moving the list under the finger does not change the reference point.
		int y = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			if (mOnScrollOverListener.onMotionDown(ev)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			// Positive means the finger moved down. mLastY is updated on every move, so delta
			// covers one event, not the whole drag since ACTION_DOWN.
			int delta = y - mLastY;
			mLastY = y;
			if (mOnScrollOverListener.onMotionMove(ev, delta)) {
				return true;
			}
			int count = getCount();
			if (count > 0 && getChildCount() > 0) {
				View first = getChildAt(0);
				View last = getChildAt(getChildCount() - 1);
				// The first row must start at or below the top padding, so a partly scrolled-off
				// row 0 is not the top.
				boolean atTop = getFirstVisiblePosition() == 0 && first.getTop() >= getListPaddingTop();
				// With no bottom rows set, the last row must be fully shown.
				boolean atBottom = getLastVisiblePosition() >= count - 1 - mBottomPosition
						&& (mBottomPosition > 0 || last.getBottom() <= getHeight() - getListPaddingBottom());
				if (delta > 0 && atTop && mOnScrollOverListener.onListViewTopAndPullDown(delta)) {
					return true;
				}
				if (delta < 0 && atBottom && mOnScrollOverListener.onListViewBottomAndPullUp(delta)) {
					return true;
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mOnScrollOverListener.onMotionUp(ev)) {
				return true;
			}
			break;
		default:
			break;
		}
		// Events the listener did not consume still scroll the list as usual.
		return super.onTouchEvent(ev);
	}
}
