package com.veldelin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import www.ysedu.com.R;

/**
 * ListView with one header row (the collapsed refresh header) and a load-more footer. Screens
 * start the next page themselves; tapping the footer asks the load-more listener for it.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/** Asked for the next page when the footer is tapped. */
	public interface IOnLoadMoreListener {
		void OnLoadMore();
	}

	/** Footer states returned by getCurLVSType. */
	private static final int LVS_NORMAL = 0;
	private static final int LVS_LOADING = 1;
	private static final int LVS_END = 2;

	private View mHeadView;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	private View mFooterView;
	private View mFooterProgress;
	private TextView mFooterTextView;
	private boolean mFooterAdded;
	private int mCurLVSType = LVS_NORMAL;
	private IOnLoadMoreListener mOnLoadMoreListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The header is always row 0 (callers subtract 1 from positions); nothing sets a refresh
		// listener, so its content stays collapsed.
		mHeadView = inflater.inflate(R.layout.head2, this, false);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		mHeadView.findViewById(R.id.head_contentLayout).setVisibility(View.GONE);
		// Not selectable, so row 0 never answers item clicks.
		addHeaderView(mHeadView, null, false);
		setHeaderDividersEnabled(false);

		mFooterView = inflater.inflate(R.layout.load_more_footer, this, false);
		mFooterProgress = mFooterView.findViewById(R.id.load_more_pb);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.load_more_tv);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only LOADING blocks a tap, so one page is asked for at a time; after LVS_END a
				// tap still reaches the listener. The footer shows loading before the listener
				// runs, so a listener that calls onLoadMoreComplete at once leaves the final state
				// showing.
				if (mCurLVSType != LVS_LOADING && mOnLoadMoreListener != null) {
					setAutoLoadMoreListener();
					mOnLoadMoreListener.OnLoadMore();
				}
			}
		});
		// Added after the header so the header stays row 0. The mFooterAdded flag keeps repeated
		// calls from attaching it twice.
		addFooterView();
		updateFooter();
		onRefreshComplete();
	}

	public void setOnLoadMoreListener(IOnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	/** Screens forward their scroll events here; loading at the end is started by the screens. */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public View getFooterView() {
		return mFooterView;
	}

	/** 0 = idle, 1 = loading, 2 = nothing more. */
	public int getCurLVSType() {
		return mCurLVSType;
	}

	/** Shows the footer as loading; the caller starts the load itself. */
	public void setAutoLoadMoreListener() {
		mCurLVSType = LVS_LOADING;
		updateFooter();
	}

	/** Ends a load; noMore shows that there is nothing more to load. */
	public void onLoadMoreComplete(boolean noMore) {
		// false returns to idle so the footer offers another tap; true shows the end text.
		mCurLVSType = noMore ? LVS_END : LVS_NORMAL;
		updateFooter();
	}

	/** Puts the header back to its idle state and stamps the update time. */
	public void onRefreshComplete() {
		mTipsTextView.setText("下拉刷新");
		// Stamps the current time to the minute in the device's default time zone.
		mLastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	/** Removes the load-more footer if it is attached. */
	public void rmFooterView() {
		if (mFooterAdded) {
			removeFooterView(mFooterView);
			mFooterAdded = false;
		}
	}

	/** Attaches the load-more footer if it is not attached. */
	public void addFooterView() {
		if (!mFooterAdded) {
			// Added as not selectable, so item-click listeners never see it; taps reach only the
			// footer's own click listener.
			addFooterView(mFooterView, null, false);
			mFooterAdded = true;
		}
	}

	private void updateFooter() {
		// The progress bar shows only while loading; both other states hide it.
		mFooterProgress.setVisibility(mCurLVSType == LVS_LOADING ? View.VISIBLE : View.GONE);
		if (mCurLVSType == LVS_LOADING) {
			mFooterTextView.setText("正在加载...");
		} else if (mCurLVSType == LVS_END) {
			mFooterTextView.setText("没有更多数据了");
		} else {
			mFooterTextView.setText("点击加载更多");
		}
	}
}
