// Plain stand-in for the app's web backend: the endpoints for handing in and auditing task logs, reports, refresh schedules and export.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Audit {

    /** The answer for the endpoint key (path + query keys), or null when it is not one of these. */
    static Object route(String key, Req r) {
        switch (key) {
            case "/api/task/handIn": return handIn(r);
            case "/api/task/cancel": return cancel(r);
            case "/api/task/logPageList": return taskLogs(r, r.p("sort"), true);
            case "/api/task/examineAll": return taskLogs(r, "examine", false);
            case "/api/task/examineTask": return examineTask(r);
            case "/api/report/page": return reports(r);
            case "/api/report/info": return reportInfo(r);
            case "/api/report/cancel": return reportMove(r, "reporter_uid", "4");
            case "/api/report/callCenter": return reportMove(r, null, "3");
            case "/api/report/add": return reportAdd(r);
            case "/api/report/plea": return reportPlea(r);
            case "/plugin.php?id=yz_task:manage&ac=refresh": return refresh(r);
            case "/plugin.php?id=yz_api:export": return r.p("mode").equals("excel") ? export(r) : null;
            case "/plugin.php?id=yz_api:export&mode=url": return exportUrl(r);
            default: return null;
        }
    }

    /** The seed's "audit" key (reports with their messages, refresh plans and schedules), which changes here. */
    private static JSONObject state(Store s) {
        return s.seed.getJSONObject("audit");
    }

    static JSONArray reports(Store s) {
        return state(s).getJSONArray("reports");
    }

    private static JSONObject log(Store s, String id) {
        return Store.find(Tasks.logs(s), "task_log_id", id);
    }

    /** A log as TaskLogsData.LogsBean: its task's fields, then the log's own. */
    private static JSONObject row(Store s, JSONObject log) {
        JSONObject row = new JSONObject().fluentPut("security", "0").fluentPut("report_id", "0").fluentPut("u_app_code", "niubang");
        row.putAll(s.task(log.getString("task_id")));
        row.putAll(log);
        return row;
    }

    /** /api/task/handIn (task_log_id, step = JSON steps with step_text_submit) → UnionResult; the taker's log, taken or handed in, waits for audit. */
    private static Object handIn(Req r) {
        JSONObject me = r.user(), l = log(r.store, r.p("task_log_id"));
        if (me == null || l == null || !l.getString("u_uid").equals(me.getString("uid"))) return Core.res(10002, "请先登录或记录不存在", null);
        if (!l.getString("status").matches("[12]")) return Core.res(10003, "任务已结束，不能提交", null);
        JSONArray steps;
        try {
            steps = JSON.parseArray(r.p("step"));
        } catch (RuntimeException e) {
            steps = null;
        }
        if (steps == null || steps.isEmpty()) return Core.res(10004, "提交信息为空", null);
        for (int i = 0; i < steps.size(); i++) {
            String sub = steps.getJSONObject(i).getString("step_text_submit");
            if (sub == null || sub.trim().isEmpty()) return Core.res(10004, "第" + (i + 1) + "步未填写", null);
        }
        long ext = System.currentTimeMillis() + r.store.task(l.getString("task_id")).getLongValue("examine_hour") * 3600000L;
        l.fluentPut("stepList", steps).fluentPut("status", "2").fluentPut("refer_time", Core.now()).fluentPut("update_time", Core.now())
                .put("ext_time", Core.time(ext));
        return Core.res(200, "提交成功，等待审核", null);
    }

    /** /api/task/cancel (task_log_id) → UnionResult; the taker gives up a taken log, and the task gets the place back. */
    private static Object cancel(Req r) {
        JSONObject me = r.user(), l = log(r.store, r.p("task_log_id"));
        if (me == null || l == null || !l.getString("u_uid").equals(me.getString("uid"))) return Core.res(10002, "请先登录或记录不存在", null);
        if (!l.getString("status").equals("1")) return Core.res(10003, "该任务已提交或已结束，不能取消", null);
        l.fluentPut("status", "5").fluentPut("examine_text", "").put("update_time", Core.now());
        JSONObject t = r.store.task(l.getString("task_id"));
        t.put("surplus_number", t.getIntValue("surplus_number") + 1);
        return Core.res(200, "已取消接单", null);
    }

    /** /api/task/logPageList (task_id, sort refer/examine/passed/failed, page) and /api/task/examineAll (task_id: those waiting for audit) → TaskLogsData: the logs of my task in that state, newest first. */
    private static Object taskLogs(Req r, String sort, boolean paged) {
        JSONObject me = r.user();
        if (me == null) return Core.res(10001, "请先登录", null);
        if (!Core.owns(me, r.store.task(r.p("task_id")))) return Core.res(10002, "任务不存在", null);
        String st = sort.equals("examine") ? "2" : sort.equals("passed") ? "[34]" : sort.equals("failed") ? "5" : "1";
        List<Object> list = new ArrayList<>();
        for (Object o : Tasks.logs(r.store)) {
            JSONObject l = (JSONObject) o;
            if (l.getString("task_id").equals(r.p("task_id")) && l.getString("status").matches(st)) list.add(0, row(r.store, l));
        }
        return Core.res(200, "success", paged ? r.page(list) : list);
    }

    /** /api/task/examineTask (task_log_id, status 1 pass / 2 fail, remark, imgs) → UnionResult; a pass credits the taker's money with the reward, a fail sends the log back for rework. */
    private static Object examineTask(Req r) {
        JSONObject me = r.user();
        if (me == null) return Core.res(10001, "请先登录", null);
        JSONObject l = log(r.store, r.p("task_log_id"));
        JSONObject t = l == null ? null : r.store.task(l.getString("task_id"));
        if (!Core.owns(me, t)) return Core.res(10002, "记录不存在", null);
        String ex = l.getString("examine_text");
        if (!(l.getString("status").equals("2") || l.getString("status").equals("1") && ex != null && !ex.isEmpty())) return Core.res(10003, "该记录不在审核中", null);
        l.fluentPut("examine_time", Core.now()).put("update_time", Core.now());
        if (r.p("status").equals("1")) {
            l.fluentPut("status", "3").put("examine_text", "");
            t.put("completed_number", t.getIntValue("completed_number") + 1);
            JSONObject u = r.store.user("uid", l.getString("u_uid"));
            Core.pay(u, "money", t.getDoubleValue("member_reward"));
            return Core.res(200, "审核通过，赏金已发放", null);
        }
        if (!r.p("status").equals("2") || r.p("remark").isEmpty()) return Core.res(10004, "请填写失败理由", null);
        l.fluentPut("status", "1").fluentPut("examine_text", r.p("remark")).put("examine_imgs", r.p("imgs").isEmpty() ? new JSONArray() : JSON.parseArray(r.p("imgs")));
        return Core.res(200, "已驳回，等待对方修改", null);
    }

    /** /api/report/page (sort defendant/reporter, page) → TaskReportData: the reports against me or by me, newest first. */
    private static Object reports(Req r) {
        JSONObject me = r.user();
        if (me == null) return Core.res(10001, "请先登录", null);
        String who = r.p("sort").equals("reporter") ? "reporter_uid" : "defendant_uid";
        List<Object> list = new ArrayList<>();
        for (Object o : state(r.store).getJSONArray("reports")) {
            JSONObject p = (JSONObject) o;
            if (p.getString(who).equals(me.getString("uid"))) list.add(0, brief(p));
        }
        return Core.res(200, "success", r.page(list));
    }

    /** A report as a page row: without its messages. */
    static JSONObject brief(JSONObject report) {
        JSONObject row = (JSONObject) report.clone();
        row.remove("messages");
        return row;
    }

    /** The report of report_id that the session user is a party of, or null. */
    private static JSONObject report(Req r) {
        JSONObject me = r.user();
        for (Object o : state(r.store).getJSONArray("reports")) {
            JSONObject p = (JSONObject) o;
            if (me != null && p.getString("report_id").equals(r.p("report_id"))
                    && (p.getString("reporter_uid").equals(me.getString("uid")) || p.getString("defendant_uid").equals(me.getString("uid")))) return p;
        }
        return null;
    }

    /** /api/report/info (report_id) → TaskReportData: the report's messages. */
    private static Object reportInfo(Req r) {
        JSONObject p = report(r);
        return p == null ? Core.res(10002, "举报不存在", null) : Core.res(200, "success", p.getJSONArray("messages"));
    }

    /** /api/report/cancel (the reporter; status 5, rule 4) and /api/report/callCenter (either party; status 3) on an open report → UnionResult. */
    private static Object reportMove(Req r, String party, String to) {
        JSONObject p = report(r);
        if (p == null || party != null && !p.getString(party).equals(r.user().getString("uid"))) return Core.res(10002, "举报不存在", null);
        if (!p.getString("status").matches("[12]")) return Core.res(10003, "当前状态不能操作", null);
        if (to.equals("4")) {
            p.fluentPut("status", "5").put("rule_status", "4");
            return Core.res(200, "已取消举报", null);
        }
        p.put("status", to);
        p.getJSONArray("messages").add(new JSONObject().fluentPut("type", p.getString("reporter_uid").equals(r.user().getString("uid")) ? "1" : "2")
                .fluentPut("account_id", r.user().getString("uid")).fluentPut("content", "申请客服介入").fluentPut("imgs", new JSONArray()));
        return Core.res(200, "已申请客服介入", null);
    }

    /** /api/report/add (task_log_id of a log I took or of my task, title = its platform, img) → UnionResult; reports the other party, and the log's report_id points at the report. */
    private static Object reportAdd(Req r) {
        JSONObject me = r.user(), l = log(r.store, r.p("task_log_id"));
        JSONObject t = l == null ? null : r.store.task(l.getString("task_id"));
        boolean business = Core.owns(me, t);
        if (me == null || l == null || !business && !l.getString("u_uid").equals(me.getString("uid"))) return Core.res(10002, "请先登录或记录不存在", null);
        if (l.getString("report_id") != null && !l.getString("report_id").equals("0")) return Core.res(10003, "该任务已举报", null);
        if (r.p("img").isEmpty()) return Core.res(10004, "请上传举报图片", null);
        JSONArray imgs = new JSONArray().fluentAdd(r.p("img"));
        JSONObject p = new JSONObject().fluentPut("report_id", String.valueOf(reports(r.store).size() + 1)).fluentPut("task_log_id", l.getString("task_log_id"))
                .fluentPut("reporter_uid", me.getString("uid")).fluentPut("defendant_uid", business ? l.getString("u_uid") : t.getString("uid"))
                .fluentPut("report_title", r.p("title") + " - " + t.getString("title")).fluentPut("report_remark", "举报维权").fluentPut("report_imgs", imgs)
                .fluentPut("is_business", business ? "1" : "2").fluentPut("status", "1").fluentPut("rule_status", "1").fluentPut("create_time", Core.now());
        p.put("messages", new JSONArray().fluentAdd(new JSONObject().fluentPut("type", "1").fluentPut("account_id", me.getString("uid"))
                .fluentPut("content", "举报维权").fluentPut("imgs", imgs)));
        reports(r.store).add(p);
        l.put("report_id", p.getString("report_id"));
        return Core.res(200, "举报成功，等待对方回复", null);
    }

    /** /api/report/plea (report_id, img) → UnionResult; a party of the open report, or an admin, adds the picture to its thread. */
    private static Object reportPlea(Req r) {
        JSONObject me = r.user(), p = Store.find(reports(r.store), "report_id", r.p("report_id"));
        String uid = me == null ? "" : me.getString("uid");
        String type = p == null ? null : p.getString("reporter_uid").equals(uid) ? "1" : p.getString("defendant_uid").equals(uid) ? "2" : Core.admin(me) ? "3" : null;
        if (type == null) return Core.res(10002, "举报不存在", null);
        if (p.getString("status").equals("5")) return Core.res(10003, "举报已结束", null);
        if (r.p("img").isEmpty()) return Core.res(10004, "请上传举证图片", null);
        p.getJSONArray("messages").add(new JSONObject().fluentPut("type", type).fluentPut("account_id", uid)
                .fluentPut("content", "补充举证").fluentPut("imgs", new JSONArray().fluentAdd(r.p("img"))));
        return Core.res(200, "举证已提交", null);
    }

    /** yz_task:manage&ac=refresh: m=get → TaskRefreshData of the session user; m=del / m=set (tid of my task, platform, startTime, endTime, intervalTime, isRepeat, mode) → AppResult. */
    private static Object refresh(Req r) {
        JSONObject me = r.user();
        JSONArray all = state(r.store).getJSONArray("refresh");
        if (r.p("m").equals("get")) {
            List<Object> list = new ArrayList<>();
            for (Object o : all) if (me != null && ((JSONObject) o).getString("uid").equals(me.getString("uid"))) list.add(o);
            return new JSONObject().fluentPut("account", me == null || me.getString("refresh_points") == null ? "0" : me.getString("refresh_points"))
                    .fluentPut("plan", state(r.store).getJSONArray("plan")).fluentPut("refresh", r.page(list));
        }
        if (me == null) return Core.result("login", "请先登录");
        JSONObject row = null;
        for (Object o : all) {
            JSONObject f = (JSONObject) o;
            if (f.getString("uid").equals(me.getString("uid")) && f.getString("tid").equals(r.p("tid"))) row = f;
        }
        if (r.p("m").equals("del")) {
            if (row == null) return Core.result("error", "刷新不存在");
            all.remove(row);
            return Core.result("success", "已取消刷新");
        }
        if (!r.p("m").equals("set")) return Core.result("error", "参数错误");
        if (!Core.owns(me, r.store.task(r.p("tid")))) return Core.result("error", "请先选择任务！");
        for (String k : new String[]{"startTime", "endTime", "intervalTime", "isRepeat", "mode"}) if (r.p(k).isEmpty()) return Core.result("error", "请填写完整");
        if (row == null) all.add(row = new JSONObject().fluentPut("uid", me.getString("uid")).fluentPut("tid", r.p("tid")).fluentPut("status", "0").fluentPut("refreshCount", "0"));
        row.fluentPut("taskName", r.p("platform")).fluentPut("startTime", r.p("startTime")).fluentPut("endTime", r.p("endTime"))
                .fluentPut("intervalTime", r.p("intervalTime")).fluentPut("isRepeat", r.p("isRepeat")).put("mode", r.p("mode"));
        return Core.result("success", "刷新设置成功");
    }

    /** yz_api:export, mode=excel (tid of my task) → AppResult whose msg is the link of the task's log sheet. */
    private static Object export(Req r) {
        JSONObject me = r.user();
        if (me == null) return Core.result("login", "请先登录");
        if (!Core.owns(me, r.store.task(r.p("tid")))) return Core.result("error", "任务不存在");
        return Core.result("success", "{origin}/plugin.php?id=yz_api:export&mode=url&task_id=" + r.p("tid") + "&uid=" + me.getString("uid"));
    }

    /** yz_api:export mode=url (task_id, uid = its poster) → the task's logs as CSV text. */
    private static Object exportUrl(Req r) {
        JSONObject t = r.store.task(r.p("task_id"));
        if (t == null || !t.getString("uid").equals(r.p("uid"))) return Core.result("error", "任务不存在");
        StringBuilder csv = new StringBuilder("task_log_id,u_uid,status,create_time\n");
        for (Object o : Tasks.logs(r.store)) {
            JSONObject l = (JSONObject) o;
            if (l.getString("task_id").equals(t.getString("task_id"))) csv.append(String.join(",", l.getString("task_log_id"), l.getString("u_uid"), l.getString("status"), l.getString("create_time"))).append('\n');
        }
        return csv.toString();
    }
}
