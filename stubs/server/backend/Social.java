// Plain stand-in for the app's web backend: the endpoints for follows.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps follows as rows of the seed's "follows" array, which both endpoints share and change:
 * follow lists a uid's rows newest first, as fans or as followings, and marks each mutual when the
 * reverse row exists; followAction checks the session, the form hash and the target in that order,
 * then adds or removes a row and moves the following and follower counts by one.
 */
class Social {

    /** The answer for the endpoint key (path + query keys), or null when it is not one of these. */
    static Object route(String key, Req r) {
        switch (key) {
            case "/api/mobile/index.php?module=follow": return follow(r);
            case "/api/mobile/index.php?module=followaction": return followAction(r);
            default: return null;
        }
    }

    /** Each store's follows (uid follows followuid), seeded from seed.json "follows". */
    static JSONArray follows(Store store) {
        return store.seed.getJSONArray("follows");
    }

    /** The follow of uid to fuid, or null. */
    static JSONObject find(JSONArray follows, String uid, String fuid) {
        for (Object o : follows) {
            JSONObject f = (JSONObject) o;
            if (f.getString("uid").equals(uid) && f.getString("followuid").equals(fuid)) return f;
        }
        return null;
    }

    /** module=follow (uid, do=follower|following, page) → FollowData: variables.followUser, each with mutual. */
    static Object follow(Req r) {
        JSONArray follows = follows(r.store);
        boolean fans = r.p("do").equals("follower");
        List<Object> list = new ArrayList<>();
        for (int i = follows.size() - 1; i >= 0; i--) {
            JSONObject f = follows.getJSONObject(i);
            if (r.p("uid").equals(f.getString(fans ? "followuid" : "uid"))) {
                list.add(((JSONObject) f.clone()).fluentPut("mutual", find(follows, f.getString("followuid"), f.getString("uid")) == null ? "0" : "1"));
            }
        }
        return new JSONObject().fluentPut("variables", new JSONObject().fluentPut("followUser", r.page(list)));
    }

    /** module=followaction (fuid, op=add|del, hash = formhash) → UserProfileData message; follow counts follow. */
    static Object followAction(Req r) {
        JSONObject me = r.user();
        JSONObject to = r.store.user("uid", r.p("fuid"));
        JSONArray follows = follows(r.store);
        String val, str;
        if (me == null) {
            val = "to_login";
            str = "请先登录";
        } else if (!r.p("hash").equals(Core.formhash(me))) {
            val = "submit_invalid";
            str = "抱歉，您的请求来路不正确或表单验证串不符，无法提交";
        } else if (to == null || to == me) {
            val = "follow_not_follow_self";
            str = "不能关注自己或不存在的用户";
        } else if (r.p("op").equals("add")) {
            if (find(follows, me.getString("uid"), to.getString("uid")) != null) {
                val = "follow_followed_ta";
                str = "您已经关注了TA";
            } else {
                follows.add(new JSONObject().fluentPut("uid", me.getString("uid")).fluentPut("followuid", to.getString("uid"))
                        .fluentPut("dateline", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
                count(me, to, 1);
                val = "follow_add_succeed";
                str = "关注成功";
            }
        } else if (r.p("op").equals("del") && follows.remove(find(follows, me.getString("uid"), to.getString("uid")))) {
            count(me, to, -1);
            val = "follow_cancel_succeed";
            str = "取消关注成功";
        } else {
            val = "follow_not_follow_ta";
            str = "您还没有关注TA";
        }
        JSONObject v = new JSONObject().fluentPut("member_uid", me == null ? "0" : me.getString("uid")).fluentPut("formhash", Core.formhash(me));
        return new JSONObject().fluentPut("variables", v).fluentPut("message", Core.message(val, str));
    }

    private static void count(JSONObject me, JSONObject to, int by) {
        me.put("following", String.valueOf(me.getIntValue("following") + by));
        to.put("follower", String.valueOf(to.getIntValue("follower") + by));
    }
}
