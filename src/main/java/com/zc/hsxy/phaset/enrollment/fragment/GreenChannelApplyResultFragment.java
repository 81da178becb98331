/*
 * Shows a green-channel application, either the one just submitted or one returned by a query. The
 * fragment arguments pick the source: a "money" key brings plain form values with local bitmaps,
 * and a "result" key brings a serialized result bean. Both paths fill the text fields, put up to
 * four images into the ImageViews in order and set the status button. Only a rejected queried
 * application reveals the review reason and the reapply button, and the reapply button asks the
 * hosting activity to replace this fragment.
 */
package com.zc.hsxy.phaset.enrollment.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.layout.CustomWebView;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.enrollment.Bean.GetGreenChannelResultBean;
import com.zc.hsxy.phaset.enrollment.activity.GreenChannelApplyActivity;

import java.util.ArrayList;

/**
 * 入学管理-绿色通道-申请结果
 */
public class GreenChannelApplyResultFragment extends BaseFragment {
    private Context mContext;
    private View mView;
    private TextView mTvMoney;//金额
    private TextView mTvPhone;//联系电话
    private TextView mTvInfo;//缓交理由
    private ImageView mIv1;
    private ImageView mIv2;
    private ImageView mIv3;
    private ImageView mIv4;
    private LinearLayout mLlImg2;
    private LinearLayout mLlReviewReason;
    private TextView mTvExamineReason;
    private CustomWebView mCustomWebView;
    private Button mBtnStatus;
    private Button mBtnReapply;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_green_channel_apply_result, container, false);
        mContext = getActivity();
        initView();
        initData();
        setWidgetListener();

        return mView;
    }


    private void initView() {
        mTvMoney = (TextView) mView.findViewById(R.id.tv_money);
        mTvPhone = (TextView) mView.findViewById(R.id.tv_phone);
        mTvInfo = (TextView) mView.findViewById(R.id.tv_info);
        mIv1 = (ImageView) mView.findViewById(R.id.iv1);
        mIv2 = (ImageView) mView.findViewById(R.id.iv2);
        mIv3 = (ImageView) mView.findViewById(R.id.iv3);
        mIv4 = (ImageView) mView.findViewById(R.id.iv4);
        mLlImg2 = (LinearLayout) mView.findViewById(R.id.ll_img2);
        mLlReviewReason = (LinearLayout) mView.findViewById(R.id.ll_review_reason);
        mTvExamineReason = (TextView) mView.findViewById(R.id.tv_examine_reason);
        mCustomWebView = (CustomWebView) mView.findViewById(R.id.webView);
        mBtnStatus = (Button) mView.findViewById(R.id.btn_status);
        mBtnReapply = (Button) mView.findViewById(R.id.btn_reapply);
    }

    private void initData() {
        Bundle bundle = getArguments();
        // The "money" branch is checked first, so it wins if both keys are present; with neither
        // key, the views keep their layout defaults.
        if (bundle != null && bundle.containsKey("money")) {//申请界面传递过来的结果
            String money = bundle.getString("money");
            String phone = bundle.getString("phone");
            String info = bundle.getString("info");
            ArrayList<Bitmap> bitmapList = bundle.getParcelableArrayList("bitmapList");
            mCustomWebView.loadUrlHtml(mContext, bundle.getString("introduce"));
            setView(money, phone, info, bitmapList);
        } else if (bundle != null && bundle.containsKey("result")) {//传递过来的查询结果
            GetGreenChannelResultBean getGreenChannelResultBean = (GetGreenChannelResultBean) bundle.getSerializable("result");
            setView(getGreenChannelResultBean);
        }
    }

    private void setView(String money, String phone, String info, ArrayList<Bitmap> bitmapList) {
        mTvMoney.setText(String.format(getResources().getString(R.string.money), money));
        mTvPhone.setText(phone);
        mTvInfo.setText(String.format(getResources().getString(R.string.delay_reason2), info));
        if (bitmapList != null && bitmapList.size() > 0) {
            int size = bitmapList.size();
            ImageView[] ivs = {mIv1, mIv2, mIv3, mIv4};
            // Each bitmap goes into the ImageView with the same index, so at most four bitmaps are
            // expected.
            for (int i = 0; i < size; i++) {
                ivs[i].setImageBitmap(bitmapList.get(i));
            }
            // mLlImg2 is hidden when there are fewer than three images: two images hide it, and
            // three or four leave it shown.
            if (size < 3) {
                mLlImg2.setVisibility(View.GONE);
            }
        }
        // An application that was just submitted always shows the waiting-for-review text.
        mBtnStatus.setText(getString(R.string.wait_for_examine));
    }

    private void setWidgetListener() {
        mBtnReapply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//重新申请按钮
                ((GreenChannelApplyActivity) getActivity()).replaceFragment();
            }
        });
    }

    private void setView(GetGreenChannelResultBean getGreenChannelResultBean) {
        GetGreenChannelResultBean.ItemBean itemBean = getGreenChannelResultBean.getItem();
        // The bean's money value is turned into text before it is formatted into the money string.
        mTvMoney.setText(String.format(getResources().getString(R.string.money), String.valueOf(itemBean.getMoney())));
        mTvPhone.setText(itemBean.getPhone());
        mTvInfo.setText(String.format(getResources().getString(R.string.delay_reason2), itemBean.getInfo()));
        mTvExamineReason.setText(itemBean.getExamineReason());
        mCustomWebView.loadUrlHtml(mContext, getGreenChannelResultBean.getIntroduce());
        if (itemBean.getImages() != null && itemBean.getImages().size() > 0) {
            int size = itemBean.getImages().size();
            ImageView[] ivs = {mIv1, mIv2, mIv3, mIv4};
            for (int i = 0; i < size; i++) {
                GetGreenChannelResultBean.ItemBean.ImagesBean imagesBean = itemBean.getImages().get(i);
                // Image i is loaded from its path into ImageView i using the shared background
                // display options.
                ImageLoader.getInstance().displayImage(imagesBean.getPath(), ivs[i], ImageLoaderConfigs.displayImageOptionsBg);
            }
            if (size < 3) {
                mLlImg2.setVisibility(View.GONE);
            }
        }
        // Status values other than "2", "4" and "5" leave the button text from the layout; only
        // "5" also shows the reason row and the reapply button.
        switch (getGreenChannelResultBean.getItem().getStatus()) {
            case "2"://审批中
                mBtnStatus.setText(getString(R.string.wait_for_examine));
                break;
            case "4"://审批通过
                mBtnStatus.setText(R.string.review_pass);
                break;
            case "5"://审批不通过
                mBtnStatus.setText(R.string.review_not_pass);
                mLlReviewReason.setVisibility(View.VISIBLE);
                mBtnReapply.setVisibility(View.VISIBLE);
                break;
        }

    }
}
