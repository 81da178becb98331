/*
 * Dialog with three items for choosing where a photo comes from. A click on any item first closes
 * the dialog, then passes the clicked view's id to the listener. The caller tells the choices
 * apart by comparing that id with the three item ids.
 */
package com.layout;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zc.hsxy.R;

/**
 * 选择图片来源：拍照（dialog_item1）、相册（dialog_item2）、取消（dialog_item3），点选后按 id 回调
 */
public class PhotoAlbumDialog extends Dialog implements View.OnClickListener {

	public interface OnItemSelectListener {
		void onItemClick(int id);
	}

	private OnItemSelectListener mListener;

	public PhotoAlbumDialog(Context context) {
		super(context, R.style.common_dialog);
		setContentView(R.layout.dialog_photo_album);
		findViewById(R.id.dialog_item1).setOnClickListener(this);
		findViewById(R.id.dialog_item2).setOnClickListener(this);
		findViewById(R.id.dialog_item3).setOnClickListener(this);
	}

	/**
	 * Hiding the first item removes the camera choice.
	 */
	public void isShowCamera(boolean show) {
		findViewById(R.id.dialog_item1).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setItemSelectListener(OnItemSelectListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// With no listener set, a click only closes the dialog.
		if (mListener != null) {
			mListener.onItemClick(v.getId());
		}
	}
}
