/*
 * Singleton client that runs each request on a new thread and reports back on the main thread.
 * startTaskForResult calls taskStarted at once, then request POSTs the params and returns either
 * the parsed JSONObject or an Error. Back on the main thread, keepResult stores settings, or the
 * logged-in user and token, before taskFinished sees the result. mSettings, mUserInfo and mToken
 * are shared state read by the getters and by later requests.
 */
package com.model;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与服务器通信：每个 TaskType 以 JSON 参数 POST 到 Configs.ServerUrl + 方法名，
 * 应答为 JSON；带 "error" 的应答以 Error(消息) 交给 taskFinished。
 * 登录成功后保存用户信息与 token，之后的请求都带上 token。
 */
public class DataLoader {

	private static DataLoader instance;

	/**
	 * Posting through a main-looper Handler is what puts keepResult and every listener callback on
	 * the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private JSONObject mSettings;
	private JSONObject mUserInfo;
	/**
	 * Set by a successful UserLogin response; while it is non-null, it is sent as a token header
	 * on every request.
	 */
	private String mToken;

	public static synchronized DataLoader getInstance() {
		if (instance == null) {
			instance = new DataLoader();
		}
		return instance;
	}

	/**
	 * params 为 null、HashMap 或 JSONObject
	 */
	public void startTaskForResult(final TaskType taskType, final Object params, final TaskListener listener) {
		if (listener != null) {
			listener.taskStarted(taskType);
		}
		// A new thread is started for each call, and requests are not queued; taskIsCanceled is
		// not called anywhere in this class.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Object result = request(taskType, params);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result instanceof JSONObject) {
							// keepResult runs before the listener, so a login screen's callback
							// already finds getUserInfoObj set.
							keepResult(taskType, (JSONObject) result);
						}
						if (listener != null) {
							// isCache is always false on this path.
							listener.taskFinished(taskType, result, false);
						}
					}
				});
			}
		}).start();
	}

	private Object request(TaskType taskType, Object params) {
		HttpURLConnection conn = null;
		try {
			JSONObject body;
			if (params instanceof JSONObject) {
				body = (JSONObject) params;
			} else if (params instanceof HashMap) {
				body = new JSONObject((HashMap<?, ?>) params);
			} else {
				body = new JSONObject();
			}
			// The path is the enum name minus its prefix. TaskOrMethod_UserLogin posts to
			// ServerUrl + UserLogin, and TaskOrMethod_PhotoCollection_Photo posts to ServerUrl +
			// PhotoCollection_Photo.
			conn = (HttpURLConnection) new URL(Configs.ServerUrl
					+ taskType.name().substring("TaskOrMethod_".length())).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			if (mToken != null) {
				conn.setRequestProperty("token", mToken);
			}
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			// 4xx and 5xx bodies are read from the error stream, so a JSON error message from the
			// server still reaches the caller.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				data.write(buffer, 0, len);
			}
			in.close();
			JSONObject json = new JSONObject(data.toString("UTF-8"));
			// An error key wins even when other data is present, and its text becomes the Error
			// message.
			if (json.has("error")) {
				return new Error(json.optString("error"));
			}
			return json;
		} catch (Exception e) {
			// Timeouts, connection failures, non-JSON bodies and a null error stream all collapse
			// into this one generic message.
			return new Error("网络连接失败，请稍后重试");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 保存设置与登录用户
	 */
	private void keepResult(TaskType taskType, JSONObject result) {
		// A SettingsGet response without settings leaves the previous settings in place.
		if (taskType == TaskType.TaskOrMethod_SettingsGet && result.has("settings")) {
			mSettings = result.optJSONObject("settings");
		} else if (taskType == TaskType.TaskOrMethod_UserLogin && result.has("item")) {
			mUserInfo = result.optJSONObject("item");
			// With no token in the login response, mToken becomes null and later requests go
			// without the header.
			mToken = result.optString("token", null);
		}
	}

	public String getSettingsKey(String key) {
		// Returns null both before settings arrive and for a missing key.
		return mSettings == null ? null : mSettings.optString(key, null);
	}

	public String getSettingConfigKey(String key) {
		return getSettingsKey(key);
	}

	/**
	 * 登录用户信息，未登录时为 null
	 */
	public JSONObject getUserInfoObj() {
		return mUserInfo;
	}

	public String getUsetInfoKey(String key) {
		// Unlike getSettingsKey, this gives an empty string, never null, when there is no user or
		// no such key.
		return mUserInfo == null ? "" : mUserInfo.optString(key);
	}

	/**
	 * a 的各项在前，b 的各项在后
	 */
	public JSONArray joinJSONArray(JSONArray a, JSONArray b) {
		JSONArray array = new JSONArray();
		for (JSONArray part : new JSONArray[] { a, b }) {
			// A null array is skipped, so joining [1,2] with null gives [1,2].
			for (int i = 0; part != null && i < part.length(); i++) {
				// Nested objects are put by reference, so the result shares them with the inputs.
				array.put(part.opt(i));
			}
		}
		return array;
	}

	public JSONObject getEnrolSaveStudentInfoParams(String info) {
		JSONObject params = new JSONObject();
		try {
			params.put("info", info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

	public HashMap<String, Object> getEnrolGetEnrolParamsCode(String code) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("code", code);
		return params;
	}

	public HashMap<String, Object> getSaveEnrolParams(String id, String code, JSONObject data) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("code", code);
		// data is sent as a JSON string inside the body, not as a nested object.
		params.put("data", data.toString());
		return params;
	}

	public HashMap<String, Object> dormStaffCheckAccount() {
		return new HashMap<String, Object>();
	}

	public HashMap<String, Object> getEnrolRoomCheckParams(String lqh) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("lqh", lqh);
		return params;
	}

	public HashMap<String, Object> getNewcomersEnrollist(int type) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Integer values stay numbers in the JSON body.
		params.put("type", type);
		return params;
	}

	public HashMap<String, Object> getGreenChanne(String type, int stage) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("stage", stage);
		return params;
	}

	public HashMap<String, Object> getGreenChannelSaveParams2(String phone, String info, int type, String money, String imageIds) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("info", info);
		params.put("type", type);
		params.put("money", money);
		// imageIds is sent as one string, in whatever form the caller joined it.
		params.put("imageIds", imageIds);
		return params;
	}
}
