/*
 * Wraps one OkHttpClient for form posts, GETs and file downloads. getInstance must run before any
 * request. It loads the three tokens from preferences and builds the client on the shared cookie
 * jar, and on first use also installs a Picasso singleton. Each request goes through send or down,
 * which rewrite the URL with server and add the stored token headers. A listener gets onBefore on
 * the caller's thread. onSuccess, onProgress and onFailure are then posted to the main thread.
 */
package com.telsalia.fish.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// 网络请求：回调都在主线程
public class NetUtils {

    private static NetUtils instance;
    private static OkHttpClient client;
    /**
     * OkHttp answers on a worker thread; posting through this main-looper handler is what puts
     * listeners on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cached copies of the net_Prefs values; each setter updates the cache and the stored value
     * together.
     */
    private static String chatToken, shopToken, adminToken;
    /**
     * volatile because setDownLoad runs on the caller's thread while the read loop in down runs on
     * an OkHttp worker.
     */
    private static volatile boolean downLoad;

    public static NetUtils getInstance(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("net_Prefs", Context.MODE_PRIVATE);
        chatToken = prefs.getString("chatToken", null);
        shopToken = prefs.getString("shopToken", null);
        adminToken = prefs.getString("adminToken", null);
        // Every call builds a new client, which later requests use; calls already enqueued keep
        // the old one.
        client = new OkHttpClient.Builder().cookieJar(CookieStore.getInstance(context)).build();
        // Picasso's singleton can be set only once, hence this guard. The transformer sends each
        // image request through server but keeps the original Uri as the cache key, so cached
        // images match whichever server is set.
        if (instance == null) {
            instance = new NetUtils();
            // 图片请求也跟随 fish.server
            Picasso.setSingletonInstance(new Picasso.Builder(context.getApplicationContext())
                    .requestTransformer(new Picasso.RequestTransformer() {
                        @Override
                        public com.squareup.picasso.Request transformRequest(com.squareup.picasso.Request request) {
                            return request.uri == null ? request
                                    : request.buildUpon().setUri(Uri.parse(server(request.uri.toString()))).stableKey(request.uri.toString()).build();
                        }
                    }).build());
        }
        return instance;
    }

    public static void post(String url, Map<String, String> params, onDisposeListener listener) {
        // Plain form post; only Chat-Token is added, if stored.
        send(url, params, true, null, null, listener);
    }

    public static void adminPost(String url, Map<String, String> params, onDisposeListener listener) {
        // Adds Admin-Token from the stored admin token; with none stored the header is left out.
        send(url, params, true, "Admin-Token", adminToken, listener);
    }

    public static void foodPost(String url, Map<String, String> params, onDisposeListener listener) {
        send(url, params, true, "Shop-Token", shopToken, listener);
    }

    public static void get(String url, Map<String, String> params, onDisposeListener listener) {
        // Appends each non-null param to the query, encoded with Uri.encode. With url "a?x=1" and
        // params {y: "b c"}, the result is "a?x=1&y=b%20c". A url with no "?" gets one, and a url
        // ending in "?" or "&" gets no extra separator.
        if (params != null) {
            StringBuilder sb = new StringBuilder(url);
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() == null) continue;
                char last = sb.charAt(sb.length() - 1);
                sb.append(sb.indexOf("?") < 0 ? "?" : last == '?' || last == '&' ? "" : "&")
                        .append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue()));
            }
            url = sb.toString();
        }
        // null params with post false makes a GET with no body.
        send(url, null, false, null, null, listener);
    }

    private static void send(String url, Map<String, String> params, boolean post, String header, String token,
                             final onDisposeListener listener) {
        // onBefore runs synchronously on the calling thread, before the URL is checked.
        listener.onBefore(url);
        Request.Builder builder = new Request.Builder();
        try {
            // An unparseable URL, or a malformed fish.server, throws IllegalArgumentException
            // here. It is reported as NET_ERROR through the main thread, like a network failure.
            builder.url(server(url));
        } catch (IllegalArgumentException e) {
            fail(listener, NetError.NET_ERROR);
            return;
        }
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Null values are left out of the form body.
                    if (e.getValue() != null) form.add(e.getKey(), e.getValue());
                }
            }
            builder.post(form.build());
        }
        // Chat-Token goes on every request when stored, alongside any admin or shop token.
        if (chatToken != null) builder.header("Chat-Token", chatToken);
        if (token != null) builder.header(header, token);
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(listener, NetError.NET_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                final String body;
                try {
                    // string() reads the whole body on the OkHttp thread and closes the response.
                    // It runs before the status check, so error bodies are consumed too.
                    body = response.body().string();
                } catch (IOException e) {
                    fail(listener, NetError.NET_ERROR);
                    return;
                }
                // A non-2xx status reaches onFailure as the HTTP code itself, such as 404.
                // Transport and read errors use NET_ERROR, and onSuccess gets the raw body text.
                if (!response.isSuccessful()) {
                    fail(listener, code);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(body);
                    }
                });
            }
        });
    }

    /**
     * Every failure path goes through here, so onFailure always runs on the main thread.
     */
    private static void fail(final onDisposeListener listener, final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(code);
            }
        });
    }

    // 设置 fish.server 时，请求改发到该地址，路径和参数不变
    private static String server(String url) {
        // fish.server is a JVM system property. When it is unset, or url does not parse, url is
        // returned unchanged.
        String origin = System.getProperty("fish.server");
        HttpUrl u = HttpUrl.parse(url);
        if (origin == null || u == null) return url;
        HttpUrl o = HttpUrl.get(origin);
        // Only scheme, host and port come from the override; path, query and fragment of the
        // request stay as they were.
        return u.newBuilder().scheme(o.scheme()).host(o.host()).port(o.port()).build().toString();
    }

    public static void down(String url, final String saveDir, final String fileName, final onDownListener listener) {
        // Setting the flag here re-arms downloads after an earlier setDownLoad(false).
        downLoad = true;
        listener.onBefore(url);
        Request request;
        try {
            request = new Request.Builder().url(server(url)).build();
        } catch (IllegalArgumentException e) {
            fail(listener, NetError.NET_ERROR);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(listener, NetError.NET_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    fail(listener, response.code());
                    return;
                }
                // contentLength is -1 when the size is unknown. Then no intermediate progress is
                // posted, only the final 100.
                long total = response.body().contentLength();
                long done = 0;
                int percent = -1;
                byte[] buf = new byte[8192];
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(new File(saveDir, fileName))) {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        // A cancel is seen once per chunk and stops with no further callback; the
                        // bytes written so far stay in the file.
                        if (!downLoad) return;
                        out.write(buf, 0, n);
                        done += n;
                        // Progress is posted only when the whole percent changes. For a
                        // 1,000,000-byte file read in full 8192-byte chunks, 99 chunks make
                        // 811,008 bytes, which is 81, posted once. done * 100 is computed in long,
                        // so large files do not overflow.
                        if (total > 0 && done * 100 / total != percent) {
                            percent = (int) (done * 100 / total);
                            progress(listener, percent);
                        }
                    }
                } catch (IOException e) {
                    fail(listener, NetError.DOWN_ERROR);
                    return;
                }
                // Ensures a final 100 when the size was unknown or the last posted percent was
                // lower.
                if (percent != 100) progress(listener, 100);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // onSuccess gets only the file name; the caller already holds saveDir.
                        listener.onSuccess(fileName);
                    }
                });
            }
        });
    }

    private static void progress(final onDownListener listener, final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(percent);
            }
        });
    }

    // false 停止正在进行的下载
    public static void setDownLoad(boolean down) {
        downLoad = down;
    }

    public static String getChatToken() {
        return chatToken;
    }

    /**
     * Memory and preferences change together, so a later getInstance reloads the same value.
     */
    public static void setChatToken(Context context, String token) {
        chatToken = token;
        save(context, "chatToken", token);
    }

    public static String getShopToken() {
        return shopToken;
    }

    public static void setShopToken(Context context, String token) {
        shopToken = token;
        save(context, "shopToken", token);
    }

    public static String getAdminToken() {
        return adminToken;
    }

    public static void setAdminToken(Context context, String token) {
        adminToken = token;
        save(context, "adminToken", token);
    }

    // null 即删除
    private static void save(Context context, String key, String token) {
        context.getSharedPreferences("net_Prefs", Context.MODE_PRIVATE).edit().putString(key, token).apply();
    }

    /**
     * For send: onBefore on the caller's thread, then exactly one of onSuccess or onFailure on the
     * main thread.
     */
    public interface onDisposeListener {
        void onBefore(String url);

        void onSuccess(String response);

        void onFailure(int code);
    }

    /**
     * For down: onProgress gets whole percentages on the main thread, and onSuccess gets the saved
     * file's name.
     */
    public interface onDownListener extends onDisposeListener {
        void onProgress(int percent);
    }
}
