// Plain stand-in for the app's web backend: the food server of the app's food mode (its WeChat login and shop token).
package backend;

import com.alibaba.fastjson.JSONObject;

class Food {

    /** The answer for the endpoint key (path + query keys), or null when it is not one of these. */
    static Object route(String key, Req r) {
        switch (key) {
            case "/login/wechat": return login(r);
            default: return null;
        }
    }

    /** The seed's "food" key (its users by openid), which changes here. */
    private static JSONObject state(Store s) {
        return s.seed.getJSONObject("food");
    }

    /** /login/wechat (access_token, openid) → DataFoodUser data.token, the shop token of the WeChat user (a food user from his first login). */
    private static Object login(Req r) {
        String openid = WeChat.tokenOpenid(r, r.p("access_token"));
        if (openid == null || !openid.equals(r.p("openid"))) return Core.res(401, "微信授权已失效，请重新登录", null);
        JSONObject users = state(r.store).getJSONObject("users");
        if (!users.containsKey(openid)) users.put(openid, new JSONObject().fluentPut("integral", "0"));
        return Core.res(200, "登录成功", new JSONObject().fluentPut("token", r.store.issue(r.store.tokens, "Shop-Token:", openid)));
    }
}
