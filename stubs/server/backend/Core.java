// Plain stand-in for the app's web backend: the endpoints of the start, the login, the profile and the chat, and the small helpers the areas share.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class Core {
    /** A 1x1 PNG in the app's orange, for avatars and slider pictures. */
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR42mP4U+kGAAQwAbx5+TcWAAAAAElFTkSuQmCC");

    /** The answer {code, msg, data}; a null data is left out of the JSON. */
    static JSONObject res(Object code, String msg, Object data) {
        return new JSONObject().fluentPut("code", code).fluentPut("msg", msg).fluentPut("data", data);
    }

    /** The answer {code, msg} (AppResult). */
    static JSONObject result(String code, String msg) {
        return res(code, msg, null);
    }

    /** A discuz message {messageval, messagestr}. */
    static JSONObject message(String val, String str) {
        return new JSONObject().fluentPut("messageval", val).fluentPut("messagestr", str);
    }

    static String fmt(double v) {
        return String.format("%.2f", v);
    }

    /** Now as yyyy-MM-dd HH:mm:ss. */
    static String now() {
        return time(System.currentTimeMillis());
    }

    /** Now in unix seconds. */
    static String stamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    /** Adds v to the user's "coin" (赏金) or "money" (余额); false, and nothing added, when that goes below 0. */
    static boolean pay(JSONObject u, String field, double v) {
        if (u.getDoubleValue(field) + v < -0.001) return false;
        u.put(field, fmt(u.getDoubleValue(field) + v));
        return true;
    }

    static boolean admin(JSONObject u) {
        return u != null && "1".equals(u.getString("groupid"));
    }

    /** True when the task exists and was posted by me. */
    static boolean owns(JSONObject me, JSONObject task) {
        return me != null && task != null && task.getString("uid").equals(me.getString("uid"));
    }

    /** plugin.php?id=yz_base:common&ac=home → CommonData; uid is the session's ("0" for none), game "1" once its new-user rewards are all claimed. */
    static Object home(Req r) {
        JSONObject home = (JSONObject) r.store.home.clone();
        // the system property fish.packet, when set, is the packet ("food": the app starts in food mode)
        if (System.getProperty("fish.packet") != null) home.put("packet", System.getProperty("fish.packet"));
        JSONObject me = r.user();
        home.put("uid", me == null ? "0" : me.getString("uid"));
        home.put("game", me != null && "1".equals(me.getString("newUserShare")) && "1".equals(me.getString("newUserPackage"))
                && "1".equals(me.getString("newUserHigh")) && "1".equals(me.getString("newUserExtract")) ? "1" : "0");
        home.put("task", tasks(r, "top", 1));
        return home;
    }

    /** plugin.php?id=yz_task:index&ac=list → the home row's tasks (a TaskListData.ListBean array) by order: top, first (newest), fast, packet (those with a red packet). */
    static Object homeTasks(Req r) {
        return tasks(r, r.p("order").equals("first") ? "new" : r.p("order"), 1);
    }

    /** /api/task/pageList → TaskListData: the open tasks by sort (top, new, reward = dearest first, fast, bank = the 悬赏提现 tasks, simple = those whose degree the credits of uid reach), page and filters. */
    static Object pageList(Req r) {
        return res(200, "success", tasks(r, r.p("sort"), 0));
    }

    /** The open tasks on page (0: the page the request names). */
    private static List<Object> tasks(Req r, String sort, int page) {
        List<Object> list = new ArrayList<>();
        JSONObject u = r.store.user("uid", r.p("uid"));
        for (Object o : r.store.tasks) {
            JSONObject t = (JSONObject) o;
            if ("1".equals(t.getString("status")) && t.getIntValue("surplus_number") > 0
                    && (!sort.equals("fast") || "1".equals(t.getString("is_fast_audit")))
                    && (!sort.equals("packet") || !"0".equals(t.getString("packet_id")))
                    && (!sort.equals("bank") || "悬赏提现".equals(t.getString("task_type_name")))
                    && (!sort.equals("simple") || t.getIntValue("degree") <= (u == null ? 0 : u.getIntValue("credits")))
                    && is(r, "task_id", t, "task_id") && is(r, "task_type_id", t, "task_type_id") && is(r, "by_uid", t, "uid")
                    && t.getString("task_platform_name").contains(r.p("task_platform_name"))) {
                list.add(t);
            }
        }
        Comparator<Object> newest = Comparator.comparing(o -> ((JSONObject) o).getString("sort_time"));
        Comparator<Object> top = Comparator.comparing(o -> ((JSONObject) o).getLongValue("top_time"));
        Comparator<Object> reward = Comparator.comparing(o -> ((JSONObject) o).getDoubleValue("member_reward"));
        list.sort((sort.equals("new") ? newest : sort.equals("reward") ? reward : top.thenComparing(newest)).reversed());
        return page == 0 ? r.page(list) : Req.slice(list, page);
    }

    /** True when the request has no such filter or the task's field equals it. */
    private static boolean is(Req r, String param, JSONObject t, String field) {
        return r.p(param).isEmpty() || r.p(param).equals(t.getString(field));
    }

    /** api/mobile/index.php?module=login → UserLoginData; a success sets the session cookie. */
    static Object login(Req r) {
        JSONObject u = r.store.user("username", r.p("username"));
        String messageval = "login_succeed";
        String messagestr;
        if (r.p("username").isEmpty() || r.p("password").isEmpty()) {
            messageval = "login_invalid";
            messagestr = "请输入用户名和密码";
        } else if (u == null || !u.getString("password").equals(r.p("password"))) {
            messageval = "login_invalid";
            messagestr = "登录失败，用户名或密码错误";
            u = null;
        } else {
            messagestr = "欢迎您回来，" + u.getString("nickname");
            String auth = r.store.issue(r.store.sessions, "", u.getString("uid"));
            r.ex.getResponseHeaders().add("Set-Cookie", "auth=" + auth + "; Path=/; HttpOnly");
        }
        JSONObject v = variables(u);
        if (u != null) v.put("lockPattern", u.getString("lockPattern"));
        return discuz(v, messageval, messagestr);
    }

    /** api/mobile/index.php?module=profile&do=profile[&uid=] → UserProfileData for the session user (member_uid "0" without one), with the space of uid or of the session user. */
    static Object profile(Req r) {
        return profile(r, r.user());
    }

    /** As profile, for me as the session user (e.g. one just logged in). */
    static Object profile(Req r, JSONObject me) {
        JSONObject v = variables(me);
        String uid = r.p("uid");
        JSONObject owner = uid.isEmpty() ? me : r.store.user("uid", uid);
        if (owner == null) {
            return uid.isEmpty() ? discuz(v, null, null) : discuz(v, "space_does_not_exist", "抱歉，您指定的用户空间不存在");
        }
        JSONObject space = (JSONObject) owner.clone();
        space.remove("password");
        space.put("newfollower", me != null && Social.find(Social.follows(r.store), me.getString("uid"), owner.getString("uid")) != null ? "1" : "0");
        v.put("nickName", owner.getString("nickname"));
        v.put("avatar", owner.getString("avatar"));
        v.put("space", new JSONArray().fluentAdd(space));
        return discuz(v, null, null);
    }

    private static JSONObject variables(JSONObject u) {
        JSONObject v = new JSONObject();
        v.put("member_uid", u == null ? "0" : u.getString("uid"));
        v.put("member_username", u == null ? "" : u.getString("username"));
        v.put("groupid", u == null ? "7" : u.getString("groupid"));
        v.put("formhash", formhash(u));
        if (u != null) {
            v.put("nickName", u.getString("nickname"));
            v.put("avatar", u.getString("avatar"));
        }
        return v;
    }

    /** The form hash the forms of this user must send back. */
    static String formhash(JSONObject u) {
        return Integer.toHexString(("formhash" + (u == null ? "0" : u.getString("uid"))).hashCode());
    }

    private static JSONObject discuz(JSONObject variables, String messageval, String messagestr) {
        JSONObject out = new JSONObject().fluentPut("version", "4").fluentPut("charset", "UTF-8").fluentPut("variables", variables);
        if (messageval != null) {
            out.put("message", message(messageval, messagestr));
        }
        return out;
    }

    /** /api/login/threeSign (account = member uid) → ChatData with a new chat token. */
    static Object threeSign(Req r) {
        JSONObject u = r.store.user("uid", r.p("account"));
        if (u == null) return res(404, "账号不存在", null);
        return res(200, "success", new JSONObject().fluentPut("token", r.store.issue(r.store.tokens, "Chat-Token:", u.getString("uid"))));
    }

    /** /chat/user/getMsgPageList (Chat-Token; to_uid = chat uid, or to_account = member uid, or unread=1 for every sender; limit) → the messages, newest first; those to me become read, so unread=1 gives each one once. */
    static Object msgPageList(Req r) {
        JSONObject me = r.tokenUser("Chat-Token");
        if (me == null) return res(401, "聊天令牌无效", null);
        JSONObject peer = peer(r);
        boolean unread = r.p("unread").equals("1");
        if (peer == null && !unread && !(r.p("to_uid") + r.p("to_account")).isEmpty()) return res(200, "success", new JSONObject().fluentPut("result_status", 2001));
        int limit = r.p("limit").isEmpty() ? 30 : Integer.parseInt(r.p("limit"));
        List<Object> list = new ArrayList<>();
        for (int i = r.store.messages.size() - 1; i >= 0 && list.size() < limit; i--) {
            JSONObject m = r.store.messages.getJSONObject(i);
            boolean toMe = m.getString("to").equals(me.getString("uid"));
            String other = toMe ? m.getString("from") : m.getString("to");
            if ((toMe || m.getString("from").equals(me.getString("uid")))
                    && (peer == null || other.equals(peer.getString("uid"))) && (!unread || toMe && m.getString("read").equals("0"))) {
                if (toMe) m.put("read", "1");
                list.add(message(r, m, me));
            }
        }
        return res(200, "success", new JSONObject().fluentPut("result_status", 2000).fluentPut("msg_list", list));
    }

    /** /chat/user/sendMsg (Chat-Token; to_uid = chat uid, content, msg_type, msg_extend) → ChatData result_status 2000, stored for the peer. */
    static Object sendMsg(Req r) {
        JSONObject me = r.tokenUser("Chat-Token");
        if (me == null) return res(401, "聊天令牌无效", null);
        return send(r, me, peer(r));
    }

    /** /api/user/sendChat (task mode: uid = sender, to_uid = member uid, content, msg_type, msg_extend) → as sendMsg. */
    static Object sendChat(Req r) {
        JSONObject me = r.store.user("uid", r.p("uid"));
        if (me == null) return res(404, "账号不存在", null);
        return send(r, me, r.store.user("uid", r.p("to_uid")));
    }

    private static Object send(Req r, JSONObject me, JSONObject peer) {
        if (peer == null) return res(200, "success", new JSONObject().fluentPut("result_status", 2001));
        if (r.p("content").isEmpty() || r.p("msg_type").isEmpty()) return res(200, "success", new JSONObject().fluentPut("result_status", 2002));
        JSONObject m = new JSONObject().fluentPut("msg_id", String.valueOf(r.store.messages.size() + 1))
                .fluentPut("from", me.getString("uid")).fluentPut("to", peer.getString("uid"))
                .fluentPut("msg_type", r.p("msg_type")).fluentPut("content", r.p("content")).fluentPut("msg_extend", r.p("msg_extend"))
                .fluentPut("create_time", now()).fluentPut("read", "0");
        r.store.messages.add(m);
        return res(200, "success", new JSONObject().fluentPut("result_status", 2000).fluentPut("msg_id", m.getString("msg_id")));
    }

    private static JSONObject peer(Req r) {
        return r.p("to_uid").isEmpty() ? r.store.user("uid", r.p("to_account")) : r.store.user("chat_uid", r.p("to_uid"));
    }

    /** A stored message as ChatData.MessageBean: uid is the sender's chat uid, account his member uid. */
    private static JSONObject message(Req r, JSONObject m, JSONObject me) {
        JSONObject from = r.store.user("uid", m.getString("from"));
        return ((JSONObject) m.clone()).fluentPut("uid", from.getString("chat_uid")).fluentPut("account", from.getString("uid"))
                .fluentPut("uid_nickname", from.getString("nickname")).fluentPut("uid_face", from.getString("avatar"))
                .fluentPut("is_my", from == me ? "1" : "0");
    }
}
