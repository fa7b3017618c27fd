/*
 * Composes and publishes a new theme in forum mFid from a title, a content text, an optional
 * category and images taken with the camera or picked from the gallery. initViews starts
 * GetThemeTypeTask, which loads the forum's categories and post length limits; showCategorySpinner
 * then shows a category picker if there are any. The publish button runs checkContent, then
 * PublishThemeTask uploads each image in mFiles, collects the returned attachment ids and posts
 * the theme with or without a category. mFiles is shared by the gallery adapter, onActivityResult
 * and the upload task. Leaving with any text or image asks for confirmation first.
 */
package com.sdk.libproject.ui.community;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdk.libproject.bean.LibReplyLimit;
import com.sdk.libproject.bean.LibThemeType;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.net.LibJsonHelper;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.ui.view.LibSelectDialog;
import com.sdk.libproject.util.LibImageLoad;
import com.sdk.libproject.util.LibLayoutUtil;
import com.sdk.libproject.util.LibToastManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 发新帖
 */
public class LibPublishNewThemeActivity extends BaseActivity {

    /**
     * Returned to the caller only after the server answers with the success message.
     */
    public static final int RESULT_CODE_PUBLISH_SUCCESS = 1111;

    private EditText mThemeTitleEdit, mContentEdit;
    private ArrayList<LibThemeType> mThemeTypeList;
    private int mFid;
    private TextView mCategoryView;
    private LinearLayout mCategoryLinearLayout;
    /**
     * Set from the category response; if it is still null when content is checked, checkContent
     * fills in limits of 10 to 10000.
     */
    private LibReplyLimit mReplyLimit;

    private LibSelectDialog mSelectThemeTypeDialog;

    private Gallery mGallery;
    private LibGalleryAdapter mGalleryAdapter;
    /**
     * The same list instance is handed to LibGalleryAdapter, so paths added in onActivityResult
     * appear once notifyDataSetChanged is called.
     */
    private ArrayList<String> mFiles = new ArrayList<String>();
    private int mImageWidth;

    private ImageView mCamera;
    /**
     * Set just before the camera is launched and read when it returns, as the file the camera
     * writes into.
     */
    private File photoAbsoluteFile;

    private LibSelectDialog mSelectImageDialog;
    /**
     * Filled after mSelectImageDialog is built with it: position 0 opens the camera, 1 the album,
     * and 2 (cancel) matches no case, so only the dialog closes.
     */
    private ArrayList<String> IMAGE_SELECT_ITEM = new ArrayList<String>();

    /**
     * True when the title or content has text or at least one image is attached; both back paths
     * use it to decide on the confirmation dialog.
     */
    private boolean checkBeforeBack() {
        return !TextUtils.isEmpty(mThemeTitleEdit.getText().toString()) || !TextUtils.isEmpty(mContentEdit.getText().toString())
        || (mFiles != null &&(!mFiles.isEmpty()));
    }

    /**
     * Called as checkContent(content, title), so s is the content and message the title. Both must
     * be non-empty, and the content's length is counted in GBK bytes, where a Chinese character
     * takes two bytes and an ASCII character one. Example with the default minimum 10: a
     * four-character Chinese text is 8 bytes and is refused, a five-character one is 10 bytes and
     * passes.
     */
    private boolean checkContent(String s, String message) {
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(s)) {
            LibToastManager.makeToast(this, "标题或内容不能为空");
        } else {
            if (mReplyLimit == null) {
                mReplyLimit = new LibReplyLimit();
                mReplyLimit.setMaxpostsize(10000);
                mReplyLimit.setMinpostsize(10);
            }

            int num = 0;
            try {
                num = s.getBytes("GBK").length;
                if (num < mReplyLimit.getMinpostsize()) {
                    LibToastManager.makeToast(this, String.format("发帖内容不得少于%d个字符", mReplyLimit.getMinpostsize()));
                } else if (num > mReplyLimit.getMaxpostsize()) {
                    LibToastManager.makeToast(this, String.format("发帖内容不得大于%d个字符", mReplyLimit.getMaxpostsize()));
                } else {
                    return true;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    private class PublishThemeTask extends AsyncTask<Integer, Integer, String> {
        private ProgressDialog dialog;
        private String title;
        private String message;

        public PublishThemeTask(String title, String message) {
            this.title = title;
            this.message = message;
        }

        @Override protected String doInBackground(Integer... params) {
            LibDownloader dl = new LibDownloader(LibPublishNewThemeActivity.this);
            ArrayList<Integer> aidList = new ArrayList<Integer>();

            // Images are uploaded one at a time before the theme is posted; a failed image gets a
            // toast but does not stop the post, which carries only the ids that uploaded.
            if (mFiles != null && !mFiles.isEmpty()) {
                int aid = 0;
                String imagePath;
                for (int i = 0; i < mFiles.size(); i++) {
                    imagePath = mFiles.get(i);
                    aid = dl.uploadAttachmentImage(mFid, imagePath);
                    // A positive value is the attachment id; -1, -2 and -3 add a reason, and any
                    // other non-positive value leaves only the image-number prefix.
                    if (aid > 0) {
                        aidList.add(aid);
                    } else {
                        StringBuilder error = new StringBuilder(20);
                        error.append("第" + (i + 1) + "张图片上传失败，");
                        switch (aid) {
                            case -1:
                                error.append("文件类型不支持！");
                                break;
                            case -2:
                                error.append("上传错误！");
                                break;
                            case -3:
                                error.append("图片太大，超出论坛用户组限制！");
                                break;
                        }

                        // A toast is shown from the main thread only.
                        final String text = error.toString();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                LibToastManager.makeToast(LibPublishNewThemeActivity.this, text);
                            }
                        });
                    }
                }
            }

            String result;
            if (mThemeTypeList != null && !mThemeTypeList.isEmpty()) {
                // The category id comes from the position last selected in the type dialog.
                result = dl.publishNewTheme(mFid, mThemeTypeList.get(mSelectThemeTypeDialog.getSelectedItemPosition()).getId(), title, message, aidList);
            } else {
                result = dl.publishNewThemeWithoutType(mFid, title, message, aidList);
            }

            return result;
        }

        @Override protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            // An empty reply is a network failure, the success message finishes with
            // RESULT_CODE_PUBLISH_SUCCESS, and any other text is shown to the user as the server's
            // message.
            if (TextUtils.isEmpty(result)) {
                LibToastManager.makeToast(LibPublishNewThemeActivity.this, "发帖失败，请重试");
            } else if (result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {
                LibToastManager.makeToast(LibPublishNewThemeActivity.this, "发帖成功");
                setResult(RESULT_CODE_PUBLISH_SUCCESS);
                finishSelf();
            } else {
                LibToastManager.makeToast(LibPublishNewThemeActivity.this, result);
            }
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(LibPublishNewThemeActivity.this);
            dialog.setMessage("发帖中，请稍候...");
            dialog.show();
        }
    }

    private class GetThemeTypeTask extends AsyncTask<Integer, Integer, Integer> {
        @Override protected Integer doInBackground(Integer... params) {
            String result = new LibDownloader(LibPublishNewThemeActivity.this).getThemeType(mFid);
            if (TextUtils.isEmpty(result)) {
                return LibConstants.NETWORK_ERROR;
            } else {
                // Both fields are written on the background thread; null is returned on success
                // because onPostExecute ignores the result.
                mThemeTypeList = LibJsonHelper.getThemeType(result, LibPublishNewThemeActivity.this);
                mReplyLimit = LibJsonHelper.getReplyLimit(result);
                return null;
            }
        }

        @Override protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            showCategorySpinner();
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override public void onBackPressed() {
        if (checkBeforeBack()) {
            showAlertDialog();
        } else {
            super.onBackPressed();
        }
    }

    private String createImagePath() {
        // The name is the current time in whole seconds, e.g. 12345678 ms gives "12345.jpg".
        String pathString = System.currentTimeMillis() / 1000 + ".jpg";
        return LibImageLoad.getImagesParentPath() + pathString;
    }

    private void showAlertDialog() {
        this.showAlertDialog("提示", "当前有尚未发布的内容，确定离开编辑界面？");
    }

    private void showCategorySpinner() {
        // With no categories the row stays hidden and PublishThemeTask posts without a type.
        if (mThemeTypeList == null || mThemeTypeList.isEmpty()) {
            mCategoryLinearLayout.setVisibility(View.GONE);
        } else {
            mCategoryLinearLayout.setVisibility(View.VISIBLE);
            final ArrayList<String> list = new ArrayList<String>(mThemeTypeList.size());
            for (LibThemeType entity : mThemeTypeList) {
                list.add(entity.getName());
            }
            mSelectThemeTypeDialog = new LibSelectDialog(LibPublishNewThemeActivity.this, list);
            mSelectThemeTypeDialog.setOnItemSelectedListener(new LibSelectDialog.LibOnItemSelectedListener() {
                @Override public void onItemSelected(int position) {
                    // Only the shown text changes here; the task reads the position from the
                    // dialog itself.
                    mCategoryView.setText(list.get(position));
                }
            });
        }
    }

    @Override protected void initData(Intent intent) {
        // A missing extra gives forum id 0.
        mFid = getIntent().getIntExtra(LibConstants.EXTRA_FID, 0);
        // Gallery thumbnails are 50 dp wide, converted to pixels for this screen.
        mImageWidth = LibLayoutUtil.GetPixelByDIP(getApplicationContext(), 50);

        // Keeps the keyboard closed on entry and lets the layout shrink above it when it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override protected void initTitle() {
        mTitleMiddleTextView.setText("发新帖");
        mTitleLeftLayout.setVisibility(View.VISIBLE);

        // 标题栏右侧按钮
        mTitleRightButton.setVisibility(View.INVISIBLE);
        mTitleRightPublishButton.setVisibility(View.VISIBLE);
        mTitleRightPublishButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String theme = mThemeTitleEdit.getText().toString().trim();
                String message = mContentEdit.getText().toString().trim();
                // Both texts are trimmed, so input of only spaces counts as empty.
                if (checkContent(message, theme)) {
                    new PublishThemeTask(theme, message).execute();
                }
            }
        });

        mTitleLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (checkBeforeBack()) {
                    showAlertDialog();
                } else {
                    finishSelf();
                }
            }
        });
    }

    @Override protected void initViews() {
        setContentLayout(getResId("lib_publish_newtheme", "layout"));
        mThemeTitleEdit = (EditText) findViewById(getResId("lib_theme_title_edit", "id"));
        mContentEdit = (EditText) findViewById(getResId("lib_content_edit", "id"));
        mCategoryView = (TextView) findViewById(getResId("lib_category_text", "id"));
        mCategoryView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The dialog exists only after showCategorySpinner found categories; the row
                // holding this view is hidden until then.
                mSelectThemeTypeDialog.show();
            }
        });
        mCategoryLinearLayout = (LinearLayout) findViewById(getResId("lib_category_layout", "id"));
        // Hidden until GetThemeTypeTask reports categories.
        mCategoryLinearLayout.setVisibility(View.GONE);

        mGallery = (Gallery) findViewById(getResId("lib_image_gallery", "id"));
        mGalleryAdapter = new LibGalleryAdapter(this, mFiles, mImageWidth);
        mGallery.setAdapter(mGalleryAdapter);
        mCamera = (ImageView) findViewById(getResId("lib_camera_view", "id"));
        mSelectImageDialog = new LibSelectDialog(LibPublishNewThemeActivity.this, IMAGE_SELECT_ITEM);
        mSelectImageDialog.setOnItemSelectedListener(new LibSelectDialog.LibOnItemSelectedListener() {
            @Override public void onItemSelected(int position) {
                switch (position) {
                    case 0:
                        // The camera is told to write the full picture into this file, so
                        // onActivityResult adds its path rather than reading returned data.
                        photoAbsoluteFile = new File(createImagePath());
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoAbsoluteFile));
                        startActivityForResult(cameraIntent, LibConstants.REQUEST_CODE_LAUNCHCAMERA);
                        break;
                    case 1:
                        Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        i.setType("image/*");
                        startActivityForResult(i, LibConstants.REQUEST_CODE_LAUNCHALBUM);
                        break;
                }
            }
        });
        mCamera.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mSelectImageDialog.show();
            }
        });
        IMAGE_SELECT_ITEM.add("相机拍摄");
        IMAGE_SELECT_ITEM.add("手机相册");
        IMAGE_SELECT_ITEM.add("取消");

        new GetThemeTypeTask().execute();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera or picker adds nothing, and the gallery is not refreshed.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case LibConstants.REQUEST_CODE_LAUNCHCAMERA: // 相机拍照
                    if (photoAbsoluteFile != null) {
                        mFiles.add(photoAbsoluteFile.getAbsolutePath());
                    }
                    break;
                case LibConstants.REQUEST_CODE_LAUNCHALBUM: // 本地文件获取
                    Uri uri = data.getData();
                    if (uri != null) {
                        // The picked content URI is turned into a file path through the DATA
                        // column, since uploads take file paths.
                        Cursor cursor = managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        // A provider may give no cursor, no row or no file path: then nothing is
                        // added.
                        if (cursor != null && cursor.moveToFirst()) {
                            int colIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            if (colIndex >= 0 && cursor.getString(colIndex) != null) {
                                mFiles.add(cursor.getString(colIndex));
                            }
                        }
                    }
                    break;
            }
            // Refreshes the gallery from mFiles after either kind of result.
            mGalleryAdapter.notifyDataSetChanged();
        }
    }
}
