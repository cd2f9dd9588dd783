// Plain stand-in for the app's web backend: the endpoints for posting and editing tasks.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class Editor {
    /** The answer for the endpoint key (path + query keys), or null when it is not one of these. */
    static Object route(String key, Req r) {
        switch (key) {
            case "/plugin.php?id=yz_api:task&ac=type": return Core.res(200, "success", types(r.store));
            case "/plugin.php?id=yz_api:task&ac=post":
                return r.p("mode").equals("task") ? post(r) : r.p("mode").equals("edit") ? edit(r) : r.p("mode").equals("extract") ? extract(r) : null;
            case "/plugin.php?id=yz_api:task&ac=number": return number(r);
            case "/plugin.php?id=yz_api:task&ac=reward": return reward(r);
            case "/plugin.php?id=yz_api:task&ac=refresh": return top(r);
            case "/api/task/runPageList": return runPageList(r);
            case "/api/task/center": return center(r);
            case "/api/task/switch": return turn(r);
            case "/api/task/remove": return remove(r);
            default: return null;
        }
    }

    /** The task types of seed.json's "taskTypes", each with the shared rules. */
    private static JSONArray types(Store s) {
        JSONObject seed = s.seed.getJSONObject("taskTypes");
        JSONArray types = new JSONArray();
        for (Object t : seed.getJSONArray("types")) types.add(((JSONObject) seed.getJSONObject("rules").clone()).fluentPutAll((JSONObject) t));
        return types;
    }

    /** ac=post, mode=task (session user; task_type_id, platform, title, is_repeat, refer_hour, examine_hour, money, total_number, security, step = JSON steps) → a new open task in store.tasks; (money + security) × total_number come off 余额. */
    private static Object post(Req r) {
        JSONObject me = r.user();
        if (me == null) return Core.res(401, "请先登录", null);
        JSONObject type = Store.find(types(r.store), "task_type_id", r.p("task_type_id"));
        JSONArray steps;
        float money;
        int num;
        try {
            steps = JSON.parseArray(r.p("step"));
            money = Float.parseFloat(r.p("money"));
            num = Integer.parseInt(r.p("total_number"));
        } catch (RuntimeException e) {
            return Core.res(400, "请填写悬赏单价和名额", null);
        }
        if (type == null) return Core.res(400, "该类型已不存在", null);
        if (r.p("title").isEmpty() || r.p("platform").isEmpty() || steps == null || steps.isEmpty()) return Core.res(400, "请填写项目名称、标题和步骤", null);
        if (money < type.getFloatValue("min_reward") || num < type.getIntValue("min_num")) {
            return Core.res(400, "悬赏单价最少" + type.getString("min_reward") + "元，名额最少" + type.getString("min_num") + "人", null);
        }
        double security = r.p("security").matches("\\d{1,6}(\\.\\d{1,2})?") ? Double.parseDouble(r.p("security")) : 0;
        if (!Core.pay(me, "money", -(money + security) * num)) return Core.res(400, "余额不足，请先充值", null);
        add(r, me, r.p("platform"), type.getString("task_type_name"), r.p("title"), num, Core.fmt(money * (1 - type.getFloatValue("service_mine") / 100)), steps);
        return Core.res(200, "发布成功", null);
    }

    /** ac=post, mode=extract (session user; platform weChat/aliPay, money per head ≥ extractLeast, total_number ≥ 1, is_repeat, refer_hour, examine_hour, pic = the poster's payment code) → an open 悬赏提现 task; money × number plus extractTax % come off 余额. */
    private static Object extract(Req r) {
        JSONObject me = r.user(), v = r.store.seed.getJSONObject("account").getJSONObject("vars");
        if (me == null) return Core.res(401, "请先登录", null);
        double money = r.p("money").matches("\\d{1,6}(\\.\\d{1,2})?") ? Double.parseDouble(r.p("money")) : 0;
        int num = r.p("total_number").matches("\\d{1,6}") ? Integer.parseInt(r.p("total_number")) : 0;
        if (money < v.getDoubleValue("extractLeast") || num < 1) return Core.res(400, "每人打款最少" + v.getString("extractLeast") + "元，人数最少1个", null);
        if (!Core.pay(me, "money", -money * num * (100 + v.getIntValue("extractTax")) / 100)) return Core.res(400, "余额不足，请先充值", null);
        String platform = r.p("platform").equals("aliPay") ? "支付宝" : "微信";
        add(r, me, platform, "悬赏提现", platform + "打款" + Core.fmt(money) + "元", num, Core.fmt(money), new JSONArray().fluentAdd(new JSONObject().fluentPut("step_index", "1")
                .fluentPut("step_type", "collectPic").fluentPut("step_name", "向" + platform + "收款码打款，截图提交").fluentPut("step_text", r.p("pic"))));
        return Core.res(200, "发布成功", null);
    }

    /** A new open task of the session user me, with the request's task_type_id, money (the price), is_repeat, refer_hour, examine_hour and security. */
    private static void add(Req r, JSONObject me, String platform, String typeName, String title, int num, String memberReward, JSONArray steps) {
        int id = 0;
        for (Object t : r.store.tasks) id = Math.max(id, ((JSONObject) t).getIntValue("task_id"));
        String tid = String.valueOf(id + 1), now = Core.now();
        for (int i = 0; i < steps.size(); i++) steps.getJSONObject(i).fluentPut("task_id", tid).put("step_id", tid + "-" + (i + 1));
        r.store.tasks.add(new JSONObject(true).fluentPut("task_id", tid).fluentPut("app_code", "niubang").fluentPut("uid", me.getString("uid"))
                .fluentPut("nickname", me.getString("nickname")).fluentPut("vip", "0").fluentPut("task_app_code", "niubang").fluentPut("task_uid", me.getString("uid"))
                .fluentPut("task_platform", "0").fluentPut("task_platform_name", platform).fluentPut("task_type_id", r.p("task_type_id"))
                .fluentPut("task_type_name", typeName).fluentPut("status", "1").fluentPut("title", title)
                .fluentPut("total_number", String.valueOf(num)).fluentPut("surplus_number", num).fluentPut("completed_number", 0).fluentPut("reward", r.p("money"))
                .fluentPut("member_reward", memberReward).fluentPut("integral", "0")
                .fluentPut("is_repeat", r.p("is_repeat")).fluentPut("is_fast_audit", "0").fluentPut("is_auto_refresh", "0").fluentPut("top_time", "0")
                .fluentPut("examine_hour", r.p("examine_hour")).fluentPut("refer_hour", r.p("refer_hour")).fluentPut("pass_rate", "0").fluentPut("browse_id", "0")
                .fluentPut("packet_id", "0").fluentPut("create_time", now).fluentPut("update_time", now).fluentPut("sort_time", now)
                .fluentPut("security", r.p("security").isEmpty() ? "0" : r.p("security")).fluentPut("stepList", steps));
    }

    /** ac=post, mode=edit (session user = the poster; task_id, platform, title) → the task renamed. */
    private static Object edit(Req r) {
        JSONObject t = r.store.task(r.p("task_id"));
        Object no = refuse(r, t);
        if (no != null) return no;
        if (r.p("title").isEmpty() || r.p("platform").isEmpty()) return Core.res(400, "项目名称和悬赏标题不能为空", null);
        t.put("task_platform_name", r.p("platform"));
        t.put("title", r.p("title"));
        t.put("update_time", Core.now());
        return Core.res(200, "修改成功", null);
    }

    /** /api/task/runPageList (session user; sort = run/examine/stop/end/all, page) → TaskListData: my posted tasks of that state, newest first. */
    private static Object runPageList(Req r) {
        JSONObject me = r.user();
        if (me == null) return Core.res(401, "请先登录", null);
        List<Object> list = new ArrayList<>();
        for (Object o : r.store.tasks) {
            JSONObject t = (JSONObject) o;
            String s = t.getString("status");
            String state = s.equals("1") ? "run" : s.equals("2") ? "stop" : s.equals("-1") || s.equals("-2") ? "examine" : "end";
            if (t.getString("uid").equals(me.getString("uid")) && (r.p("sort").equals("all") || r.p("sort").equals(state))) list.add(shown(r.store, t));
        }
        list.sort(Comparator.comparing(o -> ((JSONObject) o).getString("create_time")).reversed());
        return Core.res(200, "success", r.page(list));
    }

    /** /api/task/center (session user = the poster; task_id) → ViewListData: the task with its steps and counters. */
    private static Object center(Req r) {
        JSONObject t = r.store.task(r.p("task_id"));
        Object no = refuse(r, t);
        return no != null ? no : Core.res(200, "success", shown(r.store, t));
    }

    /** ac=number (session user = the poster; task_id, number ≥ 5) → UnionResult; number × (reward + security) come off 余额 and the task gets that many more places. */
    private static Object number(Req r) {
        JSONObject t = r.store.task(r.p("task_id"));
        Object no = refuse(r, t);
        if (no != null) return no;
        int n = r.p("number").matches("\\d{1,4}") ? Integer.parseInt(r.p("number")) : 0;
        if (n < 5) return Core.res(400, "增加数量5个起", null);
        if (!Core.pay(r.user(), "money", -n * (t.getDoubleValue("reward") + t.getDoubleValue("security")))) return Core.res(400, "余额不足，请先充值", null);
        t.put("total_number", String.valueOf(t.getIntValue("total_number") + n));
        t.put("surplus_number", t.getIntValue("surplus_number") + n);
        return Core.res(200, "成功增加" + n + "个", null);
    }

    /** ac=reward (session user = the poster; task_id, reward = the rise per place ≥ 0.2) → UnionResult; the rise × the places not yet passed (total − completed) comes off 余额, and the taker's share rises in proportion. */
    private static Object reward(Req r) {
        JSONObject t = r.store.task(r.p("task_id"));
        Object no = refuse(r, t);
        if (no != null) return no;
        double add = r.p("reward").matches("\\d{1,4}(\\.\\d{1,2})?") ? Double.parseDouble(r.p("reward")) : 0;
        if (add < 0.2) return Core.res(400, "增加赏金0.2元/个起", null);
        if (!Core.pay(r.user(), "money", -add * (t.getIntValue("total_number") - t.getIntValue("completed_number")))) return Core.res(400, "余额不足，请先充值", null);
        t.put("member_reward", Core.fmt(t.getDoubleValue("member_reward") * (1 + add / t.getDoubleValue("reward"))));
        t.put("reward", Core.fmt(t.getDoubleValue("reward") + add));
        return Core.res(200, "成功增加赏金", null);
    }

    /** ac=refresh, type top (session user = the poster; task_id) → UnionResult; 10 元 (VIP 5 元) off 余额, and the task goes before every other topped one. */
    private static Object top(Req r) {
        JSONObject t = r.store.task(r.p("task_id")), me = r.user();
        Object no = refuse(r, t);
        if (no != null) return no;
        if (!Core.pay(me, "money", "0".equals(me.getString("avatarstatus")) ? -10 : -5)) return Core.res(400, "余额不足，请先充值", null);
        long top = 0;
        for (Object o : r.store.tasks) top = Math.max(top, ((JSONObject) o).getLongValue("top_time"));
        t.put("top_time", String.valueOf(top + 1));
        return Core.res(200, "置顶成功", null);
    }

    /** /api/task/switch (session user = the poster; task_id, type open/stop = run or pause, speed/normal = 极速审核 on or off) → UnionResult. */
    private static Object turn(Req r) {
        JSONObject t = r.store.task(r.p("task_id"));
        Object no = refuse(r, t);
        if (no != null) return no;
        String type = r.p("type"), status = t.getString("status");
        if (type.matches("speed|normal")) t.put("is_fast_audit", type.equals("speed") ? "1" : "0");
        else if (type.equals("open") && status.equals("2") || type.equals("stop") && status.equals("1")) t.put("status", type.equals("open") ? "1" : "2");
        else return Core.res(400, "任务状态已改变，请刷新后重试", null);
        return Core.res(200, type.equals("open") ? "任务已开启" : type.equals("stop") ? "任务已暂停" : "操作成功", null);
    }

    /** /api/task/remove (session user = the poster; task_id of a task not closed) → UnionResult; the task closes ("0") and surplus × reward go back to 余额 (a deposit waits for the back office's 完成列表). */
    private static Object remove(Req r) {
        JSONObject t = r.store.task(r.p("task_id"));
        Object no = refuse(r, t);
        if (no != null) return no;
        if (!t.getString("status").matches("1|2|-1|-2")) return Core.res(400, "任务已关闭", null);
        t.put("status", "0");
        Core.pay(r.user(), "money", t.getIntValue("surplus_number") * t.getDoubleValue("reward"));
        return Core.res(200, "已取消发布，返款" + t.getIntValue("surplus_number") + "个", null);
    }

    /** The failure when there is no session, no such task, or the task is not the session user's; null when it is. */
    private static Object refuse(Req r, JSONObject t) {
        JSONObject me = r.user();
        if (me == null) return Core.res(401, "请先登录", null);
        if (t == null) return Core.res(400, "任务不存在", null);
        return t.getString("uid").equals(me.getString("uid")) ? null : Core.res(403, "只能管理自己发布的任务", null);
    }

    /** A copy of the task with the counters and steps the manage screens read: its logs waiting for audit, its failed logs, the reports filed on its logs and its openings; the rest "0". */
    private static JSONObject shown(Store s, JSONObject t) {
        JSONObject d = (JSONObject) t.clone();
        int examine = 0, fail = 0, report = 0;
        for (Object o : Tasks.logs(s)) {
            JSONObject l = (JSONObject) o;
            if (!l.getString("task_id").equals(t.getString("task_id"))) continue;
            if ("2".equals(l.getString("status"))) examine++;
            if (Tasks.tab(l).equals("failed")) fail++;
            if (l.getString("report_id") != null && !l.getString("report_id").equals("0")) report++;
        }
        d.put("total_examine_number", String.valueOf(examine));
        d.put("fail_total", String.valueOf(fail));
        d.put("report_number", String.valueOf(report));
        for (String k : new String[]{"browse", "security"}) d.putIfAbsent(k, "0");
        d.put("examine_minute", String.valueOf(t.getIntValue("examine_hour") * 60));
        d.putIfAbsent("stepList", new JSONArray());
        return d;
    }
}
