/*
 * Part of the platform servers' stand-in (see PlatformServer): the forum host's API
 * (/api/sdk/index.php?module=...) over forums with sub-forums and thread types, threads, posts,
 * image attachments and favourites, and the attachment files themselves.
 */
package platform;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import platform.PlatformServer.Answer;
import platform.PlatformServer.Refusal;
import platform.PlatformServer.Req;
import platform.PlatformServer.User;

public class Forum {
    static final String COOKIE_PRE = "gp_";
    static final int MAX_POST = 10000;
    static final int MIN_POST = 4;
    static final int MAX_UPLOAD = 2 * 1024 * 1024;

    private final PlatformServer s;
    final Map<Integer, Board> boards = new LinkedHashMap<>();
    final List<Topic> topics = new ArrayList<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final Map<Integer, Attachment> attachments = new LinkedHashMap<>();
    final List<Favorite> favorites = new ArrayList<>();
    final Map<Integer, String[]> sessions = new LinkedHashMap<>();
    final Map<Integer, long[]> members = new LinkedHashMap<>();
    private int nextId = 1;
    private long clock;

    static class Board {
        int fid;
        int parent;
        String name;
        final Map<Integer, String> types = new LinkedHashMap<>();
    }

    public static class Topic {
        public int tid;
        public int fid;
        public int typeid;
        public int uid;
        public String subject;
        public boolean sticky;
        public long lastpost;
        public final List<Post> posts = new ArrayList<>();
    }

    public static class Post {
        public int pid;
        public int tid;
        public int uid;
        public int number;
        public String message;
        public long dateline;
        public final List<Integer> aids = new ArrayList<>();
    }

    static class Attachment {
        int aid;
        int uid;
        String filename;
        String path;
        byte[] bytes;
        boolean used;
    }

    static class Favorite {
        int favid;
        int uid;
        int tid;
        long dateline;
    }

    Forum(PlatformServer s) {
        this.s = s;
        board(PlatformServer.MAIN_FORUM, 0, "官方论坛", "讨论", "求助");
        board(13, PlatformServer.MAIN_FORUM, "攻略");
        board(14, PlatformServer.MAIN_FORUM, "建议");
    }

    private void board(int fid, int parent, String name, String... types) {
        Board b = new Board();
        b.fid = fid;
        b.parent = parent;
        b.name = name;
        for (String type : types) {
            b.types.put(b.types.size() + 1, type);
        }
        boards.put(fid, b);
    }

    /** A thread as its author would post it; sticky threads come only from here (an admin's act). */
    public int addThread(int uid, int fid, String subject, String message, boolean sticky) {
        synchronized (s) {
            Topic t = newTopic(uid, fid, 0, subject);
            t.sticky = sticky;
            newPost(t, uid, html(message));
            return t.tid;
        }
    }

    /** A reply as its author would post it. */
    public void reply(int uid, int tid, String message) {
        synchronized (s) {
            newPost(topic(tid), uid, html(message));
        }
    }

    /** A thread in a user's favourites, as favthread keeps it. */
    public void addFavourite(int uid, int tid) {
        synchronized (s) {
            Favorite f = new Favorite();
            f.favid = nextId++;
            f.uid = uid;
            f.tid = tid;
            f.dateline = System.currentTimeMillis();
            favorites.add(f);
        }
    }

    public int favourites(int uid) {
        synchronized (s) {
            int count = 0;
            for (Favorite f : favorites) {
                if (f.uid == uid) {
                    count++;
                }
            }
            return count;
        }
    }

    public List<Topic> topics() {
        synchronized (s) {
            return new ArrayList<>(topics);
        }
    }

    public Topic topic(int tid) {
        synchronized (s) {
            for (Topic t : topics) {
                if (t.tid == tid) {
                    return t;
                }
            }
            return null;
        }
    }

    private Topic newTopic(int uid, int fid, int typeid, String subject) {
        Topic t = new Topic();
        t.tid = nextId++;
        t.fid = fid;
        t.typeid = typeid;
        t.uid = uid;
        t.subject = subject;
        topics.add(t);
        return t;
    }

    private Post newPost(Topic t, int uid, String message) {
        Post p = new Post();
        p.pid = nextId++;
        p.tid = t.tid;
        p.uid = uid;
        p.number = t.posts.size() + 1;
        p.message = message;
        p.dateline = System.currentTimeMillis() / 1000;
        t.posts.add(p);
        // Strictly later than the post before, so the newest stays first.
        clock = Math.max(clock + 1, System.currentTimeMillis());
        t.lastpost = clock;
        posts.put(p.pid, p);
        return p;
    }

    Answer route(Req r) {
        if (r.path.startsWith("/data/attachment/forum/")) {
            String path = r.path.substring("/data/attachment/forum/".length()).replace(".thumb_laohu.jpg", "");
            for (Attachment a : attachments.values()) {
                if (a.path.equals(path)) {
                    return Answer.bytes("image/jpeg", a.bytes);
                }
            }
            Answer missing = Answer.text("text/plain", "no such attachment");
            missing.status = 404;
            return missing;
        }
        User u;
        try {
            u = s.auth(r);
        } catch (Refusal e) {
            return message("to_login", "请先登录：" + e.getMessage(), null);
        }
        String[] session = sessions.get(u.id);
        String module = r.p("module");
        if (module.equals("login")) {
            if (session == null) {
                session = new String[] { s.hex(12), s.hex(4) };
                sessions.put(u.id, session);
            }
            long now = System.currentTimeMillis();
            long[] member = members.computeIfAbsent(u.id, k -> new long[] { now, now });
            member[1] = now;
            Map<String, Object> vars = vars(u);
            vars.put("fid", Integer.toString(PlatformServer.MAIN_FORUM));
            vars.put("member_uid", Integer.toString(u.id));
            vars.put("member_username", u.nick);
            return message("login_succeed", "欢迎您回来，" + u.nick, vars);
        }
        if (session == null) {
            return message("to_login", "请先登录论坛", null);
        }
        if (r.params.containsKey("formhash") && !r.p("formhash").equals(session[1])) {
            return message("submit_invalid", "您的请求来路不正确或表单验证串不符，无法提交", vars(u));
        }
        switch (module) {
            case "forumdisplay": return forumDisplay(u, r);
            case "viewthread": return viewThread(u, r);
            case "getreplycontent": return replyNotice(u, r);
            case "sendreply": return sendReply(u, r);
            case "newthread": return newThread(u, r);
            case "getthreadtype": return threadTypes(u, r);
            case "forumupload": return upload(u, r);
            case "favthread": return favourite(u, r);
            case "canfavthread": return unfavourite(u, r);
            case "myfavthread": return myFavourites(u, r);
            case "mythread": return list(u, r, t -> t.uid == u.id);
            case "search": return list(u, r, t -> t.subject.contains(r.p("srchtxt")));
            case "profile": return profile(u, r);
            default: return message("undefined_action", "未定义操作", null);
        }
    }

    private Map<String, Object> vars(User u) {
        String[] session = sessions.get(u.id);
        return PlatformServer.obj("cookie", PlatformServer.obj("auth", session[0]), "cookiepre", COOKIE_PRE,
                "formhash", session[1]);
    }

    private static Answer message(String val, String str, Map<String, Object> vars) {
        Map<String, Object> root = PlatformServer.obj("Message", PlatformServer.obj("messageval", val, "messagestr", str));
        if (vars != null) {
            root.put("Variables", vars);
        }
        return Answer.json(root);
    }

    private static Answer variables(Map<String, Object> vars) {
        return Answer.json(PlatformServer.obj("Variables", vars));
    }

    private String nick(int uid) {
        User u = s.users.get(uid);
        return u == null ? "" : u.nick;
    }

    private Map<String, Object> item(Topic t) {
        return PlatformServer.obj("tid", t.tid, "subject", t.subject, "author", nick(t.uid),
                "replies", Integer.toString(t.posts.size() - 1), "dbdateline", t.posts.get(0).dateline);
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * PlatformServer.PAGE_SIZE);
        return all.subList(Math.min(from, all.size()), Math.min(from + PlatformServer.PAGE_SIZE, all.size()));
    }

    private List<Topic> newestFirst(Predicate<Topic> filter) {
        List<Topic> list = new ArrayList<>();
        for (Topic t : topics) {
            if (filter.test(t)) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparingLong((Topic t) -> t.lastpost).reversed());
        return list;
    }

    private Answer forumDisplay(User u, Req r) {
        Board b = boards.get(r.i("fid"));
        if (b == null) {
            return message("forum_nonexistence", "版块不存在", vars(u));
        }
        String ac = r.p("ac");
        List<Topic> list = newestFirst(t -> t.fid == b.fid && (ac.equals("sticky") ? t.sticky : !ac.equals("nosticky") || !t.sticky));
        List<Object> items = new ArrayList<>();
        for (Topic t : page(list, r.i("page"))) {
            items.add(item(t));
        }
        List<Object> subs = new ArrayList<>();
        for (Board sub : boards.values()) {
            if (sub.parent == b.fid) {
                subs.add(PlatformServer.obj("fid", sub.fid, "name", sub.name));
            }
        }
        Map<String, Object> vars = vars(u);
        vars.put("page", Math.max(r.i("page"), 1));
        vars.put("forum_name", b.name);
        vars.put("perpage", list.size());
        vars.put("sublist", subs);
        vars.put("forum_threadlist", items);
        return variables(vars);
    }

    private Map<String, Object> post(Post p) {
        User author = s.users.get(p.uid);
        Map<String, Object> m = PlatformServer.obj("pid", p.pid, "tid", p.tid, "author", nick(p.uid), "authorid", p.uid,
                "avatarurl", author == null ? "" : author.avatar, "dbdateline", p.dateline,
                "number", Integer.toString(p.number), "message", p.message);
        if (!p.aids.isEmpty()) {
            Map<String, Object> files = new LinkedHashMap<>();
            for (int aid : p.aids) {
                Attachment a = attachments.get(aid);
                files.put(Integer.toString(aid), PlatformServer.obj("aid", aid, "filename", a.filename,
                        "url", "data/attachment/forum/", "attachment", a.path));
            }
            m.put("attachments", files);
        }
        return m;
    }

    private Answer viewThread(User u, Req r) {
        Topic t = topic(r.i("tid"));
        if (t == null) {
            Map<String, Object> vars = vars(u);
            vars.put("postlist", new ArrayList<>());
            return message("thread_nonexistence", "抱歉，指定的主题不存在或已被删除", vars);
        }
        List<Post> ordered = new ArrayList<>(t.posts);
        if (r.p("ordertype").equals("1")) {
            ordered.sort(Comparator.comparingInt((Post p) -> p.number).reversed());
        }
        List<Object> items = new ArrayList<>();
        for (Post p : page(ordered, r.i("page"))) {
            items.add(post(p));
        }
        Map<String, Object> vars = vars(u);
        vars.put("fid", t.fid);
        vars.put("forum_name", boards.get(t.fid).name);
        vars.put("replies", t.posts.size() - 1);
        vars.put("ppp", PlatformServer.PAGE_SIZE);
        vars.put("maxpostsize", MAX_POST);
        vars.put("minpostsize", MIN_POST);
        vars.put("postlist", items);
        return variables(vars);
    }

    private static String plain(String html) {
        return html.replaceAll("<blockquote>.*?</blockquote>", "").replaceAll("<[^>]+>", " ")
                .replaceAll("\\[attach\\]\\d+\\[/attach\\]", "").trim();
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\r\n", "\n").replace("\n", "<br />");
    }

    private Answer replyNotice(User u, Req r) {
        Post p = posts.get(r.i("repquote"));
        if (p == null || p.tid != r.i("tid")) {
            return message("post_nonexistence", "该帖子不存在", vars(u));
        }
        String text = plain(p.message);
        if (text.length() > 50) {
            text = text.substring(0, 50) + "...";
        }
        Map<String, Object> vars = vars(u);
        vars.put("notice", PlatformServer.obj("reppid", Integer.toString(p.pid), "noticeauthor", nick(p.uid),
                "noticetrimstr", "[quote]" + nick(p.uid) + ": " + text + "[/quote]", "noticeauthormsg", text));
        return variables(vars);
    }

    /** The text of a post: its quote, its message, and the images that it attaches. */
    private String body(User u, Req r, Post into) {
        String message = r.p("message");
        int size = message.length();
        if (size < MIN_POST || size > MAX_POST) {
            throw new Refusal(0, "您的帖子长度不符合要求");
        }
        for (String key : r.params.keySet()) {
            if (key.startsWith("attachnew[")) {
                int aid = Integer.parseInt(key.substring(10, key.indexOf(']')));
                Attachment a = attachments.get(aid);
                if (a != null && a.uid == u.id && !a.used) {
                    a.used = true;
                    into.aids.add(aid);
                }
            }
        }
        Post quoted = posts.get(r.i("reppid"));
        String quote = quoted == null ? "" : "<blockquote>" + nick(quoted.uid) + ": " + plain(quoted.message) + "</blockquote>";
        return quote + html(message);
    }

    private Answer sendReply(User u, Req r) {
        Topic t = topic(r.i("tid"));
        if (t == null) {
            return message("thread_nonexistence", "抱歉，指定的主题不存在或已被删除", vars(u));
        }
        Post p = newPost(t, u.id, "");
        try {
            p.message = body(u, r, p);
        } catch (Refusal e) {
            t.posts.remove(p);
            posts.remove(p.pid);
            return message("post_sm_isnull", e.getMessage(), vars(u));
        }
        Map<String, Object> vars = vars(u);
        List<Object> list = new ArrayList<>();
        list.add(post(p));
        vars.put("postlist", list);
        return message("post_reply_succeed", "回复发布成功", vars);
    }

    private Answer newThread(User u, Req r) {
        Board b = boards.get(r.i("fid"));
        if (b == null) {
            return message("forum_nonexistence", "版块不存在", vars(u));
        }
        if (r.p("subject").trim().isEmpty()) {
            return message("post_sm_isnull", "抱歉，您尚未输入标题或内容", vars(u));
        }
        if (!b.types.isEmpty() && !b.types.containsKey(r.i("typeid"))) {
            return message("post_type_isnull", "抱歉，请选择主题对应的分类", vars(u));
        }
        Topic t = newTopic(u.id, b.fid, r.i("typeid"), r.p("subject").trim());
        Post p = newPost(t, u.id, "");
        try {
            p.message = body(u, r, p);
        } catch (Refusal e) {
            topics.remove(t);
            posts.remove(p.pid);
            return message("post_sm_isnull", e.getMessage(), vars(u));
        }
        return message("post_newthread_succeed", "主题发布成功", vars(u));
    }

    private Answer threadTypes(User u, Req r) {
        Board b = boards.get(r.i("fid"));
        List<Object> types = new ArrayList<>();
        if (b != null) {
            for (Map.Entry<Integer, String> e : b.types.entrySet()) {
                types.add(PlatformServer.obj("typeid", e.getKey(), "typename", e.getValue()));
            }
        }
        Map<String, Object> vars = vars(u);
        vars.put("types", types);
        vars.put("maxpostsize", MAX_POST);
        vars.put("minpostsize", MIN_POST);
        return variables(vars);
    }

    private Answer upload(User u, Req r) {
        byte[] file = r.files.get("Filedata");
        int result;
        if (file == null || file.length == 0) {
            result = -2;
        } else if (file.length > MAX_UPLOAD) {
            result = -3;
        } else if (!(file[0] == (byte) 0xFF && file[1] == (byte) 0xD8) && !(file[0] == (byte) 0x89 && file[1] == 'P')) {
            result = -1;
        } else {
            Attachment a = new Attachment();
            a.aid = nextId++;
            a.uid = u.id;
            a.filename = a.aid + ".jpg";
            a.path = PlatformServer.date("yyyyMM/dd/", System.currentTimeMillis()) + a.aid + ".jpg";
            a.bytes = file;
            attachments.put(a.aid, a);
            result = a.aid;
        }
        return Answer.text("text/plain", Integer.toString(result));
    }

    private Answer favourite(User u, Req r) {
        Topic t = topic(r.i("id"));
        if (t == null) {
            return message("thread_nonexistence", "抱歉，指定的主题不存在或已被删除", vars(u));
        }
        for (Favorite f : favorites) {
            if (f.uid == u.id && f.tid == t.tid) {
                return message("favorite_repeat", "抱歉，您已收藏，请勿重复收藏", vars(u));
            }
        }
        Favorite f = new Favorite();
        f.favid = nextId++;
        f.uid = u.id;
        f.tid = t.tid;
        f.dateline = System.currentTimeMillis();
        favorites.add(f);
        return message("favorite_do_success", "信息收藏成功", vars(u));
    }

    private Answer unfavourite(User u, Req r) {
        boolean removed = favorites.removeIf(f -> f.uid == u.id && f.favid == r.i("favorite"));
        return removed ? message("favorite_delete_succeed", "收藏已删除", vars(u))
                : message("favorite_does_not_exist", "该收藏不存在", vars(u));
    }

    private Answer myFavourites(User u, Req r) {
        List<Favorite> mine = new ArrayList<>();
        for (int i = favorites.size() - 1; i >= 0; i--) {
            Favorite f = favorites.get(i);
            if (f.uid == u.id && topic(f.tid) != null) {
                mine.add(f);
            }
        }
        List<Object> items = new ArrayList<>();
        for (Favorite f : page(mine, r.i("page"))) {
            items.add(PlatformServer.obj("favid", f.favid, "id", f.tid, "title", topic(f.tid).subject,
                    "dateline", PlatformServer.date("yyyy-MM-dd HH:mm:ss", f.dateline)));
        }
        Map<String, Object> vars = vars(u);
        vars.put("perpage", mine.size());
        vars.put("forum_threadlist", items);
        return variables(vars);
    }

    private Answer list(User u, Req r, Predicate<Topic> filter) {
        List<Topic> found = newestFirst(filter);
        List<Object> items = new ArrayList<>();
        for (Topic t : page(found, r.i("page"))) {
            items.add(item(t));
        }
        Map<String, Object> vars = vars(u);
        vars.put("perpage", found.size());
        vars.put("forum_threadlist", items);
        return variables(vars);
    }

    private Answer profile(User u, Req r) {
        User who = s.users.get(r.i("uid"));
        if (who == null) {
            return message("space_does_not_exist", "抱歉，您指定的用户空间不存在", vars(u));
        }
        int threads = 0;
        int replies = 0;
        long lastpost = 0;
        for (Post p : posts.values()) {
            if (p.uid == who.id) {
                if (p.number == 1) {
                    threads++;
                } else {
                    replies++;
                }
                lastpost = Math.max(lastpost, p.dateline * 1000);
            }
        }
        long[] member = members.get(who.id);
        Map<String, Object> info = PlatformServer.obj("username", who.nick, "grouptitle", threads + replies > 10 ? "中级会员" : "新手上路",
                "credits", threads * 2 + replies, "avatarurl", who.avatar,
                "oltime", member == null ? "0" : Long.toString((member[1] - member[0]) / 3600000));
        if (member != null) {
            info.put("regdate", PlatformServer.date("yyyy-MM-dd", member[0]));
            info.put("lastvisit", PlatformServer.date("yyyy-MM-dd HH:mm", member[1]));
        }
        if (lastpost > 0) {
            info.put("lastpost", PlatformServer.date("yyyy-MM-dd HH:mm", lastpost));
        }
        Map<String, Object> vars = vars(u);
        vars.put("userinfo", info);
        vars.put("extcredits", PlatformServer.obj("1", PlatformServer.obj("title", "威望", "count", threads),
                "2", PlatformServer.obj("title", "金钱", "count", (threads + replies) * 2)));
        return variables(vars);
    }
}
