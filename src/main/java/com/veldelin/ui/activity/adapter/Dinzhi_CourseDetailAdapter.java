/*
 * Binds each course from DingzhiDetailActivity's shared detail list into a row with a title,
 * percentage text, a read-only progress seek bar and a course-type badge. Course photos go through
 * Universal Image Loader with the options built in the constructor. Those options show the moren
 * drawable as the placeholder, for an empty URI and on failure, and cache in memory and on disk.
 * The adapter also keeps a SyncImageLoader, which the scroll listener locks during drag or fling
 * and reopens for the visible range via loadImage() when idle. Its imageLoadListener finds rows
 * through the position stored as each row's view id.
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

/**
 * 订制课程
 */
@SuppressLint({ "ParserError", "ParserError", "ParserError", "ParserError" })
public class Dinzhi_CourseDetailAdapter extends BaseAdapter{
	private ImageLoader imageLoader = ImageLoader.getInstance();
	ListView mListView;
	LayoutInflater mInflater;
	SyncImageLoader syncImageLoader;
	Handler handler;
	Context mContext;
	private DisplayImageOptions options;
	// Bound to the list object the static field holds when the adapter is created.
	List<Custom_courseDetailInfo> lists=DingzhiDetailActivity.all_courseDetailList;
	public Dinzhi_CourseDetailAdapter(Context ctx,ListView listView, Handler handler) {  
		mListView=listView;  
		mInflater = LayoutInflater.from(ctx);  
		syncImageLoader = new SyncImageLoader();  
		this.handler = handler;
		this.mContext=ctx;
		// RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, which halves bitmap
		// memory but drops alpha.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.moren)
		// 空图片显示图片
		.showImageForEmptyUri(R.drawable.moren)
		.imageScaleType(ImageScaleType.EXACTLY)
		// 加载错误显示图片
		.showImageOnFail(R.drawable.moren)
		.displayer(new SimpleBitmapDisplayer()).cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)// 加载到内存中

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
	@SuppressLint("ParserError")
	public View getView(int position, View convertView, ViewGroup parent) {
		// Runs before displayImage on every bind so the singleton loader is configured before its
		// first use. Later calls find it already initialised.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		Holder holder;    
		if (convertView == null) {  
			convertView = mInflater.inflate(R.layout.zixuan_item, null);  
			holder = new Holder();  
			holder.course_name = (TextView) convertView.findViewById(R.id.choose_organization);  
			holder.progress = (TextView) convertView.findViewById(R.id.custom_choose_progress);    
			holder.coursephoto = (ImageView) convertView.findViewById(R.id.custom_choose_head);
			holder.coursetype = (ImageView) convertView.findViewById(R.id.custom_choose_coursetype);
			holder.seekbar=(SeekBar)convertView.findViewById(R.id.custom_choose_sb);
			convertView.setTag(holder);  
		} else {    
			holder = (Holder) convertView.getTag();  
		}  
		convertView.setId(position);      
		// Returning true consumes every touch, so the user can't drag the bar and it only displays
		// progress. A new listener is attached on each bind.
		holder.seekbar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		//课程标题
		String name= lists.get(position).courseTitle;
		holder.course_name.setText(name);
		//学习进度
		int progress=lists.get(position).studyProgress;
		// studyProgress is an int percentage: 60 shows "60%" and moves the bar to 60.
		holder.progress.setText(progress+"%");
		holder.seekbar.setProgress(progress);
		String type_course=lists.get(position).courseType;
		// "package" gets studycenter_number2, while "normal", "threewin" and "external_link" get
		// studycenter_number1. Any other value leaves whatever badge the recycled row last showed,
		// and a null courseType throws NullPointerException here.
		if(type_course.equals("package")){
			holder.coursetype.setImageResource(R.drawable.studycenter_number2);
		}
		if(type_course.equals("normal")){
			holder.coursetype.setImageResource(R.drawable.studycenter_number1);
		}
		if(type_course.equals("threewin")){
			holder.coursetype.setImageResource(R.drawable.studycenter_number1);
		}
		if(type_course.equals("external_link")){
			holder.coursetype.setImageResource(R.drawable.studycenter_number1);
		}
		
		//图片缓存
		imageLoader.displayImage(lists.get(position).coursePhoto, holder.coursephoto, options);
		return convertView;  
	}  

	static class Holder {  
		ImageView coursephoto,coursetype;  //课程头像
		TextView course_name,progress;
		SeekBar seekbar;
	}    

	public void loadImage() {  
		int start = mListView.getFirstVisiblePosition();  
		int end = mListView.getLastVisiblePosition();  
		// Clamps end to the last data index: with 5 items and a last visible position of 5, end
		// becomes 4.
		if(end >= getCount()){
			end = getCount() -1;
		}
		syncImageLoader.setLoadLimit(start, end);
		syncImageLoader.unlock();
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
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:  //手指按住滑动
				syncImageLoader.lock();  
				break;  
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:  //抛动ScrollListView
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
			// A null result means no row currently carries this id, so nothing is set.
			View view = mListView.findViewById(t);  
			if(view!=null){   
				Holder viewByTag = (Holder)view.getTag();  
				ImageView iv = viewByTag.coursephoto;   
				iv.setImageDrawable(drawable);  
			}
		}
	};  

}
