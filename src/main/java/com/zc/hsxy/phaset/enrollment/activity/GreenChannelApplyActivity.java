/*
 * Hosts one of two fragments in fl_content. On create it shows the loading dialog and requests the
 * green channel record; the callback keeps the introduce text and, if the response has an item,
 * shows the result fragment with the parsed bean, otherwise the application form. The two
 * replaceFragment overloads switch the screen back to a blank form or to a result built from
 * just-submitted values.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.google.gson.Gson;
import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.enrollment.Bean.GetGreenChannelResultBean;
import com.zc.hsxy.phaset.enrollment.fragment.GreenChannelApplyFragment;
import com.zc.hsxy.phaset.enrollment.fragment.GreenChannelApplyResultFragment;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 绿色通道：有申请记录时显示结果，否则显示申请表
 */
public class GreenChannelApplyActivity extends BaseActivity {

	private String mIntroduce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_green_channel_apply);
		setTitleText(getIntent().getStringExtra("title"));
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetGreenChannel,
				DataLoader.getInstance().getGreenChanne("1", 2), this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isCache) {
		removeDialogCustom();
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject json = (JSONObject) result;
		// Stored so a later replaceFragment() can pass it to a fresh form; an empty string when
		// absent.
		mIntroduce = json.optString("introduce");
		// An item object in the response means an application already exists.
		if (json.optJSONObject("item") != null) {
			Bundle bundle = new Bundle();
			// The whole response is parsed, so the bean gets both item and introduce.
			bundle.putSerializable("result", new Gson().fromJson(json.toString(), GetGreenChannelResultBean.class));
			showFragment(new GreenChannelApplyResultFragment(), bundle);
		} else {
			replaceFragment();
		}
	}

	/**
	 * 显示新的申请表（重新申请）
	 */
	public void replaceFragment() {
		Bundle bundle = new Bundle();
		bundle.putString("introduce", mIntroduce);
		showFragment(new GreenChannelApplyFragment(), bundle);
	}

	/**
	 * 保存成功后显示刚提交的申请
	 */
	public void replaceFragment(String money, String phone, String info, String introduce, ArrayList<Bitmap> bitmapList) {
		Bundle bundle = new Bundle();
		bundle.putString("money", money);
		bundle.putString("phone", phone);
		bundle.putString("info", info);
		bundle.putString("introduce", introduce);
		bundle.putParcelableArrayList("bitmapList", bitmapList);
		showFragment(new GreenChannelApplyResultFragment(), bundle);
	}

	private void showFragment(Fragment fragment, Bundle bundle) {
		fragment.setArguments(bundle);
		// commitAllowingStateLoss lets the swap run even when the network callback arrives after
		// onSaveInstanceState, where commit would throw; the change may then be lost if the
		// activity is restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commitAllowingStateLoss();
	}
}
