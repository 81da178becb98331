/*
 * Drives the green-channel application screen against the stub server as a logged-in new student
 * would use it. Each test opens the screen, fills its three text fields, puts photos into slots
 * through the chooser dialog and submits. It then reads the saved record back from the server's
 * data. Camera photos are 64 pixels wide and album photos 32, so the width of a saved or shown
 * image tells which source filled a slot. Tests that set up a record change the server data before
 * opening the screen.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.hsxy.R;
import com.zc.hsxy.ServerTestCase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GreenChannelApplyActivityTest extends ServerTestCase {

	private GreenChannelApplyActivity open() {
		loginNewStudent();
		GreenChannelApplyActivity activity = Robolectric.buildActivity(GreenChannelApplyActivity.class,
				new Intent().putExtra("title", "申请办理")).setup().get();
		// The screen is ready once either button exists: the status button belongs to the result
		// view, and the submit button to the empty form.
		waitFor(() -> activity.findViewById(R.id.btn_status) != null || activity.findViewById(R.id.btn_submit) != null);
		return activity;
	}

	private static void fill(Activity activity, String money, String phone, String reason) {
		((EditText) activity.findViewById(R.id.et_apply_slow_cross_money)).setText(money);
		((EditText) activity.findViewById(R.id.et_contact_phone)).setText(phone);
		((EditText) activity.findViewById(R.id.et_delay_reason)).setText(reason);
	}

	/** A photo into the slot: from the camera app, or picked in the system's album. */
	private static void photo(Activity activity, int slot, boolean camera) throws Exception {
		// Tapping the slot opens a chooser dialog, where item 1 starts the camera and item 2 the
		// album. Each is started for a result, which is answered below.
		activity.findViewById(slot).performClick();
		ShadowDialog.getLatestDialog().findViewById(camera ? R.id.dialog_item1 : R.id.dialog_item2).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent result = null;
		if (camera) {
			// The camera path writes into the place the screen passed as EXTRA_OUTPUT, so the
			// result intent stays null.
			try (OutputStream out = activity.getContentResolver().openOutputStream((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
				out.write(jpeg(64, 48, Color.RED));
			}
		} else {
			// The album path answers with a file Uri in the result data; its picture is 32 by 24,
			// half the camera's width.
			File file = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
			try (OutputStream out = new FileOutputStream(file)) {
				out.write(jpeg(32, 24, Color.GREEN));
			}
			result = new Intent().setData(Uri.fromFile(file));
		}
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, result);
	}

	private static String submit(Activity activity) {
		activity.findViewById(R.id.btn_submit).performClick();
		// The confirm dialog is answered only when it is the latest dialog and still showing.
		// Otherwise the click's own toast, such as a validation message, is what gets returned.
		if (ShadowDialog.getLatestDialog() instanceof com.zc.hsxy.phaset.widget.ApplySubmitDialog && ShadowDialog.getLatestDialog().isShowing()) {
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private JSONObject application() throws Exception {
		// User index 1 in the server data holds this student's application. optJSONObject gives
		// null while none is saved.
		return server.data().getJSONArray("users").getJSONObject(1).optJSONObject("greenChannel");
	}

	/** The width of the saved image at index i, read back from the server. */
	private static int width(JSONArray images, int i) throws Exception {
		// The saved path is a URL served by the stub server. Decoding its bytes gives back the
		// picture's width, and so its source.
		try (java.io.InputStream in = new java.net.URL(images.getJSONObject(i).getString("path")).openStream()) {
			return android.graphics.BitmapFactory.decodeStream(in).getWidth();
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * A camera photo goes in slot 1 and an album photo in slot 2. After submit, the screen
	 * switches to the result view, the server holds status 2 with two images, and the second
	 * thumbnail is the 32-wide album picture.
	 */
	@Test
	public void applicationWithTwoPhotosEndsOnTheResult() throws Exception {
		GreenChannelApplyActivity activity = open();
		fill(activity, "3000", "13800138000", "家庭困难");
		photo(activity, R.id.rl_add_pic1, true);
		photo(activity, R.id.rl_add_pic2, false);
		submit(activity);
		waitFor(() -> activity.findViewById(R.id.btn_status) != null);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", application().getString("status"));
		assertEquals(2, application().getJSONArray("images").length());
		assertEquals("申请缓交金额：3000元", text(activity, R.id.tv_money));
		assertEquals("缓交理由：家庭困难", text(activity, R.id.tv_info));
		assertEquals("等待审核", text(activity, R.id.btn_status));
		assertEquals(32, ((ImageView) activity.findViewById(R.id.iv2)).getDrawable().getIntrinsicWidth());
	}

	/**
	 * Each submit shows only the first failing check, in this order: money, then the 11-digit
	 * phone (the 10 digits here fail), then the reason, then a photo.
	 */
	@Test
	public void checksInOrderAndAFilledSlotIsReplaced() throws Exception {
		GreenChannelApplyActivity activity = open();
		assertEquals("申请缓交金额不能为空", submit(activity));
		fill(activity, "3000", "1380013800", "");
		assertEquals("请输入11位联系电话", submit(activity));
		fill(activity, "3000", "13800138000", "");
		assertEquals("缓交理由不能为空", submit(activity));
		fill(activity, "3000", "13800138000", "家庭困难");
		assertEquals("请上传证明材料照片", submit(activity));

		// Slot 3 first gets the 64-wide camera photo, then the 32-wide album photo in its place.
		photo(activity, R.id.rl_add_pic3, true);
		photo(activity, R.id.rl_add_pic3, false);
		((com.zc.hsxy.phaset.enrollment.fragment.GreenChannelApplyFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_content))
				.taskFinished(com.model.TaskType.TaskOrMethod_ApiImageUploadPhoto, new JSONObject().put("item", JSONObject.NULL), true);
		// This comes after the upload reply with a null item was handed to the fragment above. The
		// save still holds a single image with id 1000 and width 32, so the slot kept only the
		// replacing album photo.
		submit(activity);
		waitFor(() -> activity.findViewById(R.id.btn_status) != null);
		JSONArray images = application().getJSONArray("images");
		assertEquals(1, images.length());
		assertEquals(1000, images.getJSONObject(0).getInt("id"));
		assertEquals(32, width(images, 0));
	}

	/**
	 * A money of 0 ends in a toast that arrives later, so the test waits for it. Resubmitting
	 * saves ids 1002 and 1003 with widths 64 then 32, so both photos went up again, once each and
	 * in slot order.
	 */
	@Test
	public void afterAFailedSaveEveryPhotoIsUploadedAgainOnce() throws Exception {
		GreenChannelApplyActivity activity = open();
		fill(activity, "0", "13800138000", "家庭困难");
		photo(activity, R.id.rl_add_pic1, true);
		photo(activity, R.id.rl_add_pic2, false);
		submit(activity);
		waitFor(() -> "缓交金额必须大于0".equals(ShadowToast.getTextOfLatestToast()));
		fill(activity, "3000", "13800138000", "家庭困难");
		submit(activity);
		waitFor(() -> activity.findViewById(R.id.btn_status) != null);
		JSONArray images = application().getJSONArray("images");
		assertEquals(2, images.length());
		assertEquals(1002, images.getJSONObject(0).getInt("id"));
		assertEquals(1003, images.getJSONObject(1).getInt("id"));
		assertEquals(64, width(images, 0));
		assertEquals(32, width(images, 1));
	}

	@Test
	public void applicationOnRecordShowsItsStatus() throws Exception {
		// org.json stores the record object itself in the server data. So later put calls on it
		// change what the server returns on the next open. Status 5 shows the rejection with its
		// reason, and a reapply button that leads back to the form.
		JSONObject record = new JSONObject().put("money", "2000").put("phone", "13800138000").put("info", "困难")
				.put("examineReason", "材料不全").put("status", "5").put("images", new JSONArray());
		server.data().getJSONArray("users").getJSONObject(1).put("greenChannel", record);
		GreenChannelApplyActivity activity = open();
		assertEquals("审核不通过", text(activity, R.id.btn_status));
		assertEquals("材料不全", text(activity, R.id.tv_examine_reason));
		assertTrue(activity.findViewById(R.id.ll_review_reason).isShown());
		activity.findViewById(R.id.btn_reapply).performClick();
		waitFor(() -> activity.findViewById(R.id.btn_submit) != null);

		// Statuses 2 and 4 each show their own label and hide the reapply button.
		for (String[] status : new String[][] { { "2", "等待审核" }, { "4", "审核通过" } }) {
			record.put("status", status[0]);
			GreenChannelApplyActivity again = open();
			assertEquals(status[1], text(again, R.id.btn_status));
			assertTrue(!again.findViewById(R.id.btn_reapply).isShown());
		}
	}
}
