/*
 * Collects account, password and a user-type choice, sends a login request through DataLoader, and
 * on success stores the credentials, clears the application's login-failed flag, broadcasts
 * LoginStateChange locally and closes. The pending LoginParamsItem stays in a field between the
 * click and the callback, so only a completed login is saved.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.LoginParamsItem;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.util.Utils;

import java.util.HashMap;

/**
 * 登录：账号、密码与用户类型（sign：1 学生，2 教职工，3 家长）
 */
public class LoginActivity extends BaseActivity {

	private LoginParamsItem mItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitleText(R.string.login_title);
	}

	public void onLoginClick(View view) {
		LoginParamsItem item = new LoginParamsItem();
		// The account is trimmed; the password is kept as typed, so inner and edge spaces stay
		// part of it.
		item.userAccount = ((EditText) findViewById(R.id.et_account)).getText().toString().trim();
		item.userPassword = ((EditText) findViewById(R.id.et_password)).getText().toString();
		int checkedId = ((RadioGroup) findViewById(R.id.rg_user_type)).getCheckedRadioButtonId();
		// Any selection other than teacher or parent, including none (-1), maps to "1".
		item.userType = checkedId == R.id.rb_teacher ? "2" : checkedId == R.id.rb_parent ? "3" : "1";
		// isTextEmpty trims, so a password of only spaces is rejected here.
		if (Utils.isTextEmpty(item.userAccount) || Utils.isTextEmpty(item.userPassword)) {
			Toast.makeText(this, R.string.login_input_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// Assigned only after validation, so a rejected attempt never replaces the item saved on
		// success.
		mItem = item;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("sign", item.userType);
		params.put("account", item.userAccount);
		params.put("password", item.userPassword);
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogin, params, this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isCache) {
		removeDialogCustom();
		// DataLoader reports a failed request by passing an Error as the result.
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		SharedPreferenceHandler.saveLoginParamsItem(this, mItem);
		((PlatformApp) getApplication()).isLoginFailed = false;
		// PageListViewPullFragment subclasses registered for this action are told the login state
		// changed.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("LoginStateChange"));
		finish();
	}
}
