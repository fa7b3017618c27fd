/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves. It
 * answers as an installed WeChat would and keeps the requests that it was sent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    /** The API level that the installed WeChat reports: one that shares to moments. */
    public static final int SUPPORT_API = 0x21020001;

    /** Every request that any created API has sent, oldest first. */
    public static final List<BaseReq> SENT = new ArrayList<BaseReq>();

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String mRegistered;

            @Override
            public boolean registerApp(String id) {
                mRegistered = id;
                return id != null;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (mRegistered == null || req == null) {
                    return false;
                }
                synchronized (SENT) {
                    SENT.add(req);
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }

            @Override
            public int getWXAppSupportAPI() {
                return SUPPORT_API;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }
        };
    }
}
