/*
 * Shows the current account's payment records as a list. initData reads the records as a
 * Parcelable list from the launching intent, and initViews builds the screen, adds a header row
 * and attaches the adapter. The adapter reads the shared mPayRecordList for count, items and row
 * text, so the list must be set before the ListView asks for rows. Each row shows the order
 * number, the order time, the price converted from cents, the payment time (or a placeholder when
 * unpaid) and a coloured status label.
 */
package com.sdk.libproject.pay;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sdk.libproject.bean.LibPayRecord;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * <br>\u914d\u5408SDK\u63a5\u5165\u6548\u679c
 * <p>
 * <pre>
 * <b>\u529f \u80fd : </b>
 *  ${\u652f\u4ed8\u8bb0\u5f55\u9875\u9762}
 * </pre>
 */

public class LibPayRecordActivtity extends BaseActivity {
	private ArrayList<LibPayRecord> mPayRecordList;
	private ListView mListView;
	/**
	 * Adapter over mPayRecordList, and it uses the list position as the item id. ListView accounts
	 * for the header view itself, so p here always indexes the record list.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public View getView(int p, View convertView, ViewGroup parent) {
			Holder h = null;
			// A recycled row keeps its Holder in its tag, which skips the inflate and findViewById
			// lookups. A row with no tag is treated like a missing row and is built from scratch.
			if (convertView != null && (convertView.getTag() != null)) {
				h = (Holder) convertView.getTag();
			} else {
				h = new Holder();
				convertView = LayoutInflater.from(LibPayRecordActivtity.this).inflate(getResId("lib_payrecord_item", "layout"), null);
				h.orderNo = (TextView) convertView.findViewById(getResId("lib_order_num", "id"));
				h.makeOrderTime = (TextView) convertView.findViewById(getResId("lib_make_order_time", "id"));
				h.orderPrice = (TextView) convertView.findViewById(getResId("lib_order_price", "id"));
				h.payTime = (TextView) convertView.findViewById(getResId("lib_payment_time", "id"));
				h.payStatus = (TextView) convertView.findViewById(getResId("lib_pay_status", "id"));
				convertView.setTag(h);
			}

			LibPayRecord pr = mPayRecordList.get(p);
			h.orderNo.setText(String.format("\u8ba2\u5355\u7f16\u53f7\uff1a%s", pr.getOrderNo()));
			h.makeOrderTime.setText(String.format("\u4e0b\u5355\u65f6\u95f4\uff1a%s", getStringTime(pr.getMakeOrderTime())));
			// The price is stored in cents and shown with two decimals inside a red font tag, so
			// Html.fromHtml is needed to apply the colour. For example, 1999 becomes 19.99.
			h.orderPrice.setText(Html.fromHtml(String.format("\u8ba2\u5355\u91d1\u989d\uff1a<font color = '#dc0403'>\uffe5%.2f</font>", (double) pr.getPrice() / 100)));

			// A pay time of 0 or below means the order has not been paid, so a fixed placeholder
			// is shown instead of a formatted date.
			h.payTime.setText(String.format("\u652f\u4ed8\u65f6\u95f4\uff1a%s", pr.getPayTime() > 0 ? getStringTime(pr.getPayTime()) : "\u65e0"));

			// Only status 1 gets the completed label in blue. Every other value, including unknown
			// ones, shows the unpaid label in red.
			if (pr.getPayStatus() == 1) {// \u4ea4\u6613\u5b8c\u6210
				h.payStatus.setText("\u4ea4\u6613\u5b8c\u6210");
				h.payStatus.setTextColor(0xff0f66b7);
			} else {
				h.payStatus.setText("\u672a\u652f\u4ed8");
				h.payStatus.setTextColor(0xffdc0403);
			}

			return convertView;
		}

		@Override
		public long getItemId(int p) {
			return p;
		}

		@Override
		public Object getItem(int p) {
			return mPayRecordList.get(p);
		}

		@Override
		public int getCount() {
			return mPayRecordList.size();
		}

		class Holder {
			private TextView orderNo;
			private TextView makeOrderTime;
			private TextView orderPrice;
			private TextView payTime;
			private TextView payStatus;
		}
	};

	/**
	 * The time is in epoch milliseconds and is formatted in the device's default time zone. A new
	 * formatter is made on each call, so no SimpleDateFormat instance is shared between rows.
	 */
	private String getStringTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(new Date(time));
	}

	@Override
	protected void initTitle() {
		mTitleLeftLayout.setVisibility(View.VISIBLE);
		mTitleMiddleTextView.setText("\u6211\u7684\u8ba2\u5355");
	}

	@Override
	protected void initViews() {
		setContentLayout(getResId("lib_payrecord", "layout"));
		mListView = (ListView) findViewById(getResId("lib_payrecord", "id"));
		LinearLayout topView = (LinearLayout) LayoutInflater.from(this).inflate(getResId("lib_payrecord_top_layout", "layout"), null);
		// The header must be added before setAdapter, because the ListView wraps the adapter to
		// make room for it.
		mListView.addHeaderView(topView);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initData(Intent intent) {
		// The records arrive already built from the caller's intent; this screen never loads or
		// changes them.
		mPayRecordList = intent.getParcelableArrayListExtra(LibConstants.EXTRA_PAY_RECORD);
	}

}
