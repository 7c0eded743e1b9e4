package com.application.yongbao.util;

import android.content.Context;

import com.application.yongbao.BuildConfig;
import com.application.yongbao.object.UrlInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The API server in use and the results of testing the servers
 */
public class Utility {
    /* Reachable servers in order of arrival, and the failed ones */
    private static final List<UrlInfo> urlInfoList = new ArrayList<>();
    private static final List<UrlInfo> failUrlList = new ArrayList<>();

    /**
     * The API server chosen by testing, else the default one
     */
    public static String getApiServer(Context context) {
        return context.getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE)
                .getString("apiServer", BuildConfig.API_SERVER_1);
    }

    public static void setApiServer(Context context, String apiServer) {
        context.getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE).edit()
                .putString("apiServer", apiServer).apply();
    }

    /**
     * Tests every domain and ip of the version data, after clearing the earlier results if isClear
     */
    public static void testApiServer(ApiManager apiManager, boolean isClear) {
        if (isClear) {
            urlInfoList.clear();
            failUrlList.clear();
        }
        for (JSONArray servers : new JSONArray[]{JsonParser.domains, JsonParser.ips}) {
            for (int i = 0; i < servers.length(); i++) {
                apiManager.testDomain(servers.optString(i));
            }
        }
    }

    public static void addUrlList(UrlInfo urlInfo) {
        urlInfoList.add(urlInfo);
    }

    public static List<UrlInfo> getUrlInfoList() {
        return urlInfoList;
    }

    public static void addFailUrlList(UrlInfo urlInfo) {
        failUrlList.add(urlInfo);
    }
}
