package com.zc.hsxy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.frame_module.FrameActivity;
import com.model.DataLoader;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command: runs the app from StartupActivity against the stub server and
 * prints each screen until the enrolment hub shows. The host answers the permission request,
 * opens each started screen and moves the clock on; the login screen is filled in as a person
 * would (account 2026001, password 123456).
 */
public class AppLauncher extends ServerTestCase {

	private static void print(String name, Activity activity) {
		System.out.println("==== " + name + " ====\n" + screenText(activity.getWindow().getDecorView()));
	}

	@Test
	public void start() {
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		waitFor(() -> shadowOf(startup).getLastRequestedPermission() != null);
		print("StartupActivity", startup);
		answerPermissions(startup, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(DataLoader.getInstance().getSettingsKey("residence"))));

		ActivityController<FrameActivity> frame = Robolectric.buildActivity(FrameActivity.class,
				shadowOf(startup).getNextStartedActivity()).setup();
		if (DataLoader.getInstance().getUserInfoObj() == null) {
			LoginActivity login = openNext(frame.get());
			print("LoginActivity", login);
			((EditText) login.findViewById(R.id.et_account)).setText("2026001");
			((EditText) login.findViewById(R.id.et_password)).setText("123456");
			login.findViewById(R.id.btn_login).performClick();
			waitFor(login::isFinishing);
			frame.pause().resume();
		}
		waitFor(() -> screenText(frame.get().getWindow().getDecorView()).contains(DataLoader.getInstance().getUsetInfoKey("xm")));
		print("FrameActivity: EnrolFragment", frame.get());
	}
}
