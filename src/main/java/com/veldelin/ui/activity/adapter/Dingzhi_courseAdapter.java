/*
 * Binds each entry of the course list shared with DingzhiActivity into a reused row showing name,
 * study time, completed/total course count, and a progress bar with its percentage text. getView
 * fills a Holder cached on the row's tag and sets the row's id to its position. It then asks
 * SyncImageLoader for the photo, and the image callback finds the row again by that id. The scroll
 * listener calls lock() on the loader while the list is dragged or flung. Once scrolling settles,
 * it passes the visible range through loadImage(), which then calls unlock().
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldelin.ui.activity.DingzhiActivity;
import com.veldelin.ui.domain.Dingzhi_CourseInfo;
import com.veldelin.ui.util.SyncImageLoader;

import java.util.List;

import www.ysedu.com.R;

/**
 * 订制课程
 */
@SuppressLint("ParserError")
public class Dingzhi_courseAdapter extends BaseAdapter{

	ListView mListView;
	LayoutInflater mInflater;
	SyncImageLoader syncImageLoader;
	Handler handler;
	Context mContext;
	/**
	 * Holds the same List object that DingzhiActivity.dingzhiList refers to when the adapter is
	 * built. Changes to that list show after notifyDataSetChanged, but reassigning the static
	 * field later leaves this adapter on the old list.
	 */
	List<Dingzhi_CourseInfo> lists=DingzhiActivity.dingzhiList;
	public Dingzhi_courseAdapter(Context ctx,ListView listView, Handler handler) {  
		mListView=listView;  
		mInflater = LayoutInflater.from(ctx);  
		syncImageLoader = new SyncImageLoader();  
		this.handler = handler;
		this.mContext=ctx;
		
	}
	
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		// No item objects are exposed, and rows read lists directly by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;    
		if (convertView == null) {  
			convertView = mInflater.inflate(R.layout.dingzhikecheng_item, null);  
			holder = new Holder();  
			holder.org_photo = (ImageView) convertView.findViewById(R.id.custom_courseitem_orgphoto);
			holder.org_name = (TextView) convertView.findViewById(R.id.custom_course_org_name);  
			holder.studytime = (TextView) convertView.findViewById(R.id.custom_course_studytime);
			holder.studycourses = (TextView) convertView.findViewById(R.id.custom_course_studycourse);
			holder.pb_study=(ProgressBar) convertView.findViewById(R.id.bus_pb);
			holder.study_progress=(TextView)convertView.findViewById(R.id.custom_course_study_progress);
			convertView.setTag(holder);  
		} else {    
			holder = (Holder) convertView.getTag();  
		}  
		// The position doubles as the row's view id so that imageLoadListener can find this row
		// with findViewById when its image arrives.
		convertView.setId(position);      
		//机构标题
		String orgname= lists.get(position).customCourseName;
		holder.org_name.setText(orgname);

		//学习时间
		String studytime=lists.get(position).studyTime;
		holder.studytime.setText(studytime);
		
		//学习课程
		int compcourse=lists.get(position).completeCourseCount;
		int coursecount=lists.get(position).courseCount;
		holder.studycourses.setText(compcourse+"/"+coursecount);
		
		//学习进度
		String studyprogress= lists.get(position).studyProgress;
		// The number before the first '%' drives the bar: "45%" splits to ["45"] and gives 45.
		// Text that does not start with an integer makes parseInt throw NumberFormatException.
		int pro=Integer.parseInt(studyprogress.split("%")[0]);
		holder.study_progress.setText(studyprogress);
		holder.pb_study.setProgress(pro);
		// The position is passed as the key that the loader hands back to OnImageLoad as t.
		syncImageLoader.loadImage(position, lists.get(position).photoUrl, imageLoadListener);  
		return convertView;  
	}  

	public class Holder {  
		ImageView org_photo;  //机构头像
		TextView org_name;       //机构名称         
		TextView studytime;  //学习时长
		TextView studycourses;    //学习课程
		ProgressBar pb_study;//学习进度条
		TextView study_progress;//学习进度数字
	}    

	public void loadImage() {  
		int start = mListView.getFirstVisiblePosition();  
		int end = mListView.getLastVisiblePosition();  
		// getLastVisiblePosition can reach past the last data index, for example with a footer
		// row. With 8 items and a last visible position of 8, end becomes 7.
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
			// Returns null once the row has been recycled to another position and its id changed,
			// and the drawable is then dropped.
			View view = mListView.findViewById(t);  
			if(view!=null){   
				Holder viewByTag = (Holder)view.getTag();  
				ImageView iv = viewByTag.org_photo;   
				iv.setImageDrawable(drawable);  
			}
		}
	};  

}
