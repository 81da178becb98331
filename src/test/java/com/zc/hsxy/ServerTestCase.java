package com.zc.hsxy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anthonycr.grant.PermissionsManager;
import com.model.Configs;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskListener;
import com.model.TaskType;

import campus.stub.CampusServer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the stub server from its data file for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

	protected CampusServer server;

	@Before
	public void startServer() throws Exception {
		server = new CampusServer(0, "stubs/campus-data.json");
		Configs.ServerUrl = "http://127.0.0.1:" + server.port() + "/";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		newProcess();
	}

	/** Forgets the app's singletons, as a new process would. */
	public static void newProcess() throws Exception {
		for (Class<?> c : new Class<?>[] { DataLoader.class, EventManager.class, PermissionsManager.class }) {
			Field field = c.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (requests answer on other threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Sends one request through DataLoader and returns its result. */
	public static Object request(TaskType type, HashMap<String, Object> params) {
		Object[] result = new Object[1];
		DataLoader.getInstance().startTaskForResult(type, params, new TaskListener() {
			public void taskStarted(TaskType t) {
			}

			public void taskFinished(TaskType t, Object r, boolean c) {
				result[0] = r;
			}

			public void taskIsCanceled(TaskType t) {
			}
		});
		waitFor(() -> result[0] != null);
		return result[0];
	}

	/** Logs in through DataLoader, as the login screen does; returns the reply. */
	protected Object login(String account, String password, String sign) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("account", account);
		params.put("password", password);
		params.put("sign", sign);
		return request(TaskType.TaskOrMethod_UserLogin, params);
	}

	/** A JPEG of one colour, as the app encodes it. */
	public static byte[] jpeg(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Uploads a JPEG as the app does; returns the item {id, path}. */
	public static JSONObject upload(int width, int height) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("imgStr", Base64.encodeToString(jpeg(width, height, Color.BLUE), Base64.DEFAULT));
		params.put("resourceType", "9");
		return ((JSONObject) request(TaskType.TaskOrMethod_UserUploadPhoto, params)).optJSONObject("item");
	}

	protected void loginNewStudent() {
		login("2026001", "123456", "1");
	}

	/** The host's part: answers the activity's last permission request, all granted or all denied. */
	public static void answerPermissions(Activity activity, boolean granted) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		int[] results = new int[request.requestedPermissions.length];
		java.util.Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		Intent dialog = shadowOf(activity).peekNextStartedActivity();
		if (dialog != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(dialog.getAction())) {
			shadowOf(activity).getNextStartedActivity();
		}
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}

	/** The host's part: opens the activity that the given one started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T openNext(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts a person sees on the view, top to bottom. */
	public static String screenText(View view) {
		StringBuilder builder = new StringBuilder();
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			builder.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				builder.append(screenText(((ViewGroup) view).getChildAt(i)));
			}
		}
		return builder.toString();
	}
}
