/*
 * Fills the comment list with one row per course comment, showing the comment text rendered from
 * HTML, the user's name and the user's photo. Row lookup works as in the child course adapter: the
 * view id is the position, and the image callback finds the row by that id. Image loading is
 * locked while the list is touched or flung, and loadImage releases it for the visible rows once
 * scrolling stops.
 */
package com.veldelin.ui.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.ui.domain.CourseInfoComment;
import com.veldelin.ui.util.ImageLoader;
import com.veldelin.ui.util.ImageUtil;

import java.util.List;

import www.ysedu.com.R;

public class CourseAssessListAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	List<CourseInfoComment> mCourseInfoCommentList;
	ListView mAssessList;
	ImageLoader imageLoader;

	public CourseAssessListAdapter(Context context,
			List<CourseInfoComment> CourseInfoCommentList, ListView AssessList) {
		mInflater = LayoutInflater.from(context);
		mCourseInfoCommentList = CourseInfoCommentList;
		mAssessList = AssessList;
		// The scroll listener is a field initialized before this body runs, so it is never null at
		// this call. Registering it replaces any earlier listener on the list.
		mAssessList.setOnScrollListener(onScrollListener);
		imageLoader = new ImageLoader();
	}

	ImageLoader.OnImageLoadListener imageLoadListener = new ImageLoader.OnImageLoadListener() {
		@Override
		public void OnImageLoad(Integer t, Drawable drawable) {
			View view = mAssessList.findViewById(t);
			if (view != null) {
				ImageView iv = (ImageView) view
						.findViewById(R.id.userphoto);
				// The drawable is converted to a Bitmap with ImageUtil before it is set on the
				// userphoto view.
				Bitmap bitmap = ImageUtil.drawableToBitmap(drawable);
				iv.setImageBitmap(bitmap);
			}
		}
	};
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case SCROLL_STATE_IDLE:
				loadImage();
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				imageLoader.lock();
				break;
			case SCROLL_STATE_FLING:
				imageLoader.lock();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public int getCount() {
		// A null comment list counts as empty. In that case loadImage clamps end to -1, which is
		// below start.
		return (mCourseInfoCommentList == null) ? 0 : mCourseInfoCommentList
				.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.tongxuepinglun,
				null);
		// The position id is how the image callback locates this row. Because a fresh row is
		// inflated every time, ids never move to another item.
		view.setId(position);

		TextView user_assess_content_tv = (TextView) view
				.findViewById(R.id.pinglun);
		user_assess_content_tv.setText(Html.fromHtml(mCourseInfoCommentList
				.get(position).getContent()));

		TextView username = (TextView) view.findViewById(R.id.pl_username);
		username.setText(mCourseInfoCommentList.get(position).getUserName());

		imageLoader.loadImage(position, mCourseInfoCommentList.get(position)
				.getPhotoUrl(), imageLoadListener);

		return view;
	}

	public void loadImage() {
		int start = mAssessList.getFirstVisiblePosition();
		int end = mAssessList.getLastVisiblePosition();
		// Stops end from pointing past the last comment. For example, with 5 comments and a last
		// visible position of 7, end becomes 4.
		if (end >= getCount()) {
			end = getCount() - 1;
		}
		this.imageLoader.setLoadLimit(start, end);
		this.imageLoader.unlock();
	}
}
