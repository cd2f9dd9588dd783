/*
 * Serves as OkHttp's cookie jar. The constructor rebuilds the in-memory map from preferences,
 * where each key is a host and each value that host's cookies as newline-separated text.
 * saveFromResponse merges new cookies and writes that host back. loadForRequest filters all stored
 * cookies by expiry and match. Map access is synchronized on the one instance, which getInstance
 * ties to the application context.
 */
package com.telsalia.fish.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

// 登录 Cookie：按主机保存在 SharedPreferences，重启后仍在
public class CookieStore implements CookieJar {

    private static CookieStore instance;
    private final Context context;
    private final SharedPreferences prefs;
    private final Map<String, List<Cookie>> cookies = new HashMap<>();

    private CookieStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("cookie_Prefs", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            // Each stored host becomes an http URL only so Cookie.parse has one to check against;
            // lines that do not parse are skipped.
            HttpUrl url = HttpUrl.parse("http://" + e.getKey() + "/");
            List<Cookie> list = new ArrayList<>();
            for (String line : String.valueOf(e.getValue()).split("\n")) {
                Cookie cookie = url == null ? null : Cookie.parse(url, line);
                if (cookie != null) list.add(cookie);
            }
            cookies.put(e.getKey(), list);
        }
    }

    public static synchronized CookieStore getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context gets a fresh instance, reloaded from preferences.
        if (instance == null || instance.context != app) {
            instance = new CookieStore(app);
        }
        return instance;
    }

    public CookieStore getCookieStore() {
        return this;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        // The request host is the key, so a cookie with a wider Domain is still filed under the
        // host that set it.
        List<Cookie> old = getCookies(url.host());
        if (old == null) {
            old = new ArrayList<>();
            cookies.put(url.host(), old);
        }
        for (Cookie cookie : list) {
            if (cookie == null) continue;
            // A stored cookie with the same name, domain and path is removed first, walking
            // backwards so removals don't shift unread indices. The new cookie is then kept only
            // if it is unexpired, so an expired one from the server deletes the old copy.
            for (int i = old.size() - 1; i >= 0; i--) {
                Cookie c = old.get(i);
                if (c.name().equals(cookie.name()) && c.domain().equals(cookie.domain()) && c.path().equals(cookie.path())) {
                    old.remove(i);
                }
            }
            if (cookie.expiresAt() > System.currentTimeMillis()) old.add(cookie);
        }
        // The host's whole list is rewritten to preferences on every call.
        setCookieStore(url);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        // Every host's list is scanned and Cookie.matches decides, so a cookie filed under one
        // host still goes to another its domain covers. Expired ones are skipped but stay stored.
        for (List<Cookie> list : cookies.values()) {
            for (Cookie c : list) {
                if (c.expiresAt() > System.currentTimeMillis() && c.matches(url)) result.add(c);
            }
        }
        return result;
    }

    public synchronized List<Cookie> getCookies(String host) {
        return cookies.get(host);
    }

    // 把该地址主机的 Cookie 写入保存
    public synchronized void setCookieStore(HttpUrl url) {
        List<Cookie> list = getCookies(url.host());
        if (list == null) return;
        StringBuilder sb = new StringBuilder();
        for (Cookie c : list) {
            // Cookie.toString gives Set-Cookie style text, the form Cookie.parse reads back in the
            // constructor.
            sb.append(c).append('\n');
        }
        prefs.edit().putString(url.host(), sb.toString()).apply();
    }

    /**
     * Clears memory and every stored host at once; the next request carries no cookies.
     */
    public synchronized void removeAll() {
        cookies.clear();
        prefs.edit().clear().apply();
    }
}
