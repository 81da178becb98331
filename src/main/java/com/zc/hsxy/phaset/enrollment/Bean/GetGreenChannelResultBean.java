/*
 * Serializable shape of the green channel lookup response: an optional item with the submitted
 * money, phone, info, review reason, status and image paths, plus an introduce text. The activity
 * parses the whole response into it and hands it to the result fragment in a Bundle, which is why
 * every class here implements Serializable.
 */
package com.zc.hsxy.phaset.enrollment.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * 绿色通道申请记录
 */
public class GetGreenChannelResultBean implements Serializable {

	private ItemBean item;
	private String introduce;

	public ItemBean getItem() {
		return item;
	}

	public String getIntroduce() {
		return introduce;
	}

	public static class ItemBean implements Serializable {
		private String money;
		private String phone;
		private String info;
		private String examineReason;
		private List<ImagesBean> images;
		private String status;

		public String getMoney() {
			return money;
		}

		public String getPhone() {
			return phone;
		}

		public String getInfo() {
			return info;
		}

		public String getExamineReason() {
			return examineReason;
		}

		public List<ImagesBean> getImages() {
			return images;
		}

		public String getStatus() {
			return status;
		}

		public static class ImagesBean implements Serializable {
			private String path;

			public String getPath() {
				return path;
			}
		}
	}
}
