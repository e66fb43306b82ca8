/*
 * Shows organisations from a list given to the constructor. Each row has a screen name, a "领域:"
 * line of its topic names and a logo from SyncImageLoader. getView caches views in Holders, stores
 * the position as the row id and requests the logo keyed by that position, which imageLoadListener
 * uses to reach the row. The scroll listener locks the loader during drag or fling and calls
 * loadImage() for the visible range when idle. It also sends what=11 to the handler whenever the
 * last row is visible.
 */
package com.veldelin.ui.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.app.entity.FindCourseByOrganizationBean;
import com.veldelin.ui.activity.SearchByJiGou;
import com.veldelin.ui.util.SyncImageLoader;

import java.util.List;

import www.ysedu.com.R;

/**
 * 找机构  适配器
 */
public class FindOrgAdapter extends BaseAdapter{

	ListView mListView;
	LayoutInflater mInflater;
	Context mContext;
	Handler handler;
	SyncImageLoader syncImageLoader;
	/**
	 * Replaced in the constructor by the list argument, so this static initial value is
	 * overwritten before any use.
	 */
	List<FindCourseByOrganizationBean> lists=SearchByJiGou.sfinfo;
	
	public FindOrgAdapter(Context ctx,ListView listView, List<FindCourseByOrganizationBean> lists, Handler handler) {  
		this.lists=lists;  
		mListView=listView;  
		mInflater = LayoutInflater.from(ctx);
		mContext = ctx;
		this.handler = handler;
		syncImageLoader = new SyncImageLoader();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, rather than the bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holders holder;  
		if (convertView == null) {  
			convertView = mInflater.inflate(R.layout.findorg_item, null);  
			holder = new Holders();  
			holder.name = (TextView) convertView.findViewById(R.id.org_name);      //机构名称  
			holder.image = (ImageView) convertView.findViewById(R.id.org_image);
			holder.lingyu=(TextView) convertView.findViewById(R.id.lingyu);  //领域
			convertView.setTag(holder);  
		} else {    
			holder = (Holders) convertView.getTag();  
		}
		convertView.setId(position);
		//名称
		String name=lists.get(position).screenName;
		holder.name.setText(name);
		//机构所属的领域
		List<String> list=lists.get(position).topicNames;
		// Each topic is followed by a space: ["Art", "Music"] gives "Art Music ", shown as "领域:Art
		// Music ". An empty list leaves just the prefix, and a null list throws
		// NullPointerException.
		StringBuffer buffer=new StringBuffer();
		for(int i=0;i<list.size();i++){
			buffer.append(list.get(i)+" ");
		}
		Log.i("FindOrg",buffer.toString() );
		holder.lingyu.setText("领域:"+buffer);
		 syncImageLoader.loadImage(position, lists.get(position).photoURL, imageLoadListener);  
		return convertView;
	}

	class Holders {  

		TextView name;			  //机构的名称 
		ImageView image;         //机构的logo
		TextView lingyu; //机构所属领域
	}  

	public void loadImage() {  
		int start = mListView.getFirstVisiblePosition();  
		int end = mListView.getLastVisiblePosition();  
		// With 12 items and a last visible position of 12, such as a footer row, end becomes 11.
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
			 // Checked on every scroll state change, including touch and fling, so the handler can
			 // get message 11 several times while the last row stays visible.
			 if(view.getLastVisiblePosition()==view.getCount()-1){
		        	Message msg = new Message();
		        	msg.what = 11; //加载更多
		        	handler.sendMessage(msg);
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
            // Null once no row carries id t any more, so a late image is not drawn into a row
            // reused for another position.
            View view = mListView.findViewById(t);
            if(view!=null){
            	Holders viewByTag=(Holders) view.getTag();
            	ImageView iv_head=viewByTag.image; //机构的logo
                iv_head.setImageDrawable(drawable);
            }
		}
	};  
}
