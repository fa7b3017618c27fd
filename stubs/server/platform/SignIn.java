/*
 * Part of the platform servers' stand-in (see PlatformServer): plain stand-ins for the sign-in
 * services (the PWRD passport, QQ, Sina Weibo) and the user host's pages that turn their answer
 * into the platform's /m/home result. A passport name signs in with the password that it first
 * came with; QQ and Sina take the name typed on their page as the person's id there.
 */
package platform;

import platform.PlatformServer.Answer;
import platform.PlatformServer.Refusal;
import platform.PlatformServer.Req;
import platform.PlatformServer.User;

final class SignIn {
    private SignIn() {
    }

    private static Answer page(String title, String action, String hidden, String field) {
        return Answer.text("text/html; charset=utf-8", "<html><body><h3>" + title + "</h3>"
                + "<form method=\"get\" action=\"" + action + "\">" + hidden
                + "<input name=\"" + field + "\" placeholder=\"帐号\"/>"
                + (field.equals("username") ? "<input name=\"password\" type=\"password\" placeholder=\"密码\"/>" : "")
                + "<button type=\"submit\">登录</button></form></body></html>");
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + value.replace("\"", "&quot;") + "\"/>";
    }

    /** /moauth: the passport's sign-in form, for a login or (with userId and token) a guest's bind. */
    static Answer passportPage(Req r) {
        return page("完美通行证", "/moauth/login", hidden("appId", r.p("appId")) + hidden("userId", r.p("userId"))
                + hidden("token", r.p("token")), "username");
    }

    static Answer passportLogin(PlatformServer s, Req r) {
        String name = r.p("username");
        String known = s.passports.get(name);
        if (name.isEmpty() || r.p("password").isEmpty() || (known != null && !known.equals(r.p("password")))) {
            return page("完美通行证：帐号或密码错误", "/moauth/login", hidden("appId", r.p("appId"))
                    + hidden("userId", r.p("userId")) + hidden("token", r.p("token")), "username");
        }
        s.passports.put(name, r.p("password"));
        String how = r.p("userId").isEmpty() ? "MSDK:APPID:" + r.p("appId")
                : "COMPLETE," + r.p("userId") + "," + r.p("appId") + "," + r.p("token");
        return finish(s, r, 3, how, name);
    }

    /** openapi.qzone.qq.com: the QQ sign-in page, then back to the redirect_uri that it was given. */
    static Answer qq(PlatformServer s, Req r) {
        String query = r.rawQuery == null ? "" : r.rawQuery;
        if (r.path.equals("/oauth/show")) {
            int from = query.indexOf("redirect_uri=");
            int to = query.indexOf("&scope=");
            String redirect = from < 0 ? "" : query.substring(from + 13, to < 0 ? query.length() : to);
            return page("QQ登录", "/oauth/authorize", hidden("redirect", redirect), "name");
        }
        if (r.path.equals("/oauth/authorize") && !r.p("name").isEmpty()) {
            // The code appended here is just the encoded name typed on the page, so nothing has to
            // be exchanged and no password is ever asked for or checked. QQ's real OAuth 2.0
            // sign-in checks the person's credentials and sends back an opaque, short-lived
            // authorization code, which the caller must trade for an access token and then an
            // openid before it knows who signed in.
            return Answer.redirect(r.p("redirect") + "&code=" + PlatformServer.encode(r.p("name")));
        }
        throw new Refusal(1, "QQ登录失败");
    }

    /** /qqLogin and /weiboLogin: how (MSDK:APPID:n, COMPLETE,uid,app,token or BIND,uid,app,token) and code. */
    static Answer result(PlatformServer s, Req r, int platform, String query) {
        String how = query.startsWith("location=") ? query.substring(9, query.indexOf("&code=")) : query.substring(0, query.indexOf("&code="));
        String name = PlatformServer.decode(query.substring(query.indexOf("&code=") + 6));
        return finish(s, r, platform, PlatformServer.decode(how), (platform == 1 ? "qq:" : "sina:") + name);
    }

    private static Answer finish(PlatformServer s, Req r, int platform, String how, String identity) {
        String home = "http://" + PlatformServer.USER_HOST + "/m/home?";
        if (how.startsWith("MSDK:APPID:")) {
            User u = null;
            for (User each : s.users.values()) {
                if (each.source == platform && identity.equals(each.account)) {
                    u = each;
                }
            }
            if (u == null) {
                u = s.newUser(platform, identity.substring(identity.indexOf(':') + 1));
                u.account = identity;
            }
            String token = s.newToken(u);
            s.played(u, r.ip);
            return Answer.redirect(home + "userId=" + u.id + "&username=" + enc(u.account) + "&nickname=" + enc(u.nick)
                    + "&token=" + token + "&flag=" + platform + "&isActive=" + s.isActive(u));
        }
        String[] parts = how.split(",");
        User u;
        try {
            u = s.tokenUser(Integer.parseInt(parts[1]), parts[3]);
        } catch (RuntimeException e) {
            return Answer.redirect(home + (parts[0].equals("BIND") ? "error=1&msg=" : "code=1&msg=") + enc("登录已失效"));
        }
        if (parts[0].equals("BIND")) {
            u.binds.put(platform == 1 ? 0 : platform, identity.substring(identity.indexOf(':') + 1));
            return Answer.redirect(home + "error=0&msg=" + enc("绑定成功"));
        }
        if (u.source != -1) {
            return Answer.redirect(home + "code=1&msg=" + enc("该帐号已是正式帐号"));
        }
        u.source = platform;
        u.account = identity;
        u.device = null;
        return Answer.redirect(home + "code=0&msg=" + enc("帐号已完善") + "&nickname=" + enc(u.nick) + "&flag=" + platform);
    }

    private static String enc(String s) {
        return PlatformServer.encode(s);
    }
}
