/*
 * Checks DataLoader against the stub server. A refused login comes back as an Error carrying the
 * server's message and stores no user, while an accepted one stores the user object. Later
 * requests need that login. Uploaded JPEGs are served back at their returned path, and
 * joinJSONArray concatenates two arrays.
 */
package com.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zc.hsxy.ServerTestCase;

import org.json.JSONObject;
import org.junit.Test;

public class DataLoaderTest extends ServerTestCase {

	@Test
	public void loginKeepsTheUserAndRefusalComesAsError() {
		Object refused = login("2026001", "wrong", "1");
		assertTrue(refused instanceof Error);
		assertEquals("密码错误", ((Error) refused).getMessage());
		// After a refusal no user object is kept, and a key lookup gives an empty string rather
		// than null.
		assertNull(DataLoader.getInstance().getUserInfoObj());
		assertEquals("", DataLoader.getInstance().getUsetInfoKey("xxdm"));

		Object reply = login("2026001", "123456", "1");
		assertTrue(reply instanceof JSONObject);
		assertEquals("王小明", DataLoader.getInstance().getUserInfoObj().optString("xm"));
	}

	@Test
	public void laterRequestsCarryTheSessionAndUploadsAreServed() throws Exception {
		// Before any login the server refuses the request, and DataLoader passes the refusal back
		// as an Error.
		Object refused = request(TaskType.TaskOrMethod_ApiGetStudentInfo, null);
		assertEquals("请先登录", ((Error) refused).getMessage());
		// The right account and password with sign "2" are still refused, so the sign must match
		// the account's type.
		assertEquals("用户类型不正确", ((Error) login("2026001", "123456", "2")).getMessage());
		assertEquals("账号不存在", ((Error) login("nobody", "123456", "1")).getMessage());

		loginNewStudent();
		JSONObject info = (JSONObject) request(TaskType.TaskOrMethod_ApiGetStudentInfo, null);
		// The student's qq value reads back as the text "null".
		assertEquals("null", info.getJSONObject("student").getString("qq"));
		assertEquals("13800138000", info.getJSONObject("student").getString("phone"));

		// A 20 by 10 image is uploaded and then fetched from its returned URL. The decoded height
		// of 10 shows the stored file is the same image.
		JSONObject image = upload(20, 10);
		try (java.io.InputStream in = new java.net.URL(image.getString("path")).openStream()) {
			assertEquals(10, android.graphics.BitmapFactory.decodeStream(in).getHeight());
		}
	}

	@Test
	public void joinPutsTheFirstArrayInFront() throws Exception {
		org.json.JSONArray older = new org.json.JSONArray("[1,2]");
		org.json.JSONArray joined = DataLoader.getInstance().joinJSONArray(older, new org.json.JSONArray("[3]"));
		assertEquals("[1,2,3]", joined.toString());
		// A null second array leaves the first one as it was.
		assertEquals("[1,2]", DataLoader.getInstance().joinJSONArray(older, null).toString());
	}
}
