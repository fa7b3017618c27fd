/*
 * Starts an order with the platform's current price and account. A tip shows the amount, converted
 * from cents. Tapping the button runs AliPayTask, which places the order on a background thread
 * and shows a spinner through progress updates. On the UI thread it reports the result code to
 * LibPlatform, opens LibPaymentActivity with the returned request URI on CODE_SUCC, or toasts the
 * code and message otherwise. In both cases it then closes this screen.
 */
package com.sdk.libproject.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.bean.LibOrderResult;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.util.LibToastManager;

import java.util.HashMap;

/**
 * <br>\u914d\u5408SDK\u63a5\u5165\u6548\u679c
 * <p>
 * <pre>
 * <b>\u529f \u80fd : </b>
 *  ${\u652f\u4ed8\u65b9\u5f0f\u9876\u90e8}
 * </pre>
 */

public class LibPayTypeActivity extends BaseActivity {
	private final Context mCon = LibPayTypeActivity.this;

	@Override
	protected void initTitle() {
		mTitleLeftLayout.setVisibility(View.VISIBLE);
		mTitleMiddleTextView.setText("\u652f\u4ed8\u65b9\u5f0f");
	}

	@Override
	protected void initViews() {
		setContentLayout(getResId("lib_payment_type", "layout"));
		TextView tip = (TextView) findViewById(getResId("lib_buy_tip", "id"));
		// The price from LibPlatform is in cents; 1250 shows as 12.50 in red.
		tip.setText(Html.fromHtml(String.format("\u60a8\u9700\u8981\u652f\u4ed8<font color='#dc0403'>\uffe5%.2f</font>\u4ee5\u5b8c\u6210\u672c\u6b21\u8d2d\u4e70", (double) LibPlatform.getInstance().getPrice() / 100)));
		Button aliPayButton = (Button) findViewById(getResId("lib_type_alipay", "id"));
		aliPayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task is made on every tap, because an AsyncTask can only be executed once.
				AliPayTask aliPayTask = new AliPayTask(mCon);
				aliPayTask.execute();
			}
		});
	}

	@Override
	protected void initData(Intent intent) {
		setIsSameLayoutBetweenLandAndPort(false);
	}

	/**
	 * The URI goes into a HashMap under the key "requestURI" and is sent as the "extraData" extra.
	 * LibPaymentActivity.initData reads it back under those same keys, so both sides must change
	 * together.
	 */
	private Intent getAliPayIntent(String requestURI) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("requestURI", requestURI);
		Intent aliPayIntent = new Intent(LibPayTypeActivity.this, LibPaymentActivity.class);
		aliPayIntent.putExtra(LibConstants.EXTRA_PAYTYPE, LibAccount.PAYTYPE_ALIPAY);
		aliPayIntent.putExtra("extraData", map);
		return aliPayIntent;
	}

	/**
	 * \u4ece\u670d\u52a1\u5668\u4e0b\u8ba2\u5355\u7684\u5f02\u6b65\u4efb\u52a1
	 *
	 */
	private class AliPayTask extends AsyncTask<Void, String, LibOrderResult> {
		private Context mCon;
		private ProgressDialog mDialog;

		/**
		 * The mDialog check always passes here, so each task gets its own spinner dialog, shown
		 * later by onProgressUpdate.
		 */
		public AliPayTask(Context con) {
			mCon = con;
			if (mDialog == null) {
				mDialog = new ProgressDialog(con);
				mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected LibOrderResult doInBackground(Void... params) {
			// The dialog can only be shown on the UI thread, so the message is published and
			// onProgressUpdate shows it.
			publishProgress("\u4e0b\u5355\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
			LibDownloader d = new LibDownloader(mCon);
			return d.getOrderResult(LibPlatform.getInstance().getCurrentAccount(), LibAccount.PAYTYPE_ALIPAY);
		}

		@Override
		protected void onPostExecute(LibOrderResult result) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			int code = result.getCode();
			// finishPay gets every result code, success or failure, before the branch decides what
			// to show.
			LibPlatform.getInstance().finishPay(code);
			switch (code) {
			case LibHttpResponseCode.CODE_SUCC:
				String requestURI = result.getRequestURI();
				Intent aliPayIntent = getAliPayIntent(requestURI);
				startActivity(aliPayIntent);
				break;
			default:
				LibToastManager.makeToast(mCon, "\u72b6\u6001\u7801\uff1a" + code + "\uff0c" + result.getMsg());
				break;
			}
			// This screen closes after every result, so on success only the payment page is left
			// open.
			finishSelf();
		}

		@Override
		protected void onProgressUpdate(String... values) {

			// Each update replaces the message, and show is only called if the dialog is not
			// already visible.
			if (mDialog != null) {
				mDialog.setMessage(values[0]);
				if (!mDialog.isShowing()) {
					mDialog.show();
				}
			}
		}
	}
}
