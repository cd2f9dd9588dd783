// Plain stand-in for the app's web backend: one request, its params (query and form body), its session and its tokens.
package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class Req {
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

    /** The user whose token the request carries in the given header (Chat-Token, Admin-Token, Shop-Token), or null. */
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
