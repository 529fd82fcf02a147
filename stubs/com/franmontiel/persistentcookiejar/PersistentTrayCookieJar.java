// Stand-in for a PersistentCookieJar variant kept in a Tray store (neither is served): a CookieJar
// whose unexpired persistent cookies are kept in SharedPreferences, and session cookies in memory.
package com.franmontiel.persistentcookiejar;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class PersistentTrayCookieJar implements CookieJar {
    private final SharedPreferences preferences;
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public PersistentTrayCookieJar(Context context) {
        preferences = context.getSharedPreferences("persistent_cookie_jar", Context.MODE_PRIVATE);
        for (String key : preferences.getAll().keySet()) {
            Cookie cookie = Cookie.parse(HttpUrl.get(key.substring(0, key.indexOf('|'))),
                    preferences.getString(key, ""));
            if (cookie != null) {
                cookies.put(key(cookie), cookie);
            }
        }
    }

    private static String key(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path()
                + "|" + cookie.name();
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : list) {
            cookies.put(key(cookie), cookie);
            if (cookie.persistent()) {
                editor.putString(key(cookie), cookie.toString());
            } else {
                editor.remove(key(cookie));
            }
        }
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> matching = new ArrayList<>();
        SharedPreferences.Editor editor = preferences.edit();
        for (Cookie cookie : new ArrayList<>(cookies.values())) {
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                cookies.remove(key(cookie));
                editor.remove(key(cookie));
            } else if (cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        editor.apply();
        return matching;
    }
}
