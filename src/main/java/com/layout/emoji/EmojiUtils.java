/*
 * Lets characters outside the Basic Multilingual Plane travel as plain text. convertToUnicode
 * writes each UTF-16 surrogate half as a six-character backslash-u escape. replaceEmoji turns such
 * escapes in the content field of JSON items back into characters. Both directions touch only
 * surrogates, so the other text passes through unchanged.
 */
package com.layout.emoji;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表情转换：发送前把表情（代理对字符）写成 \\uXXXX，收到后还原
 */
public class EmojiUtils {

	public static String convertToUnicode(String text) {
		StringBuilder builder = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (Character.isSurrogate(c)) {
				builder.append(String.format("\\u%04x", (int) c));
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	private static String convertToEmoji(String text) {
		StringBuilder builder = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			if (text.startsWith("\\u", i) && i + 6 <= text.length()) {
				try {
					char c = (char) Integer.parseInt(text.substring(i + 2, i + 6), 16);
					if (Character.isSurrogate(c)) {
						builder.append(c);
						i += 6;
						continue;
					}
				} catch (NumberFormatException e) {
					// 不是转义，原样保留
				}
			}
			// Anything that is not a complete surrogate escape, including a trailing partial one,
			// is copied one char at a time.
			builder.append(text.charAt(i));
			i++;
		}
		return builder.toString();
	}

	public static void replaceEmoji(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				replaceEmoji(item);
			}
		}
	}

	public static void replaceEmoji(JSONObject item) {
		// Only the content key is rewritten; other fields keep any escapes they contain.
		if (item.has("content")) {
			try {
				item.put("content", convertToEmoji(item.optString("content")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
