/*
 * Lists the custom course entries in `DingzhiDetailActivity.yes_courseDetailList`, showing for
 * each its title, study progress as text and as a seek bar, a type icon, and a photo. The photo is
 * loaded by Universal Image Loader using the shared `options`. Rows are recycled through `Holder`
 * and given their position as view id. The adapter also holds a SyncImageLoader with a scroll
 * listener, a `loadImage` that limits loading to the visible range, and a callback that finds rows
 * by that id.
 */
package com.veldelin.ui.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldelin.ui.activity.DingzhiDetailActivity;
import com.veldelin.ui.domain.Custom_courseDetailInfo;
import com.veldelin.ui.util.SyncImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

import www.ysedu.com.R;

@SuppressLint({ "ParserError", "ParserError", "ParserError", "ParserError" })
public class Yes_Dinzhi_CourseDetailAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mInflater;
	Handler handler;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	ListView mListView;
	SyncImageLoader syncImageLoader;

	public Yes_Dinzhi_CourseDetailAdapter(Context context, ListView lv, Handler handler) {
		mListView = lv;
		mInflater = LayoutInflater.from(context);
		syncImageLoader = new SyncImageLoader();
		this.handler = handler;
		this.mContext = context;
		// 加载异步图片的默认配置
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.moren)
				.showImageForEmptyUri(R.drawable.moren).imageScaleType(ImageScaleType.EXACTLY) // 设置图像的缩放类型
				.showImageOnFail(R.drawable.moren).displayer(new SimpleBitmapDisplayer()).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).build();
	}

	// Points at the static list itself, so the row count follows whatever the activity puts there.
	List<Custom_courseDetailInfo> lists = DingzhiDetailActivity.yes_courseDetailList;

	@Override
	public int getCount() {

		return lists.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@SuppressLint("ParserError")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The loader must be configured before `displayImage` below, and this call runs on every
		// bind.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.zixuan_item, null);
			holder = new Holder();
			holder.course_name = (TextView) convertView.findViewById(R.id.choose_organization);
			holder.progress = (TextView) convertView.findViewById(R.id.custom_choose_progress);
			holder.coursephoto = (ImageView) convertView.findViewById(R.id.custom_choose_head);
			holder.coursetype = (ImageView) convertView.findViewById(R.id.custom_choose_coursetype);
			holder.seekbar = (SeekBar) convertView.findViewById(R.id.custom_choose_sb);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}
		convertView.setId(position);
		// Returning true consumes every touch, so the seek bar only displays progress and cannot
		// be dragged.
		holder.seekbar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		String course_name = lists.get(position).courseTitle;
		holder.course_name.setText(course_name);

		int course_progress = lists.get(position).studyProgress;
		// A progress of 45 shows "45%" and sets the bar to 45 out of the maximum set in the
		// layout.
		holder.progress.setText(course_progress + "%");
		holder.seekbar.setProgress(course_progress);

		String course_type = lists.get(position).courseType;
		// "package" gets number2, while "normal", "threewin" and "external_link" all get number1;
		// any other type keeps the recycled icon.
		if (course_type.equals("package")) {
			holder.coursetype.setImageResource(R.drawable.studycenter_number2);
		}
		if (course_type.equals("normal")) {
			holder.coursetype.setImageResource(R.drawable.studycenter_number1);
		}
		if (course_type.equals("threewin")) {
			holder.coursetype.setImageResource(R.drawable.studycenter_number1);
		}
		if (course_type.equals("external_link")) {
			holder.coursetype.setImageResource(R.drawable.studycenter_number1);
		}

		// Shows the placeholder until the photo for this row's URL loads into the recycled
		// ImageView.
		imageLoader.displayImage(lists.get(position).coursePhoto, holder.coursephoto, options);

		return convertView;
	}

	static class Holder {
		TextView course_name;
		TextView progress;
		ImageView coursephoto;
		ImageView coursetype;
		SeekBar seekbar;
	}

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			switch (scrollState) {
			// Idle resumes SyncImageLoader for the visible rows, and dragging or flinging pauses
			// it.
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				loadImage();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				syncImageLoader.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				syncImageLoader.lock();
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

		@Override
		public void OnImageLoad(Integer t, Drawable drawable) {
			// Uses the position id from `getView` to find the row; null means the row is off
			// screen and the image is dropped.
			View view = mListView.findViewById(t);
			if (view != null) {
				Holder viewHolder = (Holder) view.getTag();
				ImageView iv = viewHolder.coursephoto;
				iv.setImageDrawable(drawable);
			}
		}
	};

	/**
	 * 开始加载图片
	 */
	public void loadImage() {
		int start = mListView.getFirstVisiblePosition();
		int end = mListView.getLastVisiblePosition();
		// Caps the range at the last index, so with 3 entries a last visible position of 3 becomes
		// 2.
		if (end >= getCount()) {
			end = getCount() - 1;
		}
		syncImageLoader.setLoadLimit(start, end);
		// 恢复线程，开始加载网络图片
		syncImageLoader.unlock();

	}
}
