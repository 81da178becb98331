/*
 * Tests the enrollment hub inside FrameActivity. It covers who sees the task list, what the two
 * RecyclerView grids open when tapped, and how server state changes the hub after a resume. Each
 * test logs in through openHub, which keeps the activity controller in the frame field. Later
 * steps use it to pause, resume or save state, and nextStarted uses it to read the intents the hub
 * fires. Taps are sent as touch events on grid children, and server data is edited directly
 * between steps.
 */
package com.zc.hsxy.phaset.enrollment.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.frame_module.FrameActivity;
import com.model.DefineHandler;
import com.zc.hsxy.LoginActivity;
import com.zc.hsxy.OnlineConsultActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.ServerTestCase;
import com.zc.hsxy.alumnus_center.widget.BaseTransparentDialog;
import com.zc.hsxy.phaset.enrollment.activity.AccountHandleActivity;
import com.zc.hsxy.phaset.enrollment.activity.NewComersApplyforDetailsActivity;
import com.zc.hsxy.phaset.enrollment.activity.PhoneCardActivationActivity;
import com.zc.hsxy.phaset.enrollment.activity.PurchaseGoodsActivity;
import com.zc.hsxy.phaset.newcomers.NewcomersInformBookActivity;
import com.zc.hsxy.phaset.widget.ChooseMapDialog;
import com.zc.hsxy.phaset.widget.CommonDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EnrolFragmentTest extends ServerTestCase {

	/**
	 * Set by openHub; the helpers and tests below all reach the latest hub through it.
	 */
	private ActivityController<FrameActivity> frame;

	private View openHub(String account, String sign) {
		request(com.model.TaskType.TaskOrMethod_SettingsGet, null);
		login(account, "123456", sign);
		frame = Robolectric.buildActivity(FrameActivity.class).setup();
		View root = frame.get().getWindow().getDecorView();
		// The hub counts as loaded once either group is shown; which one appears depends on the
		// account.
		waitFor(() -> root.findViewById(R.id.group_old_student).isShown() || root.findViewById(R.id.group_usermsg).isShown());
		return root;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A person's tap on the grid item at the position. */
	private static void tap(View root, int grid, int position) {
		RecyclerView rv = root.findViewById(grid);
		// findViewByPosition returns only children that are laid out, so the position must be on
		// screen.
		View child = rv.getLayoutManager().findViewByPosition(position);
		// Touches the child's centre; for a child at left 0 with width 200, x = 0 + 200 / 2 = 100.
		float x = child.getLeft() + child.getWidth() / 2f;
		float y = child.getTop() + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down then up at the same point, 20 ms apart, makes a tap rather than a drag or a long
		// press.
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
	}

	private Intent nextStarted() {
		return shadowOf(frame.get()).getNextStartedActivity();
	}

	/**
	 * A new student sees name, ID number, major, report date, the next step and seven self-service
	 * items.
	 */
	@Test
	public void hubLoadsForANewStudentAndRefreshesWithoutAppendingAgain() throws Exception {
		View root = openHub("2026001", "1");
		assertEquals("王小明", text(root, R.id.tv_name));
		assertEquals("身份证号：110101200801011234", text(root, R.id.tv_number));
		assertEquals("专业：计算机科学与技术", text(root, R.id.tv_major));
		assertEquals("报到时间：2026年9月1日", text(root, R.id.tv_time));
		assertEquals("下一步：信息上报", text(root, R.id.tv_next_or_finish));
		assertTrue(root.findViewById(R.id.group_transact).isShown());
		RecyclerView services = root.findViewById(R.id.rv_self_service);
		assertEquals(7, services.getAdapter().getItemCount());

		// Marks every task done in the server data, then pause and resume reload the hub. The
		// finish text replaces the next step, and the grid still holds seven items rather than
		// gaining more.
		server.data().getJSONArray("users").getJSONObject(1).put("roomCheck", 2).put("photo", new org.json.JSONObject().put("status", 2))
				.getJSONObject("services").put("DGCS_001", 1).put("DGCS_005", 1).put("ZDY_016", 1);
		server.data().getJSONArray("users").getJSONObject(1).getJSONObject("student")
				.put("qq", "1").put("email", "a@b.cn").put("address", "北京").put("postCode", "100000").put("nativePlace", "北京");
		frame.pause().resume();
		waitFor(() -> text(root, R.id.tv_next_or_finish).equals("已完成全部报到事项"));
		assertFalse(root.findViewById(R.id.group_transact).isShown());
		assertEquals(7, services.getAdapter().getItemCount());
		// With the data above, the purchase item opens its screen instead of the not-open notice
		// that gridItemsOpenTheirScreens gets.
		tap(root, R.id.rv_self_service, 6);
		assertEquals(PurchaseGoodsActivity.class.getName(), nextStarted().getComponent().getClassName());

		// restored after its process ended: no user yet, so the login screen comes first
		android.os.Bundle state = new android.os.Bundle();
		frame.saveInstanceState(state);
		newProcess();
		FrameActivity restored = Robolectric.buildActivity(FrameActivity.class).setup(state).get();
		assertEquals(LoginActivity.class.getName(), shadowOf(restored).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void oldStudentsAndTeachersSeeTheirPanelInsteadOfTheList() {
		// An old student's account hides the list and shows a notice; a staff account shows its
		// own notice.
		View root = openHub("2023001", "3");
		assertFalse(root.findViewById(R.id.listView).isShown());
		assertEquals("您不是本年度新生，无需办理入学报到", text(root, R.id.tv_content));

		root = openHub("t001", "2");
		assertEquals("教职工无需办理入学报到", text(root, R.id.tv_content));
	}

	@Test
	public void gridItemsOpenTheirScreens() {
		View root = openHub("2026001", "1");
		// Information grid positions 0 and 1 open the same inform book screen, with types 2 and 3.
		tap(root, R.id.rv_enrol_information, 0);
		Intent intent = nextStarted();
		assertEquals(NewcomersInformBookActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("type", 0));
		tap(root, R.id.rv_enrol_information, 1);
		assertEquals(3, nextStarted().getIntExtra("type", 0));

		// Service 0 opens online consulting with resource type 13 and the QAType_RXBL question
		// type.
		tap(root, R.id.rv_self_service, 0);
		intent = nextStarted();
		assertEquals(OnlineConsultActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(13, intent.getIntExtra("resourceType", 0));
		assertEquals(DefineHandler.QAType_RXBL, intent.getIntExtra("typeNum", -1));

		// Service 3 passes its title and service code; service 5 opens phone card activation.
		tap(root, R.id.rv_self_service, 3);
		intent = nextStarted();
		assertEquals(AccountHandleActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("户籍办理", intent.getStringExtra("title"));
		assertEquals("DGCS_001", intent.getStringExtra("code"));
		tap(root, R.id.rv_self_service, 5);
		intent = nextStarted();
		assertEquals(PhoneCardActivationActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("手机卡激活", intent.getStringExtra("title"));

		// 物品购买 is completeStatus 2 on the server
		tap(root, R.id.rv_self_service, 6);
		assertWaitToOpen();
	}

	/**
	 * The not-open notice must be a showing CommonDialog, and its button must dismiss it.
	 */
	private static void assertWaitToOpen() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CommonDialog && dialog.isShowing());
		assertEquals("暂未开放，敬请期待", ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
		dialog.findViewById(R.id.tv_dialog_btn).performClick();
		assertFalse(dialog.isShowing());
	}

	/**
	 * The delay report item waits on a server answer. While reporting is open, it starts the
	 * details screen with type 2. After delayReport is set to 0, the next tap shows the not-open
	 * notice instead.
	 */
	@Test
	public void delayReportOpensTheApplicationOnlyWhenOpen() throws Exception {
		View root = openHub("2026001", "1");
		tap(root, R.id.rv_self_service, 1);
		waitFor(() -> shadowOf(frame.get()).peekNextStartedActivity() != null);
		Intent intent = nextStarted();
		assertEquals(NewComersApplyforDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("type", 0));

		server.data().put("delayReport", 0);
		// Counts the shown dialogs first, because the second tap's notice arrives later and the
		// latest dialog could still be an older one.
		int shown = ShadowDialog.getShownDialogs().size();
		tap(root, R.id.rv_self_service, 1);
		waitFor(() -> ShadowDialog.getShownDialogs().size() > shown);
		assertWaitToOpen();
	}

	private void install(String packageName) {
		// Registers a launcher activity for the package in the shadow package manager, so the hub
		// finds the app installed.
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(frame.get().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(frame.get().getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	@Test
	public void mapAndYibanUseTheirAppsWhenInstalled() throws Exception {
		View root = openHub("2026001", "1");
		tap(root, R.id.rv_enrol_information, 2);
		// Without a map app, the place opens as a web page. With only this map app installed, the
		// chooser hides the other map's row.
		assertEquals("https://www.amap.com/place/B00155QVD9", nextStarted().getDataString());
		install("com.autonavi.minimap");
		tap(root, R.id.rv_enrol_information, 2);
		Dialog maps = ShadowDialog.getLatestDialog();
		assertTrue(maps instanceof ChooseMapDialog);
		assertFalse(maps.findViewById(R.id.tv_baidu_map).isShown());
		maps.findViewById(R.id.tv_amap).performClick();
		// The map app's intent is read from the application's shadow, not the activity's.
		assertEquals("com.autonavi.minimap", shadowOf(frame.get().getApplication()).getNextStartedActivity().getComponent().getPackageName());

		// Without its app, Yiban asks before opening the mobile web page; once installed, the app
		// is started directly.
		tap(root, R.id.rv_self_service, 2);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof BaseTransparentDialog);
		assertEquals("您还没有安装易班客户端，是否打开易班网页版？", ((TextView) confirm.findViewById(R.id.tv_tips_content)).getText().toString());
		confirm.findViewById(R.id.tv_yes).performClick();
		assertEquals("http://www.yiban.cn/mobile/index.html", nextStarted().getDataString());
		install("com.yiban.app");
		tap(root, R.id.rv_self_service, 2);
		assertEquals("com.yiban.app", shadowOf(frame.get().getApplication()).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void anErrorReplyShowsItsMessageAndClosesTheScreen() throws Exception {
		View root = openHub("2026001", "1");
		int port = server.port();
		// The server is replaced by a new one on the same port, loaded from the data file. The
		// reload on resume is then answered with the login error, which is toasted before the
		// screen finishes.
		server.stop();
		server = new campus.stub.CampusServer(port, "stubs/campus-data.json");
		frame.pause().resume();
		waitFor(() -> frame.get().isFinishing());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}
}
