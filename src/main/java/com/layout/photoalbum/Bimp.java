/*
 * Static lists shared between photo-picking screens. The album screen appends chosen file paths to
 * drr and reads imgMaxSize as its limit.
 */
package com.layout.photoalbum;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * 相册选图的共享状态
 */
public class Bimp {
	/** 相册选中图片的文件路径 */
	public static ArrayList<String> drr = new ArrayList<String>();
	public static ArrayList<Bitmap> bmp = new ArrayList<Bitmap>();
	public static ArrayList<String> base64Arr = new ArrayList<String>();
	public static int max = 0;
	/** 一次最多可选张数 */
	public static int imgMaxSize = 9;
}
