/*
 * Shows chat messages from a list and picks a left or right row layout by whether the sender is
 * the logged-in account. Each row refreshes the sender's name and photo from the local member
 * table. It then shows either a voice bubble or text with expression codes, plus a timestamp when
 * enough time has passed since the previous message. One adapter-wide field tracks the playing
 * bubble, so starting one bubble stops the one before. addChatList appends to the same list the
 * caller passed in.
 */
package com.veldelin.ui.message;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.app.AppContext;
import com.veldelin.ui.message.db.ChatMessage;
import com.veldelin.ui.message.db.ClassMembers;
import com.veldelin.ui.message.db.DatabaseUtil;
import com.veldelin.ui.util.BitmapManager;
import com.veldelin.ui.util.StringUtils;
import com.veldelin.ui.util.URLs;

import java.text.SimpleDateFormat;
import java.util.List;

import www.ysedu.com.R;

public class ChatMsgViewAdapter extends BaseAdapter {
	
	private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();

	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	private List<ChatMessage> coll = null;

	private LayoutInflater mInflater;
	private AppContext appContext;
	private Context ctx;
	DatabaseUtil mDatabaseUtil;

	/**
	 * Leaves coll, the inflater and the database helper null, so getCount and getView would throw;
	 * the three-argument constructor is the usable one.
	 */
	public ChatMsgViewAdapter() {
	}

	public ChatMsgViewAdapter(Context context, List<ChatMessage> coll,DatabaseUtil dbUtils) {
		ctx = context;
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
		appContext = (AppContext)context.getApplicationContext();
		mBMgr = new BitmapManager();
		this.mDatabaseUtil = dbUtils;
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		ChatMessage entity = coll.get(position);

		// Needs a current local user. A message whose contact id equals the account id as text is
		// the user's own and takes the right-hand layout.
		if (entity.getContactId().equals(appContext.getCurrentUserLocal().getAccountId()+"")) {
			return IMsgViewType.IMVT_TO_MSG;
		} else {
			return IMsgViewType.IMVT_COM_MSG;
		}

	}

	public int getViewTypeCount() {
		// Two view types keep recycled views matched to their layout, so a left row is never
		// reused for a right one.
		return 2;
	}
	
	/**
	 * Shared by every row's listener; it holds the bubble that started playing most recently.
	 */
	PlayBubble nowPlayBubble = null;
	BitmapManager mBMgr;

	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMessage entity = coll.get(position);
		int itemType = getItemViewType(position);
		boolean isComMsg = false;
		if(itemType == IMsgViewType.IMVT_COM_MSG){
			isComMsg = true;
		}

		ViewHolder viewHolder = null;
		if (convertView == null) {
			if (isComMsg) {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
			} else {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
			}

			viewHolder = new ViewHolder();
			viewHolder.iv_userhead = ((ImageView) convertView.findViewById(R.id.iv_userhead));
			viewHolder.voice = (PlayBubble)convertView.findViewById(R.id.mic_view);
			viewHolder.tvUserName = ((TextView) convertView.findViewById(R.id.tv_username));
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			viewHolder.isComMsg = isComMsg;
			
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Database values overwrite the name and photo on the ChatMessage itself; a non-numeric
		// contact id is looked up as -1.
		ClassMembers queryMemberby = mDatabaseUtil.queryMemberby(StringUtils.toInt(entity.getContactId(), -1));
		if(queryMemberby!=null){
			entity.setContactName(queryMemberby.getMemeberName());
			entity.setContactPhoto(queryMemberby.getMemberPhoto());
		}
		// A photo path that is empty or the text null is not loaded.
		if (entity.getContactPhoto() != null && !entity.getContactPhoto().equals("") && !entity.getContactPhoto().equals("null")) {
			mBMgr.loadBitmap(URLs.USERPHOTOURL + entity.getContactPhoto(), viewHolder.iv_userhead);
		} else {
			Log.d("entity.getContactPhoto()", "空头像地址");
		}
		//语音
		if (entity.getChat_type() == 3) {
			viewHolder.voice.setVisibility(View.VISIBLE);
			viewHolder.voice.setAudioUrl(entity.getContent(), position);
			viewHolder.tvContent.setVisibility(View.GONE);
			viewHolder.voice.setBubbleListener(new BubbleListener() {
	            @Override
	            public void playStoped(PlayBubble bubble) {

	            }

	            @Override
	            public void playStart(PlayBubble bubble) {
	                // Starting a new bubble stops the one that was playing, so only one voice
	                // message plays at a time; restarting the same bubble leaves it alone.
	                if (nowPlayBubble != null
	                        && nowPlayBubble != bubble) {
	                    nowPlayBubble.stopPlay();
	                }
	                nowPlayBubble = bubble;
	            }

	            @Override
	            public void playFail(PlayBubble bubble) {
	                Log.e("", "playFail id=" + bubble.getId() + "  playFail url=" + bubble.getUrl());
	            }

	            @Override
	            public void playCompletion(PlayBubble bubble) {
	            }
	        });
		} else {
			viewHolder.voice.setVisibility(View.GONE);
			viewHolder.tvContent.setVisibility(View.VISIBLE);
		}
		
		//时间计算
		if(position>0){
			ChatMessage chatMsgEntity = coll.get(position-1);
	    	long now = Long.parseLong(entity.getDatetime());
	    	long pro = Long.parseLong(chatMsgEntity.getDatetime());
	    	//两次聊天间隔达到5分钟才显示时间
	    	if((now-pro)>=300*1000){
	    		viewHolder.tvSendTime.setVisibility(View.VISIBLE);
	    		viewHolder.tvSendTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.parseLong(entity.getDatetime())).toString());
	    	}else{
	    		viewHolder.tvSendTime.setVisibility(View.GONE);
	    	}
		}else{
			viewHolder.tvSendTime.setVisibility(View.VISIBLE);
			viewHolder.tvSendTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.parseLong(entity.getDatetime())).toString());
		}
		
		viewHolder.tvUserName.setText(entity.getContactName());
		//防闪退
		String content = entity.getContent();
		// Matches an opening bracket, a backslash, one or two digits and a closing bracket, such
		// as [\5] or [\12].
		String zhengze="\\[\\\\[0-9]{2}\\]|\\[\\\\[0-9]\\]";
        SpannableString expressionStr;
		try {
			expressionStr = ExpressionUtil.getExpressionString(ctx, content,zhengze);
	        viewHolder.tvContent.setText(expressionStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The entity is stored as the tag, so the click handler reads the message that is bound to
		// the row at click time.
		viewHolder.iv_userhead.setTag(entity);
		viewHolder.iv_userhead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChatMessage cm = (ChatMessage) v.getTag();
				Intent intent = new Intent(ctx, ChatActivity.class);
				// The contact id must be numeric here, because parseInt throws otherwise; the
				// member table's name is preferred over the message's own name.
				intent.putExtra("dstId", Integer.parseInt(cm.getContactId()));
				ClassMembers member = mDatabaseUtil.queryMemberby(StringUtils.toInt(cm.getContactId(), -1));
				intent.putExtra("className", member != null ? member.getMemeberName() : cm.getContactName());
				intent.putExtra("chatType", 1);
				ctx.startActivity(intent);
			}
		});
		
		
		return convertView;
	}

	static class ViewHolder {
		public ImageView iv_userhead;
		public TextView tvSendTime;
		public TextView tvUserName;
		public PlayBubble voice;
		public TextView tvContent;
		public boolean isComMsg = true;
	}

	public void addChatList(ChatMessage entity) {
		// coll is the caller's own list reference, so the caller's list grows as well.
		coll.add(entity);
		notifyDataSetChanged();
	}

}
