// Plain stand-in for the app's web backend: the endpoints for viewing, taking and bidding on tasks.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Tasks {

    /** The answer for the endpoint key (path + query keys), or null when it is not one of these. */
    static Object route(String key, Req r) {
        switch (key) {
            case "/api/task/info": return info(r);
            case "/api/task/join": return join(r);
            case "/api/task/logInfo": return logInfo(r);
            case "/api/task/havePageList": return havePageList(r);
            case "/api/task/sponsor": return sponsor(r);
            case "/plugin.php?id=yz_task:list&ac=bidding": return biddingList(r);
            case "/plugin.php?id=yz_task:index&ac=bidding": return bidding(r);
            default: return null;
        }
    }

    /** The task logs: task_log_id, task_id, u_uid (the taker), status (1 taken, 2 handed in, 3/4 passed, else failed) and times. */
    static JSONArray logs(Store s) {
        return s.seed.getJSONArray("task_logs");
    }

    /** /api/task/info (task_id) → the task; each opening adds to its "browse" count, which the manage centre shows. */
    private static Object info(Req r) {
        JSONObject t = r.store.task(r.p("task_id"));
        if (t != null) t.put("browse", String.valueOf(t.getIntValue("browse") + 1));
        return Core.res(200, "success", t);
    }

    /** /api/task/join (task_id) → ViewListData with data.task_log_id; the session user takes one of the task's surplus. */
    private static Object join(Req r) {
        JSONObject me = r.user();
        JSONObject t = r.store.task(r.p("task_id"));
        if (me == null) return Core.res(10001, "请先登录", null);
        if (t == null || !"1".equals(t.getString("status"))) return Core.res(10002, "任务不存在或已下架", null);
        if (t.getString("uid").equals(me.getString("uid"))) return Core.res(10003, "不能接自己发布的任务", null);
        if (t.getIntValue("surplus_number") <= 0) return Core.res(10004, "任务已被抢完", null);
        if (t.getIntValue("degree") > me.getIntValue("credits")) return Core.res(20002, t.getString("degree"), null);
        for (Object o : logs(r.store)) {
            JSONObject l = (JSONObject) o;
            String tab = tab(l);
            if (l.getString("task_id").equals(t.getString("task_id")) && l.getString("u_uid").equals(me.getString("uid"))
                    && !tab.equals("failed") && !(tab.equals("passed") && "1".equals(t.getString("is_repeat")))) {
                return Core.res(10005, "你已接过此任务", null);
            }
        }
        t.put("surplus_number", t.getIntValue("surplus_number") - 1);
        String now = Core.now();
        JSONObject log = new JSONObject().fluentPut("task_log_id", String.valueOf(logs(r.store).size() + 1))
                .fluentPut("task_id", t.getString("task_id")).fluentPut("u_uid", me.getString("uid")).fluentPut("status", "1")
                .fluentPut("examine_text", "").fluentPut("examine_time", "").fluentPut("create_time", now).fluentPut("update_time", now);
        logs(r.store).add(log);
        return Core.res(200, "接单成功", new JSONObject().fluentPut("task_log_id", log.getString("task_log_id")));
    }

    /** The tab of "my tasks" a log is listed under, by its status. */
    static String tab(JSONObject log) {
        String st = log.getString("status");
        return st.equals("1") ? "refer" : st.equals("2") ? "examine" : st.equals("3") || st.equals("4") ? "passed" : "failed";
    }

    /** A log as the app reads it (LogsBean / ListBean): its task's fields, then the log's own. */
    static JSONObject row(Store s, JSONObject log) {
        JSONObject t = s.task(log.getString("task_id"));
        String repeat = "0";
        for (Object o : logs(s)) {
            JSONObject l = (JSONObject) o;
            if (l != log && l.getString("u_uid").equals(log.getString("u_uid"))
                    && s.task(l.getString("task_id")).getString("task_platform").equals(t.getString("task_platform"))) repeat = "1";
        }
        JSONObject row = new JSONObject().fluentPut("security", "0").fluentPut("report_id", "0").fluentPut("delay_hour", "0")
                .fluentPut("examine_minute", String.valueOf(t.getIntValue("examine_hour") * 60)).fluentPut("is_repeat_platform", repeat);
        row.putAll(t);
        row.putAll(log);
        return row;
    }

    /** /api/task/logInfo (task_log_id) → ViewListData: a log of the session user, or of his task. */
    private static Object logInfo(Req r) {
        JSONObject me = r.user();
        if (me == null) return Core.res(10001, "请先登录", null);
        for (Object o : logs(r.store)) {
            JSONObject l = (JSONObject) o;
            if (l.getString("task_log_id").equals(r.p("task_log_id")) && (l.getString("u_uid").equals(me.getString("uid"))
                    || r.store.task(l.getString("task_id")).getString("uid").equals(me.getString("uid")))) {
                return Core.res(200, "success", row(r.store, l));
            }
        }
        return Core.res(10002, "记录不存在", null);
    }

    /** /api/task/havePageList (page, sort refer/examine/passed/failed) → TaskLogsData: the session user's logs, newest first. */
    private static Object havePageList(Req r) {
        JSONObject me = r.user();
        if (me == null) return Core.res(10001, "请先登录", null);
        String sort = Arrays.asList("examine", "passed", "failed").contains(r.p("sort")) ? r.p("sort") : "refer";
        List<Object> list = new ArrayList<>();
        for (Object o : logs(r.store)) {
            JSONObject l = (JSONObject) o;
            if (l.getString("u_uid").equals(me.getString("uid")) && tab(l).equals(sort)) list.add(0, row(r.store, l));
        }
        return Core.res(200, "success", r.page(list));
    }

    /** /api/task/sponsor (task_log_id of my passed or failed log, grade 1 good / 2 fair / 3 bad, comment) → UnionResult; the rating is kept in the task's commentList, one per log. */
    private static Object sponsor(Req r) {
        JSONObject me = r.user(), l = Store.find(logs(r.store), "task_log_id", r.p("task_log_id"));
        if (me == null) return Core.res(10001, "请先登录", null);
        if (l == null || !l.getString("u_uid").equals(me.getString("uid"))) return Core.res(10002, "记录不存在", null);
        if (!tab(l).matches("passed|failed")) return Core.res(10003, "任务未结束，不能评价", null);
        if (!r.p("grade").matches("[123]")) return Core.res(10004, "请选择评价", null);
        JSONObject t = r.store.task(l.getString("task_id"));
        if (t.getJSONArray("commentList") == null) t.put("commentList", new JSONArray());
        JSONArray list = t.getJSONArray("commentList");
        list.remove(Store.find(list, "task_log_id", l.getString("task_log_id")));
        list.add(new JSONObject().fluentPut("task_log_id", l.getString("task_log_id")).fluentPut("task_id", t.getString("task_id")).fluentPut("u_uid", me.getString("uid"))
                .fluentPut("grade", r.p("grade")).fluentPut("comment", r.p("comment")).fluentPut("create_time", Core.now()));
        return Core.res(200, "评价成功", null);
    }

    /** plugin.php?id=yz_task:list&ac=bidding (order today/yesterday/myself, page) → a CommonBean array of bidding slots; status "2" = won (yesterday's). */
    private static Object biddingList(Req r) {
        JSONObject me = r.user();
        int page = r.p("page").isEmpty() ? 1 : Integer.parseInt(r.p("page"));
        List<Object> list = new ArrayList<>();
        for (Object o : r.store.seed.getJSONArray("task_bidding")) {
            JSONObject b = (JSONObject) ((JSONObject) o).clone();
            b.put("status", b.getString("day").equals("yesterday") ? "2" : "1");
            if (page == 1 && (r.p("order").equals("myself") ? me != null && me.getString("uid").equals(b.getString("uid"))
                    : b.getString("day").equals(r.p("order")))) list.add(b);
        }
        return list;
    }

    /** plugin.php?id=yz_task:index&ac=bidding, mode action (bid, money ≥ price + 10, the own task tid...) on today's slot, or change (the task on a won slot) → AppResult. */
    private static Object bidding(Req r) {
        JSONObject me = r.user();
        if (me == null) return new JSONObject().fluentPut("code", "login").fluentPut("msg", "请先登录");
        JSONObject slot = Store.find(r.store.seed.getJSONArray("task_bidding"), "bid", r.p("bid"));
        JSONObject t = r.store.task(r.p("tid"));
        boolean action = r.p("mode").equals("action");
        String msg = null;
        if (slot == null) {
            msg = "展位不存在";
        } else if (!Core.owns(me, t)) {
            msg = "请选择自己的任务";
        } else if (action && !slot.getString("day").equals("today")) {
            msg = "竞价已结束";
        } else if (action && !(r.p("money").matches("\\d+(\\.\\d+)?") && Double.parseDouble(r.p("money")) >= slot.getDoubleValue("money") + 10)) {
            msg = "每次至少加价10元";
        } else if (!action && !(slot.getString("day").equals("yesterday") && me.getString("uid").equals(slot.getString("uid")))) {
            msg = "未竞价成功，不可操作！";
        }
        if (msg != null) return new JSONObject().fluentPut("code", "error").fluentPut("msg", msg);
        slot.fluentPut("tid", t.getString("task_id")).fluentPut("uid", me.getString("uid")).fluentPut("title", t.getString("title"))
                .fluentPut("type", t.getString("task_type_name")).fluentPut("className", t.getString("task_platform_name"))
                .fluentPut("reward", t.getString("member_reward")).fluentPut("num", t.getString("surplus_number"));
        if (action) {
            slot.put("money", String.format("%.1f", Double.parseDouble(r.p("money"))));
            slot.put("biddingTime", Core.stamp());
        }
        return new JSONObject().fluentPut("code", "success").fluentPut("msg", action ? "竞价成功" : "更换成功");
    }
}
