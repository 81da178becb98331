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
		assertNull(DataLoader.getInstance().getUserInfoObj());
		assertEquals("", DataLoader.getInstance().getUsetInfoKey("xxdm"));

		Object reply = login("2026001", "123456", "1");
		assertTrue(reply instanceof JSONObject);
		assertEquals("王小明", DataLoader.getInstance().getUserInfoObj().optString("xm"));
	}
}
