/*
 * Shows an auto-scrolling banner carousel. onBindData turns IndexBanner entries into image pages
 * and indicator dots, binds them to a ViewPager and starts a timer that advances currentItem every
 * 3 seconds and posts to a Handler, which then moves the pager. A manual swipe writes the new page
 * back into currentItem, and tapping a page chooses an action from the banner's type. onBindData
 * needs onCreate and onCreateView to have run first, because it uses the context, the dot
 * container and the pager that they set.
 */
package com.veldelin.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.app.AppContext;
import com.veldelin.app.entity.IndexBanner;
import com.veldelin.ui.activity.CourseDetailActivity;
import com.veldelin.ui.activity.KnowledgebaseActivity;
import com.veldelin.ui.util.BitmapManager;
import com.veldelin.ui.util.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import www.ysedu.com.R;

public class BannerFragment extends Fragment{
	
	List<IndexBanner> mBanners;
	private ViewPager mViewPager;
	Context mContext;
	/**
	 * Holds one image per banner, with the same index as mBanners, titles and dots.
	 */
	private ImageView[] mImageViews ;
	/**
	 * Holds each banner's type string rather than a display title; the click handler compares it
	 * to choose an action.
	 */
	private String[] titles;
	private ImageView[] dots;
	private int currentItem; //当前页面
	private ScheduledExecutorService scheduledExecutorService;
	private ViewGroup mViewGroup;
	private AppContext appContext;
	ASCDialog m_ASCDialog;
	TextView m_dialog_msg_id;
	Button m_dialog_ok_btn_id;
	//切换页面
	
	    private Handler mHandler = new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	            // Runs on the looper of the thread that created the fragment, so the pager is
	            // moved there and not on the timer thread. The limit keeps every banner page alive
	            // instead of rebuilding it.
	            mViewPager.setCurrentItem(currentItem,true);
	            mViewPager.setOffscreenPageLimit(mBanners.size());
	        }  	
	    };
	    
	  @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        View customView = inflater.inflate(R.layout.binner_fragment_layout, null);
	        mViewGroup = (ViewGroup) customView.findViewById(R.id.viewGroup);
	        mViewPager = (ViewPager) customView.findViewById(R.id.viewPager);
	       
	        
	        // Stops the parent from intercepting the gesture so that horizontal swipes reach the
	        // pager; returning false leaves the event for the pager to handle.
	        mViewPager.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
	        
	        // MyPageChangeListener replaces this listener once onBindData runs.
	        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int arg0) {
					
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					mViewPager.getParent().requestDisallowInterceptTouchEvent(true);
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
	        
	        return customView;
	    }

	private ArrayList<ImageView> initBannerData(List<IndexBanner>data){
	       
		    this.mBanners = data;
	        // The bundled moren drawable is passed to BitmapManager, and each photo URL is trimmed
	        // before loadBitmap receives it.
	        Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.moren);  
			BitmapManager bitmapManager=new BitmapManager(bmp);
		
	        ArrayList<ImageView> imageList = new ArrayList<ImageView>();
	        // The array is sized to the list, so titles[i] pairs with data.get(i) and with the
	        // i-th image.
	        titles = new String[data.size()];
	        for(int i=0;i<data.size();i++){
	            ImageView imageView = new ImageView(getActivity());
	           	 bitmapManager.loadBitmap(data.get(i).photoUrl.trim(),imageView);
	           	 
	             imageView.setScaleType(ImageView.ScaleType.FIT_XY);// 设置图片宽高适配屏幕
	             imageList.add(imageView);
	             
	             // 加标题
				titles[i] = data.get(i).type;
	        }
	        return imageList;
	    }
	 public void onBindData(List<IndexBanner>data)
		{
			ArrayList<ImageView> imgList=initBannerData(data);
			this.mImageViews=imgList.toArray(new ImageView[imgList.size()]);
		        // Each banner also gets one dot of 14 by 14 pixels with 5-pixel margins, and only
		        // the first dot starts as focused.
		        dots = new ImageView[mImageViews.length];
		        for (int i = 0; i < dots.length ; i++){
			        	ImageView imageView = new ImageView(mContext);
			            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(14,14); 
			            layoutParams.setMargins(5,5,5,5); 
			            imageView.setLayoutParams(layoutParams);
			            dots[i] = imageView;
			            if(i == 0){
			    	        dots[i].setBackgroundResource(R.drawable.page_indicator_focused);
			    	    }else{
			    	        dots[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			    	    }
			            mViewGroup.addView(imageView);
	        }

	        mViewPager.setAdapter(new MyPagerAdapter());
	        mViewPager.setOnPageChangeListener(new MyPageChangeListener());
	        mViewPager.setCurrentItem((mImageViews.length) * 100, true);
	        // The timer is created once per fragment. Its first tick comes after 1 second and then
	        // one every 3 seconds, and onDestroy shuts it down.
	        if(scheduledExecutorService == null){
	            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
	            scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3, TimeUnit.SECONDS);
	        }
		}
	  @Override
	    public void onCreate(Bundle bundle) {
	        super.onCreate(bundle);
	        // The context and the application are cached here for onBindData and the click
	        // handler, which run later.
	        this.mContext = getActivity();
	        appContext = (AppContext)getActivity().getApplication();
	       
	    }

	  @Override
	    public void onDestroy() {
	        super.onDestroy();
	        // The scroll timer lives as long as the fragment; it stops with it.
	        if(scheduledExecutorService != null){
	            scheduledExecutorService.shutdownNow();
	        }
	    }

	    private class ScrollTask implements Runnable{
	        @Override
	        public void run() {
	            synchronized (mViewPager) {
	                // Wraps past the last banner, so with 3 banners 2 becomes 0. The empty message
	                // only wakes the Handler, which reads currentItem itself.
	                currentItem = (currentItem + 1) % mImageViews.length;
	                mHandler.obtainMessage().sendToTarget();
	            }
	        }
	    }

	    private class MyPagerAdapter extends PagerAdapter{
	        @Override
	        public int getCount() {
	            // One page per banner, counted from mBanners so it matches the arrays built in
	            // initBannerData.
	            return mBanners.size();
	        }

	        @Override
	        public boolean isViewFromObject(View view, Object o) {
	            return view == o;
	        }

	        @Override
	        public Object instantiateItem(View container, final int position) {
	            ((ViewPager) container).addView(mImageViews[position]);
	            
	            mImageViews[position].setOnClickListener(new View.OnClickListener() {
	                
	                @Override
	                public void onClick(View v) {
	                	// When offline, only a toast is shown. When online, the type decides:
	                	// course opens course details with linkurl as course_id, activity opens
	                	// linkurl through ACTION_VIEW, def opens the recommended-course list, and
	                	// any other type does nothing.
	                	if(appContext.isNetworkConnected()){
	    	            	if (titles[position].equals("course")) {// 课程 
	    	            		Intent intent=new Intent(getActivity(),CourseDetailActivity.class);
								// Prefixing an empty string turns linkurl into its string form; a
								// null linkurl becomes "null".
								intent.putExtra("course_id", ""+mBanners.get(position).linkurl);
								getActivity().startActivity(intent);
							} else if (titles[position].equals("activity")) {// 活动
								Intent intent=new Intent();
								intent.setAction(Intent.ACTION_VIEW);   
								// linkurl is trimmed here before Uri.parse, whereas the course
								// branch passes it unchanged.
								Uri content_url = Uri.parse(mBanners.get(position).linkurl.trim());   
						        intent.setData(content_url); 
								getActivity().startActivity(intent);
							}else if (titles[position].equals("def")) {// 推荐课程 
								Intent intent = new Intent(getActivity(), KnowledgebaseActivity.class);
				    	  		// The list screen receives type rec, a fixed title and an empty ti
				    	  		// extra.
				    	  		intent.putExtra("type", "rec");
				    	  		intent.putExtra("title", "推荐课程");
				    	  		intent.putExtra("ti", "");
								getActivity().startActivity(intent);
							}
	                	}else{
	                		UIHelper.ToastMessage(getActivity(), R.string.network_not_connected);
	                	}
	                    
	                }
	            });

	            return mImageViews[position];

	        }

	        @Override
	        public void destroyItem(View container, int position, Object object) {
	            ((ViewPager) container).removeView((View) object);
	        }

	        @Override
	        public void finishUpdate(View arg0) {
	        }

	        @Override
	        public void restoreState(Parcelable arg0, ClassLoader arg1) {
	        }

	        @Override
	        public Parcelable saveState() {
	            // Returning null here and ignoring restoreState means the adapter keeps no state
	            // across a saved-instance restore.
	            return null;
	        }

	        @Override
	        public void startUpdate(View arg0) {
	        }

	    }

	    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
	    	 private int oldPosition=0;
	        @Override
	        public void onPageScrollStateChanged(int arg0) {
	        }

	        @Override
	        public void onPageScrolled(int arg0, float arg1, int arg2) {

	        }

	        @Override
	        public void onPageSelected(int position) {
	            // Writing the selected page back lets the timer continue from where a swipe left
	            // off instead of jumping back.
	            currentItem = position;
	           
	            setImageBackground(position);
	            oldPosition=position;
	        }

	    }
	    /**
	     * Highlights the dot at the given index and clears all the others; an index outside the
	     * dots leaves every dot unfocused.
	     */
	    private void setImageBackground (int selectItems) {
	        
	        for (int i = 0; i < dots.length; i++){
	            if(i == selectItems){
	                dots[i].setBackgroundResource(R.drawable.page_indicator_focused);
	            }else{
	                dots[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
	            }
	        }
	    }
		
}
