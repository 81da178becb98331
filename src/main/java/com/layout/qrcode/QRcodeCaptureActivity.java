/*
 * Scans a QR code by photographing it with the system camera app rather than using a live preview.
 * onCreate fixes one file in the app cache and launches the camera with a FileProvider URI
 * pointing to it. onActivityResult then decodes the saved photo with ZXing's QRCodeReader and
 * returns the text, or loops back to takePhoto when nothing is found. Every attempt overwrites the
 * same photo file.
 */
package com.layout.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zc.hsxy.R;

import java.io.File;

/**
 * 扫描二维码：请相机应用拍照，用 ZXing 识别照片中的二维码，
 * 以 "result" 返回其文字；照片中没有二维码时提示并重拍
 */
public class QRcodeCaptureActivity extends Activity {

	private static final int REQUEST_CAPTURE = 1;
	private File mPhotoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPhotoFile = new File(getCacheDir(), "qrcode.jpg");
		takePhoto();
	}

	private void takePhoto() {
		// The authority must match a FileProvider configured to serve the cache directory, or
		// getUriForFile throws IllegalArgumentException.
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".root_file_provider", mPhotoFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// These grants let the camera app write the photo through the content URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, REQUEST_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result, including the user backing out of the camera, ends the screen without
		// setting a result, so the caller sees RESULT_CANCELED.
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		// decodeFile returns null for a missing or unreadable file, and decode turns that into the
		// not-found path.
		String text = decode(BitmapFactory.decodeFile(mPhotoFile.getPath()));
		if (text == null) {
			Toast.makeText(this, R.string.qrcode_not_found, Toast.LENGTH_SHORT).show();
			takePhoto();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("result", text));
		finish();
	}

	private String decode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Holds one ARGB int per pixel; a 4000x3000 photo needs about 48 MB here.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// Any reader failure, such as no code found or a checksum or format error, is reported as
		// null.
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
