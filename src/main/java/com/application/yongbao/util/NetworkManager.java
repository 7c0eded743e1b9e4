package com.application.yongbao.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.application.yongbao.BuildConfig;
import com.application.yongbao.object.ApiResult;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Performs the network requests off the main thread and hands each result to the NetworkCallback
 * on the main thread
 */
public class NetworkManager {
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final CustomCallBack mCustomCallBack;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public NetworkManager(CustomCallBack customCallBack) {
        this.mCustomCallBack = customCallBack;
    }

    public void getRestful(String apiName, URL url) {
        request(apiName, url, null, false, null);
    }

    /**
     * POST with the session cookie as its header
     */
    public void postRestfulWithHeader(String apiName, URL url, Context context) {
        request(apiName, url, context, false, "");
    }

    /**
     * POST with the session cookie as its header and data as its body, sent as JSON when isJson
     */
    public void postRestfulWithDataHeader(String apiName, URL url, boolean isJson, String data, Context context) {
        request(apiName, url, context, isJson, data);
    }

    /* A context means a POST that sends the session cookie and keeps the one that the server sets */
    private void request(String apiName, URL url, Context context, boolean isJson, String data) {
        EXECUTOR.execute(() -> {
            long start = System.currentTimeMillis();
            int responseCode = -1;
            JSONObject jsonObj = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                SharedPreferences preferences = context == null ? null : context.getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE);
                if (preferences != null) {
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Cookie", preferences.getString("cookie", ""));
                    connection.setRequestProperty("Content-Type", isJson ? "application/json" : "text/plain");
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(data.getBytes(StandardCharsets.UTF_8));
                    }
                }
                responseCode = connection.getResponseCode();
                String cookie = connection.getHeaderField("Set-Cookie");
                if (preferences != null && cookie != null) {
                    preferences.edit().putString("cookie", cookie.split(";")[0]).apply();
                }
                InputStream in = responseCode < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
                jsonObj = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                // A failed connection keeps -1, and a body that is not JSON gives a null jsonObj
            }
            ApiResult apiResult = new ApiResult(responseCode, apiName, url.getProtocol() + "://" + url.getAuthority(),
                    String.valueOf(System.currentTimeMillis() - start), jsonObj);
            mHandler.post(() -> mCustomCallBack.getNetworkCallback().onNetworkResult(apiResult));
        });
    }
}
