/*
 * Enrollment step that activates a phone card. On creation it reads the title and code extras,
 * shows a loading dialog and requests the self-service record from DataLoader. taskFinished then
 * renders that record's intro HTML, stores its Android link and picks a button group from
 * completeStatus. Tapping the card row opens the stored link through ACTION_VIEW. The answer
 * buttons set mStatus and open a confirmation dialog, and its confirmClick callback either sends
 * the save task or closes the screen. mStatus is the state shared between the click, the dialog
 * callback and the save result.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.layout.CustomWebView;
import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.enrollment.Bean.PhoneCardResultBean;
import com.zc.hsxy.phaset.widget.ApplySubmitDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机卡激活界面
 */
public class PhoneCardActivationActivity extends BaseActivity implements ApplySubmitDialog.ConfirmCallback {

    private Context mContext;
    private CustomWebView mCustomWebView;
    private RelativeLayout mRlPhoneCard;
    private String mUrl;
    private Button mBtnIFinished;
    private Button mBtnNextTime;
    private LinearLayout mLlUnfinished;
    private Button mBtnFinished;
    /**
     * Set by a button click before showDialog reads it to pick the message, and read again by
     * confirmClick and by the save result.
     */
    private int mStatus; //1.已激活 0.下次再说

    /**
     * The title becomes the header text, and the code is sent with both the self-service and the
     * save request.
     */
    public static void startPhoneCardActivationActivity(Context context, String title, String code) {
        Intent intent = new Intent(context, PhoneCardActivationActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("code", code);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_card_activation);
        mContext = this;
        // initView must run first, because initData and setWidgetListener use the view fields it
        // fills.
        initView();
        initData();
        setWidgetListener();
    }

    private void initView() {
        mCustomWebView = (CustomWebView) findViewById(R.id.custom_webView);
        mRlPhoneCard = (RelativeLayout) findViewById(R.id.rl_phone_card);
        mBtnIFinished = (Button) findViewById(R.id.btn_i_finished);
        mBtnNextTime = (Button) findViewById(R.id.btn_next_time);
        mLlUnfinished = (LinearLayout) findViewById(R.id.ll_unfinished);
        mBtnFinished = (Button) findViewById(R.id.btn_finished);
    }

    private void initData() {
        Intent intent = getIntent();
        // Without an intent no request is made, so the layout keeps its defaults and mUrl stays
        // null.
        if (intent != null) {
            setTitleText(intent.getStringExtra("title"));
            String code = intent.getStringExtra("code");
            // Loading dialog 1001 is closed by removeDialogCustom at the top of taskFinished,
            // which runs for any result, including errors.
            showDialogCustom(1001);
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolGetSelfService,
                    DataLoader.getInstance().getEnrolGetEnrolParamsCode(code), this);
        }
    }

    private void setWidgetListener() {
        mBtnIFinished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatus = 1;
                showDialog();
            }
        });
        mBtnNextTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatus = 0;
                showDialog();
            }
        });
        mRlPhoneCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing opens until the self-service result has set mUrl.
                if (mUrl == null) return;
                Uri uri = Uri.parse(mUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * 确认提交对话框
     */
    private void showDialog() {
        // With mStatus 1 the dialog asks to confirm activation; with 0 it asks about leaving it
        // for next time.
        String msg = mStatus == 1 ? getString(R.string.whether_confirm) : getString(R.string.whether_next_time);
        ApplySubmitDialog approvalDialog = new ApplySubmitDialog(mContext, msg, getString(R.string.yes2), getString(R.string.no), this);
        // A transparent window background leaves only the dialog's own layout visible.
        approvalDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        approvalDialog.show();
    }

    /**
     * Wraps the status in a JSON object under the key recieveStatus and sends it with the id and
     * code extras. If put throws, the exception is only logged, so no task starts and no loading
     * dialog appears.
     */
    private void startSaveDataTask(int recieveStatus) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("recieveStatus", recieveStatus);
            showDialogCustom(1001);
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiSaveData,
                    DataLoader.getInstance().getSaveEnrolParams(getIntent().getStringExtra("id"),
                            getIntent().getStringExtra("code"), jsonObject), this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void taskFinished(TaskType taskType, Object resultObj, boolean isServerFailure) {
        super.taskFinished(taskType, resultObj, isServerFailure);
        removeDialogCustom();
        // A null result ends silently. Error, Exception and String results are shown as a toast,
        // so only other objects reach the switch.
        if (resultObj == null) {
            return;
        }
        if (resultObj instanceof Error) {
            Toast.makeText(mContext, ((Error) resultObj).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } else if (resultObj instanceof Exception) {
            Toast.makeText(mContext, ((Exception) resultObj).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } else if (resultObj instanceof String) {
            Toast.makeText(mContext, (String) resultObj, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
            case TaskOrMethod_EnrolGetSelfService:
                // String.valueOf turns the result into its text before Gson maps it onto
                // PhoneCardResultBean.
                PhoneCardResultBean resultBean = new Gson().fromJson(String.valueOf(resultObj), PhoneCardResultBean.class);
                PhoneCardResultBean.ItemBean item = resultBean.getItem();
                // completeStatus 0 shows the two-button unfinished group. Any other value, for
                // example 1, shows only the finished button.
                if (item.getCompleteStatus() == 0) {
                    mLlUnfinished.setVisibility(View.VISIBLE);
                    mBtnFinished.setVisibility(View.GONE);
                } else {
                    mLlUnfinished.setVisibility(View.GONE);
                    mBtnFinished.setVisibility(View.VISIBLE);
                }
                //解析网页内容
                mCustomWebView.loadUrlHtml(mContext, item.getIntro());
                mUrl = item.getAndroidUrl();
                break;
            case TaskOrMethod_ApiSaveData:
                // mStatus still holds the choice made before the dialog. With 1 the buttons switch
                // in place to the same finished state the fetch shows for a nonzero
                // completeStatus.
                if (mStatus == 1) {
                    Toast.makeText(mContext, R.string.activating_success, Toast.LENGTH_LONG).show();
                    mLlUnfinished.setVisibility(View.GONE);
                    mBtnFinished.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void confirmClick() {
        // Only status 1 contacts the server. Choosing next time closes the screen without any
        // request.
        if (mStatus == 1) {
            startSaveDataTask(mStatus);
        } else {
            finish();
        }
    }
}
