/*
 * Builds one list row per child course, showing its title, its description rendered from HTML, and
 * a photo requested from ImageLoader for that position. When a photo arrives, the load callback
 * finds the row through the view id that getView assigned and sets the photo on that row's course
 * icon. The scroll listener and loadImage together decide when the loader may run: it is locked
 * during touch scrolls and flings, and released for the visible range once the list settles.
 */
package com.veldelin.ui.activity.adapter;

import android.content.Context;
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

import com.veldelin.ui.domain.ChildrenCourse;
import com.veldelin.ui.util.ImageLoader;

import java.util.List;

import www.ysedu.com.R;

/**
 * Lists the child courses of a package (title, description and photo).
 * Same scheme as the comment adapter: rows are found by position id and image loads pause while
 * scrolling.
 */
public class ChildrenCourseListAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	List<ChildrenCourse> mChildrenCourse;
	ListView mCourseContent;
	ImageLoader imageLoader;

	public ChildrenCourseListAdapter(Context context,
			List<ChildrenCourse> childrenCourse, ListView CourseContent) {
		mInflater = LayoutInflater.from(context);
		mChildrenCourse = childrenCourse;
		mCourseContent = CourseContent;
		// The listener field is already set here because instance field initializers run before
		// the constructor body. Calling setOnScrollListener replaces any listener the ListView had
		// before.
		mCourseContent.setOnScrollListener(onScrollListener);
		imageLoader = new ImageLoader();
	}

	ImageLoader.OnImageLoadListener imageLoadListener = new ImageLoader.OnImageLoadListener() {
		@Override
		public void OnImageLoad(Integer t, Drawable drawable) {
			// findViewById only searches rows that are currently attached to the list. A row that
			// has scrolled away returns null, and its drawable is dropped.
			View view = mCourseContent.findViewById(t);
			if (view != null) {
				ImageView iv = (ImageView) view
						.findViewById(R.id.course_icon_iv02);
				iv.setImageDrawable(drawable);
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
		return mChildrenCourse.size();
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
		// A new row is inflated on every call and convertView is ignored, so each row has its own
		// views and its own id.
		View view = mInflater.inflate(
				R.layout.activity_course_detail_content_layout_lv_item02, null);
		// The position is used as the view id because it is the key passed to loadImage, which the
		// callback uses to find this row again.
		view.setId(position);

		TextView course_name_tv = (TextView) view
				.findViewById(R.id.course_name_tv);
		course_name_tv.setText(mChildrenCourse.get(position).getCourseTitle());

		TextView course_content_tv = (TextView) view
				.findViewById(R.id.course_content_tv);
		course_content_tv.setText(Html.fromHtml(mChildrenCourse.get(position)
				.getDescription()));

		imageLoader.loadImage(position, mChildrenCourse.get(position)
				.getPhotoUrl(), imageLoadListener);

		return view;
	}

	public void loadImage() {
		int start = mCourseContent.getFirstVisiblePosition();
		int end = mCourseContent.getLastVisiblePosition();
		// A last visible position past the data is pulled back to the last item. For example, with
		// 10 courses and a last visible position of 10, end becomes 9.
		if (end >= getCount()) {
			end = getCount() - 1;
		}
		// The visible range is handed over before unlock, so the loader already has the new bounds
		// when it is released.
		this.imageLoader.setLoadLimit(start, end);
		this.imageLoader.unlock();
	}
}
