// Plain stand-in for the app's web backend: an HttpServer on 127.0.0.1 that routes each request by its path and query keys.
package backend;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class Backend {
    /** The query keys that, with the path, name an endpoint; hosts are ignored. */
    private static final String[] KEYS = {"id", "ac", "mode", "module", "do", "op"};
    private final Store store;
    private final HttpServer server;

    private Backend(int port) throws IOException {
        store = new Store();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a fresh stand-in (data as seeded) on port, 0 for a free one. */
    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String origin() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code "sent" to the phone (as printed to the log), or null; for tests. */
    public String smsCode(String phone) {
        return Users.smsCode(store, phone);
    }

    /** The endpoint's answer: a bean as JSON, an HTML page (a seed "pages" entry), or a byte[] picture; null for an unknown endpoint. */
    private Object route(Req r) {
        StringBuilder key = new StringBuilder(r.path);
        for (String k : KEYS) {
            if (r.query.containsKey(k)) key.append(key.indexOf("?") < 0 ? "?" : "&").append(k).append("=").append(r.query.get(k));
        }
        switch (key.toString()) {
            case "/plugin.php?id=yz_base:common&ac=home": return Core.home(r);
            case "/plugin.php?id=yz_task:index&ac=list": return Core.homeTasks(r);
            case "/plugin.php?id=yz_base:avatar": return Users.avatar(r);
            case "/api/task/pageList": return Core.pageList(r);
            case "/api/mobile/index.php?module=login": return Core.login(r);
            case "/api/mobile/index.php?module=profile&do=profile": return Core.profile(r);
            case "/api/login/threeSign": return Core.threeSign(r);
            case "/chat/user/getMsgPageList": return Core.msgPageList(r);
            case "/chat/user/sendMsg": return Core.sendMsg(r);
            case "/api/user/sendChat": return Core.sendChat(r);
            default:
                if (r.path.startsWith("/app/guide/") && r.path.endsWith(".png")) return Core.PNG;
                if (r.path.startsWith("/static/") && r.path.endsWith(".png")) return Core.PNG;
                if (r.path.endsWith(".html")) return r.store.seed.getJSONObject("pages").getString(r.path);
                Object out = Tasks.route(key.toString(), r);
                if (out == null) out = Editor.route(key.toString(), r);
                if (out == null) out = Social.route(key.toString(), r);
                if (out == null) out = Misc.route(key.toString(), r);
                if (out == null) out = Users.route(key.toString(), r);
                if (out == null) out = Account.route(key.toString(), r);
                if (out == null) out = Audit.route(key.toString(), r);
                if (out == null) out = Admin.route(key.toString(), r);
                if (out == null) out = Shop.route(key.toString(), r);
                if (out == null) out = Browse.route(key.toString(), r);
                if (out == null) out = WeChat.route(key.toString(), r);
                if (out == null) out = Food.route(key.toString(), r);
                return out;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            out = route(new Req(ex, store));
            if (out == null) {
                status = 404;
                out = "{\"code\":404,\"msg\":\"not found\"}";
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = "{\"code\":500,\"msg\":\"server error\"}";
        }
        byte[] body;
        if (out instanceof byte[]) {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            body = (byte[]) out;
        } else {
            String json = out instanceof String ? (String) out : JSON.toJSONString(out);
            ex.getResponseHeaders().set("Content-Type", (json.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
            body = json.replace("{origin}", origin()).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
