/*
 * Static app-wide settings: the server base URL that DataLoader puts in front of method names, and
 * arrays describing home tabs.
 */
package com.model;

public class Configs {

	/** 服务器地址，默认指向本机 */
	public static String ServerUrl = "http://127.0.0.1:8686/";

	// 首页栏目，由 SettingsGet 的 channelMenus 填充
	public static String[] mTabCode = new String[0];
	public static String[] mTabNames = new String[0];
	public static String[] mTabImgs = new String[0];
	public static String[] mTabImgsSeleted = new String[0];
}
