// Plain stand-in for the app's web backend: the endpoints for shops, the user centre, punishments, sharing and rankings.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Shop {
    /** What heading the recommended shops costs, in 元. */
    private static final float TOP_PRICE = 10;

    /** The answer for the endpoint key (path + query keys), or null when it is not one of these. */
    static Object route(String key, Req r) {
        switch (key) {
            case "/plugin.php?id=yz_user:user&ac=center": return center(r);
            case "/plugin.php?id=yz_user:user&ac=shop": return shops(r);
            case "/plugin.php?id=yz_user:user&ac=top": return top(r);
            case "/plugin.php?id=yz_user:user&ac=crime": return r.p("mode").equals("add") ? crime(r) : crimeStatus(r);
            case "/plugin.php?id=yz_user:user&ac=share": return share(r);
            case "/plugin.php?id=yz_user:user&ac=rank": return rank(r);
            default: return null;
        }
    }

    /** The seed's "shop" key (recommended shops, invites whose "months" ago become a dateline on first use, share texts, prizes), which changes here. */
    private static synchronized JSONObject state(Store s) {
        JSONObject shop = s.seed.getJSONObject("shop");
        for (Object o : shop.getJSONArray("invites")) {
            JSONObject i = (JSONObject) o;
            if (i.containsKey("months")) {
                i.put("dateline", String.valueOf(YearMonth.now().minusMonths(i.getIntValue("months")).atDay(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond()));
                i.remove("months");
            }
        }
        return shop;
    }

    /** The invites (uid was invited by fromuid at dateline, unix seconds; earn / high "1" when the invitee withdrew / finished the new-user tasks). */
    static JSONArray invites(Store s) {
        return state(s).getJSONArray("invites");
    }

    /** An invite's flag, or the invitee's own new-user flag. */
    private static boolean flag(Req r, JSONObject i, String key, String userKey) {
        JSONObject u = r.store.user("uid", i.getString("uid"));
        return "1".equals(i.getString(key)) || u != null && "1".equals(u.getString(userKey));
    }

    /** ac=center → AppResult: login without a session, else success with data.reportCount (task logs of mine or on my tasks with a report). */
    private static Object center(Req r) {
        JSONObject me = r.user();
        if (me == null) return Core.result("login", "请先登录");
        int n = 0;
        for (Object o : Tasks.logs(r.store)) {
            JSONObject l = (JSONObject) o;
            String rid = l.getString("report_id");
            if (rid != null && !rid.isEmpty() && !rid.equals("0") && (l.getString("u_uid").equals(me.getString("uid")) || Core.owns(me, r.store.task(l.getString("task_id"))))) n++;
        }
        return Core.result("success", "success").fluentPut("data", new JSONObject().fluentPut("reportCount", String.valueOf(n)));
    }

    /** A user as UserInfoData: uid, username (the nickname), isVip. */
    private static JSONObject info(JSONObject u) {
        return new JSONObject().fluentPut("uid", u.getString("uid")).fluentPut("username", u.getString("nickname")).fluentPut("isVip", u.getString("avatarstatus"));
    }

    /** ac=shop (page) → the recommended shops as a UserInfoData array, latest purchase first. */
    private static Object shops(Req r) {
        Map<String, JSONObject> seen = new LinkedHashMap<>();
        JSONArray top = state(r.store).getJSONArray("top");
        for (int i = top.size() - 1; i >= 0; i--) {
            JSONObject u = r.store.user("uid", top.getJSONObject(i).getString("uid"));
            if (u != null) seen.putIfAbsent(u.getString("uid"), info(u));
        }
        return r.page(new ArrayList<>(seen.values()));
    }

    /** ac=top → AppResult: the session user pays 10 元 from his money and heads the recommended shops. */
    private static Object top(Req r) {
        JSONObject me = r.user();
        if (me == null) return Core.result("login", "请先登录");
        if (!Core.pay(me, "money", -TOP_PRICE)) return Core.result("failure", "余额不足，推荐需要10元");
        state(r.store).getJSONArray("top").add(new JSONObject().fluentPut("uid", me.getString("uid"))
                .fluentPut("dateline", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
        return Core.result("success", "推荐成功，已扣除10元");
    }

    /** ac=crime, mode=add (admin only; uid, action 6 freeze / 5 no visit / 4 no speech / 0 restore, reason) → AppResult; a ban goes into the dark room. */
    private static Object crime(Req r) {
        JSONObject me = r.user();
        if (me == null) return Core.result("login", "请先登录");
        if (!Core.admin(me)) return Core.result("failure", "没有管理权限");
        JSONObject u = r.store.user("uid", r.p("uid"));
        if (u == null) return Core.result("failure", "用户不存在");
        if (!r.p("action").matches("[0456]") || r.p("reason").isEmpty() && !r.p("action").equals("0")) return Core.result("failure", "请选择处理方式并填写原因");
        u.put("crime", r.p("action"));
        u.put("crime_reason", r.p("reason"));
        u.put("status", r.p("action").equals("6") ? "-1" : "0");
        if (!r.p("action").equals("0")) {
            JSONArray crimes = Users.crimes(r.store);
            crimes.add(new JSONObject().fluentPut("cid", String.valueOf(crimes.size() + 1)).fluentPut("uid", u.getString("uid"))
                    .fluentPut("dateline", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())).fluentPut("reason", r.p("reason"))
                    .fluentPut("action", crime(r.p("action"))).fluentPut("groupexpiry", "永不过期").fluentPut("operatorid", me.getString("uid")));
        }
        return Core.result("success", "处理成功");
    }

    private static String crime(String action) {
        return action.equals("6") ? "永久冻结" : action.equals("5") ? "禁止访问" : "禁止发言";
    }

    /** ac=crime without mode (uid) → MessageEntity: "normal"; "lock" for a frozen account, else a JSON array [the ban, the reason]; messagestr tells the ban. */
    private static Object crimeStatus(Req r) {
        JSONObject u = r.store.user("uid", r.p("uid"));
        String action = u == null || u.getString("crime") == null ? "0" : u.getString("crime");
        if (action.equals("0")) return Core.message("normal", "账号状态正常");
        return Core.message(action.equals("6") ? "lock" : new JSONArray().fluentAdd(crime(action)).fluentAdd(u.getString("crime_reason")).toJSONString(),
                "您的账号已被" + crime(action) + "<br>原因：" + u.getString("crime_reason"));
    }

    /** ac=share → ShareData: the share texts, the invite link with my uid, and how many I invited. */
    private static Object share(Req r) {
        JSONObject me = r.user();
        String uid = me == null ? "0" : me.getString("uid");
        JSONObject out = (JSONObject) state(r.store).getJSONObject("share").clone();
        out.put("down", out.getString("link") + uid);
        int n = 0;
        for (Object o : invites(r.store)) {
            if (((JSONObject) o).getString("fromuid").equals(uid)) n++;
        }
        return out.fluentPut("shareCount", String.valueOf(n));
    }

    /** ac=rank (action ranking|fission, month this|last) → UserInfoData array; action data|reward (admins) → AppResult. */
    private static Object rank(Req r) {
        String month = (r.p("month").equals("last") ? YearMonth.now().minusMonths(1) : YearMonth.now()).toString();
        JSONObject st = state(r.store);
        boolean fission = r.p("action").equals("fission");
        Map<String, JSONObject> rows = new LinkedHashMap<>();
        for (Object o : invites(r.store)) {
            JSONObject i = (JSONObject) o;
            JSONObject u = r.store.user("uid", i.getString("fromuid"));
            boolean high = flag(r, i, "high", "newUserHigh");
            if (u == null || !YearMonth.from(Instant.ofEpochSecond(i.getLongValue("dateline")).atZone(ZoneId.systemDefault())).toString().equals(month) || fission && !high) continue;
            JSONObject row = rows.computeIfAbsent(u.getString("uid"), k -> info(u).fluentPut("num", 0).fluentPut("earn", 0).fluentPut("high", 0));
            row.put("num", row.getIntValue("num") + 1);
            row.put("earn", row.getIntValue("earn") + (flag(r, i, "earn", "newUserExtract") ? 1 : 0));
            row.put("high", row.getIntValue("high") + (high ? 1 : 0));
        }
        List<JSONObject> list = new ArrayList<>(rows.values());
        list.sort((a, b) -> fission ? b.getIntValue("high") - a.getIntValue("high") : b.getIntValue("num") * 1000 + b.getIntValue("earn") - a.getIntValue("num") * 1000 - a.getIntValue("earn"));
        JSONArray prizes = st.getJSONArray("prizes");
        for (int i = 0; i < list.size(); i++) {
            list.get(i).put("reward", i < prizes.size() ? prizes.getString(i) : "0");
            list.get(i).put("high_reward", Core.fmt(list.get(i).getIntValue("high") * st.getFloatValue("fission")));
        }
        if (r.p("action").equals("ranking") || fission) return list;
        JSONObject me = r.user();
        if (!Core.admin(me)) return Core.result("failure", "没有管理权限");
        if (r.p("action").equals("data")) return Core.result("success", "统计完成：" + month + " 共" + list.size() + "人上榜");
        if (!r.p("action").equals("reward")) return Core.result("failure", "未知操作");
        JSONArray paid = st.getJSONArray("paid") == null ? new JSONArray() : st.getJSONArray("paid");
        st.put("paid", paid);
        if (paid.contains(month)) return Core.result("failure", month + " 的排行奖励已发放");
        paid.add(month);
        for (JSONObject row : list) {
            Core.pay(r.store.user("uid", row.getString("uid")), "money", row.getDoubleValue("reward"));
        }
        return Core.result("success", "已发放 " + month + " 排行奖励：" + list.size() + "人");
    }
}
