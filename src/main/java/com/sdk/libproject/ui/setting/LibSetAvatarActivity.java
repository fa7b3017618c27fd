/*
 * Lets the current user pick a new avatar by camera or album, crops it to a 96x96 square through
 * the system crop activity, and uploads it. A tap on the photo or album button sets
 * mPhotoAbsoluteDir to a fresh path and starts the source activity. onActivityResult then passes
 * the result to doCropPhoto and, once the crop returns, to UploadAvatarTask, which writes the
 * bitmap to that same path and uploads it. On success the task renames the file, stores the new
 * avatar in the database and the shared account, and notifies account observers before finishing.
 * mPhotoAbsoluteDir has to survive these round trips, so it is saved and restored with the
 * instance state.
 */
package com.sdk.libproject.ui.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.db.LibDBInstance;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibNetworkUtil;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.util.LibFileManager;
import com.sdk.libproject.util.LibImageLoad;
import com.sdk.libproject.util.LibStringUtil;
import com.sdk.libproject.util.LibToastManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *
 * 设置头像Activity.
 *
 */
public class LibSetAvatarActivity extends BaseActivity implements View.OnClickListener {

    private Button mPhotoButton;    //拍照
    private Button mAlbumButton;    //相册
    private Button mCancelButton;   //取消
    private LinearLayout mSelectLayout;
    /**
     * Read once in initData and passed to the upload; the success path re-reads the account from
     * LibPlatform instead of using this copy.
     */
    private LibAccount mLibAccount;
    /**
     * File path for the current pick, null until the first tap. It is set on every photo or album
     * tap and read when the camera returns and when the crop result is uploaded.
     */
    private File mPhotoAbsoluteDir;

    @Override
    protected void initData(Intent data) {
        mLibAccount = LibPlatform.getInstance().getCurrentAccount();
    }

    @Override
    protected void initViews() {
        setContentView(getResId("lib_activity_setavatar","layout"));
        mPhotoButton = (Button) findViewById(getResId("lib_photo", "id"));
        mPhotoButton.setOnClickListener(this);
        mAlbumButton = (Button) findViewById(getResId("lib_album", "id"));
        mAlbumButton.setOnClickListener(this);
        mCancelButton = (Button) findViewById(getResId("lib_cancel", "id"));
        mCancelButton.setOnClickListener(this);
        mSelectLayout = (LinearLayout) findViewById(getResId("lib_select_avatar", "id"));
    }

    /**
     * 生成图片文件路径
     *
     */
    private String createImagePath() {
        String imageUrl;
        String imageName;

        // The name is whole seconds, e.g. 1234567 ms gives "1234.jpg", so two taps within the same
        // second produce the same path.
        imageName = System.currentTimeMillis() / 1000 + ".jpg";
        // The name is appended directly, so any separator has to come from the parent path.
        imageUrl = LibImageLoad.getImagesParentPath() ;
        return imageUrl + imageName;
    }

    /**
     * Shared by both sources: the camera passes a file Uri of mPhotoAbsoluteDir, and the album
     * passes the content Uri it returned.
     */
    protected void doCropPhoto(Uri mImageCaptureUri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(mImageCaptureUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 96);
            intent.putExtra("outputY", 96);
            intent.putExtra("return-data", true);
            // Because return-data is true, the 96x96 square crop arrives as the "data" extra, not as
            // a file.
            startActivityForResult(intent, LibConstants.REQUEST_CODE_PHOTOPICKED);
        } catch (Exception e) {
            // Reached when, for example, no activity handles the crop action, because
            // startActivityForResult throws then.
            LibToastManager.makeToast(this,"图片裁剪出错！");
        }
    }

    /**
     * Any result other than RESULT_OK is ignored, so a cancelled step leaves the selection
     * buttons showing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case LibConstants.REQUEST_CODE_LAUNCHCAMERA: //表示照相机拍照
                    // The camera wrote its picture to mPhotoAbsoluteDir through EXTRA_OUTPUT, so
                    // the returned intent is not read here.
                    doCropPhoto(Uri.fromFile(mPhotoAbsoluteDir));
                    break;
                case LibConstants.REQUEST_CODE_LAUNCHALBUM:
                    // The album returns the chosen image's Uri. mPhotoAbsoluteDir, already set on
                    // the tap, is used later only as the upload target.
                    doCropPhoto(data.getData());
                    break;
                case LibConstants.REQUEST_CODE_PHOTOPICKED:    //取得裁剪后的图片
                    Bitmap b = data.getParcelableExtra("data");
                    if (b != null) {
                        // A network type of -1 is taken as no connection, and the crop is dropped
                        // rather than kept for a retry.
                        if (LibNetworkUtil.getInstance(this).getNetworkType() == -1) {
                            LibToastManager.makeToast(this,"请检查网络连接");
                        } else {
                            // The cropped bitmap is written to this path, so for a camera pick it
                            // replaces the full-size photo.
                            String filePath = mPhotoAbsoluteDir.getPath();
                            new UploadAvatarTask(this, filePath, b).execute();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }


    // The photo's path outlives a screen that the system rebuilds while the camera or album is
    // open.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPhotoAbsoluteDir != null) {
            outState.putString("photo_path", mPhotoAbsoluteDir.getPath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Null when nothing was saved, so the field keeps its default.
        String photoPath = savedInstanceState.getString("photo_path");
        if (photoPath != null) {
            mPhotoAbsoluteDir = new File(photoPath);
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched against resource ids looked up by name at runtime, so an if chain is
        // used instead of a switch on constants.
        int resId = v.getId();
        if (resId == getResId("lib_photo","id")) {
            mPhotoAbsoluteDir = new File(createImagePath());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoAbsoluteDir));
            startActivityForResult(intent, LibConstants.REQUEST_CODE_LAUNCHCAMERA);
        } else if (resId == getResId("lib_album","id")) {
            mPhotoAbsoluteDir = new File(createImagePath());
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, LibConstants.REQUEST_CODE_LAUNCHALBUM);
        } else if (resId == getResId("lib_cancel","id")) {
            finish();
        }
    }

	/* ------------------------------- Async Task------------------------------------------------- */
    class UploadAvatarTask extends AsyncTask<Integer, Integer, String> {

        /**
         * Path the JPEG is written to and, on success, renamed from.
         */
        private String avatarPath;
        private Bitmap bitmap;
        private ProgressDialog dialog;
        private Context context;

        public UploadAvatarTask(Context context, String path, Bitmap bitmap) {
            this.context = context;
            this.avatarPath = path;
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hidden so no second pick starts during the upload; only the failure branch shows it
            // again.
            mSelectLayout.setVisibility(View.GONE);
            if (dialog == null) {
                dialog = new ProgressDialog(LibSetAvatarActivity.this);
                dialog.setMessage("正在上传头像...");
            }

            if (!dialog.isShowing()) {
                dialog.show();
            }

        }

        @Override
        protected String doInBackground(Integer... params) {
            FileOutputStream fos = null;
            try {
                // The JPEG is written at quality 100 and then uploaded. If the path cannot be
                // opened, the method returns an empty string, which onPostExecute treats as a
                // failure.
                fos = new FileOutputStream(avatarPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                LibDownloader downloader = new LibDownloader(this.context);
                return downloader.uploadAvatar(mLibAccount, avatarPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            //关闭对话框
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            // Success needs both a non-empty server value and a successful rename of the local
            // file to it; if either fails, the buttons come back with a failure toast.
            if (!LibStringUtil.isNullOrEmpty(result) && LibFileManager.modifyFileName(avatarPath, result)) {
                // 更新数据库
                LibDBInstance.getInstance(LibSetAvatarActivity.this).updateAvatar(LibPlatform.getInstance().getCurrentAccount().getUserId(), result);
                LibAccount account = LibPlatform.getInstance().getCurrentAccount();
                account.setAvatar(result);
                LibPlatform.getInstance().setCurrentAccount(account);
                // This reaches LibSettingActivity.onUpdate, which redraws the avatar. finish()
                // follows without setResult, so that screen receives RESULT_CANCELED and stays
                // open.
                mLibPlatform.notifyAccountObserversUpdate();
                LibToastManager.makeToast(LibSetAvatarActivity.this,"头像上传成功");
                finish();
            } else {
                mSelectLayout.setVisibility(View.VISIBLE);
                LibToastManager.makeToast(LibSetAvatarActivity.this,"上传失败！");
            }
        }
    }

}
