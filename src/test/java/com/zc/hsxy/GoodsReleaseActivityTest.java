/*
 * Exercises GoodsReleaseActivity publishing second-hand and lost items to the stub server. Each
 * picked photo is uploaded first, and the post is then published with the image ids. The tests
 * also cover editing an existing post, the order of the form checks, retrying after a failed
 * upload and removing a photo from the viewer. The helpers fill the form, add album photos through
 * the grid's last cell and read the server's stored posts.
 */
package com.zc.hsxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.Gson;
import com.model.Configs;
import com.model.EventManager;
import com.model.TaskType;
import com.zc.hsxy.entity.SecondHandEntity;
import com.zc.hsxy.view.ChoosePhotosTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GoodsReleaseActivityTest extends ServerTestCase {

	private GoodsReleaseActivity open(Intent intent) {
		loginNewStudent();
		return Robolectric.buildActivity(GoodsReleaseActivity.class, intent).setup().get();
	}

	private static void fill(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void fillAll(Activity activity) {
		fill(activity, R.id.goods_name, "台灯");
		fill(activity, R.id.goods_price, "25");
		fill(activity, R.id.goods_detailed, "九成新");
		fill(activity, R.id.goods_contact, "小王");
		fill(activity, R.id.goods_contact_phone, "13800138000");
	}

	private static void addPhotos(Activity activity, int count) throws Exception {
		GridView grid = activity.findViewById(R.id.public_gridView);
		int before = grid.getCount();
		ChoosePhotosTest.deviceImages(activity, count);
		// The last grid cell opens the chooser, and dialog_item2 leads to the album.
		ChoosePhotosTest.choose(activity, () -> grid.performItemClick(grid.getChildAt(grid.getCount() - 1), grid.getCount() - 1, 0), R.id.dialog_item2);
		ChoosePhotosTest.pickInAlbum(activity, count);
		// The grid has grown by one cell per photo once all of them are decoded.
		waitFor(() -> grid.getCount() == before + count);
	}

	private JSONObject lastPost() throws Exception {
		JSONArray posts = server.data().getJSONArray("posts");
		return posts.getJSONObject(posts.length() - 1);
	}

	/**
	 * Gives the post's image ids as a list string such as "[1000, 1001]".
	 */
	private static String imageIds(JSONObject post) throws Exception {
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < post.getJSONArray("images").length(); i++) {
			ids.add(post.getJSONArray("images").getJSONObject(i).getInt("id"));
		}
		return ids.toString();
	}

	@Test
	public void secondHandPostUploadsEachPhotoThenPublishes() throws Exception {
		GoodsReleaseActivity activity = open(new Intent().putExtra("type", 1));
		List<Integer> events = new ArrayList<>();
		// Collects the what codes of every event the app posts.
		EventManager.getInstance().registerListener(msg -> events.add(msg.what));
		fillAll(activity);
		((android.widget.Spinner) activity.findViewById(R.id.goods_spinner_mode)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		addPhotos(activity, 2);
		// A stray upload answer whose item is null is fed in before publishing. The stored ids
		// below show it adds no image.
		activity.taskFinished(TaskType.TaskOrMethod_UserUploadPhoto, new JSONObject().put("item", JSONObject.NULL), false);
		activity.onPublishClick(null);
		waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

		JSONObject post = lastPost();
		assertEquals("台灯", post.getString("name"));
		assertEquals(3, post.getInt("tradingType"));
		assertEquals("[1000, 1001]", imageIds(post));
		// Event 0x1002 follows the publish. The screen then closes with RESULT_OK within 800 ms.
		waitFor(() -> events.contains(0x1002));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void editingKeepsThePostsPhotosAndAddsAPickedOne() throws Exception {
		loginNewStudent();
		HashMap<String, Object> params = new HashMap<>();
		// The two uploads get ids 1000 and 1001, as the stored ids at the end show.
		params.put("imageIds", upload(40, 40).getInt("id") + "," + upload(40, 40).getInt("id"));
		params.put("name", "自行车");
		params.put("price", "200");
		params.put("content", "骑了一年");
		params.put("linkMan", "小王");
		params.put("phone", "13800138000");
		params.put("type", 1);
		// tradingType 2 appears below as spinner position 1.
		params.put("tradingType", 2);
		JSONObject item = ((JSONObject) request(TaskType.TaskOrMethod_SecondHandandLostPublish, params)).getJSONObject("item");
		SecondHandEntity.ItemsEntity entity = new Gson().fromJson(item.toString(), SecondHandEntity.ItemsEntity.class);

		GoodsReleaseActivity activity = open(new Intent().putExtra("type", 1).putExtra("second_handand_entity", entity));
		assertEquals("编辑物品", ((android.widget.TextView) activity.findViewById(R.id.textview_title)).getText());
		assertEquals("自行车", ((EditText) activity.findViewById(R.id.goods_name)).getText().toString());
		assertEquals(1, ((android.widget.Spinner) activity.findViewById(R.id.goods_spinner_mode)).getSelectedItemPosition());
		// Three cells: the post's two photos plus the add cell.
		assertEquals(3, ((GridView) activity.findViewById(R.id.public_gridView)).getCount());
		fill(activity, R.id.goods_detailed, "骑了两年");
		addPhotos(activity, 1);
		activity.onPublishClick(null);
		waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

		JSONObject post = lastPost();
		// Editing replaces the post, so the server still holds exactly one.
		assertEquals(1, server.data().getJSONArray("posts").length());
		assertEquals("骑了两年", post.getString("content"));
		assertEquals(2, post.getInt("tradingType"));
		// The kept ids stay first, and the new photo's upload adds 1003 after them.
		assertEquals("[1000, 1001, 1003]", imageIds(post));
		// No image 1004 exists, so the kept photos were not uploaded again.
		assertEquals(404, status(Configs.ServerUrl + "images/1004.jpg"));
	}

	@Test
	public void checksComeInOrderAndALostItemHasNoPrice() throws Exception {
		GoodsReleaseActivity activity = open(new Intent().putExtra("type", 1));
		String[][] steps = { { "请输入物品名称", "goods_name", "台灯" }, { "请输入价格", "goods_price", "25" },
				{ "请输入物品描述", "goods_detailed", "九成新" }, { "请输入联系人", "goods_contact", "小王" },
				{ "请输入联系方式", "goods_contact_phone", "12345" }, { "请输入正确的手机号码", "goods_contact_phone", "13800138000" } };
		// Each publish click reports the first field still missing, and that field is filled
		// before the next click. The phone "12345" is not empty but fails the number check.
		for (String[] step : steps) {
			activity.onPublishClick(null);
			assertEquals(step[0], ShadowToast.getTextOfLatestToast());
			fill(activity, activity.getResources().getIdentifier(step[1], "id", activity.getPackageName()), step[2]);
		}
		activity.onPublishClick(null);
		// With every field valid, an empty photo list is the last check.
		assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());

		GoodsReleaseActivity lost = Robolectric.buildActivity(GoodsReleaseActivity.class, new Intent().putExtra("type", 2)).setup().get();
		// A lost item, type 2, hides the price row.
		assertFalse(lost.findViewById(R.id.goods_release_style_price).isShown());
		fillAll(lost);
		fill(lost, R.id.goods_price, "");
		addPhotos(lost, 1);
		lost.onPublishClick(null);
		waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		// The empty price of a lost item is stored as "0.00".
		assertEquals("0.00", lastPost().getString("price"));
		assertEquals("2", lastPost().getString("type"));
	}

	private static int status(String url) throws Exception {
		// Only the HTTP status is needed, so the body is never read.
		return ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode();
	}

	@Test
	public void aFailedUploadRetriesFromThePhotoNotYetUploaded() throws Exception {
		GoodsReleaseActivity activity = open(new Intent().putExtra("type", 1));
		fillAll(activity);
		addPhotos(activity, 2);
		String serverUrl = Configs.ServerUrl;
		activity.onPublishClick(null);
		// the first photo is stored while its answer waits for the main thread; the second finds no server
		while (status(serverUrl + "images/1000.jpg") != 200) {
			Thread.sleep(5);
		}
		// Port 1 does not answer, so the second photo's upload fails and the retry dialog appears.
		Configs.ServerUrl = "http://127.0.0.1:1/";
		waitFor(() -> "图片上传失败，是否重试？".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		Configs.ServerUrl = serverUrl;
		// The failed photo was never stored.
		assertEquals(404, status(serverUrl + "images/1001.jpg"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		// The retry uploads only the second photo, so the ids stay 1000 and 1001 without a repeat.
		assertEquals("[1000, 1001]", imageIds(lastPost()));
	}

	@Test
	public void aPhotoMarkedInTheViewerLeavesTheGrid() throws Exception {
		GoodsReleaseActivity activity = open(new Intent().putExtra("type", 1));
		addPhotos(activity, 2);
		GridView grid = activity.findViewById(R.id.public_gridView);
		// Tapping the first photo opens the viewer dialog.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Dialog viewer = ShadowDialog.getLatestDialog();
		((CheckBox) viewer.findViewById(R.id.cb_photo_keep)).performClick();
		viewer.dismiss();
		// Two cells remain: one photo and the add cell.
		waitFor(() -> grid.getCount() == 2);
	}
}
