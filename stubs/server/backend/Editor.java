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
                return r.p("mode").equals("task") ? post(r) : r.p("mode").equals("edit") ? edit(r) : null;
            case "/api/task/runPageList": return runPageList(r);
            case "/api/task/center": return center(r);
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

    /** ac=post, mode=task (session user; task_type_id, platform, title, is_repeat, refer_hour, examine_hour, money, total_number, security, step = JSON steps) → a new open task in store.tasks. */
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
        int id = 0;
        for (Object t : r.store.tasks) id = Math.max(id, ((JSONObject) t).getIntValue("task_id"));
        String tid = String.valueOf(id + 1), now = Core.now();
        for (int i = 0; i < steps.size(); i++) steps.getJSONObject(i).fluentPut("task_id", tid).put("step_id", tid + "-" + (i + 1));
        r.store.tasks.add(new JSONObject(true).fluentPut("task_id", tid).fluentPut("app_code", "niubang").fluentPut("uid", me.getString("uid"))
                .fluentPut("nickname", me.getString("nickname")).fluentPut("vip", "0").fluentPut("task_app_code", "niubang").fluentPut("task_uid", me.getString("uid"))
                .fluentPut("task_platform", "0").fluentPut("task_platform_name", r.p("platform")).fluentPut("task_type_id", r.p("task_type_id"))
                .fluentPut("task_type_name", type.getString("task_type_name")).fluentPut("status", "1").fluentPut("title", r.p("title"))
                .fluentPut("total_number", String.valueOf(num)).fluentPut("surplus_number", num).fluentPut("completed_number", 0).fluentPut("reward", r.p("money"))
                .fluentPut("member_reward", Core.fmt(money * (1 - type.getFloatValue("service_mine") / 100))).fluentPut("integral", "0")
                .fluentPut("is_repeat", r.p("is_repeat")).fluentPut("is_fast_audit", "0").fluentPut("is_auto_refresh", "0").fluentPut("top_time", "0")
                .fluentPut("examine_hour", r.p("examine_hour")).fluentPut("refer_hour", r.p("refer_hour")).fluentPut("pass_rate", "0").fluentPut("browse_id", "0")
                .fluentPut("packet_id", "0").fluentPut("create_time", now).fluentPut("update_time", now).fluentPut("sort_time", now)
                .fluentPut("security", r.p("security").isEmpty() ? "0" : r.p("security")).fluentPut("stepList", steps));
        return Core.res(200, "发布成功", null);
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

    /** The failure when there is no session, no such task, or the task is not the session user's; null when it is. */
    private static Object refuse(Req r, JSONObject t) {
        JSONObject me = r.user();
        if (me == null) return Core.res(401, "请先登录", null);
        if (t == null) return Core.res(400, "任务不存在", null);
        return t.getString("uid").equals(me.getString("uid")) ? null : Core.res(403, "只能管理自己发布的任务", null);
    }

    /** A copy of the task with the counters and steps the manage screens read: the handed-in logs waiting for audit, the rest "0" and none until something records them. */
    private static JSONObject shown(Store s, JSONObject t) {
        JSONObject d = (JSONObject) t.clone();
        int examine = 0;
        for (Object o : Tasks.logs(s)) {
            if (((JSONObject) o).getString("task_id").equals(t.getString("task_id")) && "2".equals(((JSONObject) o).getString("status"))) examine++;
        }
        d.put("total_examine_number", String.valueOf(examine));
        for (String k : new String[]{"browse", "security", "fail_total", "report_number"}) d.putIfAbsent(k, "0");
        d.putIfAbsent("stepList", new JSONArray());
        return d;
    }
}
