/*
 * A vertical layout that wraps a ScrollOverListView, takes its scroll-over callbacks and drives a
 * "more" footer and a refresh step through an OnPullDownListener. Callers fill the list through
 * getListView, register a listener, and report finished work with notifyDidRefresh or
 * notifyDidMore. Those calls post messages to mUIHandler, so footer and flag changes happen on the
 * handler's thread. A fetch starts either from a footer tap or, once auto fetch is enabled, from
 * pulling up at the bottom of a list longer than the screen; mIsFetchMoreing blocks a second fetch
 * until WHAT_DID_MORE clears it. The footer is added to the list only when a refresh completes.
 */
package com.veldelin.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.TimerTask;

import www.ysedu.com.R;

public class Search_PullDownView extends LinearLayout implements ScrollOverListView.OnScrollOverListener {

    /**
     * Amount each timer-task tick takes off mHeaderIncremental.
     */
    private static final int AUTO_INCREMENTAL = 10;
    /**
     * Height at which ShowHeaderViewTask stops and triggers a refresh.
     */
    private static final int DEFAULT_HEADER_VIEW_HEIGHT = 105;

    private static final int HEADER_VIEW_STATE_IDLE = 0;
    private static final int WHAT_DID_LOAD_DATA = 1;
    private static final int WHAT_DID_MORE = 5;
    private static final int WHAT_DID_REFRESH = 3;
    private static final int WHAT_ON_REFRESH = 2;
    private static final int WHAT_SET_HEADER_HEIGHT = 4;
    private boolean mEnableAutoFetchMore;
    private View mFooterLoadingView;
    private TextView mFooterTextView;
    private View mFooterView;
    private ImageView mHeaderArrowView;
    private int mHeaderIncremental;
    private View mHeaderLoadingView;
    private boolean mIsDown;
    private boolean mIsFetchMoreing;
    private boolean mIsPullUpDone;
    private boolean mIsRefreshing;
    private ScrollOverListView mListView;
    private float mMotionDownLastY;
    private OnPullDownListener mOnPullDownListener;
    private int mHeaderViewState = HEADER_VIEW_STATE_IDLE;

    /**
     * The no-argument Handler binds to the thread that builds the view, so the notify methods may
     * be called from a worker thread while the view changes still run here.
     */
    private Handler mUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // WHAT_DID_LOAD_DATA falls to default and does nothing.
                case WHAT_ON_REFRESH:
                    mHeaderArrowView.clearAnimation();
                    mHeaderArrowView.setVisibility(View.INVISIBLE);
                    mHeaderLoadingView.setVisibility(View.VISIBLE);
                    mOnPullDownListener.onRefresh();
                    break;
                case WHAT_DID_REFRESH:
                    // Clearing mIsRefreshing lets onListViewTopAndPullDown accept pulls again.
                    mIsRefreshing = false;
                    mHeaderViewState = HEADER_VIEW_STATE_IDLE;
                    setHeaderHeight(0);
                    showFooterView();
                    break;
                case WHAT_SET_HEADER_HEIGHT:
                    setHeaderHeight(mHeaderIncremental);
                    break;
                case WHAT_DID_MORE:
                    // Clearing the flag re-enables both the footer tap and the automatic fetch.
                    mIsFetchMoreing = false;
                    mFooterTextView.setText("查看更多搜索内容...");
                    mFooterLoadingView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    public Search_PullDownView(Context context) {
        super(context);
        initHeaderViewAndFooterViewAndListView(context);
    }

    public Search_PullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeaderViewAndFooterViewAndListView(context);
    }

    private void checkHeaderViewState() {
    }

    private void initHeaderViewAndFooterViewAndListView(Context context) {

        setOrientation(LinearLayout.VERTICAL);

        mFooterView = LayoutInflater.from(context).inflate(
                R.layout.search_pulldown_footer, null);
        mFooterTextView = (TextView) mFooterView
                .findViewById(R.id.pulldown_footer_text);
        mFooterLoadingView = mFooterView
                .findViewById(R.id.pulldown_footer_loading);
        mFooterView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores taps while a fetch is running, so onMore is not called twice before
                // notifyDidMore.
                if (!mIsFetchMoreing) {
                    mFooterTextView.setText("请稍候");
                    mIsFetchMoreing = true;
                    mFooterLoadingView.setVisibility(View.VISIBLE);
                    mOnPullDownListener.onMore();
                }
            }
        });

        mListView = new ScrollOverListView(context);
        mListView.setOnScrollOverListener(this);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        addView(mListView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // A no-op default lets footer taps and refreshes call the listener before
        // setOnPullDownListener is used, without a null check.
        mOnPullDownListener = new OnPullDownListener() {
            @Override
            public void onMore() {
            }

            @Override
            public void onRefresh() {
            }
        };
    }

    @SuppressLint("ParserError")
    private boolean isFillScreenItem() {
        // True when the visible data rows are fewer than all data rows. For example, first 0, last
        // 9 and one footer give 9 visible against a count of 21 minus 1, which is 20, so the
        // result is true. With 5 rows plus the footer all shown, it is 5 against 5, which is
        // false.
        int start = mListView.getFirstVisiblePosition();
        int end = mListView.getLastVisiblePosition()
                - mListView.getFooterViewsCount();
        return end - start + 1 < mListView.getCount()
                - mListView.getFooterViewsCount();
    }

    @Override
    public boolean onListViewTopAndPullDown(int delta) {
        boolean result = true;
        // Refuses the pull while a refresh is running or when the list holds only footers.
        if (mIsRefreshing
                || mListView.getCount() - mListView.getFooterViewsCount() == 0) {
            result = false;
        } else {
            delta = Math.abs(delta);
            // Halves the pull and rounds up; a delta of -7 becomes 7 and then ceil(3.5), which is
            // 4.
            int newDelta = (int) Math.ceil(delta / 2.0);
            mHeaderIncremental += newDelta;
            if (mHeaderIncremental >= 0) {
                setHeaderHeight(mHeaderIncremental);
                checkHeaderViewState();
            }
        }
        return result;
    }


    @Override
    public boolean onListViewBottomAndPullUp(int delta) {
        boolean result = true;
        // An automatic fetch needs the feature to be enabled, no fetch already running, and a list
        // that overflows the screen.
        if (mEnableAutoFetchMore && !mIsFetchMoreing) {
            if (isFillScreenItem()) {
                mIsFetchMoreing = true;
                mFooterTextView.setText("正在加载更多精彩课程");
                mFooterLoadingView.setVisibility(View.VISIBLE);
                mOnPullDownListener.onMore();
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public boolean onMotionDown(MotionEvent ev) {
        // The timer tasks check mIsDown and cancel themselves while it is true.
        mIsDown = true;
        mIsPullUpDone = false;
        mMotionDownLastY = ev.getRawY();
        return false;
    }

    @Override
    @SuppressLint("ParserError")
    public boolean onMotionMove(MotionEvent ev, int delta) {
        return false;
    }

    @Override
    public boolean onMotionUp(MotionEvent ev) {
        return false;
    }

    public void notifyDidLoad() {
        mUIHandler.sendEmptyMessage(WHAT_DID_LOAD_DATA);
    }

    public void notifyDidMore() {
        mUIHandler.sendEmptyMessage(WHAT_DID_MORE);
    }

    public void notifyDidRefresh() {
        mUIHandler.sendEmptyMessage(WHAT_DID_REFRESH);
    }

    public void setOnPullDownListener(OnPullDownListener listener) {
        mOnPullDownListener = listener;
    }

    private void setHeaderHeight(int height) {
    }

    private void showFooterView() {
        // The count check keeps a repeated refresh from adding the footer a second time.
        if (mListView.getFooterViewsCount() == 0) {
            mListView.addFooterView(mFooterView);
            // Setting the same adapter again makes older ListView versions pick up a footer added
            // after setAdapter; newer ones have wrapped it already, so the plain adapter is set.
            ListAdapter adapter = mListView.getAdapter();
            mListView.setAdapter(adapter instanceof HeaderViewListAdapter
                    ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
        }
    }

    /**
     * Both branches hide the spinner; disabling also restores the idle footer text. The position
     * goes straight to the list's setBottomPosition.
     */
    public void enableAutoFetchMore(boolean enable, int position) {
        if (enable) {
            mListView.setBottomPosition(position);
            mFooterLoadingView.setVisibility(View.GONE);
        } else {
            mFooterTextView.setText("查看更多搜索内容...");
            mFooterLoadingView.setVisibility(View.GONE);
        }
        mEnableAutoFetchMore = enable;
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * onRefresh is called from mUIHandler; onMore is called from the footer click or from the
     * bottom-pull callback.
     */
    public static abstract interface OnPullDownListener {
        public abstract void onRefresh();

        public abstract void onMore();
    }

    class HideHeaderViewTask extends TimerTask {
        HideHeaderViewTask() {
        }

        @Override
        public void run() {
            // A press in progress stops the collapse at once.
            if (mIsDown) {
                cancel();
            } else {
                // Runs on the Timer thread, so the height is applied through a handler message.
                // Starting from 35, the ticks give 25, 15 and 5, then -5 is clamped to 0 and the
                // task cancels.
                mHeaderIncremental -= AUTO_INCREMENTAL;
                if (mHeaderIncremental <= 0) {
                    mHeaderIncremental = 0;
                    mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
                    cancel();
                } else {
                    mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
                }
            }
        }
    }

    class ShowHeaderViewTask extends TimerTask {
        ShowHeaderViewTask() {
        }

        @Override
        public void run() {
            if (mIsDown) {
                cancel();
            } else {
                // Starting from 130, the ticks give 120 and 110, then 100 is clamped to 105; the
                // refresh message is sent only if no refresh is running, and the task then
                // cancels.
                mHeaderIncremental -= AUTO_INCREMENTAL;
                if (mHeaderIncremental <= DEFAULT_HEADER_VIEW_HEIGHT) {
                    mHeaderIncremental = DEFAULT_HEADER_VIEW_HEIGHT;
                    mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
                    if (!mIsRefreshing) {
                        mIsRefreshing = true;
                        mUIHandler.sendEmptyMessage(WHAT_ON_REFRESH);
                    }
                    cancel();
                } else {
                    mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
                }
            }
        }
    }
}
