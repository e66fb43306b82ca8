/*
 * Shows class members in rows. Each row has the member's photo, loaded from URLs.USERPHOTOURL plus
 * the photo path, the member's name and an admin label shown only when authority is 1. The row's
 * delete button is always set invisible.
 */
package com.veldelin.ui.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.ui.message.db.ClassMembers;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.util.UserPhotoLoader;

import java.util.ArrayList;
import java.util.List;

import www.ysedu.com.R;

public class ClassMemberAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount is 0 until setList. setList stores the caller's list but does not
	 * call notifyDataSetChanged.
	 */
	private List<ClassMembers> list = new ArrayList<ClassMembers>();
	private Context cx;

	public ClassMemberAdapter(Context context) {
		this.cx = context;
	}

	public void setList(List<ClassMembers> list) {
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
	public View getView(int position, View contentView, ViewGroup group) {
		HolderView hv = null;
		if (contentView == null) {
			hv = new HolderView();
			contentView = View.inflate(cx, R.layout.classmember_item, null);
			hv.admin = (TextView) contentView.findViewById(R.id.admin);
			hv.username = (TextView) contentView.findViewById(R.id.username);
			hv.userphoto = (ImageView) contentView.findViewById(R.id.userphoto);
			hv.member_del = (Button) contentView.findViewById(R.id.member_del);
			contentView.setTag(hv);
		} else {
			hv = (HolderView) contentView.getTag();
		}

		ClassMembers classMembers = list.get(position);
		// A new UserPhotoLoader is made for every row bind.
		UserPhotoLoader loader = new UserPhotoLoader(cx);
		String url = URLs.USERPHOTOURL + classMembers.getMemberPhoto();
		loader.DisplayImage(url, hv.userphoto);
		// Both branches run on every bind, so a recycled row never keeps an earlier member's admin
		// label.
		if (classMembers.getAuthority() == 1) {
			hv.admin.setVisibility(View.VISIBLE);
		} else {
			hv.admin.setVisibility(View.GONE);
		}
		hv.username.setText(classMembers.getMemeberName());
		// INVISIBLE keeps the button's space in the row, unlike GONE.
		hv.member_del.setVisibility(View.INVISIBLE);
		return contentView;
	}

	private class HolderView {
		TextView username, admin;
		ImageView userphoto;
		Button member_del;

	}

}
