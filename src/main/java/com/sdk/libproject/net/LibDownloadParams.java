/*
 * Central table of server endpoints, request and response field names, and builders for payment
 * and third-party login URLs. A static block picks the host pair by the constant MODE and joins
 * every endpoint path onto it, so all endpoint constants are fixed once the class loads.
 * getOrderUrl reads the current payment and app settings from LibPlatform, signs them with an MD5
 * of a fixed-order string that ends in the app key, and builds the payment query. The bind,
 * account-completion and login builders put user id, app id and token into authorize URLs.
 */
package com.sdk.libproject.net;

import android.text.TextUtils;

import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.util.LibMd5Util;

import java.net.URLEncoder;
import java.util.Locale;

public class LibDownloadParams {

    /**
     * Chooses the host pair in the static block; with the value 0 only the first case runs.
     */
    public static final int MODE = 0;

    public static final int ORDER_TYPE_DESC = 1;
    public static final int ORDER_TYPE_ASC = 2;
    /**
     * Base for CONSUME, APP_OPERATION and ERROR, which unlike the other endpoints don't depend on
     * MODE.
     */
    private static final String STATISTICS_HOST = "http://log.gameplatform.example/";
    /**
     * Request field names, protected so this package and subclasses share one spelling.
     */
    protected static final String REQUEST_PARAM_SIGN = "sign";
    protected static final String REQUEST_PARAM_USERID = "user_id";
    protected static final String REQUEST_PARAM_ACCESS_TOKEN = "access_token";
    protected static final String REQUEST_PARAM_MAC = "mac";
    protected static final String REQUEST_PARAM_PASSWORD = "user_password";
    protected static final String REQUEST_PARAM_ACCOUNT = "account";
    protected static final String REQUEST_PARAM_USER_ACCOUNT = "user_account";
    protected static final String REQUEST_PARAM_T = "t";
    protected static final String REQUEST_PARAM_APPID = "app_id";
    protected static final String REQUEST_PARAM_NICK_NAME = "user_name";
    protected static final String REQUEST_PARAM_AVATAR = "avatar";
    protected static final String REQUEST_PARAM_MOBILE_NUMBER = "mobile_number";
    protected static final String REQUEST_PARAM_OLD_PASSWORD = "old_password";
    protected static final String REQUEST_PARAM_NEW_PASSWORD = "new_password";
    protected static final String REQUEST_PARAM_VERIFICATION_CODE = "verification_code";
    protected static final String REQUEST_PARAM_EMAIL = "email";
    protected static final String REQUEST_PARAM_CHANNELID = "channel_id";

    /**
     * Keys of server response fields, kept as constants alongside the request names.
     */
    protected static final String RESPONSE_PARAM_RESULT = "result";
    protected static final String RESPONSE_PARAM_CODE = "code";
    protected static final String RESPONSE_PARAM_MSG = "msg";
    protected static final String RESPONSE_PARAM_EMAIL = "email";
    protected static final String RESPONSE_PARAM_MOBILE_NUMBER = "mobile_number";
    protected static final String RESPONSE_PARAM_USER_ID = "user_id";
    protected static final String RESPONSE_PARAM_USER_NAME = "user_name";
    protected static final String RESPONSE_PARAM_USER_AVATAR = "user_imageUrl";
    protected static final String RESPONSE_PARAM_USER_CREDIT = "user_credit";
    protected static final String RESPONSE_PARAM_GAMES = "user_games";
    protected static final String RESPONSE_PARAM_GAME_NAME = "game_name";
    protected static final String RESPONSE_PARAM_GAME_IMAGEURL = "game_imageUrl";
    protected static final String RESPONSE_PARAM_GET_INFO = "get_info";

    /**
     * Blank finals, so the static block must assign each exactly once; each one is a host plus a
     * fixed path.
     */
    protected static final String GET_USER_INFO;
    protected static final String UPLOAD_HEADIMAGE;
    protected static final String UPDATE_PASSWORD;
    protected static final String UPDATE_NICKNAME;
    protected static final String SEND_PHONE_NUMBER;
    protected static final String CHECK_PHONE_VERIFICATION;
    protected static final String SEND_EMAIL;
    protected static final String CHECK_EMAIL_VERIFICATION;
    protected static final String LOGIN_ACCOUNT;
    protected static final String ACTIVE_GAME;
    protected static final String COMPLETE_ACCOUNT;
    protected static final String CHECK_TOKEN;
    protected static final String CHECK_REMIND;
    protected static final String TEMP_LOGIN;
    protected static final String REGISTER_ACCOUNT;
    protected static final String CHECK_REGISTER_VERIFICATION;
    protected static final String FORGETPASSWORD_SEND_PHONENUMBER;
    protected static final String UPDATE_PASSWORD_BY_PHONE;
    protected static final String UPDATE_PASSWORD_BY_EMAIL;
    protected static final String PAY_RECORD;
    protected static final String PAYMENT;
    protected static final String SENDEMAIL_WITHOUTLOGIN;
    protected static final String CHECK_EMAIL_CAPTCHA;
    protected static final String CHECK_PHONE;
    protected static final String CHECK_USERNAME;
    protected static final String GET_BIND_INFO;
    protected static final String UNBIND;
    protected static final String SHARE_WITH_SINA;
    protected static final String SHARE_WITH_QQ_WEIBO;
    protected static final String SHARE_WITH_QZONE;
    protected static final String SHARE_WITH_QQ;
    protected static final String CONSUME;
    protected static final String APP_OPERATION;
    protected static final String ERROR;
    /**
     * Not final because the switch assigns it per case; it stays null if no case matches.
     */
    private static String HOST;
    protected static String BBS_HOST;
    protected static final String BBS_URL;
    /**
     * Needs a non-null account with a current token; the sign and the query share one timestamp in
     * seconds.
     */
    public static String getOrderUrl(LibAccount account, int payType) {
        long time = System.currentTimeMillis() / 1000;
        // The sign input is price, appId, order, channelId, ext, payType, the literal 2, serverId,
        // time, token, userId and appKey, joined with no separators; channelId and serverId add
        // nothing when 0 and ext nothing when empty, so with all three unset and payType 3 the
        // middle reads the order, then 32, then the time.
        String sign = LibMd5Util.md5(String.format(
                Locale.US, "%d%d%s%s%s%d%d%s%d%s%d%s",
                LibPlatform.getInstance().getPrice(),
                LibPlatform.getInstance().getAppId(),
                LibPlatform.getInstance().getOrder(),
                LibPlatform.getInstance().getChannelId() == 0 ? "" : LibPlatform.getInstance().getChannelId(),
                TextUtils.isEmpty(LibPlatform.getInstance().getExt()) ? "" : LibPlatform.getInstance().getExt(),
                payType,
                2,
                (LibPlatform.getInstance().getServerId() == 0) ? "" : String.valueOf(LibPlatform.getInstance().getServerId()),
                time,
                account.getToken(),
                account.getUserId(),
                LibPlatform.getInstance().getAppKey()
        ));
        // The query always carries channelId, even when it is 0, plus platform=2 matching the 2 in
        // the sign; only the description is URL-encoded here, while order and token go in as they
        // are.
        String orderUrl = String.format(
                Locale.US, "%s?userId=%d&appId=%d&channelId=%d&token=%s&t=%d&appOrder=%s&amount=%d&desc=%s&payType=%d&platform=2&sign=%s",
                PAYMENT,
                account.getUserId(),
                LibPlatform.getInstance().getAppId(),
                LibPlatform.getInstance().getChannelId(),
                account.getToken(),
                time,
                LibPlatform.getInstance().getOrder(),
                LibPlatform.getInstance().getPrice(),
                URLEncoder.encode(LibPlatform.getInstance().getDescription()),
                payType,
                sign
        );
        StringBuilder sb = new StringBuilder(orderUrl);
        // serverId and ext are appended only when set, the same conditions under which they enter
        // the sign; ext is URL-encoded.
        if (LibPlatform.getInstance().getServerId() != 0) {
            sb.append("&serverId=" + LibPlatform.getInstance().getServerId());

        }
        if (!TextUtils.isEmpty(LibPlatform.getInstance().getExt())) {
            sb.append("&ext=" + URLEncoder.encode(LibPlatform.getInstance().getExt()));
        }
        return sb.toString();
    }

    static {
        // Selects the server environment by MODE
        switch (MODE) {
        case 0:
            HOST = "http://user.gameplatform.example";
            BBS_HOST = "http://bbs.gameplatform.example";
            break;
        case 1:
            HOST = "http://203.0.113.10";
            BBS_HOST = "http://10.2.26.147";
            break;

        case 2:
            HOST = "http://user.gameplatform.example";
            BBS_HOST = "http://10.2.26.147";
            break;

        default:
            break;
        }
        // BBS_URL and every endpoint below are built after the switch, so they follow whichever
        // HOST and BBS_HOST it chose.
        BBS_URL = BBS_HOST + "/api/sdk/index.php";

        GET_USER_INFO = HOST + "/m/api/getUserInfo";
        UPLOAD_HEADIMAGE = HOST + "/m/api/uploadHeadImg";
        UPDATE_PASSWORD = HOST + "/m/api/updatePwd";
        UPDATE_NICKNAME = HOST + "/m/api/changeNickName";
        SEND_PHONE_NUMBER = HOST + "/m/api/sendPhoneCaptcha";
        CHECK_PHONE_VERIFICATION = HOST + "/m/api/checkPhoneCaptcha";
        CHECK_EMAIL_VERIFICATION = HOST + "/m/api/checkEmailCaptcha";
        SEND_EMAIL = HOST + "/m/api/sendEmailCaptcha";
        LOGIN_ACCOUNT = HOST + "/m/api/secureLogin";
        ACTIVE_GAME = HOST + "/m/api/activeGame";
        COMPLETE_ACCOUNT = HOST + "/m/api/completeUserInfo";
        CHECK_TOKEN = HOST + "/m/api/validate";
        CHECK_REMIND = HOST + "/m/api/remind";
        TEMP_LOGIN = HOST + "/m/api/tempLogin";
        REGISTER_ACCOUNT = HOST + "/m/api/register";
        // These two paths lack the /api segment that the neighbouring endpoints use.
        CHECK_REGISTER_VERIFICATION = HOST + "/m/checkPhoneCaptcha";
        FORGETPASSWORD_SEND_PHONENUMBER = HOST + "/m/sendPhoneCaptcha";
        UPDATE_PASSWORD_BY_PHONE = HOST + "/m/api/updatePwdByPhone";
        UPDATE_PASSWORD_BY_EMAIL = HOST + "/m/api/updatePwdByEmail";
        PAY_RECORD = HOST + "/m/api/myOrder";
        PAYMENT = HOST + "/m/charge/wap/v1";
        SENDEMAIL_WITHOUTLOGIN = HOST + "/m/api/sendEmailCaptchaWithOutLogin";
        CHECK_EMAIL_CAPTCHA = HOST + "/m/api/checkEmailCaptchaWithOutLogin";
        CHECK_PHONE = HOST + "/checkPhone";
        CHECK_USERNAME = HOST + "/m/checkUsername";
        // From here the paths sit directly under HOST, without the /m prefix.
        GET_BIND_INFO = HOST + "/queryBindRelation";
        UNBIND = HOST + "/unBindRelation";
        SHARE_WITH_SINA = HOST + "/addTForSina";
        SHARE_WITH_QQ_WEIBO = HOST + "/addTForQQT";
        SHARE_WITH_QZONE = HOST + "/addShareForQQ";
        SHARE_WITH_QQ = HOST + "/addTForQQ";
        CONSUME = STATISTICS_HOST + "recharge";
        APP_OPERATION = STATISTICS_HOST + "start";
        ERROR = STATISTICS_HOST + "error";
    }

    /**
     * Uses a fixed host rather than HOST, so MODE doesn't affect it; pack fills the appId
     * parameter.
     */
    public static String getPwrdLoginUrl(int pack) {
        return String.format(Locale.US, "http://user.gameplatform.example/moauth?appId=%d",pack);
    }

    /**
     * User id, app id and token are joined with commas after the BIND marker in the redirect,
     * inserted without URL encoding.
     */
    public static String getQzoneBindUrl(int userId, int appId, String token) {
        return String
                .format(Locale.US, "http://openapi.qzone.qq.com/oauth/show?which=Login&display=mobile&response_type=code&client_id=YOUR_QQ_APP_ID&redirect_uri=http://user.gameplatform.example/qqLogin?BIND,%d,%d,%s&scope=get_user_info,list_album,upload_pic,add_weibo,add_t,add_pic_t,add_share",
                        userId, appId, token);
    }

    public static String getSinaBindUrl(int userId, int appId, String token) {
        return String
                .format(Locale.US, "https://api.weibo.com/oauth2/authorize?client_id=YOUR_SINA_APP_KEY&forcelogin=true&display=mobile&response_type=code&redirect_uri=http://user.gameplatform.example/weiboLogin?location=BIND,%d,%d,%s",
                        userId, appId, token);
    }

    /**
     * Unlike the other bind links, the three values go in the state parameter rather than in the
     * redirect address.
     */
    public static String getQQWeiboBindUrl(int userId, int appId, String token) {
        return String
                .format(Locale.US, "https://open.t.qq.com/cgi-bin/oauth2/authorize?123456789&client_id=YOUR_QQ_WEIBO_APP_KEY&display=mobile&response_type=code&redirect_uri=http://user.gameplatform.example/tQQLogin&state=%d,%d,%s",
                        userId, appId, token);
    }

    /**
     * Parameters arrive as userId then appId, but the query lists appId first, so the format
     * arguments are swapped to match.
     */
    public static String getPwrdSetAccountUrl(int userId, int appId, String token) {
        return String.format(Locale.US, "http://user.gameplatform.example/moauth?appId=%d&userId=%d&token=%s",
                appId, userId, token);
    }

    /**
     * Differs from getSinaBindUrl only in the COMPLETE marker replacing BIND.
     */
    public static String getSinaSetAccountUrl(int userId, int appId, String token) {
        return String
                .format(Locale.US, "https://api.weibo.com/oauth2/authorize?client_id=YOUR_SINA_APP_KEY&forcelogin=true&display=mobile&response_type=code&redirect_uri=http://user.gameplatform.example/weiboLogin?location=COMPLETE,%d,%d,%s",
                        userId, appId, token);
    }

    /**
     * Differs from getQzoneBindUrl only in the COMPLETE marker replacing BIND.
     */
    public static String getQQSetAccountUrl(int userId, int appId, String token) {
        return String
                .format(Locale.US, "http://openapi.qzone.qq.com/oauth/show?which=Login&display=mobile&response_type=code&client_id=YOUR_QQ_APP_ID&redirect_uri=http://user.gameplatform.example/qqLogin?COMPLETE,%d,%d,%s&scope=get_user_info,list_album,upload_pic,add_weibo,add_t,add_pic_t,add_share",
                        userId, appId, token);
    }

    /**
     * Carries only the app id, placed after the MSDK:APPID: marker in the redirect location.
     */
    public static String getSinaLoginUrl(int appId) {
        return String
                .format(Locale.US, "https://api.weibo.com/oauth2/authorize?client_id=YOUR_SINA_APP_KEY&forcelogin=true&display=mobile&response_type=code&redirect_uri=http://user.gameplatform.example/weiboLogin?location=MSDK:APPID:%d",
                        appId);
    }

    /**
     * Formats without an explicit Locale, unlike the others; appId goes through %s, so
     * Integer.toString prints it and the default locale can't change its digits.
     */
    public static String getTencentLoginUrl(int appId) {
        return String
                .format("http://openapi.qzone.qq.com/oauth/show?which=Login&display=mobile&response_type=code&client_id=YOUR_QQ_APP_ID&redirect_uri=http://user.gameplatform.example/qqLogin?MSDK:APPID:%s&scope=get_user_info,list_album,upload_pic,add_weibo,add_t,add_pic_t,add_share",
                        appId);
    }

}
