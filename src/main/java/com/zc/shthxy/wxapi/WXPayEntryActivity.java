/*
 * Receives WeChat Open SDK results: the activity registers the app id held by InThePaymentActivity
 * and hands its launch intent, and any later intent, to the SDK, which calls onResp. A successful
 * payment posts event 33 through EventManager, and a user cancel shows a toast. After any payment
 * response the activity closes; other response types leave it open.
 */
package com.zc.shthxy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.model.EventManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zc.hsxy.pay.InThePaymentActivity;
import com.zc.shthxy.R;

/**
 * 微信支付界面回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private final static String TAG = "WXPayEntryActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weixin_pay_result_layout);
		api = WXAPIFactory.createWXAPI(this, InThePaymentActivity.mAppid);
		api.registerApp(InThePaymentActivity.mAppid); 
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {//这里得到回调消息
		super.onNewIntent(intent);
		// Keeps getIntent in step with the latest callback.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		// Responses that are not payments skip the finish below.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

			Log.d("weixin_pay", "onPayFinish, errCode = " + resp.errCode);

			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				//支付成功通知
				EventManager.getInstance().sendMessage(
				33, new Object());
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				// 用户取消支付
				Toast.makeText(this, getString(R.string.cancelpay), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				// Any other code still closes with no message.
				break;
			}
			finish();
		}
	}
}
