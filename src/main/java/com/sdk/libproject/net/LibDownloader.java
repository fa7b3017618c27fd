/*
 * Builds and sends the SDK's HTTP requests for accounts, payment records, social sharing, forum
 * features and logging, and hands the response bodies to LibJsonHelper for parsing. Most public
 * methods fill a parameter map and add credentials in one of three ways: putCommonParams with a
 * getSign signature, setGeneralParams for forum calls, or setBindGeneralParams for bind and share
 * calls. They then send it with getPostResultContent or getGetResultContent. Both of these go
 * through getResultContent, which adds Host and forum Cookie headers and plugs in encodeParame as
 * the form encoder before the shared LibHttpConnection makes the call. Multipart uploads and
 * downloadBytes call the connection directly and skip that step. Account, app id, app key, channel
 * and forum session are read from the LibPlatform singleton on every call, so they must be set up
 * before any request is made.
 */
package com.sdk.libproject.net;

import android.content.Context;
import android.text.TextUtils;

import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.bean.LibBaseResult;
import com.sdk.libproject.bean.LibComment;
import com.sdk.libproject.bean.LibForumAccount;
import com.sdk.libproject.bean.LibForumInformation;
import com.sdk.libproject.bean.LibMainForum;
import com.sdk.libproject.bean.LibOrderResult;
import com.sdk.libproject.bean.LibPayRecord;
import com.sdk.libproject.bean.LibSubject;
import com.sdk.libproject.loginfo.LibLogParams;
import com.sdk.libproject.loginfo.LibPlatformLog;
import com.sdk.libproject.util.LibCipher;
import com.sdk.libproject.util.LibFileManager;
import com.sdk.libproject.util.LibMd5Util;
import com.sdk.libproject.util.LibStringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Every public method waits for the response and returns the body or a parsed value. Because
 * Android does not allow network access on the main thread, callers must run these methods on a
 * worker thread.
 */
public class LibDownloader {
    /**
     * Used to build each LibHttpRequest and to look up the forum account for cookies and parsing.
     */
    private Context mContext;
    /**
     * One connection object is shared by every request this downloader sends, including the
     * multipart uploads that skip getResultContent.
     */
    private LibHttpConnection mHttpConnection;

    public LibDownloader(Context context) {
        // Keeps the application context rather than the caller's context, so a long-lived
        // downloader does not hold on to a shorter-lived Activity.
        this.mContext = context.getApplicationContext();
        this.mHttpConnection = new LibHttpConnection();
    }

    /**
     * Shared body of bindPhoneNumber and checkPhoneAuthcode. Both send the same signed request to
     * CHECK_PHONE_VERIFICATION and differ only in bind_flag. The result is null when the response
     * is empty; otherwise it is the message LibJsonHelper extracts.
     */
    private String checkPhoneAuthcode(LibAccount account, String phoneNumber, String authcode, boolean isBindPhone) {
        long timeStamp = System.currentTimeMillis() / 1000;
        HashMap<String, String> params = putCommonParams(timeStamp, getSign(account.getUserId(),
                LibPlatform.getInstance().getAppId(), account.getToken(), timeStamp, LibPlatform.getInstance().getAppKey()));
        params.put(LibDownloadParams.REQUEST_PARAM_ACCESS_TOKEN, account.getToken());
        params.put(LibDownloadParams.REQUEST_PARAM_USERID, Integer.toString(account.getUserId()));
        params.put(LibDownloadParams.REQUEST_PARAM_MOBILE_NUMBER, phoneNumber);
        params.put(LibDownloadParams.REQUEST_PARAM_VERIFICATION_CODE, authcode);
        // Boolean.toString gives the literal "true" or "false", so the server receives a textual
        // flag and not 1 or 0.
        params.put("bind_flag", Boolean.toString(isBindPhone));

        // The old number is sent only when the account already has one. Because encodeParame drops
        // empty values anyway, an empty phone would never reach the server either way.
        if(!TextUtils.isEmpty(account.getPhone())) {
            params.put("old_mobile_number", account.getPhone());
        }

        String content = getPostResultContent(LibDownloadParams.CHECK_PHONE_VERIFICATION, params);

        // An empty or null body counts as a failed call, and the caller sees null instead of a
        // parsed message.
        return LibStringUtil.isNullOrEmpty(content) ? null : LibJsonHelper.getResultMessage(content);
    }

    /**
     * Turns the map into an application/x-www-form-urlencoded string such as "a=1&b=x%20y". Only
     * values are URL-encoded, so keys must already be safe to send. Entries are joined in HashMap
     * iteration order, which is unspecified; this is harmless because signatures are computed from
     * the values, not from this string. A null map gives null.
     */
    private String encodeParame(Map<String, String> params, String encode) throws UnsupportedEncodingException {
        if (params == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // A null or empty charset name falls back to LibHttpRequest.DEFAULT_ENCODE, so callers can
        // pass "" safely.
        if(LibStringUtil.isNullOrEmpty(encode)) {
            encode = LibHttpRequest.DEFAULT_ENCODE;
        }

        Iterator<String> keys = params.keySet().iterator();
        // The loop only ends through the return below, once the iterator is exhausted.
        while(true) {
            // For an empty map, or one whose values are all null or empty, nothing was appended
            // and the result is "". Example: {a:"1", b:""} builds "a=1&", and trimming gives
            // "a=1".
            if (!keys.hasNext()) {
                // drop the trailing '&'
                if (builder.length() > 1) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                return builder.toString();
            }
            String key = keys.next();
            String value = params.get(key);
            // Keys whose value is null or empty are left out entirely. For example,
            // setBindGeneralParams with no account puts token "", and that key never reaches the
            // server.
            if(!LibStringUtil.isNullOrEmpty(value)) {
                builder.append(key).append("=").append(URLEncoder.encode(value, encode)).append("&");
            }
        }
    }

    /**
     * Example: getForumUrl("mythread") gives BBS_URL + "?module=mythread". The module is inserted
     * without encoding, and BBS_URL is assumed to carry no query string of its own, because a
     * second '?' would be appended.
     */
    private String getForumUrl(String module) {
        return String.format("%s?module=%s", LibDownloadParams.BBS_URL, module);
    }

    /**
     * Builds the fields common to both log uploads. The params argument must not be null, because
     * its getters are called directly. A missing account falls back to the platform's current
     * account.
     */
    private HashMap<String, String> getGeneralLogParams(LibLogParams params, LibAccount account) {
        HashMap<String, String> logParams = new HashMap<String, String>(11);
        if (account == null) {
            account = LibPlatform.getInstance().getCurrentAccount();
        }

        // A missing account and the user id -1 are both reported as user id 0, so the server never
        // receives -1.
        logParams.put(LibDownloadParams.REQUEST_PARAM_USERID, Integer.toString(account != null &&
                account.getUserId() != -1 ? account.getUserId() : 0));
        logParams.put(LibDownloadParams.REQUEST_PARAM_APPID, Integer.toString(LibPlatform.getInstance().getAppId()));
        logParams.put("public", Integer.toString(LibPlatform.getInstance().getChannelId()));
        // Empty device fields are sent as the four-letter string "null". This keeps every key
        // present, since encodeParame would otherwise drop empty values.
        logParams.put("app_version", TextUtils.isEmpty(params.getAppVersion()) ?
                "null" : params.getAppVersion());
        logParams.put("device_id", TextUtils.isEmpty(params.getDeviceId()) ?
                "null" : params.getDeviceId());
        logParams.put(LibDownloadParams.REQUEST_PARAM_MAC, TextUtils.isEmpty(params.getMac()) ?
                "null" : params.getMac());
        logParams.put("extid", TextUtils.isEmpty(params.getExtid()) ?
                "null" : params.getExtid());
        logParams.put("device_type", "android");
        logParams.put("device_model", TextUtils.isEmpty(params.getDeviceModel()) ?
                "null" : params.getDeviceModel());
        logParams.put("device_sys", TextUtils.isEmpty(params.getDeviceSys()) ?
                "null" : params.getDeviceSys());
        logParams.put("device_carrier", TextUtils.isEmpty(params.getDeviceCarrier()) ?
                "null" : params.getDeviceCarrier());
        logParams.put("breakout", Integer.toString(params.getBreakout()));
        // Always the string "null" on Android.
        logParams.put("idfa", "null");

        return logParams;
    }

    /**
     * GET with no timeout overrides and the default charset.
     */
    private String getGetResultContent(String httpUrl, HashMap<String, String> params) {
        return getResultContent(httpUrl, params, -1, -1, LibHttpRequest.DEFAULT_ENCODE, LibHttpRequest.METHOD_GET);
    }

    /**
     * POST with no timeout overrides and the default charset. Most calls in this class go through
     * here.
     */
    private String getPostResultContent(String httpUrl, HashMap<String, String> params) {
        return getResultContent(httpUrl, params, -1, -1, LibHttpRequest.DEFAULT_ENCODE, LibHttpRequest.METHOD_POST);
    }

    /**
     * Single path for every non-multipart text request. It builds the request, decides the extra
     * headers from the URL text, sets the encoder and timeouts, and returns the body from
     * LibHttpConnection.getContent. A timeout of -1, which the two wrappers above always pass,
     * leaves the request's own default in place.
     */
    private String getResultContent(String action, HashMap<String, String> params, int connectTimeOut, int readTimeOut,
                                    final String encode, short method) {
        LibHttpRequest request = new LibHttpRequest(this.mContext, action, method, params);
        HashMap<String, String> headerParams = new HashMap<String, String>();
        // For URLs that name certain fixed server addresses, a Host header with the matching host
        // name is added. This check does not depend on the forum branch below.
        if (action.contains("203.0.113.10")) {
            headerParams.put("Host", "user.sdkhost.example");
        }
        // Forum requests are recognised by BBS_HOST appearing anywhere in the URL string, not by
        // parsing the host.
        if (action.contains(LibDownloadParams.BBS_HOST)) {
            if(action.contains("10.2.26.185")) {
                headerParams.put("Host", "testbbs.sdkhost.example");
            } else if(action.contains("10.2.26.147")) {
                headerParams.put("Host", "yinzheng.sdkhost.example");
            }

            // The forum session cookie is attached only when a forum account exists and has a
            // non-empty cookie. Forum calls made before loginBbs therefore go out without one.
            LibForumAccount forumAccount = LibPlatform.getInstance().getForumAccount(this.mContext);
            if (forumAccount != null && !TextUtils.isEmpty(forumAccount.getCookie())) {
                headerParams.put("Cookie", LibPlatform.getInstance().getForumAccount(this.mContext).getCookie());
            }
        }
        request.setHeaderParams(headerParams);
        // The anonymous encoder captures encode, which is why that parameter is final. If the
        // charset is unsupported, it prints the stack trace and returns "", so the request body is
        // empty instead of the call failing.
        request.setParamEncoder(new LibHttpRequest.ParamEncoder() {
            public String encodeParames(Map<String, String> params) {
                try {
                    return LibDownloader.this.encodeParame(params, encode);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return "";
                }
            }
        });

        // Only non-negative values are applied, so -1 means "keep the request default".
        if (connectTimeOut > -1) {
            request.setConnectTimeOut(connectTimeOut);
        }
        if (readTimeOut > -1) {
            request.setReadTimeOut(readTimeOut);
        }
        return this.mHttpConnection.getContent(request);
    }

    /**
     * Signature: MD5 of the five values joined with no separators. Example: userId 42, appId 7,
     * token "abc", timeStamp 1000, appKey "K" gives md5("427abc1000K"). Locale.US keeps %d as
     * ASCII digits on any device locale, so client and server hash the same text.
     */
    private String getSign(long userId, int appId, String token, long timeStamp, String appKey) {
        return LibMd5Util.md5(String.format(Locale.US, "%d%d%s%d%s", userId, appId, token, timeStamp, appKey));
    }

    /**
     * Returns a new map holding the timestamp, app id, channel id and the signature that was
     * passed in. The caller must compute the signature with the same timeStamp, or the server's
     * check cannot match.
     */
    private HashMap<String, String> putCommonParams(long timeStamp, String sign) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(LibDownloadParams.REQUEST_PARAM_T, Long.toString(timeStamp));
        params.put(LibDownloadParams.REQUEST_PARAM_APPID, Integer.toString(LibPlatform.getInstance().getAppId()));
        params.put(LibDownloadParams.REQUEST_PARAM_CHANNELID, Integer.toString(LibPlatform.getInstance().getChannelId()));
        params.put(LibDownloadParams.REQUEST_PARAM_SIGN, sign);

        return params;
    }

    /**
     * Credentials for bind and share calls use the camelCase keys userId, token and appId, with no
     * timestamp or signature. With no current account, userId is sent as "0" and the empty token
     * is dropped by encodeParame.
     */
    private void setBindGeneralParams(HashMap<String, String> params) {
        long userId = 0;
        String userToken = "";
        LibAccount account = LibPlatform.getInstance().getCurrentAccount();
        if (account != null) {
            userId = account.getUserId();
            userToken = account.getToken();
        }

        params.put("userId", Long.toString(userId));
        params.put("token", userToken);
        params.put("appId", Integer.toString(LibPlatform.getInstance().getAppId()));
    }

    /**
     * Adds user id, timestamp, token, app id, channel id and signature from the current account.
     * With no account it adds nothing, and the request goes out without credentials. Callers run
     * it after their own puts, so these keys overwrite any earlier entry with the same name.
     */
    private void setGeneralParams(HashMap<String, String> params) {
        LibAccount account = LibPlatform.getInstance().getCurrentAccount();
        if (account != null) {
            int userId = account.getUserId();
            String token = account.getToken();
            params.put(LibDownloadParams.REQUEST_PARAM_USERID, Long.toString(userId));
            long timeStamp = System.currentTimeMillis() / 1000;
            params.put(LibDownloadParams.REQUEST_PARAM_T, Long.toString(timeStamp));
            params.put(LibDownloadParams.REQUEST_PARAM_ACCESS_TOKEN, token);
            params.put(LibDownloadParams.REQUEST_PARAM_APPID, Integer.toString(LibPlatform.getInstance().getAppId()));
            params.put(LibDownloadParams.REQUEST_PARAM_CHANNELID, Integer.toString(LibPlatform.getInstance().getChannelId()));
            // The signature uses the same timeStamp that was just put under REQUEST_PARAM_T.
            // Reading the clock again here could make the two values differ by a second.
            params.put(LibDownloadParams.REQUEST_PARAM_SIGN, getSign(userId, LibPlatform.getInstance().getAppId(),
                    token, timeStamp, LibPlatform.getInstance().getAppKey()));
        }
    }

    /**
     * Sends an activation code for the current account and returns the raw response body. It
     * returns "" when nobody is logged in, so callers must handle both "" and a possible null or
     * empty body from the connection.
     */
    public String activeGame(String code) {
        LibAccount account = LibPlatform.getInstance().getCurrentAccount();
        if (account == null) {
            return "";
        }

        // Seconds since the epoch, the same unit every signature in this class uses.
        long timestramp = System.currentTimeMillis() / 1000;
        HashMap<String, String> params = putCommonParams(timestramp,
                getSign(account.getUserId(),
                        LibPlatform.getInstance().getAppId(),
                        account.getToken(),
                        timestramp,
                        LibPlatform.getInstance().getAppKey()));

        params.put(LibDownloadParams.REQUEST_PARAM_ACCESS_TOKEN, account.getToken());
        params.put(LibDownloadParams.REQUEST_PARAM_USERID, Integer.toString(account.getUserId()));
        params.put("code", code);

        return getPostResultContent(LibDownloadParams.ACTIVE_GAME, params);
    }

    /**
     * Checks the email verification code and binds the new address. The previous address is sent
     * as old_email only if the account has one. Returns the parsed message, or null on an empty
     * response.
     */
    public String bindEmail(LibAccount account, String newEmail, String authcode) {
        long timeStamp = System.currentTimeMillis() / 1000;
        HashMap<String, String> params = putCommonParams(timeStamp, getSign(account.getUserId(),
                LibPlatform.getInstance().getAppId(), account.getToken(), timeStamp, LibPlatform.getInstance().getAppKey()));
        params.put(LibDownloadParams.REQUEST_PARAM_ACCESS_TOKEN, account.getToken());
        params.put(LibDownloadParams.REQUEST_PARAM_USERID, Integer.toString(account.getUserId()));
        params.put(LibDownloadParams.REQUEST_PARAM_EMAIL, newEmail);
        params.put(LibDownloadParams.REQUEST_PARAM_VERIFICATION_CODE, authcode);

        if(!TextUtils.isEmpty(account.getEmail())) {
            params.put("old_email", account.getEmail());
        }

        String content = getPostResultContent(LibDownloadParams.CHECK_EMAIL_VERIFICATION, params);

        return LibStringUtil.isNullOrEmpty(content) ? null : LibJsonHelper.getResultMessage(content);
    }

    /**
     * Bind variant: bind_flag is sent as "true".
     */
    public String bindPhoneNumber(LibAccount account, String phoneNumber, String authcode) {
        return checkPhoneAuthcode(account, phoneNumber, authcode, true);
    }

    /**
     * Removes a thread from the forum favourites. The formhash comes from the forum account, so
     * loginBbs must have produced one first. Returns the forum result message, or null on an empty
     * response.
     */
    public String cancelCollection(int themeId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("favorite", Integer.toString(themeId));
        params.put("formhash", LibPlatform.getInstance().getForumAccount(this.mContext).getFormhash());
        params.put("delfavorite", "true");
        // Runs last so the signed credentials are added after the request-specific fields.
        setGeneralParams(params);

        String content = getPostResultContent(getForumUrl("canfavthread"), params);

        return TextUtils.isEmpty(content) ? null : LibJsonHelper.getForumResultMessage(content, null, this.mContext);
    }

    /**
     * Checks an email code without a logged-in user. The signature joins appId, email, code,
     * timestamp and appKey in that order, so the server must rebuild the same sequence.
     */
    public String checkEmailCaptchaWithoutLogin(String email, String authCode) {
        long timeStamp = System.currentTimeMillis() / 1000;
        HashMap<String, String> params = putCommonParams(timeStamp, LibMd5Util.md5(String.format(Locale.US, "%d%s%s%d%s",
                LibPlatform.getInstance().getAppId(), email, authCode, timeStamp, LibPlatform.getInstance().getAppKey())));
        params.put(LibDownloadParams.REQUEST_PARAM_EMAIL, email);
        params.put(LibDownloadParams.REQUEST_PARAM_VERIFICATION_CODE, authCode);

        String content = getPostResultContent(LibDownloadParams.CHECK_EMAIL_CAPTCHA, params);

        return LibStringUtil.isNullOrEmpty(content) ? null : LibJsonHelper.getResultMessage(content);
    }

    /**
     * Unsigned request: only the phone number is sent. Returns the parsed message, or null on an
     * empty body.
     */
    public String checkPhone(String phoneNumber) {
        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put("phone", phoneNumber);

        String content = getPostResultContent(LibDownloadParams.CHECK_PHONE, params);

        return LibStringUtil.isNullOrEmpty(content) ? null : LibJsonHelper.getResultMessage(content);
    }

    /**
     * Verify-only variant: bind_flag is sent as "false".
     */
    public String checkPhoneAuthcode(LibAccount account, String phoneNumber, String authcode) {
        return checkPhoneAuthcode(account, phoneNumber, authcode, false);
    }

    /**
     * Unsigned check of a registration SMS code. The keys are phone and captcha.
     */
    public String checkRegisterAuthcode(String phoneNumber, String authCode) {
        HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("phone", phoneNumber);
        params.put("captcha", authCode);

        String content = getPostResultContent(LibDownloadParams.CHECK_REGISTER_VERIFICATION, params);

        return LibStringUtil.isNullOrEmpty(content) ? null : LibJsonHelper.getResultMessage(content);
    }

    /**
     * Returns false both when the server says no reminder and when the response is empty. Callers
     * cannot tell a failed call from a negative answer.
     */
    public boolean checkRemindTip(LibAccount account) {
        long timeStamp = System.currentTimeMillis() / 1000;
        HashMap<String, String> params = putCommonParams(timeStamp, getSign(account.getUserId(),
                LibPlatform.getInstance().getAppId(), account.getToken(), timeStamp, LibPlatform.getInstance().getAppKey()));
        params.put(LibDownloadParams.REQUEST_PARAM_ACCESS_TOKEN, account.getToken());
        params.put(LibDownloadParams.REQUEST_PARAM_USERID, Integer.toString(account.getUserId()));

        String content = getPostResultContent(LibDownloadParams.CHECK_REMIND, params);

        return LibStringUtil.isNullOrEmpty(content) ? false : LibJsonHelper.checkRemind(content);
    }

    /**
     * Validates the account token with a GET request. The camelCase userId, appId and token are
     * sent alongside the common signed fields. An empty response maps to
     * LibHttpResponseCode.CONNECTION_ERROR, so callers can tell network failure apart from server
     * result codes.
     */
    public int checkToken(LibAccount account) {
        long timeStamp = System.currentTimeMillis() / 1000;
        HashMap<String, String> params = putCommonParams(timeStamp, getSign(account.getUserId(),
                LibPlatform.getInstance().getAppId(), account.getToken(), timeStamp, LibPlatform.getInstance().getAppKey()));
        params.put("token", account.getToken());
        params.put("appId", Integer.toString(LibPlatform.getInstance().getAppId()));
        params.put("userId", Integer.toString(account.getUserId()));

        String content = getGetResultContent(LibDownloadParams.CHECK_TOKEN, params);

        return LibStringUtil.isNullOrEmpty(content) ? LibHttpResponseCode.CONNECTION_ERROR : LibJsonHelper.getResultCode(content);
    }

    /**
     * Unsigned availability check for a user name. Returns the parsed message, or null on an empty
     * body.
     */
    public String checkUserName(String userName) {
        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put("username", userName);

        String content = getPostResultContent(LibDownloadParams.CHECK_USERNAME, params);

        return LibStringUtil.isNullOrEmpty(content) ? null : LibJsonHelper.getResultMessage(content);
    }

    /**
     * Adds a thread to the forum favourites. The formhash and forum session rules are the same as
     * in cancelCollection.
     */
    public String collectTheme(int themeId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", Integer.toString(themeId));
        params.put("formhash", LibPlatform.getInstance().getForumAccount(this.mContext).getFormhash());
        params.put("favoritesubmit", "true");
        setGeneralParams(params);

        String content = getPostResultContent(getForumUrl("favthread"), params);

        return TextUtils.isEmpty(content) ? null : LibJsonHelper.getForumResultMessage(content, null, this.mContext);
    }

    /**
     * Plain GET with no parameters, extra headers or custom encoder. It skips getResultContent, so
     * no Host or Cookie header is added.
     */
    public byte[] downloadBytes(String action) {
        return this.mHttpConnection.getByteArray(new LibHttpRequest(this.mContext, action, LibHttpRequest.METHOD_GET, null));
    }

    /**
     * Returns the raw bind-info body and leaves parsing to the caller.
     */
    public String getBindInfo() {
        HashMap<String, String> params = new HashMap<String, String>(10);
        setBindGeneralParams(params);

        return getPostResultContent(LibDownloadParams.GET_BIND_INFO, params);
    }

    /**
     * isUp selects ascending order, otherwise descending. Returns the raw thread body for the
     * caller to parse.
     */
    public String getCommentList(int themeId, int pageNum, boolean isUp) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tid", Integer.toString(themeId));
        params.put("page", Integer.toString(pageNum));
        params.put("ordertype", Integer.toString(isUp ? LibDownloadParams.ORDER_TYPE_ASC : LibDownloadParams.ORDER_TYPE_DESC));
        setGeneralParams(params);

        return getPostResultContent(getForumUrl("viewthread"), params);
    }

    /**
     * Fetches a forum profile by uid and parses it with the context, or returns null on an empty
     * body.
     */
    public LibForumInformation getForumInfo(int uid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", Integer.toString(uid));
        setGeneralParams(params);

        String content = getPostResultContent(getForumUrl("profile"), params);

        return TextUtils.isEmpty(content) ? null : LibJsonHelper.getForumInformation(content, this.mContext);
    }

    /**
     * Sends the same request as getNormalThemeList ("nosticky" threads) but returns the parsed
     * LibMainForum instead of the raw body.
     */
    public LibMainForum getMainForum(String fid, int page) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fid", fid);
        params.put("page", Integer.toString(page));
        params.put("ac", "nosticky");
        setGeneralParams(params);

        String content = getPostResultContent(getForumUrl("forumdisplay"), params);

        return TextUtils.isEmpty(content) ? null : LibJsonHelper.getMainForum(content, this.mContext);
    }

    /**
     * Same request as getMainForum, returned unparsed.
     */
    public String getNormalThemeList(String fid, int page) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fid", fid);
        params.put("page", Integer.toString(page));
        params.put("ac", "nosticky");
        setGeneralParams(params);

        return getPostResultContent(getForumUrl("forumdisplay"), params);
    }

    /**
     * The whole request, including any credentials, is encoded in the URL built by getOrderUrl, so
     * params is null. The raw body is passed to the parser even if it is empty.
     */
    public LibOrderResult getOrderResult(LibAccount account, int pricePoint) {
        return LibJsonHelper.getOrderResult(getGetResultContent(LibDownloadParams.getOrderUrl(account, pricePoint), null));
    }

    /**
     * Fetches the signed payment history, or returns null on an empty body.
     */
    public ArrayList<LibPayRecord> getPayRecord(LibAccount account) {
        long timeStamp = System.currentTimeMillis() / 1000;
        HashMap<String, String> params = putCommonParams(timeStamp, getSign(account.getUserId(),
                LibPlatform.getInstance().getAppId(), account.getToken(), timeStamp, LibPlatform.getInstance().getAppKey()));
        params.put(LibDownloadParams.REQUEST_PARAM_ACCESS_TOKEN, account.getToken());
        params.put(LibDownloadParams.REQUEST_PARAM_USERID, Integer.toString(account.getUserId()));

        String content = getPostResultContent(LibDownloadParams.PAY_RECORD, params);

        return LibStringUtil.isNullOrEmpty(content) ? null : LibJsonHelper.getPayRecord(content);
    }

    /**
     * Page of the user's favourite threads, returned as the raw body.
     */
    public String getPersionCollection(int pageNum) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", Integer.toString(pageNum));
        setGeneralParams(params);

        return getPostResultContent(getForumUrl("myfavthread"), params);
    }

    /**
     * Page of the user's own threads, returned as the raw body.
     */
    public String getPersionTheme(int pageNum) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", Integer.toString(pageNum));
        setGeneralParams(params);

        return getPostResultContent(getForumUrl("mythread"), params);
    }

    /**
     * Requests the quote content for replying to post pid in thread tid. It returns the parsed
     * field map to merge into a reply, for example as replyTheme's rparams, or null on an empty
     * body.
     */
    public HashMap<String, String> getReplyNotice(int fid, int tid, int pid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fid", Integer.toString(fid));
        params.put("tid", Integer.toString(tid));
        params.put("infloat", "1");
        params.put("inajax", "1");
        params.put("hanglekey", "reply");
        params.put("repquote", Integer.toString(pid));
        setGeneralParams(params);

        String content = getPostResultContent(getForumUrl("getreplycontent"), params);

        return TextUtils.isEmpty(content) ? null : LibJsonHelper.getReplyNotice(content, this.mContext);
    }

    /**
     * Same request as getNormalThemeList, but with ac set to "sticky".
     */
    public String getStickyThemeList(String fid, int page) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fid", fid);
        params.put("page", Integer.toString(page));
        params.put("ac", "sticky");
        setGeneralParams(params);

        return getPostResultContent(getForumUrl("forumdisplay"), params);
    }

    /**
     * Same forumdisplay request without an ac value, parsed into a list of LibSubject; null on an
     * empty body.
     */
    public ArrayList<LibSubject> getSubjects(String fid, int pageNum) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fid", fid);
        params.put("page", Integer.toString(pageNum));
        setGeneralParams(params);

        String content = getPostResultContent(getForumUrl("forumdisplay"), params);

        return TextUtils.isEmpty(content) ? null : LibJsonHelper.getSubjects(content, this.mContext);
    }

    /**
     * Thread categories for a forum id, returned as the raw body.
     */
    public String getThemeType(int fid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fid", Integer.toString(fid));
        setGeneralParams(params);

        return getPostResultContent(getForumUrl("getthreadtype"), params);
    }

    /**
     * Refreshes account details with a signed request and parses them into a new LibAccount; null
     * on an empty body.
     */
    public LibAccount getUserInfo(LibAccount account) {
        long timeStamp = System.currentTimeMillis() / 1000;
        HashMap<String, String> params = putCommonParams(timeStamp, getSign(account.getUserId(),
                LibPlatform.getInstance().getAppId(), account.getToken(), timeStamp, LibPlatform.getInstance().getAppKey()));
        params.put(LibDownloadParams.REQUEST_PARAM_USERID, Integer.toString(account.getUserId()));
        params.put(LibDownloadParams.REQUEST_PARAM_ACCESS_TOKEN, account.getToken());

        String content = getPostResultContent(LibDownloadParams.GET_USER_INFO, params);

        return TextUtils.isEmpty(content) ? null : LibJsonHelper.getLoginAccount(content);
    }

    /**
     * Logs in with an encrypted account name and password and returns the raw response body. The
     * app key must be at least 16 characters long, or substring throws
     * StringIndexOutOfBoundsException.
     */
    public String login(String userName, String pwd) {
        String key = LibPlatform.getInstance().getAppKey();
        // the last 16 characters of the app key serve as the cipher key
        String publicKey = key.substring(key.length() - 16, key.length());
        // Both fields are encrypted with that key and then Base64-encoded, so they can travel as
        // form values.
        String newAccount = LibCipher.base64Encode(LibCipher.encrypt(userName, publicKey));
        String newPwd = LibCipher.base64Encode(LibCipher.encrypt(pwd, publicKey));

        long timeStramp = System.currentTimeMillis() / 1000;
        // The signature covers the encrypted account and password, not the plain text, followed by
        // appId, timestamp and appKey.
        HashMap<String, String> params = putCommonParams(timeStramp, LibMd5Util.md5(String.format(Locale.US, "%s%s%d%d%s",
                newAccount, newPwd, LibPlatform.getInstance().getAppId(), timeStramp, LibPlatform.getInstance().getAppKey())));
        params.put(LibDownloadParams.REQUEST_PARAM_ACCOUNT, newAccount);
        params.put("password", newPwd);
        // Device identifiers are added only when the log module has collected them. Each empty
        // field is sent as the string "null".
        LibLogParams logInfo = LibPlatformLog.getInstance().getLogInfo();
        if (logInfo != null) {
            params.put("device_id",
                    TextUtils.isEmpty(logInfo.getDeviceId()) ? "null" : logInfo.getDeviceId());
            params.put(LibDownloadParams.REQUEST_PARAM_MAC,
                    TextUtils.isEmpty(logInfo.getMac()) ? "null" : logInfo.getMac());
            params.put("extid",
                    TextUtils.isEmpty(logInfo.getExtid()) ? "null" : logInfo.getExtid());
            params.put("subscriber_id",
                    TextUtils.isEmpty(logInfo.getSubscriberId()) ? "null" : logInfo.getSubscriberId());
        }
        return getPostResultContent(LibDownloadParams.LOGIN_ACCOUNT, params);
    }

    /**
     * Logs into the forum with a GET request to BBS_URL. Here module=login travels as a normal
     * parameter instead of through getForumUrl. The result is parsed with the context, and its
     * cookie and formhash are what the later forum calls read.
     */
    public LibForumAccount loginBbs(String token) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("module", "login");
        params.put("sys", "android");
        params.put("sdk_version", LibPlatform.getJSVersion());
        params.put(LibDownloadParams.REQUEST_PARAM_CHANNELID, String.valueOf(LibPlatform.getInstance().getChannelId()));

        setGeneralParams(params);
        String content = getGetResultContent(LibDownloadParams.BBS_URL, params);

        return TextUtils.isEmpty(content) ? null : LibJsonHelper.loginBBS(content, this.mContext);
    }

    /**
     * Posts a new thread and returns the forum result message, or null on an empty response.
     * posting carries the current time in seconds.
     */
    public String publishNewTheme(int fid, int typeId, String title, String content, ArrayList<Integer> aIds) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("formhash", LibPlatform.getInstance().getForumAccount(this.mContext).getFormhash());
        params.put("topicsubmit", "true");
        params.put("infloat", "1");
        params.put("hanglekey", "fastpost");
        params.put("subject", title);
        params.put("message", content);
        params.put("usesing", "1");
        params.put("posting", Long.toString(System.currentTimeMillis() / 1000));
        params.put("fid", Integer.toString(fid));

        // A typeId of -1 means no category, and typeid is left out. publishNewThemeWithoutType
        // relies on this.
        if (typeId != -1) {
            params.put("typeid", Integer.toString(typeId));
        }

        // Each uploaded attachment id becomes a key that embeds the id, with the id as its value.
        // Example: id 15 gives "attachnew[15][description]"="15". Repeated ids collapse into one
        // entry.
        if (aIds != null && !aIds.isEmpty()) {
            for (int i = 0; i < aIds.size(); i++) {
                params.put(String.format(Locale.US, "attachnew[%d][description]", aIds.get(i)), Integer.toString(aIds.get(i)));
            }
        }

        // Credentials are added after the post fields, matching the other forum calls.
        setGeneralParams(params);

        String resultContent = getPostResultContent(getForumUrl("newthread"), params);

        return TextUtils.isEmpty(resultContent) ? null : LibJsonHelper.getForumResultMessage(resultContent, null, this.mContext);
    }

    /**
     * Same as publishNewTheme with the "no category" value -1.
     */
    public String publishNewThemeWithoutType(int fid, String title, String content, ArrayList<Integer> aIds) {
        return publishNewTheme(fid, -1, title, content, aIds);
    }

    /**
     * The signature joins appId, userName, nickName, pwd, timestamp and appKey. The three fields
     * are sent as passed, with none of the encryption used in login.
     */
    public String register(String userName, String nickName, String pwd) {
        long timeStamp = System.currentTimeMillis() / 1000;
        HashMap<String, String> params = putCommonParams(timeStamp, LibMd5Util.md5(String.format(Locale.US, "%d%s%s%s%d%s",
                LibPlatform.getInstance().getAppId(),
                userName, nickName, pwd, timeStamp, LibPlatform.getInstance().getAppKey())));
        params.put("username", userName);
        params.put("nickname", nickName);
        params.put("password", pwd);

        return getPostResultContent(LibDownloadParams.REGISTER_ACCOUNT, params);
    }

    /**
     * Posts a reply to thread tid. The comments list is handed to the result parser together with
     * the response. The title parameter is not used by this method.
     */
    public String replyTheme(int fid, int tid, String title, String content, HashMap<String, String> rparams,
                             ArrayList<Integer> aIds, ArrayList<LibComment> comments) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("formhash", LibPlatform.getInstance().getForumAccount(this.mContext).getFormhash());
        params.put("replysubmit", "true");
        params.put("infloat", "1");
        params.put("hanglekey", "fastpost");
        params.put("message", content);
        params.put("usesing", "1");
        params.put("posting", Long.toString(System.currentTimeMillis() / 1000));
        params.put("fid", Integer.toString(fid));
        params.put("tid", Integer.toString(tid));

        // Extra fields are copied after the fixed ones, so a key in rparams such as message
        // replaces the value set above.
        if (rparams != null) {
            for (String key : rparams.keySet()) {
                params.put(key, rparams.get(key));
            }
        }

        if (aIds != null && !aIds.isEmpty()) {
            for (int i = 0; i < aIds.size(); i++) {
                params.put(String.format(Locale.US, "attachnew[%d][description]", aIds.get(i)), Integer.toString(aIds.get(i)));
            }
        }

        // Added last, so the credential keys win over any same-named key from rparams.
        setGeneralParams(params);

        String content1 = getPostResultContent(getForumUrl("sendreply"), params);

        return TextUtils.isEmpty(content1) ? null : LibJsonHelper.getForumResultMessage(content1, comments, this.mContext);
    }

    /**
     * The signature here has no appId: it joins email, new password, timestamp and appKey.
     */
    public String resetPasswordByEmail(String email, String newPassword) {
        long timeStamp = System.currentTimeMillis() / 1000;
        HashMap<String, String> params = putCommonParams(timeStamp, LibMd5Util.md5(String.format(Locale.US, "%s%s%d%s",
                email, newPassword, timeStamp, LibPlatform.getInstance().getAppKey())));
        params.put(LibDownloadParams.REQUEST_PARAM_EMAIL, email);
        params.put(LibDownloadParams.REQUEST_PARAM_NEW_PASSWORD, newPassword);

        return getPostResultContent(LibDownloadParams.UPDATE_PASSWORD_BY_EMAIL, params);
    }

    /**
     * Same signature layout as the email reset, with the phone number in place of the email.
     */
    public String resetPasswordByPhone(String phoneNumber, String newPassword) {
        long timeStamp = System.currentTimeMillis() / 1000;
        HashMap<String, String> params = putCommonParams(timeStamp, LibMd5Util.md5(String.format(Locale.US, "%s%s%d%s",
                phoneNumber, newPassword, timeStamp, LibPlatform.getInstance().getAppKey())));
        params.put("phone", phoneNumber);
        params.put(LibDownloadParams.REQUEST_PARAM_NEW_PASSWORD, newPassword);

        return getPostResultContent(LibDownloadParams.UPDATE_PASSWORD_BY_PHONE, params);
    }

    /**
     * Title search within the forum. It needs the forum formhash, so loginBbs must have run first.
     */
    public String searchTheme(String keyword, int page) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("srchtxt", keyword);
        params.put("formhash", LibPlatform.getInstance().getForumAccount(this.mContext).getFormhash());
        params.put("searchsubmit", "true");
        params.put("srchtype", "title");
        params.put("srhlocality", "forum::index");
        params.put("page", Integer.toString(page));
        setGeneralParams(params);

        return getPostResultContent(getForumUrl("search"), params);
    }

    /**
     * The signature joins appId, email, timestamp and appKey.
     */
    public String sendEmailCaptchaWithoutLogin(String email) {
        long timeStamp = System.currentTimeMillis() / 1000;
        HashMap<String, String> params = putCommonParams(timeStamp, LibMd5Util.md5(String.format(Locale.US, "%d%s%d%s",
                LibPlatform.getInstance().getAppId(), email, timeStamp, LibPlatform.getInstance().getAppKey())));
        params.put(LibDownloadParams.REQUEST_PARAM_EMAIL, email);

        String content = getPostResultContent(LibDownloadParams.SENDEMAIL_WITHOUTLOGIN, params);

        return LibStringUtil.isNullOrEmpty(content) ? null : LibJsonHelper.getResultMessage(content);
    }

    /**
     * Signed request that sends a code to the given email for the logged-in account.
     */
    public String sendEmailWithAccountInfo(LibAccount account, String email) {
        long timeStamp = System.currentTimeMillis() / 1000;
        HashMap<String, String> params = putCommonParams(timeStamp, getSign(account.getUserId(),
                LibPlatform.getInstance().getAppId(), account.getToken(), timeStamp, LibPlatform.getInstance().getAppKey()));
        params.put(LibDownloadParams.REQUEST_PARAM_ACCESS_TOKEN, account.getToken());
        params.put(LibDownloadParams.REQUEST_PARAM_USERID, Integer.toString(account.getUserId()));
        params.put(LibDownloadParams.REQUEST_PARAM_EMAIL, email);

        String content = getPostResultContent(LibDownloadParams.SEND_EMAIL, params);

        return LibStringUtil.isNullOrEmpty(content) ? null : LibJsonHelper.getResultMessage(content);
    }

    /**
     * Unsigned request that starts password recovery by phone number.
     */
    public String sendPhoneNumber(String phoneNumber) {
        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put("phone", phoneNumber);

        String content = getPostResultContent(LibDownloadParams.FORGETPASSWORD_SEND_PHONENUMBER, params);

        return LibStringUtil.isNullOrEmpty(content) ? null : LibJsonHelper.getResultMessage(content);
    }

    /**
     * Signed request that sends an SMS code to the given phone for the logged-in account.
     */
    public String sendPhoneNumberWithAccountInfo(LibAccount account, String phone) {
        long timeStamp = System.currentTimeMillis() / 1000;
        HashMap<String, String> params = putCommonParams(timeStamp, getSign(account.getUserId(),
                LibPlatform.getInstance().getAppId(), account.getToken(), timeStamp, LibPlatform.getInstance().getAppKey()));
        params.put(LibDownloadParams.REQUEST_PARAM_ACCESS_TOKEN, account.getToken());
        params.put(LibDownloadParams.REQUEST_PARAM_USERID, Integer.toString(account.getUserId()));
        params.put(LibDownloadParams.REQUEST_PARAM_MOBILE_NUMBER, phone);

        String resultContent = getPostResultContent(LibDownloadParams.SEND_PHONE_NUMBER, params);

        return LibStringUtil.isNullOrEmpty(resultContent) ? null : LibJsonHelper.getResultMessage(resultContent);
    }

    /**
     * Multipart upload with the image under "pic". The content is URL-encoded first, so it reaches
     * the server already percent-escaped. If encoding fails, content is left out. The null cookie
     * and the direct connection call mean no forum headers are added.
     */
    public LibBaseResult shareWithQQ(String content, String url) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        setBindGeneralParams(params);
        try {
            params.put("content", URLEncoder.encode(content, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String resultContent = this.mHttpConnection.getResultContentWithMultiFormData(LibDownloadParams.SHARE_WITH_QQ,
                params, "pic", url, null);

        return LibJsonHelper.getBaseResult(resultContent);
    }

    /**
     * Same multipart share as shareWithQQ, but the content goes in unencoded.
     */
    public LibBaseResult shareWithQQWeibo(String content, String url) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        setBindGeneralParams(params);
        params.put("content", content);

        String resultContent = this.mHttpConnection.getResultContentWithMultiFormData(LibDownloadParams.SHARE_WITH_QQ_WEIBO,
                params, "pic", url, null);

        return LibJsonHelper.getBaseResult(resultContent);
    }

    /**
     * Qzone sharing sends the image as a URL in picUrl instead of a file, so it uses the ordinary
     * form POST. Empty fields are dropped by encodeParame.
     */
    public LibBaseResult shareWithQzone(String title, String targetUrl, String site, String summary, String images) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        setBindGeneralParams(params);

        params.put("title", title);
        params.put("url", targetUrl);
        params.put("comment", site);
        params.put("summary", summary);
        params.put("picUrl", images);

        return LibJsonHelper.getBaseResult(getPostResultContent(LibDownloadParams.SHARE_WITH_QZONE, params));
    }

    /**
     * The content is URL-encoded only when url is a local file path according to
     * LibFileManager.checkLocalFilePath; otherwise it is sent as given. The image is always sent
     * under "pic".
     */
    public LibBaseResult shareWithSina(String content, String url) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        setBindGeneralParams(params);
        if (LibFileManager.checkLocalFilePath(url)) {
            try {
                params.put("content", URLEncoder.encode(content, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            params.put("content", content);
        }

        String response = this.mHttpConnection.getResultContentWithMultiFormData(LibDownloadParams.SHARE_WITH_SINA,
                params, "pic", url, null);

        return LibJsonHelper.getBaseResult(response);
    }

    /**
     * Guest login keyed on the MAC address. The signature joins mac, appId, timestamp and appKey.
     * Returns the parsed account, or null on an empty body.
     */
    public LibAccount tempLogin(String mac) {
        long timeStamp = System.currentTimeMillis() / 1000;
        HashMap<String, String> params = putCommonParams(timeStamp, LibMd5Util.md5(String.format(Locale.US, "%s%d%d%s",
                mac, LibPlatform.getInstance().getAppId(), timeStamp, LibPlatform.getInstance().getAppKey())));
        params.put(LibDownloadParams.REQUEST_PARAM_MAC, mac);

        String content = getPostResultContent(LibDownloadParams.TEMP_LOGIN, params);

        return LibStringUtil.isNullOrEmpty(content) ? null : LibJsonHelper.getLoginAccount(content);
    }

    /**
     * The type value selects which binding to remove and is sent as-is with the bind credentials.
     */
    public LibBaseResult unBind(int type) {
        HashMap<String, String> params = new HashMap<String, String>(10);
        setBindGeneralParams(params);
        params.put("type", Integer.toString(type));

        return LibJsonHelper.getBaseResult(getPostResultContent(LibDownloadParams.UNBIND, params));
    }

    /**
     * Takes uid and token explicitly instead of a LibAccount, and signs with them.
     */
    public String updateNickName(int uid, String nickName, String token) {
        long timeStamp = System.currentTimeMillis() / 1000;
        HashMap<String, String> params = putCommonParams(timeStamp, getSign(uid,
                LibPlatform.getInstance().getAppId(), token, timeStamp, LibPlatform.getInstance().getAppKey()));
        params.put(LibDownloadParams.REQUEST_PARAM_USERID, Integer.toString(uid));
        params.put("nick_name", nickName);
        params.put(LibDownloadParams.REQUEST_PARAM_ACCESS_TOKEN, token);

        String content = getPostResultContent(LibDownloadParams.UPDATE_NICKNAME, params);

        return LibStringUtil.isNullOrEmpty(content) ? null : LibJsonHelper.getResultMessage(content);
    }

    /**
     * Signed password change. The old and new passwords are sent as passed.
     */
    public String updatePassword(LibAccount account, String oldPwd, String newPwd) {
        long timeStamp = System.currentTimeMillis() / 1000;
        HashMap<String, String> params = putCommonParams(timeStamp,
                getSign(account.getUserId(),
                        LibPlatform.getInstance().getAppId(),
                        account.getToken(),
                        timeStamp,
                        LibPlatform.getInstance().getAppKey()));
        params.put(LibDownloadParams.REQUEST_PARAM_ACCESS_TOKEN, account.getToken());
        params.put(LibDownloadParams.REQUEST_PARAM_USERID, Integer.toString(account.getUserId()));
        params.put(LibDownloadParams.REQUEST_PARAM_OLD_PASSWORD, oldPwd);
        params.put(LibDownloadParams.REQUEST_PARAM_NEW_PASSWORD, newPwd);

        String content = getPostResultContent(LibDownloadParams.UPDATE_PASSWORD, params);

        return LibStringUtil.isNullOrEmpty(content) ? null : LibJsonHelper.getResultMessage(content);
    }

    /**
     * GET to BBS_URL with module=viewthreadjs as a parameter, which goes through the forum Cookie
     * logic in getResultContent.
     */
    public String updateTempJS(String tempCode, int version) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("module", "viewthreadjs");
        params.put("temp_code", tempCode);
        params.put("temp_version", String.valueOf(version));
        setGeneralParams(params);

        return getGetResultContent(LibDownloadParams.BBS_URL, params);
    }

    /**
     * Sends nick, user name and password from the account to COMPLETE_ACCOUNT, using the same
     * signed layout as the other account calls.
     */
    public String updateUserInfo(LibAccount account, String userPwd) {
        long timeStamp = System.currentTimeMillis() / 1000;
        HashMap<String, String> params = putCommonParams(timeStamp, getSign(account.getUserId(),
                LibPlatform.getInstance().getAppId(), account.getToken(), timeStamp, LibPlatform.getInstance().getAppKey()));
        params.put(LibDownloadParams.REQUEST_PARAM_ACCESS_TOKEN, account.getToken());
        params.put(LibDownloadParams.REQUEST_PARAM_USERID, Integer.toString(account.getUserId()));
        params.put(LibDownloadParams.REQUEST_PARAM_NICK_NAME, account.getNick());
        params.put(LibDownloadParams.REQUEST_PARAM_USER_ACCOUNT, account.getUserName());
        params.put(LibDownloadParams.REQUEST_PARAM_PASSWORD, userPwd);

        String content = getPostResultContent(LibDownloadParams.COMPLETE_ACCOUNT, params);

        return LibStringUtil.isNullOrEmpty(content) ? null : LibJsonHelper.getResultMessage(content);
    }

    /**
     * This multipart upload goes straight to the connection, so the forum cookie is passed
     * explicitly. That means a forum account must exist. The body must be a bare integer
     * attachment id: an empty body gives -1, and any other text makes parseInt throw
     * NumberFormatException.
     */
    public int uploadAttachmentImage(int fid, String url) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fid", Integer.toString(fid));
        setGeneralParams(params);

        String attachmentResult = this.mHttpConnection.getResultContentWithMultiFormData(getForumUrl("forumupload"),
                params, "Filedata", url, LibPlatform.getInstance().getForumAccount(this.mContext).getCookie());

        return TextUtils.isEmpty(attachmentResult) ? -1 : Integer.parseInt(attachmentResult);
    }

    /**
     * Multipart avatar upload under REQUEST_PARAM_AVATAR. Returns the parsed result, or null on an
     * empty body.
     */
    public String uploadAvatar(LibAccount account, String path) {
        long timeStamp = System.currentTimeMillis() / 1000;
        HashMap<String, String> params = putCommonParams(timeStamp, getSign(account.getUserId(),
                LibPlatform.getInstance().getAppId(), account.getToken(), timeStamp, LibPlatform.getInstance().getAppKey()));
        params.put(LibDownloadParams.REQUEST_PARAM_USERID, Integer.toString(account.getUserId()));
        params.put(LibDownloadParams.REQUEST_PARAM_ACCESS_TOKEN, account.getToken());

        String content = this.mHttpConnection.getResultContentWithMultiFormData(LibDownloadParams.UPLOAD_HEADIMAGE,
                params, LibDownloadParams.REQUEST_PARAM_AVATAR, path, null);

        return TextUtils.isEmpty(content) ? null : LibJsonHelper.getUploadAvatarResult(content);
    }

    /**
     * Sends an error report as GET query parameters. name and reason are always the string "null".
     * The response is ignored, so a failed upload is not noticed.
     */
    public void uploadErrorLog(LibLogParams params, String info, LibAccount account) {
        HashMap<String, String> logParams = getGeneralLogParams(params, account);
        logParams.put("info", info);
        logParams.put("name", "null");
        logParams.put("reason", "null");

        getGetResultContent("http://log.sdkhost.example/error", logParams);
    }

    /**
     * Reports a user action with the device fields and the client IP. An empty IP is sent as
     * "null". As with error logs, the response is discarded.
     */
    public void uploadOperatorAction(LibLogParams params, String actionName, LibAccount account) {
        HashMap<String, String> logParams = getGeneralLogParams(params, account);
        logParams.put("ip", TextUtils.isEmpty(params.getIp()) ?
                "null" : params.getIp());
        logParams.put("action", actionName);

        getGetResultContent("http://log.sdkhost.example/start", logParams);
    }
}
