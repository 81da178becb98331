/*
 * Enrollment photo collection. The screen shows the passed intro HTML, fetches the current photo
 * record and uploads a newly picked photo in two steps. A pick through ChooseImageHelper stores
 * the base64 string and a preview and sets isSelectImg. The status button then uploads the base64
 * image. The id that upload returns is submitted as imageId, together with mId when a rejected
 * record is being replaced. The collection result refetches the record so the button shows the new
 * status. taskFinished handles all three results and is where mId and mPathId are set.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.layout.CustomWebView;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ChooseImageHelper;
import com.model.image.ImageLoader;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.entity.EditImageEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 照片采集
 */

public class PhotoCollectionActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private ImageView mIvPic;
    private TextView mTvPicHint;
    private TextView mTvApprovalOpinion;
    private CustomWebView mWebView;
    private Button mBtnStatus;
    /**
     * Base64 text of the last picked image, sent as imgStr. It stays null until a pick.
     */
    private String mBase64Str;
    /**
     * Id returned by the image upload, sent as imageId by submitData.
     */
    private int mPathId;
    private ChooseImageHelper mImageHelper;
    /**
     * Set to true by the first non-empty pick and never reset here, so later button taps upload
     * the last picked image again.
     */
    private boolean isSelectImg;
    /**
     * Set only from a record with status 3. When nonzero, submitData sends it as id.
     */
    private int mId = 0; //编号，有值代表审核不通过

    /**
     * intro is HTML for the web view. Without this extra the web view is not loaded.
     */
    public static void StartAct(Context context, String intro) {
        Intent intent = new Intent(context, PhotoCollectionActivity.class);
        intent.putExtra("intro", intro);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_photo_collection);
        initView();
        initData();
    }

    private void initView() {
        mIvPic = (ImageView) findViewById(R.id.iv_pic);
        mTvPicHint = (TextView) findViewById(R.id.tv_pic_hint);
        mTvApprovalOpinion = (TextView) findViewById(R.id.tv_approval_opinion);
        mWebView = (CustomWebView) findViewById(R.id.webView);
        mBtnStatus = (Button) findViewById(R.id.btn_status);

        mIvPic.setOnClickListener(this);
        mBtnStatus.setOnClickListener(this);
    }

    private void initData() {
        setTitleText(getString(R.string.photo_collection));
        if (getIntent() != null && getIntent().hasExtra("intro")) {
            String intro = getIntent().getStringExtra("intro");
            mWebView.loadUrlHtml(mContext, intro);
        }
        // This fetch takes no params and opens no loading dialog. taskFinished still calls
        // removeDialogCustom for it.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_PhotoCollection_Photo, null, this);
    }

    /**
     * Opens loading dialog 1001, which taskFinished removes on the upload result. The submit and
     * refetch that follow do not reopen it.
     */
    private void startUpload() {
        showDialogCustom(1001);
        HashMap<String, Object> params = new HashMap<>();
        params.put("imgStr", mBase64Str);
        params.put("resourceType", "103");
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiImageUploadPhoto, params, this);
    }

    /**
     * 上传成功后，提交图片编号
     */
    private void submitData() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("imageId", mPathId);
        // An mId of 0 means no rejected record, so the request carries only imageId.
        if (mId != 0) params.put("id", mId);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_PhotoCollection_Collection, params, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper passes camera or album results on to operateIamges. It exists only after
        // the picture was tapped in this instance.
        if (mImageHelper != null)
            mImageHelper.iamgeHandle(requestCode, resultCode, data);
    }

    @Override
    public void taskFinished(TaskType taskType, Object resultObj, boolean isServerFailure) {
        // Null results end here and Error results become a toast. Other non-null results reach the
        // switch, where the photo and upload cases act only on a JSONObject. The collection case
        // treats any such result as success.
        super.taskFinished(taskType, resultObj, isServerFailure);
        removeDialogCustom();
        if (resultObj == null) {
            return;
        }
        if (resultObj instanceof Error) {
            Toast.makeText(mContext, ((Error) resultObj).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
            case TaskOrMethod_PhotoCollection_Photo:
                if (resultObj instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) resultObj;
                    // Without an item key nothing changes. A null or non-object item, or one
                    // lacking id, means there is no photo yet, so the upload button is shown.
                    if (jsonObject.has("item")) {
                        JSONObject object = jsonObject.optJSONObject("item");
                        if (object == null) {
                            mBtnStatus.setBackground(mContext.getResources().getDrawable(R.drawable.bg_enrol_go_seletor));
                            mBtnStatus.setText(R.string.upload_pic);
                            mBtnStatus.setTextColor(mContext.getResources().getColor(R.color.white));
                            mTvApprovalOpinion.setVisibility(View.GONE);
                        } else {
                            if (!object.has("id")) {
                                mBtnStatus.setBackground(mContext.getResources().getDrawable(R.drawable.bg_enrol_go_seletor));
                                mBtnStatus.setText(R.string.upload_pic);
                                mBtnStatus.setTextColor(mContext.getResources().getColor(R.color.white));
                                mTvApprovalOpinion.setVisibility(View.GONE);
                            } else {
                                ImageLoader.getInstance().displayImage(object.optString("image"), mIvPic);
                                // Status 1 and 2 lock both the picture and the button. Status 3
                                // unlocks them, shows the hint and keeps the record id; for
                                // example, id 42 makes the next submit send imageId plus id 42.
                                // Any other status only displays the image.
                                switch (object.optInt("status")) {
                                    case 1:
                                        mBtnStatus.setBackground(mContext.getResources().getDrawable(R.drawable.radiu5_btn_selector));
                                        mBtnStatus.setText(R.string.in_audit);
                                        mBtnStatus.setEnabled(false);
                                        mTvPicHint.setVisibility(View.GONE);
                                        mTvApprovalOpinion.setVisibility(View.GONE);
                                        mIvPic.setEnabled(false);
                                        break;
                                    case 2:
                                        mBtnStatus.setBackground(mContext.getResources().getDrawable(R.drawable.radiu5_btn_selector));
                                        mBtnStatus.setText(R.string.audit_pass);
                                        mBtnStatus.setEnabled(false);
                                        mTvPicHint.setVisibility(View.GONE);
                                        mTvApprovalOpinion.setVisibility(View.GONE);
                                        mIvPic.setEnabled(false);
                                        break;
                                    case 3:
                                        mBtnStatus.setBackground(mContext.getResources().getDrawable(R.drawable.bg_enrol_go_seletor));
                                        mBtnStatus.setText(R.string.upload_again);
                                        mBtnStatus.setEnabled(true);
                                        mTvPicHint.setVisibility(View.VISIBLE);
                                        mIvPic.setEnabled(true);
                                        mBtnStatus.setTextColor(mContext.getResources().getColor(R.color.white));
                                        mId = object.optInt("id");
                                        // The opinion line is shown only for non-empty text;
                                        // otherwise its visibility is left as it was.
                                        if (!TextUtils.isEmpty(object.optString("approvalOpinion"))) {
                                            mTvApprovalOpinion.setVisibility(View.VISIBLE);
                                            mTvApprovalOpinion.setText(String.format(getResources().getString(R.string.approval_opinion_format), object.optString("approvalOpinion")));
                                        }
                                        break;
                                }
                            }
                        }
                    }
                }
                break;
            case TaskOrMethod_ApiImageUploadPhoto:
                if (resultObj instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) resultObj;
                    // If the upload result has no item object, the flow stops and no submit runs.
                    if (jsonObject.optJSONObject("item") != null) {
                        JSONObject object = jsonObject.optJSONObject("item");
                        mPathId = object.optInt("id");
                        // Step two of the upload runs only with the id this upload returned.
                        submitData();
                    }
                }
                break;
            case TaskOrMethod_PhotoCollection_Collection:
                Toast.makeText(mContext, "上传成功", Toast.LENGTH_SHORT).show();
                // The refetch redraws the button and picture from the record's new status.
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_PhotoCollection_Photo, null, this);
                break;
        }
    }

    @Override
    public void taskStarted(TaskType taskType) {
        super.taskStarted(taskType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pic:
                // The helper is built on the first tap and then kept, so onActivityResult can pass
                // later camera or album results to it.
                if (mImageHelper == null) {
                    mImageHelper = new ChooseImageHelper(PhotoCollectionActivity.this, 1, false, false);
                    mImageHelper.setChooseedImage(new ChooseImageHelper.ChooseedImageListener() {
                        @Override
                        public void operateIamges(ArrayList<EditImageEntity> iamges) {
                            // Only the first image is used. A null or empty list keeps the
                            // previous pick and its preview.
                            if (iamges != null && iamges.size() > 0) {
                                mBase64Str = iamges.get(0).getImageStr();
                                mIvPic.setImageBitmap(iamges.get(0).getImageBit());
                                isSelectImg = true;
                            }
                        }

                        @Override
                        public void startChooseImage() {
                        }
                    });
                }
                mImageHelper.popPhotoAlbumDialog();
                break;
            case R.id.btn_status:
                // Uploading needs a picked image, and isSelectImg is set only by the pick
                // callback.
                if (!isSelectImg) {
                    Toast.makeText(mContext, "请先选择照片", Toast.LENGTH_SHORT).show();
                } else {
                    startUpload();
                }
                break;
        }
    }
}
