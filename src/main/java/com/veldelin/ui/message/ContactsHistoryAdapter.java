/*
 * Binds recent-conversation entries to list rows and keeps an external no-contacts view in step
 * with whether the list is empty. The list is the caller's own object, not a copy: the owning
 * fragment fills it and then calls update(), while update(ContactsEntity) merges a single incoming
 * entry itself. getView reuses rows through ViewHolder, draws ClassCreate and ContactsEntity
 * entries differently, and loads contact pictures through one BitmapManager built with the decoded
 * class_icon bitmap.
 */
package com.veldelin.ui.message;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.ui.message.db.BaseEntity;
import com.veldelin.ui.message.db.ClassCreate;
import com.veldelin.ui.message.db.ContactsEntity;
import com.veldelin.ui.message.db.ContactsEntityComparator;
import com.veldelin.ui.util.BitmapManager;
import com.veldelin.ui.util.StringUtils;
import com.veldelin.ui.util.URLs;

import java.util.Collections;
import java.util.List;

import www.ysedu.com.R;

public class ContactsHistoryAdapter extends BaseAdapter {
	Context mContext;
	List<BaseEntity> mList;
	private LayoutInflater mInflater;
	BitmapManager mBitmapManager;
	View mNoteView;

	public ContactsHistoryAdapter(Context context, List<BaseEntity> mList,
			View notext) {
		this.mContext = context;
		this.mList = mList;
		this.mInflater = LayoutInflater.from(mContext);
		this.mNoteView = notext;
		mBitmapManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.class_icon));
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * For callers that changed mList directly: shows the note view only when the list is empty,
	 * then redraws the rows.
	 */
	public void update() {
		if (mList.size() > 0) {
			mNoteView.setVisibility(View.GONE);
		} else {
			mNoteView.setVisibility(View.VISIBLE);
		}
		this.notifyDataSetChanged();
	}

	public void update(ContactsEntity contactsEntity) {

		String tmpId = null;
		boolean isClass = false;
		// A getIsClass() value of 0 selects matching by classId and any other value matches by
		// contactId, the same split ContactsHistory uses when opening a chat.
		if (contactsEntity.getIsClass() == 0) {
			isClass = true;
			tmpId = contactsEntity.getClassId();
		} else {
			tmpId = contactsEntity.getContactId();
		}

		// 移除已存在的同一联系人，再加入新的记录
		for (int i = 0; i < mList.size(); i++) {
			if (isClass) {
				String classId = ((ContactsEntity) mList.get(i)).getClassId();
				if (classId != null && classId.equals(tmpId)) {
					// Removes at most one earlier entry, the first one with an equal id; a null id
					// in the list never matches.
					mList.remove(i);
					break;
				}
			} else {
				String contactId = ((ContactsEntity) mList.get(i))
						.getContactId();
				if (contactId != null && contactId.equals(tmpId)) {
					mList.remove(i);
					break;
				}
			}
		}

		// The new entry is appended and the whole list is re-sorted by ContactsEntityComparator,
		// so its final place depends on that comparator, not on when it arrived.
		mList.add(contactsEntity);
		Collections.sort(mList, new ContactsEntityComparator());
		
		// After the add the list holds at least one entry, so this branch always hides the note
		// view.
		if (mList.size() > 0) {
			mNoteView.setVisibility(View.GONE);
		} else {
			
			mNoteView.setVisibility(View.VISIBLE);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are inflated and looked up only for a new row; a recycled row reuses the
		// ViewHolder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.contactshistory_listitem,
					null);
			holder.group_name = (TextView) convertView
					.findViewById(R.id.group_name);
			holder.message_account = (TextView) convertView
					.findViewById(R.id.main_tab_message_account);
			holder.message_forbided = (ImageView) convertView
					.findViewById(R.id.message_forbided);
			holder.contact_pic = (ImageView) convertView
					.findViewById(R.id.contact_pic);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BaseEntity baseEntity = mList.get(position);
		if (baseEntity instanceof ClassCreate) {
			ClassCreate classCreate = (ClassCreate) mList.get(position);
			holder.group_name.setText(classCreate.getClassName());
			if (classCreate.getIsForbided() == 1)
				holder.message_forbided.setVisibility(View.VISIBLE);
			else
				holder.message_forbided.setVisibility(View.GONE);

			// ClassCreate stores its count as a string, parsed here with 0 as the default;
			// ContactsEntity provides an int directly.
			int msg_account = StringUtils.toInt(classCreate.getNotifyCount(), 0);

			// Counts above 99 show as 99+, so 150 reads 99+ and 7 reads 7; a count of zero or
			// below hides the badge.
			if (msg_account > 0) {
				holder.message_account.setVisibility(View.VISIBLE);
				if (msg_account > 99) {
					holder.message_account.setText("99+");
				} else {
					holder.message_account.setText("" + msg_account);
				}
			} else {
				holder.message_account.setVisibility(View.GONE);
			}
		} else if (baseEntity instanceof ContactsEntity) {
			ContactsEntity contactsEntity = (ContactsEntity) mList
					.get(position);
			holder.group_name.setText(contactsEntity.getContactName());
			if (contactsEntity.getIsForbided() == 1)
				holder.message_forbided.setVisibility(View.VISIBLE);
			else
				holder.message_forbided.setVisibility(View.GONE);

			int msg_account = contactsEntity.getNotifyCount();

			if (msg_account > 0) {
				holder.message_account.setVisibility(View.VISIBLE);
				if (msg_account > 99) {
					holder.message_account.setText("99+");
				} else {
					holder.message_account.setText("" + msg_account);
				}
			} else {
				holder.message_account.setVisibility(View.GONE);
			}
			
			//联系人的头像图片
			String url = URLs.USERPHOTOURL
					+ contactsEntity.getContactPhoto();
			//头像为完整链接时改用默认头像
			if((""+contactsEntity.getContactPhoto()).contains("http")){
				// Concatenating with an empty string turns a null photo into the text null, so the
				// contains check cannot throw; any photo value that holds http is replaced by a
				// fixed default path under USERPHOTOURL.
				url = URLs.USERPHOTOURL
						+ "2011-11-29/user-default-1.png";
			}
			mBitmapManager.loadBitmap(url, holder.contact_pic);
		}

		return convertView;
	}

	/**
	 * Holds one row's child views so that getView skips repeated findViewById calls on recycled
	 * rows.
	 */
	class ViewHolder {
		TextView group_name;
		TextView message_account;// 消息数量
		ImageView message_forbided;
		ImageView contact_pic;
	}
}
