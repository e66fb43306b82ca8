/*
 * Shows each category from DingzhiDetailActivity's shared list as a row whose icon marks whether
 * it has subcategories. Tapping the icon of a category with children broadcasts its categoryId
 * under the action "fenleiBrocast". Otherwise a short toast says the category has no
 * subcategories.
 */
package com.veldelin.ui.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.ui.activity.DingzhiDetailActivity;
import com.veldelin.ui.domain.Dingzhifenlei;

import java.util.List;

import www.ysedu.com.R;

/**
 * 订制课程
 */
public class DingzhifenleiAdapter extends BaseAdapter{

	Context mContext;
	LayoutInflater mInflater;
	List<Dingzhifenlei> list=DingzhiDetailActivity.dingzhifenleilist;
	public DingzhifenleiAdapter(Context ctx) {  
		mInflater = LayoutInflater.from(ctx);  
		mContext=ctx;
	}
	
	@Override
	public int getCount() {
		return list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so no state carries
		// over between rows.
		View view = mInflater.inflate(R.layout.dingzhi_popwindow_item, null);
		TextView course_name=(TextView) view.findViewById(R.id.tv_fenlei);
		String name=list.get(position).categoryName;
		course_name.setText("    "+name);
		ImageView imageView=(ImageView)view.findViewById(R.id.image);
		// The first row's icon is hidden, and an invisible view receives no taps, so row 0 never
		// sends the broadcast.
		if(position==0){
			imageView.setVisibility(View.INVISIBLE);
		}
		if(list.get(position).isHasChildren()){
			imageView.setBackgroundResource(R.drawable.can);
		}else{
			imageView.setBackgroundResource(R.drawable.cannot);
			
		}
		//实现点击事件
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(list.get(position).isHasChildren()){
					Intent intent=new Intent();
					intent.setAction("fenleiBrocast");
					// position is final, so the listener reads whatever entry sits at that index
					// when the click happens.
					intent.putExtra("categoryId", list.get(position).categoryId);
					mContext.sendBroadcast(intent);
				}
				else{
					Toast.makeText(mContext, "该分类下没有子类", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		return view;
	}  


}
