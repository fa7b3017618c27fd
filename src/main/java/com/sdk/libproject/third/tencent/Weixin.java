/*
 * Wraps the Weixin open API to share a web page link. The constructor creates the API object with
 * the app id and registers it, and keeps that id in a static field that any later instance or
 * setAppId overwrites. sendUrl starts a background task: it downloads an optional icon, shrinks it
 * into a thumbnail, builds a web page message and passes it to the API. The scene comes from the
 * friend flag and from the API level of the installed Weixin app. handleIntent passes intents
 * coming back from Weixin to a caller's event handler.
 */
package com.sdk.libproject.third.tencent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.sdk.libproject.net.LibHttpConnection;
import com.sdk.libproject.net.LibHttpRequest;
import com.sdk.libproject.util.LibLogUtil;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class Weixin {
    private static final String TAG = "Weixin";

    /**
     * Base class for share callbacks whose methods all do nothing by default, so a subclass
     * overrides only the events it cares about.
     */
    public static abstract class ResultListener {
        public enum ERROR {
            SEND_FAIL, WEIXIN_APP_NOT_INSTALLED, DATA_ERROR
        }

        public void onStart() {
        }

        public void onSuccess() {
        }

        public void onError(ERROR errorCode) {
        }

        public void onResp(BaseResp resp) {
        }
    }

    private IWXAPI mAPI;
    private Context mContext;
    /**
     * Static, so every instance shares it; getAppId returns whichever id was set last, or null
     * before any constructor or setAppId call.
     */
    private static String APP_ID = null;
    /**
     * Lowest value of getWXAppSupportAPI at which sharing to moments is offered.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    /**
     * Edge of the square thumbnail in pixels; its square, 22500, is also the pixel count above
     * which an icon is scaled.
     */
    private static final int THUMB_SIZE = 150;

    public Weixin(Context context, String appId) {
        mContext = context;
        APP_ID = appId;

        mAPI = WXAPIFactory.createWXAPI(mContext, APP_ID, true);
        mAPI.registerApp(APP_ID);
    }

    /**
     * Appends the current time in milliseconds to the type, so "abc" at 1000 ms gives "abc1000"; a
     * null type gives only the time digits.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    public static String getAppId() {
        return APP_ID;
    }

    // -1 when sharing to moments is requested but the installed Weixin is below the supported
    // version
    private int getScene(boolean isShareToFriend) {
        int scene;
        if (!isShareToFriend && !isShareToCommunitySupported()) {
            scene = -1;
        } else {
            scene = isShareToFriend ? SendMessageToWX.Req.WXSceneSession
                    : SendMessageToWX.Req.WXSceneTimeline;
        }
        return scene;
    }

    /**
     * Only success is logged; when the API returns false the request is dropped without any
     * report.
     */
    private void sendReq(BaseReq req) {
        if (mAPI.sendReq(req)) {
            LibLogUtil.v(TAG, "sendReq success");
        }
    }

    public static void setAppId(String appId) {
        APP_ID = appId;
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return mAPI.handleIntent(intent, handler);
    }

    /**
     * True when the installed app reports an API level at or above the moments threshold.
     */
    public boolean isShareToCommunitySupported() {
        boolean shareToCommunitySupported = false;
        int wxppSdkVersion = mAPI.getWXAppSupportAPI();
        if (wxppSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
            shareToCommunitySupported = true;
        }
        return shareToCommunitySupported;
    }

    public boolean isWeixinAppInstalled() {
        return mAPI.isWXAppInstalled();
    }

    /**
     * Returns at once; the work runs on an AsyncTask and no result is reported back to the caller.
     */
    public void sendUrl(String url, String title, String summary,
            String iconUrl, boolean isShareToFriend) {
        new SendUrlTask(url, title, summary, iconUrl, isShareToFriend)
                .execute();
    }

    /**
     * Inner class, so it uses the outer instance's context, buildTransaction, getScene and
     * sendReq.
     */
    public class SendUrlTask extends AsyncTask<String, Integer, Void> {
        String mUrl;
        String mTitle;
        String mSummary;
        String mIconUrl;
        boolean isShareToFriend;

        public SendUrlTask(String url, String title, String summary,
                String imgUrl, boolean isAppInvokeWeixinShare) {
            mUrl = url;
            mTitle = title;
            mSummary = summary;
            mIconUrl = imgUrl;
            isShareToFriend = isAppInvokeWeixinShare;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Any exception during the download, decode or send ends the task silently, so nothing
            // reaches Weixin and the caller is not told.
            try {
                byte[] thumbData = null;
                // With no icon URL the message goes out without a thumbnail; the download waits at
                // most 5 seconds to connect and 5 seconds to read.
                if (mIconUrl != null) {
                    LibHttpRequest libHttpRequest = new LibHttpRequest(
                            mContext, mIconUrl, LibHttpRequest.METHOD_GET, null);
                    libHttpRequest.setConnectTimeOut(5000);
                    libHttpRequest.setReadTimeOut(5000);
                    LibHttpConnection h = new LibHttpConnection();
                    thumbData = h.getByteArray(libHttpRequest);
                }

                final WXWebpageObject webPageObj = new WXWebpageObject();
                webPageObj.webpageUrl = mUrl;

                // When the page object fails its own argument check, no request is built or sent.
                if (webPageObj.checkArgs()) {
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = webPageObj;

                    if (thumbData != null) {
                        // BitmapFactory returns null for bytes it cannot decode; the getWidth call
                        // below then throws, and the catch ends the task without sending.
                        Bitmap thumb = BitmapFactory.decodeByteArray(thumbData,
                                0, thumbData.length);

                        final int w = thumb.getWidth();
                        final int h = thumb.getHeight();

                        boolean needscale = false;
                        // A 200x200 icon (40000 pixels) is scaled to 150x150, and 150x150 or
                        // 100x200 is kept. Scaling is always to a square, so the aspect ratio is
                        // not kept.
                        if (w * h > THUMB_SIZE * THUMB_SIZE) {
                            needscale = true;
                        }
                        Bitmap thumbBmp = needscale ? Bitmap
                                        .createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE,
                                                true) : thumb;
                        msg.setThumbImage(thumbBmp);
                    }
                    msg.title = mTitle;
                    msg.description = mSummary;

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The page URL is the transaction prefix, so each share of the same link still
                    // gets a distinct id from the time suffix.
                    req.transaction = buildTransaction(mUrl);
                    req.message = msg;
                    // -1 when moments sharing was asked for but the installed app is below the
                    // supported level.
                    req.scene = getScene(isShareToFriend);

                    sendReq(req);
                }
            } catch (Exception e) {
            }
            return null;
        }
    }
}
