package com.application.yongbao.object;

import org.json.JSONObject;

/**
 * The result of one request made by NetworkManager
 */
public class ApiResult {
    private final int responseCode;
    private final String apiName;
    private final String domain;
    private final String responseTime;
    private final JSONObject jsonObj;

    public ApiResult(int responseCode, String apiName, String domain, String responseTime, JSONObject jsonObj) {
        this.responseCode = responseCode;
        this.apiName = apiName;
        this.domain = domain;
        this.responseTime = responseTime;
        this.jsonObj = jsonObj;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getApiName() {
        return apiName;
    }

    public String getDomain() {
        return domain;
    }

    public String getResponseTime() {
        return responseTime;
    }

    public JSONObject getJsonObj() {
        return jsonObj;
    }
}
