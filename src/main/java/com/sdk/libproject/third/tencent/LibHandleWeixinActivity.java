/*
 * Hands the intent that Weixin sends back to this app to the shared Weixin instance, which calls
 * back into this activity as the event handler. An incoming request shows a toast and closes the
 * screen, while a response is accepted and nothing is done with it.
 */
package com.sdk.libproject.third.tencent;

import android.content.Intent;

import com.sdk.libproject.ui.BaseActivity;
import com.sdk.libproject.util.LibToastManager;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class LibHandleWeixinActivity extends BaseActivity implements
        IWXAPIEventHandler {
    private Weixin mWeixin;

    @Override
    protected void initData(Intent intent) {
        super.initData(intent);

        mWeixin = mLibPlatform.getWeixin();
        mWeixin.handleIntent(intent, this);
    }

    @Override
    protected void initViews() {
        // do nothing
    }

    @Override
    public void onReq(BaseReq req) {
        LibToastManager.makeToast(LibHandleWeixinActivity.this, "微信请求:" + req);

        finishSelf();
    }

    @Override
    public void onResp(BaseResp resp) {
    }
}
