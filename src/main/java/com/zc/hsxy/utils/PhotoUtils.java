/*
 * Lets a Fragment start the camera or the system gallery for a result, then turns the returned
 * image Uri into a file path or a decoded Bitmap. The methods share no state, and each can be
 * called alone.
 */
package com.zc.hsxy.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.InputStream;

/**
 * 拍照、相册选图与读取图片
 */
public class PhotoUtils {

	/**
	 * 相机应用把照片写到 uri
	 */
	public static void takePicture(Fragment fragment, Uri uri, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes into the caller's uri, so it must be granted read and write access
		// to it when it is a content uri.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * 系统相册选图
	 */
	public static void openPic(Fragment fragment, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * file 或 content 地址对应的文件路径
	 */
	public static String getPath(Context context, Uri uri) {
		// A file uri already holds the path, so it needs no query.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// An empty cursor yields null. Otherwise the single requested DATA column is read from
			// the first row.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			// The cursor is closed even when reading it throws.
			cursor.close();
		}
	}

	/**
	 * 读取图片：content 地址经 ContentResolver，其余按文件路径
	 */
	public static Bitmap getBitmapFromUri(Uri uri, Context context) {
		try {
			// Content uris are read through the resolver's stream, because they have no file path
			// to decode.
			if ("content".equals(uri.getScheme())) {
				InputStream in = context.getContentResolver().openInputStream(uri);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			}
			// Any other scheme is taken to be a plain file path.
			return BitmapFactory.decodeFile(uri.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
