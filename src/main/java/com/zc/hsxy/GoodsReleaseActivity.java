/*
 * Runs a form for publishing a new item or editing an existing one, with name, price, description,
 * contact, phone, a trading-mode spinner and a photo grid of up to eight images. InitView reads
 * the intent and decides edit mode, then initData fills the spinner and, when editing, pre-fills
 * the fields and photo queue. onPublishClick validates the form, fills goodsParams and shows a
 * loading dialog. startUpload then uploads pending images one at a time, and taskFinished
 * re-enters it after each success until none remain. startSend then posts the form with the
 * comma-joined image ids. mUploadPhotoQueue is shared by the grid adapter, the photo viewer and
 * this upload chain.
 */
package com.zc.hsxy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.layout.photoalbum.Bimp;
import com.layout.photoalbum.FileUtils;
import com.layout.photoview.PhotoViewer;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.model.image.ChooseImageHelper;
import com.model.image.ImageLoader;
import com.util.StaticGridView;
import com.util.Utils;
import com.zc.hsxy.adapter.MSpinnerAdapter;
import com.zc.hsxy.entity.EditImageEntity;
import com.zc.hsxy.entity.SecondHandEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GoodsReleaseActivity extends BaseActivity {

	/**
	 * The btnMode row forwards its clicks to the spinner. stylePriceLayout is visible only when
	 * nativeCode is 1.
	 */
	private LinearLayout btnMode, stylePriceLayout;// mode--交易方式
	private Spinner modeSpinner;
	private EditText etGoodsName, etGoodsPrice,
			etGoodsDesc, etContact, etContactPhone;
	/**
	 * Holds the spinner position plus one, and is written only when nativeCode is 1, so it stays 0
	 * for other types.
	 */
	private int transMode = 0; // 交易方式
	private StaticGridView mStaticGridView; // 照片显示
	private GoodsReleaseActivity.GridAdapter mAdapter; // 照片显示适配器

	/**
	 * Read from the "type" intent extra, defaulting to 1. Value 1 shows the price and mode row,
	 * makes the price required and sends tradingType.
	 */
	private int nativeCode;
	
	private ArrayList<String> mUpLoadPathList = new ArrayList<String>();
	/**
	 * Set only in edit mode and sent as the "id" parameter.
	 */
	private int mArticleId;//文章ID
	
	/**
	 * A non-null entity from the intent switches the screen into edit mode.
	 */
	private SecondHandEntity.ItemsEntity mItemsEntity;

	/** 变更列表 通知 */
	private final int DATA_CHANGE_CODE = 0x1002;
	/**
	 * Dialog id shown from the publish click until taskFinished removes it.
	 */
	private final int DIALOG_LODING = 0x100;
	private Handler mHandler;
	private boolean isEdit = false;
	/**
	 * Kept as a field because startSend adds "imageIds" after the asynchronous uploads finish.
	 * Each publish click overwrites the same keys.
	 */
	private HashMap<String, Object> goodsParams = new HashMap<String, Object>();
	/** 图片处理 */
	private ChooseImageHelper mImageHelper;
	/**
	 * Holds both images already on the server and newly chosen ones. An entry with a non-null
	 * imageStr still needs uploading.
	 */
	private ArrayList<EditImageEntity> mUploadPhotoQueue = new ArrayList<EditImageEntity>();
	/**
	 * Index of the image whose upload is in flight, so taskFinished knows which entry receives the
	 * returned id and path.
	 */
	private int uploadImageIndex;
	/**
	 * Caps the grid cell count and the number of images the helper may pick.
	 */
	private final int photoMaxSize = 8;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_release);
		InitView();
		initData();
	}

	private void InitView() {
		findViewById(R.id.textview_right_text).setVisibility(View.GONE);//隐藏相关控件
		stylePriceLayout = (LinearLayout) findViewById(R.id.goods_release_style_price);
		etGoodsName = (EditText) findViewById(R.id.goods_name);
		btnMode = (LinearLayout) findViewById(R.id.lin_btn_mode);
		modeSpinner = (Spinner) findViewById(R.id.goods_spinner_mode);
		etGoodsPrice = (EditText) findViewById(R.id.goods_price);
		etGoodsDesc = (EditText) findViewById(R.id.goods_detailed);
		etContact = (EditText) findViewById(R.id.goods_contact);
		etContactPhone = (EditText) findViewById(R.id.goods_contact_phone);
		// 初始化
		nativeCode = getIntent().getIntExtra("type", 1);//1.二手交易 2.失物寻回
		// If the extras carry a serialized entity, the existing post is edited; if not, a new one
		// is created.
		mItemsEntity = (SecondHandEntity.ItemsEntity) getIntent().getExtras().getSerializable("second_handand_entity");
		if (mItemsEntity != null) {
			isEdit = true;
			mArticleId = mItemsEntity.getId();
		}
		if (isEdit) {
			setTitleText(R.string.text_goods_edit);
		} else {
			setTitleText(R.string.activitygoodsrelease_title);
		}
		initStaticGridView();
		if (mImageHelper == null) {
			// The chooser listener appends the picked images to the queue and refreshes the grid.
			// startChooseImage shows dialog 1001 while the helper works, and operateIamges removes
			// it.
			mImageHelper = new ChooseImageHelper(this, photoMaxSize,true,false);
			mImageHelper.setIsCleanBitmap(false);
			mImageHelper.setChooseedImage(new ChooseImageHelper.ChooseedImageListener() {
				@Override
				public void operateIamges(ArrayList<EditImageEntity> mQueue) {
					removeDialogCustom();
					if (mUploadPhotoQueue == null)
						mUploadPhotoQueue = new ArrayList<EditImageEntity>();
					mUploadPhotoQueue.addAll(mQueue);
					mAdapter.notifyDataSetChanged();
				}

				@Override
				public void startChooseImage() {
					showDialogCustom(1001);
				}
			});
		}
	}
	
	/**
	 * 初始化选择框的数据
	 */
	private void initData(){
		String[] arrTrans = getResources().getStringArray(R.array.goods_release_transaction_mode);
		modeSpinner.setAdapter(new MSpinnerAdapter(this,arrTrans));
		btnMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modeSpinner.performClick();
			}
		});
		if (nativeCode == 1) {//二手交易需要设置
			stylePriceLayout.setVisibility(View.VISIBLE);
		} else {
			stylePriceLayout.setVisibility(View.GONE);
		}
		modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (nativeCode == 1) {
					// Maps position to a 1-based mode, so position 0 gives 1. InflaterData relies
					// on this by selecting tradingType - 1.
					transMode = position + 1; // 交易方式
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Runs after the spinner has its adapter, so the trading type selection is kept.
		if(isEdit){
			InflaterData();
		}
	}
	
	/**
	 * Copies the entity into the form. Each existing image is queued with its server id set as
	 * imageId, so getImgIds includes it in the published list.
	 */
	private void InflaterData() {
			// 标题
			((EditText) findViewById(R.id.goods_name)).setText(mItemsEntity.getName());
			// 价格
			((EditText) findViewById(R.id.goods_price)).setText(mItemsEntity.getPrice()+"");
			
			// 货物介绍
			((EditText) findViewById(R.id.goods_detailed)).setText(mItemsEntity.getContent());
			
			// 联系人
			((EditText) findViewById(R.id.goods_contact)).setText(mItemsEntity.getLinkMan());
			// 联系电话
			((EditText) findViewById(R.id.goods_contact_phone)).setText(mItemsEntity.getPhone());
			//交易方式
			modeSpinner.setSelection(mItemsEntity.getTradingType()-1);
			// 图片显示
			List<SecondHandEntity.ItemsEntity.ImagesEntity> mImagesList = mItemsEntity.getImages();
			for (SecondHandEntity.ItemsEntity.ImagesEntity imagesEntity : mImagesList) {
				EditImageEntity mEditImageEntity = new EditImageEntity(
						imagesEntity.getId(), imagesEntity.getPath(),true);
				mEditImageEntity.setImageId(String.valueOf(imagesEntity.getId()));
				mUploadPhotoQueue.add(mEditImageEntity);
			}
	}
	
	/**
	 * 发布物品
	 */
	public void onPublishClick(View v) {
		Resources resource = getResources();
		// 取得物品名称
		String goodsName = etGoodsName.getText().toString();
		if (TextUtils.isEmpty(goodsName)) {
			Toast.makeText(this, resource.getString(R.string.text_qsr) + resource.getString(R.string.activitygoodsrelease_edittext_price), Toast.LENGTH_SHORT).show();
			return;
		}
		
		String mPriceStr = etGoodsPrice.getText().toString();
		if (TextUtils.isEmpty(mPriceStr)) {
			if (nativeCode == 1) {
				Toast.makeText(this,  resource.getString(R.string.text_qsr) + resource.getString(R.string.goods_price), Toast.LENGTH_SHORT).show();
				return;
			} else {
				// For types other than 1 an empty price is allowed and sent as "0.00".
				mPriceStr = "0.00";
			}
		}

		// 取得货物介绍
		String goodsDetal = etGoodsDesc.getText().toString();
		if (TextUtils.isEmpty(goodsDetal)) {
			Toast.makeText(this, resource.getString(R.string.activitygoodsrelease_edittext_content), Toast.LENGTH_SHORT).show();
			return;
		}

		// 取得联系人
		String goodsContact = etContact.getText().toString();
		if (TextUtils.isEmpty(goodsContact)) {
			Toast.makeText(this, resource.getString(R.string.text_qsrlxr), Toast.LENGTH_SHORT).show();
			return;
		}
		// 取得联系电话
		String goodsContactPhone = etContactPhone.getText().toString();
		if (TextUtils.isEmpty(goodsContactPhone)) {
			Toast.makeText(this, resource.getString(R.string.text_qsrlxfs), Toast.LENGTH_SHORT).show();
			return;

		}
		// The phone must also pass Utils.isMobileNO, not just be non-empty.
		if (!Utils.isMobileNO(goodsContactPhone)) {
			Toast.makeText(this, resource.getString(R.string.text_qsrzqdsjhm), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// At least one photo is required, so the queue is never empty past this point.
		if (mUploadPhotoQueue == null || mUploadPhotoQueue.size() < 1) {
			Toast.makeText(this, resource.getString(R.string.text_qzsxzyztp), Toast.LENGTH_SHORT).show();
			return;
		}

		
		goodsParams.put("name", goodsName);
		if (nativeCode == 1) { //二手交易
			// tradingType is sent only for type 1. The other fields go for every type.
			goodsParams.put("tradingType", transMode);//交易方式
		}
		goodsParams.put("price", mPriceStr);
		goodsParams.put("content", goodsDetal);
		goodsParams.put("linkMan", goodsContact);
		goodsParams.put("phone", goodsContactPhone);
		goodsParams.put("type", nativeCode);
		// The dialog stays up across the whole upload chain and is removed only on an error, a
		// null result or the publish response.
		showDialogCustom(DIALOG_LODING);
		if(isEdit){
			goodsParams.put("id", mArticleId);
		}
		// Because the earlier check guarantees a non-empty queue, this takes the startUpload
		// branch. startUpload itself falls through to startSend when nothing is pending.
		if(mUploadPhotoQueue != null && mUploadPhotoQueue.size() > 0){
			startUpload();
		}else{
			startSend();
		}
	}
	
	/**
	 * Scans from the start for the first entry with a non-null imageStr, uploads it and stops;
	 * each success calls this again. For a queue [server A, new B, new C], B uploads (index 1),
	 * then C (index 2), then the post is sent.
	 */
	private void startUpload(){
		boolean mContaionImageSrt = false;
		for(int i = 0;i < mUploadPhotoQueue.size();i++){
			EditImageEntity mEditImageEntity = mUploadPhotoQueue.get(i);
			if(mEditImageEntity.getImageStr() == null){
				continue;
			}
			uploadImageIndex = i;
			mContaionImageSrt = true;
			HashMap<String, Object> uploadParams = new HashMap<String, Object>();
			uploadParams.put("imgStr",mEditImageEntity.getImageStr());
			uploadParams.put("resourceType", "9");
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserUploadPhoto, uploadParams,this);
			break;
		}
		if(!mContaionImageSrt){
			startSend();
		}
	}
	
	private void startSend() {
		goodsParams.put("imageIds", getImgIds());
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SecondHandandLostPublish,
				goodsParams, this);
	}
	
	/**
	 * Joins every imageId with commas and strips the trailing comma, so ids "12" and "15" give
	 * "12,15"; an empty queue gives "".
	 */
	private String getImgIds() {
		if (mUploadPhotoQueue == null || mUploadPhotoQueue.size() == 0) {
			return "";
		}
		String mImgIds = "";
		for (EditImageEntity mEditImageEntity : mUploadPhotoQueue) {
			mImgIds = mImgIds + mEditImageEntity.getImageId() + ",";
		}
		if (mImgIds.contains(",")) {
			mImgIds = mImgIds.substring(0, mImgIds.length() - 1);
		}
		return mImgIds;
	}
	
	//显示照片,删除照片
	private void showPhotoWithIndex(View view, int position) {
		// Every index starts unmarked (false). On dismiss, only entries whose index is still
		// present and false are kept, so images marked in the viewer are dropped from the queue.
		HashMap<Integer, Boolean> invertSelectionMap = new HashMap<Integer, Boolean>();
		for (int i = 0; i < mUploadPhotoQueue.size(); i++) {
			invertSelectionMap.put(i, false);
		}
		PhotoViewer viewer = new PhotoViewer(GoodsReleaseActivity.this, position);
		viewer.setOperationPhotos(mUploadPhotoQueue);
		viewer.setInvertSelectionMap(invertSelectionMap);
		viewer.setListener(new PhotoViewer.PhotoViewerListener() {
			@Override
			public void photoViewerDismiss(
					HashMap<Integer, Boolean> invertSelectionMap) {
				ArrayList<EditImageEntity> mImageEntities = new ArrayList<EditImageEntity>();
				for (int i = 0; i < mUploadPhotoQueue.size(); i++) {
					EditImageEntity entity = mUploadPhotoQueue.get(i);
					if (invertSelectionMap.containsKey(i)) {
						if (!invertSelectionMap.get(i)) {
							mImageEntities.add(entity);
						}
					}
				}
				mUploadPhotoQueue.clear();
				mUploadPhotoQueue.addAll(mImageEntities);
				mAdapter.notifyDataSetChanged();
			}
		});
		viewer.showPhotoViewer(view);
	}
	
	/**
	 * 初始化照片GridView
	 */
	private void initStaticGridView(){
		mStaticGridView = (StaticGridView) findViewById(R.id.public_gridView);
		mAdapter = new GridAdapter(GoodsReleaseActivity.this);
		mStaticGridView.setAdapter(mAdapter);
		// 为GridView添加点击事件
		mStaticGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				// Positions at or past the queue size are the trailing add cell, which opens the
				// picker; the others open the viewer.
				if(position >= mUploadPhotoQueue.size()){
					showImgDialog();
				}else{
					showPhotoWithIndex(v, position);
				}
				Utils.removeSoftKeyboard(GoodsReleaseActivity.this);
			}
		});
	}


	private void showImgDialog() {
		// Limits the picker to the remaining slots, so with 3 queued images at most 5 more can be
		// chosen.
		mImageHelper.setMaxSize(photoMaxSize -  mUploadPhotoQueue.size());
		mImageHelper.popPhotoAlbumDialog();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are forwarded to the image helper; cancelled picks are ignored.
		if (resultCode == RESULT_OK) {
			if (mImageHelper != null)
				mImageHelper.iamgeHandle(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 照片显示适配器
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;

		private int screenWidth;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		}

		private boolean shape;


		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public int getCount() {
			// With 7 images this returns 8, including the add cell. With 8 it still returns 8, so
			// the add cell disappears once the limit is reached.
			if (mUploadPhotoQueue.size() >= photoMaxSize) {
				return photoMaxSize;
			}
			return (mUploadPhotoQueue.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.photoalbumitem_published_grid, parent,false);
				// Four square cells share the screen width minus 50dp. For example, a 1080px
				// screen at 3x density gives (1080 - 150) / 4 = 232px.
				int itemWidth = (screenWidth - Utils.dipToPixels(GoodsReleaseActivity.this,50)) / 4;
				convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth,itemWidth));
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// During StaticGridView's measuring pass, the cell is returned without binding an
			// image.
			boolean isOnMeasure = ((StaticGridView) parent).isOnMeasure;
			if(isOnMeasure){
				return convertView;
			}

			if(position >= mUploadPhotoQueue.size()){
				holder.image.setImageBitmap(null);
				holder.image.setBackgroundResource(R.drawable.btn_addpicture);
			}else {
				EditImageEntity mEntity = mUploadPhotoQueue.get(position);
				String path = mEntity.getPath();
				// Paths starting with "http" are server images loaded through ImageLoader. Others
				// show the bitmap held in the entity.
				if(path.startsWith("http")){
					ImageLoader.getInstance().displayImage(path,
							holder.image);
				}else{
					holder.image.setImageBitmap(mEntity.getImageBit());
				}
			}
			return convertView;
		}
		
		public class ViewHolder {
			public ImageView image;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared static Bimp values to 0 and 9 and calls FileUtils.deleteDir() when
		// this screen goes away.
		Bimp.max = 0;
		Bimp.imgMaxSize = 9;
		FileUtils.deleteDir();
	}


	@Override
	public void taskFinished(TaskType taskType, Object object, boolean flag) {
		// A null result ends the flow silently apart from dismissing the loading dialog.
		if (object == null) {
			removeDialogCustom();
			return;
		}

		if (object instanceof Error) {
			removeDialogCustom();
			// A failed upload offers a retry. Retry calls startUpload, which resumes at the first
			// image still carrying imageStr, because finished uploads had it cleared.
			if (taskType == TaskType.TaskOrMethod_UserUploadPhoto) {
				new AlertDialog.Builder(GoodsReleaseActivity.this)
						.setMessage(R.string.publish_pic_fail)
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										mUpLoadPathList.clear();
									}
								})
						.setPositiveButton(R.string.retry,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										showDialogCustom(1001);
										startUpload();
									}
								}).show();
			} else {
				// A failed publish shows the error message and leaves the form as filled.
				mUpLoadPathList.clear();
				Toast.makeText(GoodsReleaseActivity.this,
						((Error) object).getMessage(),
						Toast.LENGTH_SHORT).show();
			}
			return;
		}

		switch (taskType) {
			case TaskOrMethod_UserUploadPhoto:
			if (object instanceof JSONObject) {
				JSONObject jo = (JSONObject) object;
				if (jo.optJSONObject("item") != null) {
					JSONObject item = jo.optJSONObject("item");
					// Writes the server id and path into the entry that was uploading, then clears
					// imageStr so the next startUpload call skips it and moves on.
					EditImageEntity mEditImageEntity = mUploadPhotoQueue.get(uploadImageIndex);
					if(mEditImageEntity != null){
						mEditImageEntity.setImageId(item.optString("id"));
						mEditImageEntity.setImageStr(null);
						mEditImageEntity.setPath(item.optString("path"));
					}
					startUpload();
				}
			}
			break;

			case TaskOrMethod_SecondHandandLostPublish:
			removeDialogCustom();
			if (object instanceof JSONObject) {
				// Sends DATA_CHANGE_CODE through EventManager before closing.
				EventManager.getInstance().sendMessage(DATA_CHANGE_CODE, "");
				Utils.removeSoftKeyboard(this);
				Toast.makeText(GoodsReleaseActivity.this,getResources().getString(R.string.publish_success),Toast.LENGTH_SHORT).show();
				// Waits 800 ms so the success toast is visible, then finishes with RESULT_OK.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						//关闭Activity
						setResult(RESULT_OK);
						finish();
					}
				}, 800);
			} else {
				// A publish response that is not a JSON object is reported as a failure, and the
				// screen stays open.
				Toast.makeText(GoodsReleaseActivity.this, R.string.publish_fail,Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
