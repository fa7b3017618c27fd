/*
 * Shows one forum thread's posts in a WebView and lets the user reply with text and attached
 * images. GetCommentListTask fetches a page of posts in the background, stores the subject, page
 * count and reply limits, and hands the batch to appendContentAndShow. That method formats each
 * post with COMMENT, loads page one into an asset template, and pushes later pages into the page's
 * script. Links inside the page are caught by MyWebViewClient, which picks the post to reply to,
 * opens an author's profile, fetches the next page or shows one image full screen in
 * mBigImageView. ReplyCommentTask uploads the chosen images, posts the reply and appends the
 * returned posts; mCommentList, mReplyIndex and mImageFiles are the state these steps share.
 */
package com.sdk.libproject.ui.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.bean.LibComment;
import com.sdk.libproject.bean.LibReplyLimit;
import com.sdk.libproject.bean.LibSubject;
import com.sdk.libproject.bean.LibTheme;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.net.LibJsonHelper;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.ui.view.LibHiddenPopUp;
import com.sdk.libproject.ui.view.LibSelectDialog;
import com.sdk.libproject.ui.view.LibSelectDialog.LibOnItemSelectedListener;
import com.sdk.libproject.ui.view.LibWebView;
import com.sdk.libproject.util.LibImageLoad;
import com.sdk.libproject.util.LibLayoutUtil;
import com.sdk.libproject.util.LibLogUtil;
import com.sdk.libproject.util.LibToastManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

/**
 * The background tasks write several of the fields below from doInBackground, and the main thread
 * reads them in onPostExecute and in later clicks.
 */
public class LibThemeDetailActivity extends BaseActivity {
    private static final String TAG = "LibThemeDetailActivity";

    /**
     * Message code that mHandler uses to scroll the comment page to its bottom once a reply has
     * been shown.
     */
    private static final int WEBVIEW_SCROLL_START = 100;
    /**
     * Every post shown so far, in page order. The replyindex and imageindex links carry positions
     * in this list, so it must grow in step with the HTML. A refresh replaces it, while a next
     * page or a reply appends to it.
     */
    private ArrayList<LibComment> mCommentList;
    private LibTheme mTheme;
    private LibSubject mSubject;
    /**
     * Set after a successful reply. MyWebViewClient.onPageFinished then starts the scroll, and the
     * handler clears the flag once it has scrolled.
     */
    private boolean ifPagedown = false;

    /**
     * Page currently shown, starting at 1. Page one is loaded as a whole document; higher pages
     * are handed to the page's script.
     */
    private int mPage;
    /**
     * Page count from the last successful fetch, never below 1; it is written into the template
     * and into the page script.
     */
    private int maxpage;
    /**
     * 回复楼层索引
     */
    private int mReplyIndex;
    private Button mCommitButton;
    private EditText mReplyEdit;
    private ImageView mCamera;
    private Context mContext;

    private Gallery mGallery;

    /**
     * Paths of the images to attach to the next reply. Camera and album results fill it, the
     * gallery shows it, and a successful reply clears it.
     */
    private ArrayList<String> mImageFiles = new ArrayList<String>();
    private LibGalleryAdapter mGalleryAdapter;

    private File photoAbsoluteFile; //点击拍照时的图片文件
    /**
     * Overlay for one full-size image. While it is visible, both the back key and the title's left
     * area only hide it.
     */
    private WebView mBigImageView;
    /**
     * Progress dialog shared by GetCommentListTask and by the loading of the full-size image view;
     * each fetch replaces it with a new one.
     */
    private ProgressDialog mDialog;

    /**
     * Minimum and maximum reply size, taken from the last fetched page; checkContent falls back to
     * 10 and 10000 when it is null.
     */
    private LibReplyLimit mReplyLimit;

    /**
     * Asset page with the thread name, page count and script path filled in. It is built once, and
     * page one's HTML replaces its [WMDiscuzThreadContext] marker.
     */
    private String mForumTemplate;
    private String mCommentString;
    private String mWebString;
    /**
     * HTML of the posts to show. Each successful fetch starts a new builder, so it holds the last
     * fetched batch plus any replies appended since.
     */
    private StringBuilder commentBuilder;

    /**
     * True for ascending order; it selects which menu labels, ASC or DESC, are shown.
     */
    private boolean mSortTypeASC;
    /**
     * Format for one post, with nine arguments in this order: author id, author name, floor
     * number, reply link index, avatar link index, avatar URL, author name, date and message.
     * MyWebViewClient intercepts its replyindex and imageindex links.
     */
    private static final String COMMENT = "<li class=\"postnode\"><div class=\"author cl\" onclick=\"viewuserinfo(\"%d\",\"%s\");\" ><div class=\"postno y xs9\"><font>%s楼</font><p><a href=\"http://replyindex=%d\">回复</a></p></div><div class=\"avatar z\"><a href=\"http://imageindex=%d\"><img src=\"%s\" width=\"32\" height=\"32\" onError=\"javascript:this.style.backgroundImage=\"url(file:///android_asset/images/sitestyle/avatar.png)\";\"/></a></div><div class=\"profile z\"><p class=\"xs8\">%s</p><p class=\"dateline xs6\">%s</p></div></div><div class=\"message\" onclick=\"replybypid(\"58099199\");\"><div class=\"triangle\"></div><div class=\"inner_triangle\"></div>%s</div></li>";
    private static final String DATA = "<div class=\"postlist\"><ul>%s</ul></div>";
    private volatile LibWebView mWebView;

    /**
     * Labels for ascending order, where entry 3 offers the switch to descending; DESC differs only
     * there. The positions must match the switch in showMenuPopUp.
     */
    private static final String[] ASC = {"刷新本帖", "我的资料", "收藏本帖", "倒序查看",
            "返回游戏"};
    private static final String[] DESC = {"刷新本帖", "我的资料", "收藏本帖", "正序查看",
            "返回游戏"};

    /**
     * Built in a field initializer, so the handler uses the main thread's looper, and its
     * callbacks may touch the views.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WEBVIEW_SCROLL_START:
                    // Waits on the main thread, half a second at a time, until the page has a
                    // height.
                    if (mWebView.getContentHeight() == 0) {
                        mHandler.sendEmptyMessageDelayed(WEBVIEW_SCROLL_START, 500);
                        break;
                    }
                    // Jumps to the end of the content, where the newly appended reply stands.
                    mWebView.pageDown(true);
                    ifPagedown = false;
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 将获取到的少量评论内容插入到WebView中并显示
     */
    private void appendContentAndShow(ArrayList<LibComment> commentList, boolean isReply) {
        // For replies, the floor suffix is removed from the template, so only the bare number is
        // shown.
        final String cs;
        if (isReply) {
            cs = COMMENT.replace("楼", "");
        } else {
            cs = COMMENT;
        }
        // The links index the whole mCommentList, in which this batch stands last; a reply joins it.
        if (isReply) {
            mCommentList.addAll(commentList);
        }
        // Position of this batch's first post in mCommentList. For example, after a second page of
        // 20 posts the list holds 40, so first is 20 and the links carry 20 to 39. A fetched batch
        // was already added by GetCommentListTask, and a reply is added just above.
        int first = mCommentList.size() - commentList.size();
        for (int i = 0; i < commentList.size(); i++) {
            LibComment comment = commentList.get(i);
            // Author and avatar are HTML-escaped, and null becomes an empty string.
            String author = comment.getAuthor() == null ? "" : TextUtils.htmlEncode(comment.getAuthor());
            String avatar = comment.getAvatar() == null ? "" : TextUtils.htmlEncode(comment.getAvatar());
            // Locale.US keeps the %d digits ASCII. The same index is passed twice, once for the
            // reply link and once for the avatar link.
            String temp = String.format(Locale.US, cs, comment.getAuthorid(), author, comment.getNumber(), first + i, first + i,
                    avatar, author, getDateString(comment.getDbdateline()),
                    comment.getMessage());
            LibLogUtil.d(TAG, "appendContentAndShow itemStr:" + temp);
            commentBuilder.append(temp);
        }

        // Wraps everything in commentBuilder, not only this batch.
        mCommentString = String.format(DATA, commentBuilder.toString());
        // The template is read only while it is empty, so the page count baked into it stays the
        // one known when it was first built.
        if (TextUtils.isEmpty(mForumTemplate)) {
            getForumTemplate(maxpage);
        }
        // On page one, mWebString stays null unless both the template and the post HTML are
        // non-empty, and then nothing is loaded.
        if (mPage == 1) {
            if (mForumTemplate == null || mForumTemplate.equals("") || mCommentString == null
                    || mCommentString.equals("")) {
                mWebString = null;
            } else {
                mWebString = mForumTemplate.replace("[WMDiscuzThreadContext]", mCommentString);
            }
        } else {
            mWebString = null;
        }
        // Page one loads the whole document and sets the title from the subject; higher pages go
        // to showWebViewNextPage instead.
        if (mPage == 1) { // 第一页
            if (!TextUtils.isEmpty(mWebString)) {
                mWebView.loadDataWithBaseURL(null, mWebString, "text/html", "UTF-8", null);
                mTitleMiddleTextView.setText(mSubject.getName());
            }
        } else if (mPage > 1) {
            showWebViewNextPage(mPage, maxpage, mCommentString);
        }
    }

    /**
     * True when attached images or typed text would be lost; the callers then ask through
     * showAlertDialog before leaving.
     */
    private boolean checkBeforeBack() {
        if (mImageFiles != null && !mImageFiles.isEmpty()) {
            return true;
        }

        final String content = mReplyEdit.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            return true;
        }
        return false;
    }

    /**
     * 拼接图片的存放路径字符串,文件名为当前秒数
     *
     * @return String 拼接而成的路径
     */
    private String createImagePath() {
        // The name is whole seconds since the epoch; for example, 1700000000123 ms gives
        // "1700000000.jpg", so two photos taken within the same second get the same path.
        String path = System.currentTimeMillis() / 1000 + ".jpg";
        return LibImageLoad.getImagesParentPath() + path;
    }

    /**
     * 根据毫秒值生成对应的格式化好的日期字串
     */
    private String getDateString(long time) {
        // Takes the value as milliseconds and formats it in the device's default time zone; a new
        // formatter is made on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(time));
    }

    /**
     * maxPage is written into the template's page-count marker.
     */
    private void getForumTemplate(int maxPage) {
        InputStream is = null;
        try {
            is = this.getAssets().open("forum/viewthread_box.html");
            // The buffer is sized by available(), and the asset is read with a single read call.
            int value = is.available();
            byte[] buffer = new byte[value];
            is.read(buffer);
            mForumTemplate = EncodingUtils.getString(buffer, "UTF-8");
            // Only the title is HTML-escaped; the page count and script path are inserted as they
            // are.
            String title = mTheme.getTitle() == null ? "" : TextUtils.htmlEncode(mTheme.getTitle());
            mForumTemplate = mForumTemplate.replace("[WMDiscuzThreadName]", title);
            mForumTemplate = mForumTemplate.replace("[WMDiscuzThreadMaxPage]", Integer.toString(maxPage));
            mForumTemplate = mForumTemplate.replace("[WMDiscuzThreadJSPath]", mLibPlatform.getForumJSPath());

            LibLogUtil.v(TAG, "mForumTemplate = \n" + mForumTemplate);

        } catch (IOException e) {
            // On failure, mForumTemplate keeps its previous value, and appendContentAndShow then
            // loads nothing for page one.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the slide-out animation when leaving.
        overridePendingTransition(getResId("slide_in_left", "anim"), getResId("slide_out_right", "anim"));
    }

    /**
     * 从上一页面传递而来的数据
     */
    @Override
    protected void initData(Intent intent) {
        // Each visit starts at page one in ascending order; the keyboard starts hidden, and the
        // window resizes when the keyboard opens.
        mTheme = (LibTheme) intent.getSerializableExtra(LibConstants.EXTRA_THEME);
        mPage = 1;
        mSortTypeASC = true;
        mContext = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void initTitle() {
        mTitleMiddleTextView.setText("");

        mTitleLeftLayout.setVisibility(View.VISIBLE);
        // Follows the same order as onBackPressed: hide the big image first, then warn about
        // unsent content, and only then close.
        mTitleLeftLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBigImageView.getVisibility() == View.VISIBLE) {
                    mBigImageView.setVisibility(View.GONE);
                } else {
                    if (checkBeforeBack()) {
                        showAlertDialog();
                    } else {
                        finishSelf();
                    }
                }
            }
        });
    }

    @Override
    protected void initViews() {
        // 设置内容区域
        setContentLayout(getResId("lib_theme_detail", "layout"));

        // Builds mSelectImageDialog before the camera button's listener can show it.
        setImageSelectView();
        mCamera = (ImageView) findViewById(getResId("lib_image_camera", "id"));
        mCamera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mSelectImageDialog.show();
            }
        });
        mReplyEdit = (EditText) findViewById(getResId("lib_reply_edit", "id"));
        mCommitButton = (Button) findViewById(getResId("lib_reply_button", "id"));
        mCommitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = mReplyEdit.getText().toString();
                // checkContent shows its own toast when it rejects the text, so nothing more is
                // needed here.
                if (checkContent(content)) {
                    new ReplyCommentTask(content).execute();
                }
            }
        });

        // Thumbnails in the attachment gallery are 50 dp square.
        int wh = LibLayoutUtil.GetPixelByDIP(getApplicationContext(), 50);
        mGallery = (Gallery) findViewById(getResId("lib_image_gallery", "id"));
        mGalleryAdapter = new LibGalleryAdapter(mContext, mImageFiles, wh);
        mGallery.setAdapter(mGalleryAdapter);

        /**仅用于显示大图**/
        mBigImageView = (WebView) findViewById(getResId("lib_image_big", "id"));

        // Zoom and wide viewport let the single image be pinched and fitted to the screen; the
        // on-screen zoom buttons are hidden only from Honeycomb on.
        WebSettings settings = mBigImageView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }

        mWebView = (LibWebView) findViewById(getResId("lib_comment_webview", "id"));
        // JavaScript is needed for the template's scripts and for the javascript: calls in
        // showWebViewNextPage.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setGoBackListener(new LibWebView.onGoBackListener() {

            @Override
            public void finish() {
                ((Activity) mContext).finish();
            }
        });
        // LibWebView is given a third of the screen width for its go-back handling; the listener
        // above finishes the activity when it fires.
        mWebView.setGobackWidth(getWindowManager().getDefaultDisplay().getWidth() / 3);
        mWebView.setWebChromeClient(new MyWebChromeClient());

        // Shows mDialog while the full-size image loads and dismisses it when the page finishes.
        mBigImageView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mDialog.setMessage("正在加载，请稍候...");
                if (mDialog != null && !mDialog.isShowing()) {
                    mDialog.show();
                }
            }

        });

        // First fetch, with refresh set, so mCommentList is replaced rather than appended to.
        new GetCommentListTask(mPage, mSortTypeASC, true).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and photoAbsoluteFile then stays unused.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case LibConstants.REQUEST_CODE_LAUNCHCAMERA: // 拍照
                    if (photoAbsoluteFile != null) {
                        // The path is added as recorded before the camera started; the file itself
                        // is not checked here.
                        mImageFiles.add(photoAbsoluteFile.getAbsolutePath());
                    }
                    break;

                case LibConstants.REQUEST_CODE_LAUNCHALBUM: // 相册选图
                    Uri originalUri = data.getData(); //获得图片的uri
                    if (originalUri != null) {
                        String[] projection = {MediaStore.Images.Media.DATA};
                        Cursor cursor = managedQuery(originalUri, projection, null, null, null);
                        // A provider may give no cursor, no row or no file path: then nothing is
                        // added.
                        if (cursor != null && cursor.moveToFirst()) {
                            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            if (column_index >= 0 && cursor.getString(column_index) != null) {
                                mImageFiles.add(cursor.getString(column_index));
                            }
                        }
                    }
                    break;
                // When the profile page finishes with OK, this screen also finishes with OK,
                // passing it up; the return skips showGallery.
                case LibConstants.REQUEST_CODE_LIBCOMMUNITYINFORMATION: // 个人资料页面
                    setResult(RESULT_OK);
                    finish();
                    return;
            }
            // Reached after a camera or album result, to show or hide the attachment strip.
            showGallery();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the full-size image, then warns about unsent content, and only then
        // leaves.
        if (mBigImageView.getVisibility() == View.VISIBLE) {
            mBigImageView.setVisibility(View.GONE);
        } else {
            if (checkBeforeBack()) {
                showAlertDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        LibLogUtil.v(TAG, "LibThemeDetailActivity Destroy");
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // The wait for the page's height ends with the screen.
        mHandler.removeMessages(WEBVIEW_SCROLL_START);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the return from the camera or a profile page, so the
        // slide-in animation plays each time.
        overridePendingTransition(getResId("slide_in_right", "anim"),
                getResId("slide_out_left", "anim"));
    }

    @Override
    protected void showMenuPopUp(View v) {
        // The popup and its listener are built once; later calls only change its labels and show
        // it.
        if (mHiddenPopUp == null) {
            mHiddenPopUp = new LibHiddenPopUp(this);
            mHiddenPopUp.setItems(ASC);
            mHiddenPopUp.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    mHiddenPopUp.hidePopupWindow();
                    switch (position) {
                        case 0: // 刷新本帖
                            // A refresh starts again from page one in the current order and
                            // replaces the list.
                            mPage = 1; //当前页码归为1
                            new GetCommentListTask(mPage, mSortTypeASC, true).execute();
                            break;

                        case 1: // 我的资料
                            Intent intent = new Intent(mContext,
                                    LibPersonCommunityInformationActivity.class);
                            // Opens the profile of the account currently signed in; an OK result
                            // from it closes this screen.
                            intent.putExtra(LibConstants.EXTRA_UID, LibPlatform.getInstance().getCurrentAccount().getUserId());
                            startActivityForResult(intent, LibConstants.REQUEST_CODE_LIBCOMMUNITYINFORMATION);
                            break;

                        case 2: // 收藏本帖
                            new CollectThemeTask().execute();
                            break;

                        case 3: // 切换正序/倒序查看
                            // Flipping the order also resets to page one and swaps the labels, so
                            // entry 3 always offers the opposite order.
                            mSortTypeASC = !mSortTypeASC; //取反查看特征值
                            mPage = 1; //直接从第一页来查看

                            if (mSortTypeASC) {
                                mHiddenPopUp.setItems(ASC);
                            } else {
                                mHiddenPopUp.setItems(DESC);
                            }
                            new GetCommentListTask(mPage, mSortTypeASC, true).execute();
                            break;

                        // Closes with OK, which a caller may take as a request to go back to the
                        // game.
                        case 4:
                            setResult(RESULT_OK);
                            finish();
                            break;

                        default:
                            break;
                    }

                }
            });
        }
        mHiddenPopUp.showAndHide(v);
    }

    private class CollectThemeTask extends AsyncTask<Integer, Integer, String> {

        private ProgressDialog dialog;

        @Override
        protected String doInBackground(Integer... params) {

            LibDownloader downloader = new LibDownloader(mContext);
            // The result is a message string. Empty means failure, the success constant means
            // collected, and any other text is shown to the user as it is.
            return downloader.collectTheme(mTheme.getId());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (TextUtils.isEmpty(result)) {
                LibToastManager.makeToast(mContext, "收藏失败！");
            } else {
                if (result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {
                    LibToastManager.makeToast(mContext, "成功收藏本帖");
                } else {
                    LibToastManager.makeToast(mContext, result);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(LibThemeDetailActivity.this);
            dialog.setMessage("正在收藏本帖");
            dialog.show();
        }
    }

    private class GetCommentListTask extends AsyncTask<Integer, Integer, Integer> {

        private ArrayList<LibComment> commentList;

        private int page;
        private boolean sortType;
        private boolean isRefresh;
        /**
         * Default text for a failed fetch; it is replaced by the server's message when an empty
         * page carries one.
         */
        private String message = "网络连接失败，请稍候再试";

        public GetCommentListTask(int page, boolean sortType, boolean isRefresh) {
            this.page = page;
            this.sortType = sortType;
            this.isRefresh = isRefresh;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            LibDownloader downloader = new LibDownloader(mContext);
            String jsonContent = downloader.getCommentList(mTheme.getId(), page, sortType);
            if (TextUtils.isEmpty(jsonContent)) {
                return LibConstants.NETWORK_ERROR;
            } else {
                this.commentList = new ArrayList<LibComment>();
                // The parser fills commentList in place.
                LibJsonHelper.getCommentList(jsonContent, commentList, mContext);
                // Replaced on every fetch that returns content, even one with no posts.
                mReplyLimit = LibJsonHelper.getReplyLimit(jsonContent);

                // An empty page is reported as NO_CONTENT, not as a network error.
                if (commentList == null || commentList.isEmpty()) {
                    String message = LibJsonHelper.getForumResultMessage(jsonContent, null, null);
                    if (!TextUtils.isEmpty(message)) {
                        this.message = message;
                    }
                    return LibConstants.NO_CONTENT;
                } else {
                    // The subject is taken only once, from the first page that has posts.
                    if (mSubject == null) {
                        mSubject = LibJsonHelper.getThemeDetailSubject(jsonContent);
                    }
                    // A missing or non-positive page count is treated as 1.
                    maxpage = LibJsonHelper.getThemeMaxPage(jsonContent);
                    if (maxpage <= 0) {
                        maxpage = 1;
                    }
                    // A refresh replaces the list, while a next page appends its batch; in both
                    // cases the batch then stands at the list's end, as appendContentAndShow
                    // expects.
                    if (isRefresh || mCommentList == null) {
                        mCommentList = this.commentList;
                    } else {
                        mCommentList.addAll(this.commentList);
                    }
                    // A fresh builder means the HTML built afterwards holds only this batch.
                    commentBuilder = new StringBuilder();
                    return LibConstants.SUCCESS;
                }
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

            switch (result) {
                case LibConstants.NETWORK_ERROR:
                case LibConstants.NO_CONTENT: //无数据
                    LibToastManager.makeToast(mContext, message);
                    // The screen closes only when nothing has been shown yet; otherwise the toast
                    // is enough and the current posts stay.
                    if (mCommentList == null || mCommentList.isEmpty()) {
                        ((Activity) mContext).finish();
                    }
                    break;
                case LibConstants.SUCCESS:
                    appendContentAndShow(commentList, false);
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog for each fetch; the big-image client reuses this same field.
            mDialog = new ProgressDialog(LibThemeDetailActivity.this);
            mDialog.setMessage("正在获取数据，请稍候...");
            mDialog.show();
        }
    }

    private ArrayList<String> IMAGE_SELECT_ITEM = new ArrayList<String>();
    private LibSelectDialog mSelectImageDialog;

    private void setImageSelectView() {
        // Positions 0 and 1 start the camera and the album; position 2, cancel, falls to the
        // default branch and does nothing.
        IMAGE_SELECT_ITEM.add("相机拍摄");
        IMAGE_SELECT_ITEM.add("手机相册");
        IMAGE_SELECT_ITEM.add("取消");
        mSelectImageDialog = new LibSelectDialog(mContext, IMAGE_SELECT_ITEM);
        mSelectImageDialog.setOnItemSelectedListener(new LibOnItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {
                switch (index) {
                    case 0:
                        // 手机拍摄
                        photoAbsoluteFile = new File(createImagePath());
                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoAbsoluteFile)); //将用户拍摄的照片存放在此uri所对应的文件
                        startActivityForResult(i, LibConstants.REQUEST_CODE_LAUNCHCAMERA);
                        break;
                    case 1:
                        // Asks for images from external media storage; the result is resolved to a
                        // file path in onActivityResult.
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        pickIntent.setType("image/*");
                        startActivityForResult(pickIntent, LibConstants.REQUEST_CODE_LAUNCHALBUM);
                        break;
                    default:
                        break;
                }

            }
        });
    }

    private class ReplyCommentTask extends AsyncTask<Integer, Integer, String> {

        private ProgressDialog dialog;
        private ArrayList<LibComment> mComArray = new ArrayList<LibComment>();
        private String message;

        public ReplyCommentTask(String content) {
            // message starts as the typed text and may get a quote prefix before it is sent.
            this.message = content;
        }

        @Override
        protected String doInBackground(Integer... params) {

            HashMap<String, String> paramsMap = null;
            // Post id of the chosen post; index 0, the default, is the thread's first post.
            int pid = mCommentList.get(mReplyIndex).getPid();
            LibDownloader downloader = new LibDownloader(mContext);
            // Replying to a later floor asks for reply-notice parameters; when none come back, the
            // text is prefixed with a line naming the floor instead.
            if (mReplyIndex > 0) {
                paramsMap = downloader.getReplyNotice(mSubject.getId(), mTheme.getId(), pid);
                if (paramsMap == null || paramsMap.isEmpty()) {
                    this.message = String.format("回复%s楼：" + "\r\n%s",
                            mCommentList.get(mReplyIndex).getNumber(), this.message);
                }
            }

            // Every attached image is uploaded first; only ids above 0 are kept, so an upload that
            // fails is left out of the reply.
            ArrayList<Integer> aids = new ArrayList<Integer>();
            if (mImageFiles != null && !mImageFiles.isEmpty()) {

                for (String file : mImageFiles) {
                    int aid = downloader.uploadAttachmentImage(mSubject.getId(), file);
                    if (aid > 0) {
                        aids.add(aid);
                    }
                }
            }

            // On success, replyTheme fills mComArray with the posts to append.
            String result = downloader.replyTheme(mSubject.getId(), mTheme.getId(),
                    mTheme.getTitle(), this.message, paramsMap, aids, mComArray);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (TextUtils.isEmpty(result)) {
                LibToastManager.makeToast(mContext, "网络连接失败");
            } else {
                if (result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {
                    // The new posts are appended before the flag is set; the page loads
                    // asynchronously, so onPageFinished still sees the flag set to true.
                    appendContentAndShow(mComArray, true);
                    ifPagedown = true; //页面加载完后滚动到底部

                    // Also resets the hint and clears the text and images, so the next reply goes
                    // to the thread with no attachments.
                    mReplyIndex = 0;//回复索引重置为0,即回复主题

                    mReplyEdit.setText("");
                    mReplyEdit.setHint("回复主题");
                    mImageFiles.clear();
                    mGalleryAdapter.notifyDataSetChanged();

                    LibToastManager.makeToast(mContext, "回复成功");

                    mInputMethodManager.hideSoftInputFromWindow(mCommitButton.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                } else {
                    LibToastManager.makeToast(mContext, result);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(LibThemeDetailActivity.this);
            dialog.setMessage("正在发表回复");
            dialog.show();
        }

    }

    private boolean checkContent(String content) {
        // Empty text returns false without a toast.
        if (!TextUtils.isEmpty(content)) {
            if (mReplyLimit == null) {
                mReplyLimit = new LibReplyLimit();
                mReplyLimit.setMaxpostsize(10000);
                mReplyLimit.setMinpostsize(10);
            }
            try {
                // Size is counted in GBK bytes: ASCII takes 1 byte and a Chinese character 2. For
                // example, five Chinese characters give 10 bytes, which meets the default minimum,
                // while "hello" gives 5 bytes and is rejected.
                int size = content.getBytes("GBK").length;
                if (size < mReplyLimit.getMinpostsize()) {
                    LibToastManager.makeToast(mContext,
                            String.format("回帖内容不得少于%d个字符", mReplyLimit.getMinpostsize()));
                } else if (size > mReplyLimit.getMaxpostsize()) {
                    LibToastManager.makeToast(mContext,
                            String.format("回帖内容不得大于%d个字符", mReplyLimit.getMaxpostsize()));
                } else {
                    return true;
                }
            } catch (UnsupportedEncodingException e) {
                // If GBK is unavailable, the reply is refused with no message.
                e.printStackTrace();
            }

        }
        return false;
    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only a page load that follows a successful reply starts the scroll.
            if (ifPagedown) {
                mHandler.sendEmptyMessage(WEBVIEW_SCROLL_START);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is handled here, and the true returned below keeps the WebView on
            // its current document.
            if (url.contains("http://replyindex=")) {
                // 回复请求
                mReplyIndex = Integer.parseInt(url.substring(url.indexOf('=') + 1));
                // Index 0 is the thread's opening post, so the hint switches back to replying to
                // the thread.
                if (mReplyIndex > 0) {
                    mReplyEdit.setHint(String.format("回复%s楼",
                            mCommentList.get(mReplyIndex).getNumber()));
                } else {
                    mReplyEdit.setHint("回复主题");
                }
                mReplyEdit.requestFocus();

                mInputMethodManager.showSoftInput(mReplyEdit, 0);
            } else if (url.contains("http://imageindex=")) {
                // The author of the post at that position in mCommentList is opened; an OK result
                // from that page closes this screen.
                int index = Integer.parseInt(url.substring(url.indexOf('=') + 1));
                Intent intent = new Intent(mContext, LibPersonCommunityInformationActivity.class);
                intent.putExtra(LibConstants.EXTRA_UID, mCommentList.get(index).getAuthorid());
                startActivityForResult(intent, LibConstants.REQUEST_CODE_LIBCOMMUNITYINFORMATION);
            } else if (url.contains("type=nextpage")) { // 下一页页面
                // Advances the page and fetches without refresh, so the batch is appended to the
                // list.
                mPage += 1;
                new GetCommentListTask(mPage, mSortTypeASC, false).execute();
            } else if (url.contains("http://imageurl=")) { // 浏览大图
                // Everything after the first '=' is taken as the image address and shown on its
                // own page.
                String jsValue = url.substring(url.indexOf('=') + 1);
                if (!TextUtils.isEmpty(jsValue)) {
                    mBigImageView.loadDataWithBaseURL(null, template(jsValue), "text/html", null,
                            null);
                    mBigImageView.setVisibility(View.VISIBLE);
                }
            }
            return true;
        }

    }

    /**
     * Builds a page holding one image, centered both ways with webkit box layout at 90% width; uri
     * is placed inside single quotes as it is.
     */
    public String template(String uri) {
        StringBuilder builder = new StringBuilder(100);
        builder.append("<html>");
        builder.append("<head>");
        builder.append("<style type=\"text/css\">");
        builder.append("html,body{padding:0;margin:0;width:100%;height:100%;display: -webkit-box;-webkit-box-orient: horizontal;-webkit-box-pack: center;-webkit-box-align: center;}");
        builder.append(".center {width: 90%;display: -webkit-box;-webkit-box-orient: horizontal;-webkit-box-pack: center;-webkit-box-align: center;}");
        builder.append("</style>");
        builder.append("</head>");
        builder.append("<body>");
        builder.append("<img class=\"center\" src='" + uri + "'/>");
        builder.append("</body>");
        builder.append("</html>");
        return builder.toString();

    }

    class MyWebChromeClient extends WebChromeClient {

        /**
         * alert提示框
         */
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // 使用对话框的样式替代
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            // The alert is confirmed at once, so the page's script goes on without waiting for the
            // dialog to close.
            builder.setTitle("对话框").setMessage(message).setPositiveButton("确定", null);
            builder.create().show();
            result.confirm();
            return true;

        }

        /**
         * Confirm对话框
         */
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            // The dialog cannot be cancelled, so one of its two buttons always resolves the result
            // and the page's script never hangs.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle("对话框").setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    }).setCancelable(false);
            builder.create().show();
            return true;
        }

        /**
         * prompt 输入框
         */
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                  JsPromptResult result) {
            // Prompts keep the WebView's default handling.
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

    }

    private void showAlertDialog() {
        // Delegates to the inherited two-argument form with the leave warning.
        showAlertDialog("提示", "还有尚未发布的内容，确认离开当前界面？");
    }

    private void showGallery() {
        // The strip is shown only while there are images, and it is refreshed so new paths appear.
        if (!mImageFiles.isEmpty()) {
            if (mGallery.getVisibility() == View.GONE) {
                mGallery.setVisibility(View.VISIBLE);
            }
            mGalleryAdapter.notifyDataSetChanged();
        } else {
            if (mGallery.getVisibility() == View.VISIBLE) {
                mGallery.setVisibility(View.GONE);
            }
        }
    }

    private void showWebViewNextPage(int page, int maxPageNum, String data) {
        // Sets the page script's page and maxpage variables and the new HTML, then calls its
        // setdata function; setdata must come last so it sees the values already set.
        mWebView.loadUrl(String.format(Locale.US, "javascript:page=%d", page));
        mWebView.loadUrl(String.format(Locale.US, "javascript:maxpage=%d", maxPageNum));
        // The HTML is escaped so it fits inside the single-quoted JavaScript string.
        mWebView.loadUrl(String.format("javascript:data='%s'", escapeJsString(data)));
        mWebView.loadUrl("javascript:setdata(true)");
    }

    private static String escapeJsString(String value) {
        // null becomes an empty literal.
        if (value == null) {
            return "";
        }
        // Backslashes are doubled first, so the ones added for quotes and line breaks are not
        // doubled again; for example, it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
