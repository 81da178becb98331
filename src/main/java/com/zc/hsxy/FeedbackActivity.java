/*
 * Shows and sends messages in one of two modes: to one friend when mFriendInfo is set, or to the
 * admin feedback channel (resource "14") when it is null. onCreate reads the intent extras, or on
 * the push path fetches the user first and leaves initView to taskFinished; initView then wires
 * the pull-to-refresh list. Every request goes through DataLoader.startTaskForResult with this
 * activity as the callback, and each reply lands in taskFinished, which switches on the task type
 * to add pages, add a sent message, or send the next queued photo. mPageNo, mDataArr and
 * mIsSendPhoto are shared between the request builders and taskFinished.
 */
package com.zc.hsxy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.layout.CustomCommentView;
import com.layout.PullToRefreshListView;
import com.layout.emoji.EmojiUtils;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ChooseImageHelper;
import com.util.Utils;
import com.zc.hsxy.entity.EditImageEntity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈 与 好友聊天 共用
 */
public class FeedbackActivity extends BaseActivity {

	private Context		mContext;

	private PullToRefreshListView	mListView;
	private ChatMsgViewAdapter mListAdapter;
	/**
	 * Fixed page size sent with every list request.
	 */
	private int		mPageSize	= 20;
	/**
	 * Next page to request; starts at 1 and is incremented in taskFinished only when a non-empty
	 * page arrives.
	 */
	private int		mPageNo		= 1;
	/**
	 * Messages the adapter shows; cleared when page 1 returns, extended by later pages and by each
	 * sent message.
	 */
	private JSONArray	mDataArr;
	/**
	 * Id of the chat partner, sent as fromId when loading and toId when sending; stays 0 in
	 * feedback mode.
	 */
	private long mFriendId;
	/**
	 * Non-null selects friend mode in initView, onRefresh and onSendClick; null means feedback
	 * mode.
	 */
	private JSONObject mFriendInfo;

	private CustomCommentView mCustomCommentView;
	/**
	 * Created on the first photo click and reused afterwards.
	 */
	private ChooseImageHelper imageHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_feedback);
		
		// Push path: asks the server for the user named by the "id" extra and returns before the
		// comment view is set up; the TaskOrMethod_UserGetUser reply fills mFriendInfo and calls
		// initView.
		if (getIntent().hasExtra("isPush") && getIntent().getBooleanExtra("isPush", false)) {
			// 推送过来的
			showDialogCustom(1001);
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("otherUserId", getIntent().getStringExtra("id"));
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetUser, paramsMap, this);	
			
			return;
		}
		
		if (getIntent().hasExtra("isFeedback") && getIntent().getBooleanExtra("isFeedback", false)) {
			// 反馈
			setTitleText(getString(R.string.feedback_title));
		}
		
		if (getIntent().hasExtra("data")) {
			try {
				// The "data" extra is either an object carrying the partner under "fromUser" or
				// the partner itself; both give the title and mFriendId. Malformed JSON throws
				// before assignment, so mFriendInfo stays null and the screen runs in feedback
				// mode.
				mFriendInfo = new JSONObject(getIntent().getStringExtra("data"));
				
				if (mFriendInfo != null) {
					if (mFriendInfo.has("fromUser")) {
						JSONObject friendInfo = mFriendInfo.optJSONObject("fromUser");
						setTitleText(friendInfo.optString("nickName"));
						mFriendId = friendInfo.optLong("id");
					}
					else {
						setTitleText(mFriendInfo.optString("nickName"));
						mFriendId = mFriendInfo.optLong("id");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		mCustomCommentView = (CustomCommentView)findViewById(R.id.custom_commentview);
		// Mode 1 when the "isFeedback" extra is true, otherwise 2.
		mCustomCommentView.initView(this, getIntent().getBooleanExtra("isFeedback", false) ? 1 : 2);
		// 设置对话框：选择相册和拍照
		mCustomCommentView.setOnPhotoViewListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	        	if (imageHelper == null) {
					imageHelper = new ChooseImageHelper(FeedbackActivity.this, 9,false,false);
					imageHelper.setChooseedImage(new ChooseImageHelper.ChooseedImageListener() {

						@Override
						public void startChooseImage() {
							
							showDialogCustom(1001);
						}
						
						@Override
						public void operateIamges(ArrayList<EditImageEntity> editEntitys) {
							removeDialogCustom();
							
							ArrayList<String> uploadImageFilePaths = new ArrayList<String>();
							for (EditImageEntity editImageEntity : editEntitys) {
								uploadImageFilePaths.add(editImageEntity.getImageStr());
							}
							if (uploadPhotoQueue == null)
								uploadPhotoQueue = new ArrayList<String>();
							// Clearing drops entries still pending from an earlier batch, so only
							// the new selection is sent.
							uploadPhotoQueue.clear();
							uploadPhotoQueue.addAll(uploadImageFilePaths);
							uploadPhoto();
						}
					});
				}
				imageHelper.popPhotoAlbumDialog();
			}
		});
		initView();
	}

	private ArrayList<String> uploadPhotoQueue;//需要上传图片队列
	/**
	 * Sends the last queued string as a type "2" message to resource "14" but does not remove it;
	 * the successful reply in taskFinished removes the tail and calls this again. For a queue [a,
	 * b, c] it sends c, then b, then a. An empty queue only closes the dialog, and a failed send
	 * leaves the queue as it is and ends the chain.
	 */
	private void uploadPhoto(){
		if (uploadPhotoQueue.size() > 0) {
			String uploadImageFilePath = uploadPhotoQueue.get(uploadPhotoQueue.size()-1);
			
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("toResource", "14");
			paramsMap.put("content", uploadImageFilePath);
			paramsMap.put("type", "2");
			mIsSendPhoto = true;
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageSendMsg, paramsMap, this);
		}
		else {
			removeDialogCustom();
		}
	}
	
	/**
	 * Called from onCreate and again after the push user lookup, so it reads mFriendInfo at that
	 * moment to pick the mode.
	 */
	protected void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 获取聊天送记录
				if (mFriendInfo != null) {
					
					HashMap<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("fromId", mFriendId);
					paramsMap.put("pageSize", mPageSize);
					paramsMap.put("pageNo", mPageNo);
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageListChat, paramsMap, FeedbackActivity.this);
				}
				else {
					HashMap<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("pageSize", mPageSize);
					paramsMap.put("pageNo", mPageNo);
					paramsMap.put("resourceType", "14");
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageListAdminMsgs, paramsMap, FeedbackActivity.this);
				}
			}
		});
		String id = "";
		String headUrl = "";
		// Own id and head image go to the adapter; both stay empty strings when no user info is
		// stored.
		JSONObject userInfo = DataLoader.getInstance().getUserInfoObj();
		if (userInfo != null) {
			id = userInfo.optString("id");
			headUrl = userInfo.optString("headImage");
		}
		mListAdapter = new ChatMsgViewAdapter(this, id, headUrl);
		
		// Adapter type 0 for friend chat and 14 for feedback; only feedback mode turns on the
		// photo button.
		if (mFriendInfo != null) {
			mListAdapter.setMsgType(0);
		}
		else {
			mListAdapter.setMsgType(14);
			if (mCustomCommentView != null)
				mCustomCommentView.setPhotoView(true);
		}

		mListView.setAdapter(mListAdapter);
		mListView.startRefresh();
	}

	/**
	 * 发送
	 */
	public void onSendClick(View view) {
		
		// Connectivity is checked first, so no dialog is shown when offline.
		if (!Utils.isInternetAvaiable(this)) {
			Toast.makeText(this, this.getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT).show();
			return;
		}
		
		String content = mCustomCommentView.getEditView().getText().toString();
		
		// Rejects empty text or text made only of spaces; replaceAll strips spaces only, so a lone
		// newline passes.
		if (content == null
				|| content.length() == 0
				|| content.replaceAll(" ", "").length() == 0) {
			Toast.makeText(this, getString(R.string.feedback_please_input), Toast.LENGTH_SHORT).show();
			return;
		}
		
		showDialogCustom(1001);
		
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		// Friend messages go to resource "1" with toId; feedback goes to resource "14" with type
		// "1".
		if (mFriendInfo != null) {
			paramsMap.put("toResource", "1");
			paramsMap.put("toId", mFriendId);
		}
		else {
			paramsMap.put("toResource", "14");
			paramsMap.put("type", "1");
		}
		paramsMap.put("content", EmojiUtils.convertToUnicode(content));
		// Text sends do not set mIsSendPhoto, so the reply is labelled type "1" unless a photo
		// flag is still set.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageSendMsg, paramsMap, this);
	}
	
	/**
	 * 检测是否触摸到 EditText,没触摸到就隐藏键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// On each ACTION_DOWN the keyboard is hidden when the touch lies outside the focused
			// EditText's parent; the event is always passed on to super.
			View v = getCurrentFocus();
	
			if (isShouldHideInput(v, ev)) {
	
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (v != null && imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Compares the touch against the parent's window location and size with strict bounds, so a
	 * touch on the edge counts as outside. Example: parent at (0, 1500) sized 1080x150 keeps the
	 * keyboard for y = 1600 and hides it for y = 1400. Any other focused view, or none, gives
	 * true.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			View parent = (View) v.getParent();
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
			parent.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + parent.getHeight();
			int right = left + parent.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	/**
	 * Encodes the bitmap as JPEG at quality 100, Base64s it, and sends it as a type "2" feedback
	 * message with the photo flag set.
	 */
	private void setImage(Bitmap newImg) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			newImg.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] bitmapByte = baos.toByteArray();
			String iamgeString = Base64.encodeToString(bitmapByte, Base64.DEFAULT);

			mIsSendPhoto = true;
			showDialogCustom(1001);
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("toResource", "14");
			paramsMap.put("content", iamgeString);
			paramsMap.put("type", "2");
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageSendMsg, paramsMap, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes in two passes: bounds first, then pixels at the smallest power-of-two sample keeping
	 * both sides at most 1000. For 4000x3000, shifts of 0 and 1 leave the width above 1000 and a
	 * shift of 2 gives 1000x750, so inSampleSize is 4. The stream is reopened because the bounds
	 * pass consumes it; any exception is logged and nothing is sent.
	 */
	@SuppressWarnings("deprecation")
	private void setImage(final String sendPath) {
		BufferedInputStream bis;
		try {
			File file = new File(sendPath);
			bis = new BufferedInputStream(new FileInputStream(file));

			// 得到图片的宽，高
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(bis, null, opts);
			bis.close();
			bis = null;

			int beyond = 1000;
			int sample = 0;
			while (opts.outWidth >> sample > beyond || opts.outHeight >> sample > beyond) {
				sample++;
			}
			bis = new BufferedInputStream(new FileInputStream(file));
			opts.inSampleSize = (int) Math.pow(2.0d, sample);
			opts.inJustDecodeBounds = false;

			Bitmap bitmap = BitmapFactory.decodeStream(bis, null, opts);
			Matrix matrix = new Matrix();
			// An identity Matrix, so the copy keeps the decoded size and orientation.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			bitmap = null;
			opts = null;
			matrix = null;
			byte[] bitmapByte = baos.toByteArray();
			String iamgeString = Base64.encodeToString(bitmapByte, Base64.DEFAULT);

			mIsSendPhoto = true;
			showDialogCustom(1001);
			
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("toResource", "14");
			paramsMap.put("content", iamgeString);
			paramsMap.put("type", "2");
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageSendMsg, paramsMap, this);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results reach the helper; cancelled picks are ignored.
		if (resultCode == RESULT_OK) {
			if (imageHelper != null)
				imageHelper.iamgeHandle(requestCode, resultCode, data);
		}
	}

	/**
	 * 获取图片缩略图
	 * 
	 * @param context
	 * @param uri
	 * @param size
	 * @return
	 */
	public static Bitmap getThumbnail(Context context, Uri uri, int size) throws IOException {
		// Reads bounds first and returns null when the decoder reports -1 for a side. The ratio is
		// integer division of the larger side by size, then rounded down to a power of two:
		// 3000x2000 with size 500 gives 6, then 4, decoding about 750x500. size must be positive
		// when the image is larger, or the division throws.
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(uri);
		options.inDither = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;// 设置解码图片的格式
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		if (options.outWidth == -1 || options.outHeight == -1) {
			return null;
		}
		int max = 0;
		if (options.outHeight > options.outWidth) {
			max = options.outHeight;
		} else {
			max = options.outWidth;
		}
		double ratio = 1;
		if (max > size) {
			ratio = max / size;
		}
		BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
		sampleOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		sampleOptions.inDither = true;
		sampleOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		in = context.getContentResolver().openInputStream(uri);
		bitmap = BitmapFactory.decodeStream(in, null, sampleOptions);
		in.close();
		return bitmap;
	}

	/**
	 * highestOneBit keeps the top bit of the floored ratio: 6.0 gives 4 and 1.0 gives 1; a ratio
	 * below 1 floors to 0 and is raised to 1.
	 */
	private static int getPowerOfTwoForSampleRatio(double ratio) {
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0) {
			return 1;
		} else {
			return k;
		}
	}

	/**
	 * Set just before a photo send and read when the reply arrives to label the new row type "2";
	 * every failure branch clears it.
	 */
	boolean mIsSendPhoto = false;
	@Override
	public void taskFinished(TaskType taskType, Object param, boolean isSuccess) {
		// Every finished task ends the pull refresh and closes the dialog, whatever its type.
		super.taskFinished(taskType, param, isSuccess);
		
		if (mListView != null)
			mListView.onRefreshComplete();
		
		removeDialogCustom();
		
		// Null and Error results stop here after clearing the photo flag; the queue is untouched,
		// so a photo chain stops.
		if (param == null) {
			if (mIsSendPhoto) {
				mIsSendPhoto = false;
			}
			return;
		}
		
		if (param instanceof Error) {
			Toast.makeText(this, ((Error)param).getMessage(), Toast.LENGTH_SHORT).show();
			if (mIsSendPhoto) {
				mIsSendPhoto = false;
			}
			return;
		}
		
		switch (taskType) {
		case TaskOrMethod_UserGetUser:
		{
			if (!(param instanceof JSONObject)) {
				return;
			}
			
			JSONObject json = (JSONObject) param;
			if (!json.has("item")) {
				return;
			}
			
			// The fetched user becomes the partner; initView then switches the list to friend mode
			// and loads the chat.
			mFriendInfo = json.optJSONObject("item");
			
			setTitleText(mFriendInfo.optString("nickName"));
			mFriendId = mFriendInfo.optLong("id");
			initView();
			// Fetched here because onCreate returned on the push path before assigning it.
			mCustomCommentView = (CustomCommentView)findViewById(R.id.custom_commentview);
		}
			break;
		case TaskOrMethod_MessageListChat:
		{
			if (!(param instanceof JSONObject)) {
				return;
			}

			JSONObject json = (JSONObject) param;

			if (!json.has("items")) {
				return;
			}
			
			// A page-1 reply replaces the list instead of adding to it.
			if (mPageNo == 1) {
				mDataArr = null;
			}

			// 聊天记录
			JSONArray arr = json.optJSONArray("items");
			// An empty page leaves mPageNo unchanged, so the next pull asks for the same page
			// again.
			if (arr != null && arr.length() > 0) {
				EmojiUtils.replaceEmoji(arr);
				
				int newArrLen = arr.length();

				mDataArr = DataLoader.getInstance().joinJSONArray(arr, mDataArr);
				mListAdapter.setData(mDataArr);
				mListAdapter.notifyDataSetChanged();
				if (mPageNo == 1) {
					// 定位到最后一条记录并显示
					mListView.setSelection(mDataArr.length() - 1);
				}
				else {
					// 定位到刚加载的最后一条记录
					mListView.setSelection(newArrLen - 1);
				}
				mPageNo++;
			}
		}
		break;
		// Handled the same way as TaskOrMethod_MessageListChat, for the feedback list.
		case TaskOrMethod_MessageListAdminMsgs:
		{
			if (!(param instanceof JSONObject)) {
				return;
			}

			JSONObject json = (JSONObject) param;

			if (!json.has("items")) {
				return;
			}
			
			if (mPageNo == 1) {
				mDataArr = null;
			}

			// 聊天记录
			JSONArray arr = json.optJSONArray("items");
			if (arr != null && arr.length() > 0) {
				EmojiUtils.replaceEmoji(arr);
				
				int newArrLen = arr.length();

				mDataArr = DataLoader.getInstance().joinJSONArray(arr, mDataArr);
				mListAdapter.setData(mDataArr);
				mListAdapter.notifyDataSetChanged();
				if (mPageNo == 1) {
					// 定位到最后一条记录并显示
					mListView.setSelection(mDataArr.length() - 1);
				}
				else {
					// 定位到刚加载的最后一条记录
					mListView.setSelection(newArrLen - 1);
				}
				mPageNo++;
			}

		}
		break;
		case TaskOrMethod_MessageSendMsg:
		{
			// A reply without an "item" leaves the typed text in place and clears the photo flag.
			if (!(param instanceof JSONObject)) {
				if (mIsSendPhoto) {
					mIsSendPhoto = false;
				}
				return;
			}

			JSONObject json = (JSONObject) param;

			if (!json.has("item")) {
				if (mIsSendPhoto) {
					mIsSendPhoto = false;
				}
				return;
			}
			
			// Only a reply carrying "item" clears the input.
			if (mCustomCommentView != null)
				mCustomCommentView.resetCustomEditview(this);

			JSONObject obj = json.optJSONObject("item");
			
			if (obj != null) {
				
				EmojiUtils.replaceEmoji(obj);
				
				// Builds a row shaped like a server message, using the reply's id, createDate and
				// content, a type taken from the photo flag, and a fromUser holding the own id and
				// head image, so the adapter shows it as sent by this user; it is added at the end
				// and scrolled to.
				JSONObject newChatMsgObj = new JSONObject();
				try {
					newChatMsgObj.put("id", obj.optString("id"));
					newChatMsgObj.put("createDate", obj.optString("createDate"));
					newChatMsgObj.put("content", obj.optString("content"));
					if (mIsSendPhoto) {
						mIsSendPhoto = false;
						newChatMsgObj.put("type", "2");
					}
					else {
						newChatMsgObj.put("type", "1");
					}

					String myId = "";
					String myHeadImage = "";
					JSONObject myUserInfoObj = DataLoader.getInstance().getUserInfoObj();
					if (myUserInfoObj != null) {
						myId = myUserInfoObj.optString("id");
						myHeadImage = myUserInfoObj.optString("headImage");
					}

					JSONObject fromUserObj = new JSONObject();
					fromUserObj.put("id", myId);
					fromUserObj.put("headImage", myHeadImage);

					newChatMsgObj.put("fromUser", fromUserObj);
					
					if (mDataArr == null) {
						mDataArr = new JSONArray();
					}
					mDataArr.put(newChatMsgObj);
					mListAdapter.setData(mDataArr);
					mListAdapter.notifyDataSetChanged();
					mListView.setSelection(mDataArr.length() - 1);
					// 已发送的图片出队，继续发送下一张
					if ("2".equals(newChatMsgObj.optString("type")) && uploadPhotoQueue != null && uploadPhotoQueue.size() > 0) {
						uploadPhotoQueue.remove(uploadPhotoQueue.size() - 1);
						uploadPhoto();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (mIsSendPhoto) {
						mIsSendPhoto = false;
					}
				}
			}
			else {
				if (mIsSendPhoto) {
					mIsSendPhoto = false;
				}
			}
		}
			break;

		default:
			break;
		}
	}
}
