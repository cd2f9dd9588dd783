// Plain stand-in for the app's web backend: its in-memory data, seeded from seed.json, with the sessions and tokens it has issued.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class Store {
    /** seed.json as parsed for this store: each area keeps its own data under its key, fresh per start. */
    final JSONObject seed;
    final JSONObject home;
    final JSONArray users, tasks, messages;
    /** auth cookie value → uid */
    final Map<String, String> sessions = new HashMap<>();
    /** "<header>:<token>" → uid, e.g. "Chat-Token:ab12…" */
    final Map<String, String> tokens = new HashMap<>();
    /** uploaded pictures: path they are served at → bytes */
    final Map<String, byte[]> uploads = new HashMap<>();

    Store() throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            home = seed.getJSONObject("home");
            users = seed.getJSONArray("users");
            tasks = seed.getJSONArray("tasks");
            messages = seed.getJSONArray("messages");
        }
    }

    /** The first row of rows whose field key equals value, or null. */
    static JSONObject find(JSONArray rows, String key, String value) {
        for (Object o : rows) if (value.equals(((JSONObject) o).getString(key))) return (JSONObject) o;
        return null;
    }

    /** The user whose field key equals value, or null. */
    JSONObject user(String key, String value) {
        return find(users, key, value);
    }

    /** The task of task_id tid, or null. */
    JSONObject task(String tid) {
        return find(tasks, "task_id", tid);
    }

    /** Issues a random key for uid into a session or token map. */
    String issue(Map<String, String> map, String prefix, String uid) {
        String key = UUID.randomUUID().toString().replace("-", "");
        map.put(prefix + key, uid);
        return key;
    }
}
