/*
 * Tests the photo grid and its photo sources through PhotoGridExampleActivity. It also offers
 * helpers that other tests use to act as the camera app, the device's image store, and a person in
 * the album. A photo enters through the chooser dialog once permissions are granted. The camera
 * path writes a JPEG to the output place and returns, while the album path builds
 * PhotoAlbumActivity from the started intent and forwards its result. The grid shows its photo
 * list plus an add cell, and taken photos are scaled and Base64-encoded.
 */
package com.zc.hsxy.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.GridView;

import com.layout.PhotoAlbumDialog;
import com.layout.photoalbum.Bimp;
import com.layout.photoalbum.PhotoAlbumActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.ServerTestCase;
import com.zc.hsxy.entity.EditImageEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChoosePhotosTest extends ServerTestCase {

	/** The device's image store, holding the files the test puts in it. */
	public static class Images extends ContentProvider {
		/**
		 * Static, so every provider instance shares it; deviceImages clears and fills it, and each
		 * query lists it.
		 */
		static final java.util.List<String> files = new java.util.ArrayList<>();

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the uri, selection and order: every query returns one DATA row per stored path,
		 * in insertion order.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String file : files) {
				cursor.addRow(new Object[] { file });
			}
			return cursor;
		}

		/**
		 * The remaining operations return null or 0 and change nothing.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The host's part: puts images on the device. */
	public static void deviceImages(Activity activity, int count) throws Exception {
		// Registers the provider under the media store authority, so queries on that authority
		// reach it.
		Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
		Images.files.clear();
		for (int i = 0; i < count; i++) {
			File file = new File(Environment.getExternalStorageDirectory(), "device" + i + ".jpg");
			try (OutputStream out = new FileOutputStream(file)) {
				// Each file is 300 by 200, a width the album test expects to get back unchanged.
				out.write(jpeg(300, 200, Color.GREEN));
			}
			Images.files.add(file.getPath());
		}
	}

	/** Taps the add cell, grants the permissions and chooses camera (dialog_item1) or album (dialog_item2). */
	public static void choose(Activity activity, Runnable tapAdd, int item) {
		tapAdd.run();
		// Permissions are answered first; the refusal test shows that no chooser appears when they
		// are denied.
		answerPermissions(activity, true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PhotoAlbumDialog && dialog.isShowing());
		dialog.findViewById(item).performClick();
	}

	/** The host's part as the camera app: writes a photo to the given place and returns. */
	public static void takePhoto(Activity activity, int width, int height) throws Exception {
		// The camera intent must carry the output Uri. The photo is written there, and OK is
		// returned with no data.
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
			out.write(jpeg(width, height, Color.RED));
		}
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
	}

	/** The person in the album: picks the first images, then done (or back when none). */
	public static void pickInAlbum(Activity activity, int picks) {
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, intent).setup().get();
		GridView grid = album.findViewById(R.id.gv_album);
		for (int i = 0; i < picks; i++) {
			// Checks the first picks cells by position; with picks 0, nothing is checked before
			// done.
			grid.performItemClick(grid.getChildAt(i), i, i);
		}
		album.findViewById(R.id.btn_album_done).performClick();
		// The caller receives the album's own result code and intent.
		shadowOf(activity).receiveResult(intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
	}

	private PhotoGridExampleActivity example() {
		return Robolectric.buildActivity(PhotoGridExampleActivity.class).setup().get();
	}

	private static void tapCell(PhotoGridView grid, int position) {
		// The id argument is 0; cells are told apart by position.
		grid.performItemClick(grid.getChildAt(position), position, 0);
	}

	/**
	 * A 1600 by 1200 photo keeps its aspect when scaled to width 800: 1200 × 800 / 1600 = 600. The
	 * encoded string decodes to the same 800-wide JPEG, and the adapter counts the photo plus the
	 * add cell, 2.
	 */
	@Test
	public void cameraPhotoIsScaledTo800AndEncoded() throws Exception {
		PhotoGridExampleActivity activity = example();
		choose(activity, () -> tapCell(activity.grid, 0), R.id.dialog_item1);
		takePhoto(activity, 1600, 1200);
		waitFor(() -> activity.grid.getPhotoList().size() == 1);
		EditImageEntity photo = activity.grid.getPhotoList().get(0);
		assertEquals(800, photo.getImageBit().getWidth());
		assertEquals(600, photo.getImageBit().getHeight());
		byte[] jpeg = Base64.decode(photo.getImageStr(), Base64.DEFAULT);
		Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(800, sent.getWidth());
		assertEquals(2, activity.grid.getAdapter().getCount());
	}

	/**
	 * Three of the four device images come back at their own 300 width, and the shared selection
	 * list is empty afterwards. Opening the album again from cell 3, the add cell after three
	 * photos, sets the limit to 9 − 3 = 6. Leaving with no pick adds nothing and restores 9.
	 */
	@Test
	public void albumPicksThreeAndLeavingWithoutPickingAddsNothing() throws Exception {
		PhotoGridExampleActivity activity = example();
		deviceImages(activity, 4);
		choose(activity, () -> tapCell(activity.grid, 0), R.id.dialog_item2);
		pickInAlbum(activity, 3);
		waitFor(() -> activity.grid.getPhotoList().size() == 3);
		assertEquals(300, activity.grid.getPhotoList().get(2).getImageBit().getWidth());
		assertTrue(Bimp.drr.isEmpty());

		choose(activity, () -> tapCell(activity.grid, 3), R.id.dialog_item2);
		assertEquals(6, Bimp.imgMaxSize);
		pickInAlbum(activity, 0);
		assertEquals(3, activity.grid.getPhotoList().size());
		assertEquals(9, Bimp.imgMaxSize);
	}

	/**
	 * Refusing the permissions gives the message toast and no chooser dialog.
	 */
	@Test
	public void refusedPermissionsShowTheMessageAndNoDialog() {
		PhotoGridExampleActivity activity = example();
		tapCell(activity.grid, 0);
		answerPermissions(activity, false);
		assertEquals("请开启相机与文件存取权限才能使用该功能！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	/**
	 * Nine photos fill the grid, so no add cell is counted. Unchecking keep in the viewer marks
	 * the photo, and it leaves the list on dismiss. photo3 then moves to index 2, and the add cell
	 * returns, making 8 + 1 = 9.
	 */
	@Test
	public void fullGridHasNoAddCellAndAnUncheckedPhotoLeavesIt() {
		PhotoGridExampleActivity activity = example();
		for (int i = 0; i < 9; i++) {
			activity.grid.getPhotoList().add(new EditImageEntity(0, "photo" + i, true));
		}
		((android.widget.BaseAdapter) activity.grid.getAdapter()).notifyDataSetChanged();
		assertEquals(9, activity.grid.getAdapter().getCount());

		tapCell(activity.grid, 2);
		Dialog viewer = ShadowDialog.getLatestDialog();
		CheckBox keep = viewer.findViewById(R.id.cb_photo_keep);
		assertTrue(keep.isChecked());
		keep.performClick();
		assertFalse(activity.grid.getPhotoList().get(2).isCheck());
		viewer.dismiss();
		waitFor(() -> activity.grid.getPhotoList().size() == 8);
		assertEquals("photo3", activity.grid.getPhotoList().get(2).getPath());
		assertEquals(9, activity.grid.getAdapter().getCount());
	}
}
