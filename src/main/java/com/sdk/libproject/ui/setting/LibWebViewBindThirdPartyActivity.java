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
import com.sdk.libproject.net.LibDownloadParams;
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
    private short mBindType;
    private Map<String, String> mBindInfo;
    private ProgressDialog mDialog;
    private WebView mWebView;

    @Override
    protected void initData(Intent data) {
        // A missing extra falls back to 2, the Sina branch. 0 is QQ and 1 is Tencent Weibo,
        // matching initTitle and getRequestUrl.
        mBindType = data.getShortExtra("extra_bind_type", (short) 2);
        // This may be null. If so, no share is posted after a successful bind.
        mBindInfo = (Map<String, String>) data.getSerializableExtra("extra_bind_info");
        mAccount = mLibPlatform.getCurrentAccount();
    }

    @Override
    protected void initTitle() {
        mTitleLeftLayout.setVisibility(View.VISIBLE);
        if (mBindType == 2) {
            mTitleMiddleTextView.setText("绑定新浪微博");
        } else if (mBindType == 1) {
            mTitleMiddleTextView.setText("绑定腾讯微博");
        } else if (mBindType == 0) {
            mTitleMiddleTextView.setText("绑定QQ");
        }
    }

    @Override
    protected void initViews() {
        setContentLayout(getResId("lib_webview_bind", "layout"));
        mWebView = (WebView) findViewById(getResId("lib_bind_webview", "id"));
        String url = getRequestUrl();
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
        // A type outside 0 to 2 leaves requestUrl null.
        switch (mBindType) {
            case 0:
                requestUrl = LibDownloadParams.getQzoneBindUrl(mAccount.getUserId(), mLibPlatform.getAppId(), mAccount.getToken());
                break;
            case 1:
                requestUrl = LibDownloadParams.getQQWeiboBindUrl(mAccount.getUserId(), mLibPlatform.getAppId(), mAccount.getToken());
                break;
            case 2:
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
            // The isFinishing check stops show() from running on an activity that is closing,
            // where Android throws for a dead window token.
            if (mDialog != null && !mDialog.isShowing() && !isFinishing()) {
                mDialog.show();
            }
            // The result page is checked as soon as it starts loading. The boolean result is not
            // used here.
            urlIntercept(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error stops loading, and the bind page is not shown.
            handler.cancel();//证书错误时不继续加载
        }

        @Override
        public boolean urlIntercept(WebView view, String url) {
            LibLogUtil.v(TAG, "url:" + url);
            // A result URL such as ".../m/home?error=0&msg=ok" splits and decodes into
            // ["error=0", "msg=ok"]. Splitting comes first, so an encoded '&' stays in its msg.
            if (url.contains("/m/home")) {
                try {
                    // Without a '?', indexOf gives -1 and the whole URL is kept.
                    String suffix = url.substring(url.indexOf("?") + 1);
                    String[] params = suffix.split("&");
                    for (int i = 0; i < params.length; i++) {
                        params[i] = URLDecoder.decode(params[i]);
                    }
                    if (params != null && params.length > 0) {
                        receiveBindResult(view, params);
                    }
                    // split always returns at least one element, so a matching URL always reaches
                    // receiveBindResult. Any exception thrown there, such as from parseInt, falls
                    // through to return false.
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
            if (param.contains("error=")) {
                // A non-numeric error value throws NumberFormatException. urlIntercept catches it,
                // and the page keeps loading without closing.
                result.setCode(Integer.parseInt(param.substring(param.indexOf("=") + 1)));
            } else if (param.contains("msg=")) {
                result.setMsg(param.substring(param.indexOf("=") + 1));
            }
        }
        LibLogUtil.v(TAG, "code= " + result.getCode() + " msg=" + result.getMsg());
        // Code 0 is success and 1 is failure. Any other code shows no toast but still stops
        // loading and finishes.
        if (result.getCode() == 0) {
            LibToastManager.makeToast(mContext,"绑定成功");
            // The bind flag is saved to the current account before observers are notified, so the
            // settings screen sees the new state. The share runs after that.
            setCurrentAccount();
            mLibPlatform.notifyAccountObserversUpdate();
            handleForwardShare();
        } else if (result.getCode() == 1) {
            if (TextUtils.isEmpty(result.getMsg())) {
                LibToastManager.makeToast(mContext,"绑定失败");
            } else {
                LibToastManager.makeToast(mContext,""+result.getMsg());
            }
        }
        view.stopLoading();
        finish();
    }

    /**
     * 更新绑定TAG
     */
    private void setCurrentAccount() {
        LibAccount account = mLibPlatform.getCurrentAccount();
        LibBindInfo bindInfo = account.getBindInfo();
        switch (mBindType) {
            case 0:
                bindInfo.setQzoneBind(true);
                break;
            case 1:
                bindInfo.setQQWeiboBind(true);
                break;
            case 2:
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
        if (mBindInfo != null) {
            // Qzone reads share_pic_url and Sina reads share_pic_path. Type 1 shares nothing.
            String title, url, content, summary, picUrl;
            switch (mBindType) {
                case 0:
                    title = mBindInfo.get("share_title");
                    url = mBindInfo.get("share_url");
                    content = mBindInfo.get("share_content");
                    summary = mBindInfo.get("share_summary");
                    picUrl = mBindInfo.get("share_pic_url");
                    mLibPlatform.shareToQzone(mContext, title, url, content, summary, picUrl);
                    break;
                case 1:
                    break;
                case 2:
                    content = mBindInfo.get("share_content");
                    picUrl = mBindInfo.get("share_pic_path");
                    mLibPlatform.shareToSinaWeibo(mContext, content, picUrl);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            this.setResult(Activity.RESULT_OK);
            finishSelf();
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and leaves only when there is none.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is destroyed so its window is not leaked.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mWebView.destroy();
        super.onDestroy();
    }

}
