/*
 * Drives the forgotten-password entry step: the typed email or phone number is validated locally
 * and then handed to one of two AsyncTasks. Each task first asks the server whether the account
 * exists, sends a verification code only if it does, and on RESPONSE_SUCCESS_MSG opens
 * LibSendPhoneSuccessActivity with the account for a result. Errors reach mErrorTip through
 * showErrorTip and hideErrorTip. A RESULT_OK from the next screen is passed up and this activity
 * finishes, while mVerifyType and isFocusVerifyType keep text and focus across a configuration
 * change.
 */
package com.sdk.libproject.ui.nativeuser;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.net.LibNetworkUtil;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.util.LibStringUtil;
import com.sdk.libproject.util.LibToastManager;

/**
 * Asks for the bound email address or phone number and sends a verification
 * code to it.
 */

public class LibSendVerifyTypeActivity extends BaseActivity {
    /**
     * Error tips, for example: network connection error or the account is not bound
     */
    private TextView mErrorTip;

    private EditText mVerifyTypeEditText;
    private String mVerifyType;
    private boolean isFocusVerifyType;

    @Override
    protected void initData(Intent intent) {
        setIsSameLayoutBetweenLandAndPort(false);
    }

    @Override
    protected void initTitle() {
        mTitleLeftLayout.setVisibility(View.VISIBLE);
        mTitleMiddleTextView.setText("忘记密码");
    }

    @Override
    protected void initViews() {
        // Reuses the registration layout and its view IDs; the hint set below replaces the
        // layout's own.
        setContentLayout(getResId("lib_activity_register", "layout"));
        mErrorTip = (TextView) findViewById(getResId("lib_error_tip", "id"));
        mVerifyTypeEditText = ((EditText) findViewById(getResId("lib_account", "id")));
        mVerifyTypeEditText.setHint("请输入绑定的邮箱或手机号");
        Button confirmButton = (Button) findViewById(getResId("lib_confirm", "id"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check whether the input is an email or a phone number and
                // tell the user when it is neither
                String verifyType = mVerifyTypeEditText.getText().toString().trim();

                // Checks run in the order empty, network, then format, so an empty field gets a
                // tip even offline, while a malformed one offline only gets the network toast.
                if (TextUtils.isEmpty(verifyType))
                    showErrorTip("请输入绑定的邮箱或手机号");
                else {
                    if (LibNetworkUtil.getInstance(LibSendVerifyTypeActivity.this).getNetworkType() == -1) {
                        LibToastManager.makeToast(LibSendVerifyTypeActivity.this, "请检查网络连接");
                    } else {
                        if (LibStringUtil.isEmail(verifyType)) {
                            // Only the email branch hides an old tip before starting; the phone
                            // branch leaves it until onPostExecute writes a new one.
                            hideErrorTip();
                            // Check that the email is bound, then send the code
                            new SendEmailTask().execute(verifyType);
                        } else if (LibStringUtil.isPhone(verifyType)) {
                            // Check that the phone number is bound, then send the code
                            new SendPhoneTask().execute(verifyType);
                        } else
                            showErrorTip("请输入正确的邮箱或手机号");
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, whatever the request code, closes this screen and passes RESULT_OK on, so
        // success in the following screen unwinds to this activity's caller.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Checks that the phone number is bound and sends a verification code to it
     */
    private class SendPhoneTask extends AsyncTask<String, Integer, String> {
        private String phone;
        private ProgressDialog dialog;

        @Override
        protected String doInBackground(String... params) {
            LibDownloader downloader = new LibDownloader(LibSendVerifyTypeActivity.this);
            // Kept in the task so onPostExecute can pass the same number on to the next screen.
            phone = params[0];
            String result = null;
            // An empty phone yields "", which onPostExecute treats like a null network result.
            if (TextUtils.isEmpty(phone))
                result = "";
            else {
                String tempResult = downloader.checkPhone(phone);
                // checkPhone answering RESPONSE_SUCCESS_MSG is taken to mean the number is not
                // bound, so a tip is returned instead of sending; an empty answer stays null, and
                // any other answer leads to sendPhoneNumber, whose reply becomes the result.
                // Example: a bound number gets a non-success answer here, then "success" from
                // sendPhoneNumber opens the next screen.
                if (TextUtils.isEmpty(tempResult))
                    result = null;
                else if (tempResult.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG))
                    result = "此帐号尚未绑定用户";
                else
                    result = downloader.sendPhoneNumber(params[0]);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            // "success" means the code was sent, so LibSendPhoneSuccessActivity opens. Any other
            // non-empty string is a server message.
            if (TextUtils.isEmpty(result)) {
                showErrorTip("网络连接失败");
            } else if (result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {
                startActivityForResult(
                        new Intent(LibSendVerifyTypeActivity.this,
                                LibSendPhoneSuccessActivity.class).putExtra(
                                LibConstants.EXTRA_ACCOUNT, phone), LibConstants.REQUEST_CODE_LIBSENDPHONE_SUCCESS);
            } else
                showErrorTip(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A task can be executed only once and dialog starts as null, so a new dialog is
            // always created here.
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(LibSendVerifyTypeActivity.this);
                dialog.setMessage("正在发送，请稍候");
            }
            dialog.show();
        }

    }

    /**
     * Checks that the email is bound and sends a verification code to it
     */
    private class SendEmailTask extends AsyncTask<String, Integer, String> {
        private String email;
        private ProgressDialog dialog;

        @Override
        protected String doInBackground(String... params) {
            LibDownloader downloader = new LibDownloader(LibSendVerifyTypeActivity.this);
            String result = null;
            email = params[0];
            // An empty email skips both requests and returns null.
            if (!TextUtils.isEmpty(email)) {
                // Uses checkUserName, the same call LibRegisterActivity makes; a success answer
                // means no account has this address, so the not-bound tip is returned instead of a
                // code being sent.
                String tempResult = downloader.checkUserName(email);
                if (TextUtils.isEmpty(tempResult))
                    result = null;
                else if (tempResult.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG))
                    result = "此帐号尚未绑定用户";
                else
                    result = downloader.sendEmailCaptchaWithoutLogin(email);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            // Handled as in SendPhoneTask: both tasks open LibSendPhoneSuccessActivity with the
            // same request code, here passing the email as the account.
            if (TextUtils.isEmpty(result))
                showErrorTip("网络连接失败");
            else if (result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {
                startActivityForResult(
                        new Intent(LibSendVerifyTypeActivity.this,
                                LibSendPhoneSuccessActivity.class).putExtra(
                                LibConstants.EXTRA_ACCOUNT, email), LibConstants.REQUEST_CODE_LIBSENDPHONE_SUCCESS);
            } else
                showErrorTip(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(LibSendVerifyTypeActivity.this);
                dialog.setMessage("正在发送，请稍候");
            }
            dialog.show();
        }

    }

    /**
     * Hide error tip
     */
    private void hideErrorTip() {
        mErrorTip.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the given error tip
     */
    private void showErrorTip(String errorTip) {
        mErrorTip.setText(errorTip);
        mErrorTip.setVisibility(View.VISIBLE);
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        if (!TextUtils.isEmpty(mVerifyType)) {
            mVerifyTypeEditText.setText(mVerifyType);
        }
        if (isFocusVerifyType)
            mVerifyTypeEditText.requestFocus();
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // An empty field is saved as "", which the restore step's isEmpty check then skips.
        if (!TextUtils.isEmpty(mVerifyTypeEditText.getText().toString()))
            mVerifyType = mVerifyTypeEditText.getText().toString();
        else
            mVerifyType = "";

        if (mVerifyTypeEditText.isFocused())
            isFocusVerifyType = true;
        else
            isFocusVerifyType = false;
    }
}
