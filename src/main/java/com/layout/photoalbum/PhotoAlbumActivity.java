/*
 * Grid picker over the device's images. onCreate reads every image file path from MediaStore,
 * newest first, into mPaths. The adapter shows a downsampled thumbnail for each path and a mark on
 * those in mSelected. Tapping a cell toggles its path in or out of mSelected, up to
 * Bimp.imgMaxSize. Both Done and Back return RESULT_OK, so callers must check the code extra
 * rather than the result code to detect a cancel.
 */
package com.layout.photoalbum;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.model.image.ChooseImageHelper;
import com.zc.hsxy.R;

import java.util.ArrayList;

/**
 * 相册：显示设备上的图片，最多选 Bimp.imgMaxSize 张，完成后把文件路径放入 Bimp.drr；
 * 未选图片离开时带 code = ChooseImage_Result_Codo_Album_Cancel 返回
 */
public class PhotoAlbumActivity extends Activity {

	private ArrayList<String> mPaths = new ArrayList<String>();
	/**
	 * Selected paths in tap order; this is the order in which they are appended to Bimp.drr.
	 */
	private ArrayList<String> mSelected = new ArrayList<String>();
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_album);
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// The query can return null, in which case the grid stays empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 0 is DATA, the only column requested.
				mPaths.add(cursor.getString(0));
			}
			cursor.close();
		}
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mPaths.size();
			}

			@Override
			public Object getItem(int position) {
				return mPaths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_photo_album, parent, false);
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at 1/8 of the width and height; a 4000x3000 photo becomes 500x375, about
				// 1/64 of the pixels.
				options.inSampleSize = 8;
				((ImageView) convertView.findViewById(R.id.iv_album_image))
						.setImageBitmap(BitmapFactory.decodeFile(mPaths.get(position), options));
				convertView.findViewById(R.id.iv_album_selected)
						.setVisibility(mSelected.contains(mPaths.get(position)) ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		GridView gridView = (GridView) findViewById(R.id.gv_album);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mPaths.get(position);
				// A selected path can always be removed, even at the limit.
				if (mSelected.contains(path)) {
					mSelected.remove(path);
				} else if (mSelected.size() < Bimp.imgMaxSize) {
					mSelected.add(path);
				} else {
					Toast.makeText(PhotoAlbumActivity.this, getString(R.string.album_max, Bimp.imgMaxSize), Toast.LENGTH_SHORT).show();
				}
				// Redraws every cell so the mark follows the change.
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 完成
	 */
	public void onDoneClick(View view) {
		// An empty selection is handled like Back and returns the cancel code.
		if (mSelected.isEmpty()) {
			onBackPressed();
			return;
		}
		// addAll appends, so entries already in Bimp.drr stay.
		Bimp.drr.addAll(mSelected);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK, new Intent().putExtra("code", ChooseImageHelper.ChooseImage_Result_Codo_Album_Cancel));
		finish();
	}
}
