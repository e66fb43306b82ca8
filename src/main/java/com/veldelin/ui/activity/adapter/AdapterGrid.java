/*
 * Fills a grid with course cells, each showing the course title and its photo loaded through
 * BitmapManager. The photo's width is set from the column width the caller passes in. Tapping a
 * cell opens CourseDetailActivity for that course's id, or shows a toast when there is no network.
 */
package com.veldelin.ui.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.app.AppContext;
import com.veldelin.app.entity.Course;
import com.veldelin.ui.activity.CourseDetailActivity;
import com.veldelin.ui.util.BitmapManager;
import com.veldelin.ui.util.UIHelper;

import java.util.List;

import www.ysedu.com.R;

public class AdapterGrid extends BaseAdapter {
	
	Context context;
	
	/**
	 * The caller's list is read in place: getCount and getView both index it directly.
	 */
	List<Course> tCourseList ;
	
	/**
	 * Overwritten on every getView call. The click listener reads tCourseList with its own final
	 * position rather than this field.
	 */
	private Course course;
	
	AppContext  appContext;
	
	/**核心图片处理类*/
	private BitmapManager bitmapManager;
	
	
	/**
	 * imageWidth is the column width passed to the constructor minus 15 px. screenHeight is never
	 * set.
	 */
	double screenHeight,imageWidth;

	/**
	 * 构造函数，传入需要显示的数据
	 */
	public AdapterGrid( Context context , List<Course> tCourseList,int width) {
		this.context = context;
		this.tCourseList = tCourseList;
		bitmapManager=new BitmapManager();
		this.appContext=(AppContext)context.getApplicationContext();
		 DisplayMetrics dm = new DisplayMetrics();  
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// With a column width of 300, imageWidth is 285.
		imageWidth=width-15;
	}
	
	

	@Override
	public int getCount() {
		return tCourseList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns null for every position, because cells take their course straight from
		// tCourseList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}



	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View mView = convertView;
		Holder holder = null;
		// A new cell gets its views looked up once and cached in a Holder. A recycled cell reuses
		// the cached Holder.
		if (convertView == null) {
			mView = LayoutInflater.from(context).inflate(R.layout.grid_item, null);
			holder = new Holder();
			holder.course_select = (LinearLayout) mView.findViewById(R.id.course_select);
			holder.icon = (ImageView) mView.findViewById(R.id.ItemImage);
			holder.tilte = (TextView) mView.findViewById(R.id.ItemText);
			mView.setTag(holder);
		} else {
			holder = (Holder)mView.getTag();
		}
		course=tCourseList.get(position);
		holder.tilte.setText(course.title);
		try{
			// trim() throws when coursePhoto is null. The catch then shows the placeholder
			// drawable and skips the width change.
			bitmapManager.loadBitmap(course.coursePhoto.trim(), holder.icon);
			photosize(holder.icon);
		}catch(Exception e){
			holder.icon.setImageResource(R.drawable.img);
		}
	    
		
	    
	    // The listener is replaced on every bind, so a recycled cell opens the course at its
	    // current position.
	    holder.course_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (appContext.isNetworkConnected()) {
					Intent intent = new Intent(context,
							CourseDetailActivity.class);
					intent.putExtra("course_id",
							tCourseList.get(position).id);
					context.startActivity(intent);
				} else {
					UIHelper.ToastMessage(context,
							R.string.network_not_connected);
				}
			}
		});
	    
	    
		return mView;
		
	}
	/**
	 * Only the width changes. The height stays whatever the layout gives it.
	 */
	private void photosize(ImageView imge) {
		ViewGroup.LayoutParams layoutParams =  imge.getLayoutParams();
		layoutParams.width=(int)imageWidth;
		imge.setLayoutParams(layoutParams);
	}
	
	static class Holder{
		LinearLayout course_select ;
		ImageView icon;
		TextView tilte;
	}

}
