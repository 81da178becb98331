/*
 * Drives FeedbackActivity against the stub server: a message thread shown in pages from the
 * newest, pull-to-refresh for older pages, sending text and photos, chatting with a user reached
 * from several intent forms, and behaviour with no network or a failed upload. The helpers read
 * rows from the list adapter, imitate a pull gesture and read the server's stored messages. Every
 * test logs in a fresh student before building the screen.
 */
package com.zc.hsxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.zc.hsxy.view.ChoosePhotosTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedbackActivityTest extends ServerTestCase {

	private FeedbackActivity open(Intent intent) {
		// The screen loads its thread as soon as it is created, so the student must be logged in
		// first.
		loginNewStudent();
		return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
	}

	private static ListView list(FeedbackActivity activity) {
		return activity.findViewById(R.id.listView);
	}

	private static JSONObject row(FeedbackActivity activity, int position) {
		// Adapter items are the message JSON objects themselves.
		return (JSONObject) list(activity).getAdapter().getItem(position);
	}

	private static int rows(FeedbackActivity activity) {
		return list(activity).getAdapter().getCount();
	}

	/** A person scrolls to the top and pulls the list down. */
	private static void pull(FeedbackActivity activity) {
		ListView list = list(activity);
		list.setSelection(0);
		// Idling lets the list settle at the top before the drag, which only refreshes from there.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// A drag from y 10 down to y 400 over 300 ms, that is 390 pixels downward.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	private static void send(FeedbackActivity activity, String text) {
		((EditText) activity.findViewById(R.id.et_comment)).setText(text);
		activity.findViewById(R.id.btn_send).performClick();
	}

	private JSONObject lastStoredMessage() throws Exception {
		JSONArray messages = server.data().getJSONArray("messages");
		// The last entry is the most recently stored message.
		return messages.getJSONObject(messages.length() - 1);
	}

	@Test
	public void feedbackThreadPagesInFromNewestAndSendsText() throws Exception {
		JSONArray messages = server.data().getJSONArray("messages");
		// Adds 23 messages, ids 4 to 26, to the 2 already in the thread, for 25 in all.
		for (int i = 4; i <= 26; i++) {
			messages.put(new JSONObject().put("id", i).put("resource", "14").put("thread", "100").put("fromId", "100")
					.put("type", "1").put("createDate", "2026-08-22 10:00:00").put("content", "第" + i + "条"));
		}
		FeedbackActivity activity = open(new Intent().putExtra("isFeedback", true));
		assertEquals("意见反馈", ((android.widget.TextView) activity.findViewById(R.id.textview_title)).getText());
		// The first page holds the newest 20 with the oldest on top, so rows 0 to 19 are messages
		// 7 to 26.
		waitFor(() -> rows(activity) == 20);
		assertEquals("第26条", row(activity, 19).optString("content"));
		assertEquals("第8条", row(activity, 1).optString("content"));

		pull(activity);
		// The pull loads the 5 older messages, the two seeded ones and 4 to 6, for 25 rows.
		waitFor(() -> rows(activity) == 25);
		assertEquals("请问报到当天几点开始？", row(activity, 0).optString("content"));
		assertEquals("学校", ((android.widget.TextView) list(activity).getAdapter().getView(1, null, list(activity))
				.findViewById(R.id.tv_chat_name)).getText());

		// Text that is only spaces is refused before any request.
		send(activity, "  ");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		int stored = messages.length();
		send(activity, "谢谢😀");
		waitFor(() -> rows(activity) == 26);
		assertEquals("谢谢😀", row(activity, 25).optString("content"));
		// The server keeps the emoji as escaped surrogate text, while the row shows it as typed.
		assertEquals("谢谢\\ud83d\\ude00", lastStoredMessage().getString("content"));
		assertEquals(stored + 1, messages.length());
		// The input box is cleared once the message is sent.
		assertEquals("", ((EditText) activity.findViewById(R.id.et_comment)).getText().toString());
	}

	@Test
	public void twoPhotosGoAsTwoImageMessages() throws Exception {
		FeedbackActivity activity = open(new Intent().putExtra("isFeedback", true));
		waitFor(() -> rows(activity) == 2);
		ChoosePhotosTest.deviceImages(activity, 2);
		// Tapping the photo icon opens the chooser, and dialog_item2 leads to the album.
		ChoosePhotosTest.choose(activity, () -> activity.findViewById(R.id.iv_comment_photo).performClick(), R.id.dialog_item2);
		ChoosePhotosTest.pickInAlbum(activity, 2);
		// Each picked photo becomes its own row after the two seeded ones.
		waitFor(() -> rows(activity) == 4);
		for (int i = 2; i < 4; i++) {
			assertEquals("2", row(activity, i).optString("type"));
			// An image message's content is the uploaded file's URL on the stub server.
			assertTrue(row(activity, i).optString("content").startsWith("http://127.0.0.1:" + server.port() + "/images/"));
		}
		assertEquals("2", lastStoredMessage().getString("type"));
	}

	@Test
	public void chatWithAUserOrTheSenderOfAMessageAndFromAPush() throws Exception {
		// A data extra with id and nickName opens a chat with that user, titled by the nickname.
		FeedbackActivity chat = open(new Intent().putExtra("data", "{\"id\":\"101\",\"nickName\":\"小李\"}"));
		assertEquals("小李", ((android.widget.TextView) chat.findViewById(R.id.textview_title)).getText());
		waitFor(() -> rows(chat) == 1);
		send(chat, "是的");
		waitFor(() -> rows(chat) == 2);
		assertEquals("101", lastStoredMessage().getString("toId"));
		// Messages to a user are stored with resource "1", while the feedback thread seeded above
		// uses "14".
		assertEquals("1", lastStoredMessage().getString("resource"));

		FeedbackActivity reply = Robolectric.buildActivity(FeedbackActivity.class, new Intent().putExtra("data",
				"{\"id\":3,\"fromUser\":{\"id\":\"101\",\"nickName\":\"小李\"}}")).setup().get();
		assertEquals("小李", ((android.widget.TextView) reply.findViewById(R.id.textview_title)).getText());

		FeedbackActivity push = Robolectric.buildActivity(FeedbackActivity.class,
				new Intent().putExtra("isPush", true).putExtra("id", "101")).setup().get();
		waitFor(() -> "小李".contentEquals(((android.widget.TextView) push.findViewById(R.id.textview_title)).getText()));
		// The push chat shows the earlier thread message plus the one just sent.
		waitFor(() -> rows(push) == 2);
		send(push, "好的");
		waitFor(() -> rows(push) == 3);
		assertEquals("好的", lastStoredMessage().getString("content"));
	}

	@Test
	public void noNetworkSendsNothingAndAFailedPhotoDoesNotMarkTheNextText() throws Exception {
		FeedbackActivity activity = open(new Intent().putExtra("isFeedback", true));
		waitFor(() -> rows(activity) == 2);
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
		// With no active network the send is refused with a toast, and nothing is sent.
		shadowOf(cm).setActiveNetworkInfo(null);
		send(activity, "在吗");
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(connected);

		int port = server.port();
		// With the server stopped, the photo upload fails and a toast reports it.
		server.stop();
		ChoosePhotosTest.deviceImages(activity, 1);
		ChoosePhotosTest.choose(activity, () -> activity.findViewById(R.id.iv_comment_photo).performClick(), R.id.dialog_item2);
		ChoosePhotosTest.pickInAlbum(activity, 1);
		waitFor(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// The restart reuses the same port so that Configs.ServerUrl stays valid. The fresh server
		// state needs a new login.
		server = new campus.stub.CampusServer(port, "stubs/campus-data.json");
		loginNewStudent();
		send(activity, "在吗");
		waitFor(() -> rows(activity) == 3);
		// The text after the failed photo is stored as a text row, type "1", not as an image.
		assertEquals("1", row(activity, 2).optString("type"));
	}
}
