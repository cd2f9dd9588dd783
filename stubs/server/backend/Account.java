// Plain stand-in for the app's web backend: the endpoints for assets, recharge, withdrawal, credit and money logs, red packets, the daily clock-in and miner.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class Account {
    /** The assets rows: title, desc, the user's field, unit. */
    private static final String[][] COINS = {{"赏金", "任务收入，可提现", "coin", "元"}, {"余额", "充值与奖励，可发布任务", "money", "元"}, {"积分", "参与全民分红", "credits", "分"}};

    static Object route(String key, Req r) {
        switch (key.replace("/plugin.php?id=", "")) {
            case "yz_bank:index&ac=vars":
            case "yz_bank:index&ac=vars&mode=extract": return vars(r);
            case "yz_bank:index&ac=refresh": return refresh(r);
            case "yz_bank:index&ac=transfer": return transfer(r);
            case "yz_bank:index&ac=credit": return list(r, "credits", r.p("mode").equals("all") ? "" : r.p("mode"));
            case "yz_bank:index&ac=txing": return extract(r);
            case "yz_bank:index&ac=txLog": return txLog(r);
            case "yz_bank:index&ac=txno": return txno(r);
            case "yz_bank:index&ac=audit": return audit(r);
            case "yz_bank:index&ac=czLog": return list(r, "recharges", "");
            case "yz_bank:index&ac=czgm": return czgm(r);
            case "yz_bank:alirecharge&ac=pre": return recharge(r);
            case "yz_clock:package&ac=list": return packets(r);
            case "yz_clock:package&ac=status": return status(r, r.user(), packet(r));
            case "yz_clock:package&ac=open": return both(open(r));
            case "yz_clock:package&ac=logs": return packetLogs(r);
            case "yz_clock:package&ac=post": return post(r);
            case "yz_clock:index&ac=status": return clock(r, false);
            case "yz_clock:index&ac=clock": return clock(r, true);
            case "yz_miner:index&ac=logs": return miner(r);
            case "yz_miner:index&ac=get": return minerGet(r);
            default: return null;
        }
    }

    /** The seed's "account" key, which changes here. */
    private static JSONObject data(Store s) {
        return s.seed.getJSONObject("account");
    }

    private static JSONArray rows(Req r, String name) {
        return data(r.store).getJSONArray(name);
    }

    /** yz_clock:index: ac=status → AppResult with today's clock-in state as msg; ac=clock (formhash) → AppResult; one clock-in per user and day. */
    private static Object clock(Req r, boolean in) {
        JSONObject me = r.user();
        if (me == null) return Core.result("login", "请先登录");
        String today = Core.now().substring(0, 10);
        boolean done = false;
        for (Object o : rows(r, "clocks")) done |= ((JSONObject) o).getString("uid").equals(me.getString("uid")) && ((JSONObject) o).getString("day").equals(today);
        if (!in) return Core.result("success", done ? "今日已打卡" : "今日未打卡");
        if (!r.formOk(me)) return Core.result("formhash", "表单已过期，请刷新后重试");
        if (done) return Core.result("failure", "今天已经打过卡了，明天再来");
        rows(r, "clocks").add(new JSONObject().fluentPut("uid", me.getString("uid")).fluentPut("day", today));
        return Core.result("success", "打卡成功");
    }

    private static int whole(Req r, String key) {
        return r.p(key).matches("\\d{1,6}") ? Integer.parseInt(r.p(key)) : 0;
    }

    /** Adds v to the user's field, logged as a money row; false if that goes below 0. */
    private static boolean add(Store s, JSONObject u, String field, double v, String title, String text) {
        if (!Core.pay(u, field, v)) return false;
        JSONArray credits = data(s).getJSONArray("credits");
        credits.add(0, new JSONObject().fluentPut("id", String.valueOf(credits.size() + 1)).fluentPut("uid", u.getString("uid")).fluentPut("unionid", "0")
                .fluentPut("mode", title.equals("积分分红") ? "credit" : "all").fluentPut("title", title).fluentPut("text", text).fluentPut("money", Core.fmt(v))
                .fluentPut("coinname", field.equals("coin") ? "赏金" : "余额").fluentPut("dateline", Integer.parseInt(Core.stamp())));
        return true;
    }

    /** A page of my rows (an admin may pass uid) of that mode ("" for any). */
    private static Object list(Req r, String name, String mode) {
        JSONObject me = r.user();
        String uid = Core.admin(me) && !r.p("uid").isEmpty() ? r.p("uid") : me == null ? "" : me.getString("uid");
        JSONArray out = new JSONArray();
        for (Object o : rows(r, name)) {
            JSONObject row = (JSONObject) o;
            if (row.getString("uid").equals(uid) && (mode.isEmpty() || mode.equals(row.getString("mode")))) out.add(row);
        }
        return r.page(out);
    }

    /** ac=vars → AssetsData. */
    private static Object vars(Req r) {
        JSONObject me = r.user();
        JSONArray coins = new JSONArray();
        for (String[] c : COINS) {
            String num = me == null ? "0" : c[2].equals("credits") ? me.getString("credits") : Core.fmt(me.getDoubleValue(c[2]));
            coins.add(new JSONObject().fluentPut("title", c[0]).fluentPut("desc", c[1]).fluentPut("unit", c[3]).fluentPut("num", num));
        }
        return ((JSONObject) data(r.store).getJSONObject("vars").clone()).fluentPut("coin", coins);
    }

    /** ac=transfer (money): 赏金 to 余额. */
    private static Object transfer(Req r) {
        JSONObject me = r.user();
        int money = whole(r, "money");
        if (me == null) return Core.result("login", "请先登录");
        if (money < 1) return Core.result("failure", "转换金额1元起");
        if (!add(r.store, me, "coin", -money, "资金转换", "赏金转为余额")) return Core.result("failure", "赏金不足");
        add(r.store, me, "money", money, "资金转换", "赏金转为余额");
        return Core.result("success", "成功转换" + money + "元");
    }

    /** ac=refresh (plan 1-4 of the audit seed's plans "N点 M元", formhash) → msg the N points bought, added to refresh_points; M 元 off 余额. */
    private static Object refresh(Req r) {
        JSONObject me = r.user();
        JSONArray plans = r.store.seed.getJSONObject("audit").getJSONArray("plan");
        int plan = whole(r, "plan");
        if (me == null) return Core.result("login", "请先登录");
        if (!r.formOk(me)) return Core.result("formhash", "表单已过期，请刷新后重试");
        if (plan < 1 || plan > plans.size()) return Core.result("failure", "请选择购买套餐");
        String[] p = plans.getString(plan - 1).replaceAll("[^0-9 ]", "").split(" ");
        if (!add(r.store, me, "money", -Integer.parseInt(p[1]), "购买刷新点", plans.getString(plan - 1))) return Core.result("money", "余额不足，请先充值");
        me.put("refresh_points", String.valueOf(me.getIntValue("refresh_points") + Integer.parseInt(p[0])));
        return Core.result("success", p[0]);
    }

    /** ac=txing (platform 1 Alipay / 2 WeChat, vipExtract true 赏金 / false 余额, money): an order waiting for audit (status 5). */
    private static Object extract(Req r) {
        JSONObject me = r.user(), v = data(r.store).getJSONObject("vars");
        if (me == null) return Core.result("login", "请先登录");
        if (!r.formOk(me)) return Core.result("formhash", "表单已过期，请刷新后重试");
        double money = r.p("money").matches("\\d{1,6}(\\.\\d{1,2})?") ? Double.parseDouble(r.p("money")) : 0;
        if (money < v.getDoubleValue("extractLeast")) return Core.result("failure", "最少提现" + v.getString("extractLeast") + "元");
        boolean coin = r.p("vipExtract").equals("true"), vip = !"0".equals(me.getString("avatarstatus"));
        double tax = money * (coin ? v.getIntValue("coinTax") * (vip ? 1 : 2) : vip ? 0 : v.getIntValue("cashTax")) / 100;
        if (!add(r.store, me, coin ? "coin" : "money", -money, "申请提现", "手续费 " + Core.fmt(tax) + " 元")) return Core.result("failure", "可提现金额不足");
        JSONArray orders = rows(r, "extracts");
        orders.add(0, new JSONObject().fluentPut("oid", String.valueOf(1001 + orders.size())).fluentPut("uid", me.getString("uid")).fluentPut("money", Core.fmt(money - tax))
                .fluentPut("txtime", Core.stamp()).fluentPut("status", "5").fluentPut("reason", "").fluentPut("platform", r.p("platform"))
                .fluentPut("platformNumber", me.getString(r.p("platform").equals("2") ? "mobile" : "alipay")).fluentPut("platformRealname", me.getString("realname")));
        return Core.result("success", "提现申请已提交");
    }

    /** ac=txLog: my orders; mode audit without uid: an admin's hall (status 5); mode count: its size. */
    private static Object txLog(Req r) {
        boolean count = r.p("mode").equals("count");
        if (!r.p("mode").matches("audit|count") || !Core.admin(r.user()) || !r.p("uid").isEmpty()) return count ? Core.result("failure", "没有权限") : list(r, "extracts", "");
        JSONArray out = new JSONArray();
        for (Object o : rows(r, "extracts")) if (((JSONObject) o).getString("status").equals("5")) out.add(o);
        return count ? Core.result("success", String.valueOf(out.size())) : r.page(out);
    }

    /** ac=txno (oid): pay a failed payout again (status 2 → 3). */
    private static Object txno(Req r) {
        JSONObject me = r.user(), o = Store.find(rows(r, "extracts"), "oid", r.p("oid"));
        if (me == null) return Core.message("login", "请先登录");
        if (o == null || !o.getString("uid").equals(me.getString("uid")) || !o.getString("status").equals("2")) return Core.message("failure", "订单不存在或不能再次收款");
        o.put("status", "3");
        return Core.message("success", "已重新发起支付");
    }

    /** ac=audit (m pass/fail, oid): status 4 or 0; the money stays taken. */
    private static Object audit(Req r) {
        JSONObject o = Store.find(rows(r, "extracts"), "oid", r.p("oid"));
        if (!Core.admin(r.user())) return Core.result("failure", "没有权限");
        if (o == null || !o.getString("status").equals("5") || !r.p("m").matches("pass|fail")) return Core.result("failure", "订单不存在或已审核");
        o.put("status", r.p("m").equals("pass") ? "4" : "0");
        if (r.p("m").equals("fail")) o.put("reason", "提现审核不通过！");
        return Core.result("success", "审核完成");
    }

    /** alirecharge&ac=pre (money): an unpaid order (status 1), its order string in result_code. Nothing is credited. */
    private static Object recharge(Req r) {
        JSONObject me = r.user(), out = new JSONObject().fluentPut("return_code", "failure");
        int least = data(r.store).getJSONObject("vars").getIntValue("rechargeLeast");
        if (me == null) return out.fluentPut("return_code", "login").fluentPut("return_msg", "请先登录");
        if (whole(r, "money") < least) return out.fluentPut("return_msg", "最少充值" + least + "元");
        String id = "CZ" + Core.stamp() + rows(r, "recharges").size();
        rows(r, "recharges").add(0, new JSONObject().fluentPut("orderid", id).fluentPut("uid", me.getString("uid")).fluentPut("status", "1")
                .fluentPut("ip", "alipay").fluentPut("price", r.p("money")).fluentPut("unit", "元").fluentPut("submitdate", Core.stamp()));
        return out.fluentPut("return_code", "success").fluentPut("result_code", "out_trade_no=" + id + "&total_amount=" + r.p("money"));
    }

    /** ac=czgm (orderID; admins) → MessageEntity: an unpaid order turns paid by hand (status 3), its amount into the user's 余额. */
    private static Object czgm(Req r) {
        JSONObject o = Store.find(rows(r, "recharges"), "orderid", r.p("orderID"));
        if (!Core.admin(r.user())) return Core.message("failure", "没有权限");
        if (o == null || !o.getString("status").equals("1")) return Core.message("failure", "订单不存在或已支付");
        o.put("status", "3");
        add(r.store, r.store.user("uid", o.getString("uid")), "money", o.getDoubleValue("price"), "充值", "人工补单 " + o.getString("orderid"));
        return Core.message("success", "补单成功，已到账" + o.getString("price") + "元");
    }

        private static JSONObject packet(Req r) {
        return Store.find(rows(r, "packets"), "pid", r.p("pid"));
    }

    private static JSONObject opened(JSONObject pk, JSONObject u) {
        return u == null ? null : Store.find(pk.getJSONArray("log"), "uid", u.getString("uid"));
    }

    private static int surplus(JSONObject pk) {
        return pk.getIntValue("num") - pk.getJSONArray("log").size();
    }

    /** ac=list (mode complete / share) → PackageData, not chain mode. */
    private static Object packets(Req r) {
        JSONArray out = new JSONArray();
        for (Object o : rows(r, "packets")) {
            JSONObject pk = (JSONObject) o;
            if (pk.getString("mode").equals(r.p("mode"))) {
                JSONObject row = (JSONObject) pk.clone();
                row.remove("log");
                out.add(0, row.fluentPut("bonus", surplus(pk) > 0 ? 1 : 0));
            }
        }
        return new JSONObject().fluentPut("chainMode", "0").fluentPut("isOpen", "0").fluentPut("alreadyJoin", "0")
                .fluentPut("androidDownUrl", "{origin}/plugin.php?id=yz_base:download").fluentPut("list", r.page(out));
    }

    /** ac=status (pid): success, or notComplete while its task is not passed for me. */
    private static JSONObject status(Req r, JSONObject me, JSONObject pk) {
        if (me == null) return Core.result("login", "请先登录");
        if (pk == null) return Core.result("failure", "红包不存在");
        if (opened(pk, me) != null) return Core.result("robbed", "您已领取过该红包");
        if (surplus(pk) <= 0) return Core.result("empty", "红包已经派完了");
        if (!pk.getString("mode").equals("complete")) return Core.result("success", "可以领取");
        for (Object o : Tasks.logs(r.store)) {
            JSONObject l = (JSONObject) o;
            if (l.getString("task_id").equals(pk.getString("taskId")) && l.getString("u_uid").equals(me.getString("uid")) && l.getString("status").matches("[34]")) {
                return Core.result("success", "可以领取");
            }
        }
        return Core.result("notComplete", "完成悬赏领红包");
    }

    /** ac=open (pid): an equal share of what is left, into 余额. */
    private static JSONObject open(Req r) {
        JSONObject me = r.user(), pk = packet(r), st = status(r, me, pk);
        if (!st.getString("code").equals("success")) return st;
        if (!r.formOk(me)) return Core.result("formhash", "表单已过期，请刷新后重试");
        double left = pk.getDoubleValue("money");
        for (Object o : pk.getJSONArray("log")) left -= ((JSONObject) o).getDoubleValue("income");
        double income = Math.floor(left / surplus(pk) * 100) / 100;
        pk.getJSONArray("log").add(new JSONObject().fluentPut("uid", me.getString("uid")).fluentPut("username", me.getString("username"))
                .fluentPut("income", Core.fmt(income)).fluentPut("opentime", Core.stamp()));
        add(r.store, me, "money", income, "红包收入", pk.getString("slogan"));
        return Core.result("success", "恭喜，领到 " + Core.fmt(income) + " 元");
    }

    /** The AppResult {code, msg} that also reads as MessageEntity {messageval, messagestr}: JoinTaskAdapter reads ac=open so, PackageFragment and ChatActivity as AppResult. */
    private static JSONObject both(JSONObject res) {
        return res.fluentPut("messageval", res.getString("code")).fluentPut("messagestr", res.getString("msg"));
    }

    /** ac=logs (pid) → PackageLogData; the largest claim is lucky once none is left. */
    private static Object packetLogs(Req r) {
        JSONObject pk = packet(r), lucky = null;
        if (pk == null) return "null";
        JSONObject mine = opened(pk, r.user());
        JSONArray log = new JSONArray();
        for (Object o : pk.getJSONArray("log")) {
            JSONObject row = ((JSONObject) ((JSONObject) o).clone()).fluentPut("lucky", "0");
            if (lucky == null || row.getDoubleValue("income") > lucky.getDoubleValue("income")) lucky = row;
            log.add(0, row);
        }
        if (lucky != null && surplus(pk) == 0) lucky.put("lucky", "1");
        return ((JSONObject) pk.clone()).fluentPut("myIncome", mine == null ? "0" : mine.getString("income")).fluentPut("coinCashName", "余额")
                .fluentPut("robbedNum", pk.getJSONArray("log").size()).fluentPut("surplusNum", surplus(pk)).fluentPut("log", log);
    }

    /** ac=post (mode, money, num, slogan, taskId) → msg the new pid; money + 5% (1 元 at least) from 余额, else 赏金. */
    private static Object post(Req r) {
        JSONObject me = r.user(), t = r.store.task(r.p("taskId"));
        int money = whole(r, "money"), num = whole(r, "num");
        if (me == null) return Core.result("login", "请先登录");
        if (money < 10 || num < 1 || num > 100 || r.p("slogan").isEmpty() || !r.p("mode").matches("group|complete|share")) return Core.result("failure", "请填写正确的红包信息");
        if (!r.p("mode").equals("group") && !Core.owns(me, t)) return Core.result("failure", "只能给自己的悬赏发红包");
        double cost = money + Math.max(1, money * 0.05);
        if (!add(r.store, me, "money", -cost, "发红包", r.p("slogan")) && !add(r.store, me, "coin", -cost, "发红包", r.p("slogan"))) return Core.result("money", "余额不足，请先充值");
        String pid = String.valueOf(rows(r, "packets").size() + 1);
        rows(r, "packets").add(new JSONObject().fluentPut("pid", pid).fluentPut("uid", me.getString("uid")).fluentPut("username", me.getString("username"))
                .fluentPut("mode", r.p("mode")).fluentPut("taskId", r.p("taskId")).fluentPut("slogan", r.p("slogan")).fluentPut("money", Core.fmt(money))
                .fluentPut("num", num).fluentPut("dateline", Core.stamp()).fluentPut("log", new JSONArray()));
        return Core.result("success", pid);
    }

    /** yz_miner ac=logs → MinerData: my credits, the pool, my dividend or the time to the next, my claims. */
    private static Object miner(Req r) {
        JSONObject me = r.user(), m = data(r.store).getJSONObject("miner");
        String uid = me == null ? "0" : me.getString("uid"), out = m.getJSONObject("output").getString(uid);
        JSONArray log = new JSONArray();
        for (Object o : m.getJSONArray("log")) if (((JSONObject) o).getString("uid").equals(uid)) log.add(0, o);
        return new JSONObject().fluentPut("newUser", "2").fluentPut("minerName", "积分").fluentPut("minerCount", me == null ? "0" : me.getString("credits"))
                .fluentPut("bonusMoney", m.getString("bonusMoney")).fluentPut("bonusSurplus", m.getString("bonusMoney")).fluentPut("outputNum", out == null ? "0" : out)
                .fluentPut("timer", 86400 - (System.currentTimeMillis() / 1000 + 8 * 3600) % 86400).fluentPut("buyTips", m.getString("buyTips")).fluentPut("log", r.page(log));
    }

    /** yz_miner ac=get: my dividend from the pool into 余额. */
    private static Object minerGet(Req r) {
        JSONObject me = r.user(), m = data(r.store).getJSONObject("miner");
        if (me == null) return Core.result("login", "请先登录");
        if (!r.formOk(me)) return Core.result("formhash", "表单已过期，请刷新后重试");
        double out = m.getJSONObject("output").getDoubleValue(me.getString("uid"));
        if (out < 0.01 || out > m.getDoubleValue("bonusMoney")) return Core.result("failure", "暂无可领取的分红");
        m.getJSONObject("output").put(me.getString("uid"), "0");
        m.put("bonusMoney", Core.fmt(m.getDoubleValue("bonusMoney") - out));
        m.getJSONArray("log").add(new JSONObject().fluentPut("uid", me.getString("uid")).fluentPut("title", "领取分红 " + Core.fmt(out) + "元").fluentPut("dateline", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
        add(r.store, me, "money", out, "积分分红", "全民分红");
        return Core.result("success", "成功领取分红 " + Core.fmt(out) + " 元");
    }
}
