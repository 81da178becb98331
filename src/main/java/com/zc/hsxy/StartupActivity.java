/*
 * Runs the app's splash screen: it checks the network, loads server settings, and then walks
 * through an advert check, a version check, an automatic login and a permission request before
 * opening FrameActivity. Control moves through DataLoader callbacks into taskFinished. A settings
 * result fills the static Configs tab arrays and goes on to checkVerion, whose chosen update case
 * leads through showVersionDialog to userCheckLogin. Login success or failure both reach
 * newPageStart, whose permission callback runs startContent for the delayed launch. Each settings
 * failure ends in showUnInternet, whose retry button re-enters loadSetting.
 */
package com.zc.hsxy;

import static com.model.TaskType.TaskOrMethod_SettingsGet;
import static com.model.TaskType.TaskOrMethod_UserLogin;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.frame_module.FrameActivity;
import com.model.AdvertiseLoader;
import com.model.CacheHandler;
import com.model.Configs;
import com.model.DataLoader;
import com.model.LoginParamsItem;
import com.model.SharedPreferenceHandler;
import com.model.TaskListener;
import com.model.TaskType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.util.MD5;
import com.util.Utils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartupActivity extends Activity implements TaskListener{

	/**
	 * Update cases picked in checkVerion and acted on in showVersionDialog; the values only need
	 * to be distinct.
	 */
	private final int UpdateForce = 1;
	private final int UpdateNonobligatory = 2;
	private final int UpdateNormal = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FLAG_ACTIVITY_BROUGHT_TO_FRONT means the app's task already exists, so this instance
		// closes without running the startup sequence again.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}

		setContentView(R.layout.activity_startup);

		// With no connection the settings request is not sent; the dialog's retry button starts it
		// once the network is back.
		if(!Utils.isInternetAvaiable(this)) {
			showUnInternet();
			return;
		}
		showImage(true);
		// 统计
        PushAgent.getInstance(this).onAppStart();
        // The reply arrives in taskFinished as TaskOrMethod_SettingsGet.
        loadSetting();
	}

	/**
	 * With first set, the bundled background fades in over 200 ms. Otherwise the cached
	 * advertise.jpg replaces it, but only if that file exists; if not, the current image stays.
	 */
	private void showImage(boolean first)
	{
		ImageView imageView = (ImageView)findViewById(R.id.imageview);
		if (first) {

			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(R.drawable.start_bg);

			AlphaAnimation animation = new AlphaAnimation(0,1);
			animation.setDuration(200);
			imageView.startAnimation(animation);
		} else {

			String imagePathString = CacheHandler.getSaveAdverCacheDir(this) + "/" + "advertise.jpg";
			if (new File(imagePathString).exists()) {
				imageView.setImageURI(Uri.parse(imagePathString));
			}
		}
	}

	private void loadSetting()
	{
		DataLoader.getInstance().startTaskForResult(TaskOrMethod_SettingsGet, null, this);
	}

	/**
	 * 网络不可用试图
	 */
	private void showUnInternet()
	{
		// The message is chosen by checking connectivity again: if connected, the settings load
		// itself failed, so load_fail is shown. Exceptions while building the dialog are printed
		// and no dialog appears.
		try {
			new Builder(StartupActivity.this).setCancelable(false)
			.setMessage(Utils.isInternetAvaiable(this) ? R.string.load_fail : R.string.internet_avaiable_false)
			.setPositiveButton(R.string.confirm_exit, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					finish();
					System.exit(0);
				}
			}).setNegativeButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					if(!Utils.isInternetAvaiable(StartupActivity.this)) showUnInternet();
					else loadSetting();
				}
			}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showAdImage()
	{
		// Runs 2000 ms after settings arrive, so the advert shows only if its cached file exists
		// by then.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				showImage(false);
			}
		}, 2000);
	}

	/**
	 * 启动内容
	 */
	private void startContent()
	{
		// Default dwell of 2000 ms. The "residence" setting overrides it when it parses as a long,
		// in milliseconds: "3500" waits 3.5 s, while "abc" or an empty value keeps 2000.
		long time = 2000;
		String killTime = DataLoader.getInstance().getSettingsKey("residence");
		if (killTime != null && killTime.length() > 0) {
			try {
				time = Long.parseLong(killTime);
			} catch (Exception e) {

			}
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(StartupActivity.this,FrameActivity.class));
				// Finishing after the launch means Back from FrameActivity does not return to the
				// splash.
				finish();
			}
		}, time);
	}

	/**
	 * 打开新的页面
	 */
	private void newPageStart()
	{
		// Both grant and deny lead to startContent, so a refused permission never blocks startup.
		findViewById(R.id.loading).setVisibility(View.GONE);

		PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
			@Override
			public void onGranted() {
				startContent();
			}

			@Override
			public void onDenied(String permission) {
				startContent();
			}
		});
	}

	/**
	 * 检测版本信息
	 */
	private void checkVerion(JSONObject jsonObject)
	{
		// A settings reply without a usable "settings" object is treated like a network failure.
		if (jsonObject == null) {
			showUnInternet();
			return;
		}

		// The MD5 of the launchImage URL is compared, ignoring case, with the value stored by
		// SharedPreferenceHandler. A download starts when nothing is stored or the digests differ,
		// so an unchanged URL is not fetched again.
		if (jsonObject.has("launchImage")) {
			String adImagePath = jsonObject.optString("launchImage");
			if (adImagePath != null && adImagePath.length() > 0) {
				String pathUrl = null;
				try {
					pathUrl = SharedPreferenceHandler.getAdvertisePath(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String newUrl = null;
				try {
					newUrl = MD5.getStringMD5String(adImagePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (pathUrl == null || pathUrl.length() == 0 || !newUrl.equalsIgnoreCase(pathUrl)) {
					new AdvertiseLoader(this).execute(adImagePath);
				}
			}
		}


		// Example with minVersion 5 and currentVersion 8: code 4 is forced, code 6 is optional,
		// and code 8 or 9 is normal. If either key is missing or versionCode is 0, the normal path
		// (login) is taken.
		int versionCode = Utils.getVersionNumber(this);
		if (jsonObject != null && jsonObject.has("minVersion") && jsonObject.has("currentVersion") && versionCode != 0) {
			if (versionCode < jsonObject.optInt("minVersion")) {
				showVersionDialog(UpdateForce, jsonObject);
			} else if (versionCode == jsonObject.optInt("currentVersion") || versionCode > jsonObject.optInt("currentVersion")) {
				showVersionDialog(UpdateNormal, jsonObject);
			} else if (versionCode < jsonObject.optInt("currentVersion")) {
				showVersionDialog(UpdateNonobligatory, jsonObject);
			}
		} else {
			showVersionDialog(UpdateNormal, jsonObject);
		}

	}

	/**
	 * 地址为空时提示
	 * @param exit
	 */
	private void upadloadUrlError(final boolean exit) {
		// With exit set, the only button closes the app; otherwise it continues to the login step.
		new Builder(StartupActivity.this).setCancelable(false).setMessage(R.string.version_valid)
		.setPositiveButton(getResources().getString(exit ? R.string.version_exit : R.string.stores_goods_confirm), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				if(exit)
				{
					finish();System.exit(0);
				}
				else userCheckLogin();
			}
		}).show();
	}

	/**
	 * UpdateNormal goes straight to login. UpdateForce offers only update or exit.
	 * UpdateNonobligatory offers update, or cancel to continue to login. Any other type does
	 * nothing.
	 */
	private void showVersionDialog(final int type,final JSONObject jsonObject)
	{
		switch (type) {
		case UpdateNormal:
			userCheckLogin();
			break;
		case UpdateForce:
			try {
				new Builder(StartupActivity.this).setCancelable(false).
				setMessage(jsonObject.optString("intro"))
				.setPositiveButton(getResources().getString(R.string.version_update), new DialogInterface.OnClickListener() {


					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// A URL accepted by Utils.checkStringRealNUll is opened with ACTION_VIEW;
						// otherwise the error dialog ends the app, because this update is
						// mandatory.
						String url = jsonObject.optString("upgradeUrl");
						if(Utils.checkStringRealNUll(url))
						{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
						}
						else upadloadUrlError(true);
					}
				}).setNegativeButton(getResources().getString(R.string.version_exit), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						finish();System.exit(0);
					}
				}).show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case UpdateNonobligatory:
			try {
				new Builder(StartupActivity.this).setCancelable(false).setMessage(jsonObject.optString("intro"))
				.setPositiveButton(getResources().getString(R.string.version_update), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {

						// Same as the forced case, except that the error dialog lets the user
						// continue to login.
						String url = jsonObject.optString("upgradeUrl");
						if(Utils.checkStringRealNUll(url))
						{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
						}
						else upadloadUrlError(false);
					}
				}).setNegativeButton(getResources().getString(R.string.version_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						userCheckLogin();
					}
				}).show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 验证用户登陆
	 */
	private void userCheckLogin()
	{
		// Login parameters that are missing or fail to read skip the login and open the app
		// directly. Stored userType is sent as "sign", and the reply comes back in taskFinished as
		// TaskOrMethod_UserLogin.
		LoginParamsItem item = null;
		try {
			item = SharedPreferenceHandler.getLoginParamsItem(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (item == null) {
			newPageStart();
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("sign",item.userType);
		params.put("account",item.userAccount);
		params.put("password", item.userPassword);
		DataLoader.getInstance().startTaskForResult(TaskOrMethod_UserLogin, params, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the Umeng analytics agent can track this screen's session.
		MobclickAgent.onResume(StartupActivity.this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(StartupActivity.this);
	}

	@Override
	public void taskStarted(TaskType taskType) {
		// The loading view is shown for every task that starts and hidden again in taskFinished.
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
	}

	@Override
	public void taskFinished(TaskType taskType, Object param, boolean isCache) {
		findViewById(R.id.loading).setVisibility(View.GONE);
		// A null result or an Error counts as a failure. A failed login still opens the app, but
		// first flags PlatformApp.isLoginFailed for later screens.
		if (param == null || param instanceof Error) {
			if (taskType == TaskOrMethod_SettingsGet) {
				showUnInternet();
			} else if (taskType == TaskOrMethod_UserLogin) {
				((PlatformApp)getApplication()).isLoginFailed = true;
				newPageStart();
			}
			return;
		}
		if (taskType == TaskOrMethod_SettingsGet) {

			// The advert is scheduled before the reply is validated, so it may appear behind a
			// later error or version dialog.
			showAdImage();

			if(param instanceof JSONObject && ((JSONObject)param).has("channelMenus"))
			{
				JSONArray array = ((JSONObject)param).optJSONArray("channelMenus");
				if (array != null && array.length() > 0) {

					// All four arrays are reallocated at the same length, so index i describes the
					// same menu in each. Missing fields become empty strings through optString.
					// When "channelMenus" is absent, the arrays keep their earlier contents.
					Configs.mTabCode = new String[array.length()];
					Configs.mTabNames = new String[array.length()];
					Configs.mTabImgs = new String[array.length()];
					Configs.mTabImgsSeleted = new String[array.length()];

					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						Configs.mTabCode[i] = object.optString("menuCode");
						Configs.mTabNames[i] = object.optString("name");
						Configs.mTabImgs[i] = object.optString("imageOne");
						Configs.mTabImgsSeleted[i] = object.optString("imageTwo");
					}
				}else
				{
					// Without tabs the startup stops here; retry in the dialog loads the settings again.
					showUnInternet();
					return;
				}
			}

			if(param instanceof JSONObject && ((JSONObject)param).has("settings"))
			{
				checkVerion(((JSONObject)param).optJSONObject("settings"));
			}else
			{
				showUnInternet();
			}

		} else if (taskType == TaskOrMethod_UserLogin) {
			// A successful login moves on to the permission step, the same as a failed one.
			newPageStart();
		}
	}

	@Override
	public void taskIsCanceled(TaskType taskType) {
		
	}

	/**
	 * 动态申请权限监听
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding the results lets PermissionsManager notify the action registered in
		// newPageStart; without it startContent would never run.
		PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
	}
}
