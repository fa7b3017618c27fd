/*
 * Part of the platform servers' stand-in (see PlatformServer): third-party binds and the shares
 * sent through them. Types: 0 QQ (Qzone), 1 Tencent Weibo, 2 Sina Weibo.
 */
package platform;

import java.util.LinkedHashMap;
import java.util.Map;

import platform.PlatformServer.Answer;
import platform.PlatformServer.Refusal;
import platform.PlatformServer.Req;
import platform.PlatformServer.User;

final class Binds {
    private Binds() {
    }

    /** The user of a bind call: userId, token and appId, unsigned. */
    static User user(PlatformServer s, Req r) {
        if (r.i("appId") != s.appId) {
            throw new Refusal(10001, "应用不存在");
        }
        return s.tokenUser(r.i("userId"), r.p("token"));
    }

    static Answer query(PlatformServer s, Req r) {
        User u = user(s, r);
        return Answer.json(PlatformServer.obj("code", 0, "msg", "ok",
                "qq", u.binds.containsKey(0), "qq_name", name(u, 0),
                "t_qq", u.binds.containsKey(1), "t_qq_name", name(u, 1),
                "sina", u.binds.containsKey(2), "sina_name", name(u, 2)));
    }

    private static String name(User u, int type) {
        return u.binds.containsKey(type) ? u.binds.get(type) : "";
    }

    static Answer unbind(PlatformServer s, Req r) {
        User u = user(s, r);
        if (u.binds.remove(r.i("type")) == null) {
            throw new Refusal(1, "尚未绑定");
        }
        return PlatformServer.ok("解除绑定成功");
    }

    /** A share through a bound platform; multipart contents come URL-encoded when the SDK says so. */
    static Answer share(PlatformServer s, Req r, int type, String textField) {
        User u = user(s, r);
        if (!u.binds.containsKey(type)) {
            throw new Refusal(1, type == 2 ? "未绑定新浪微博" : "未绑定QQ");
        }
        String text = r.p(textField);
        boolean encoded = r.path.equals("/addTForQQ") || (r.path.equals("/addTForSina") && r.files.containsKey("pic"));
        if (text.isEmpty()) {
            throw new Refusal(1, "分享内容为空");
        }
        Map<String, String> share = new LinkedHashMap<>(r.params);
        share.put("path", r.path);
        share.put("user", Integer.toString(u.id));
        share.put("text", encoded ? PlatformServer.decode(text) : text);
        share.put("picture", Boolean.toString(r.files.containsKey("pic")));
        s.shares.add(share);
        return PlatformServer.ok("分享成功");
    }
}
