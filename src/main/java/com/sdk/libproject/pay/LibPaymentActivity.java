/*
 * Shows the payment web page whose URI LibPayTypeActivity passed in the "extraData" map. initData
 * pulls the URI and pay type from the intent, and initViews loads it in a JavaScript-enabled
 * WebView whose client shows a progress dialog while pages load. The client hands every URL to
 * paymentUrlIntercept. When the page reaches the charge return path, that method stops loading,
 * sets RESULT_OK and finishes. Back presses and the title's back button move through the WebView's
 * history first. The root view's resize callbacks hide the title bar while the soft keyboard takes
 * up space.
 */
package com.sdk.libproject.pay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.ui.BaseWebViewClient;
import com.sdk.libproject.util.LibLogUtil;
import com.sdk.libproject.util.LibResizeLayout;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * <br>\u914d\u5408SDK\u63a5\u5165\u6548\u679c
 * <p>
 * <pre>
 * <b>\u529f \u80fd : </b>
 *  ${\u7528\u6765\u5c55\u793ahtml,\u652f\u6301\u652f\u4ed8\u5b9d\u652f\u4ed8}
 * </pre>
 */

public class LibPaymentActivity extends BaseActivity implements LibResizeLayout.OnResizeListener {
	private static final String TAG = "LibPaymentActivity";
	// \u4ece\u4e0a\u4e00\u4e2a\u6d3b\u52a8\u4f20\u5165\u7684\u652f\u4ed8\u7c7b\u578b
	private int mPayType;
	private WebView mWebView;
	private ProgressDialog mDialog;
	private static final int SOFT_KEYBOARD_SHOW = 0;
	private static final int SOFT_KEYBOARD_HIDDEN = 1;
	private String requestURI;
	/**
	 * onResize posts its keyboard messages through this Handler, so the title bar's visibility is
	 * only changed here.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SOFT_KEYBOARD_SHOW:// \u9690\u85cftitle
				mTitleLayout.setVisibility(View.GONE);
				break;
			case SOFT_KEYBOARD_HIDDEN:// \u663e\u793atitle
				mTitleLayout.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}

	};

	class MyWebViewClient extends BaseWebViewClient {

		@Override
		public boolean urlIntercept(WebView view, String url) {
			return paymentUrlIntercept(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any SSL certificate error cancels that load instead of going on.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			LibLogUtil.v(TAG, TAG + " onPageStarted url:" + "\n" + url);
			// Redirects fire onPageStarted again, so the dialog is only shown if it is not already
			// up.
			if (mDialog != null && !mDialog.isShowing()) {
				mDialog.show();
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}

		}

	}

	@Override
	protected void initTitle() {
		mTitleMiddleTextView.setText("\u652f\u4ed8");
		mTitleLeftLayout.setVisibility(View.VISIBLE);
		mTitleLeftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes back one page in the web history first, and leaves the screen only when
				// there is no history left.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finishSelf();
				}
			}
		});
	}

	@Override
	protected void initViews() {
		// Without this listener, onResize never runs and the title bar never hides for the
		// keyboard.
		mRootView.setOnResizeListener(this); // \u91cd\u8981
		setContentLayout(getResId("lib_webview_pay", "layout"));
		mWebView = (WebView) findViewById(getResId("lib_pay_webview", "id"));
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("\u6b63\u5728\u6253\u5f00\u7f51\u9875");

		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Loads the URI that initData read from the intent's "extraData" map.
		mWebView.loadUrl(requestURI);
	}

	@Override
	protected void initData(Intent intent) {
		mPayType = intent.getIntExtra(LibConstants.EXTRA_PAYTYPE, 0);
		// The map is the HashMap that LibPayTypeActivity.getAliPayIntent put under "extraData".
		HashMap<String, String> map = (HashMap<String, String>) intent.getSerializableExtra("extraData");
		requestURI = map.get("requestURI");
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		LibLogUtil.v(TAG, TAG + " onDestroy");
		// Dismissing here keeps the dialog's window from outliving the activity. The WebView is
		// then destroyed to free its resources.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	public void onResize(int w, int h, int oldw, int oldh) {
		// Only height changes at a fixed width count as the keyboard, so a rotation that changes
		// the width is ignored. For example, 1080x1920 to 1080x1100 posts SHOW, and going back to
		// 1920 posts HIDDEN.
		if (w == oldw) {
			Message msg = new Message();
			if (h < oldh) {
				msg.what = SOFT_KEYBOARD_SHOW;
			} else {
				msg.what = SOFT_KEYBOARD_HIDDEN;
			}
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * @return true \u8868\u793a\u62e6\u622a\u6210\u529f
	 */
	private boolean paymentUrlIntercept(WebView webview, String url) {
		boolean ret = false;

		// Only the charge return path is handled here; every other URL returns false.
		if (url.contains("/m/charge/ret")) {
			try {
				url = URLDecoder.decode(url);
				// With no "?", indexOf gives -1 and substring(0) keeps the whole decoded URL.
				int endIndex = url.indexOf("?");
				url = url.substring(endIndex + 1);
				// For example, "...ret?code=0&x=1" splits into "code=0" and "x=1". split always
				// returns at least one element, so the block below always runs.
				String[] arr = url.split("\\&");
				if (arr != null && arr.length > 0) {
					for (int i = 0; i < arr.length; i++) {
						if (arr[i].contains("code=")) {
							String code = arr[i].substring(arr[i].indexOf("=") + 1);
							int order_status = Integer.parseInt(code);
							break;
						}
					}
					// The page ends the payment whatever the code value, and the caller just gets
					// RESULT_OK.
					webview.stopLoading();
					setResult(RESULT_OK);
					finish();
				}
				// This is reached only if decoding and parsing did not throw. A thrown exception
				// leaves ret false and the activity open.
				ret = true;
			} catch (Exception e) {

			}
		}
		return ret;
	}
}
