// Plain stand-in for the app's web backend: WeChat's OAuth servers (a code → access token, the user info) and the app's WeChat endpoints (bind, log in by WeChat).
package backend;

import com.alibaba.fastjson.JSONObject;

class WeChat {

    /** The answer for the endpoint key (path + query keys), or null when it is not one of these. */
    static Object route(String key, Req r) {
        switch (key) {
            case "/plugin.php?id=yz_api:wechat": return r.p("mode").equals("token") ? token(r) : null;
            case "/sns/userinfo": return userInfo(r);
            case "/plugin.php?id=yz_user:user&ac=bind": return bind(r);
            case "/plugin.php?id=yz_user:user&ac=nopass": return noPass(r);
            default: return null;
        }
    }

    /** The WeChat identity an auth code stands for: each code is one WeChat user, its openid taken from the code. */
    private static String openid(String code) {
        return "oWx" + code;
    }

    /** The openid an access token was issued for, or null. */
    static String tokenOpenid(Req r, String accessToken) {
        return r.store.tokens.get("WeChat:" + accessToken);
    }

    /** yz_api:wechat mode=token (code) → AppResult data {access_token, openid, username = the account that WeChat is bound to, or ""}. */
    private static Object token(Req r) {
        if (r.p("code").isEmpty()) return Core.result("failure", "授权码无效");
        // Any non-empty code is accepted here, as often as it is sent, and always gives the same
        // openid, "oWx" followed by the code. In this stub that differs from WeChat, where an auth
        // code is issued by WeChat itself and can be exchanged for an access token only once.
        String openid = openid(r.p("code"));
        JSONObject u = r.store.user("openid", openid);
        return Core.res("success", "success", new JSONObject().fluentPut("openid", openid)
                .fluentPut("access_token", r.store.issue(r.store.tokens, "WeChat:", openid))
                .fluentPut("username", u == null ? "" : u.getString("username")));
    }

    /** sns/userinfo (access_token, openid) → WeChatData, or WeChat's error for a token not issued for that openid. */
    private static Object userInfo(Req r) {
        String openid = tokenOpenid(r, r.p("access_token"));
        if (openid == null || !openid.equals(r.p("openid"))) {
            return new JSONObject().fluentPut("errcode", 40001).fluentPut("errmsg", "invalid credential, access_token is invalid");
        }
        String code = openid.substring(3);
        return new JSONObject().fluentPut("openid", openid).fluentPut("unionid", "uWx" + code).fluentPut("nickname", "微信用户" + code)
                .fluentPut("sex", "1").fluentPut("headimgurl", "{origin}/static/wx.png");
    }

    /** A UserProfileData whose version is the result (failure, login, crime) and charset its message, as WeChatActivity reads it. */
    private static Object refuse(String version, String msg) {
        return new JSONObject().fluentPut("version", version).fluentPut("charset", msg);
    }

    /** ac=bind (openid, unionid, nickname, …) → binds the WeChat to the session user (a rebind replaces his old one); answers his profile. */
    private static Object bind(Req r) {
        JSONObject me = r.user();
        if (me == null) return refuse("login", "请先登录");
        if (r.p("openid").isEmpty()) return refuse("failure", "未获取到微信信息，请重试");
        JSONObject other = r.store.user("openid", r.p("openid"));
        if (other != null && other != me) return refuse("failure", "该微信已绑定其他账号");
        me.put("openid", r.p("openid"));
        me.put("unionid", r.p("unionid"));
        return Core.profile(r, me);
    }

    /** ac=nopass (openid) → logs in the account the WeChat is bound to (session cookie) and answers its profile; "failure" when none is, "crime" (charset = his uid) when he is frozen or barred. */
    private static Object noPass(Req r) {
        JSONObject u = r.p("openid").isEmpty() ? null : r.store.user("openid", r.p("openid"));
        if (u == null) return refuse("failure", "该微信尚未绑定账号，请先用账号密码登录后绑定微信");
        if ("5".equals(u.getString("crime")) || "6".equals(u.getString("crime"))) return refuse("crime", u.getString("uid"));
        String auth = r.store.issue(r.store.sessions, "", u.getString("uid"));
        r.ex.getResponseHeaders().add("Set-Cookie", "auth=" + auth + "; Path=/; HttpOnly");
        return Core.profile(r, u);
    }
}
