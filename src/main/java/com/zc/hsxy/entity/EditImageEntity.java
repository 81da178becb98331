/*
 * Mutable holder for one picked image: its id, file path and selection flag are set at
 * construction, while the bitmap, its string form and the server image id are filled in later
 * through setters.
 */
package com.zc.hsxy.entity;

import android.graphics.Bitmap;

/**
 * 选择或编辑中的图片：本地图片带 bitmap 与 Base64，上传后带服务器的图片编号与地址
 */
public class EditImageEntity {

	private int id;
	private String path;
	private boolean check;
	/**
	 * Held by reference; the entity neither copies nor recycles the bitmap.
	 */
	private Bitmap imageBit;
	private String imageStr;
	private String imageId;

	public EditImageEntity(int id, String path, boolean check) {
		this.id = id;
		this.path = path;
		this.check = check;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public Bitmap getImageBit() {
		return imageBit;
	}

	public void setImageBit(Bitmap imageBit) {
		this.imageBit = imageBit;
	}

	public String getImageStr() {
		return imageStr;
	}

	public void setImageStr(String imageStr) {
		this.imageStr = imageStr;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
