// Plain stand-in for the app's web backend: one request, its params (query and form body), its session and its tokens.
package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Req {
    static final int PAGE_SIZE = 10;
    final HttpExchange ex;
    final Store store;
    final String path;
    final Map<String, String> query;
    final Map<String, String> params;

    Req(HttpExchange ex, Store store) throws IOException {
        this.ex = ex;
        this.store = store;
        path = ex.getRequestURI().getPath();
        query = parse(ex.getRequestURI().getRawQuery());
        params = new HashMap<>(query);
        params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
    }

    /** A param from the form body or the query, trimmed; "" when absent. */
    String p(String key) {
        String v = params.get(key);
        return v == null ? "" : v.trim();
    }

    /** The rows of list on the page the page param names (from 1; 1 when absent or not a number). */
    <T> List<T> page(List<T> list) {
        return slice(list, p("page").matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(p("page"))) : 1);
    }

    static <T> List<T> slice(List<T> list, int page) {
        int from = Math.min(list.size(), (page - 1) * PAGE_SIZE);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
    }

    /** True when the form sends the form hash of user u. */
    boolean formOk(JSONObject u) {
        return p("formhash").equals(Core.formhash(u));
    }

    /** The user of the session cookie, or null. */
    JSONObject user() {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String c : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("auth") && store.sessions.containsKey(kv[1])) {
                    return store.user("uid", store.sessions.get(kv[1]));
                }
            }
        }
        return null;
    }

    /** The user whose token the request carries in the given header (Chat-Token, Admin-Token), or null. */
    JSONObject tokenUser(String header) {
        String uid = store.tokens.get(header + ":" + ex.getRequestHeaders().getFirst(header));
        return uid == null ? null : store.user("uid", uid);
    }

    static Map<String, String> parse(String s) {
        Map<String, String> map = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }
}
