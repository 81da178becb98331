/*
 * Dorm room check-in screen for staff. On creation it asks the server whether the account may use
 * the screen, and a reStatus of false shows a non-cancelable dialog that closes it. A student is
 * looked up by the search box, on the search action or Enter, or by a QR scan result. Either path
 * stores the key in mSearchKey and calls loadData. The returned data object is kept in mRestData
 * and drives the student card and the submit button's three states. Its lqh value is what the
 * submit button sends to confirm the check.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.layout.NewcomersInformation;
import com.layout.qrcode.QRcodeCaptureActivity;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import org.json.JSONObject;

public class RoomCheckActivity extends BaseActivity {

	/**
	 * Key from the last search or scan. loadData sends it.
	 */
	private String mSearchKey;
	/**
	 * Student record from the last lookup whose data was an object. initUserInfo, updateData and
	 * the submit click read it.
	 */
	private JSONObject mRestData;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entroll_room_check);
		if (getIntent() != null) {
			setTitleText(getIntent().getStringExtra("title"));
		}
		//获取账号
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DormStaff_CheckAccount,
				DataLoader.getInstance().dormStaffCheckAccount(),
				this);
		// The account check started above is asynchronous, so its result arrives through
		// taskFinished after the views are set up.
		initView();
	}

	private void initView() {
		findViewById(R.id.ico_scan).setVisibility(View.VISIBLE);
		// The content stays hidden until a lookup returns a data object.
		findViewById(R.id.rl_content).setVisibility(View.GONE);
		findViewById(R.id.btn_room_check_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogCustom(1001);
				// Sends the shown student's lqh, built with the same params helper the lookup uses
				// for mSearchKey.
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiRoomCheckSubmit,
						DataLoader.getInstance().getEnrolRoomCheckParams(mRestData.optString("lqh")),
						RoomCheckActivity.this);
			}
		});
		((EditText) findViewById(R.id.editview)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// For IME actions the event can be null, so the Enter test checks it first. &&
				// binds tighter than ||.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					String searchKey = ((EditText) findViewById(R.id.editview)).getText().toString();
					if (!Utils.isTextEmpty(searchKey)) {
						mSearchKey = searchKey;
						// The previous student's content is hidden while the new lookup loads.
						findViewById(R.id.rl_content).setVisibility(View.GONE);
						Utils.removeSoftKeyboard(RoomCheckActivity.this);
						loadData();
					} else {
						Toast.makeText(RoomCheckActivity.this,
								getResources().getString(R.string.search_hint), Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				// Both paths return true, so every editor action is consumed by this listener.
				return true;
			}
		});
	}

	private void loadData() {
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiRoomCheck,
				DataLoader.getInstance().getEnrolRoomCheckParams(mSearchKey),
				this);
	}

	public void onScanClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("isActivityAuthCode", true);
		intent.setClass(this, QRcodeCaptureActivity.class);
		// Request code 10012 is the one onActivityResult matches to read the scan result.
		startActivityForResult(intent, 10012);
	}

	private void initUserInfo() {
		NewcomersInformation information = (NewcomersInformation) findViewById(R.id.information);
		if (mRestData != null) {
			information.setFirstText(mRestData.optString("name"));
			information.setSecondText(String.format(getString(R.string.enrol_inform_book_number), mRestData.optString("lqh")));
			information.setThirdText(String.format(getString(R.string.enrol_inform_specialty), mRestData.optString("zymc")));
			if (mRestData.has("headImg")) {
				information.setPicture(mRestData.optString("headImg"));
			}
			// The xxdm user-info value picks the setting key for the report time. "3" reads
			// z_report_time, while "2" and every other value read report_time.
			String xxdm = DataLoader.getInstance().getUsetInfoKey("xxdm");
			String key;
			if (xxdm.equalsIgnoreCase("2")) {
				key = "report_time";
			} else if (xxdm.equalsIgnoreCase("3")) {
				key = "z_report_time";
			} else {
				key = "report_time";
			}
			information.setFourthText(String.format(getString(R.string.enrol_inform_time), DataLoader.getInstance().getSettingConfigKey(key)));
			// The next-step row inside the card is hidden on this screen.
			information.findViewById(R.id.layout_next_step).setVisibility(View.GONE);
		}
	}

	private void updateData() {
		findViewById(R.id.rl_content).setVisibility(View.VISIBLE);
		initUserInfo();
		TextView button = (TextView) findViewById(R.id.btn_room_check_submit);
		// completeStatus 0 shows the tips with a disabled grey button, and 1 enables a white
		// confirm button. 2 shows the completed text on a disabled button. A missing value reads
		// as 0, and any other value leaves the button unchanged.
		switch (mRestData.optInt("completeStatus")) {
			case 0:
				((TextView) findViewById(R.id.tv_info)).setText(mRestData.optString("tips"));
				findViewById(R.id.ll_news_checkin_before_info).setBackgroundResource(R.drawable.bg_enrol_info_no);
				button.setEnabled(false);
				button.setTextColor(Color.parseColor("#909090"));
				button.setText(getString(R.string.yes));
				button.setBackgroundResource(R.drawable.bg_enrol_finish_go);
				break;
			case 1:
				((TextView) findViewById(R.id.tv_info)).setText(mRestData.optString("tips"));
				findViewById(R.id.ll_news_checkin_before_info).setBackgroundResource(R.drawable.bg_enrol_go);
				button.setEnabled(true);
				button.setTextColor(Color.parseColor("#ffffff"));
				button.setText(getString(R.string.yes));
				button.setBackgroundResource(R.drawable.bg_enrol_go_seletor);
				break;
			case 2:
				((TextView) findViewById(R.id.tv_info)).setText(mRestData.optString("tips"));
				findViewById(R.id.ll_news_checkin_before_info).setBackgroundResource(R.drawable.bg_enrol_info_finish);
				button.setEnabled(false);
				button.setText(getString(R.string.activitysecendhand_lost_tab_complete));
				button.setTextColor(Color.parseColor("#909090"));
				button.setBackgroundResource(R.drawable.bg_enrol_finish_go);
				break;
		}
	}

	public void taskFinished(TaskType taskType, Object resultObj, boolean isServerFailure) {
		// Closes the loading dialog for every task, then drops null results and shows Error
		// messages as a toast.
		removeDialogCustom();
		if (resultObj == null) {
			return;
		}
		if (resultObj instanceof Error) {
			Toast.makeText(this, ((Error) resultObj).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
			case TaskOrMethod_ApiRoomCheck:
				if (resultObj instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) resultObj;
					// The screen updates only when the response's "data" is an object.
					if (jsonObject.optJSONObject("data") != null) {
						mRestData = jsonObject.optJSONObject("data");
						updateData();
					}
				}
				break;
			case TaskOrMethod_ApiRoomCheckSubmit:
				// After a confirmed submit, the button and info background take the same completed
				// look as completeStatus 2, without a new lookup.
				Toast.makeText(this, getString(R.string.confirm_success), Toast.LENGTH_SHORT).show();
				TextView button = (TextView) findViewById(R.id.btn_room_check_submit);
				button.setEnabled(false);
				button.setText(getString(R.string.activitysecendhand_lost_tab_complete));
				button.setTextColor(Color.parseColor("#909090"));
				button.setBackgroundResource(R.drawable.bg_enrol_finish_go);
				findViewById(R.id.ll_news_checkin_before_info).setBackgroundResource(R.drawable.bg_enrol_info_finish);
				break;
			case TaskOrMethod_DormStaff_CheckAccount:
				if (resultObj instanceof JSONObject) {
					JSONObject object = (JSONObject) resultObj;
					// A missing reStatus, or one that is true, keeps the screen open.
					if (object.has("reStatus")) {
						if (!object.optBoolean("reStatus")) {
							showNormalDialog();
						}
					}
				}
				break;
			default:
				break;
		}
	}


	private void showNormalDialog() {
		AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled, so its button, which finishes the activity, is the only
		// way out.
		normalDialog.setCancelable(false);
		normalDialog.setMessage("您尚无权限，请联系管理员");
		normalDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		// 显示
		normalDialog.create().show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled scans are ignored, and an empty scan result does not replace mSearchKey.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 10012: {
					String resultCardNo = intent.getStringExtra("result");
					if (!Utils.isTextEmpty(resultCardNo)) {
						mSearchKey = resultCardNo;
						loadData();
					}
				}
				break;
			}
		}
	}
}
