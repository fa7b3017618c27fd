/*
 * Part of the platform servers' stand-in (see PlatformServer): the user host's account calls.
 */
package platform;

import platform.PlatformServer.Answer;
import platform.PlatformServer.Refusal;
import platform.PlatformServer.Req;
import platform.PlatformServer.User;

final class Accounts {
    private Accounts() {
    }

    static boolean isPhone(String name) {
        return name.matches("1\\d{10}");
    }

    static Answer login(PlatformServer s, Req r) {
        s.checkApp(r);
        s.checkSign(r, r.p("account") + r.p("password") + s.appId + r.p("t") + s.appKey);
        User u = s.findByName(s.decrypt(r.p("account")));
        if (u == null || u.password == null || !u.password.equals(s.decrypt(r.p("password")))) {
            throw new Refusal(1, "帐号或密码错误");
        }
        s.newToken(u);
        s.played(u, r.ip);
        return s.account(u, "登录成功");
    }

    static Answer validate(PlatformServer s, Req r) {
        s.checkApp(r);
        s.tokenUser(r.i("userId"), r.p("token"));
        s.checkSign(r, r.p("userId") + s.appId + r.p("token") + r.p("t") + s.appKey);
        return PlatformServer.ok("ok");
    }

    static Answer tempLogin(PlatformServer s, Req r) {
        s.checkApp(r);
        String device = r.p("mac");
        s.checkSign(r, device + s.appId + r.p("t") + s.appKey);
        if (device.isEmpty()) {
            throw new Refusal(1, "设备号为空");
        }
        User guest = null;
        for (User u : s.users.values()) {
            if (u.source == -1 && device.equals(u.device)) {
                guest = u;
            }
        }
        if (guest == null) {
            guest = s.newUser(-1, null);
            guest.nick = "游客" + guest.id;
            guest.account = "guest" + guest.id;
            guest.device = device;
        }
        s.newToken(guest);
        s.played(guest, r.ip);
        return s.account(guest, "登录成功");
    }

    static Answer register(PlatformServer s, Req r) {
        s.checkApp(r);
        String name = r.p("username");
        String nick = r.p("nickname");
        s.checkSign(r, s.appId + name + nick + r.p("password") + r.p("t") + s.appKey);
        checkFree(s, name, nick, null);
        User u = s.newUser(0, nick);
        u.account = name;
        u.password = r.p("password");
        if (isPhone(name)) {
            u.phone = name;
        } else {
            u.email = name;
        }
        s.newToken(u);
        s.played(u, r.ip);
        return s.account(u, "注册成功");
    }

    /** A new account's name must be free, a phone verified by its code, the nick unused. */
    static void checkFree(PlatformServer s, String name, String nick, User except) {
        if (!isPhone(name) && !name.contains("@")) {
            throw new Refusal(10011, "帐号必须是邮箱或手机号");
        }
        if (s.findByName(name) != null) {
            throw new Refusal(10008, "该帐号已被注册");
        }
        if (isPhone(name) && !s.isVerified(name)) {
            throw new Refusal(1, "手机号尚未验证");
        }
        if (s.nickTaken(nick, except)) {
            throw new Refusal(5, "该昵称已被使用");
        }
    }

    static Answer checkUsername(PlatformServer s, Req r) {
        String name = r.p("username");
        if (s.findByName(name) != null) {
            throw new Refusal(10008, "该帐号已被注册");
        }
        if (isPhone(name)) {
            s.sendCode(name);
        }
        return PlatformServer.ok("该帐号可以使用");
    }

    static Answer checkPhone(PlatformServer s, Req r) {
        User u = s.findByName(r.p("phone"));
        if (u != null && r.p("phone").equals(u.phone)) {
            throw new Refusal(1, "该手机号已绑定");
        }
        return PlatformServer.ok("该手机号未绑定");
    }

    static Answer sendPhoneCode(PlatformServer s, String phone) {
        if (!isPhone(phone)) {
            throw new Refusal(1, "手机号格式不正确");
        }
        s.sendCode(phone);
        return PlatformServer.ok("验证码已发送");
    }

    static Answer checkCode(PlatformServer s, String target, String code) {
        if (!s.takeCode(target, code)) {
            throw new Refusal(1, "验证码错误");
        }
        return PlatformServer.ok("验证成功");
    }

    static Answer bindPhone(PlatformServer s, Req r) {
        return bind(s, r, r.p("mobile_number"), true);
    }

    static Answer bindEmail(PlatformServer s, Req r) {
        return bind(s, r, r.p("email"), false);
    }

    /** Binds a phone (when bind_flag says so) or an e-mail with the code that was sent to it. */
    private static Answer bind(PlatformServer s, Req r, String target, boolean phone) {
        User u = s.auth(r);
        User owner = s.findByName(target);
        if (owner != null && owner != u) {
            throw new Refusal(10008, phone ? "该手机号已被绑定" : "该邮箱已被绑定");
        }
        checkCode(s, target, r.p("verification_code"));
        if (!phone) {
            u.email = target;
        } else if (Boolean.parseBoolean(r.p("bind_flag"))) {
            u.phone = target;
        }
        return PlatformServer.ok("绑定成功");
    }

    static Answer sendEmailCodeWithoutLogin(PlatformServer s, Req r) {
        s.checkApp(r);
        String email = r.p("email");
        s.checkSign(r, s.appId + email + r.p("t") + s.appKey);
        User u = s.findByName(email);
        if (u == null || !email.equals(u.email)) {
            throw new Refusal(10002, "该邮箱尚未绑定用户");
        }
        s.sendCode(email);
        return PlatformServer.ok("验证码已发送");
    }

    static Answer checkEmailCodeWithoutLogin(PlatformServer s, Req r) {
        s.checkApp(r);
        String email = r.p("email");
        s.checkSign(r, s.appId + email + r.p("verification_code") + r.p("t") + s.appKey);
        return checkCode(s, email, r.p("verification_code"));
    }

    static Answer resetPassword(PlatformServer s, Req r, String target) {
        s.checkApp(r);
        s.checkSign(r, target + r.p("new_password") + r.p("t") + s.appKey);
        User u = s.findByName(target);
        if (u == null || !(target.equals(u.phone) || target.equals(u.email))) {
            throw new Refusal(10002, "该帐号尚未绑定用户");
        }
        if (!s.isVerified(target)) {
            throw new Refusal(1, "请先验证");
        }
        s.verified.remove(target);
        u.password = r.p("new_password");
        s.newToken(u);
        s.played(u, r.ip);
        return s.account(u, "密码已重置");
    }

    static Answer changePassword(PlatformServer s, Req r) {
        User u = s.auth(r);
        if (u.password == null || !u.password.equals(r.p("old_password"))) {
            throw new Refusal(10009, "原密码错误");
        }
        u.password = r.p("new_password");
        return PlatformServer.ok("密码修改成功");
    }

    static Answer changeNick(PlatformServer s, Req r) {
        User u = s.auth(r);
        String nick = r.p("nick_name");
        if (nick.isEmpty() || s.nickTaken(nick, u)) {
            throw new Refusal(5, "该昵称已被使用");
        }
        u.nick = nick;
        return PlatformServer.ok("昵称修改成功");
    }

    static Answer uploadAvatar(PlatformServer s, Req r) {
        User u = s.auth(r);
        byte[] image = r.files.get("avatar");
        if (image == null || image.length == 0) {
            throw new Refusal(1, "没有收到头像");
        }
        if (image.length > 512 * 1024) {
            throw new Refusal(10007, "头像太大");
        }
        u.avatarBytes = image;
        u.avatar = "http://" + PlatformServer.USER_HOST + "/avatar/" + u.id + "_" + s.hex(4) + ".jpg";
        return Answer.json(PlatformServer.obj("code", 0, "avatar", u.avatar));
    }

    /** A guest becomes a full account, keeping its id and token. */
    static Answer complete(PlatformServer s, Req r) {
        User u = s.auth(r);
        if (u.source != -1) {
            throw new Refusal(1, "该帐号已是正式帐号");
        }
        String name = r.p("user_account");
        checkFree(s, name, r.p("user_name"), u);
        u.account = name;
        u.nick = r.p("user_name");
        u.password = r.p("user_password");
        if (isPhone(name)) {
            u.phone = name;
        } else {
            u.email = name;
        }
        u.source = 0;
        u.device = null;
        return PlatformServer.ok("帐号已完善");
    }

    static Answer remind(PlatformServer s, Req r) {
        User u = s.auth(r);
        long now = System.currentTimeMillis();
        boolean remind = u.source == -1 && now - u.remindedAt > PlatformServer.REMIND_EVERY_MS;
        if (remind) {
            u.remindedAt = now;
        }
        return Answer.json(PlatformServer.obj("code", 0, "remind", remind ? 1 : 0));
    }

    static Answer activate(PlatformServer s, Req r) {
        User u = s.auth(r);
        if (!s.activationCodes.remove(r.p("code"))) {
            throw new Refusal(1, "激活码无效");
        }
        u.activeApps.add(s.appId);
        return PlatformServer.ok("激活成功");
    }
}
