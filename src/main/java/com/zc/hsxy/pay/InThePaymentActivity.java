/*
 * Holds the payment AppID as a mutable static string.
 */
package com.zc.hsxy.pay;

/**
 * 支付设置：微信开放平台分配给本应用的 AppID（发布前填入）
 */
public class InThePaymentActivity {

	public static String mAppid = "wx_app_id";
}
