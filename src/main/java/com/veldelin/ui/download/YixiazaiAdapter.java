/*
 * Backs a list of downloaded course items read from a database Cursor. It builds one row per
 * cursor position, showing a type icon, the title, the size and a view-count button. Each row's
 * delete button removes the item's local files and its database record on a background thread,
 * then sends message code 6 to the caller's Handler. setSelectItem switches all rows between an
 * edit mode, which shows the delete button, and a normal mode, which shows the arrow and the
 * count.
 */
package com.veldelin.ui.download;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;

import www.ysedu.com.R;

public class YixiazaiAdapter extends BaseAdapter{
	long oldtimes;
	Dao dao;
	private LayoutInflater inflater;
	private Context context;
	private Cursor cursor;
	private RelativeLayout pageLayout;
	Handler handler;
	/**
	 * When true, rows show the delete button and hide the arrow and the view-count button; it is
	 * set through setSelectItem and read each time a row is built.
	 */
	boolean flag;
	DownloadService ds;
	public YixiazaiAdapter(Context context,Cursor cursor,Handler handler,Dao dao){
		super();
		this.context=context;
		this.cursor = cursor;
		this.handler = handler;
		this.dao = dao;
		this.inflater=LayoutInflater.from(this.context);
		
	}

	@Override
	public int getCount() {
		return this.cursor.getCount();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		try{
			// The cursor is moved to this row first, because every getString and getInt call below
			// reads from the current position.
			this.cursor.moveToPosition(position);
			// A fresh row is inflated on every call and convertView is ignored, so each row's
			// icons, texts and visibility are set from scratch.
			this.pageLayout=(RelativeLayout) inflater.inflate(R.layout.yixiazai_item, null);
			ImageView img_type=(ImageView) pageLayout.findViewById(R.id.coursephoto);
			TextView tv_title=(TextView) pageLayout.findViewById(R.id.coursetitle);
			TextView tv_count=(TextView) pageLayout.findViewById(R.id.count);
			ImageView img_jiantou = (ImageView) pageLayout.findViewById(R.id.jiantou);
			Button btn_times =(Button)pageLayout.findViewById(R.id.course_view_times_tv);
			//按钮的显示 
			String course_name =cursor.getString(7);
			Button course_del = (Button) pageLayout.findViewById(R.id.course_del);
			// Column 12 holds the view count: 0 selects the "times no" icon and any other value
			// selects the normal icon; -1 is later shown as 无限次 (unlimited).
			if(cursor.getInt(12)==0){
				btn_times.setBackgroundResource(R.drawable.activity_course_content_times_no_icon);
			}else{
				btn_times.setBackgroundResource(R.drawable.activity_course_content_times_icon);
			}
			try{
				String contentType = cursor.getString(17);
				// Only the value document gets the PDF icon; video, any other value, null and
				// empty all get the video icon.
				if(contentType!=null&&!"".equals(contentType)){
					if(contentType.equals("document")){
						img_type.setImageResource(R.drawable.activity_course_detail_content_layout_lv_item_pdf_icon);
					}else if(contentType.equals("video")){
						img_type.setImageResource(R.drawable.activity_course_detail_content_layout_lv_item_flv_icon);
					}else{
						img_type.setImageResource(R.drawable.activity_course_detail_content_layout_lv_item_flv_icon);
					}
				}else{
					img_type.setImageResource(R.drawable.activity_course_detail_content_layout_lv_item_flv_icon);
				}
			}catch(Exception e){
				e.printStackTrace();
				if(this.cursor!=null){
					this.cursor.close();
				}
			}
			tv_title.setText(course_name);
			// Column 3 is formatted as a byte count; for example, 1536 becomes 1.50K.
			tv_count.setText(FormetFileSize(cursor.getInt(3)));
			//设置观看次数
			if(cursor.getInt(12)==-1){
				btn_times.setText("无限次");
			}else{
				btn_times.setText(cursor.getInt(12)+"");
			}
			course_del.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The cursor is shared with getView, so column 8 is read here, on the UI
					// thread, right after moving back to this row.
					cursor.moveToPosition(position);
					final String id=cursor.getString(8);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Both the bare id file and the id.pdf file are removed when they
							// exist, so either kind of download is cleared before the database row
							// goes.
							File file = new File("/mnt/sdcard/unifigance/video/" + id);
							if(file!=null&&file.exists()){
								file.delete();
							}
							File file2= new File("/mnt/sdcard/unifigance/video/"+id+".pdf");
							if(file2!=null&&file2.exists()){
								file2.delete();
							}
							dao.deleteone(id);
							Message msg = new Message();
							// Code 6 is sent only after both files and the record are deleted, so
							// whatever handles it finds the row already gone from the database.
							msg.what=6;
							handler.sendMessage(msg);
						}
					}).start();
				}
			});
			if(flag){
				pageLayout.findViewById(R.id.course_del).setVisibility(View.VISIBLE);
				img_jiantou.setVisibility(View.INVISIBLE);
				btn_times.setVisibility(View.INVISIBLE);
			}else{
				pageLayout.findViewById(R.id.course_del).setVisibility(View.INVISIBLE);
				img_jiantou.setVisibility(View.VISIBLE);
				btn_times.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			e.printStackTrace();
			if(this.cursor!=null){
				this.cursor.close();
			}
		}
		return pageLayout;
	}
	public String FormetFileSize(long fileS) {
		// The pattern drops a zero integer part, so 0 formats as .00B and 512 as 512.00B; each
		// unit step is a power of 1024.
		DecimalFormat df = new DecimalFormat("#.00"); 
		String fileSizeString = "";
		if(fileS<1024){
			fileSizeString = df.format((double) fileS) + "B";
		}
		else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}
	
	public void setSelectItem(Boolean flag){
		this.flag = flag;
	}
}
