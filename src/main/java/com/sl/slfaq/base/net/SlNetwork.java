package com.sl.slfaq.base.net;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The app's one HTTP client. Callbacks arrive on OkHttp's threads.
 */
public class SlNetwork {
    /**
     * System property naming the back end to use instead of the hosts written in the URLs, e.g.
     * "http://127.0.0.1:8080".
     */
    private static final String SERVER_PROPERTY = "slfaq.server";

    private static final SlNetwork instance = new SlNetwork();

    private final OkHttpClient client = new OkHttpClient();

    private SlNetwork() {
    }

    public static SlNetwork getInstance() {
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * With the property set, replaces scheme://host[:port] of the url with its value, keeping
     * path and query; without it the url is returned as written.
     */
    public static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0 || url == null) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        int end = start + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        return server + url.substring(end);
    }

    public void get(String url, String token, Callback callback) {
        Request.Builder builder = new Request.Builder().url(resolve(url));
        if (token != null) {
            builder.header("token", token);
        }
        client.newCall(builder.build()).enqueue(callback);
    }

    public void post(String url, String token, RequestBody body, Callback callback) {
        Request.Builder builder = new Request.Builder().url(resolve(url)).post(body);
        if (token != null) {
            builder.header("token", token);
        }
        client.newCall(builder.build()).enqueue(callback);
    }
}
