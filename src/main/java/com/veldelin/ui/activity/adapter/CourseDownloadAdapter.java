/*
 * Lists a course's content items with a checkbox on each row, for selecting items to download. The
 * public state map records which positions are checked. Each getView reads the username from the
 * "userinfo" preferences and queries Dao for that user's courses. It shows the status label if any
 * stored row's column 8 equals the item id.
 */
package com.veldelin.ui.activity.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.veldelin.ui.domain.CourseInfo;
import com.veldelin.ui.download.Dao;

import java.util.ArrayList;
import java.util.HashMap;

import www.ysedu.com.R;

public class CourseDownloadAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	Context context;
	CourseInfo mcourseInfo;
	/**
	 * Keys are the positions of checked rows. Unchecking removes the key instead of storing false,
	 * so the key set is exactly the current selection.
	 */
	public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
	Dao dao;
	Cursor cursor;
	ArrayList<HashMap<String, Object>> listData;
	SharedPreferences sp;
	String username;
	boolean flag;

	public CourseDownloadAdapter(Context context, CourseInfo courseInfo) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		mcourseInfo = courseInfo;
	}

	@Override
	public int getCount() {
		return (mcourseInfo.getCourseContentLists() == null) ? 0 : mcourseInfo
				.getCourseContentLists().size();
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
		// A new Dao and a new cursor are created for every row drawn.
		dao = new Dao(context);

		View view = LayoutInflater.from(context).inflate(
				R.layout.coursedetail_download_item, null);

		TextView title = (TextView) view.findViewById(R.id.title);

		String titles = mcourseInfo.getCourseContentLists().get(position)
				.getContentTitle();
		final TextView status = (TextView) view.findViewById(R.id.status);

		title.setText(titles);

		sp = context.getSharedPreferences("userinfo", context.MODE_PRIVATE);
		// If there is no stored name, the username from the previous call is kept as the default.
		// On the first call that default is null.
		username = sp.getString("username", username);
		cursor = dao.searchallcourse(username);
		// Scans every stored course for the user and compares column 8 with this item's id.
		// Several matches simply set the label visible again.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			String id = mcourseInfo.getCourseContentLists().get(position)
					.getId();
			if (id.equals(cursor.getString(8))) {
				status.setVisibility(View.VISIBLE);
			}
		}
		final CheckBox box = (CheckBox) view.findViewById(R.id.checkbox);
		// The listener is attached before the restore below. Restoring a checked box fires it with
		// true, which puts a value that is already in the map.
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					state.put(position, isChecked);
				} else {
					state.remove(position);
				}
			}

		});

		// Positions missing from state show as unchecked.
		box.setChecked(state.get(position) == null ? false : true);

		// A tap anywhere on the row flips the checkbox, which updates state through the listener
		// above.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (box.isChecked()) {
					box.setChecked(false);
				} else {
					box.setChecked(true);
				}

			}
		});
		// The cursor is closed after the scan, on every call.
		cursor.close();
		return view;
	}

}
