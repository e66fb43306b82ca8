/*
 * Shows the price-search results held in `SearchByPriceResultActivity.list` using the same row
 * layout, name truncation, type icons and paused image loading as the general search list. Row ids
 * equal positions so that `imageLoadListener` can find rows whose photos have finished loading.
 * Scroll states also switch the activity's static `enclick` flag. The Context must be a
 * SearchByPriceResultActivity, because it is cast and used for adding favorites.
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

import com.veldelin.ui.activity.SearchByPriceResultActivity;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.util.SyncImageLoader;
import com.veldelin.ui.util.UIHelper;

import java.util.Iterator;
import java.util.List;

import www.ysedu.com.R;

public class SearchByPricesAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mInflater;
	Handler handler;
	SyncImageLoader syncImageLoader;// 定义懒加载类
	/**
	 * Shares the static result list directly; no constructor replaces it, so changes the activity
	 * makes to that list show up here after `notifyDataSetChanged`.
	 */
	List<KnowledgeBaseInfo> lists = SearchByPriceResultActivity.list;// 网络数据
	private ListView mListView;

	public SearchByPricesAdapter(Context context, ListView lv, Handler handler) {
		mListView = lv;
		mInflater = LayoutInflater.from(context);
		mListView.setOnScrollListener(onScrollListener);
		syncImageLoader = new SyncImageLoader();
		this.handler = handler;
		askb = new SearchByPriceResultActivity();
		this.mContext = context;
		// The instance created on the line above is discarded here; the favorite handler uses the
		// hosting activity. A Context of any other type throws ClassCastException.
		askb = (SearchByPriceResultActivity) mContext;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers get null and id 0 for every position, so item lookups have to go through `lists`
		// directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.knowlegdebase_item, null);
			holder = new Holder();
			holder.organization_name = (TextView) convertView.findViewById(R.id.baseorg);
			holder.course_name = (TextView) convertView.findViewById(R.id.basetitle);
			holder.description = (TextView) convertView.findViewById(R.id.basedesc);
			holder.coursephoto = (ImageView) convertView.findViewById(R.id.baseimage);
			holder.coursetype = (ImageView) convertView.findViewById(R.id.basetype);
			holder.btn_shoucang = convertView.findViewById(R.id.btn_shoucang);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.btn_shoucang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				askb.addcourseFavorite(lists.get(position));
			}
		});
		convertView.setId(position);

		// Only checks that the list is non-empty before filling the row.
		Iterator<KnowledgeBaseInfo> it = lists.iterator();
		if (it.hasNext()) {
			try {
				String organization_name = lists.get(position).screenName;

				if ("null".equalsIgnoreCase(organization_name)) {
					organization_name = lists.get(position).username;
				}

				// A name longer than 9 characters becomes its first 8 characters plus "...".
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
			// Values other than "cs", "pk" and "ps" keep the recycled row's icon.
			if (coursetype.equals("cs")) {
				holder.coursetype.setImageResource(R.drawable.studycenter_number1);
			}
			if (coursetype.equals("pk")) {
				holder.coursetype.setImageResource(R.drawable.studycenter_number2);
			}
			if (coursetype.equals("ps")) {
				holder.coursetype.setImageResource(R.drawable.studycenter_number3);
			}

			syncImageLoader.loadImage(position, lists.get(position).coursePhoto, imageLoadListener);
		}
		return convertView;

	}

	static class Holder {
		TextView organization_name;
		TextView course_name;
		ImageView coursephoto;
		ImageView coursetype;
		View btn_shoucang;
		TextView description;
	}

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				loadImage();
				SearchByPriceResultActivity.enclick = true;
				break;
			// Unlike the general search adapter, a plain finger drag also disables clicks here.
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 手指拖动
				syncImageLoader.lock();
				SearchByPriceResultActivity.enclick = false;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 滚动加载停止执行
				syncImageLoader.lock();
				SearchByPriceResultActivity.enclick = false;
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	int selectItem = -1;

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public void loadImage() {
		int start = mListView.getFirstVisiblePosition();
		int end = mListView.getLastVisiblePosition();
		// Clamps the last visible position to the last valid index before it is passed as the load
		// limit.
		if (end >= getCount()) {
			end = getCount() - 1;
		}
		syncImageLoader.setLoadLimit(start, end);// 设置加载图片的可见项
		syncImageLoader.unlock();// 恢复加载线程，加载网络图片
	}

	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

		@SuppressLint("NewApi")
		@Override
		public void OnImageLoad(Integer t, Drawable drawable) {
			// Finds the row by the position id set in `getView`; rows no longer on screen are
			// skipped.
			View view = mListView.findViewById(t);
			if (view != null) {
				Holder viewHolder = (Holder) view.getTag();
				ImageView iv = viewHolder.coursephoto;
				iv.setImageDrawable(drawable);

			}
		}
	};
	/**
	 * Its null initializer runs before the constructor body, so the constructor's assignment is
	 * the value that remains.
	 */
	SearchByPriceResultActivity askb = null;
}
