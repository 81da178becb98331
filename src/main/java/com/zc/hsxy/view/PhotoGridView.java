/*
 * Shows the chosen photos in a grid followed by one add cell, with the total number of cells
 * capped by maxNumber. Tapping a photo opens one shared PhotoViewer over the current list, and
 * when it is dismissed only entries still checked are kept. Tapping the add cell opens a
 * ChooseImageHelper album dialog limited to the free slots, appends what is chosen and reports the
 * start and finish of choosing through PhotoGridViewListener. The inner adapter reads photoList
 * and maxNumber straight from the outer view, so every change only needs notifyDataSetChanged.
 */
package com.zc.hsxy.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.layout.photoview.PhotoViewer;
import com.model.image.ChooseImageHelper;
import com.util.StaticGridView;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.entity.EditImageEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoGridView extends StaticGridView {

	private Context context;
	private PhotoAdapter photoAdapter;
	private ChooseImageHelper imageHelper;

	// 照片查看器
	private PhotoViewer photoViewer;

	// 选中的照片
	private ArrayList<EditImageEntity> photoList = new ArrayList<EditImageEntity>();

	/**
	 * The add cell counts toward this cap, so once the list holds this many photos the add cell no
	 * longer appears.
	 */
	private int maxNumber = 9;

	public PhotoGridView(Context context) {
		this(context, null);
	}

	public ChooseImageHelper getImageHelper() {
		return imageHelper;
	}
	/**
	 * Read on the next add tap and the next adapter refresh; photos already past a lowered cap
	 * stay in the list but are not shown.
	 */
	public void setMaxNumber(int maxNumber) {
		this.maxNumber = maxNumber;
	}
	/**
	 * Returns the live list, but dismissing the viewer replaces photoList, so a reference taken
	 * earlier can go stale.
	 */
	public ArrayList<EditImageEntity> getPhotoList() {
		if (photoList == null)
			photoList = new ArrayList<EditImageEntity>();

		return photoList;
	}

	public PhotoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		loadView();
	}

	public interface PhotoGridViewListener {
		void finishChoosePhoto();

		void startChoosePhoto();
	}

	private PhotoGridViewListener listener;

	public void setListener(PhotoGridViewListener listener) {
		this.listener = listener;
	}

	private void loadView() {

		photoAdapter = new PhotoAdapter(context);
		this.setAdapter(photoAdapter);

		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView,
					int position, long id) {
				// Positions below the photo count are photos; the position equal to it is the add
				// cell.
				if (position < photoList.size()) {
					if (photoViewer == null) {
						// Built on the first photo tap and reused; later taps only update its page
						// and list below.
						photoViewer = new PhotoViewer(context, position, true);
						photoViewer
								.setListener(new PhotoViewer.PhotoViewerListener() {
									@Override
									public void photoViewerDismiss(
											HashMap<Integer, Boolean> map) {
										// Entries left unchecked in the viewer are dropped by
										// building a new list of the checked ones.
										ArrayList<EditImageEntity> list = new ArrayList<EditImageEntity>();
										for (EditImageEntity edit : photoList) {
											if (edit.isCheck())
												list.add(edit);
										}
										photoList = list;
										photoAdapter.notifyDataSetChanged();
									}
								});
					}
					photoViewer.setPageTag(position);
					// Passed again on every tap because a dismiss may have swapped in a new list.
					photoViewer.setOperationPhotos(photoList);
					photoViewer.showPhotoViewer(itemView);
				} else {
					if (imageHelper == null) {
						// Built once; the free-slot count is reset before every dialog below, so
						// this first maxNumber is not relied on.
						imageHelper = new ChooseImageHelper(
								(FragmentActivity) context, maxNumber, true, false);
						imageHelper
								.setChooseedImage(new ChooseImageHelper.ChooseedImageListener() {

									@Override
									public void operateIamges(
											ArrayList<EditImageEntity> list) {

										if (photoList == null)
											photoList = new ArrayList<EditImageEntity>();
										// Appends in the order given, with no duplicate check.
										photoList.addAll(list);

										if (listener != null){
											listener.finishChoosePhoto();
										}
										photoAdapter.notifyDataSetChanged();
									}

									@Override
									public void startChooseImage() {
										if (listener != null) {
											listener.startChoosePhoto();
										}

									}
								});
					}
					// For example, a cap of 9 with 3 photos lets the dialog pick 6 more.
					imageHelper.setMaxSize(maxNumber - photoList.size());
					imageHelper.popPhotoAlbumDialog();
					Utils.removeSoftKeyboard((BaseActivity) context);
				}

			}
		});

	}

	public class PhotoAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public PhotoAdapter(Context context) {

			this.inflater = LayoutInflater.from(context);
		}

		public void update() {
			this.notifyDataSetChanged();
		}

		public class ViewHolder {
			public ImageView image;
		}

		@Override
		public int getCount() {
			// For example, with a cap of 9, 3 photos give 4 cells (3 photos plus the add cell),
			// while 9 photos give 9 cells and no add cell.
			return (photoList.size() + 1 > maxNumber) ? maxNumber
					: photoList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.photoalbumitem_published_grid, parent, false);
				// Four square cells per row. For example, a 1080 px screen at density 3 gives 35
				// dp = 105 px and (1080 - 105) / 4 = 243 px.
				int width = (Utils.getScreenWidth(context) - Utils.dipToPixels(
						context, 35.0f)) / 4;
				convertView.setLayoutParams(new AbsListView.LayoutParams(width,
						width));
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position < photoList.size()) {
				EditImageEntity edit = photoList.get(position);

				holder.image.setImageBitmap(edit.getImageBit());
				// A recycled add cell loses its add-button background.
				holder.image.setBackgroundResource(0);

			} else {
				// Clears any bitmap left over when a recycled photo cell becomes the add cell.
				holder.image.setImageBitmap(null);
				holder.image.setBackgroundResource(R.drawable.btn_addpicture);
			}
			return convertView;
		}

	}

}
