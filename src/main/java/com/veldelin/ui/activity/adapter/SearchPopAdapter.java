/*
 * Feeds a grid with one cell per category string, shown in find_cpurse_txt; the position doubles
 * as the item id.
 */
package com.veldelin.ui.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import www.ysedu.com.R;

/**
 * Grid adapter of the category popup in the course search: one cell per category name.
 */
public class SearchPopAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> list;

	public SearchPopAdapter(Context context, List<String> list) {
		mInflater = LayoutInflater.from(context);
		// The list is kept by reference, so the caller's edits appear after notifyDataSetChanged;
		// a null list fails in getCount.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only new cells are inflated, with a null parent, so the root's layout parameters are
			// ignored; a recycled cell just gets its text replaced.
			convertView = mInflater.inflate(R.layout.search_grid_item, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.find_cpurse_txt);
		text.setText(list.get(position));
		return convertView;
	}
}
