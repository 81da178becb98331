package com.zc.hsxy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.anthonycr.grant.PermissionsManager;
import com.model.Configs;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskListener;
import com.model.TaskType;

import campus.stub.CampusServer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		for (Class<?> c : new Class<?>[] { DataLoader.class, EventManager.class, PermissionsManager.class }) {
			Field field = c.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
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

	/** Logs in through DataLoader, as the login screen does; returns the reply. */
	protected Object login(String account, String password, String sign) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("account", account);
		params.put("password", password);
		params.put("sign", sign);
		Object[] result = new Object[1];
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogin, params, new TaskListener() {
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

	protected void loginNewStudent() {
		login("2026001", "123456", "1");
	}
}
