/*
 * Renders a JSON array of chat messages, one recycled row each. For every row it decides whether
 * the sender is the current user by comparing fromUser.id with the id given to the constructor,
 * then aligns the row, picks the name and avatar, and shows either text or an image from the
 * content field. setData supplies the rows; setMsgType only changes how other senders are named.
 */
package com.zc.hsxy;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天记录：自己的消息靠右，对方的靠左；type "1" 文字，type "2" 图片（content 为图片地址）
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String mMyId;
	private String mMyHeadUrl;
	private int mMsgType;
	private JSONArray mData;

	public ChatMsgViewAdapter(Context context, String myId, String myHeadUrl) {
		mInflater = LayoutInflater.from(context);
		mMyId = myId;
		mMyHeadUrl = myHeadUrl;
	}

	/**
	 * 0 好友聊天，14 意见反馈（对方显示为学校）
	 */
	public void setMsgType(int msgType) {
		mMsgType = msgType;
	}

	public void setData(JSONArray data) {
		mData = data;
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so the list can be attached before data arrives.
		return mData == null ? 0 : mData.length();
	}

	@Override
	public Object getItem(int position) {
		return mData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_chat_msg, parent, false);
		}
		JSONObject item = mData.optJSONObject(position);
		JSONObject fromUser = item.optJSONObject("fromUser");
		// A message without fromUser counts as someone else's; optString turns a numeric id into
		// text, so JSON 7 and "7" both match "7".
		boolean isMine = fromUser != null && fromUser.optString("id").equals(mMyId);

		((LinearLayout) convertView).setGravity(isMine ? Gravity.RIGHT : Gravity.LEFT);
		TextView nameView = (TextView) convertView.findViewById(R.id.tv_chat_name);
		if (isMine) {
			nameView.setText(R.string.chat_me);
		} else if (mMsgType == 14) {
			nameView.setText(R.string.feedback_school);
		} else {
			nameView.setText(fromUser == null ? "" : fromUser.optString("nickName"));
		}
		ImageView headView = (ImageView) convertView.findViewById(R.id.iv_chat_head);
		// Own avatar uses the url passed to the constructor; others use fromUser.headImage, or
		// null when fromUser is missing.
		ImageLoader.getInstance().displayImage(isMine ? mMyHeadUrl : fromUser == null ? null : fromUser.optString("headImage"), headView);

		TextView contentView = (TextView) convertView.findViewById(R.id.tv_chat_content);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_chat_image);
		// Any type other than "2", including a missing one, is drawn as text.
		if ("2".equals(item.optString("type"))) {
			// Both views are set on every call because recycled rows keep the visibility left by
			// the message they showed before.
			contentView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.optString("content"), imageView);
		} else {
			imageView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(item.optString("content"));
		}
		return convertView;
	}
}
