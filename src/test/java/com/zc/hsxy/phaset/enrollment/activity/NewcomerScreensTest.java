/*
 * Exercises several new-student screens against the stub server: the information report, phone
 * card activation, photo collection, the staff room check by typed or scanned number, and a static
 * page. Tests log in and set up a state by editing user records in the server data directly. They
 * then build the activity with Robolectric and wait for its network work before checking views,
 * toasts and dialogs. Where a screen starts another app for a result, the test plays that app: it
 * writes the picture to the EXTRA_OUTPUT place and delivers the result itself.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.layout.qrcode.QRcodeCaptureActivity;
import com.model.TaskType;
import com.zc.hsxy.R;
import com.zc.hsxy.ServerTestCase;
import com.zc.hsxy.view.ChoosePhotosTest;

import java.io.OutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewcomerScreensTest extends ServerTestCase {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void fill(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String html(Activity activity, int id) {
		// Reads the markup the WebView was last given through loadDataWithBaseURL, as recorded by
		// Robolectric's shadow.
		return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	private static void confirm() {
		// Presses yes on whatever dialog was shown last, so it must follow the click that opened
		// the confirm dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
	}

	private JSONObject user(int index) throws Exception {
		return server.data().getJSONArray("users").getJSONObject(index);
	}

	private NewcomersInformationReportActivity report() {
		NewcomersInformationReportActivity activity = Robolectric.buildActivity(NewcomersInformationReportActivity.class,
				new Intent().putExtra("completeStatus", 1)).setup().get();
		waitFor(() -> activity.findViewById(R.id.all_view).isShown());
		return activity;
	}

	@Test
	public void reportOpensReadOnlyThenEditsAndSaves() throws Exception {
		// Fills the optional profile fields first. That way, once the emptied QQ field is refilled
		// below, the completeness check passes.
		user(1).getJSONObject("student").put("qq", "12345").put("email", "a@b.cn").put("address", "北京")
				.put("postCode", "100000").put("nativePlace", "北京").put("sg", "175").put("tz", "60");
		loginNewStudent();
		NewcomersInformationReportActivity activity = report();
		assertEquals("王小明", text(activity, R.id.et_personal_xm));
		assertEquals("", text(activity, R.id.et_mother_xm));
		// The report opens read-only: the phone field is not focusable, and the publish button is
		// shown, which switches the report to editing.
		assertFalse(activity.findViewById(R.id.et_personal_tel).isFocusable());
		assertTrue(activity.findViewById(R.id.textview_publish).isShown());

		activity.findViewById(R.id.textview_publish).performClick();
		assertTrue(activity.findViewById(R.id.btn_submit).isShown());
		// Each row holds the toast the next submit must show, the id name of the field that fixes
		// it, and the value put there. The fields below start wrong, so each submit trips exactly
		// the next check. The fifth row's fix gives the mother the father's number, so the sixth
		// submit hits the same-number check before a different number is entered.
		String[][] checks = { { "请填写完整的个人信息", "et_personal_qq", "12345" }, { "请输入正确的手机号码", "et_personal_tel", "13811112222" },
				{ "请输入正确的邮箱", "et_personal_email", "a@b.cn" }, { "请输入正确的父亲手机号码", "et_father_tel", "13900139001" },
				{ "请输入正确的母亲手机号码", "et_mother_tel", "13900139001" }, { "父母的手机号码不能相同", "et_mother_tel", "13700137000" } };
		fill(activity, R.id.et_personal_qq, "");
		fill(activity, R.id.et_personal_tel, "1381111");
		fill(activity, R.id.et_personal_email, "ab");
		fill(activity, R.id.et_father_tel, "139");
		fill(activity, R.id.et_mother_tel, "123");
		for (String[] check : checks) {
			activity.findViewById(R.id.btn_submit).performClick();
			assertEquals(check[0], ShadowToast.getTextOfLatestToast());
			// The field id is resolved from the name in the row at run time.
			fill(activity, activity.getResources().getIdentifier(check[1], "id", activity.getPackageName()), check[2]);
		}
		activity.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// After saving, the edit controls hide and the publish button returns. A freshly opened
		// report shows the saved phone number.
		assertFalse(activity.findViewById(R.id.button_module).isShown());
		assertTrue(activity.findViewById(R.id.textview_publish).isShown());
		assertEquals("13811112222", text(report(), R.id.et_personal_tel));

		// For account 2026002, the report opens without the publish button.
		login("2026002", "123456", "1");
		assertFalse(report().findViewById(R.id.textview_publish).isShown());
	}

	@Test
	public void phoneCardIsConfirmedOrLeftForNextTime() throws Exception {
		loginNewStudent();
		// A bare activity is used as the caller. This captures the intent from the static starter,
		// which is used to build the screen here and again further down.
		Activity hub = Robolectric.buildActivity(Activity.class).setup().get();
		PhoneCardActivationActivity.startPhoneCardActivationActivity(hub, "手机卡激活", "DGCS_005");
		Intent intent = shadowOf(hub).getNextStartedActivity();
		PhoneCardActivationActivity card = Robolectric.buildActivity(PhoneCardActivationActivity.class, intent).setup().get();
		waitFor(() -> card.findViewById(R.id.ll_unfinished).isShown());
		assertEquals("<p>校园手机卡请在营业厅或网上激活。</p>", html(card, R.id.custom_webView));
		card.findViewById(R.id.rl_phone_card).performClick();
		// The phone card row opens the service's web address. For an unknown code the screen
		// toasts that the service does not exist, and the row starts nothing.
		assertEquals("http://127.0.0.1:8686/card", shadowOf(card).getNextStartedActivity().getDataString());
		PhoneCardActivationActivity unknown = Robolectric.buildActivity(PhoneCardActivationActivity.class,
				new Intent().putExtra("code", "DGCS_999")).setup().get();
		waitFor(() -> "服务不存在".equals(ShadowToast.getTextOfLatestToast()));
		unknown.findViewById(R.id.rl_phone_card).performClick();
		assertNull(shadowOf(unknown).getNextStartedActivity());
		// Confirming completion records 1 for DGCS_005 on the server and swaps in the finished
		// button.
		card.findViewById(R.id.btn_i_finished).performClick();
		assertEquals("确认已激活手机卡？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
		confirm();
		waitFor(() -> "激活成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(card.findViewById(R.id.btn_finished).isShown());
		assertEquals(1, user(1).getJSONObject("services").getInt("DGCS_005"));

		// Resetting the service to 0 brings back the unfinished view. Choosing next time and
		// confirming then closes the screen.
		user(1).getJSONObject("services").put("DGCS_005", 0);
		PhoneCardActivationActivity later = Robolectric.buildActivity(PhoneCardActivationActivity.class, intent).setup().get();
		waitFor(() -> later.findViewById(R.id.ll_unfinished).isShown());
		later.findViewById(R.id.btn_next_time).performClick();
		confirm();
		assertTrue(later.isFinishing());
	}

	@Test
	public void photoIsUploadedThenReviewed() throws Exception {
		loginNewStudent();
		PhotoCollectionActivity activity = Robolectric.buildActivity(PhotoCollectionActivity.class).setup().get();
		// The screen starts with nothing uploaded: the button offers an upload and no opinion is
		// shown.
		waitFor(() -> text(activity, R.id.btn_status).equals("上传照片") && !activity.findViewById(R.id.tv_approval_opinion).isShown());
		// An OK result with request code 32101 and no data must leave no photo chosen, as the
		// toast after the next tap shows.
		activity.onActivityResult(32101, Activity.RESULT_OK, null);
		activity.findViewById(R.id.btn_status).performClick();
		assertEquals("请先选择照片", ShadowToast.getTextOfLatestToast());
		// The camera is chosen through the chooser, and the 120 by 160 picture must reach iv_pic
		// before submitting.
		ChoosePhotosTest.choose(activity, () -> activity.findViewById(R.id.iv_pic).performClick(), R.id.dialog_item1);
		ChoosePhotosTest.takePhoto(activity, 120, 160);
		waitFor(() -> ((android.widget.ImageView) activity.findViewById(R.id.iv_pic)).getDrawable() != null);
		activity.findViewById(R.id.btn_status).performClick();
		// A successful upload sets the server record to status 1 and disables the button.
		waitFor(() -> text(activity, R.id.btn_status).equals("审核中"));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.findViewById(R.id.btn_status).isEnabled());
		JSONObject photo = user(1).getJSONObject("photo");
		assertEquals(1, photo.getInt("status"));

		// Status 3 with an opinion is a rejection: the button offers a new upload and the opinion
		// is shown. Waiting for width 150 makes sure the new photo, not the old one, is on screen.
		photo.put("status", 3).put("approvalOpinion", "背景不是白色");
		PhotoCollectionActivity rejected = Robolectric.buildActivity(PhotoCollectionActivity.class).setup().get();
		waitFor(() -> text(rejected, R.id.btn_status).equals("重新上传"));
		assertEquals("审核意见：背景不是白色", text(rejected, R.id.tv_approval_opinion));
		ChoosePhotosTest.choose(rejected, () -> rejected.findViewById(R.id.iv_pic).performClick(), R.id.dialog_item1);
		ChoosePhotosTest.takePhoto(rejected, 150, 200);
		android.widget.ImageView picture = rejected.findViewById(R.id.iv_pic);
		waitFor(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() == 150);
		// an upload reply without an item sends nothing
		rejected.taskFinished(TaskType.TaskOrMethod_ApiImageUploadPhoto, new JSONObject().put("item", JSONObject.NULL), false);
		// The submit still goes through, and the server record keeps the same id.
		rejected.findViewById(R.id.btn_status).performClick();
		waitFor(() -> text(rejected, R.id.btn_status).equals("审核中"));
		assertEquals(photo.getInt("id"), user(1).getJSONObject("photo").getInt("id"));

		// Status 2 shows approval and disables the picture.
		photo.put("status", 2);
		PhotoCollectionActivity passed = Robolectric.buildActivity(PhotoCollectionActivity.class).setup().get();
		waitFor(() -> text(passed, R.id.btn_status).equals("审核通过"));
		assertFalse(passed.findViewById(R.id.iv_pic).isEnabled());
	}

	private RoomCheckActivity roomCheck(String account, String sign) {
		request(TaskType.TaskOrMethod_SettingsGet, null);
		login(account, "123456", sign);
		return Robolectric.buildActivity(RoomCheckActivity.class, new Intent().putExtra("title", "宿舍入住")).setup().get();
	}

	private static void search(RoomCheckActivity activity, String key) {
		EditText edit = activity.findViewById(R.id.editview);
		edit.setText(key);
		// The lookup runs on the keyboard's search action, so that action is fired after the text
		// is set.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** The host's part as the camera app: a photo of a QR code holding the text, or of nothing. */
	private static void photographQrCode(Activity scanner, String content) throws Exception {
		Intent capture = shadowOf(scanner).getNextStartedActivityForResult().intent;
		// A white 240 by 240 canvas. With null content it stays blank, which the scanner must
		// reject.
		Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		if (content != null) {
			// The bit matrix has the same size as the bitmap, so each matrix cell maps to one
			// pixel, and set cells become black.
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 240, 240);
			for (int x = 0; x < 240; x++) {
				for (int y = 0; y < 240; y++) {
					bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
		}
		try (OutputStream out = scanner.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			// A JPEG at quality 90 is written to the place the scanner asked the camera to use.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(scanner).receiveResult(capture, Activity.RESULT_OK, null);
	}

	@Test
	public void staffLookUpAStudentByTypedOrScannedNumberAndConfirm() throws Exception {
		RoomCheckActivity activity = roomCheck("t001", "2");
		assertEquals("宿舍入住", text(activity, R.id.textview_title));
		// A single space gives the prompt to enter a number, so blank input counts as empty.
		search(activity, " ");
		assertEquals("请输入录取号", ShadowToast.getTextOfLatestToast());
		search(activity, "999");
		waitFor(() -> "未找到该录取号的学生".equals(ShadowToast.getTextOfLatestToast()));
		// A reply with null data, handed in directly, leaves the student panel hidden.
		activity.taskFinished(TaskType.TaskOrMethod_ApiRoomCheck, new JSONObject().put("data", JSONObject.NULL), false);
		assertFalse(activity.findViewById(R.id.rl_content).isShown());

		search(activity, "26110001");
		waitFor(() -> activity.findViewById(R.id.rl_content).isShown());
		String shown = screenText(activity.findViewById(R.id.information));
		// The panel's lines are checked as one block, so their order and labels both matter.
		assertTrue(shown, shown.contains("王小明\n录取号：26110001\n专业：计算机科学与技术\n报到时间：2026年9月1日"));
		assertTrue(activity.findViewById(R.id.btn_room_check_submit).isEnabled());
		activity.findViewById(R.id.btn_room_check_submit).performClick();
		// Confirming check-in turns the button to done and sets roomCheck to 2 on the server.
		waitFor(() -> text(activity, R.id.btn_room_check_submit).equals("已完成"));
		assertEquals(2, user(1).getInt("roomCheck"));

		// The screen starts the scanner for a result, and the scanner in turn starts the camera,
		// which photographQrCode answers. A blank photo gives a retake toast and leaves the
		// scanner open. A readable code finishes the scanner, and its result is passed back to the
		// room check screen by hand.
		activity.onScanClick(null);
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		QRcodeCaptureActivity scanner = Robolectric.buildActivity(QRcodeCaptureActivity.class, scan).setup().get();
		photographQrCode(scanner, null);
		assertEquals("未识别到二维码，请重新拍摄", ShadowToast.getTextOfLatestToast());
		photographQrCode(scanner, "26110002");
		assertTrue(scanner.isFinishing());
		shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		waitFor(() -> screenText(activity.findViewById(R.id.information)).contains("李小红"));
		// The second student is shown with the submit button disabled.
		assertFalse(activity.findViewById(R.id.btn_room_check_submit).isEnabled());
	}

	@Test
	public void aStudentHasNoRightToCheckRooms() {
		RoomCheckActivity activity = roomCheck("2026001", "1");
		// Sign 1 is refused with an alert. After its positive button is pressed, idling the main
		// looper runs the queued work before isFinishing is checked.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void yibanShowsItsLayout() {
		YibanActivity activity = Robolectric.buildActivity(YibanActivity.class).setup().get();
		assertTrue(screenText(activity.getWindow().getDecorView()).contains("易班是学校的网络互动社区"));
	}
}
