/*
 * Collects an email or phone number for a new account, checks its format locally, then asks the
 * server on an AsyncTask whether registration may go on with it. A click trims the field, runs
 * checkAccountName, checks connectivity and starts CheckAccountTask, whose onPostExecute either
 * writes an error into mTipsTextView or opens the next registration screen for a result. A
 * RESULT_OK from that screen is passed on and this activity finishes. mAccount and isFocusAccount
 * carry the field's text and focus from saveDataBeforeConfigurationChanged to
 * restoreDataFromLastConfiguration.
 */
package com.sdk.libproject.ui.nativeuser;

import android.app.ProgressDialog;
import android.content.Context;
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

public class LibRegisterActivity extends BaseActivity {
    private EditText mAccountEditText;
    private TextView mTipsTextView;
    private String mAccount;

    private boolean isFocusAccount;

    @Override
    protected void initViews() {
        setContentLayout(getResId("lib_activity_register", "layout"));
        mAccountEditText = (EditText) findViewById(getResId("lib_account", "id"));
        mTipsTextView = (TextView) findViewById(getResId("lib_error_tip", "id"));
        Button nextStepBtn = (Button) findViewById(getResId("lib_confirm", "id"));
        nextStepBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String accountName = mAccountEditText.getText().toString()
                        .trim();
                // An invalid name already had its tip set by checkAccountName, so the click just
                // stops here.
                boolean isValidName = checkAccountName(accountName);
                if (!isValidName)
                    return;
                // A network type of -1 only gets a toast; no request is sent and the tip view is
                // left as it was.
                if (LibNetworkUtil.getInstance(LibRegisterActivity.this).getNetworkType() == -1) {
                    LibToastManager.makeToast(LibRegisterActivity.this, "请检查网络连接");
                } else {
                    new CheckAccountTask(LibRegisterActivity.this, accountName).execute();
                }
            }
        });
    }

    @Override
    protected void initTitle() {
        mTitleMiddleTextView.setText("注册帐号");
        mTitleLeftLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData(Intent intent) {
        setIsSameLayoutBetweenLandAndPort(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts: a RESULT_OK from either child screen closes this one too, so
        // success travels back to whoever started registration. Other results, such as a cancel,
        // keep this screen open for another try.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any tip left from the last attempt each time the screen comes to the front,
        // including on return from a child screen.
        mTipsTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns true only for a non-empty name that LibStringUtil accepts as an email or a phone
     * number; each false case first writes its reason into the tip view, while the true case
     * leaves the tip untouched. Example: "abc" is non-empty but neither format, so the
     * format-error tip shows.
     */
    private boolean checkAccountName(String accountName) {
        if (LibStringUtil.isNullOrEmpty(accountName)) {
            mTipsTextView.setVisibility(View.VISIBLE);
            mTipsTextView.setText("邮箱或手机号不能为空！");
            return false;
        } else if (LibStringUtil.isEmail(accountName)
                || LibStringUtil.isPhone(accountName))
            return true;
        else {
            mTipsTextView.setVisibility(View.VISIBLE);
            mTipsTextView.setText("邮箱或手机号格式不正确！");
            return false;
        }
    }

    /**
     * One task runs per click; its result is the string from checkUserName, where empty means no
     * answer and RESPONSE_SUCCESS_MSG lets registration go on.
     */
    class CheckAccountTask extends AsyncTask<Integer, Integer, String> {
        private ProgressDialog dialog;
        private String account;
        private Context context;

        public CheckAccountTask(Context context, String account) {
            this.context = context;
            this.account = account;
        }

        @Override
        protected String doInBackground(Integer... params) {
            LibDownloader downloader = new LibDownloader(context);
            return downloader.checkUserName(account);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before the result is read, so the dialog never stays up whichever branch
            // follows.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            // An empty or null result is shown as a network failure; any other string that is not
            // RESPONSE_SUCCESS_MSG is shown as it stands, as the server's message.
            if (TextUtils.isEmpty(result)) {
                mTipsTextView.setVisibility(View.VISIBLE);
                mTipsTextView.setText("网络连接失败！");
            } else {
                if (result.equals(LibHttpResponseCode.RESPONSE_SUCCESS_MSG)) {
                    Intent intent;
                    int requestCode;
                    // Routes on "@" rather than isEmail: emails go to LibSetUserInfoActivity, and
                    // phone numbers go to LibVerificationActivity.
                    if (account.contains("@")) {
                        intent = new Intent(LibRegisterActivity.this, LibSetUserInfoActivity.class);
                        requestCode = LibConstants.REQUEST_CODE_LIBSETUSERINFO;
                    } else {
                        intent = new Intent(LibRegisterActivity.this, LibVerificationActivity.class);
                        requestCode = LibConstants.REQUEST_CODE_LIBVERIFICATION;
                    }
                    intent.putExtra(LibConstants.EXTRA_ACCOUNT, account);
                    // The request code differs per target, but onActivityResult ignores it and
                    // reacts only to RESULT_OK.
                    startActivityForResult(intent, requestCode);
                    mTipsTextView.setVisibility(View.INVISIBLE);
                } else {
                    mTipsTextView.setVisibility(View.VISIBLE);
                    mTipsTextView.setText(result);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialog == null) {
                dialog = new ProgressDialog(LibRegisterActivity.this);
                dialog.setMessage("正在验证帐号...");
            }
            if (!dialog.isShowing())
                dialog.show();
        }
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        if (!TextUtils.isEmpty(mAccount)) {
            mAccountEditText.setText(mAccount);
        }
        if (isFocusAccount)
            mAccountEditText.requestFocus();
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // An empty field saves "", which the restore step skips through its isEmpty check, leaving
        // the field as it is.
        if (!TextUtils.isEmpty(mAccountEditText.getText().toString())) {
            mAccount = mAccountEditText.getText().toString();
        } else {
            mAccount = "";
        }
        isFocusAccount = mAccountEditText.isFocused();
    }
}
