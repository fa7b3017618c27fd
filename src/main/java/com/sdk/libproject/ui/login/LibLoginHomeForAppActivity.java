package com.sdk.libproject.ui.login;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sdk.libproject.LibPlatform;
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
        // getNetworkType() returning -1 is treated as no connection, so the web login screen is
        // not opened and only a toast is shown.
        int networkType = LibNetworkUtil.getInstance(this).getNetworkType();
        if (networkType == -1)
        {
            LibToastManager.makeToast(this, "请检查网络连接");
        }
        else
        {
            Intent sinaLogin = new Intent(this, LibWebViewLoginActivity.class);
            // The extra key is spelled "plateform". LibSelectAccountActivity puts the platform
            // under the same key, so both must change together.
            sinaLogin.putExtra("plateform", platform);
            // Request code 1 marks a web-platform login. onActivityResult handles codes 1 and 2
            // the same way.
            startActivityForResult(sinaLogin, 1);
        }
    }

    @Override
    protected void initData(Intent intent)
    {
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
                startActivityForResult(localLogin, 2);
            }
        });

        namePwdLogin.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // These platform codes (3, 2, 1) are the same values LibMyAccountsAdapter maps to
                // the pwrd, sina and qq tip icons.
                loginOtherPlatform((short) 3);
            }
        });

        sinaLogin.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                loginOtherPlatform((short) 2);
            }
        });

        qqLogin.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                loginOtherPlatform((short) 1);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            // Any RESULT_OK closes this screen, whatever the request code. Only codes 1 and 2 also
            // report finishLogin(1), when an account is logged in; without one (返回游戏),
            // onDestroy reports the SDK hidden.
            finishSelf();
            switch (requestCode)
            {
            case 2:
            case 1:
            {
                if (LibPlatform.getInstance().getCurrentAccount() != null)
                {
                    LibPlatform.getInstance().finishLogin(1);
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
        finishSelf();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // platformHidden() runs on every destroy here. LibSelectAccountActivity skips it when it
        // hands over to another login screen.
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
