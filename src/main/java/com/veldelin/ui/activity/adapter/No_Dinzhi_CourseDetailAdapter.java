/*
 * Shows course study-progress rows, each with a title, a percentage label, a seek bar that ignores
 * touches, a course-type icon and a photo shown through the Universal Image Loader singleton. The
 * rows come from the static DingzhiDetailActivity.no_courseDetailList, read once when the adapter
 * is created, so the adapter shares that list object with the activity. The scroll listener locks
 * a SyncImageLoader while the list moves. On idle, loadImage hands the loader the first-to-last
 * visible range and unlocks it.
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
public class No_Dinzhi_CourseDetailAdapter extends BaseAdapter {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	LayoutInflater mInflater;
	SyncImageLoader syncImageLoader;
	Context mContext;
	// The field initialiser runs at construction, so the adapter keeps the list the static field
	// held then. If the field is later pointed at a new list, this adapter still shows the old
	// one.
	List<Custom_courseDetailInfo> lists = DingzhiDetailActivity.no_courseDetailList;
	Handler handler;

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				loadImage();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				syncImageLoader.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				syncImageLoader.lock();
				break;
			}
		}
	};

	// Finds a row by its view id, which getView sets to its position, and puts the drawable into
	// that row's photo. Rows that are off screen return null and are skipped.
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
		@Override
		public void OnImageLoad(Integer t, Drawable drawable) {
			View view = mListView.findViewById(t);
			if (view != null) {
				ImageView iv = ((Holder) view.getTag()).coursephoto;
				iv.setImageDrawable(drawable);
			}
		}
	};
	ListView mListView;
	private com.nostra13.universalimageloader.core.DisplayImageOptions options;

	public No_Dinzhi_CourseDetailAdapter(Context context, ListView listView,
			Handler handler) {
		mListView = listView;
		mInflater = LayoutInflater.from(context);
		syncImageLoader = new SyncImageLoader();
		this.handler = handler;
		mContext = context;
		// The loading stub, the empty-URI image and the failure image are all R.drawable.moren.
		// Images are scaled exactly to the view, cached on disk and in memory, and decoded as
		// RGB_565.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.moren)
				.showImageForEmptyUri(R.drawable.moren)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnFail(R.drawable.moren)
				.displayer(new SimpleBitmapDisplayer())
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).build();
	}

	@Override
	public int getCount() {
		// The row count follows the shared list's size; changes to it show after
		// notifyDataSetChanged.
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		// No item or id is exposed; row data is read from lists by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ParserError")
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Gives the shared ImageLoader a default configuration from mContext before displayImage
		// below.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

		Holder holder;
		// Only a fresh row inflates its views; a recycled one gets its holder back through getTag.
		// So each field set below must be set on every bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.zixuan_item, null);
			holder = new Holder();
			holder.course_name = (TextView) convertView
					.findViewById(R.id.choose_organization);
			holder.progress = (TextView) convertView
					.findViewById(R.id.custom_choose_progress);
			holder.coursephoto = (ImageView) convertView
					.findViewById(R.id.custom_choose_head);
			holder.coursetype = (ImageView) convertView
					.findViewById(R.id.custom_choose_coursetype);
			holder.seekbar = (SeekBar) convertView
					.findViewById(R.id.custom_choose_sb);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The row's id equals its position, which imageLoadListener relies on to find it.
		convertView.setId(position);

		// swallow touches so the progress bar is display-only
		holder.seekbar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		String course_name = lists.get(position).courseTitle;
		holder.course_name.setText(course_name);

		// The same value feeds both widgets: a studyProgress of 45 gives the label "45%" and a
		// seek bar progress of 45.
		int course_progress = lists.get(position).studyProgress;
		holder.progress.setText(course_progress + "%");
		holder.seekbar.setProgress(course_progress);

		// courseType must be non-null. "package" selects icon two, while "normal", "threewin" and
		// "external_link" select icon one. Any other value leaves the icon the recycled row last
		// showed.
		String course_type = lists.get(position).courseType;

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

		// The photo address is passed on unchanged; an empty address or a failed load shows
		// R.drawable.moren.
		imageLoader.displayImage(lists.get(position).coursePhoto,
				holder.coursephoto, options);

		return convertView;
	}

	static class Holder {
		TextView course_name, progress;
		ImageView coursephoto, coursetype;
		SeekBar seekbar;
	}

	// Clamps the last visible position to the last index: a count of 4 with last visible 5 gives
	// end 3. It then sets that range on SyncImageLoader and unlocks the loader.
	public void loadImage() {
		int start = mListView.getFirstVisiblePosition();
		int end = mListView.getLastVisiblePosition();
		if (end >= getCount()) {
			end = getCount() - 1;
		}
		syncImageLoader.setLoadLimit(start, end);
		syncImageLoader.unlock();
	}

}
