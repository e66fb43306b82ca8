/*
 * Builds the home list as three fixed channel rows, each with a title and a one-row GridView of
 * courses from the CourseList. getView picks the channel's course list by position and passes it
 * to initGridView. initGridView sizes the grid so that every course fits in one row and wraps the
 * courses in an AdapterGrid. Tapping a channel's title or its flag container opens
 * KnowledgebaseActivity, with extras that TiteOnClickListener picks by channel, when the network
 * is connected.
 */
package com.veldelin.ui.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.app.AppContext;
import com.veldelin.app.entity.Course;
import com.veldelin.app.entity.CourseList;
import com.veldelin.ui.activity.ASHomeActivity;
import com.veldelin.ui.activity.KnowledgebaseActivity;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;

import java.util.List;

import www.ysedu.com.R;

public class AsHomeAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * All three of its course lists must be non-null, because getView passes them to initGridView,
	 * which reads their size.
	 */
	CourseList mData;
	/**
	 * Scratch field: each getView call sets it for its row just before passing it to initGridView.
	 */
	private List<Course> tmpCourseList;
	/**
	 * screenW, columnWidth and horizontalSpacing are recomputed on every initGridView call.
	 */
	int screenW;//屏幕宽度
	int columnWidth;//每一列的宽度
	int horizontalSpacing;//每两列之间的间距
	private LayoutInflater listContainer;          //视图容器  
	private AppContext appContext;
	
	public AsHomeAdapter(Context context,CourseList data) {
		this.mContext = context;
		this.mData = data;
		this.listContainer = LayoutInflater.from(context);
		appContext = (AppContext)mContext.getApplicationContext();
	}
	
	
	@Override
	public int getCount() {
		// Always three rows, one for each case in getView.
		return 3;
	}


	@Override
	public Object getItem(int position) {
		return position;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.as_home_listitem, null);
			viewHolder = new ViewHolder();
			viewHolder.mHorizontalScrollView = (HorizontalScrollView) convertView.findViewById(R.id.horizontal);
			viewHolder.mGridView = (GridView) convertView.findViewById(R.id.grid);
			viewHolder.channel_more = (ImageView) convertView.findViewById(R.id.channel_more);
			viewHolder.channel_title = (TextView) convertView.findViewById(R.id.channel_title);
			viewHolder.channel_flag_container = (LinearLayout) convertView.findViewById(R.id.channel_flag_container);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		// Each row sets a title, picks its course list and gives the title and flag container a
		// listener of the same type. The type matches the position.
		switch (position) {
		case 0:
			viewHolder.channel_title.setText(R.string.tuijiankc);
			tmpCourseList = mData.getRecommandList();
			viewHolder.channel_flag_container.setOnClickListener(new TiteOnClickListener(0));
			viewHolder.channel_title.setOnClickListener(new TiteOnClickListener(0));
			break;
		case 1:
			viewHolder.channel_title.setText("精品课程");
			tmpCourseList = mData.getHotyCourseList();
			viewHolder.channel_flag_container.setOnClickListener(new TiteOnClickListener(1));
			viewHolder.channel_title.setOnClickListener(new TiteOnClickListener(1));
			break;
		case 2:
			viewHolder.channel_title.setText("全部课程");
			tmpCourseList = mData.getAllCourseList();
			viewHolder.channel_flag_container.setOnClickListener(new TiteOnClickListener(2));
			viewHolder.channel_title.setOnClickListener(new TiteOnClickListener(2));
			
			break;

		default:
			break;
		}
		
		// A new AdapterGrid and new grid measurements are built on every bind, including for
		// recycled rows.
		initGridView(viewHolder.mGridView, tmpCourseList);
		
		// The listener has an empty body, so tapping the "more" icon does nothing.
		viewHolder.channel_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		return convertView;
	}

	/**
	 * Opens KnowledgebaseActivity for a channel when the network is connected, else shows a toast.
	 */
	class TiteOnClickListener implements View.OnClickListener {

		/**
		 * The type selects which extras go into the intent. This adapter only creates types 0 to
		 * 2, so cases 3 and 4 are not reached from here.
		 */
		int type;
		
		public TiteOnClickListener(int type){
			this.type = type;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,KnowledgebaseActivity.class);
			switch (type) {
			//推荐课程
			case 0:
				// Types 0 and 1 send a type key, an empty ti and havemin 1. Types 3 and 4 send no
				// type but set ti.
				intent.putExtra("type", "rec");
				intent.putExtra("title", "推荐课程");
				intent.putExtra("ti", "");
				intent.putExtra("havemin", 1);
				if(appContext.isNetworkConnected()){
					mContext.startActivity(intent);
				}else{
					UIHelper.ToastMessage(mContext, R.string.network_not_connected);
				}
				break;
			//免费课程
			case 1:
				intent.putExtra("title", "免费课程");
				intent.putExtra("type", "free");
				intent.putExtra("ti", "");
				intent.putExtra("havemin", 1);
				if(appContext.isNetworkConnected()){
					mContext.startActivity(intent);
				}else{
					UIHelper.ToastMessage(mContext, R.string.network_not_connected);
				}
				break;
			//全部课程
			case 2:
				// Type 2 sends only a title and the URLs.indexCourse address, with none of the
				// type, ti or havemin extras.
				intent.putExtra("title", "全部网课");
				intent.putExtra("allcourseurl", URLs.indexCourse);
				if(appContext.isNetworkConnected()){
					mContext.startActivity(intent);
				}else{
					UIHelper.ToastMessage(mContext, R.string.network_not_connected);
				}
				break;
			//学习
			case 3:
				intent.putExtra("title", "学习");
				intent.putExtra("ti", "31");
				intent.putExtra("havemin", 1);
				if(appContext.isNetworkConnected()){
					mContext.startActivity(intent);
				}else{
					UIHelper.ToastMessage(mContext, R.string.network_not_connected);
				}
				break;
			//生活
			case 4:
				intent.putExtra("title", "生活");
				intent.putExtra("ti", "32");
				intent.putExtra("havemin", 1);
				if(appContext.isNetworkConnected()){
					mContext.startActivity(intent);
				}else{
					UIHelper.ToastMessage(mContext, R.string.network_not_connected);
				}
				break;

			default:
				break;
			}
		}

	}
	
	static class ViewHolder {
		HorizontalScrollView mHorizontalScrollView;//页卡成(用户滑动)
		GridView mGridView;//页卡内容
		TextView channel_title;
		ImageView channel_more; //更多titel
		LinearLayout channel_flag_container;
	}

	/**
	 * Scales an x measured against a 480-wide reference to this screen: with screenW 1080, x = 10
	 * gives 22.5.
	 */
	private float getNewX(int x) {
		return (screenW * x) / 480f;
	}
	
	private void initGridView(GridView grid, List<Course> tmpCourseList) {
		float density = mContext.getResources().getDisplayMetrics().density;
		// The cast requires mContext to be an ASHomeActivity; any other context throws
		// ClassCastException.
		screenW = ((ASHomeActivity)mContext).getWindowManager().getDefaultDisplay().getWidth();
		// Two columns' worth of screen minus 30 dp: with screenW 1080 and density 3, columnWidth
		// is 540 − 90 = 450.
		columnWidth = (int)(screenW/2 - 30 * density);
	    horizontalSpacing = (int) getNewX(10);

	    AdapterGrid adapterGrid = new AdapterGrid(mContext, tmpCourseList,columnWidth);
	    grid.setAdapter(adapterGrid);
	    
	    LinearLayout.LayoutParams params;
	    grid.setColumnWidth(columnWidth);
	    int size=tmpCourseList.size();
	    // One column per course keeps every course on a single row. The width below covers them
	    // all: 4 courses at 450 with spacing 22 give 1800 + 66 = 1866.
	    grid.setNumColumns(size);
	    grid.setHorizontalSpacing(horizontalSpacing);
	    int width=columnWidth*size+(size-1)*(horizontalSpacing);

	    // Height is chosen by exact pixel heights. 1925 is tested before the 1700–1999 range, so
	    // it gets 330 rather than 350. Any unmatched height gets 190.
	    if(AppContext.SCREEN_HEIGHT==1184){//按屏幕高度选择网格高度
	    	params=new LinearLayout.LayoutParams(width, 220);
	    } else if(AppContext.SCREEN_HEIGHT==1280){
	    	params=new LinearLayout.LayoutParams(width, 220);
	    }
	    else if(AppContext.SCREEN_HEIGHT==485){
	    	params=new LinearLayout.LayoutParams(width, 150);
	    }else if(AppContext.SCREEN_HEIGHT==1925){
	    	params=new LinearLayout.LayoutParams(width, 330);
	    }else if(AppContext.SCREEN_HEIGHT>1700&&AppContext.SCREEN_HEIGHT<1999){
	    	params=new LinearLayout.LayoutParams(width, 350);
	    }else{
	    	params=new LinearLayout.LayoutParams(width, 190);
	    }
	    grid.setLayoutParams(params);
	}
	
	
}
