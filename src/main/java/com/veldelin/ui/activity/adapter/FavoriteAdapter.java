/*
 * Lists saved courses from CollectActivity's shared list, reusing the knowledge-base row layout
 * with its collect button hidden. Each bind sets the title, a description with tabs and line
 * breaks stripped, and the photo through Universal Image Loader with the moren placeholder. Row
 * view ids equal positions so that imageLoadListener can find a row for SyncImageLoader results.
 * The scroll listener gates those results with lock() while moving and loadImage() when idle.
 * notifyDataSetChanged clears list focus before refreshing, and selectItem and setitem hold
 * positions set by callers.
 */
package com.veldelin.ui.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.ui.activity.CollectActivity;
import com.veldelin.ui.domain.FavoriteInfo;
import com.veldelin.ui.util.SyncImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Iterator;
import java.util.List;

import www.ysedu.com.R;

public class FavoriteAdapter extends BaseAdapter {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ListView mListView;
	LayoutInflater mInflater;
	SyncImageLoader syncImageLoader;
	Handler handler;
	CollectActivity asfa = null;
	Context mContext;
	private DisplayImageOptions options;
	/**
	 * Holds the list object that CollectActivity.list referenced when this adapter was built.
	 */
	List<FavoriteInfo> lists = CollectActivity.list;
	/**
	 * -1 stands for no position in both fields.
	 */
	int selectItem = -1;
	int setitem = -1;

	private boolean flag = true;

	public FavoriteAdapter(Context ctx, ListView listView, Handler handler) {
		mListView = listView;
		mInflater = LayoutInflater.from(ctx);
		syncImageLoader = new SyncImageLoader();
		this.handler = handler;
		asfa = new CollectActivity();
		mContext = ctx;
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.moren)
				// 空图片显示图片
				.showImageForEmptyUri(R.drawable.moren)
				.imageScaleType(ImageScaleType.EXACTLY)
				// 加载错误显示图片
				.showImageOnFail(R.drawable.moren)
				.displayer(new SimpleBitmapDisplayer()).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				// 加载到内存中

				.build();

	}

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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Makes sure the ImageLoader singleton is configured before displayImage is called below.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.knowlegdebase_item, null);
			holder = new Holder();
			// INVISIBLE keeps the button's space in the row layout, unlike GONE.
			convertView.findViewById(R.id.btn_shoucang).setVisibility(View.INVISIBLE);
			holder.coursephoto = (ImageView) convertView
					.findViewById(R.id.baseimage);
			holder.coursetype = (ImageView) convertView
					.findViewById(R.id.basetype);
			holder.course_name = (TextView) convertView
					.findViewById(R.id.basetitle);
			holder.description = (TextView) convertView
					.findViewById(R.id.basedesc);
			holder.new_course_name = (TextView) convertView
					.findViewById(R.id.baseorg);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		convertView.setId(position);

		// The iterator only tests that the list has at least one entry. For any position below
		// getCount the list is non-empty, so the text is set.
		Iterator<FavoriteInfo> it = lists.iterator();
		if (it.hasNext()) {
			String fa_coursename = lists.get(position).courseName;
			holder.course_name.setText(fa_coursename);
			// Tabs, newlines and carriage returns are removed, not replaced: "Intro\n\tPart"
			// becomes "IntroPart". A null description throws NullPointerException.
			String fa_description = lists.get(position).courseDescription
					.replaceAll("[\\t\\n\\r]", "");
			holder.description.setText(fa_description);

		}

		imageLoader.displayImage(lists.get(position).coursePhoto,
				holder.coursephoto, options);
		return convertView;
	}

	/**
	 * Joins name and body with a space and colours only the name. Name "Ann" and body "hi" give
	 * "Ann hi" with characters 0 to 3 in #5FADC7. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
	 * either edge of the span uncoloured.
	 */
	public static SpannableString parseActiveReply(String name, String body) {

		SpannableString sp = new SpannableString(name + " " + body);

		sp.setSpan(
				new ForegroundColorSpan(Color.parseColor("#5FADC7")), 0, name
						.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return sp;
	}

	/**
	 * Clamps the last visible position to the last data index before handing the range to the
	 * loader, then unlocks it.
	 */
	public void loadImage() {
		int start = mListView.getFirstVisiblePosition();
		int end = mListView.getLastVisiblePosition();
		if (end >= getCount()) {
			end = getCount() - 1;
		}
		syncImageLoader.setLoadLimit(start, end);
		syncImageLoader.unlock();
	}

	public class Holder {
		ImageView coursephoto, coursetype; // 课程头像
		TextView course_name;
		TextView description;
		TextView new_course_name;
		ImageView collect_delect, collect_goto;
	}

	@Override
	public void notifyDataSetChanged() {
		mListView.clearFocus();
		super.notifyDataSetChanged();
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public void setitem(int setitem) {
		this.setitem = setitem;
	}

	/**
	 * 监听listview滚动情况
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
				loadImage();
			}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 手指按住滑动
				syncImageLoader.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 抛动ScrollListView
				syncImageLoader.lock();
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * 提供一种增强Thead安全的方法，使得UI Thread加载图片的时候，监听器可以完成UI变化
	 */
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

		@Override
		public void OnImageLoad(Integer t, Drawable drawable) {
			// Finds the row by the position stored as its id. A null result means it was recycled
			// or scrolled away, and the drawable is dropped.
			View view = mListView.findViewById(t);
			if (view != null) {
				Holder viewByTag = (Holder) view.getTag();
				ImageView iv = viewByTag.coursephoto;
				iv.setImageDrawable(drawable);
			}
		}
	};

}
