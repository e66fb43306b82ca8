/*
 * Lists the content items of one CourseInfo, reusing row views through a Holder cached in each
 * row's tag. Each row shows the item title with known file extensions removed, an icon chosen by
 * content type, and a badge with the number of views left. Whether the badge appears depends on
 * three things: the course's canRead flag, the static AppContext.cookie, and the "cookie" property
 * of CourseDetailActivity.appContext.
 */
package com.veldelin.ui.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.app.AppContext;
import com.veldelin.ui.activity.CourseDetailActivity;
import com.veldelin.ui.domain.CourseInfo;

import www.ysedu.com.R;

public class CourseContentListAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	CourseInfo mcourseInfo;
	Context mContext;
	public CourseContentListAdapter(Context context, CourseInfo courseInfo) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mcourseInfo = courseInfo;
	}
	/**
	 * Holds the index of the selected row. getView overwrites it with the last index on every
	 * call, so a value set through setSelectItem lasts only until the next row is drawn.
	 */
	int selectItem;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A new row is inflated only when there is no row to recycle. Otherwise the cached Holder
		// is reused, so every field it shows must be set again below.
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.kejian_item, null);

			holder = new Holder();

			holder.course_name_tv = (TextView) convertView
					.findViewById(R.id.coursetitle);
			holder.course_icon_iv = (ImageView) convertView
					.findViewById(R.id.coursephoto);
			holder.course_view_times_tv = (TextView) convertView
					.findViewById(R.id.course_view_times_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		convertView.setId(position);
		// Each replaceAll removes the extension wherever it appears, and only in all-lowercase or
		// all-uppercase form. For example, "Lesson1.mp4" becomes "Lesson1", but ".Mp4" is left
		// unchanged.
		String title = mcourseInfo.getCourseContentLists().get(position).getContentTitle()
				.replaceAll("\\.mp4", "").replaceAll("\\.MP4", "")
				.replaceAll("\\.flv", "").replaceAll("\\.FLV", "")
				.replaceAll("\\.MPG", "").replaceAll("\\.mpg", "")
				.replaceAll("\\.pdf", "").replaceAll("\\.PDF", "")
				.replaceAll("\\.asc", "").replaceAll("\\.ASC", "")
				.replaceAll("\\.WMV", "").replaceAll("\\.wmv", "")
				.replaceAll("\\.rmvb", "").replaceAll("\\.RMVB", "")
				.replaceAll("\\.AVI", "").replaceAll("\\.avi", "")
				.replaceAll("\\.3GP", "").replaceAll("\\.3gp", "")
				.replaceAll("\\.MKV", "").replaceAll("\\.mkv", "")
				.replaceAll("\\.F4V", "").replaceAll("\\.f4v", "")
				.replaceAll("\\.m3u8", "").replaceAll("\\.M3U8", "");
		holder.course_name_tv.setText(title);
		selectItem = mcourseInfo.getCourseContentLists()
				.size() - 1;
		// The video icon is the default. Only the content types "swf" and "document" change it, so
		// any other type keeps the video icon.
		int id = R.drawable.activity_course_detail_content_layout_lv_item_flv_icon;
		if (mcourseInfo.getCourseContentLists().get(position).getContentType().equals("swf")) {
			id = R.drawable.activity_course_detail_content_layout_lv_item_swf_icon;
		} else if (mcourseInfo.getCourseContentLists().get(position).getContentType().equals("document")) {
			id = R.drawable.activity_course_detail_content_layout_lv_item_pdf_icon;
		}
		holder.course_icon_iv.setBackgroundResource(id);

		// The badge is hidden when the course cannot be read or when there is no static cookie.
		if (!mcourseInfo.getCanRead() || AppContext.cookie == null) {
			holder.course_view_times_tv.setVisibility(View.GONE);
		} else {
			// A count of exactly "0" gives the red background; any other value gives the blue one.
			if (mcourseInfo.getCourseContentLists().get(position).getTimesLeft()
					.equals("0")) {
				holder.course_view_times_tv
						.setBackgroundResource(R.drawable.button_line_red9);
			} else {
				holder.course_view_times_tv
						.setBackgroundResource(R.drawable.button_line_blue9);
			}
			// The badge is made visible only when the stored cookie property is non-null and
			// non-empty. If it is not, a recycled row keeps the visibility it had before.
			if (!"".equals(CourseDetailActivity.appContext.getProperty("cookie"))
					&& CourseDetailActivity.appContext.getProperty("cookie") != null) {
				holder.course_view_times_tv.setVisibility(View.VISIBLE);
				// The string "null", the value "-1", or a free course all show the unlimited
				// label. Any other value is shown as the raw count text.
				if (mcourseInfo.getCourseContentLists().get(position).getTimesLeft()
						.equals("null")
						|| mcourseInfo.getCourseContentLists().get(position)
								.getTimesLeft().equals("-1")
						|| mcourseInfo.isFree()) {
					holder.course_view_times_tv.setText("无限次");
				} else {
					holder.course_view_times_tv.setText(mcourseInfo.getCourseContentLists()
							.get(position).getTimesLeft());
				}
			}
		}

		return convertView;
	}
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	static class Holder {
		TextView course_name_tv;
		ImageView course_icon_iv;
		ImageView course_bottom_line02_iv;
		TextView course_view_times_tv;
	}
}
