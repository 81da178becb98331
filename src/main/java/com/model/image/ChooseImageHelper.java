/*
 * Lets a FragmentActivity get images from the camera or from PhotoAlbumActivity, optionally crop
 * them to a square with the system crop screen, then shrink, JPEG-encode and Base64-encode each
 * one into an EditImageEntity for a listener. popPhotoAlbumDialog checks permissions, shows the
 * choice dialog and starts an activity for a result. The host must pass its onActivityResult
 * arguments to iamgeHandle, which either starts a crop (whose result comes back through
 * iamgeHandle again) or scales the images on a worker thread. Results are posted on the UI thread
 * by getImageToView. State is shared with other screens through the static lists in Bimp, which
 * clearBimp resets, and temporary files are deleted by clearResoure after delivery or
 * cancellation.
 */
package com.model.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsResultAction;
import com.common.helper.PermissionsHelper;
import com.layout.PhotoAlbumDialog;
import com.layout.photoalbum.Bimp;
import com.layout.photoalbum.FileUtils;
import com.layout.photoalbum.PhotoAlbumActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.entity.EditImageEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Name：ChooseImageHelper
 * Note：选择图片
 */
public class ChooseImageHelper {
    private FragmentActivity context;
    /**
     * Copied into the static Bimp.imgMaxSize just before the album screen opens.
     */
    private int maxSize = 1;                    //只能选择一张图片
    /**
     * Cap in pixels for the longer side of each image produced by scaleimage.
     */
    private float imageMaxWidth = 800;          //上传若干张大图的长宽，则不能超过这个最大值
    private boolean isUnShowCamera = false;     //是否显示相机
    private boolean canEdit = true;             //对大图剪切编辑
    /**
     * When true, every scaled bitmap is also appended to the shared Bimp.bmp list.
     */
    private boolean isCleanBitmap = true;       //是否保存bitmap图片

    /**
     * Target file of the crop screen, recreated for every crop and deleted in clearResoure.
     */
    private File outputImage;
    private PhotoAlbumDialog photoAlbumDialog;
    private ArrayList<EditImageEntity> operateImages = new ArrayList<>();
    /**
     * These codes arrive back through the host's onActivityResult, so they must not clash with the
     * host's own request codes.
     */
    private final static int ChooseImage_Result_Codo_Album = 32100, ChooseImage_Result_Codo_Camera = 32101,
            ChooseImage_Result_Codo_Crop = 32102;
    /**
     * Compared with the int extra "code" of an album result to detect that the user backed out.
     */
    public final static int ChooseImage_Result_Codo_Album_Cancel = 32103;
    private Uri newUri;
    /**
     * Output URI handed to the camera, later read for scaling or cropping.
     */
    private Uri userImageUri;
    private File takePhotoFile;

    private ChooseedImageListener chooseedImage;

    /**
     * startChooseImage runs on the UI thread before scaling starts on the non-edit path.
     * operateIamges must use or copy the list before returning, because clearResoure empties that
     * same list object right after the call.
     */
    public interface ChooseedImageListener {
        void operateIamges(ArrayList<EditImageEntity> images);

        void startChooseImage();
    }

    public void setChooseedImage(ChooseedImageListener chooseedImage) {
        this.chooseedImage = chooseedImage;
    }

    public ChooseImageHelper(FragmentActivity context) {
        this.context = context;
    }

    public ChooseImageHelper(FragmentActivity context, int maxSize, boolean isUnShowCamera, boolean canEdit) {
        this.context = context;
        this.maxSize = maxSize;
        this.isUnShowCamera = isUnShowCamera;
        this.canEdit = canEdit;
    }

    /**
     * 更改上传组图最大张数
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setIsCleanBitmap(boolean isCleanBitmap) {
        this.isCleanBitmap = isCleanBitmap;
    }

    //打开选取相册（区别相机）
    public void popPhotoAlbumDialog() {
        // The dialog only appears once the camera and storage permissions are granted; on denial
        // only a toast is shown.
        PermissionsHelper.verifyTakePhotoPermissions(context, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                showAlbumDialog();
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(context, "请开启相机与文件存取权限才能使用该功能！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //相册
    private void showAlbumDialog() {
        // The dialog and its listener are built once and reused, so isUnShowCamera only takes
        // effect on the first call.
        if (photoAlbumDialog == null) {
            photoAlbumDialog = new PhotoAlbumDialog(context);
            if (isUnShowCamera) {
                photoAlbumDialog.isShowCamera(false);
            }
            photoAlbumDialog.setItemSelectListener(new PhotoAlbumDialog.OnItemSelectListener() {
                @Override
                public void onItemClick(int id) {
                    switch (id) {
                        case R.id.dialog_item1://照相机
                            popChoosePhotoType(true);
                            break;
                        case R.id.dialog_item2://相册
                            popChoosePhotoType(false);
                            break;
                        case R.id.dialog_item3://取消
                            photoAlbumDialog.cancel();
                            break;
                    }
                }
            });
        }
        photoAlbumDialog.show();
    }

    private void popChoosePhotoType(boolean isCamera) {
        if (isCamera) {
            // A new millisecond-timestamp name is used for each shot, so earlier captures are not
            // overwritten before cleanup.
            takePhotoFile = new File(tempCameraFile(), new Date().getTime() + ".jpg");
            try {
                userImageUri = createUri(takePhotoFile);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, userImageUri);
                context.startActivityForResult(intent, ChooseImage_Result_Codo_Camera);
            } catch (Exception e) {
                Log.d("ddd====", e.getLocalizedMessage());
            }
        } else {
            // Sets the shared static limit for the album screen; clearBimp later puts it back to
            // 9.
            Bimp.imgMaxSize = maxSize;
            Intent intent = new Intent(context, PhotoAlbumActivity.class);
            context.startActivityForResult(intent, ChooseImage_Result_Codo_Album);
        }
    }

    /**
     * 处理图片
     */
    public boolean iamgeHandle(final int requestCode, int resultCode, Intent data) {
        // The album cancel marker is checked before resultCode, so a cancel is cleaned up even if
        // the album reports RESULT_OK.
        if (data != null && requestCode == ChooseImage_Result_Codo_Album) {
            if (data.getIntExtra("code", 0) == ChooseImage_Result_Codo_Album_Cancel) {
                clearResoure();
                return false;
            }
        }
        // A cancelled camera or crop screen delivers nothing.
        if (resultCode != Activity.RESULT_OK) {
            clearResoure();
            return false;
        }

        // Returns false for cancellations and for its own request codes. It returns true only for
        // an unknown request code or when the worker thread cannot be started.
        switch (requestCode) {
            case ChooseImage_Result_Codo_Album:
            case ChooseImage_Result_Codo_Camera:
                try {
                    // Decoding, scaling and compressing are slow, so they run off the calling
                    // thread, and listener calls are posted back with runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (canEdit) {
                                if (requestCode == ChooseImage_Result_Codo_Album) {
                                    // With editing on, only the first selected album path is
                                    // cropped; any further selections are dropped by clearBimp
                                    // inside actionAndroidCrop.
                                    File f = new File(Bimp.drr.get(0));
                                    actionAndroidCrop(createUri(f));
                                } else {
                                    actionAndroidCrop(userImageUri);
                                }
                            } else {
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        chooseedImage.startChooseImage();
                                    }
                                });
                                if (requestCode == ChooseImage_Result_Codo_Album) {
                                    // Each selected path is scaled in order and appended to
                                    // operateImages, so the listener gets the images in selection
                                    // order.
                                    for (String filePath : Bimp.drr) {
                                        File f = new File(filePath);
                                        Uri uri = createUri(f);
                                        scaleimage(uri);
                                    }
                                } else {
                                    scaleimage(userImageUri);
                                }
                                getImageToView();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    return true;
                }
                break;
            case ChooseImage_Result_Codo_Crop:
                // newUri is set only by actionAndroidCrop; exceptions here are swallowed, and then
                // the listener is not called.
                if (newUri != null) {
                    try {
                        scaleimage(newUri);
                        getImageToView();
                    } catch (Exception e) {
                    }
                }
                break;
            default:
                return true;
        }
        return false;
    }

    /**
     * Reads the full bitmap, scales it so its longer side is at most imageMaxWidth, and appends an
     * entity holding the bitmap and its Base64 JPEG. A failure is logged and the image is skipped,
     * so the result list can be shorter than the input.
     */
    private void scaleimage(Uri uri) {
        try {
            //读取原始图片
            Bitmap mm = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri); //内存变大
            float maxSide, width, height;//图片的真实大小
            height = mm.getHeight();
            width = mm.getWidth();
            maxSide = height > width ? height : width;
            Matrix matrix = new Matrix();
            float sX = 1, sY = 1;//缩放比例的值
            // Example: 1600x1200 gives maxSide 1600 > 800, so sX = 800/1600 = 0.5 and sY =
            // 800*(1200/1600)/1200 = 0.5. Both factors stay equal and the output is 800x600.
            // Images whose longer side is 800 or less keep scale 1.
            if (maxSide > imageMaxWidth) {
                if (height > width) {
                    sY = imageMaxWidth / height;
                    sX = imageMaxWidth * (width / height) / width;
                } else {
                    sX = imageMaxWidth / width;
                    sY = imageMaxWidth * (height / width) / height;
                }
            }
            matrix.postScale(sX, sY);
            Bitmap bitmap = Bitmap.createBitmap(mm, 0, 0, (int) width, (int) height, matrix, true);
            if (isCleanBitmap)
                Bimp.bmp.add(bitmap);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();//内存变大
            // Quality 80. Base64.DEFAULT inserts line breaks into the encoded text.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            String imageFileBase64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

            // Uses the URI's path component. For FileProvider URIs on API 24 and above, this is
            // the provider path, not the absolute file path.
            EditImageEntity entity = new EditImageEntity(0, uri.getPath(), true);
            entity.setImageBit(bitmap);
            entity.setImageStr(imageFileBase64);
            operateImages.add(entity);
        } catch (Exception e) {
            Log.d("imageScaleError====", e.getLocalizedMessage());
        }
    }

    private Uri createUri(File imageFile) {
        Uri imageUri;
        // 拍照图片的路径
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { imageUri = Uri.fromFile(imageFile); }
        else { imageUri = FileProvider.getUriForFile(context.getBaseContext(), context.getPackageName() + ".root_file_provider", imageFile); }
        return imageUri;
    }

    //临时件保存路径
    private File tempCameraFile() {
        // Uses the app-specific external "camera" folder when storage is mounted, otherwise the
        // internal cache, plus a subfolder named from R.string.app_dirsname.
        File storeDir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? context.getExternalFilesDir("camera") : context.getCacheDir();
        storeDir = new File(storeDir, context.getResources().getString(R.string.app_dirsname));
        if (!storeDir.exists()) {
            storeDir.mkdirs();
        }
        return storeDir;
    }

    /**
     * 裁剪图片方法实现
     */
    private void actionAndroidCrop(Uri uri) {
        // The fixed name means only one crop can be pending at a time; a previous crop.jpg is
        // deleted first.
        outputImage = new File(tempCameraFile(), "crop.jpg");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        newUri = Uri.fromFile(outputImage);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);//黑边
        // Requests a square 180x180 result written to EXTRA_OUTPUT instead of being returned as
        // bitmap data, since return-data is false.
        intent.putExtra("aspectX", 1);//裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 180);//输出图片大小
        intent.putExtra("outputY", 180);
        intent.putExtra("noFaceDetection", true);//不用人脸识别
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, newUri);

        try {
            context.startActivityForResult(intent, ChooseImage_Result_Codo_Crop);
        } catch (Exception e) {
            Log.d("ddd====", e.getLocalizedMessage());
        }
        // The crop result is read from newUri, so the album selection and the files handled by
        // FileUtils.deleteDir are cleared right after launching.
        clearBimp();
    }

    private void getImageToView() {
        // Delivery and cleanup share one UI-thread task, so the list is cleared only after the
        // listener returns.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (chooseedImage != null)
                    chooseedImage.operateIamges(operateImages);
                clearResoure();
            }
        });
    }

    //清除资源
    private void clearResoure() {
        try {
            if (operateImages != null && operateImages.size() != 0) {
                operateImages.clear();
                operateImages = new ArrayList<>();
            }
            clearBimp();
            // Deletes the crop output and camera capture once results are built or cancelled; the
            // bitmaps already live in memory.
            if (outputImage != null && outputImage.exists())
                outputImage.delete();
            if (takePhotoFile != null && takePhotoFile.exists())
                takePhotoFile.delete();
        } catch (Exception e) {
            Log.d("clearResoureError=====", e.getLocalizedMessage());
        }
    }

    public void clearBimp() {
        // Each shared static list is emptied and replaced, and then the counters are reset to max
        // 0 and a 9-image album limit.
        if (Bimp.drr.size() != 0) {
            Bimp.drr.clear();
            Bimp.drr = new ArrayList<>();
        }
        if (Bimp.bmp.size() != 0) {
            Bimp.bmp.clear();
            Bimp.bmp = new ArrayList<>();
        }
        if (Bimp.base64Arr.size() != 0) {
            Bimp.base64Arr.clear();
            Bimp.base64Arr = new ArrayList<>();
        }
        Bimp.max = 0;
        Bimp.imgMaxSize = 9;
        FileUtils.deleteDir();
    }
}
