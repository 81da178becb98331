/*
 * Drives StartupActivity's launch sequence against the stub server. Settings load the tab names
 * and are checked against version limits, which can show a forced or optional update. A saved
 * login signs the user in before the permission request, and the hub opens after a delay. The
 * tests also cover the retry dialog for failed loading, the login screen that follows a failed
 * saved login, and the download of a changed launch image. The helpers save credentials to shared
 * preferences and start the screen until either its permission request or a new alert dialog
 * appears.
 */
package com.zc.hsxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.frame_module.FrameActivity;
import com.model.Configs;
import com.model.DataLoader;
import com.model.LoginParamsItem;
import com.model.SharedPreferenceHandler;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartupActivityTest extends ServerTestCase {

	private static void saveLogin(String account, String password, String type) {
		LoginParamsItem item = new LoginParamsItem();
		item.userAccount = account;
		item.userPassword = password;
		item.userType = type;
		// Startup reads the saved credentials from shared preferences to log in by itself.
		SharedPreferenceHandler.saveLoginParamsItem(RuntimeEnvironment.getApplication(), item);
	}

	private static StartupActivity startUntilPermissions() {
		StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
		waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
		return activity;
	}

	@Test
	public void savedLoginGoesToTheHubAfterResidence() {
		saveLogin("2026001", "123456", "1");
		StartupActivity startup = startUntilPermissions();
		// The tab names come from the server settings before permissions are asked for.
		assertArrayEquals(new String[] { "报到", "我的" }, Configs.mTabNames);
		assertEquals("王小明", DataLoader.getInstance().getUsetInfoKey("xm"));

		answerPermissions(startup, true);
		// Nothing has started 1400 ms after the answer, but 100 ms later the startup screen has
		// finished and started the hub.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(shadowOf(startup).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(startup.isFinishing());
		FrameActivity frame = openNext(startup);
		waitFor(() -> screenText(frame.getWindow().getDecorView()).contains("王小明"));
		// A logged-in hub starts no login screen.
		assertNull(shadowOf(frame).peekNextStartedActivity());
	}

	@Test
	public void withoutSavedLoginTheLoginScreenComesFirstAndIsRemembered() throws Exception {
		StartupActivity startup = startUntilPermissions();
		// Denied permissions still lead on to the hub.
		answerPermissions(startup, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		ActivityController<FrameActivity> frame = Robolectric.buildActivity(FrameActivity.class,
				shadowOf(startup).getNextStartedActivity()).setup();
		LoginActivity login = openNext(frame.get());

		login.findViewById(R.id.btn_login).performClick();
		// Empty fields are refused before any request.
		assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.et_account)).setText("2026001");
		((EditText) login.findViewById(R.id.et_password)).setText("1234567");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);
		// The pause and resume make the hub show the user who has just logged in.
		frame.pause().resume();
		waitFor(() -> screenText(frame.get().getWindow().getDecorView()).contains("王小明"));

		// the next start logs in by itself
		newProcess();
		startUntilPermissions();
		assertEquals("王小明", DataLoader.getInstance().getUsetInfoKey("xm"));
	}

	private static StartupActivity startUntilDialog() {
		// Dialogs from earlier starts stay in the shown list, so only a larger count means a new
		// one.
		int before = ShadowAlertDialog.getShownDialogs().size();
		StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getShownDialogs().size() > before);
		return activity;
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void versions(int min, int current, String url) throws Exception {
		// Changes the stub's settings, which every later start reads.
		server.data().getJSONObject("settings").put("minVersion", min).put("currentVersion", current).put("upgradeUrl", url);
	}

	@Test
	public void versionBelowMinForcesAnUpdateAndBetweenOffersOne() throws Exception {
		// A minimum above the app's version forces the update, and the only way out is to exit.
		// With an empty upgradeUrl the update button leads to an invalid-address dialog whose
		// button also exits.
		versions(2, 3, "");
		startUntilDialog();
		assertEquals("新版本已发布，修复了已知问题。", dialogMessage());
		assertEquals("退出", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("更新地址无效", dialogMessage());
		assertEquals("退出", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());

		// A version at or above the minimum but below the current one only offers the update,
		// which opens the URL.
		versions(1, 2, "http://127.0.0.1/app.apk");
		StartupActivity offered = startUntilDialog();
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("http://127.0.0.1/app.apk", shadowOf(offered).getNextStartedActivity().getDataString());

		saveLogin("2026001", "123456", "1");
		StartupActivity cancelled = startUntilDialog();
		// While the offer is shown the saved login has not run yet. Declining it continues to the
		// login and the permission request.
		assertNull(DataLoader.getInstance().getUserInfoObj());
		click(AlertDialog.BUTTON_NEGATIVE);
		waitFor(() -> shadowOf(cancelled).getLastRequestedPermission() != null);
		assertEquals("王小明", DataLoader.getInstance().getUsetInfoKey("xm"));
	}

	@Test
	public void failedSettingsOfferRetryAndFailedLoginPresentsTheLoginScreen() throws Exception {
		org.json.JSONArray menus = server.data().getJSONArray("channelMenus");
		// An empty tab list counts as a failed load: a retry dialog appears and no permissions are
		// requested.
		server.data().put("channelMenus", new org.json.JSONArray());
		StartupActivity noTabs = startUntilDialog();
		assertEquals("加载失败，请重试", dialogMessage());
		assertNull(shadowOf(noTabs).getLastRequestedPermission());
		server.data().put("channelMenus", menus);
		// Here the negative button retries.
		click(AlertDialog.BUTTON_NEGATIVE);
		waitFor(() -> shadowOf(noTabs).getLastRequestedPermission() != null);

		int port = server.port();
		// A stopped server also fails the load. The restart on the same port lets the retry
		// succeed.
		server.stop();
		StartupActivity startup = startUntilDialog();
		assertEquals("加载失败，请重试", dialogMessage());
		server = new campus.stub.CampusServer(port, "stubs/campus-data.json");
		saveLogin("2026001", "wrong", "1");
		click(AlertDialog.BUTTON_NEGATIVE);
		waitFor(() -> shadowOf(startup).getLastRequestedPermission() != null);
		// The wrong saved password sets isLoginFailed, so the hub opens LoginActivity at once.
		assertTrue(((PlatformApp) startup.getApplication()).isLoginFailed);

		answerPermissions(startup, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		FrameActivity frame = openNext(startup);
		assertEquals(LoginActivity.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changedLaunchImageIsDownloadedAndShownTwoSecondsAfterTheSettings() throws Exception {
		// Uploading needs a logged-in user.
		loginNewStudent();
		String url = upload(40, 30).getString("path");
		server.data().getJSONObject("settings").put("launchImage", url);
		StartupActivity startup = startUntilPermissions();
		java.io.File file = new java.io.File(com.model.CacheHandler.getSaveAdverCacheDir(startup), "advertise.jpg");
		waitFor(() -> SharedPreferenceHandler.getAdvertisePath(startup) != null);
		assertTrue(file.exists());
		// The stored advertise path is the MD5 of the image URL, so a changed URL is downloaded
		// again.
		assertEquals(com.util.MD5.getStringMD5String(url), SharedPreferenceHandler.getAdvertisePath(startup));

		android.widget.ImageView image = startup.findViewById(R.id.imageview);
		assertEquals(90, image.getDrawable().getIntrinsicWidth());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// The screen first shows a drawable 90 wide. After 2000 ms it shows the downloaded image,
		// which is 40 wide.
		assertEquals(40, image.getDrawable().getIntrinsicWidth());
	}
}
