/*
 * Title-only screen with a static starter that packs a title and a code into the intent; onCreate
 * reads back only the title.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

/**
 * 物品购买：显示传入的标题
 */
public class PurchaseGoodsActivity extends BaseActivity {

	/**
	 * Starting through this method sets both extras; with no NEW_TASK flag the context should be
	 * an Activity.
	 */
	public static void startPurchaseGoodsActivity(Context context, String title, String code) {
		Intent intent = new Intent(context, PurchaseGoodsActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("code", code);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title_only);
		setTitleText(getIntent().getStringExtra("title"));
	}
}
