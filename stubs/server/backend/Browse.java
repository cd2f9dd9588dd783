// Plain stand-in for the app's web backend: the endpoints for browse-ads, the everyday system tasks and the app store.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Browse {

    /** The answer for the endpoint key (path + query keys), or null when it is not one of these. */
    static Object route(String key, Req r) {
        switch (key) {
            case "/plugin.php?id=yz_browse:index&ac=list": return list(r);
            case "/plugin.php?id=yz_browse:index&ac=logs": return logs(r);
            case "/plugin.php?id=yz_browse:index&ac=check": return check(r);
            case "/plugin.php?id=yz_browse:index&ac=post": return post(r);
            case "/plugin.php?id=yz_browse:index&ac=delete": return delete(r);
            case "/plugin.php?id=yz_browse:index&ac=stop": return stop(r);
            case "/plugin.php?id=yz_browse:index&ac=edit": return edit(r);
            case "/api/mobile/index.php?module=task": return everyday(r);
            case "/plugin.php?id=yz_task:store&ac=list": return state(r.store).getJSONArray("apps");
            case "/plugin.php?id=yz_task:store&ac=view": return appView(r);
            case "/plugin.php?id=yz_task:store&ac=join": return appJoin(r);
            case "/plugin.php?id=yz_task:store&ac=sign": return appSign(r);
            default: return key.startsWith("/static/") && key.endsWith(".apk") ? apk(r) : null;
        }
    }

    /** The seed's "browse" key (ads, logs, everyday, "applied": uid → taskid → {status, since}, the store's apps and appLogs), which changes here. */
    private static JSONObject state(Store s) {
        return s.seed.getJSONObject("browse");
    }

    private static JSONObject ad(Req r) {
        return Store.find(state(r.store).getJSONArray("ads"), "aid", r.p("aid"));
    }

    private static boolean viewed(Req r, String aid, JSONObject me) {
        for (Object o : state(r.store).getJSONArray("logs")) {
            JSONObject l = (JSONObject) o;
            if (me != null && l.getString("aid").equals(aid) && l.getString("uid").equals(me.getString("uid"))) return true;
        }
        return false;
    }

    /** ac=list (page, mode all = running ads, mine = the session user's) → BrowseData, newest first, with already "1" for ads the user has viewed. */
    private static Object list(Req r) {
        JSONObject me = r.user();
        boolean mine = r.p("mode").equals("mine");
        if (mine && me == null) return Core.res(10001, "请先登录", null);
        JSONArray out = new JSONArray();
        for (Object o : state(r.store).getJSONArray("ads")) {
            JSONObject a = (JSONObject) o;
            if (mine ? a.getString("uid").equals(me.getString("uid")) : a.getString("endtime").equals("0") && a.getIntValue("num") > 0) {
                out.add(0, ((JSONObject) a.clone()).fluentPut("already", viewed(r, a.getString("aid"), me) ? "1" : "0"));
            }
        }
        return Core.res(200, "success", r.page(out));
    }

    /** ac=logs (aid, page) → BrowseData of the ad's views (uid, dateline), newest first. */
    private static Object logs(Req r) {
        if (ad(r) == null) return Core.res(10002, "广告不存在", null);
        JSONArray out = new JSONArray();
        for (Object o : state(r.store).getJSONArray("logs")) {
            if (((JSONObject) o).getString("aid").equals(r.p("aid"))) out.add(0, o);
        }
        return Core.res(200, "success", r.page(out));
    }

    /** ac=check (aid, token = md5(uid + aid)) → AppResult; a first view of a running ad by another user pays its price into his coin. */
    private static Object check(Req r) {
        JSONObject me = r.user();
        if (me == null) return Core.result("login", "请先登录");
        JSONObject a = ad(r);
        String msg = null;
        if (a == null || !r.p("token").equals(md5(me.getString("uid") + r.p("aid")))) {
            msg = "参数错误";
        } else if (!a.getString("endtime").equals("0") || a.getIntValue("num") <= 0) {
            msg = "该广告已结束";
        } else if (a.getString("uid").equals(me.getString("uid"))) {
            msg = "不能浏览自己的广告";
        } else if (viewed(r, r.p("aid"), me)) {
            msg = "您已浏览过该广告";
        }
        if (msg != null) return Core.result("error", msg);
        a.put("num", String.valueOf(a.getIntValue("num") - 1));
        if (a.getIntValue("num") == 0) a.put("endtime", "2");
        state(r.store).getJSONArray("logs").add(new JSONObject().fluentPut("aid", a.getString("aid"))
                .fluentPut("uid", me.getString("uid")).fluentPut("dateline", Core.stamp()));
        Core.pay(me, "coin", a.getDoubleValue("price"));
        return Core.result("success", "浏览成功，奖励" + a.getString("price") + "元");
    }

    /** ac=post (coinType 1 coin / 2 money, title, text, price, num, [tid own task], [pic]) → UnionResult; price × num is paid by the session user. */
    private static Object post(Req r) {
        JSONObject me = r.user();
        if (me == null) return Core.res(10001, "请先登录", null);
        if (r.p("title").isEmpty()) return Core.res(10002, "标题不能为空", null);
        double price;
        int num;
        try {
            price = Double.parseDouble(r.p("price"));
            num = Integer.parseInt(r.p("num"));
        } catch (NumberFormatException e) {
            price = num = 0;
        }
        if (price <= 0 || num <= 0) return Core.res(10003, "价格和数量需大于0", null);
        if (!r.p("tid").isEmpty() && !Core.owns(me, r.store.task(r.p("tid")))) return Core.res(10004, "请选择自己的任务", null);
        if (!Core.pay(me, r.p("coinType").equals("2") ? "money" : "coin", -price * num)) return Core.res(10005, "余额不足，请先充值", null);
        JSONArray ads = state(r.store).getJSONArray("ads");
        ads.add(new JSONObject().fluentPut("aid", String.valueOf(ads.size() + 1)).fluentPut("uid", me.getString("uid"))
                .fluentPut("tid", r.p("tid").isEmpty() ? "0" : r.p("tid")).fluentPut("appid", "1").fluentPut("title", r.p("title"))
                .fluentPut("text", r.p("text")).fluentPut("pic", r.p("pic")).fluentPut("url", r.p("url")).fluentPut("price", r.p("price"))
                .fluentPut("num", String.valueOf(num)).fluentPut("endtime", "0")
                .fluentPut("dateline", Core.stamp()));
        return Core.res(200, "发布成功", null);
    }

    /** The user uid when the request's token is md5(uid + key + aid), else null. */
    private static JSONObject signed(Req r, String key) {
        JSONObject u = r.store.user("uid", r.p("uid"));
        return u != null && r.p("token").equals(md5(r.p("uid") + key + r.p("aid"))) ? u : null;
    }

    /** ac=delete (uid, aid, token = md5(uid + api key + aid)) → AppResult; an ad whose task is no longer shown (taken down, not passed) is removed. */
    private static Object delete(Req r) {
        if (signed(r, "YOUR_API_KEY") == null) return Core.result("failure", "参数错误");
        JSONObject a = ad(r);
        if (a == null) return Core.result("failure", "广告不存在");
        JSONObject t = r.store.task(a.getString("tid"));
        if (a.getString("tid").equals("0") || t != null && "1".equals(t.getString("status"))) return Core.result("failure", "该广告的任务仍在展示");
        state(r.store).getJSONArray("ads").remove(a);
        return Core.result("success", "该广告的任务已下架，广告已删除");
    }

    /** ac=stop (uid, aid, token = md5(uid + aid)) → AppResult; the owner pauses a running ad (endtime 0 → 1) or resumes a paused one. */
    private static Object stop(Req r) {
        JSONObject me = signed(r, "");
        JSONObject a = ad(r);
        if (me == null || a == null || !a.getString("uid").equals(me.getString("uid"))) return Core.result("failure", "参数错误");
        if (!a.getString("endtime").matches("[01]")) return Core.result("failure", "该浏览广告已经结束");
        a.put("endtime", a.getString("endtime").equals("0") ? "1" : "0");
        return Core.result("success", a.getString("endtime").equals("1") ? "广告已暂停" : "广告已恢复");
    }

    /** ac=edit (uid, aid, token = md5(uid + aid), title, text, url, [tid own task], [pic]) → AppResult; the owner's ad takes the new texts. */
    private static Object edit(Req r) {
        JSONObject me = signed(r, "");
        JSONObject a = ad(r);
        if (me == null || a == null || !a.getString("uid").equals(me.getString("uid"))) return Core.result("failure", "参数错误");
        if (r.p("title").isEmpty()) return Core.result("failure", "标题不能为空");
        if (!r.p("tid").isEmpty() && !Core.owns(me, r.store.task(r.p("tid")))) return Core.result("failure", "请选择自己的任务");
        a.fluentPut("title", r.p("title")).fluentPut("text", r.p("text")).fluentPut("url", r.p("url"));
        if (!r.p("tid").isEmpty()) a.put("tid", r.p("tid"));
        if (!r.p("pic").isEmpty()) a.put("pic", r.p("pic"));
        return Core.result("success", "修改成功");
    }

    /** api/mobile/index.php?module=task: item new/doing/done/failed (page) → TaskSystemData tasklist; do=apply / do=draw (id) → its message. */
    private static Object everyday(Req r) {
        JSONObject me = r.user();
        JSONObject out = new JSONObject().fluentPut("variables", new JSONObject().fluentPut("tasklist", new JSONArray()));
        if (me == null) return message(out, "to_login", "请先登录");
        JSONObject applied = state(r.store).getJSONObject("applied");
        JSONObject mine = applied.getJSONObject(me.getString("uid"));
        if (mine == null) applied.put(me.getString("uid"), mine = new JSONObject());
        for (Object o : state(r.store).getJSONArray("everyday")) {
            JSONObject t = (JSONObject) o;
            JSONObject st = mine.getJSONObject(t.getString("taskid"));
            String status = st == null ? "new" : st.getString("status");
            int csc = 0;
            if (st != null) {
                int taken = 0;
                for (Object l : Tasks.logs(r.store)) {
                    JSONObject log = (JSONObject) l;
                    if (log.getString("u_uid").equals(me.getString("uid")) && log.getString("create_time").compareTo(st.getString("since")) >= 0) taken++;
                }
                csc = t.getIntValue("need") == 0 ? 100 : Math.min(100, taken * 100 / t.getIntValue("need"));
            }
            if (r.p("do").isEmpty()) {
                if (status.equals(r.p("item"))) out.getJSONObject("variables").getJSONArray("tasklist").add(((JSONObject) t.clone()).fluentPut("csc", String.valueOf(csc)));
            } else if (t.getString("taskid").equals(r.p("id"))) {
                if (r.p("do").equals("apply")) {
                    if (st != null) return message(out, "task_duplicate", "您已申请过此任务");
                    mine.put(t.getString("taskid"), new JSONObject().fluentPut("status", "doing").fluentPut("since", Core.now()));
                    return message(out, "task_applied", "任务申请成功");
                }
                if (!status.equals("doing")) return message(out, "task_not_underway", "该任务不在进行中");
                if (csc < 100) return message(out, "task_not_complete", "任务尚未完成，请继续努力");
                st.put("status", "done");
                Core.pay(me, "money", t.getDoubleValue("bonus"));
                return message(out, "task_completed", "恭喜完成任务，获得奖励 " + t.getString("bonus") + " 元");
            }
        }
        if (!r.p("do").isEmpty()) return message(out, "task_nonexistence", "任务不存在");
        out.getJSONObject("variables").put("tasklist", r.page(out.getJSONObject("variables").getJSONArray("tasklist")));
        return out;
    }

    /** The user's join log of the app aid, or null. */
    private static JSONObject appLog(Req r, JSONObject me) {
        for (Object o : state(r.store).getJSONArray("appLogs")) {
            JSONObject l = (JSONObject) o;
            if (l.getString("aid").equals(r.p("aid")) && l.getString("uid").equals(me.getString("uid"))) return l;
        }
        return null;
    }

    /** yz_task:store&ac=view (aid; token = md5(uid); dateInstall once installed, kept the first time) → StoreData: the app, and the user's log once he joined. */
    private static Object appView(Req r) {
        JSONObject me = r.user(), out = new JSONObject().fluentPut("app", Store.find(state(r.store).getJSONArray("apps"), "aid", r.p("aid")));
        if (me != null && r.p("token").equals(md5(me.getString("uid")))) {
            JSONObject l = appLog(r, me);
            if (l != null && l.getString("dateInstall").equals("0") && r.p("dateInstall").matches("\\d{1,10}")) l.put("dateInstall", r.p("dateInstall"));
            out.put("log", l);
        }
        return out;
    }

    /** ac=join (aid, oaid, token = md5(uid + oaid)) → AppResult: success (the user's log starts now), joined (already), failure (no download). */
    private static Object appJoin(Req r) {
        JSONObject me = r.user();
        if (me == null || r.p("oaid").isEmpty() || !r.p("token").equals(md5(me.getString("uid") + r.p("oaid")))) return Core.result("failure", "身份验证失败，请重新登录");
        if (Store.find(state(r.store).getJSONArray("apps"), "aid", r.p("aid")) == null) return Core.result("failure", "应用不存在");
        if (appLog(r, me) != null) return Core.result("joined", "您已报名，继续下载");
        state(r.store).getJSONArray("appLogs").add(new JSONObject().fluentPut("aid", r.p("aid")).fluentPut("uid", me.getString("uid")).fluentPut("oaid", r.p("oaid"))
                .fluentPut("dateline", Core.stamp()).fluentPut("dateInstall", "0").fluentPut("signTimes", "0").fluentPut("signDay", ""));
        return Core.result("success", "报名成功，开始下载");
    }

    /** ac=sign (aid, day, dateInstall, oaid, token = md5(uid + oaid)) → AppResult; one sign a day, counted in signTimes, for a user who joined before installing. */
    private static Object appSign(Req r) {
        JSONObject me = r.user();
        if (me == null || !r.p("token").equals(md5(me.getString("uid") + r.p("oaid")))) return Core.result("failure", "身份验证失败，请重新登录");
        JSONObject l = appLog(r, me);
        if (l == null) return Core.result("failure", "请先报名下载");
        if (l.getString("dateInstall").equals("0") && r.p("dateInstall").matches("\\d{1,10}")) l.put("dateInstall", r.p("dateInstall"));
        if (l.getLongValue("dateInstall") < l.getLongValue("dateline")) return Core.result("failure", "其它渠道安装，无签到奖励");
        String today = Core.now().substring(0, 10);
        if (today.equals(l.getString("signDay"))) return Core.result("failure", "今天已签到，明天再来");
        l.fluentPut("signDay", today).put("signTimes", String.valueOf(l.getIntValue("signTimes") + 1));
        return Core.result("success", "签到成功，已签 " + l.getString("signTimes") + " 天");
    }

    /** /static/<name>.apk: the file of the app whose downUrl it is, each download counted in its downTimes. */
    private static Object apk(Req r) {
        for (Object o : state(r.store).getJSONArray("apps")) {
            JSONObject a = (JSONObject) o;
            if (a.getString("downUrl").equals("{origin}" + r.path)) {
                a.put("downTimes", String.valueOf(a.getIntValue("downTimes") + 1));
                return ("apk " + a.getString("packageName")).getBytes(StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static JSONObject message(JSONObject out, String val, String str) {
        return out.fluentPut("message", Core.message(val, str));
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
