/*
 * Shows the courses in the static ZixuanCourseActivity.list. Each row has the course name, the
 * study progress as text and on a SeekBar the user cannot drag, a course type badge, and a photo
 * loaded through Universal Image Loader with the options built in the constructor. Rows are reused
 * through a Holder stored in each row's tag, and each row's id is set to its position. The class
 * also holds a SyncImageLoader with its own callback, scroll listener and loadImage, which follow
 * the lock-then-release pattern used by the other adapters.
 */
package com.veldelin.ui.activity.adapter;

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

import com.veldelin.ui.activity.ZixuanCourseActivity;
import com.veldelin.ui.domain.Custom_courseInfo;
import com.veldelin.ui.util.SyncImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

import www.ysedu.com.R;

public class Custom_courseInfoAdapter extends BaseAdapter {
    /**
     * This field captures the list object that the static field holds when the adapter is created.
     * Later changes inside that same list are seen; assigning a new list to the static field
     * afterwards is not.
     */
    List<Custom_courseInfo> lists = ZixuanCourseActivity.list;
    LayoutInflater mInflater;
    ListView mListView;
    Context mContext;
    Handler handler;
    ZixuanCourseActivity scac = null;

    SyncImageLoader syncImageLoader;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public Custom_courseInfoAdapter(Context context, ListView listView,Handler handler) {

        mListView = listView;

        mInflater = LayoutInflater.from(context);
        
        syncImageLoader = new SyncImageLoader();
        this.handler=handler;
        scac=new ZixuanCourseActivity();
        mContext = context;
        // The moren drawable is shown while loading, for an empty URI and on failure. RGB_565 uses
        // 2 bytes per pixel instead of the 4 of ARGB_8888, and results are cached in memory and on
        // disk.
        options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.moren)
		.showImageForEmptyUri(R.drawable.moren)
		.imageScaleType(ImageScaleType.EXACTLY)
		.showImageOnFail(R.drawable.moren)
		.displayer(new SimpleBitmapDisplayer())
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true)
		.build();
       
    }

   
    SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

        @Override
        public void OnImageLoad(Integer t, Drawable drawable) {
            View view = mListView.findViewById(t);
            if (view != null) {
                // The ImageView is reached through the row's Holder tag, so this only works on
                // rows that getView has built.
                ImageView iv = ((Holder) view.getTag()).coursephoto;
                iv.setImageDrawable(drawable);
            }
        }

    };

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case SCROLL_STATE_IDLE:
                loadImage();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                syncImageLoader.lock();
                break;
            case SCROLL_STATE_FLING:
                syncImageLoader.lock();
                break;

            default:
                break;
            }
        }
    };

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
    private DisplayImageOptions  options;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// init configures the shared singleton before displayImage is used below. It runs for
    	// every row that is drawn.
    	imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.zixuan_item, null);

            holder = new Holder();
            holder.course_name = (TextView) convertView.findViewById(R.id.choose_organization);
            holder.progress=(TextView) convertView.findViewById(R.id.custom_choose_progress);
            holder.coursephoto = (ImageView) convertView.findViewById(R.id.custom_choose_head);
            holder.coursetype=(ImageView)convertView.findViewById(R.id.custom_choose_coursetype);
            holder.seekbar=(SeekBar) convertView.findViewById(R.id.custom_choose_sb);
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        // The position id is the key that the SyncImageLoader callback uses to find the row.
        convertView.setId(position);
        // Returning true consumes every touch event, so the SeekBar only shows progress and cannot
        // be dragged.
        holder.seekbar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

        // 课程名称显示
        String course_name = lists.get(position).courseTitle;
        holder.course_name.setText(course_name);
       
        // 课程进度显示
        int course_progress = lists.get(position).studyProgress;
        // The same value drives both views. For example, 45 shows "45%" and sets the bar's
        // progress to 45.
        holder.progress.setText(course_progress+"%");
        holder.seekbar.setProgress(course_progress);
        
        // 课程类型显示
        String course_type = lists.get(position).courseType;
        // "package" shows the number2 badge, while "normal", "threewin" and "external_link" show
        // number1. Any other type sets nothing, so a recycled row keeps its previous badge.
        if (course_type.equals("package")) {
        	holder.coursetype.setImageResource(R.drawable.studycenter_number2);
		}
        if (course_type.equals("normal")) {
        	holder.coursetype.setImageResource(R.drawable.studycenter_number1);
		}
        if (course_type.equals("threewin")) {
        	holder.coursetype.setImageResource(R.drawable.studycenter_number1);
		}
        if (course_type.equals("external_link")) {
        	holder.coursetype.setImageResource(R.drawable.studycenter_number1);
		}
        // 课程图片显示
        imageLoader.displayImage(lists.get(position).coursePhoto, holder.coursephoto, options);
        return convertView;
    }

    class Holder {
        TextView course_name;
        TextView progress;
        ImageView coursephoto;
        ImageView coursetype;
        SeekBar seekbar;
    }

    public void loadImage() {
        int start = mListView.getFirstVisiblePosition();
        int end = mListView.getLastVisiblePosition();
        // Pulls end back to the last course. For example, with 3 courses and a last visible
        // position of 4, end becomes 2.
        if (end >= getCount()) {
            end = getCount() - 1;
        }
        // The range is set before unlocking, so the SyncImageLoader has the visible bounds when it
        // is released.
        this.syncImageLoader.setLoadLimit(start, end);
        syncImageLoader.unlock();
    }

}
