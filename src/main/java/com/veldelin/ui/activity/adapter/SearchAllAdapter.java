/*
 * Binds the KnowledgeBaseInfo entries in `lists` to rows built from the knowlegdebase_item layout
 * and loads each row's course photo through SyncImageLoader. The scroll listener pauses the loader
 * while the list is moving. When scrolling stops, `loadImage` limits loading to the visible range
 * and resumes the loader. Each bound row gets its position as its view id, so the image callback
 * can find that row through `mListView.findViewById`. The favorite button and the scroll states
 * call into SearchAllActivity, so the Context passed in must be that activity.
 */
package com.veldelin.ui.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.ui.activity.SearchAllActivity;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.util.SyncImageLoader;
import com.veldelin.ui.util.UIHelper;

import java.util.Iterator;
import java.util.List;

import www.ysedu.com.R;

public class SearchAllAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mInflater;// 定义一个动态布局加载器用于从xml文件中加载布局
	/**
	 * Starts out pointing at the static `SearchAllActivity.sfinfo`, but the constructor always
	 * replaces it with the list it is given.
	 */
	List<KnowledgeBaseInfo> lists = SearchAllActivity.sfinfo;// 放置网络数据
	Handler handler;
	SyncImageLoader syncImageLoader;// 定义懒加载类
	ListView mListView;

	public SearchAllAdapter(Context context, ListView lv, List<KnowledgeBaseInfo> lists, Handler handler) {
		this.lists = lists;
		mListView = lv;
		// `onScrollListener` is already set here because field initializers run before the
		// constructor body.
		mListView.setOnScrollListener(onScrollListener);//定义一个滚动监听
		mInflater = LayoutInflater.from(context);//实例化动态布局加载器
		this.mContext = context;
		this.handler = handler;

		syncImageLoader = new SyncImageLoader();//实例化懒加载类
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself, boxed as an Integer, rather than the KnowledgeBaseInfo at
		// that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final HolderKnowledge holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.knowlegdebase_item, null);
			holder = new HolderKnowledge();
			holder.organization_name = (TextView) convertView.findViewById(R.id.baseorg);
			holder.course_name = (TextView) convertView.findViewById(R.id.basetitle);
			holder.description = (TextView) convertView.findViewById(R.id.basedesc);
			holder.coursephoto = (ImageView) convertView.findViewById(R.id.baseimage);
			holder.coursetype = (ImageView) convertView.findViewById(R.id.basetype);

			holder.btn_shoucang = (TextView) convertView.findViewById(R.id.btn_shoucang);
			convertView.setTag(holder);

		} else {
			holder = (HolderKnowledge) convertView.getTag();
		}

		// The listener is set again on every bind, so a recycled row adds the entry at its current
		// position, not the one it showed before.
		holder.btn_shoucang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((SearchAllActivity) mContext).addcourseFavorite(lists.get(position));

			}
		});
		// This id is the key that `OnImageLoad` uses to find the row once its image arrives.
		convertView.setId(position);

		// This only checks that the list is not empty; when it is empty, the recycled row keeps
		// its old text.
		Iterator<KnowledgeBaseInfo> it = lists.iterator();
		if (it.hasNext()) {
			try {
				String organization_name = lists.get(position).screenName;

				// A screen name that holds the text "null" falls back to the username.
				if ("null".equalsIgnoreCase(organization_name)) {
					organization_name = lists.get(position).username;
				}

				// Names longer than 9 characters are cut to 8 characters plus "...", so a
				// 12-character name shows as 11 characters, while a 9-character name is left
				// whole.
				if (organization_name.length() > 9) {
					organization_name = organization_name.substring(0, 8) + "...";
				}
				holder.organization_name.setText(UIHelper.parseActiveReply(organization_name, "发布"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			String course_name = lists.get(position).title;
			holder.course_name.setText(course_name);

			String description = lists.get(position).description;
			holder.description.setText(description);

			String coursetype = lists.get(position).serviceType;
			// Only "cs", "pk" and "ps" set an icon; any other value leaves whatever icon the
			// recycled view had.
			if (coursetype.equals("cs")) {
				holder.coursetype.setImageResource(R.drawable.studycenter_number1);
			}
			if (coursetype.equals("pk")) {
				holder.coursetype.setImageResource(R.drawable.studycenter_number2);
			}
			if (coursetype.equals("ps")) {
				holder.coursetype.setImageResource(R.drawable.studycenter_number3);
			}

			// The request is keyed by position, so the loaded image comes back to
			// `imageLoadListener` with the matching row id.
			syncImageLoader.loadImage(position, lists.get(position).coursePhoto, imageLoadListener);//加载头像图片

		}

		return convertView;
	}

	static class HolderKnowledge {// 定义一个内部类
		TextView organization_name;
		TextView course_name;
		ImageView coursephoto;
		ImageView coursetype;
		TextView btn_shoucang;
		TextView description;
	}

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			switch (scrollState) {
			// When scrolling stops, images for the visible rows start loading and clicks are
			// enabled again.
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://滚动停止时开始加载可见项
				loadImage();
				SearchAllActivity.enclick = true;
				break;
			// A finger drag pauses loading but leaves `enclick` true; only a fling sets it to
			// false.
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://手指拖动
				syncImageLoader.lock();
				SearchAllActivity.enclick = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING://滚动时停止加载
				syncImageLoader.lock();
				SearchAllActivity.enclick = false;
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

		@SuppressLint("NewApi")
		@Override
		public void OnImageLoad(Integer t, Drawable drawable) {
			// Returns null once the row has scrolled away or been reused with another id, and in
			// that case the drawable is dropped.
			View view = mListView.findViewById(t);
			if (view != null) {
				HolderKnowledge viewHolder = (HolderKnowledge) view.getTag();
				ImageView iv = viewHolder.coursephoto;
				iv.setImageDrawable(drawable);

			}
		}
	};

	/**
	 * 开始加载图片
	 * 
	 * mListView.getFirstVisiblePosition()获得第一个可见项的索引,mListView.
	 * getLastVisiblePosition()获得最后一个可见控件的索引
	 * 这两个方法实际是屏幕上可以显示的view数量，包含显示完全的控件和显示不完全的控件。并不包括已经滑动上去看不见的控件。
	 * 
	 */
	public void loadImage() {

		int start = mListView.getFirstVisiblePosition();
		int end = mListView.getLastVisiblePosition();
		// Keeps `end` within the list, so with 5 entries a last visible position of 6 becomes 4.
		if (end >= getCount()) {
			end = getCount() - 1;
		}

		syncImageLoader.setLoadLimit(start, end);
		// 恢复线程，开始加载网络图片
		syncImageLoader.unlock();

	}

}
