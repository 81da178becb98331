/*
 * Serializable data shape for listing items, filled by field name from server JSON. Each item
 * carries its id, name, price, description, contact person, phone, trading type and a list of
 * images with id and path. Fields have only getters, so values come from parsing and stay null or
 * 0 when the JSON lacks them.
 */
package com.zc.hsxy.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 二手交易、失物寻回列表（服务器应答经 Gson 解析）
 */
public class SecondHandEntity implements Serializable {

	public static class ItemsEntity implements Serializable {
		private int id;
		private String name;
		private String price;
		private String content;
		private String linkMan;
		private String phone;
		/**
		 * Numeric code set by the server; 0 when the field is missing.
		 */
		private int tradingType;
		private List<ImagesEntity> images;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPrice() {
			return price;
		}

		public String getContent() {
			return content;
		}

		public String getLinkMan() {
			return linkMan;
		}

		public String getPhone() {
			return phone;
		}

		public int getTradingType() {
			return tradingType;
		}

		public List<ImagesEntity> getImages() {
			return images;
		}

		public static class ImagesEntity implements Serializable {
			private int id;
			private String path;

			public int getId() {
				return id;
			}

			public String getPath() {
				return path;
			}
		}
	}
}
