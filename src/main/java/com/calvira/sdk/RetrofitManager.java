package com.calvira.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instance for the platform server at ApiConfig.apiUrl. The server keeps the
 * signed-in account in a session cookie, so one cookie store is shared by every request.
 */
public class RetrofitManager {

    private static final long TIMEOUT_SECONDS = 30;
    private static final RetrofitManager instance = new RetrofitManager();

    private Retrofit retrofit;
    private String builtForUrl;
    private final CookieJar cookieJar = new MemoryCookieJar();

    public static RetrofitManager getInstance() {
        return instance;
    }

    /**
     * Built on first use and again whenever ApiConfig.apiUrl has changed since. An empty or
     * malformed apiUrl throws IllegalArgumentException.
     */
    public synchronized Retrofit getRetrofit() {
        String url = ApiConfig.getBaseUrl() + "/";
        if (retrofit == null || !url.equals(builtForUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .cookieJar(cookieJar)
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            builtForUrl = url;
        }
        return retrofit;
    }

    /**
     * Keeps the cookies of this process in memory, by host; a cookie with the same name replaces
     * the old one and expired cookies are dropped.
     */
    private static class MemoryCookieJar implements CookieJar {
        private final Map<String, List<Cookie>> store = new HashMap<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            List<Cookie> kept = loadForRequest(url);
            for (Cookie cookie : cookies) {
                for (int i = kept.size() - 1; i >= 0; i--) {
                    if (kept.get(i).name().equals(cookie.name())) {
                        kept.remove(i);
                    }
                }
                kept.add(cookie);
            }
            store.put(url.host(), kept);
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> valid = new ArrayList<>();
            List<Cookie> cookies = store.get(url.host());
            if (cookies != null) {
                long now = System.currentTimeMillis();
                for (Cookie cookie : cookies) {
                    if (cookie.expiresAt() > now) {
                        valid.add(cookie);
                    }
                }
            }
            return valid;
        }
    }
}
