package com.application.yongbao.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the data of the API answers
 */
public class JsonParser {
    /* The servers that the version answer lists, tested by Utility.testApiServer */
    static JSONArray domains = new JSONArray();
    static JSONArray ips = new JSONArray();

    public static void setVersionData(JSONObject jsonObj, JSONArray domains, JSONArray ips) {
        JsonParser.domains = domains;
        JsonParser.ips = ips;
    }
}
