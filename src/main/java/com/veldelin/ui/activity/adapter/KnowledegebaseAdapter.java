/*
 * Binds a list of KnowledgeBaseInfo records to ListView rows. Each row gets a title, a description
 * with its whitespace removed, a service-type icon and a photo shown through the Universal Image
 * Loader singleton. The constructor installs the adapter's scroll listener on the same ListView,
 * so scroll state drives a SyncImageLoader: touching and flinging lock it, and going idle hands it
 * the visible range and unlocks it. The listener also writes the static enclick flag of
 * KnowledgebaseActivity. The favourite button calls back into the hosting activity, so the context
 * must be a KnowledgebaseActivity.
 */
package com.veldelin.ui.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.ui.activity.KnowledgebaseActivity;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.util.SyncImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import www.ysedu.com.R;

public class KnowledegebaseAdapter extends BaseAdapter {
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	KnowledgebaseActivity askb = null;
	int selectItem =-1;
	LayoutInflater mInflater;
	SyncImageLoader syncImageLoader;
	Context mContext;
	List<KnowledgeBaseInfo> lists;
	private com.nostra13.universalimageloader.core.DisplayImageOptions options;
	/**
	 * Of the three scroll states, only a fling sets enclick to false. Idle loads the visible
	 * images and touch scrolling locks the loader, and both set enclick back to true.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				System.out.println("-------------------2------------------");
				loadImage();
				KnowledgebaseActivity.enclick  = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				System.out.println("-------------------3------------------");
				syncImageLoader.lock();
				KnowledgebaseActivity.enclick  = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				syncImageLoader.lock();
				KnowledgebaseActivity.enclick  = false;
				System.out.println("-------------------1------------------");
				break;
			}
		}
	};

	/**
	 * Finds a row by its view id, which getView sets to the row's position, and puts the drawable
	 * into that row's photo. Rows that are off screen return null and are skipped.
	 */
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
		@SuppressLint("NewApi")
		@Override
		public void OnImageLoad(Integer t, Drawable drawable) {
			View view = mListView.findViewById(t);
			if (view != null) {
				ImageView iv = ((HolderKnowledge)view.getTag()).coursephoto;
				iv.setImageDrawable(drawable);
			}
		}
	};
	private ListView mListView;

	/**
	 * The list is kept by reference, so changes made to it by the caller appear after
	 * notifyDataSetChanged. Installing the scroll listener here replaces any scroll listener the
	 * ListView already had.
	 */
	public KnowledegebaseAdapter(Context context, ListView listView, List<KnowledgeBaseInfo> lists){
		mListView = listView;
		mInflater = LayoutInflater.from(context);
		mListView.setOnScrollListener(onScrollListener);
		syncImageLoader = new SyncImageLoader();
		this.lists = lists;
		askb = new KnowledgebaseActivity();
		mContext = context;
		askb = new KnowledgebaseActivity();
 		// The stub shown while loading, the empty-URI image and the failure image are all
 		// R.drawable.moren. Images are scaled to fit the view exactly, cached on disk and in
 		// memory, and decoded as RGB_565, which uses two bytes per pixel.
 		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.moren)
				.showImageForEmptyUri(R.drawable.moren)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnFail(R.drawable.moren)
				.displayer(
						new SimpleBitmapDisplayer())
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).build();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are never served through getItem or getItemId; every read goes straight to lists
		// by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Gives the shared ImageLoader a default configuration built from mContext before
		// displayImage is used below.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

		HolderKnowledge holder = null;
		// Only a fresh row inflates its views and creates a holder; a recycled row gets its holder
		// back through getTag. So anything not set on every bind keeps the value from the row it
		// showed before.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.knowlegdebase_item, null);
			holder = new HolderKnowledge();
			holder.organization_name = (TextView) convertView
					.findViewById(R.id.baseorg);
			holder.course_name = (TextView) convertView
					.findViewById(R.id.basetitle);
			holder.description = (TextView) convertView
					.findViewById(R.id.basedesc);
			holder.coursephoto = (ImageView) convertView
					.findViewById(R.id.baseimage);
			holder.coursetype = (ImageView) convertView
					.findViewById(R.id.basetype);
			holder.btn_shoucang=(TextView)convertView.findViewById(R.id.btn_shoucang);
			convertView.setTag(holder);
		} else {
			holder = (HolderKnowledge) convertView.getTag();
		}
		// The listener is replaced on every bind so that a recycled row favourites the item at its
		// current position. The cast requires mContext to be a KnowledgebaseActivity.
		holder.btn_shoucang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 ((KnowledgebaseActivity)mContext).addcourseFavorite(lists.get(position));
			}
		});
		convertView.setId(position);
		// Because of the break, the body runs at most once, and not at all for an empty list. It
		// reads from lists.get(position), not from the iterator.
		Iterator<KnowledgeBaseInfo> it = lists.iterator();
		while (it.hasNext()) {
			String course_name = lists.get(position).title;
			holder.course_name.setText(course_name);

			String description = lists.get(position).description;
			holder.description.setText(replaceBlank(description));

			// serviceType must be non-null. "cs", "pk" and "ps" select icons one to three; any
			// other value leaves the icon the recycled row last showed.
			String coursetype = lists.get(position).serviceType;

			if (coursetype.equals("cs")) {
				holder.coursetype.setImageResource(R.drawable.studycenter_number1);
			} else if (coursetype.equals("pk")) {
				holder.coursetype.setImageResource(R.drawable.studycenter_number2);
			} else if (coursetype.equals("ps")) {
				holder.coursetype
						.setImageResource(R.drawable.studycenter_number3);
			}
			// the server's placeholder preview is swapped for the app's default image
			if (lists.get(position).coursePhoto
					.equals("http://js.example/statc//images/market/common/course-preview.png")) {
				imageLoader.displayImage("http://stat.example/client/android/Phve/moren.png", holder.coursephoto,options);
			} else {
				imageLoader.displayImage(lists.get(position).coursePhoto, holder.coursephoto, options);
			}
			break;
		}

		return convertView;
	}

	static class HolderKnowledge {
		TextView organization_name, course_name, description, btn_shoucang;
		ImageView coursephoto, coursetype;
	}

	/**
	 * Clamps the last visible position to the last adapter index, so a count of 5 with last
	 * visible 6 gives end 4. It then passes the range to SyncImageLoader and unlocks it after a
	 * scroll lock.
	 */
	public  void loadImage() {
		int start = mListView.getFirstVisiblePosition();
		int end = mListView.getLastVisiblePosition();
		if (end >= getCount()) {
			end = getCount() - 1;
		}
		syncImageLoader.setLoadLimit(start, end);
		syncImageLoader.unlock();
	}

	/**
	 * Joins name and content with a space and colours the name only: for "Ann" and "posted" the
	 * span covers 0 to 3. userName must be non-null because its length sets the span end.
	 */
	public static SpannableString parseActiveReply(String userName, String content) {
	
		
		SpannableString sp = new SpannableString(userName+ " " + content);
		
		ForegroundColorSpan span = new ForegroundColorSpan(
				Color.parseColor("#5FADC7"));
	   sp.setSpan(span, 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
		return sp;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	
	}
	
	/**
	* @功能描述 去除空格、制表符、回车、换行等空白字符
	* @param str
	* @return
	*/
	public  String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// The \s* branch matches any run of whitespace, including tabs and newlines, so "a
			// b\tc\n" becomes "abc". A null input gives an empty string.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

}
