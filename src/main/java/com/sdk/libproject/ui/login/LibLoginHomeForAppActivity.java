/*
 * Offers four ways to log in: a native account screen (LibLoginActivity) and three web logins,
 * PWRD, Sina and QQ, which each open LibWebViewLoginActivity with a platform code. Each screen is
 * started for a result. A RESULT_OK closes this screen, and for those two request codes a login
 * success is sent to LibPlatform when it holds a current account. Web logins are refused with a
 * toast while the network reports no connection. Every way this screen is destroyed, including
 * after a successful login, ends with LibPlatform.platformHidden().
 */
package com.sdk.libproject.ui.login;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.LibResponseCode;
import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.net.LibNetworkUtil;
import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.ui.nativeuser.LibLoginActivity;
import com.sdk.libproject.util.LibToastManager;

/**
 * 首页
 */

public class LibLoginHomeForAppActivity extends BaseActivity
{

    /**
     * loginOtherPlatform:use app account login . <br/>
     * 
     * @param platform
     *            --the platform type.
     */
    private void loginOtherPlatform(short platform)
    {
        int networkType = LibNetworkUtil.getInstance(this).getNetworkType();
        // A network type of -1 is taken as offline: only the toast (check the network connection)
        // is shown, and no screen opens.
        if (networkType == -1)
        {
            LibToastManager.makeToast(this, "请检查网络连接");
        }
        else
        {
            Intent webLogin = new Intent(this, LibWebViewLoginActivity.class);
            // The platform is a short, so putExtra stores a short extra, and the web login has to
            // read it back as a short.
            webLogin.putExtra(LibConstants.EXTRA_PLATEFORM, platform);
            // onActivityResult handles a web login and an account login the same way.
            startActivityForResult(webLogin, LibConstants.REQUEST_CODE_LIBWEBVIEWLOGIN);
        }
    }

    @Override
    protected void initData(Intent intent)
    {
        // The incoming intent is not read here.
        setIsSameLayoutBetweenLandAndPort(false);
    }

    @Override
    protected void initViews()
    {
        setContentLayout(getResId("lib_other_login_method", "layout"));
        TextView selfLogin = (TextView) findViewById(getResId("lib_local_login", "id"));
        TextView namePwdLogin = (TextView) findViewById(getResId("lib_pwrd_login", "id"));
        TextView sinaLogin = (TextView) findViewById(getResId("lib_sina_login", "id"));
        TextView qqLogin = (TextView) findViewById(getResId("lib_qq_login", "id"));

        selfLogin.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent localLogin = new Intent(LibLoginHomeForAppActivity.this, LibLoginActivity.class);
                // The native login uses its own request code, which onActivityResult treats like
                // the web login's.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            // Any RESULT_OK closes this screen, whatever the request code. Only the account and web
            // logins also report a login success, when an account is logged in; without one
            // (返回游戏), onDestroy reports the SDK hidden.
            finishSelf();
            switch (requestCode)
            {
            case LibConstants.REQUEST_CODE_LIB173LOGIN:
            case LibConstants.REQUEST_CODE_LIBWEBVIEWLOGIN:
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
    public void onBackPressed()
    {
        // Back closes the screen through finishSelf and sets no result, so only onDestroy's
        // platformHidden follows.
        finishSelf();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Runs on every destroy, so a login success reported in onActivityResult is followed by
        // platformHidden as well.
        LibPlatform.getInstance().platformHidden();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

}
