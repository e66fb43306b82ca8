/*
 * Binds KnowledgeBaseInfo records to a ListView with a header row in front, so adapter position p
 * shows list item p-1. There are two view types, which keep the header layout and the data-row
 * layout in separate recycling pools. Data rows show a coloured publisher name, title,
 * whitespace-stripped description, service-type icon and a photo from the Universal Image Loader
 * singleton. The constructor installs the scroll listener, which locks a SyncImageLoader while the
 * list scrolls and sets the visible range and unlocks it on idle. The listener also sets
 * ASHomeActivity's static enclick flag, to false only on a fling.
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

import com.veldelin.ui.activity.ASHomeActivity;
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

public class MyListAdapter extends BaseAdapter {

	/**
	 * Holds the view type of the most recently bound row; every getView call overwrites it.
	 */
	private int currentType;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	ASHomeActivity asHo = null;
	/**
	 * Position 0 is the header (FIRST_TYPE); every other position is a data row (OTHERS_TYPE).
	 */
	private final int TYPE_COUNT = 2;
	private final int FIRST_TYPE = 0;
	private final int OTHERS_TYPE = 1;
	int selectItem = -1;
	LayoutInflater mInflater;
	SyncImageLoader syncImageLoader;
	Context mContext;
	private List<KnowledgeBaseInfo> lists;
	private com.nostra13.universalimageloader.core.DisplayImageOptions options;

	public MyListAdapter(Context context, ListView listView,
			List<KnowledgeBaseInfo> list) {
		mInflater = LayoutInflater.from(context);
		mListView = listView;
		lists = list;
		syncImageLoader = new SyncImageLoader();
		mListView.setOnScrollListener(onScrollListener);
		// The list is kept by reference, and installing the scroll listener replaces any the
		// ListView had.
		asHo = new ASHomeActivity();
		mContext = context;
		asHo = new ASHomeActivity();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.moren)
				.showImageForEmptyUri(R.drawable.moren)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnFail(R.drawable.moren)
				.displayer(new SimpleBitmapDisplayer())
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).build();
	}

	// one extra row for the header at position 0
	@Override
	public int getCount() {
		// With 10 records this reports 11 rows; with an empty list it still reports 1 row, the
		// header.
		return lists.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a record; row data is read from lists directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Together with getViewTypeCount returning 2, this makes ListView offer only a convertView
		// of the same layout, so the getTag casts below match their holder types.
		return position == 0 ? FIRST_TYPE : OTHERS_TYPE;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Gives the shared ImageLoader a default configuration from mContext before displayImage
		// runs.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

		currentType = getItemViewType(position);
		if (currentType == FIRST_TYPE) {
			// The header inflates R.layout.tag and keeps its text view in a holder; nothing in the
			// header is changed per bind.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.tag, null);
				HolderKnowledgetwo holdertwo = new HolderKnowledgetwo();
				holdertwo.bianti = (TextView) convertView
						.findViewById(R.id.MYtag);
				convertView.setTag(holdertwo);
			} else {
				HolderKnowledgetwo tag = (HolderKnowledgetwo) convertView
						.getTag();
			}

		} else {
			HolderKnowledge holder = null;
			// Views that are not reset on every bind keep the values of the record the recycled
			// row showed before.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.knowlegdebase_item,
						null);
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
				convertView.setTag(holder);
			} else {
				holder = (HolderKnowledge) convertView.getTag();
			}

			// Data rows take the list index as their id, so adapter position 3 is record 2 with
			// view id 2. imageLoadListener finds rows by this id.
			convertView.setId(position-1);
			Iterator<KnowledgeBaseInfo> it = lists.iterator();
			// Because of the break, the body runs at most once, and not at all for an empty list.
			while (it.hasNext()) {

				try {
					// A screenName equal to "null" in any case falls back to username. Names
					// longer than 9 characters keep their first 8 plus "...": 12 characters become
					// 11, while 9 stay unchanged. Any exception here, such as a null name, is
					// printed, and the row keeps its previous publisher text.
					String org = lists.get(position-1).screenName;
					if("null".equalsIgnoreCase(org)){
						org=lists.get(position-1).username;
					}
				if(org.length()>9){
					org = org.substring(0, 8)+"...";
					
				}
				holder.organization_name.setText(parseActiveReply(org, "发布"));
				}catch (Exception e) {
					e.printStackTrace();
				}
			
				String course_name = lists.get(position-1).title;
				holder.course_name.setText(course_name);

				String description = lists.get(position-1).description;
				holder.description.setText(replaceBlank(description));

				// serviceType must be non-null. "cs", "pk" and "ps" select icons one to three;
				// other values keep the recycled row's icon.
				String coursetype = lists.get(position-1).serviceType;

				if (coursetype.equals("cs")) {
					holder.coursetype
							.setImageResource(R.drawable.studycenter_number1);
				} else if (coursetype.equals("pk")) {
					holder.coursetype
							.setImageResource(R.drawable.studycenter_number2);
				} else if (coursetype.equals("ps")) {
					holder.coursetype
							.setImageResource(R.drawable.studycenter_number3);
				}
				// When the record's photo is the server's stock preview address, the app's default
				// image address is shown instead.
				if (lists
						.get(position-1).coursePhoto
						.equals("http://js.example/statc//images/market/common/course-preview.png")) {
					imageLoader.displayImage("http://stat.example/client/android/Phve/moren.png", holder.coursephoto,options);
				} else {
					imageLoader.displayImage(lists.get(position-1).coursePhoto, holder.coursephoto, options);
				}
				break;
			}

		}
		return convertView;
	}

	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
		@SuppressLint("NewApi")
		@Override
		public void OnImageLoad(Integer t, Drawable drawable) {
			View view = mListView.findViewById(t);
			if (view != null) {
				ImageView iv = ((HolderKnowledge) view.getTag()).coursephoto;
				iv.setImageDrawable(drawable);
			}
		}
	};

	/**
	 * Idle sets enclick to true and loads the visible images; touch scrolling sets it to true and
	 * locks the loader; a fling sets it to false and locks the loader.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				System.out.println("-------------2---------");
				ASHomeActivity.enclick = true;
				loadImage();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				System.out.println("-------------3---------");
				ASHomeActivity.enclick = true;
				syncImageLoader.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				ASHomeActivity.enclick = false;
				syncImageLoader.lock();
				System.out.println("-------------1---------");
				break;
			}
		}

		// Logs on every scroll callback and does nothing else.
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			System.out.println("-----------------------下拉");
		}
	};
	private ListView mListView;

	static class HolderKnowledge {
		TextView organization_name, course_name, description, btn_shoucang;
		ImageView coursephoto, coursetype;
	}

	static class HolderKnowledgetwo {
		TextView bianti;
	}

	public static SpannableString parseActiveReply(String userName,
			String content) {
		SpannableString sp = new SpannableString(userName + " " + content);
		ForegroundColorSpan span = new ForegroundColorSpan(
				Color.parseColor("#5FADC7"));
		// The span is fixed at indices 0 to 3, whatever the length of userName. For "Ann" and "发布"
		// it colours "Ann" in "Ann 发布"; for a longer name it colours only the first three
		// characters.
		sp.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}

	/**
	 * getCount includes the header, so end is clamped to lists.size(). Then the range is set on
	 * SyncImageLoader and the loader is unlocked.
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

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;

	}

	/**
	 * @功能描述 去除空格、制表符、回车、换行等空白字符
	 * @param str
	 * @return
	 */
	public String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// Any whitespace run, including tabs and newlines, is removed: "a b\nc" becomes "abc".
			// Null gives an empty string.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}
}
