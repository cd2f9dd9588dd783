// Plain stand-in for the app's web backend: the endpoints for registration, profile edits, uploaded pictures and avatars, credit groups, VIP, cards, the dark room, invited users, new-user tasks and customer service.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;

class Users {
    private static final String RULES = "b1e5a0c2";

    /** The answer for the endpoint key (path + query keys), or null when it is not one of these. */
    static Object route(String key, Req r) {
        switch (key) {
            case "/plugin.php?id=yz_user:reg&ac=regbefore": return regBefore();
            case "/api/mobile/index.php?module=register": return register(r);
            case "/plugin.php?id=yz_user:user&ac=profile": return alipay(r);
            case "/plugin.php?id=yz_api:card": return realName(r);
            case "/plugin.php?id=yz_api:sms&mode=send": return smsSend(r);
            case "/plugin.php?id=yz_api:sms&mode=bind": return smsBind(r);
            case "/plugin.php?id=yz_api:sms&mode=pass": return smsPass(r);
            case "/plugin.php?id=yz_user:user&ac=group": return group(r);
            case "/plugin.php?id=yz_user:user&ac=info": return vipInfo(r);
            case "/plugin.php?id=yz_user:user&ac=buy": return buyVip(r);
            case "/plugin.php?id=yz_user:card": return cards(r);
            case "/plugin.php?id=yz_user:card&mode=buy":
            case "/plugin.php?id=yz_user:card&mode=gift":
            case "/plugin.php?id=yz_user:card&mode=use":
            case "/plugin.php?id=yz_user:card&mode=transfer": return card(r, r.query.get("mode"));
            case "/api/mobile/index.php?module=forummisc": return darkRoom(r);
            case "/plugin.php?id=yz_user:user&ac=crime&mode=list": return crimes(r);
            case "/plugin.php?id=yz_user:user&ac=from": return from(r);
            case "/plugin.php?id=yz_user:user&ac=new": return newUser(r);
            case "/plugin.php?id=yz_user:user&ac=flag": return flag(r);
            case "/plugin.php?id=yz_base:common&ac=service": return st(r).getJSONObject("service");
            case "/plugin.php?id=yz_base:upload": return upload(r);
            default: return r.store.uploads.get(r.path);
        }
    }

    /** The seed's "usersArea" key, which changes here. */
    private static JSONObject st(Req r) {
        return r.store.seed.getJSONObject("usersArea");
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** yz_base:upload (file = the picture in base64) → AppResult whose msg is the address the picture is served at. */
    private static Object upload(Req r) {
        if (r.user() == null) return Core.result("login", "请先登录");
        byte[] pic;
        try {
            pic = Base64.getDecoder().decode(r.p("file"));
        } catch (IllegalArgumentException e) {
            pic = new byte[0];
        }
        if (pic.length == 0) return Core.result("error", "图片上传失败");
        String path = "/data/attachment/upload/" + (r.store.uploads.size() + 1);
        r.store.uploads.put(path, pic);
        return Core.result("success", "{origin}" + path);
    }

    /** yz_base:avatar: GET (uid) → the user's uploaded avatar, else the default PNG; POST ac=update (avatar = an uploaded address) sets mine, ac=clear (uid) an admin's clear of that user's → AppResult. */
    static Object avatar(Req r) {
        JSONObject me = r.user(), u = r.store.user("uid", r.p("uid"));
        if (r.p("ac").isEmpty()) {
            byte[] pic = u == null ? null : r.store.uploads.get(u.getString("avatar_pic"));
            return pic == null ? Core.PNG : pic;
        }
        if (me == null) return Core.result("login", "请先登录");
        if (r.p("ac").equals("update")) {
            String path = r.p("avatar").replaceFirst("^https?://[^/]+", "");
            if (!r.store.uploads.containsKey(path)) return Core.result("error", "请先上传头像");
            me.put("avatar_pic", path);
            return Core.result("success", "头像修改成功");
        }
        if (!r.p("ac").equals("clear") || !Core.admin(me) || u == null) return Core.result("error", "没有权限");
        u.remove("avatar_pic");
        return Core.result("success", "头像已清空");
    }

    /** ac=regbefore → UserRegBeforeData. */
    private static Object regBefore() {
        return obj("seccode", "0", "idhash", "reg", "formhash", Core.formhash(null), "username", "username", "password", "password",
                "password2", "password2", "email", "email", "bbRulesHash", RULES, "bbRulesAgreement", "{origin}/agreement.html", "bbRulesPrivacy", "{origin}/privacy.html");
    }

    /** module=register (field1 = inviter uid) → UserRegisterData; success adds the user. */
    private static Object register(Req r) {
        String name = r.p("username"), pass = r.p("password");
        JSONObject from = r.store.user("uid", r.p("field1"));
        String err = !r.formOk(null) ? "表单已过期"
                : !name.matches("1\\d{10}") ? "请输入11位手机号"
                : r.store.user("username", name) != null ? "该用户名已被注册"
                : pass.length() < 6 ? "密码长度需大于等于6位"
                : !pass.equals(r.p("password2")) ? "两次输入的密码不一样"
                : !r.p("agreebbrule").equals(RULES) ? "请同意用户协议"
                : !r.p("field1").isEmpty() && from == null ? "推荐人不存在" : null;
        if (err == null) {
            int uid = 0;
            for (Object o : r.store.users) uid = Math.max(uid, ((JSONObject) o).getIntValue("uid"));
            String id = String.valueOf(uid + 1);
            JSONObject u = obj("uid", id, "chat_uid", String.valueOf(10001 + uid), "username", name, "password", pass, "nickname", name, "groupid", "11",
                    "group", obj("grouptitle", "新手上路", "creditslower", "50"), "avatar", "{origin}/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + id);
            for (String k : new String[]{"credits", "status", "avatarstatus", "follower", "following", "newfollower"}) u.put(k, "0");
            for (String k : new String[]{"realname", "idcard", "alipay", "mobile"}) u.put(k, "");
            r.store.users.add(u);
            if (from != null) invite(r, id, from.getString("uid"));
        }
        return obj("message", obj("messageval", err == null ? "register_succeed" : "register_failed", "messagestr", err == null ? "注册成功" : err));
    }

    /** The session user if the form has his hash. */
    private static JSONObject form(Req r) {
        JSONObject me = r.user();
        return me != null && r.formOk(me) ? me : null;
    }

    /** ac=profile, mode=alipay → AppResult; a verified name stays. */
    private static Object alipay(Req r) {
        JSONObject me = form(r);
        if (me == null) return Core.result("login", "请先登录");
        if (r.p("realname").isEmpty() || r.p("alipay").isEmpty()) return Core.result("failure", "请填写姓名和支付宝号");
        if (me.getString("idcard").isEmpty()) me.put("realname", r.p("realname"));
        me.put("alipay", r.p("alipay"));
        return Core.result("success", "绑定成功");
    }

    /** yz_api:card → AppResult; once only. */
    private static Object realName(Req r) {
        JSONObject me = form(r);
        if (me == null) return Core.result("login", "请先登录");
        if (!me.getString("idcard").isEmpty()) return Core.result("failure", "已实名认证");
        if (r.p("real_name").isEmpty() || !r.p("identity_card").matches("\\d{17}[\\dXx]")) return Core.result("failure", "身份证号码有误");
        me.put("realname", r.p("real_name"));
        me.put("idcard", r.p("identity_card").toUpperCase());
        return Core.result("success", "实名认证成功");
    }

    /** yz_api:sms&mode=send (phone, template 1 bind / 2 password) → AppResult: a new code for the phone, printed to the log as the SMS. */
    private static Object smsSend(Req r) {
        String phone = r.p("phone");
        JSONObject owner = r.store.user("mobile", phone);
        if (!phone.matches("1\\d{10}")) return Core.result("failure", "请输入11位手机号");
        if (r.p("template").equals("1") && owner != null) return Core.result("failure", "该手机号已被绑定");
        if (r.p("template").equals("2") && owner == null) return Core.result("failure", "该手机号未绑定账号");
        String code = String.valueOf(100000 + new Random().nextInt(900000));
        synchronized (Users.class) {
            sms(r.store).put(phone, code);
        }
        System.out.println("[sms] " + phone + " 验证码 " + code);
        return Core.result("success", "验证码已发送");
    }

    /** True, and the code used up, when code is the last one sent to the phone. */
    private static synchronized boolean codeOk(Req r) {
        return !r.p("code").isEmpty() && r.p("code").equals(sms(r.store).getString(r.p("phone"))) && sms(r.store).remove(r.p("phone")) != null;
    }

    /** yz_api:sms&mode=bind (phone, code) → AppResult: the phone becomes the session user's. */
    private static Object smsBind(Req r) {
        JSONObject me = r.user();
        if (me == null) return Core.result("login", "请先登录");
        if (r.p("phone").isEmpty() || r.p("code").isEmpty()) return Core.result("failure", "请输入手机号和验证码");
        if (r.store.user("mobile", r.p("phone")) != null) return Core.result("failure", "该手机号已被绑定");
        if (!codeOk(r)) return Core.result("failure", "验证码错误");
        me.put("mobile", r.p("phone"));
        return Core.result("success", "绑定成功");
    }

    /** yz_api:sms&mode=pass (phone, code, password) → AppResult: the password of the phone's user is set; msg is his username. */
    private static Object smsPass(Req r) {
        JSONObject u = r.store.user("mobile", r.p("phone"));
        if (r.p("phone").isEmpty() || r.p("code").isEmpty() || r.p("password").isEmpty()) return Core.result("failure", "请填写手机号、验证码和新密码");
        if (u == null) return Core.result("failure", "该手机号未绑定账号");
        if (r.p("password").length() < 6) return Core.result("failure", "密码长度需大于等于6位");
        if (!codeOk(r)) return Core.result("failure", "验证码错误");
        u.put("password", r.p("password"));
        return Core.result("success", u.getString("username"));
    }

    /** ac=group → UserGroupData. */
    private static Object group(Req r) {
        JSONObject me = r.user();
        JSONObject out = obj("group", st(r).getJSONArray("groups"), "detailUrl", "{origin}/group.html");
        return me == null ? out : out.fluentPut("myGroup", me.getIntValue("groupid")).fluentPut("myGroupTitle", me.getJSONObject("group").getString("grouptitle"));
    }

    /** VIP level ("1" month, "2" year) while it lasts, else "0". */
    private static String vip(JSONObject u) {
        return u != null && u.getLongValue("vipTime") > now() ? u.getString("vipLevel") : "0";
    }

    private static void addVip(JSONObject u, String level, int days) {
        u.put("vipTime", String.valueOf(Math.max(now(), u.getLongValue("vipTime")) + days * 86400L));
        u.put("vipLevel", level);
    }

    /** ac=info → UserVipData. */
    private static Object vipInfo(Req r) {
        JSONObject me = r.user();
        String level = vip(me);
        return ((JSONObject) st(r).getJSONObject("vip").clone()).fluentPut("isVip", level)
                .fluentPut("vipTime", level.equals("0") ? "0" : me.getString("vipTime")).fluentPut("flag", obj("vipLevel", level));
    }

    /** ac=buy (mode svip = year, vip = month) → AppResult: paid from money, refused ("money") when short. */
    private static Object buyVip(Req r) {
        JSONObject me = r.user();
        boolean year = r.p("mode").equals("svip");
        if (me == null) return Core.result("login", "请先登录");
        if (!vip(me).equals("0")) return Core.result("failure", "VIP到期后才能再次购买！");
        if (!Core.pay(me, "money", -st(r).getJSONObject("vip").getDoubleValue(year ? "vipPrices" : "vipPrice"))) return Core.result("money", "余额不足，请先充值");
        addVip(me, year ? "2" : "1", year ? 365 : 30);
        return Core.result("success", "会员开通成功");
    }

    /** yz_user:card (mode list = unclaimed, mine) → UserCardData array. */
    private static Object cards(Req r) {
        JSONObject me = r.user();
        List<Object> list = new ArrayList<>();
        for (Object o : st(r).getJSONArray("cards")) {
            JSONObject c = (JSONObject) o;
            if (r.p("mode").equals("mine") ? me != null && c.getString("uid").equals(me.getString("uid")) : c.getString("status").equals("0")) list.add(c);
        }
        return r.page(list);
    }

    /** card&mode=buy|gift (with money, or one free a user), use, transfer → AppResult. */
    private static Object card(Req r, String mode) {
        JSONObject me = r.user(), c = Store.find(st(r).getJSONArray("cards"), "cid", r.p("cid"));
        if (me == null) return Core.result("login", "请先登录");
        if (c == null) return Core.result("failure", "激活码不存在");
        String uid = me.getString("uid");
        if (mode.equals("buy") || mode.equals("gift")) {
            if (!c.getString("status").equals("0")) return Core.result("failure", "激活码已被领取");
            if (mode.equals("buy") && !Core.pay(me, "money", -c.getDoubleValue("price"))) return Core.result("money", "余额不足，请先充值");
            if (mode.equals("gift") && "1".equals(me.put("cardGift", "1"))) return Core.result("failure", "每人限领一张");
            c.fluentPut("status", "1").put("uid", uid);
            return Core.result("success", mode.equals("buy") ? "购买成功" : "领取成功");
        }
        if (!c.getString("uid").equals(uid) || c.getString("status").equals("2")) return Core.result("failure", "激活码不可用");
        if (mode.equals("transfer")) {
            JSONObject to = r.store.user("uid", r.p("uid"));
            if (to == null || to == me) return Core.result("failure", "接收者不存在");
            c.put("uid", to.getString("uid"));
            return Core.result("success", "赠送成功");
        }
        c.put("status", "2");
        switch (c.getString("typeid")) {
            case "0": Core.pay(me, "money", c.getDoubleValue("price")); break;
            case "1": addVip(me, "1", 30); break;
            case "2": addVip(me, "2", 365); break;
            default: me.put("refresh_points", String.valueOf(me.getIntValue("refresh_points") + 10));
        }
        return Core.result("success", "激活成功");
    }

    /** module=forummisc (cid: from this crime id on) → DarkRoomData. */
    private static Object darkRoom(Req r) {
        int cid = r.p("cid").isEmpty() ? 0 : Integer.parseInt(r.p("cid"));
        List<Object> list = new ArrayList<>();
        for (Object o : st(r).getJSONArray("crimes")) {
            if (((JSONObject) o).getIntValue("cid") >= cid && list.size() < Req.PAGE_SIZE) list.add(o);
        }
        return obj("variables", obj("crimelist", list));
    }

    /** The codes sent by SMS, phone → code. */
    private static JSONObject sms(Store s) {
        JSONObject st = s.seed.getJSONObject("usersArea");
        if (st.getJSONObject("sms") == null) st.put("sms", new JSONObject());
        return st.getJSONObject("sms");
    }

    static synchronized String smsCode(Store s, String phone) {
        return sms(s).getString(phone);
    }

    /** The dark room's records (cid, uid, dateline, reason, action, groupexpiry, operatorid), which the shop's punishments add to. */
    static JSONArray crimes(Store s) {
        return s.seed.getJSONObject("usersArea").getJSONArray("crimes");
    }

    /** ac=crime&mode=list (uid, page) → the CrimeEntity array of that user's records. */
    private static Object crimes(Req r) {
        List<Object> list = new ArrayList<>();
        for (Object o : crimes(r.store)) {
            if (((JSONObject) o).getString("uid").equals(r.p("uid"))) list.add(o);
        }
        return r.page(list);
    }

    private static void invite(Req r, String uid, String fromuid) {
        Shop.invites(r.store).add(obj("uid", uid, "fromuid", fromuid, "dateline", Core.stamp()));
    }

    /** The invites (uid invited by fromuid) whose key is one of values. */
    private static List<JSONObject> invites(Req r, String key, List<String> values) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : Shop.invites(r.store)) {
            if (values.contains(((JSONObject) o).getString(key))) out.add((JSONObject) o);
        }
        return out;
    }

    private static String inviter(Req r, String uid) {
        List<JSONObject> i = invites(r, "uid", List.of(uid));
        return i.isEmpty() ? null : i.get(0).getString("fromuid");
    }

    private static JSONObject flags(JSONObject u) {
        JSONObject f = obj("vipLevel", vip(u));
        for (String k : new String[]{"newUserShare", "newUserPackage", "newUserHigh", "newUserExtract"}) f.put(k, u != null && "1".equals(u.getString(k)) ? "1" : "0");
        return f;
    }

    /** ac=from (m 1 = my invitees, 2 = theirs; uid for admins) → UserInfoData array. */
    private static Object from(Req r) {
        JSONObject me = r.user();
        List<Object> list = new ArrayList<>();
        if (me == null) return list;
        List<JSONObject> level = invites(r, "fromuid", List.of(Core.admin(me) && !r.p("uid").isEmpty() ? r.p("uid") : me.getString("uid")));
        if (r.p("m").equals("2")) {
            List<String> ids = new ArrayList<>();
            for (JSONObject i : level) ids.add(i.getString("uid"));
            level = invites(r, "fromuid", ids);
        }
        for (JSONObject i : level) {
            JSONObject u = r.store.user("uid", i.getString("uid"));
            if (u == null || r.p("search").equals("true") && !u.getString("uid").equals(r.p("searchUid"))) continue;
            list.add(obj("uid", u.getString("uid"), "username", u.getString("nickname"), "weChatAvatar", "", "vipTime", vip(u).equals("0") ? "0" : u.getString("vipTime"),
                    "dateline", i.getString("dateline"), "oaidCount", "0", "shareCount", String.valueOf(invites(r, "fromuid", List.of(u.getString("uid"))).size()), "flag", flags(u)));
        }
        return r.page(list);
    }

    private static int passed(Req r, JSONObject u) {
        int n = 0;
        for (Object o : Tasks.logs(r.store)) {
            JSONObject l = (JSONObject) o;
            if (u != null && l.getString("u_uid").equals(u.getString("uid")) && l.getString("status").matches("[34]")) n++;
        }
        return n;
    }

    /** ac=new → NewUserData (code=true while I have no inviter). */
    private static Object newUser(Req r) {
        JSONObject me = r.user();
        String master = me == null ? null : inviter(r, me.getString("uid"));
        JSONObject m = master == null ? null : r.store.user("uid", master);
        return ((JSONObject) st(r).getJSONObject("newUser").clone()).fluentPut("code", me != null && master == null).fluentPut("flag", flags(me))
                .fluentPut("taskCount", String.valueOf(passed(r, me))).fluentPut("extractCount", me == null ? "0" : String.valueOf(me.getIntValue("extractCount")))
                .fluentPut("master", m == null ? null : obj("uid", master, "qq", m.getString("qq")));
    }

    /** ac=flag (mode code = inviter uid; or a step: its reward once its count is reached) → AppResult. */
    private static Object flag(Req r) {
        JSONObject me = r.user();
        if (me == null) return Core.result("login", "请先登录");
        String mode = r.p("mode"), uid = me.getString("uid");
        if (mode.equals("code")) {
            JSONObject m = r.store.user("uid", r.p("code"));
            if (inviter(r, uid) != null) return Core.result("failure", "已经绑定推荐人");
            if (m == null || m == me || uid.equals(inviter(r, m.getString("uid")))) return Core.result("failure", "邀请码无效");
            invite(r, uid, m.getString("uid"));
            return Core.result("success", "推荐人绑定成功");
        }
        for (Object o : st(r).getJSONObject("newUser").getJSONArray("task")) {
            JSONObject t = (JSONObject) o;
            if (!t.getString("mode").equals(mode)) continue;
            String key = mode.equals("share") ? "newUserShare" : mode.equals("task") ? "newUserPackage" : mode.equals("all") ? "newUserHigh" : "newUserExtract";
            if ("1".equals(me.getString(key))) return Core.result("failure", "已领取");
            if ((mode.equals("extract") ? me.getIntValue("extractCount") : mode.equals("share") ? 0 : passed(r, me)) < t.getIntValue("count")) return Core.result("failure", "任务未完成");
            me.put(key, "1");
            Core.pay(me, "money", t.getDoubleValue("reward"));
            return Core.result("success", "奖励" + t.getString("reward") + t.getString("unit") + "已发放到余额");
        }
        return Core.result("failure", "任务不存在");
    }
}
