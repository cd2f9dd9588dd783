// Plain stand-in for the app's web backend: the endpoints for bank deposits and the forum.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Misc {

    /** The answer for the endpoint key (path + query keys), or null when it is not one of these. */
    static Object route(String key, Req r) {
        switch (key) {
            case "/plugin.php?id=yz_bank:deposit": return deposit(r);
            case "/plugin.php?id=yz_task:list&ac=forum": return forum(r);
            default: return null;
        }
    }

    /** The seed's "misc" key (deposits, forum blocks, forum task ids), which changes here. */
    private static JSONObject data(Store s) {
        return s.seed.getJSONObject("misc");
    }

    /** yz_bank:deposit (ac=list, page → my deposits as BankData[]; ac=out, orderid, formhash → AppResult, the deposit becomes ulock "1"). */
    private static Object deposit(Req r) {
        JSONObject me = r.user();
        JSONArray deposits = data(r.store).getJSONArray("deposits");
        if (r.p("ac").equals("out")) {
            if (me == null) return Core.result("login", "请先登录");
            if (!r.formOk(me)) return Core.result("formhash", "表单已过期，请刷新后重试");
            for (int i = 0; i < deposits.size(); i++) {
                JSONObject d = deposits.getJSONObject(i);
                if (d.getString("id").equals(r.p("orderid")) && d.getString("uid").equals(me.getString("uid"))) {
                    if (d.getString("ulock").equals("1")) return Core.result("failure", "该笔理财已取出");
                    d.put("ulock", "1");
                    return Core.result("success", "已取出 " + d.getString("money") + " 元及收益 " + d.getString("allIncome") + " 元");
                }
            }
            return Core.result("failure", "理财订单不存在");
        }
        JSONArray mine = new JSONArray();
        for (int i = 0; me != null && i < deposits.size(); i++) {
            if (deposits.getJSONObject(i).getString("uid").equals(me.getString("uid"))) mine.add(deposits.get(i));
        }
        return r.page(mine);
    }

    /** yz_task:list&ac=forum (page) → TaskForumData: the forum blocks and the open forum-promotion tasks. */
    private static Object forum(Req r) {
        JSONObject data = data(r.store);
        JSONArray tasks = new JSONArray();
        for (Object o : r.store.tasks) {
            JSONObject t = (JSONObject) o;
            if (data.getJSONArray("forumTasks").contains(t.getString("task_id")) && "1".equals(t.getString("status"))
                    && t.getIntValue("surplus_number") > 0) tasks.add(t);
        }
        return new JSONObject().fluentPut("forum", data.getJSONArray("forum")).fluentPut("task", r.page(tasks));
    }
}
