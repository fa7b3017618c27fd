/*
 * Lists the accounts stored on the device and logs in again with a tapped one, or offers the same
 * four fresh login entries as LibLoginHomeForAppActivity. GetAccountTask reads the list from
 * LibDBInstance after every resume and shares it by reference with LibMyAccountsAdapter; in edit
 * mode a tap offers deletion instead. Otherwise LoginTask runs: guests get a device-based
 * temporary login, and other accounts revalidate their stored token and fetch user info. Success
 * leads to activation or finishes the login, and failure opens the matching login screen.
 * isNormalExit decides whether onDestroy reports the SDK hidden.
 */
package com.sdk.libproject.ui.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sdk.libproject.LibAccountManager;
import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.LibResponseCode;
import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.db.LibDBInstance;
import com.sdk.libproject.loginfo.LibPlatformLog;
import com.sdk.libproject.net.LibDownloader;
import com.sdk.libproject.net.LibHttpResponseCode;
import com.sdk.libproject.net.LibNetworkUtil;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.ui.nativeuser.LibLoginActivity;
import com.sdk.libproject.util.LibDeviceInfo;
import com.sdk.libproject.util.LibStringUtil;
import com.sdk.libproject.util.LibToastManager;

import java.util.ArrayList;
import java.util.List;

public class LibSelectAccountActivity extends BaseActivity
{
    // 编辑按钮
    private Button mEditButton;
    // 账号列表显示
    private ListView mAccountsListView;

    /**
     * Created on the first load that finds accounts and reused afterwards; it is null until then,
     * which is why onResume and GetAccountTask check it.
     */
    private LibMyAccountsAdapter mAccountsAdapter;
    /**
     * Null until GetAccountTask first finishes, and still null if nothing was stored then. After
     * that, the same instance is cleared and refilled, and the adapter and deleteDialog work on it
     * directly.
     */
    private List<LibAccount> mAccountsList;
    // 标识是否处于编辑状态
    private boolean isEditing;

    /**
     * Cleared only when the edit button hands off to a login home screen, so that onDestroy does
     * not report the SDK hidden during that hand-off.
     */
    private boolean isNormalExit = true;


    /**
     * deleteDialog:(创建删除某个用户的对话框). <br/>
     * 
     * @param i
     *            ：点击的位置
     * @return 创建的用户选择android对话框
     */
    private AlertDialog deleteDialog (final int i)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // i is the row position captured when the dialog is built, and the message shows that
        // account's nickname.
        builder.setTitle("提示").setMessage("确认将 " + mAccountsList.get(i).getNick() + "从本地记录中删除？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The database row is deleted by user id before the list entry is removed,
                        // because the id is read from position i.
                        LibDBInstance.getInstance(LibSelectAccountActivity.this).deleteAccount(mAccountsList.get(i).getUserId());
                        mAccountsList.remove(i);
                        // The adapter holds this same list, so notifying it is enough to drop the
                        // row.
                        mAccountsAdapter.notifyDataSetChanged();
                        // Deleting the last account hides the list, and the edit button then leads
                        // to a login home screen on its next tap.
                        if (mAccountsList == null || mAccountsList.isEmpty())
                        {
                            mAccountsListView.setVisibility(View.GONE);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    private void initLogin ()
    {
        // The selection layout must contain the same four entry ids as the home screen's layout.
        TextView selfLogin = (TextView) findViewById(getResId("lib_local_login", "id"));
        TextView namePwdLogin = (TextView) findViewById(getResId("lib_pwrd_login", "id"));
        TextView qqLogin = (TextView) findViewById(getResId("lib_qq_login", "id"));
        TextView sinaLogin = (TextView) findViewById(getResId("lib_sina_login", "id"));
        selfLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent localLogin = new Intent(LibSelectAccountActivity.this, LibLoginActivity.class);
                startActivityForResult(localLogin, LibConstants.REQUEST_CODE_LIB173LOGIN);
            }
        });

        namePwdLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loginOtherPlatform(LibAccount.PLATFORM_PWRD);
            }
        });

        sinaLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loginOtherPlatform(LibAccount.PLATFORM_SINA);
            }
        });

        qqLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loginOtherPlatform(LibAccount.PLATFORM_QQ);
            }
        });
    }

    private void initMyAccounts ()
    {
        // Runs only after a load that found accounts. The first call builds the adapter, and later
        // calls point it at the list again.
        if(mAccountsAdapter == null)
        {
            mAccountsAdapter = new LibMyAccountsAdapter(LibSelectAccountActivity.this, mAccountsList);
        }
        else
        {
            mAccountsAdapter.setAdapterData(mAccountsList);
        }
        // Copies the current edit state so the rows match the edit button's label.
        mAccountsAdapter.setIsEdit(isEditing);
        mAccountsListView.setVisibility(View.VISIBLE);
        mAccountsListView.setAdapter(mAccountsAdapter);

        // The item listener is replaced on every load. i indexes mAccountsList directly, since the
        // adapter's getItem returns null.
        mAccountsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, final int i, long id)
            {
                if (isEditing)
                {
                    // Rows with platform -1 have no delete button and are ignored while editing.
                    if (mAccountsList.get(i).getPlatform() != -1)
                    {
                        deleteDialog(i).show();
                    }
                }
                else
                {
                    int networkType = LibNetworkUtil.getInstance(LibSelectAccountActivity.this).getNetworkType();
                    // -1 is taken as offline, as in loginOtherPlatform, and no task starts.
                    if (networkType == -1)
                    {
                        LibToastManager.makeToast(LibSelectAccountActivity.this, "请检查网络连接");
                    }
                    else
                    {
                        // The Integer parameters are unused; each tap starts a new LoginTask with
                        // the tapped account.
                        new LoginTask(LibSelectAccountActivity.this, mAccountsList.get(i))
                                .execute(new Integer[0]);
                    }
                }
            }
        });
    }

    private void loginOtherPlatform (short platform)
    {
        int networkType = LibNetworkUtil.getInstance(this).getNetworkType();
        if (networkType == -1)
        {
            LibToastManager.makeToast(this, "请检查网络连接");
        }
        else
        {
            Intent webLogin = new Intent(this, LibWebViewLoginActivity.class);
            webLogin.putExtra(LibConstants.EXTRA_PLATEFORM, platform);
            // Uses the same extra and request code as the home screen, so onActivityResult treats
            // the result as a web login.
            startActivityForResult(webLogin, LibConstants.REQUEST_CODE_LIBWEBVIEWLOGIN);
        }
    }

    @Override
    protected void initData (Intent intent)
    {
        setIsSameLayoutBetweenLandAndPort(false);
    }

    @Override
    protected void initTitle ()
    {
        // The title text reads: choose a login method.
        mTitleMiddleTextView.setText("选择登录方式");
    }

    @Override
    protected void initViews ()
    {
        setContentLayout(getResId("lib_activity_selectaccount", "layout"));

        mEditButton = (Button) findViewById(getResId("lib_edit", "id"));

        mEditButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no stored accounts, the button opens a login home instead of editing:
                // LibLoginHomeActivity when LibPlatform reports a game, otherwise
                // LibLoginHomeForAppActivity.
                if (mAccountsList == null || mAccountsList.size() == 0)
                {
                    if(LibPlatform.getInstance().getIsGame())
                    {
                        startActivity(new Intent(LibSelectAccountActivity.this, LibLoginHomeActivity.class));
                    }
                    else
                    {
                        // 进入应用内登录
                        startActivity(new Intent(LibSelectAccountActivity.this, LibLoginHomeForAppActivity.class));
                    }
                    // Set before finishing, so that onDestroy skips platformHidden during the
                    // hand-off.
                    isNormalExit = false;
                    finishSelf();

                }
                else
                {
                    // Flips the edit flag. The label reads 完成 (done) while editing and 编辑 (edit)
                    // otherwise.
                    isEditing = !isEditing ? true : false;
                    if (isEditing)
                    {
                        mEditButton.setText("完成");
                    }
                    else
                    {
                        mEditButton.setText("编辑");
                    }
                    // setIsEdit does not refresh the rows, so the notify call is needed for the
                    // delete buttons to appear or hide.
                    mAccountsAdapter.setIsEdit(isEditing);
                    mAccountsAdapter.notifyDataSetChanged();
                }
            }
        });

        // Must be found here, before onPostResume starts the first load, because initMyAccounts
        // and deleteDialog use it.
        mAccountsListView = (ListView) findViewById(getResId("lib_myaccounts", "id"));

        initLogin();

    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            // Any RESULT_OK closes this screen; the logins and the activation also report a login
            // success when an account is logged in. Without one (返回游戏), onDestroy reports the
            // SDK hidden.
            finishSelf();
            switch (requestCode)
            {
                case LibConstants.REQUEST_CODE_LIB173LOGIN:
                case LibConstants.REQUEST_CODE_LIBWEBVIEWLOGIN:
                case LibConstants.REQUEST_CODE_ACTIVE_GAME:
                {
                    if (LibPlatform.getInstance().getCurrentAccount() != null)
                    {
                        LibPlatform.getInstance().finishLogin(LibResponseCode.LIB_PLATFORM_LOGIN_SUCCESS);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed ()
    {
        finishSelf();
    }

    @Override
    protected void onDestroy ()
    {
        // Skipped only after the hand-off to a login home; a successful login or a back press
        // still reports the SDK hidden.
        if (isNormalExit)
        {
            LibPlatform.getInstance().platformHidden();
        }
        super.onDestroy();
    }

    @Override
    protected void onPostResume ()
    {
        super.onPostResume();
        // onPostResume follows onResume, so each return to this screen, for example from a failed
        // login screen, reloads the list after edit mode has been reset.
        new GetAccountTask().execute();
    }

    @Override
    protected void onResume ()
    {
        super.onResume();
        // Edit mode is dropped on every resume. This uses mEditButton, so initViews must have run
        // first.
        mEditButton.setText("编辑");
        isEditing = false;
        if(mAccountsAdapter != null)
        {
            mAccountsAdapter.setIsEdit(false);
            mAccountsAdapter.notifyDataSetChanged();
        }

    }

    private class GetAccountTask extends AsyncTask<Integer, Integer, Boolean>
    {
        private ArrayList<LibAccount> tempList;

        @Override
        protected Boolean doInBackground (Integer... params)
        {
            // Reads the DB off the main thread; tempList is only used in onPostExecute, after this
            // returns.
            tempList = LibDBInstance.getInstance(LibSelectAccountActivity.this).getAccountList();
            return tempList != null && !tempList.isEmpty();
        }

        @Override
        protected void onPostExecute (Boolean result)
        {
            super.onPostExecute(result);
            // Only the first load assigns the list. Later loads refill the same instance, which
            // the adapter already holds, here on the main thread, and tell the adapter.
            if(mAccountsList == null)
            {
                // The first load may store null here when nothing is stored, and the next load
                // then takes this branch again.
                mAccountsList = tempList;
            }
            else
            {
                mAccountsList.clear();
                // An empty table reads as null.
                if (tempList != null)
                {
                    mAccountsList.addAll(tempList);
                }
                if (mAccountsAdapter != null)
                {
                    mAccountsAdapter.notifyDataSetChanged();
                }
            }
            // With no accounts, the adapter and item listener are neither set up nor changed.
            if (result)
            {
                initMyAccounts();
            }
        }


    }

    private class LoginTask extends AsyncTask<Integer, Integer, Short>
    {

        private Context mContext;
        private ProgressDialog mDialog;
        private LibAccount mAccount;

        public LoginTask (Context context, LibAccount account)
        {
            mContext = context;
            this.mAccount = account;
        }

        @Override
        protected Short doInBackground (Integer... params)
        {
            LibDownloader downloader = new LibDownloader(mContext);
            if (mAccount != null)
            {
                if (mAccount.getPlatform() == LibAccount.PLATFORM_TEMP)
                {
                    String mac = null;
                    try
                    {
                        // Failures reading the MAC are ignored, and the next line falls back to
                        // the Android id.
                        mac = LibDeviceInfo.getMac(LibSelectAccountActivity.this);
                    } catch (Exception e1)
                    {

                    }
                    
                    // For example, a null or empty MAC makes the Android id the device id sent to
                    // tempLogin.
                    String deviceId = LibStringUtil.isNullOrEmpty(mac) ? LibDeviceInfo.getAndroidId(LibSelectAccountActivity.this) : mac;
                    LibAccount tempAccount = downloader.tempLogin(deviceId);
                    if (tempAccount != null)
                    {
                        // The returned account is marked as guest so it is listed and re-logged in
                        // as one.
                        tempAccount.setPlatform(LibAccount.PLATFORM_TEMP);
                        LibAccountManager.loginSuc(LibSelectAccountActivity.this, tempAccount);
                        return LibConstants.LOGIN_SUCCESS;
                    }
                    else
                    {
                        // 游客登录失败
                        return LibConstants.LOGIN_FAIL;
                    }

                }
                else
                {
                    // The token is read from the DB by user id. If none is stored, the login fails
                    // at once without a network call.
                    String token = LibDBInstance.getInstance(LibSelectAccountActivity.this).getToken(mAccount.getUserId());
                    if (TextUtils.isEmpty(token))
                    {
                        return LibConstants.LOGIN_FAIL;
                    }
                    // The token is set on the account because checkToken takes the account, not
                    // the token.
                    mAccount.setToken(token);
                    // Success logs in. An invalid token and a connection error fail without touching
                    // the DB. Any other code also fails and flags the stored token as bad.
                    int code = downloader.checkToken(mAccount);
                    if (LibHttpResponseCode.CODE_SUCC == code)
                    {
                        LibAccountManager.loginSuc(LibSelectAccountActivity.this, mAccount);
                        // getUserInfo is given LibPlatform's current account, not mAccount. If
                        // this fetch returns null the task reports a failure even though loginSuc already
                        // ran.
                        LibAccount userInfo = downloader.getUserInfo(LibPlatform.getInstance().getCurrentAccount());
                        if (userInfo != null)
                        {
                            // mAccount is replaced so that the fetched data is what updateAccount
                            // stores.
                            mAccount = userInfo;
                            // 写入
                            LibAccountManager.updateAccount(mContext, mAccount);
                            return LibConstants.LOGIN_SUCCESS;
                        }
                        else
                        {
                            return LibConstants.LOGIN_FAIL;
                        }
                    }
                    // Token错误，需要重新登录
                    else if (LibHttpResponseCode.INVALID_TOKEN == code || LibHttpResponseCode.CONNECTION_ERROR == code)
                    {
                        return LibConstants.LOGIN_FAIL;
                    }
                    else
                    {
                        // 标记Token错误
                        LibDBInstance.getInstance(mContext).setTokenError(mAccount);
                        return LibConstants.LOGIN_FAIL;
                    }
                }
            }
            // A null account fails.
            return LibConstants.LOGIN_FAIL;
        }

        @Override
        protected void onPostExecute (Short success)
        {
            super.onPostExecute(success);
            // The dialog is left alone when the activity is finishing. Otherwise it is dismissed
            // before either outcome is handled.
            if (mDialog != null && mDialog.isShowing() && !isFinishing())
            {
                mDialog.dismiss();
            }

            // The Short result is unboxed and compared with the short constants that
            // doInBackground returns.
            if (success == LibConstants.LOGIN_SUCCESS)
            {

                // 检查登陆用户是否激活状态
                if (!mLibPlatform.getCurrentAccount().getActiveState())
                {
                    Intent activationintent = new Intent(mContext, LibGameActivationActivity.class);
                    // Inactive accounts go to activation. A RESULT_OK from it closes this screen
                    // without calling finishLogin here.
                    startActivityForResult(activationintent, LibConstants.REQUEST_CODE_ACTIVE_GAME);
                }
                else
                {
                    // 已经激活
                    LibPlatformLog.getInstance().uploadOperatorLog(mContext, LibPlatformLog.ACTION_LOGIN);
                    // Success is reported, bind info is requested and this screen closes.
                    // isNormalExit is still true, so onDestroy also calls platformHidden.
                    LibPlatform.getInstance().finishLogin(LibResponseCode.LIB_PLATFORM_LOGIN_SUCCESS);
                    
                    mLibPlatform.getBindInfo(mContext);
                    setResult(RESULT_OK);
                    finishSelf();
                }

            }
            else
            {
                // 跳转到不同的登录页面

                if (mAccount.getPlatform() == LibAccount.PLATFORM_173)
                {

                    // Native accounts reopen the native login with the user name.
                    Intent loginIntent = new Intent(LibSelectAccountActivity.this, LibLoginActivity.class);
                    loginIntent.putExtra(LibConstants.EXTRA_ACCOUNT, mAccount.getUserName());
                    // Uses the same request code as the native entry, so its RESULT_OK goes
                    // through onActivityResult.
                    startActivityForResult(loginIntent, LibConstants.REQUEST_CODE_LIB173LOGIN);
                }
                else if (mAccount.getPlatform() == LibAccount.PLATFORM_TEMP) // 游客登录失败
                {
                    // A failed guest login only shows a retry toast, and the screen stays on this
                    // list.
                    LibToastManager.makeToast(LibSelectAccountActivity.this, "登录失败，请重试");
                }
                else
                // 第三方登录
                {
                    Intent dowebLogin= new Intent(LibSelectAccountActivity.this, LibWebViewLoginActivity.class);
                    // Same extra and request code as loginOtherPlatform, so the result is handled
                    // the same way.
                    dowebLogin.putExtra(LibConstants.EXTRA_PLATEFORM, mAccount.getPlatform());
                    startActivityForResult(dowebLogin, LibConstants.REQUEST_CODE_LIBWEBVIEWLOGIN);
                }

            }

        }

        @Override
        protected void onPreExecute ()
        {
            super.onPreExecute();
            // Each tap creates a new task, so each task gets its own dialog, shown once before
            // doInBackground runs.
            if (mDialog == null)
            {
                mDialog = new ProgressDialog(LibSelectAccountActivity.this);
                mDialog.setMessage("登录中...");
            }
            if (!mDialog.isShowing())
            {
                mDialog.show();
            }
        }
    }

}
