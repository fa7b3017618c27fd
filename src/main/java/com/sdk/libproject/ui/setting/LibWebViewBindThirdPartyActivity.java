/*
 * Binds the current account to Qzone, Tencent Weibo or Sina Weibo through a web page. initViews
 * loads a type-specific URL, built from the user id, app id and token, into a WebView. Each page
 * start passes through urlIntercept, which waits for a URL containing "/m/home", splits its query
 * into decoded parameters and hands them to receiveBindResult. That method reads error and msg. On
 * success it sets the matching flag in the account's bind info, notifies observers and shares the
 * content carried in the EXTRA_BIND_INFO map; it then stops loading and finishes whatever the
 * outcome.
 */
package com.sdk.libproject.ui.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.bean.LibBaseResult;
import com.sdk.libproject.bean.LibBindInfo;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.net.LibDownloadParams;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.ui.BaseWebViewClient;
import com.sdk.libproject.util.LibLogUtil;
import com.sdk.libproject.util.LibToastManager;

import java.net.URLDecoder;
import java.util.Map;

/**
 *
 * Qzone和新浪的绑定页面.
 *
 */
public class LibWebViewBindThirdPartyActivity extends BaseActivity {

    private final static String TAG = "LibWebViewBindThirdPartyActivity";
    private LibAccount mAccount;
    /**
     * Selects the title, the bind URL, the flag set on success and the share target.
     */
    private short mBindType;
    /**
     * Share fields passed by the caller. Null means nothing is shared after a successful binding.
     */
    private Map<String, String> mBindInfo;
    private ProgressDialog mDialog;
    private WebView mWebView;

    @Override
    protected void initData(Intent data) {
        // A missing extra falls back to the Sina branch.
        mBindType = data.getShortExtra(LibConstants.EXTRA_BIND_TYPE, LibConstants.BIND_SINA);
        // Unchecked cast. A missing extra leaves the map null, which handleForwardShare skips.
        mBindInfo = (Map<String, String>) data.getSerializableExtra(LibConstants.EXTRA_BIND_INFO);
        mAccount = mLibPlatform.getCurrentAccount();
    }

    @Override
    protected void initTitle() {
        mTitleLeftLayout.setVisibility(View.VISIBLE);
        if (mBindType == LibConstants.BIND_SINA) {
            mTitleMiddleTextView.setText("绑定新浪微博");
        } else if (mBindType == LibConstants.BIND_QQ_WEIBO) {
            mTitleMiddleTextView.setText("绑定腾讯微博");
        } else if (mBindType == LibConstants.BIND_QZONE) {
            mTitleMiddleTextView.setText("绑定QQ");
        }
    }

    @Override
    protected void initViews() {
        setContentLayout(getResId("lib_webview_bind", "layout"));
        mWebView = (WebView) findViewById(getResId("lib_bind_webview", "id"));
        String url = getRequestUrl();
        // Created before loadUrl so that onPageStarted finds it for the first page.
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("正在打开网页");
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.loadUrl(url);
        mWebView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * 获取请求绑定的url
     */
    private String getRequestUrl() {
        String requestUrl = null;
        // Any other type leaves requestUrl null.
        switch (mBindType) {
            case LibConstants.BIND_QZONE:
                requestUrl = LibDownloadParams.getQzoneBindUrl(mAccount.getUserId(), mLibPlatform.getAppId(), mAccount.getToken());
                break;
            case LibConstants.BIND_QQ_WEIBO:
                requestUrl = LibDownloadParams.getQQWeiboBindUrl(mAccount.getUserId(), mLibPlatform.getAppId(), mAccount.getToken());
                break;
            case LibConstants.BIND_SINA:
                requestUrl = LibDownloadParams.getSinaBindUrl(mAccount.getUserId(), mLibPlatform.getAppId(), mAccount.getToken());
                break;
        }
        return requestUrl;
    }

    class MyWebViewClient extends BaseWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LibLogUtil.v(TAG, "LibWebViewLoginActivity onPageStarted -> url:" + url);
            // Skipped once the activity is finishing, as it is after receiveBindResult, so no
            // dialog is shown on a closing window.
            if (mDialog != null && !mDialog.isShowing() && !isFinishing()) {
                mDialog.show();
            }
            // The return value is ignored here; the page keeps loading until receiveBindResult
            // stops it.
            urlIntercept(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();//证书错误时不继续加载
        }

        @Override
        public boolean urlIntercept(WebView view, String url) {
            LibLogUtil.v(TAG, "url:" + url);
            // A result URL such as ".../m/home?error=0&msg=ok" splits and decodes into
            // ["error=0", "msg=ok"]. Splitting comes first, so an encoded '&' stays in its msg.
            if (url.contains("/m/home")) {
                try {
                    // With no '?', indexOf gives -1 and the whole URL becomes the suffix.
                    String suffix = url.substring(url.indexOf("?") + 1);
                    String[] params = suffix.split("&");
                    for (int i = 0; i < params.length; i++) {
                        params[i] = URLDecoder.decode(params[i]);
                    }
                    if (params != null && params.length > 0) {
                        receiveBindResult(view, params);
                    }
                    // True marks the URL as handled. Any exception, including a non-numeric error
                    // value thrown from receiveBindResult, falls through to false.
                    return true;
                } catch (Exception e) {
                    //数组越界时
                }
            }
            return false;
        }

    }

    /**
     * 接收绑定结果
     */
    private void receiveBindResult(WebView view, String[] params) {
        LibBaseResult result = new LibBaseResult();
        for (String param : params) {
            // The value is everything after the first '=': "error=0" gives code 0, and "msg=a=b"
            // gives "a=b". parseInt throws on a non-number, and urlIntercept catches that.
            if (param.contains("error=")) {
                result.setCode(Integer.parseInt(param.substring(param.indexOf("=") + 1)));
            } else if (param.contains("msg=")) {
                result.setMsg(param.substring(param.indexOf("=") + 1));
            }
        }
        LibLogUtil.v(TAG, "code= " + result.getCode() + " msg=" + result.getMsg());
        // Any code but success and failure shows no toast but still stops loading and finishes.
        if (result.getCode() == LibHttpResponseCode.CODE_SUCC) {
            LibToastManager.makeToast(mContext,"绑定成功");
            // The account flag is updated before observers are notified, so listeners such as the
            // settings screen read the new binding.
            setCurrentAccount();
            mLibPlatform.notifyAccountObserversUpdate();
            handleForwardShare();
        } else if (result.getCode() == LibHttpResponseCode.CODE_FAIL) {
            if (TextUtils.isEmpty(result.getMsg())) {
                LibToastManager.makeToast(mContext,"绑定失败");
            } else {
                LibToastManager.makeToast(mContext,""+result.getMsg());
            }
        }
        // Stops the result page from loading further before the screen closes.
        view.stopLoading();
        finish();
    }

    /**
     * 更新绑定TAG
     */
    private void setCurrentAccount() {
        LibAccount account = mLibPlatform.getCurrentAccount();
        // The bind info object is changed in place and set back, so the other bind flags keep
        // their values.
        LibBindInfo bindInfo = account.getBindInfo();
        switch (mBindType) {
            case LibConstants.BIND_QZONE:
                bindInfo.setQzoneBind(true);
                break;
            case LibConstants.BIND_QQ_WEIBO:
                bindInfo.setQQWeiboBind(true);
                break;
            case LibConstants.BIND_SINA:
                bindInfo.setSinaBind(true);
                break;
        }
        account.setBindInfo(bindInfo);
        mLibPlatform.setCurrentAccount(account);
    }

    /**
     * 绑定成功之后上传帖子
     */
    private void handleForwardShare() {
        // Null when the caller passed no share map; the binding still succeeds, only the share is
        // skipped.
        if (mBindInfo != null) {
            // Qzone reads share_pic_url and Sina reads share_pic_path. Tencent Weibo shares nothing.
            String title, url, content, summary, picUrl;
            switch (mBindType) {
                case LibConstants.BIND_QZONE:
                    title = mBindInfo.get(LibConstants.EXTRA_SHARE_TITLE);
                    url = mBindInfo.get(LibConstants.EXTRA_SHARE_URL);
                    content = mBindInfo.get(LibConstants.EXTRA_SHARE_CONTENT);
                    summary = mBindInfo.get(LibConstants.EXTRA_SHARE_SUMMARY);
                    picUrl = mBindInfo.get(LibConstants.EXTRA_SHARE_PIC_URL);
                    mLibPlatform.shareToQzone(mContext, title, url, content, summary, picUrl);
                    break;
                case LibConstants.BIND_QQ_WEIBO:
                    break;
                case LibConstants.BIND_SINA:
                    content = mBindInfo.get(LibConstants.EXTRA_SHARE_CONTENT);
                    picUrl = mBindInfo.get(LibConstants.EXTRA_SHARE_PIC_PATH);
                    mLibPlatform.shareToSinaWeibo(mContext, content, picUrl);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that finishes with RESULT_OK passes its result on, so the caller can close too.
        if (resultCode == Activity.RESULT_OK) {
            this.setResult(Activity.RESULT_OK);
            finishSelf();
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history before leaving the screen.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed first so that no dialog is still showing on a destroyed window. The WebView is
        // destroyed before super.onDestroy runs.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mWebView.destroy();
        super.onDestroy();
    }

}
