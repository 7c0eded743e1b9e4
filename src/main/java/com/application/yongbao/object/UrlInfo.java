package com.application.yongbao.object;

/**
 * A tested server and its response time in milliseconds
 */
public class UrlInfo {
    private final String domain;
    private final String responseTime;

    public UrlInfo(String domain, String responseTime) {
        this.domain = domain;
        this.responseTime = responseTime;
    }

    public String getDomain() {
        return domain;
    }
}
