/*
 * Collects a deferred-payment request (amount, contact phone and reason) plus up to four photos,
 * and submits it in two stages. Each photo taken with the camera or picked from the gallery is
 * shown in the slot that was tapped, compressed to JPEG and kept in two parallel lists: one holds
 * the Bitmap and the other holds its Base64 text. Once the form checks pass and the confirm dialog
 * calls back, the Base64 strings are uploaded one at a time. Each upload reply in taskFinished
 * stores the returned id and starts the next upload. After the last upload, the save request is
 * sent with the joined ids, and a successful save hands the form values and bitmaps to the hosting
 * activity.
 */
package com.zc.hsxy.phaset.enrollment.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.layout.CustomWebView;
import com.layout.PhotoAlbumDialog;
import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.enrollment.activity.GreenChannelApplyActivity;
import com.zc.hsxy.phaset.widget.ApplySubmitDialog;
import com.zc.hsxy.utils.PhotoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 入学管理-绿色通道-申请
 */
public class GreenChannelApplyFragment extends BaseFragment implements View.OnClickListener, ApplySubmitDialog.ConfirmCallback, View.OnTouchListener {
    private Context mContext;

    private View mView;
    private Button mBtnSubmit;
    private EditText mEtApplySlowCrossMoney;//申请慢交金额
    private EditText mEtContactPhone;//联系电话
    private EditText mEtDelayReason;//缓交理由
    private RelativeLayout mRlAddPic1;
    private RelativeLayout mRlAddPic2;
    private RelativeLayout mRlAddPic3;
    private RelativeLayout mRlAddPic4;
    private LinearLayout mLlAddPic1;
    private LinearLayout mLlAddPic2;
    private LinearLayout mLlAddPic3;
    private LinearLayout mLlAddPic4;
    private ImageView mIv1, mIv2, mIv3, mIv4;
    private TextView mTvExcel;
    private CustomWebView mCustomWebView;

    /**
     * 拍照弹窗
     */
    private PhotoAlbumDialog mPhotoAlbumDialog;
    /**
     * 拍照资源路径
     */
    private Uri mImageUri;
    private File mFileUri;
    /**
     * 拍照时 点击的 按钮
     * 即 进行拍照的 控件所在的位置
     * 1：第一张图片
     * 2：第二张图片
     * 3：第三张图片
     * 4：第四张图片
     */
    private int mClickImgPosition = 0;//不是拍照状态
    /**
     * 需要上传的 图片（Base64） 存放集合
     */
    private ArrayList<String> mUploadPathList = new ArrayList<>();
    /**
     * Bitmaps in the same order as mUploadPathList, handed to the activity after a successful
     * save.
     */
    private ArrayList<Bitmap> mBitmapList = new ArrayList<>();
    /**
     * Position in mUploadPathList of the image currently being uploaded; the upload chain advances
     * it one step per successful reply.
     */
    private int mUploadPathIndex = 0;

    /**
     * Text from the "introduce" argument, loaded into the web view and passed on again after a
     * successful save.
     */
    private String introduce;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_green_channel_apply, container, false);
        mContext = getActivity();
        // initView must run first, because initData and setWidgetListener both use the views it
        // looks up.
        initView();
        initData();
        setWidgetListener();

        return mView;
    }

    private void initView() {
        mEtApplySlowCrossMoney = (EditText) mView.findViewById(R.id.et_apply_slow_cross_money);
        mEtContactPhone = (EditText) mView.findViewById(R.id.et_contact_phone);
        mEtDelayReason = (EditText) mView.findViewById(R.id.et_delay_reason);
        mRlAddPic1 = (RelativeLayout) mView.findViewById(R.id.rl_add_pic1);
        mRlAddPic2 = (RelativeLayout) mView.findViewById(R.id.rl_add_pic2);
        mRlAddPic3 = (RelativeLayout) mView.findViewById(R.id.rl_add_pic3);
        mRlAddPic4 = (RelativeLayout) mView.findViewById(R.id.rl_add_pic4);
        mLlAddPic1 = (LinearLayout) mView.findViewById(R.id.ll_add_pic1);
        mLlAddPic2 = (LinearLayout) mView.findViewById(R.id.ll_add_pic2);
        mLlAddPic3 = (LinearLayout) mView.findViewById(R.id.ll_add_pic3);
        mLlAddPic4 = (LinearLayout) mView.findViewById(R.id.ll_add_pic4);
        mIv1 = (ImageView) mView.findViewById(R.id.iv_1);
        mIv2 = (ImageView) mView.findViewById(R.id.iv_2);
        mIv3 = (ImageView) mView.findViewById(R.id.iv_3);
        mIv4 = (ImageView) mView.findViewById(R.id.iv_4);
        mTvExcel = (TextView) mView.findViewById(R.id.tv_excel);
        mCustomWebView = (CustomWebView) mView.findViewById(R.id.webView);
        mBtnSubmit = (Button) mView.findViewById(R.id.btn_submit);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("introduce")) {
            introduce = bundle.getString("introduce");
            // Loads the same argument string into the web view; nothing is loaded when the key is
            // absent.
            mCustomWebView.loadUrlHtml(mContext, bundle.getString("introduce"));
        }
    }

    private void setWidgetListener() {
        mEtDelayReason.setOnTouchListener(this);
        mRlAddPic1.setOnClickListener(this);
        mRlAddPic2.setOnClickListener(this);
        mRlAddPic3.setOnClickListener(this);
        mRlAddPic4.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and only the first failing one is shown, so an empty
                // amount is reported even if the phone number is also wrong.
                if (TextUtils.isEmpty(mEtApplySlowCrossMoney.getText().toString())) {//申请延缓缴费金额不能为空
                    Toast.makeText(mContext, R.string.money_not_null, Toast.LENGTH_LONG).show();
                    return;
                } else if (mEtContactPhone.length() != 11) {// 联系电话为11位
                    Toast.makeText(mContext, R.string.phone_num, Toast.LENGTH_LONG).show();
                    return;
                } else if (TextUtils.isEmpty(mEtDelayReason.getText().toString())) {//缓交理由不能为空
                    Toast.makeText(mContext, R.string.delay_reason_not_null, Toast.LENGTH_LONG).show();
                    return;
                } else if (mUploadPathList.size() == 0) {//上传照片不能为空
                    Toast.makeText(mContext, R.string.upload_img_not_null, Toast.LENGTH_LONG).show();
                    return;
                }
                ApplySubmitDialog dialog = new ApplySubmitDialog(mContext,
                        getString(R.string.whether_confirm_submit),
                        getString(R.string.confirm),
                        getString(R.string.cancel), GreenChannelApplyFragment.this);
                // A transparent window background means only the dialog's own layout is drawn, not
                // the default window frame.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_add_pic1:
                // The tapped slot number is stored before the picker opens; the image handlers
                // read it later to decide which ImageView to fill.
                mClickImgPosition = 1;
                showAlbumDialog();
                break;
            case R.id.rl_add_pic2:
                mClickImgPosition = 2;
                showAlbumDialog();
                break;
            case R.id.rl_add_pic3:
                mClickImgPosition = 3;
                showAlbumDialog();
                break;
            case R.id.rl_add_pic4:
                mClickImgPosition = 4;
                showAlbumDialog();
                break;
            default:
                break;
        }
    }


    /**
     * Server ids of the uploaded images, in upload order; the list is created on the first
     * successful upload reply.
     */
    private ArrayList<String> mUploadImgIdsList;

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean success) {
        super.taskFinished(taskType, result, success);
        // On an Exception, the progress dialog is closed and its message shown; the retry flag and
        // the upload index are left as they are.
        if (result instanceof Exception) {
            removeDialogCustom();
            Toast.makeText(mContext, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } else if (result instanceof Error) {
            removeDialogCustom();
            Toast.makeText(mContext, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            switch (taskType) {
                case TaskOrMethod_GreenChannelSave://绿色通道保存
                    // A failed save marks the next upload round as a retry: it starts again from the
                    // first image, and ids from the failed round are discarded when its first upload
                    // returns.
                    isUploadPicAgain = true;
                    mUploadPathIndex = 0;
                    break;
            }
            return;
        }
        JSONObject object = null;
        if (result instanceof JSONObject) {
            object = (JSONObject) result;
        }
        switch (taskType) {
            case TaskOrMethod_ApiImageUploadPhoto://图片上传
                // Only a response carrying an "item" object records an id and moves the chain on.
                if (object != null && object.optJSONObject("item") != null) {
                    if (mUploadImgIdsList == null) {
                        mUploadImgIdsList = new ArrayList<>();
                    }
                    JSONObject itemObject = object.optJSONObject("item");
                    // On the first reply of a retry round, ids from the failed round are dropped
                    // and the index is reset, so this reply's id becomes the first entry.
                    if (isUploadPicAgain) {
                        mUploadImgIdsList.clear();
                        mUploadPathIndex = 0;
                        isUploadPicAgain = false;
                    }
                    mUploadImgIdsList.add(String.valueOf(itemObject.optInt("id")));

                    // Example with three images: replies at index 0 and 1 move on to 1 and 2; the
                    // reply at index 2 equals size minus one, so the save request is sent instead.
                    if (mUploadPathIndex != (mUploadPathList.size() - 1)) {//img上传
                        mUploadPathIndex++;
                        startUpload();
                    } else {//调用申请绿色通道 接口
                        saveGreenChannel();
                    }
                }
                break;
            case TaskOrMethod_GreenChannelSave://绿色通道保存
                removeDialogCustom();
                Toast.makeText(mContext, R.string.submit_success, Toast.LENGTH_LONG).show();
                String money = mEtApplySlowCrossMoney.getText().toString().trim();
                String phone = mEtContactPhone.getText().toString().trim();
                String info = mEtDelayReason.getText().toString().trim();
                ((GreenChannelApplyActivity) getActivity()).replaceFragment(money, phone, info, introduce, mBitmapList);
                break;
        }
    }

    /**
     * 调用申请绿色通道 接口
     */
    private void saveGreenChannel() {
        String phone = mEtContactPhone.getText().toString().trim();
        String info = mEtDelayReason.getText().toString().trim();
        String money = mEtApplySlowCrossMoney.getText().toString().trim();
        // The image ids go in as one comma-joined string built from mUploadImgIdsList.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GreenChannelSave, DataLoader.getInstance().getGreenChannelSaveParams2(phone, info, 1, money, getImgIds()), this);
    }

    /**
     * Joins the ids with commas and cuts the trailing comma, for example ["12","34"] gives
     * "12,34,", which becomes "12,34"; a null or empty list gives an empty string.
     */
    private String getImgIds() {
        if (mUploadImgIdsList == null || mUploadImgIdsList.size() == 0) {
            return "";
        }
        String imgIds = "";
        for (String id : mUploadImgIdsList) {
            imgIds = imgIds + id + ",";
        }
        if (imgIds.contains(",")) {
            return imgIds.substring(0, imgIds.length() - 1);
        } else {
            return imgIds;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A gallery pick is handled only while external storage is mounted. Any failure,
                // including a null data intent or a path that can't be read, is caught and
                // ignored, so the slot stays unchanged.
                case 10010://通过相册选择图片
                    try {
                        if (hasSdcard()) {
                            String picturePath = PhotoUtils.getPath(mContext, data.getData());
                            Uri selectedImage = Uri.parse(picturePath);
                            Bitmap bitmap = PhotoUtils.getBitmapFromUri(selectedImage, mContext);
                            if (null != bitmap) {
                                getImageToView(bitmap);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 10011:// 拍照
                    // A camera result is read back from mImageUri, which was set when the camera
                    // option was chosen; the returned intent isn't used.
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(mImageUri, mContext);
                    if (null != bitmap) {
                        getImageToView(bitmap);
                    }
                    break;
                case 10014://返回数据中带图片
                    if (data != null) {
                        // This path reads an image from the intent extras rather than from a file
                        // or URI.
                        getImageToView(data);
                    }
                    break;
                default:
                    break;
            }
        }
        // super is called for every request code and result, including cancelled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示相册 弹出框
     */
    private void showAlbumDialog() {
        // The dialog and its listener are created once and reused on every later tap.
        if (mPhotoAlbumDialog == null) {
            mPhotoAlbumDialog = new PhotoAlbumDialog(mContext);
            mPhotoAlbumDialog.setItemSelectListener(new PhotoAlbumDialog.OnItemSelectListener() {
                @Override
                public void onItemClick(int position) {
                    switch (position) {
                        case R.id.dialog_item1://拍照
                            // Every capture writes to the same photo.jpg at the root of external
                            // storage, so each new photo overwrites the previous file.
                            mFileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
                            //通过FileProvider创建一个content类型的Uri
                            mImageUri = FileProvider.getUriForFile(mContext, mContext.getApplicationInfo().packageName + ".root_file_provider", mFileUri);
                            // Request code 10011 routes the result to the camera branch of
                            // onActivityResult.
                            PhotoUtils.takePicture(GreenChannelApplyFragment.this, mImageUri, 10011);
                            break;
                        case R.id.dialog_item2://相册
                            PhotoUtils.openPic(GreenChannelApplyFragment.this, 10010);
                            break;
                        case R.id.dialog_item3://取消
                            mPhotoAlbumDialog.cancel();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        mPhotoAlbumDialog.show();
    }

    /**
     * 判断sdcard是否被挂载
     */
    public static boolean hasSdcard() {
        // True only for the MEDIA_MOUNTED state; a read-only mount or a missing card returns
        // false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 保存返回数据中的图片
     */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // The Bitmap stored under the extras key "data" is the image used.
            Bitmap photo = extras.getParcelable("data");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
            // The image is appended to the end of both lists whatever the slot is; slot-ordered
            // placement happens only in setImageView.
            mBitmapList.add(photo);
            switch (mClickImgPosition) {
                case 1:
                    mIv1.setImageBitmap(photo);
                    mIv1.setVisibility(View.VISIBLE);
                    mLlAddPic1.setVisibility(View.GONE);
                    break;
                case 2:
                    mIv2.setImageBitmap(photo);
                    mIv2.setVisibility(View.VISIBLE);
                    mLlAddPic2.setVisibility(View.GONE);
                    break;
                case 3:
                    mIv3.setImageBitmap(photo);
                    mIv3.setVisibility(View.VISIBLE);
                    mLlAddPic3.setVisibility(View.GONE);
                    break;
                case 4:
                    mIv4.setImageBitmap(photo);
                    mIv4.setVisibility(View.VISIBLE);
                    mLlAddPic4.setVisibility(View.GONE);
                    break;
            }
            byte[] bytes = byteArrayOutputStream.toByteArray();
            String icon = Base64.encodeToString(bytes, Base64.DEFAULT);
            mUploadPathList.add(icon);
        }
    }

    /**
     * 保存拍照或相册选取的图片数据
     */
    private void getImageToView(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // JPEG quality 50 lowers the upload size; the same bytes are Base64-encoded in
        // setImageView.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        // If mClickImgPosition is 0 or out of range, no case matches and the image is dropped.
        switch (mClickImgPosition) {
            case 1:
                mIv1.setImageBitmap(bitmap);
                mIv1.setVisibility(View.VISIBLE);
                setImageView(bitmap, mLlAddPic1, mClickImgPosition, bytes);
                break;
            case 2:
                mIv2.setImageBitmap(bitmap);
                mIv2.setVisibility(View.VISIBLE);
                setImageView(bitmap, mLlAddPic2, mClickImgPosition, bytes);
                break;
            case 3:
                mIv3.setImageBitmap(bitmap);
                mIv3.setVisibility(View.VISIBLE);
                setImageView(bitmap, mLlAddPic3, mClickImgPosition, bytes);
                break;
            case 4:
                mIv4.setImageBitmap(bitmap);
                mIv4.setVisibility(View.VISIBLE);
                setImageView(bitmap, mLlAddPic4, mClickImgPosition, bytes);
                break;
        }
    }

    /**
     * 赋值 图片
     */
    private void setImageView(Bitmap bitmap, LinearLayout linearLayout, int clickImgPosition, byte[] bytes) {
        // Both lists follow the slots' order: a slot's photo stands after those of the filled slots
        // before it (e.g. slot 3 with only slot 1 filled is index 1). A hidden placeholder means
        // this slot was already filled, so its entry is replaced.
        LinearLayout[] addPics = {mLlAddPic1, mLlAddPic2, mLlAddPic3, mLlAddPic4};
        int index = 0;
        for (int i = 0; i < clickImgPosition - 1; i++) {
            if (addPics[i].getVisibility() == View.GONE) index++;
        }
        if (linearLayout.getVisibility() == View.GONE) {//用图片替换
            mBitmapList.remove(index);
            mBitmapList.add(index, bitmap);
            //不是第一次选中拍照
            mUploadPathList.remove(index);
            mUploadPathList.add(index, Base64.encodeToString(bytes, Base64.DEFAULT));
        } else {
            linearLayout.setVisibility(View.GONE);
            //第一次选中拍照
            mBitmapList.add(index, bitmap);
            mUploadPathList.add(index, Base64.encodeToString(bytes, Base64.DEFAULT));
        }
    }

    private void startUpload() {
        showDialogCustom();
        HashMap<String, Object> params = new HashMap<>();
        // Only the image at mUploadPathIndex is sent; taskFinished calls this method again for
        // each following index.
        params.put("imgStr", mUploadPathList.get(mUploadPathIndex));
        params.put("resourceType", "102");
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiImageUploadPhoto, params, this);
    }

    /**
     * Set when a save request fails, so the next upload round starts over from its first reply.
     */
    private Boolean isUploadPicAgain = false;

    /**
     * 弹窗监听--确认按钮
     */
    @Override
    public void confirmClick() {
        // The submit checks ran before the dialog opened, so the upload chain starts right away at
        // the current mUploadPathIndex.
        startUpload();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.et_delay_reason:
                if (canVerticalScroll(mEtDelayReason)) {
                    // While the reason field can scroll, its parent is asked not to intercept
                    // touches, so a drag scrolls the text instead of the outer layout; on
                    // ACTION_UP that request is released.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
        }
        // Returning false lets the EditText handle the touch as well, so cursor placement and
        // scrolling still work.
        return false;
    }

    /**
     * EditText竖直方向是否可以滚动
     *
     * @param editText 需要判断的EditText
     * @return true：可以滚动   false：不可以滚动
     */
    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        // Content that exactly fills the visible area can't scroll.
        if (scrollDifference == 0) {
            return false;
        }
        // Example: content 300 px high in a 200 px view gives a difference of 100. At scrollY 0
        // this is true, since 0 is less than 99. Content shorter than the view gives a negative
        // difference, so at scrollY 0 the result is false.
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

}
