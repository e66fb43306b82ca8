/*
 * Builds a fixed seven-row settings menu from two parallel arrays. Position 3 is a blank separator
 * inflated from study_line, and every other row shows a label with an icon drawn as its
 * background.
 */
package com.veldelin.ui.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import www.ysedu.com.R;

public class Study_centerAdapter extends BaseAdapter {

	private Context cx;
	/**
	 * Both arrays have seven entries and must stay aligned by index; index 3 holds the separator's
	 * blank name and a zero icon, and neither is ever read.
	 */
	private static final String[] names = { "意见反馈", "关于我们", "新手引导", "  ", "清理缓存", "网络设置", "检查更新" };
	private static final int[] namesphoto = { R.drawable.yijianfankui, R.drawable.guangyuwomen, R.drawable.xinshouyindao,
			 0,R.drawable.qinglihuancun, R.drawable.network, R.drawable.update };
	
	private final int TYPE_COUNT = 2;
	private final int FIRST_TYPE = 0;
	private final int OTHERS_TYPE = 1;
	
	private int currentType;

	public Study_centerAdapter(Context cx) {

		this.cx = cx;
	}

	@Override
	public int getCount() {

		return names.length;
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
	public int getViewTypeCount() {
		
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		
		// Two view types keep the separator layout from being recycled into a normal row, which
		// has no tag for the holder to read.
		if(position == 3){
			
			return FIRST_TYPE;
		}
		return OTHERS_TYPE;

	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderView1 hv1 = null;
		HolderView hv2 = null;
		currentType = getItemViewType(position);
		
		if(currentType == FIRST_TYPE){
			
			if (convertView == null) {
				hv1 = new HolderView1();
				convertView = View.inflate(cx, R.layout.study_line, null);

			} else {

				hv1 = (HolderView1) convertView.getTag();

			}
			
		}else{
			
			if (convertView == null) {
				hv2 = new HolderView();
				convertView = View.inflate(cx, R.layout.studycenter_item, null);
				hv2.name = (TextView) convertView.findViewById(R.id.tv_item);
				hv2.namephoto = (TextView) convertView.findViewById(R.id.avdvdvd);
				convertView.setTag(hv2);
			} else {

				hv2 = (HolderView) convertView.getTag();

			}
			
			hv2.name.setText(names[position]);
			// Sets the icon as a background, not an image, on the TextView at the same index as
			// the label.
			hv2.namephoto.setBackgroundResource(namesphoto[position]);
			
		}
		return convertView;
	}

	private class HolderView {

		TextView name;
		TextView namephoto;

	}
	private class HolderView1 {

		TextView name1;

	}
}
