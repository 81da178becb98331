/*
 * Full-screen pager over a list of EditImageEntity photos, with one checkbox that shows and edits
 * a keep state for the current page. Set the photos, map, page and listener before
 * showPhotoViewer, which reads them while building the dialog, pager and checkbox. In check mode
 * the state lives in each entity's check flag. Otherwise it lives in mInvertSelectionMap, keyed by
 * page index, where true means not kept and a missing key means kept. setInvertSelectionMap stores
 * the caller's own map object. That same map is handed to the listener when the dialog closes.
 */
package com.layout.photoview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.model.image.ImageLoader;
import com.zc.hsxy.R;
import com.zc.hsxy.entity.EditImageEntity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 全屏翻页查看照片。勾选框表示保留该照片：
 * 以 (context, page, true) 创建时取消勾选使照片的 check 为 false；
 * 以 (context, page) 创建时取消勾选在 invertSelectionMap 中记为 true（移除）。
 * 关闭时回调 photoViewerDismiss(invertSelectionMap)。
 */
public class PhotoViewer {

	public interface PhotoViewerListener {
		void photoViewerDismiss(HashMap<Integer, Boolean> invertSelectionMap);
	}

	private Context mContext;
	private int mPage;
	/**
	 * Chooses where the checkbox state is kept; updateCheckBox and mKeepListener both branch on
	 * it.
	 */
	private boolean mCheckMode;
	private ArrayList<EditImageEntity> mPhotos = new ArrayList<EditImageEntity>();
	private HashMap<Integer, Boolean> mInvertSelectionMap = new HashMap<Integer, Boolean>();
	private PhotoViewerListener mListener;

	private Dialog mDialog;
	private ViewPager mViewPager;
	private CheckBox mCheckBox;

	public PhotoViewer(Context context, int page) {
		this(context, page, false);
	}

	public PhotoViewer(Context context, int page, boolean checkMode) {
		mContext = context;
		mPage = page;
		mCheckMode = checkMode;
	}

	public void setListener(PhotoViewerListener listener) {
		mListener = listener;
	}

	/**
	 * Before showPhotoViewer this only sets the starting page; afterwards it also moves the pager.
	 */
	public void setPageTag(int page) {
		mPage = page;
		if (mViewPager != null) {
			mViewPager.setCurrentItem(page, false);
		}
	}

	public void setOperationPhotos(ArrayList<EditImageEntity> photos) {
		mPhotos = photos;
	}

	public void setInvertSelectionMap(HashMap<Integer, Boolean> map) {
		mInvertSelectionMap = map;
	}

	public void showPhotoViewer(View view) {
		mDialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mDialog.setContentView(R.layout.dialog_photo_viewer);
		mViewPager = (ViewPager) mDialog.findViewById(R.id.vp_photo);
		mCheckBox = (CheckBox) mDialog.findViewById(R.id.cb_photo_keep);
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPhotos.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			// Each page view is built fresh for its position, and an in-memory bitmap on the
			// entity takes precedence over loading its path.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(mContext);
				EditImageEntity entity = mPhotos.get(position);
				if (entity.getImageBit() != null) {
					imageView.setImageBitmap(entity.getImageBit());
				} else {
					ImageLoader.getInstance().displayImage(entity.getPath(), imageView);
				}
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// mPage must follow the pager before updateCheckBox runs, because both it and
				// mKeepListener read and write the state at mPage.
				mPage = position;
				updateCheckBox();
			}
		});
		mViewPager.setCurrentItem(mPage, false);
		// When mPage already equals the pager's current item, as with 0 on a new pager, no
		// page-selected event arrives, so the checkbox is set here directly.
		updateCheckBox();
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The map is delivered even when nothing changed.
				if (mListener != null) {
					mListener.photoViewerDismiss(mInvertSelectionMap);
				}
			}
		});
		mDialog.show();
	}

	/**
	 * 勾选框显示当前页的状态
	 */
	private void updateCheckBox() {
		// The listener is detached while the box is set. Otherwise setChecked would fire it and
		// write the shown state back as an edit, adding map entries for pages the user never
		// touched.
		mCheckBox.setOnCheckedChangeListener(null);
		// In map mode, a page that is missing from the map or mapped to false shows as checked;
		// the map {2=true} unchecks only page 2.
		mCheckBox.setChecked(mCheckMode ? mPhotos.get(mPage).isCheck() : !Boolean.TRUE.equals(mInvertSelectionMap.get(mPage)));
		mCheckBox.setOnCheckedChangeListener(mKeepListener);
	}

	private CompoundButton.OnCheckedChangeListener mKeepListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (mCheckMode) {
				mPhotos.get(mPage).setCheck(isChecked);
			} else {
				// Stores the inverse. Unchecking page 3 puts 3=true, and checking it again puts
				// 3=false rather than removing the key.
				mInvertSelectionMap.put(mPage, !isChecked);
			}
		}
	};
}
