// Plain stand-in for the app's web backend: the endpoints for the admin back office.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

class Admin {
    /** The answer for the endpoint key (path + query keys), or null when it is not one of these. */
    static Object route(String key, Req r) {
        switch (key) {
            case "/admin/api.login/login": return login(r);
            case "/admin/api.task/page": return page(r);
            case "/admin/api.task/exam": return exam(r);
            case "/admin/api.task/lower": return close(r, "-2");
            case "/admin/api.task/frozen": return close(r, "-3");
            case "/admin/api.task/logInfo": return logInfo(r);
            case "/admin/api.task/logPageList": return logPageList(r);
            case "/admin/api.report/page": return reports(r);
            case "/admin/api.report/info": return reportInfo(r);
            case "/admin/api.report/receive": return receive(r);
            case "/admin/api.report/rule": return rule(r);
            case "/plugin.php?id=yz_task:word&ac=list": return words(r);
            case "/plugin.php?id=yz_task:word&ac=add": return addWord(r);
            case "/plugin.php?id=yz_task:word&ac=del": return delWord(r);
            case "/plugin.php?id=yz_task:admin&ac=deposit": return deposit(r);
            case "/plugin.php?id=yz_bank:index&ac=credit&mode=audit": return credits(r);
            case "/plugin.php?id=yz_bank:index&ac=auditCredit": return auditCredit(r);
            case "/plugin.php?id=yz_api:index&ac=count": return Core.admin(r.user()) ? "待审核任务 " + pending(r).size() + " 个" : "";
            default: return null;
        }
    }

    private static JSONObject data(Store s) {
        return s.seed.getJSONObject("admin");
    }

    /** /admin/api.login/login (username, password of a group-1 user) → UnionResult with data.token for the Admin-Token header. */
    private static Object login(Req r) {
        JSONObject u = r.store.user("username", r.p("username"));
        if (u == null || !u.getString("password").equals(r.p("password"))) return Core.res(10001, "用户名或密码错误", null);
        if (!Core.admin(u)) return Core.res(10002, "该账号不是管理员", null);
        return Core.res(200, "登录成功", new JSONObject().fluentPut("token", r.store.issue(r.store.tokens, "Admin-Token:", u.getString("uid"))));
    }

    /** The failure for a request without a valid admin token (20001 sends the app to the admin login), or null. */
    private static Object refuse(Req r) {
        return Core.admin(r.tokenUser("Admin-Token")) ? null : Core.res(20001, "请先登录后台", null);
    }

    /** The tasks waiting for audit (status -1). */
    private static List<Object> pending(Req r) {
        List<Object> list = new ArrayList<>();
        for (Object o : r.store.tasks) if ("-1".equals(((JSONObject) o).getString("status"))) list.add(o);
        return list;
    }

    /** /admin/api.task/page (page; by_tid, or sort examine/all) → TaskListData, newest first. */
    private static Object page(Req r) {
        Object no = refuse(r);
        if (no != null) return no;
        List<Object> list = new ArrayList<>();
        for (Object o : r.store.tasks) {
            JSONObject t = (JSONObject) o;
            if (r.params.containsKey("by_tid") ? t.getString("task_id").equals(r.p("by_tid"))
                    : !r.p("sort").equals("examine") || "-1".equals(t.getString("status"))) list.add(((JSONObject) t.clone()).fluentPut("security", t.getString("security") == null ? "0" : t.getString("security")));
        }
        list.sort(Comparator.comparing(o -> ((JSONObject) o).getString("create_time")).reversed());
        return Core.res(200, "success", r.page(list));
    }

    /** /admin/api.task/exam (task_id of a task in audit, status 1 pass / 2 fail / 3 close, examine = the reason; a pass also takes the corrected task_platform_name and task_type_name) → UnionResult. */
    private static Object exam(Req r) {
        Object no = refuse(r);
        if (no != null) return no;
        JSONObject t = r.store.task(r.p("task_id"));
        if (t == null || !"-1".equals(t.getString("status"))) return Core.res(400, "任务不存在或不在审核中", null);
        if (!r.p("status").matches("[123]")) return Core.res(400, "审核状态错误", null);
        if (!r.p("status").equals("1") && r.p("examine").isEmpty()) return Core.res(400, "审核原因不能为空", null);
        t.put("status", r.p("status").equals("1") ? "1" : "-2");
        t.put("examine", r.p("examine"));
        if (r.p("status").equals("1")) {
            for (String k : new String[]{"task_platform_name", "task_type_name"}) if (!r.p(k).isEmpty()) t.put(k, r.p(k));
        }
        return Core.res(200, r.p("status").equals("1") ? "审核通过" : "已驳回", null);
    }

    /** /admin/api.task/lower (→ status -2) and /frozen (→ -3): task_id, examine = the reason → UnionResult. */
    private static Object close(Req r, String status) {
        Object no = refuse(r);
        if (no != null) return no;
        JSONObject t = r.store.task(r.p("task_id"));
        if (t == null) return Core.res(400, "任务不存在", null);
        if (r.p("examine").isEmpty()) return Core.res(400, "原因不能为空", null);
        t.put("status", status);
        t.put("examine", r.p("examine"));
        return Core.res(200, status.equals("-2") ? "任务已下架" : "任务已冻结", null);
    }

    /** /admin/api.task/logInfo (task_log_id) → ViewListData: any task log, as the user side reads it. */
    private static Object logInfo(Req r) {
        Object no = refuse(r);
        if (no != null) return no;
        JSONObject l = Store.find(Tasks.logs(r.store), "task_log_id", r.p("task_log_id"));
        return l == null ? Core.res(10002, "记录不存在", null) : Core.res(200, "success", Tasks.row(r.store, l));
    }

    /** /admin/api.task/logPageList (task_id, sort refer/examine/passed/failed, page) → TaskLogsData: the task's logs in that state, newest first. */
    private static Object logPageList(Req r) {
        Object no = refuse(r);
        if (no != null) return no;
        List<Object> list = new ArrayList<>();
        for (Object o : Tasks.logs(r.store)) {
            JSONObject l = (JSONObject) o;
            if (l.getString("task_id").equals(r.p("task_id")) && Tasks.tab(l).equals(r.p("sort"))) list.add(0, Tasks.row(r.store, l));
        }
        return Core.res(200, "success", r.page(list));
    }

    /** /admin/api.report/page (page, sort hand/pend/end = status 3/4/5; or a lookup, mode byRid / byUid with who = a report id / a party's uid, in any status) → TaskReportData without the messages, newest first. */
    private static Object reports(Req r) {
        Object no = refuse(r);
        if (no != null) return no;
        int sort = Arrays.asList("hand", "pend", "end").indexOf(r.p("sort"));
        if (sort < 0) return Core.res(400, "参数错误", null);
        List<Object> list = new ArrayList<>();
        for (Object o : Audit.reports(r.store)) {
            JSONObject p = (JSONObject) o;
            boolean hit = r.p("mode").equals("byRid") ? p.getString("report_id").equals(r.p("who"))
                    : r.p("mode").equals("byUid") ? r.p("who").equals(p.getString("reporter_uid")) || r.p("who").equals(p.getString("defendant_uid"))
                    : p.getString("status").equals(String.valueOf(sort + 3));
            if (hit) list.add(0, Audit.brief(p));
        }
        return Core.res(200, "success", r.page(list));
    }

    private static JSONObject report(Req r) {
        return Store.find(Audit.reports(r.store), "report_id", r.p("report_id"));
    }

    /** /admin/api.report/info (report_id) → TaskReportData: the report's messages. */
    private static Object reportInfo(Req r) {
        Object no = refuse(r);
        if (no != null) return no;
        JSONObject p = report(r);
        return p == null ? Core.res(400, "举报不存在", null) : Core.res(200, "success", p.getJSONArray("messages"));
    }

    /** /admin/api.report/receive (report_id of a report waiting for customer service, status 3) → UnionResult; it waits for the ruling (4). */
    private static Object receive(Req r) {
        Object no = refuse(r);
        if (no != null) return no;
        JSONObject p = report(r);
        if (p == null || !p.getString("status").equals("3")) return Core.res(400, "举报不存在或不在待介入", null);
        p.put("status", "4");
        return Core.res(200, "已介入", null);
    }

    /** /admin/api.report/rule (report_id of a report waiting for the ruling, rule_status 1 close / 2 business wins / 3 member wins) → UnionResult; the report ends (5) with rule_status 1 closed, 2 report upheld, 3 report invalid. */
    private static Object rule(Req r) {
        Object no = refuse(r);
        if (no != null) return no;
        JSONObject p = report(r);
        if (p == null || !p.getString("status").equals("4")) return Core.res(400, "举报不存在或不在待裁决", null);
        String who = r.p("rule_status");
        if (!who.matches("[123]")) return Core.res(400, "裁决结果错误", null);
        boolean upheld = who.equals("2") && p.getString("is_business").equals("1") || who.equals("3") && p.getString("is_business").equals("2");
        p.fluentPut("status", "5").put("rule_status", who.equals("1") ? "1" : upheld ? "2" : "3");
        return Core.res(200, "裁决完成", null);
    }

    /** yz_task:word&ac=list (type audit, else the chat replies) → AdminWordData[]; none for a non-admin. */
    private static Object words(Req r) {
        JSONArray out = new JSONArray();
        String type = r.p("type").equals("audit") ? "audit" : "chat";
        for (Object o : data(r.store).getJSONArray("words")) {
            if (Core.admin(r.user()) && ((JSONObject) o).getString("type").equals(type)) out.add(o);
        }
        return out;
    }

    /** yz_task:word&ac=add (word) → AppResult; the word becomes a deletable audit template (status "0"). */
    private static Object addWord(Req r) {
        if (!Core.admin(r.user())) return Core.result("error", "没有权限");
        if (r.p("word").isEmpty()) return Core.result("error", "模板内容不能为空");
        JSONArray words = data(r.store).getJSONArray("words");
        int wid = 0;
        for (Object o : words) wid = Math.max(wid, ((JSONObject) o).getIntValue("wid"));
        words.add(new JSONObject().fluentPut("wid", String.valueOf(wid + 1)).fluentPut("word", r.p("word")).fluentPut("status", "0").fluentPut("type", "audit"));
        return Core.result("success", "模板已保存");
    }

    /** yz_task:word&ac=del (wid of a status "0" word) → AppResult. */
    private static Object delWord(Req r) {
        if (!Core.admin(r.user())) return Core.result("error", "没有权限");
        JSONArray words = data(r.store).getJSONArray("words");
        for (int i = 0; i < words.size(); i++) {
            if (words.getJSONObject(i).getString("wid").equals(r.p("wid")) && words.getJSONObject(i).getString("status").equals("0")) {
                words.remove(i);
                return Core.result("success", "模板已删除");
            }
        }
        return Core.result("error", "模板不存在或不可删除");
    }

    /** yz_task:admin&ac=deposit (tid of a task with a deposit; a uid + money to pay one taker is not open) → discuz message; the compensation ends: the task closes and its poster gets security × total_number back into 余额. */
    private static Object deposit(Req r) {
        JSONObject t = r.store.task(r.p("tid"));
        if (r.user() == null) return Core.message("login", "请先登录");
        if (!Core.admin(r.user())) return Core.message("failure", "没有权限");
        if (!r.p("uid").isEmpty()) return Core.message("failure", "暂未开通自主赔付功能");
        if (t == null || t.getDoubleValue("security") <= 0) return Core.message("failure", "该任务没有待退的保证金");
        Core.pay(r.store.user("uid", t.getString("uid")), "money", t.getDoubleValue("security") * t.getIntValue("total_number"));
        t.fluentPut("status", "0").put("security", "0");
        return Core.message("success", "赔付结束，任务已关闭");
    }

    /** yz_bank:index&ac=credit&mode=audit (page) → CreditData[] of the rewards waiting for audit (status "0"); none for a non-admin. */
    private static Object credits(Req r) {
        List<Object> list = new ArrayList<>();
        for (Object o : data(r.store).getJSONArray("credits")) {
            if (Core.admin(r.user()) && ((JSONObject) o).getString("status").equals("0")) list.add(o);
        }
        return r.page(list);
    }

    /** yz_bank:index&ac=auditCredit (m pass/fail, lid) → AppResult; a pass adds the reward to the referrer's money. */
    private static Object auditCredit(Req r) {
        if (!Core.admin(r.user())) return Core.result("error", "没有权限");
        for (Object o : data(r.store).getJSONArray("credits")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("id").equals(r.p("lid")) && c.getString("status").equals("0") && r.p("m").matches("pass|fail")) {
                boolean pass = r.p("m").equals("pass");
                c.put("status", pass ? "1" : "2");
                JSONObject u = r.store.user("uid", c.getString("uid"));
                if (pass && u != null) Core.pay(u, "money", c.getDoubleValue("money"));
                return Core.result("success", pass ? "奖励已发放" : "奖励已驳回");
            }
        }
        return Core.result("error", "记录不存在或已审核");
    }
}
