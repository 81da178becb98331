/*
 * Response shape holding one item with a completion status code, an intro text and an Android
 * download url, read only through getters.
 */
package com.zc.hsxy.phaset.enrollment.Bean;

/**
 * 自助服务（手机卡激活）查询结果
 */
public class PhoneCardResultBean {

	private ItemBean item;

	public ItemBean getItem() {
		return item;
	}

	public static class ItemBean {
		private int completeStatus;
		private String intro;
		private String androidUrl;

		public int getCompleteStatus() {
			return completeStatus;
		}

		public String getIntro() {
			return intro;
		}

		public String getAndroidUrl() {
			return androidUrl;
		}
	}
}
