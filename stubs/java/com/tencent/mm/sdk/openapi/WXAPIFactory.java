/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves. It
 * answers as an installed WeChat would and keeps the requests that it was sent. What WeChat passes
 * back to the app comes in the extras named below: a request from WeChat (EXTRA_REQUEST) or the
 * response to a sent message (EXTRA_RESPONSE with EXTRA_ERR_CODE), each holding its transaction.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    public static final String EXTRA_REQUEST = "wx_stand_in_request_transaction";
    public static final String EXTRA_RESPONSE = "wx_stand_in_response_transaction";
    public static final String EXTRA_ERR_CODE = "wx_stand_in_response_err_code";

    /** The API level that the installed WeChat reports: one that shares to moments, unless set. */
    public static int supportApi = 0x21020001;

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
                    // Only recorded in this stub, unlike the real SDK, which passes the request on
                    // to WeChat.
                    SENT.add(req);
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent.hasExtra(EXTRA_REQUEST)) {
                    ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
                    req.transaction = intent.getStringExtra(EXTRA_REQUEST);
                    handler.onReq(req);
                    return true;
                }
                if (intent.hasExtra(EXTRA_RESPONSE)) {
                    SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                    resp.transaction = intent.getStringExtra(EXTRA_RESPONSE);
                    resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                    handler.onResp(resp);
                    return true;
                }
                return false;
            }

            @Override
            public int getWXAppSupportAPI() {
                return supportApi;
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always true in this stub, unlike the real SDK, which checks whether WeChat is
                // installed on the device.
                return true;
            }
        };
    }
}
