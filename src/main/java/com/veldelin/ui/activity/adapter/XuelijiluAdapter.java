/*
 * Shows title, end time and study length for each Xuelijilu row. The rows come straight from the
 * static list in StudyRecordActivity, which getView reads directly instead of going through
 * getItem.
 */
package com.veldelin.ui.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.ui.activity.StudyRecordActivity;
import com.veldelin.ui.domain.Xuelijilu;

import java.util.List;

import www.ysedu.com.R;

/**
 * Rows of the study record list, read from the shared list in StudyRecordActivity.
 */
public class XuelijiluAdapter extends BaseAdapter {
	/**
	 * The list is taken when the adapter is built. If StudyRecordActivity later assigns a new list
	 * to that field, this adapter keeps the old one; edits to the same list show after
	 * notifyDataSetChanged.
	 */
	List<Xuelijilu> lists = StudyRecordActivity.list;
	LayoutInflater mInflater;

	// The caller's ListView is always null and its handler is not needed here; neither is used.
	public XuelijiluAdapter(Context context, ListView listView, Handler handler) {
		mInflater = LayoutInflater.from(context);
	}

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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// findViewById runs once per inflated row; recycled rows reuse the Holder stored in the
		// tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.xuexijilu_item, null);
			holder = new Holder();
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.kechengming = (TextView) convertView.findViewById(R.id.kechengming);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// All three texts are set every time, so a recycled row never keeps the previous row's
		// values.
		Xuelijilu xuelijilu = lists.get(position);
		holder.kechengming.setText(xuelijilu.title);
		holder.date.setText(xuelijilu.endtime);
		holder.time.setText(xuelijilu.studylength);
		return convertView;
	}

	private class Holder {
		TextView date;
		TextView kechengming;
		TextView time;
	}
}
