/*
 * Base screen for checking a verification code sent to an account (phone or email) that arrives in
 * the intent. Subclasses supply the blocking sendAuthCode and checkAuthCode calls; the activity
 * runs them on AsyncTasks and delivers their results to afterSendAuthCode and afterCheckAuthCode
 * on the UI thread. A 60-second countdown on the resend button, driven by a Handler that reposts
 * one Runnable each second, blocks resending; it starts when the views are built and again on each
 * resend, and is cancelled on destroy. This screen asks for its views to be rebuilt on rotation,
 * carrying the typed code and the field's focus across.
 */
package com.sdk.libproject.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.net.LibNetworkUtil;
import com.sdk.libproject.util.LibStringUtil;
import com.sdk.libproject.util.LibToastManager;

 public abstract class AuthCodeBaseActivity extends BaseActivity {
    private EditText mVerifyCodeEditText;
    private TextView mPhoneNumTextView;// 电话号码
    private Button mConfirmButton;
    private Button SendAgainButton;// 重新发送按钮
    private Button mChangePhoneButton;
    private String mAccount;
    /**
     * Seconds left in the resend countdown; the Runnable puts it back to 60 when the countdown
     * ends.
     */
    private int mTimer = 60;
    /**
     * The typed code and the field's focus, saved before a rotation rebuild and put back on the
     * new views afterwards.
     */
    private String mVerifyCode;
    private boolean isFocusVerifyCode;

    Handler handler = new Handler();
    /**
     * Each run shows the seconds left and posts itself again one second later. Starting from 60 it
     * shows 60 down to 0, which is 61 ticks; on the run after that mTimer is -1, so it resets to
     * 60 and enables the button again.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTimer >= 0) {
                SendAgainButton.setText(mTimer + "秒");
                SendAgainButton.setTextColor(0xff606060);
                mTimer--;
                handler.postDelayed(this, 1000);
            } else {
                mTimer = 60;
                SendAgainButton.setEnabled(true);
                SendAgainButton.setText("重新发送");
                SendAgainButton.setTextColor(Color.WHITE);
            }
        }
    };

    /**
     * Gets whatever checkAuthCode returned, null included, together with the account that was
     * checked.
     */
    protected abstract void afterCheckAuthCode(String msg, String phonenumber);

    /**
     * A null or empty message is treated as a network failure, the success constant shows a sent
     * notice, and any other text is shown as it is.
     */
    protected void afterSendAuthCode(String msg) {
        if (TextUtils.isEmpty(msg)) {
            LibToastManager.makeToast(this, "网络连接失败！");
        } else if (msg.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {
            LibToastManager.makeToast(this, "新验证码已发送！");
        } else {
            LibToastManager.makeToast(this, msg);
        }
    }

    /**
     * Runs on a background thread inside CheckAuthcodeTask, so it must not touch views; its return
     * value goes to afterCheckAuthCode.
     */
    protected abstract String checkAuthCode(Context context, String account,
            String authcode);

    /**
     * Shows a progress dialog before the check and dismisses it before handing the result on, so
     * the dialog is gone when afterCheckAuthCode runs.
     */
    class CheckAuthcodeTask extends AsyncTask<Integer, Integer, String> {
        private ProgressDialog dialog;
        private String account;
        private String authcode;
        private Context context;

        public CheckAuthcodeTask(Context ctxt, String account, String authcode) {
            super();
            this.context = ctxt;
            this.account = account;
            this.authcode = authcode;
        }

        @Override
        protected String doInBackground(Integer... params) {
            return checkAuthCode(context, account, authcode);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            afterCheckAuthCode(result, account);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each confirm click makes a new task, so every check gets its own dialog.
            if (dialog == null) {
                dialog = new ProgressDialog(AuthCodeBaseActivity.this);
                dialog.setMessage("正在验证验证码...");
            }

            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * Runs on a background thread inside SendAuthcodeTask; its return value goes to
     * afterSendAuthCode.
     */
    protected abstract String sendAuthCode(Context context, String account);

    class SendAuthcodeTask extends AsyncTask<Integer, Integer, String> {
        private String account;
        private Context context;

        public SendAuthcodeTask(Context ctxt, String account) {
            super();
            this.context = ctxt;
            this.account = account;
        }

        @Override
        protected String doInBackground(Integer... params) {
            return sendAuthCode(context, account);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            afterSendAuthCode(result);
        }
    }

    @Override
    protected void initData(Intent intent) {
        // Clearing the same-layout flag makes BaseActivity call initViews again and run the save
        // and restore hooks on every configuration change.
        mAccount = getIntent().getStringExtra(LibConstants.EXTRA_ACCOUNT);
        setIsSameLayoutBetweenLandAndPort(false);
    }

    @Override
    protected void initTitle() {
        mTitleLeftLayout.setVisibility(View.VISIBLE);
        mTitleMiddleTextView.setText("忘记密码");
    }

    @Override
    protected void initViews() {
        // setContentLayout empties the content area first, so a rebuild replaces the old views
        // instead of adding a second set.
        setContentLayout(getResId("lib_activity_verification", "layout"));
        // 初始化
        mVerifyCodeEditText = (EditText) findViewById(getResId(
                "lib_verification_code", "id"));
        mPhoneNumTextView = (TextView) findViewById(getResId("lib_phonenum",
                "id"));
        mConfirmButton = (Button) findViewById(getResId("lib_confirm", "id"));
        SendAgainButton = (Button) findViewById(getResId("lib_again_send", "id"));
        mChangePhoneButton = (Button) findViewById(getResId("lib_change_phone",
                "id"));
        // Only an email account gets the change-email label; any other account keeps the label
        // from the layout.
        if (LibStringUtil.isEmail(mAccount)) {
            mChangePhoneButton.setText("更换邮箱");
        }
        mPhoneNumTextView.setText(mAccount);

        mChangePhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this screen returns the user to the previous one to enter a different
                // account.
                finish();
            }
        });

        SendAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled until the Runnable finishes the countdown, so a second
                // resend cannot start during a running one.
                SendAgainButton.setEnabled(false);
                handler.postDelayed(timerRunnable, 0);
                new SendAuthcodeTask(AuthCodeBaseActivity.this, mAccount)
                        .execute();
            }
        });

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LibStringUtil.isNullOrEmpty(mVerifyCodeEditText.getText()
                        .toString().trim())) {
                    // The check starts before the network test below, so the no-connection toast
                    // is only a hint and does not stop the request.
                    new CheckAuthcodeTask(AuthCodeBaseActivity.this, mAccount,
                            mVerifyCodeEditText.getText().toString().trim())
                            .execute();
                    // A network type of -1 is the case that shows the check-your-connection toast.
                    if (LibNetworkUtil.getInstance(AuthCodeBaseActivity.this)
                            .getNetworkType() == -1) {
                        LibToastManager.makeToast(AuthCodeBaseActivity.this,
                                "请检查网络连接");
                    }
                } else {
                    LibToastManager.makeToast(AuthCodeBaseActivity.this,
                            "您输入的验证码为空");
                }
            }
        });

        // When the screen is built, resending starts locked behind the countdown. A rebuild on
        // rotation keeps the one countdown that runs.
        SendAgainButton.setEnabled(false);
        handler.removeCallbacks(timerRunnable);
        handler.postDelayed(timerRunnable, 0);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending Runnable stops the countdown from touching the buttons after the
        // activity is gone.
        handler.removeCallbacks(timerRunnable);
        super.onDestroy();
    }

    /**
     * When a screen started from here returns RESULT_OK, this screen passes the same result on and
     * closes too.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Called by BaseActivity right after initViews has rebuilt the views, so the values land on
     * the new EditText.
     */
    protected void restoreDataFromLastConfiguration() {
        if (!TextUtils.isEmpty(mVerifyCode)) {
            mVerifyCodeEditText.setText(mVerifyCode);
        }
        if (isFocusVerifyCode) {
            mVerifyCodeEditText.requestFocus();
        }
    }

    /**
     * Called before the views are replaced; blank input is stored as an empty string, which
     * restore then skips.
     */
    protected void saveDataBeforeConfigurationChanged() {
        if (!TextUtils.isEmpty(mVerifyCodeEditText.getText().toString())) {
            mVerifyCode = mVerifyCodeEditText.getText().toString();
        } else {
            mVerifyCode = "";
        }

        isFocusVerifyCode = mVerifyCodeEditText.isFocused();
    }
}
