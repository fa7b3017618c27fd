/*
 * Turns JSON response strings from the account, payment and forum services into bean objects. Most
 * methods catch JSONException, print it, and return a default, empty, partial or null value. Forum
 * parsers read a "Variables" object and first pass its "cookie" object and "cookiepre" prefix to
 * setNewCookie. That method writes each cookie into SharedPreferences keyed by the current
 * LibPlatform account and hands the rebuilt cookie string to LibPlatform, so a current account
 * must exist before forum responses are parsed. getMainForum also pushes the new formhash to
 * LibPlatform, and getCommentList rewrites attachment tags in post bodies into HTML.
 */
package com.sdk.libproject.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.bean.LibAttachment;
import com.sdk.libproject.bean.LibBaseResult;
import com.sdk.libproject.bean.LibBindInfo;
import com.sdk.libproject.bean.LibComment;
import com.sdk.libproject.bean.LibCredit;
import com.sdk.libproject.bean.LibForumAccount;
import com.sdk.libproject.bean.LibForumInformation;
import com.sdk.libproject.bean.LibGame;
import com.sdk.libproject.bean.LibMainForum;
import com.sdk.libproject.bean.LibOrderResult;
import com.sdk.libproject.bean.LibPayRecord;
import com.sdk.libproject.bean.LibPersonalCollection;
import com.sdk.libproject.bean.LibReplyLimit;
import com.sdk.libproject.bean.LibSubject;
import com.sdk.libproject.bean.LibTheme;
import com.sdk.libproject.bean.LibThemeType;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.util.LibLogUtil;
import com.sdk.libproject.util.LibStringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static methods share only the attachment templates and regex declared at the end of the
 * class, which getCommentList uses.
 */
public class LibJsonHelper {

    /**
     * Returns true only when the response code equals CODE_SUCC and "remind" is exactly 1. A
     * failed code, a missing or non-numeric "remind", or unparseable text all give false.
     */
    public static boolean checkRemind(String json) {

        boolean remind = false;
        try {
            JSONObject rootObject = new JSONObject(json);
            if (rootObject.getInt(LibDownloadParams.RESPONSE_PARAM_CODE) == LibHttpResponseCode.CODE_SUCC) {
                remind = rootObject.getInt("remind") == 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return remind;
    }

    /**
     * Collects every entry of Variables.notice as a string, e.g. {"newpm":3} becomes "newpm" ->
     * "3". Cookies are saved first, so a response without "cookie" or "cookiepre" throws before
     * the notice is read and yields an empty map.
     */
    public static HashMap<String, String> getReplyNotice(String json, Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject object = jsonObject.getJSONObject("Variables");
            setNewCookie(object.getJSONObject("cookie"), object.getString("cookiepre"), context);
            JSONObject noticeObject = object.getJSONObject("notice");
            // A value that cannot be read stops the loop, and the map keeps the entries copied so
            // far.
            for (Iterator<String> it = noticeObject.keys(); it.hasNext(); ) {
                String key = it.next();
                String value = noticeObject.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 判断评论发送成功还是失败，成功返回"success"，失败返回错误信息，解析失败返回空串
     */
    public static String getForumResultMessage(String json, ArrayList<LibComment> comments, Context context) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject message = jsonObject.getJSONObject("Message");
            String value = message.getString("messageval");
            // This is a substring test, so any messageval that contains "succe", such as
            // "reply_succeed", counts as success.
            if (value.contains("succe")) {
                result = LibHttpResponseCode.RESPONSE_SUCCESS_MSG;
                // On success the same JSON is parsed as a post list and appended to the caller's
                // comments list. Errors there are swallowed inside getCommentList and do not
                // change the returned message.
                getCommentList(json, comments, context);
            } else {
                result = message.getString("messagestr");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Counts the opening post along with the replies, so pages = ceil((replies + 1) / ppp). With
     * ppp 10, replies 29 give 30/10 = 3 and replies 30 give 31/10 = 3.1, rounded up to 4. Returns
     * 0 when either key is missing or the text is not JSON.
     */
    public static int getThemeMaxPage(String json) {
        try {
            JSONObject rootObject = new JSONObject(json);
            JSONObject varsJSON = rootObject.getJSONObject("Variables");
            if (varsJSON.has("replies") && varsJSON.has("ppp")) {
                double replies = varsJSON.getDouble("replies") + 1;
                // If ppp is 0, the double division gives positive infinity, and the int cast turns
                // that into Integer.MAX_VALUE.
                double perpage = varsJSON.getDouble("ppp");
                return (int) Math.ceil(replies / perpage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 主题获取帖子列表数量
     */
    public static int getThemeCount(String jsonString) {
        int count = 0;
        try {
            JSONObject rootObject = new JSONObject(jsonString);
            JSONObject varsJSON = rootObject.getJSONObject("Variables");
            // Reads the server's page size "perpage", not the length of any thread list. The
            // result is 0 when the key is absent or the text cannot be parsed.
            count = varsJSON.getInt("perpage");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * 从详情中得到对应版块，用于跳转到发评论
     */
    public static LibSubject getThemeDetailSubject(String jsonString) {
        // Returns null rather than a half-filled LibSubject when "fid" or "forum_name" is missing.
        // The catch resets bean because bean is assigned before its fields are read.
        LibSubject bean = null;
        try {
            JSONObject rootObject = new JSONObject(jsonString);
            JSONObject varsJSON = rootObject.getJSONObject("Variables");

            bean = new LibSubject();
            bean.setId(varsJSON.getInt("fid"));
            bean.setName(varsJSON.getString("forum_name"));
        } catch (JSONException e) {
            e.printStackTrace();
            bean = null;
        }

        return bean;
    }

    /**
     * 根据相关板块id获取帖子列表
     */
    public static ArrayList<LibTheme> getThemes(String json, Context context) {
        ArrayList<LibTheme> arrayList = new ArrayList<LibTheme>();

        try {
            JSONObject rootObject = new JSONObject(json);
            // A top-level "error" key means there is no thread list. The method then returns an
            // empty list without touching cookies.
            if (!rootObject.has("error")) {
                JSONObject object = rootObject.getJSONObject("Variables");
                setNewCookie(object.getJSONObject("cookie"), object.getString("cookiepre"), context);
                JSONArray jsonArray = rootObject.getJSONObject("Variables").getJSONArray("forum_threadlist");

                // If an item lacks a field, the loop stops there, and the items already added are
                // still returned.
                for (int i = 0; i < jsonArray.length(); i++) {
                    LibTheme bean = new LibTheme();
                    JSONObject value = jsonArray.getJSONObject(i);
                    bean.setId(value.getInt("tid"));
                    bean.setCommentNum(value.getString("replies"));
                    bean.setPublishName(value.getString("author"));
                    // dbdateline arrives in seconds; multiplying by 1000 gives milliseconds, e.g.
                    // 1500000000 becomes 1500000000000.
                    bean.setPublishTime(value.getLong("dbdateline") * 1000);
                    bean.setTitle(value.getString("subject"));

                    arrayList.add(bean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * 获取个人收藏的帖子列表
     */
    public static ArrayList<LibPersonalCollection> getPersionalCollection(String json, Context context) {
        ArrayList<LibPersonalCollection> arrayList = new ArrayList<LibPersonalCollection>();

        try {
            JSONObject rootObject = new JSONObject(json);
            // Same "error" guard as getThemes; the favourites are read from the same
            // "forum_threadlist" key.
            if (!rootObject.has("error")) {
                JSONObject object = rootObject.getJSONObject("Variables");
                setNewCookie(object.getJSONObject("cookie"), object.getString("cookiepre"), context);
                JSONArray jsonArray = rootObject.getJSONObject("Variables").getJSONArray("forum_threadlist");

                for (int i = 0; i < jsonArray.length(); i++) {
                    LibPersonalCollection bean = new LibPersonalCollection();
                    JSONObject value = jsonArray.getJSONObject(i);
                    // Each favourite carries its own favid, plus the thread id stored under "id",
                    // which is set as the tid.
                    bean.setFavId(value.getInt("favid"));
                    bean.setTid(value.getInt("id"));
                    bean.setTitle(value.getString("title"));

                    // A new formatter is built for each item and uses the device's default time
                    // zone and locale. A dateline in any other layout, such as bare digits, throws
                    // ParseException, leaving the time unset, but the item is still added.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        bean.setTime(sdf.parse(value.getString("dateline")).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    arrayList.add(bean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * 得到帖子发布的限制
     */
    public static LibReplyLimit getReplyLimit(String json) {
        // Null when "maxpostsize" or "minpostsize" is missing, so callers must check for null
        // before reading the limits.
        LibReplyLimit bean = null;
        try {
            JSONObject rootJSON = new JSONObject(json);
            JSONObject varsJSON = rootJSON.getJSONObject("Variables");

            bean = new LibReplyLimit();
            bean.setMaxpostsize(varsJSON.getInt("maxpostsize"));
            bean.setMinpostsize(varsJSON.getInt("minpostsize"));
        } catch (JSONException e) {
            e.printStackTrace();
            bean = null;
        }

        return bean;
    }

    /**
     * 根据相关板块id获取该板块下某帖子标签列表
     */
    public static ArrayList<LibThemeType> getThemeType(String json, Context context) {
        // There is no "error" check here. A missing "types" array throws and returns the empty
        // list, and a bad entry truncates the list at that point.
        ArrayList<LibThemeType> arrayList = new ArrayList<LibThemeType>();
        try {
            JSONObject rootObject = new JSONObject(json);
            JSONObject object = rootObject.getJSONObject("Variables");
            setNewCookie(object.getJSONObject("cookie"), object.getString("cookiepre"), context);
            JSONArray jsonArray = object.getJSONArray("types");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject value = jsonArray.getJSONObject(i);
                LibThemeType bean = new LibThemeType();
                bean.setId(value.getInt("typeid"));
                bean.setName(value.getString("typename"));

                arrayList.add(bean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * 得到版块列表
     */
    public static ArrayList<LibSubject> getSubjects(String jsonString, Context context) {
        // Returns null, not an empty list, on any parse failure, so callers must tell null apart
        // from a forum with no sub-forums.
        try {
            JSONObject rootObject = new JSONObject(jsonString);
            JSONObject object = rootObject.getJSONObject("Variables");
            setNewCookie(object.getJSONObject("cookie"), object.getString("cookiepre"), context);
            JSONArray jsonArray = object.getJSONArray("sublist");
            // The list capacity is preset to the array length; capacity does not limit how many
            // entries are added.
            ArrayList<LibSubject> subjects = new ArrayList<LibSubject>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                LibSubject subject = new LibSubject();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                subject.setId(jsonObject.getInt("fid"));
                subject.setName(jsonObject.getString("name"));
                subjects.add(subject);
            }
            return subjects;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 得到帖子列表
     *
     * @param jsonString 返回json字符串
     * @return 返回板块实体
     */
    public static LibMainForum getMainForum(String jsonString, Context context) {
        // Step order matters. Cookies are saved and the formhash is pushed to LibPlatform before
        // the page is parsed, so those updates stay in place even when a later missing field makes
        // the method return null.
        try {
            JSONObject rootObject = new JSONObject(jsonString);
            JSONObject variables = rootObject.getJSONObject("Variables");
            setNewCookie(variables.getJSONObject("cookie"), variables.getString("cookiepre"), context);

            // 更新formhash
            String formhash = variables.getString("formhash");
            LibPlatform.getInstance().updateForumFormhash(context, formhash);

            LibMainForum mainForum = new LibMainForum();
            // "page" and "forum_name" are required; if either is missing, the whole result is
            // discarded.
            mainForum.setPage(variables.getInt("page"));
            mainForum.setForumName(variables.getString("forum_name"));

            JSONArray sublist = variables.getJSONArray("sublist");
            List<LibSubject> subjects = new ArrayList<LibSubject>(sublist.length());
            for (int i = 0; i < sublist.length(); i++) {
                LibSubject subject = new LibSubject();
                JSONObject jsonObject = sublist.getJSONObject(i);
                subject.setId(jsonObject.getInt("fid"));
                subject.setName(jsonObject.getString("name"));
                subjects.add(subject);
            }
            mainForum.setSubjects(subjects);

            // Thread items are mapped the same way as in getThemes, including the
            // seconds-to-milliseconds conversion of dbdateline.
            JSONArray threadList = variables.getJSONArray("forum_threadlist");
            List<LibTheme> themes = new ArrayList<LibTheme>(threadList.length());
            for (int i = 0; i < threadList.length(); i++) {
                LibTheme theme = new LibTheme();
                JSONObject jsonObject = threadList.getJSONObject(i);
                theme.setId(jsonObject.getInt("tid"));
                theme.setCommentNum(jsonObject.getString("replies"));
                theme.setPublishName(jsonObject.getString("author"));
                theme.setPublishTime(jsonObject.getLong("dbdateline") * 1000);
                theme.setTitle(jsonObject.getString("subject"));
                themes.add(theme);
            }
            mainForum.setThemes(themes);
            return mainForum;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 得到评论列表
     *
     * @param jsonString 返回json字符串
     * @return 返回评论实体
     */
    public static ArrayList<LibComment> getCommentList(String jsonString, ArrayList<LibComment> commentList, Context context) {
        // Appends parsed posts to the caller's list and returns that same list. A null list
        // returns null, but only after cookies have been saved and "postlist" has been found. On
        // an outer parse error it returns null, yet posts appended before the error remain in the
        // caller's list.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject jsonObjectOne = jsonObject.getJSONObject("Variables");
            setNewCookie(jsonObjectOne.getJSONObject("cookie"), jsonObjectOne.getString("cookiepre"), context);

            JSONArray comments = jsonObjectOne.getJSONArray("postlist");
            if (commentList == null) {
                return null;
            }

            for (int i = 0; i < comments.length(); i++) {
                LibComment comment = new LibComment();
                JSONObject jsonComment = comments.getJSONObject(i);
                comment.setPid(jsonComment.getInt("pid"));
                comment.setTid(jsonComment.getInt("tid"));
                comment.setAuthor(jsonComment.getString("author"));
                comment.setAuthorid(jsonComment.getInt("authorid"));
                comment.setAvatar(jsonComment.getString("avatarurl"));
                // Seconds are converted to milliseconds, as in the thread parsers.
                comment.setDbdateline(jsonComment.getLong("dbdateline") * 1000);
                comment.setNumber(jsonComment.getString("number"));
                LibLogUtil.v("number", "number:" + jsonComment.getString("number"));

                // Carriage returns and newlines are removed before tag matching, so the body
                // becomes one line of HTML-like text.
                String message = jsonComment.getString("message").replace("\r", "").replace("\n", "");
                // Attachment problems are caught here, so the post is still added with whatever
                // message text was built before the failure.
                try {
                    if (jsonComment.has("attachments")) {
                        // m1 scans the message as it was before any replacement. Later
                        // replacements change only the message variable, not the text m1 walks.
                        Matcher m1 = Pattern.compile(regex).matcher(message);
                        Pattern p = Pattern.compile("\\d+");

                        JSONObject attachmentsJSON = jsonComment.getJSONObject("attachments");
                        Iterator<String> iterator = attachmentsJSON.keys();
                        // 剩余多余的附件
                        SparseArray<LibAttachment> attachmentSparseArray = new SparseArray<LibAttachment>();
                        // Fills the SparseArray keyed by aid. Inlining a tag removes its entry, so
                        // whatever remains afterwards was never referenced in the text.
                        while (iterator.hasNext()) {
                            JSONObject attachObj = attachmentsJSON.getJSONObject(iterator.next());
                            LibAttachment attachment = new LibAttachment();
                            attachment.setId(attachObj.getInt("aid"));
                            // A missing filename becomes an empty name, which shows as "[附件:]" in
                            // the appended link.
                            if (attachObj.has("filename")) {
                                attachment.setName(attachObj.getString("filename"));
                            } else {
                                attachment.setName("");
                            }
                            // The URL is BBS_HOST + "/" + url + attachment, with nothing between
                            // the last two parts. For example, url "data/" and attachment "a.jpg"
                            // give BBS_HOST + "/data/a.jpg".
                            attachment.setUrl(String.format(ATTACHMENT_HOST, attachObj.getString("url"), attachObj.getString("attachment")));
                            // The thumbnail URL is the full URL with a fixed thumbnail suffix
                            // appended.
                            attachment.setThumbUrl(attachment.getUrl() + ".thumb_laohu.jpg");
                            attachmentSparseArray.put(attachment.getId(), attachment);
                        }

                        // The contains check only skips the scan when no opening tag exists; the
                        // regex still decides which tags match.
                        if (message.contains("[attach]")) {
                            while (m1.find()) {
                                String attach = m1.group();
                                // Takes the first run of digits from the matched tag, so
                                // "[attach]1237[/attach]" gives the key "1237".
                                Matcher m2 = p.matcher(attach);
                                if (m2.find()) {
                                    String key = m2.group();
                                    // The number must be both a key of the attachments object and
                                    // an aid in the SparseArray. A tag that meets only one of
                                    // these conditions stays as literal text.
                                    if (attachmentsJSON.has(key)) {
                                        int id = Integer.parseInt(key);
                                        if (attachmentSparseArray.get(id) != null) {
                                            // String.replace swaps every copy of the same tag at
                                            // once. Removing the id means a repeated tag is
                                            // skipped on its next match, since its text is already
                                            // gone.
                                            message = message.replace(attach, String.format(ATTACHMENT, attachmentSparseArray.get(id).getUrl()));
                                            attachmentSparseArray.remove(id);
                                        }

                                    }
                                }
                            }
                        }

                        // 多余的附件
                        if (attachmentSparseArray.size() > 0) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(message);

                            // SparseArray iterates in ascending key order, so leftovers are
                            // appended by aid, not by their order in the JSON.
                            for (int j = 0; j < attachmentSparseArray.size(); j++) {
                                LibAttachment attachment = attachmentSparseArray.valueAt(j);
                                sb.append("<br />")
                                        .append("<a href=\"http://imageurl=")
                                        .append(attachment.getUrl())
                                        .append("\">[附件:")
                                        .append(attachment.getName())
                                        .append("]</a><br />")
                                        .append("<a href=\"http://imageurl=")
                                        .append(attachment.getUrl())
                                        .append("\"><img src=\"")
                                        .append(attachment.getThumbUrl())
                                        .append("\" /></a>");
                            }
                            message = sb.toString();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                comment.setMessage(message);
                commentList.add(comment);
            }
            return commentList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 得到用户信息
     *
     * @param jsonString 返回json字符串
     * @return 返回论坛所属用户信息实体
     */
    public static LibForumInformation getForumInformation(String jsonString, Context context) {
        // Optional profile fields are copied only when present. "extcredits" and the userinfo
        // "credits" are required, and a missing one makes the method return null.
        try {
            JSONObject jsonObjectOne = new JSONObject(jsonString);
            JSONObject jsonObject = jsonObjectOne.getJSONObject("Variables");
            setNewCookie(jsonObject.getJSONObject("cookie"), jsonObject.getString("cookiepre"), context);
            JSONObject userinfo = jsonObject.getJSONObject("userinfo");
            JSONObject jsonObjects = jsonObject.getJSONObject("extcredits");

            LibForumInformation forumInformation = new LibForumInformation();
            if (userinfo.has("avatarurl")) {
                forumInformation.setAvatar(userinfo.getString("avatarurl"));
            }
            if (userinfo.has("lastpost")) {
                forumInformation.setLastPublishTime(userinfo.getString("lastpost"));
            }
            if (userinfo.has("lastvisit")) {
                forumInformation.setLastVisitTime(userinfo.getString("lastvisit"));
            }
            if (userinfo.has("oltime")) {
                forumInformation.setOnlineTime(userinfo.getString("oltime"));
            }
            if (userinfo.has("regdate")) {
                forumInformation.setRegisterTime(userinfo.getString("regdate"));
            }
            if (userinfo.has("username")) {
                forumInformation.setUserName(userinfo.getString("username"));
            }
            if (userinfo.has("grouptitle")) {
                forumInformation.setUserGroup(userinfo.getString("grouptitle"));
            }

            ArrayList<LibCredit> creditList = new ArrayList<LibCredit>();

            // The first credit is always the total "credits" value under a fixed label, placed
            // ahead of the extended credits.
            LibCredit credit = new LibCredit();
            credit.setCreditName("积分");
            credit.setScore(userinfo.getInt("credits"));
            creditList.add(credit);

            // A broken extended-credit entry stops the loop but keeps the credits already
            // collected, so the list may be partial. Its order follows JSONObject key iteration.
            try {
                for (Iterator<String> jsonObjectIterator = jsonObjects.keys(); jsonObjectIterator.hasNext(); ) {
                    credit = new LibCredit();

                    String keyString = jsonObjectIterator.next();
                    credit.setCreditName(jsonObjects.getJSONObject(keyString).getString("title"));
                    credit.setScore(jsonObjects.getJSONObject(keyString).getInt("count"));

                    creditList.add(credit);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            forumInformation.setCreditList(creditList);

            return forumInformation;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getResultCode(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.getInt(LibDownloadParams.RESPONSE_PARAM_CODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An unreadable response never reads as success.
        return LibHttpResponseCode.CODE_FAIL;
    }

    /**
     * Maps a response to display text. CODE_SUCC gives RESPONSE_SUCCESS_MSG; on other codes,
     * "message" is preferred over the RESPONSE_PARAM_MSG field. An empty string comes back when
     * neither exists or the text cannot be parsed.
     */
    public static String getResultMessage(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getInt(LibDownloadParams.RESPONSE_PARAM_CODE) == LibHttpResponseCode.CODE_SUCC) {
                return LibHttpResponseCode.RESPONSE_SUCCESS_MSG;
            } else {
                // An invalid token gets a fixed re-login message ahead of any message the server sends.
                if (jsonObject.getInt(LibDownloadParams.RESPONSE_PARAM_CODE) == LibHttpResponseCode.INVALID_TOKEN) {
                    return "帐户已失效，请重新登录";
                } else if (jsonObject.has("message")) {
                    return jsonObject.getString("message");
                } else if (jsonObject.has(LibDownloadParams.RESPONSE_PARAM_MSG)) {
                    return jsonObject.getString(LibDownloadParams.RESPONSE_PARAM_MSG);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Never returns null. Null or empty text yields NETWORK_ERROR with a fixed retry message.
     * Unparseable text yields a LibBaseResult with its default fields.
     */
    public static LibBaseResult getBaseResult(String json) {
        LibBaseResult result = new LibBaseResult();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has(LibDownloadParams.RESPONSE_PARAM_CODE)) {
                    result.setCode(jsonObject.getInt(LibDownloadParams.RESPONSE_PARAM_CODE));
                }
                if (jsonObject.has(LibDownloadParams.RESPONSE_PARAM_MSG)) {
                    result.setMsg(jsonObject.getString(LibDownloadParams.RESPONSE_PARAM_MSG));
                }
                // This is set after the RESPONSE_PARAM_MSG field, so "message" wins when both are
                // present.
                if (jsonObject.has("message")) {
                    result.setMsg(jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            result.setCode(LibConstants.NETWORK_ERROR);
            result.setMsg("网络连接失败，请稍后重试！");
        }
        return result;
    }

    /**
     * Returns the new avatar URL only on CODE_SUCC. Any other code, a missing "avatar" or bad JSON
     * gives an empty string.
     */
    public static String getUploadAvatarResult(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getInt(LibDownloadParams.RESPONSE_PARAM_CODE) == LibHttpResponseCode.CODE_SUCC) {
                return jsonObject.getString("avatar");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * There are three outcomes: null for null or empty input, an empty list when the code is not
     * CODE_SUCC, and otherwise one record per array item. A bad item ends the loop, leaving the
     * records parsed so far.
     */
    public static ArrayList<LibPayRecord> getPayRecord(String json) {
        ArrayList<LibPayRecord> arrayList = null;
        if (LibStringUtil.isNullOrEmpty(json)) {
            return arrayList;
        }
        arrayList = new ArrayList<LibPayRecord>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getInt(LibDownloadParams.RESPONSE_PARAM_CODE) == LibHttpResponseCode.CODE_SUCC) {
                // Records come from the key "restult" exactly as spelled; without that key the
                // list stays empty.
                JSONArray array = jsonObject.getJSONArray("restult");
                JSONObject temp;
                LibPayRecord record;
                for (int i = 0; i < array.length(); i++) {
                    record = new LibPayRecord();
                    temp = array.getJSONObject(i);
                    record.setAppId(temp.getInt("appId"));
                    record.setOrderNo(temp.getString("appOrder"));
                    record.setPlatform(temp.getInt("platform"));
                    record.setPayType(temp.getInt("payType"));
                    record.setCallType(temp.getInt("callType"));
                    record.setPayStatus(temp.getInt("payStatus"));
                    // "amount" is read as an int and stored as the price unchanged.
                    record.setPrice(temp.getInt("amount"));
                    record.setDescription(temp.getString("description"));
                    record.setUserId(temp.getInt("userId"));
                    record.setChargeStatus(temp.getInt("chargeStatus"));
                    record.setMakeOrderTime(temp.getLong("createTime"));
                    // A JSON null reads back through getString as the text "null". This check
                    // leaves payTime unset in that case instead of letting getLong throw.
                    if (temp.has("callbackTime") && !temp.getString("callbackTime").equals("null")) {
                        record.setPayTime(temp.getLong("callbackTime"));
                    }

                    arrayList.add(record);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Every field is optional, so any JSON object yields an account, possibly with all fields
     * unset. Null comes back only for null or empty input, or for text that is not a JSON object.
     */
    public static LibAccount getAccount(String json) {
        LibAccount account = null;
        if (LibStringUtil.isNullOrEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            account = new LibAccount();
            if (jsonObject.has(LibDownloadParams.RESPONSE_PARAM_USER_NAME)) {
                account.setNick(jsonObject.getString(LibDownloadParams.RESPONSE_PARAM_USER_NAME));
            }
            if (jsonObject.has("user_account")) {
                account.setUserName(jsonObject.getString("user_account"));
            }
            if (jsonObject.has(LibDownloadParams.RESPONSE_PARAM_USER_AVATAR)) {
                account.setAvatar(jsonObject.getString(LibDownloadParams.RESPONSE_PARAM_USER_AVATAR));
            }
            if (jsonObject.has(LibDownloadParams.RESPONSE_PARAM_USER_CREDIT)) {
                account.setCredit(jsonObject.getInt(LibDownloadParams.RESPONSE_PARAM_USER_CREDIT));
            }
            if (jsonObject.has(LibDownloadParams.RESPONSE_PARAM_USER_ID)) {
                account.setUserId(jsonObject.getInt(LibDownloadParams.RESPONSE_PARAM_USER_ID));
            }
            if (jsonObject.has(LibDownloadParams.RESPONSE_PARAM_GAMES)) {
                account.setGames(jsonObject.getString(LibDownloadParams.RESPONSE_PARAM_GAMES));
            }
            if (jsonObject.has(LibDownloadParams.RESPONSE_PARAM_EMAIL)) {
                account.setEmail(jsonObject.getString(LibDownloadParams.RESPONSE_PARAM_EMAIL));
            }
            if (jsonObject.has(LibDownloadParams.RESPONSE_PARAM_MOBILE_NUMBER)) {
                account.setPhone(jsonObject.getString(LibDownloadParams.RESPONSE_PARAM_MOBILE_NUMBER));
            }
            if (jsonObject.has("source")) {
                // The int "source" is narrowed to short, so values outside -32768..32767 wrap
                // around.
                account.setPlatform((short) jsonObject.getInt("source"));
            }
            if (jsonObject.has("access_token")) {
                account.setToken(jsonObject.getString("access_token"));
            }
            if (jsonObject.has("isActive")) {
                // getBoolean also accepts the strings "true" and "false"; any other value throws,
                // and the method returns null.
                account.setActiveState(jsonObject.getBoolean("isActive"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            account = null;
        }
        return account;
    }

    /**
     * On CODE_SUCC the account sits under RESPONSE_PARAM_GET_INFO. getString returns a nested
     * object as its JSON text, which getAccount then parses again. Any other code or a parse error
     * gives null.
     */
    public static LibAccount getLoginAccount(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getInt(LibDownloadParams.RESPONSE_PARAM_CODE) == LibHttpResponseCode.CODE_SUCC) {
                return getAccount(jsonObject.getString(LibDownloadParams.RESPONSE_PARAM_GET_INFO));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects a top-level JSON array, not an object. It returns null for null or empty input, and
     * an empty or partial list on a parse error.
     */
    public static ArrayList<LibGame> getGames(String json) {
        ArrayList<LibGame> arrayList = null;
        if (LibStringUtil.isNullOrEmpty(json)) {
            return arrayList;
        }
        arrayList = new ArrayList<LibGame>();
        LibGame game;
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                game = new LibGame();
                JSONObject object = jsonArray.getJSONObject(i);
                if (object.has("icon")) {
                    game.setIcon(object.getString("icon"));
                }
                if (object.has("description")) {
                    // The game's display name is taken from "description".
                    game.setName(object.getString("description"));
                }
                if (object.has("appId")) {
                    game.setAppId(object.getInt("appId"));
                }
                if (object.has("userId")) {
                    game.setUserId(object.getInt("userId"));
                }
                if (object.has("ip")) {
                    game.setIp(object.getString("ip"));
                }
                if (object.has("createTime")) {
                    game.setCreateTime(object.getString("createTime"));
                }
                arrayList.add(game);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Always returns an object. Null input and unparseable text both leave the LibBindInfo
     * defaults, so callers must check the code it carries.
     */
    public static LibBindInfo getBindInfo(String json) {
        LibBindInfo bindInfo = new LibBindInfo();
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has(LibDownloadParams.RESPONSE_PARAM_CODE)) {
                    bindInfo.setCode(jsonObject.getInt(LibDownloadParams.RESPONSE_PARAM_CODE));
                }
                if (jsonObject.has(LibDownloadParams.RESPONSE_PARAM_MSG)) {
                    bindInfo.setMsg(jsonObject.getString(LibDownloadParams.RESPONSE_PARAM_MSG));
                }
                // getBoolean also accepts "true" and "false" as strings. Any other value throws
                // and skips every later field.
                if (jsonObject.has("t_qq")) {
                    bindInfo.setQQWeiboBind(jsonObject.getBoolean("t_qq"));
                }
                if (jsonObject.has("t_qq_name")) {
                    bindInfo.setQQWeiboNickname(jsonObject.getString("t_qq_name"));
                }
                if (jsonObject.has("sina")) {
                    bindInfo.setSinaBind(jsonObject.getBoolean("sina"));
                }
                if (jsonObject.has("sina_name")) {
                    bindInfo.setSinaNickname(jsonObject.getString("sina_name"));
                }
                if (jsonObject.has("qq")) {
                    bindInfo.setQzoneBind(jsonObject.getBoolean("qq"));
                }
                if (jsonObject.has("qq_name")) {
                    bindInfo.setQQNickName(jsonObject.getString("qq_name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bindInfo;
    }

    /**
     * Fields are read in a fixed order, and the first missing one stops parsing. A failure
     * response without "orderId" therefore still keeps its code and message.
     */
    public static LibOrderResult getOrderResult(String json) {
        LibOrderResult result = new LibOrderResult();
        try {
            JSONObject jsonObject = new JSONObject(json);
            result.setCode(jsonObject.getInt(LibDownloadParams.RESPONSE_PARAM_CODE));
            result.setMsg(jsonObject.getString(LibDownloadParams.RESPONSE_PARAM_MSG));
            result.setOrderId(jsonObject.getInt("orderId"));
            result.setRequestURI(jsonObject.getString("requestURI"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes each cookie as a string under cookiePre + name, in a preferences file chosen by the
     * current account's user id, so LibPlatform must already hold a current account. Spaces and
     * '+' are both stored as "%2B", so "a b+c" becomes "a%2Bb%2Bc".
     */
    private static void saveNewCookieParams(JSONObject cookieObject, String cookiePre, Context context) throws JSONException {
        SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences(
                        LibConstants.getPreferenceCookie(LibPlatform
                                .getInstance().getCurrentAccount()
                                .getUserId()),
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for (Iterator<?> iterator = cookieObject.keys(); iterator
                .hasNext(); ) {
            String keyString = iterator.next().toString();
            String valueString = cookieObject.getString(keyString);
            valueString = valueString.replace(" ", "%2B").replace("+",
                    "%2B");

            editor.putString(cookiePre + keyString, valueString);
        }
        // commit writes synchronously, so the values are stored before this method returns.
        editor.commit();
    }

    /**
     * Skips everything when the prefix is null or empty. Otherwise it stores the cookies first,
     * then builds the combined cookie string through LibConstants and hands it to LibPlatform. Any
     * JSONException from a cookie value propagates to the calling parser.
     */
    private static void setNewCookie(JSONObject cookieObject,
                                     String cookiePre, Context context) throws JSONException {
        if (cookieObject == null || TextUtils.isEmpty(cookiePre)) {
            return;
        }
        saveNewCookieParams(cookieObject, cookiePre, context);
        String cookie = LibConstants.getCookie(context);
        LibPlatform.getInstance()
                .saveForumAccountCookie(cookie);
    }

    /**
     * Succeeds only when messageval is exactly "login_succeed"; any other value or a parse error
     * returns null. It saves cookies directly and puts the combined cookie string into the
     * returned account instead of passing it to LibPlatform.
     */
    public static LibForumAccount loginBBS(String json, Context context) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getJSONObject("Message")
                    .getString("messageval").equals("login_succeed")) {
                JSONObject varJson = jsonObject
                        .getJSONObject("Variables");
                LibForumAccount forumAccount = new LibForumAccount();
                forumAccount.setfId(varJson.getString("fid"));
                if (varJson.has("member_uid")) {
                    forumAccount.setMemberUid(varJson
                            .getString("member_uid"));
                } else {
                    // Without member_uid, the platform account's user id is used as the forum uid.
                    forumAccount.setMemberUid(Integer.toString(LibPlatform
                            .getInstance().getCurrentAccount().getUserId()));
                }
                if (varJson.has("member_username")) {
                    forumAccount.setMemberUserName(varJson
                            .getString("member_username"));
                }
                forumAccount.setFormhash(varJson.getString("formhash"));

                // "temp" is optional. When it is present, missing members default to an empty
                // string or 0 through the opt getters.
                JSONObject temp = varJson.optJSONObject("temp");
                if (temp != null) {
                    forumAccount.setTempCode(temp.optString("temp_code"));
                    forumAccount
                            .setTempVersion(temp.optInt("temp_version"));
                    forumAccount.setMsg(temp.optString("message"));
                }

                // If "cookie" or "cookiepre" is missing, this throws and the login returns null,
                // even though messageval reported success.
                saveNewCookieParams(varJson.getJSONObject("cookie"),
                        varJson.getString("cookiepre"), context);
                forumAccount.setCookie(LibConstants.getCookie(context));
                return forumAccount;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Has two %s slots joined with no separator, filled with the attachment's url and its file
     * path.
     */
    private static String ATTACHMENT_HOST = LibDownloadParams.BBS_HOST + "/%s%s";
    /**
     * HTML image tag that replaces an inlined [attach] tag; its single slot takes the attachment
     * URL.
     */
    private static String ATTACHMENT = "<img src=\"%s\" />";

    //    [attach]1237[/attach]
    static String regex = "\\[attach\\]\\d+\\[/attach\\]";
}
