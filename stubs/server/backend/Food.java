// Plain stand-in for the app's web backend: the food server of the app's food mode (its WeChat login and shop token, its activities, daily sign-in and goods).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;

class Food {
    /** The answer to a request without a valid shop token. */
    private static final Object LOGIN = Core.res(401, "请先登录", null);
    /** The points one sign-in gives. */
    private static final int SIGN_POINTS = 10;

    /** The answer for the endpoint key (path + query keys), or null when it is not one of these. */
    static Object route(String key, Req r) {
        switch (key) {
            case "/login/wechat": return login(r);
            case "/common/activityAll": return me(r) == null ? LOGIN : Core.res(200, "success", state(r.store).getJSONArray("activities"));
            case "/user/getReferralLink": return referralLink(r);
            case "/common/getSignActivityInfo": return signInfo(r);
            case "/userSign/activitySign": return sign(r);
            case "/goods/list": return goods(r);
            default: return null;
        }
    }

    /** The seed's "food" key (its users by openid, its activities and goods), which changes here. */
    private static JSONObject state(Store s) {
        return s.seed.getJSONObject("food");
    }

    /** /login/wechat (access_token, openid) → DataFoodUser data.token, the shop token of the WeChat user (a food user from his first login). */
    private static Object login(Req r) {
        String openid = WeChat.tokenOpenid(r, r.p("access_token"));
        if (openid == null || !openid.equals(r.p("openid"))) return Core.res(401, "微信授权已失效，请重新登录", null);
        JSONObject users = state(r.store).getJSONObject("users");
        if (!users.containsKey(openid)) users.put(openid, new JSONObject().fluentPut("sid", String.valueOf(users.size() + 1)).fluentPut("integral", "0").fluentPut("signDay", ""));
        return Core.res(200, "登录成功", new JSONObject().fluentPut("token", r.store.issue(r.store.tokens, "Shop-Token:", openid)));
    }

    /** The food user of the request's Shop-Token, or null. */
    private static JSONObject me(Req r) {
        String openid = r.store.tokens.get("Shop-Token:" + r.ex.getRequestHeaders().getFirst("Shop-Token"));
        return openid == null ? null : state(r.store).getJSONObject("users").getJSONObject(openid);
    }

    /** /user/getReferralLink (activity_id, channel) → DataFoodUser data.generate_link_four: the activity's mini-program path for this user. */
    private static Object referralLink(Req r) {
        JSONObject me = me(r);
        if (me == null) return LOGIN;
        JSONObject a = Store.find(state(r.store).getJSONArray("activities"), "activity_id", r.p("activity_id"));
        if (a == null) return Core.res(404, "活动不存在", null);
        return Core.res(200, "success", new JSONObject().fluentPut("generate_link_four", a.getString("path") + "&sid=" + me.getString("sid") + "&channel=" + r.p("channel")));
    }

    /** /common/getSignActivityInfo → DataFoodUser data.user {integral, is_login 1 / 2 without a valid token, is_sign_status 1 = not yet signed today}. */
    private static Object signInfo(Req r) {
        JSONObject me = me(r);
        JSONObject user = new JSONObject().fluentPut("integral", me == null ? "0" : me.getString("integral")).fluentPut("is_login", me == null ? "2" : "1")
                .fluentPut("is_sign_status", me != null && !LocalDate.now().toString().equals(me.getString("signDay")) ? "1" : "0");
        return Core.res(200, "success", new JSONObject().fluentPut("user", user));
    }

    /** /userSign/activitySign → DataFoodUser; one sign-in a day adds SIGN_POINTS to the integral. */
    private static Object sign(Req r) {
        JSONObject me = me(r);
        if (me == null) return LOGIN;
        if (LocalDate.now().toString().equals(me.getString("signDay"))) return Core.res(400, "今日已签到，明天再来", null);
        me.put("signDay", LocalDate.now().toString());
        me.put("integral", String.valueOf(me.getIntValue("integral") + SIGN_POINTS));
        return Core.res(200, "签到成功，积分+" + SIGN_POINTS, null);
    }

    /** /goods/list → DataFoodGoods data: the goods, each url carrying this user's sid. */
    private static Object goods(Req r) {
        JSONObject me = me(r);
        if (me == null) return LOGIN;
        JSONArray out = new JSONArray();
        for (Object o : state(r.store).getJSONArray("goods")) {
            JSONObject g = (JSONObject) ((JSONObject) o).clone();
            out.add(g.fluentPut("url", g.getString("url") + "&sid=" + me.getString("sid")));
        }
        return Core.res(200, "success", out);
    }
}
