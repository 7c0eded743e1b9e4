/*
 * Builds requests for the app-version, session keep-alive, domain-test and IP-lookup endpoints and
 * hands them to a NetworkManager. The constructor registers this object as the CustomCallBack's
 * network callback, so results come back through onNetworkResult. That method reads the response
 * code, API name and JSON body, updates shared state in Utility (version data, tested and failed
 * URL lists), and forwards a success flag, the API name and error text to the ApiCallback held by
 * the same CustomCallBack. The isLoginAgain flag lets a failed getAppVersion be retried once
 * before the failure is reported. setHandler must be called before testDomain, which posts to the
 * handler.
 */
package com.application.yongbao.util;

import android.content.Context;
import android.os.Handler;

import com.application.yongbao.BuildConfig;
import com.application.yongbao.object.ApiResult;
import com.application.yongbao.object.UrlInfo;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manage APIs
 */

public class ApiManager implements CustomCallBack.NetworkCallback {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * The relative url of the corresponding API path
     */
    private final String API_URL_PATH = "/app/api";
    /**
     * Endpoint paths are appended to the API server and API_URL_PATH, while IP_URL is a full
     * address used as is.
     */
    private final String GET_APP_VERSION = "/getAppVersion";
    private final String KEEP_SESSION = "/keepSession";
    private final String IP_URL = "https://api.myip.com/";

    /* To prevent an infinite loop, flag for re-login */
    private boolean isLoginAgain = false;

    private Context mContext;
    /* Callback from ApiManager to activities */
    private CustomCallBack mCustomCallBack;
    /* Performs the network requests */
    private NetworkManager mNetworkManager;
    /* Message Handler */
    private Handler mHandler;
    /**
     * Remembered from the last getVersion call and read when its reply arrives; the retries
     * started in onNetworkResult always set it to true.
     */
    private boolean isCreate;

    /**
     * The constructor for APIs.
     */
    public ApiManager(Context context, CustomCallBack appCallBack) {
        this.mContext = context;
        this.mCustomCallBack = appCallBack;
        // Registers this object so that network results passed through mCustomCallBack reach
        // onNetworkResult.
        mCustomCallBack.setNetworkCallback(this);
        mNetworkManager = new NetworkManager(mCustomCallBack);
    }

    /**
     * Setter for message handler.
     */
    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * API: getAppVersion
     */
    public void getVersion(boolean isCreate) {
        this.isCreate = isCreate;
        try {
            JSONObject json = new JSONObject();
            json.put("webSiteType", BuildConfig.WEBSITE_TYPE);

            // The marketing group follows the build flavor; any flavor other than the two named
            // ones, including jy, sends jy.
            if (BuildConfig.FLAVOR.equals("agila")) {
                json.put("marketingGroup", "ab");
            } else if (BuildConfig.FLAVOR.equals("cambo7")) {
                json.put("marketingGroup", "c7");
            } else {
                json.put("marketingGroup", "jy");
            }

            json.put("deviceType", "2");
            URL url = new URL(BuildConfig.API_SERVER_1 + API_URL_PATH + GET_APP_VERSION);
            // The request name given here is the apiName that onNetworkResult matches on to pick
            // its handling.
            mNetworkManager.postRestfulWithDataHeader("get_app_version", url, true, json.toString(), mContext);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tests the given domain, or the current api server if the domain is empty
     */
    public void testDomain(String domain) {
        // Sent before the request starts, so setHandler must already have been called or this
        // throws a NullPointerException.
        mHandler.sendEmptyMessage(2);

        try {
            // An empty domain falls back to the stored API server, and the bare server address is
            // requested with no API path. A null domain throws here instead of falling back.
            String currentApiServer = domain.equals("") ? Utility.getApiServer(mContext) : domain;
            URL url = new URL(currentApiServer);
            mNetworkManager.getRestful("test_domain", url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * API: keepSession
     */
    public void keepSession() {
        try {
            String currentApiServer = Utility.getApiServer(mContext);
            URL url = new URL(currentApiServer + API_URL_PATH + KEEP_SESSION);
            mNetworkManager.postRestfulWithHeader("keep_session", url, mContext);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests IP information from a public service
     */
    public void getIpInfo() {
        try {
            URL url = new URL(IP_URL);
            mNetworkManager.getRestful("get_ip_info", url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetworkResult(ApiResult apiResult) {
        CustomCallBack.ApiCallback apiCallback = mCustomCallBack.getApiCallback();
        // When no ApiCallback is registered the result is dropped entirely, including the version
        // retry logic below.
        if (apiCallback != null) {
            // Parse result from NetworkManager
            int responseCode = apiResult.getResponseCode();
            String apiName = apiResult.getApiName();
            String domain = apiResult.getDomain();
            String responseTime = apiResult.getResponseTime();
            JSONObject jsonObj = apiResult.getJsonObj();

            try {
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                        if (jsonObj != null) {
                            if (jsonObj.has("status")) {
                                String status = jsonObj.getString("status");
                                // The status is compared as the string "200", so a numeric status
                                // field of 200 is read by getString and still matches.
                                if (status.equals("200")) {
                                    if (apiName.equals("get_app_version")) {
                                        JSONArray domains = jsonObj.getJSONArray("domains");
                                        JSONArray ips = jsonObj.getJSONArray("ips");
                                        // Version data is stored before the server test starts, so
                                        // the test runs against the newly received domains and
                                        // ips.
                                        JsonParser.setVersionData(jsonObj, domains, ips);
                                        if (isCreate)
                                            Utility.testApiServer(this, true);
                                        // A successful reply ends any retry round, so a later
                                        // failure gets its own single retry.
                                        if (isLoginAgain) {
                                            isLoginAgain = false;
                                        }
                                    }
                                    apiCallback.onApiResult(true, apiName, "");
                                } else {
                                    // A non-200 status on getAppVersion is retried once: the first
                                    // failure sets isLoginAgain and calls getVersion(true) without
                                    // telling the callback, and a second consecutive failure
                                    // clears the flag and reports the status.
                                    if (apiName.equals("get_app_version")) {
                                        if (isLoginAgain) {
                                            isLoginAgain = false;
                                            apiCallback.onApiResult(false, apiName, status);
                                        } else {
                                            isLoginAgain = true;
                                            getVersion(true);
                                        }
                                    } else {
                                        apiCallback.onApiResult(false, apiName, status);
                                    }
                                }
                            } else {
                                // A 200 reply whose body has no status field counts as success.
                                apiCallback.onApiResult(true, apiName, "");
                            }
                        } else {
                            // A 200 reply with no JSON body matters only for test_domain. The
                            // domain and its response time are added to the URL list, and the
                            // callback fires only for the reply that brings the list to one entry;
                            // later replies are recorded silently.
                            if (apiName.equals("test_domain")) {
                                if (isLoginAgain) {
                                    isLoginAgain = false;
                                }

                                Utility.addUrlList(new UrlInfo(domain, responseTime));
                                if (Utility.getUrlInfoList().size() == 1) {
                                    apiCallback.onApiResult(true, apiName, "");
                                }
                            }
                        }
                        break;
                    // Redirects count as a reachable domain for test_domain, handled exactly like
                    // a 200 reply without a body.
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                        if (apiName.equals("test_domain")) {
                            if (isLoginAgain) {
                                isLoginAgain = false;
                            }

                            Utility.addUrlList(new UrlInfo(domain, responseTime));
                            if (Utility.getUrlInfoList().size() == 1) {
                                apiCallback.onApiResult(true, apiName, "");
                            }
                        }
                        break;
                    default:
                        // Any other HTTP code on getAppVersion follows the same one-retry rule,
                        // reporting the code as text only on the second failure.
                        if (apiName.equals("get_app_version")) {
                            if (isLoginAgain) {
                                isLoginAgain = false;
                                apiCallback.onApiResult(false, apiName, String.valueOf(responseCode));
                            } else {
                                isLoginAgain = true;
                                getVersion(true);
                            }
                        } else if (apiName.equals("keep_session")) {
                            // No extra handling for keep_session
                        } else if (apiName.equals("test_domain")) {
                            // A failing domain is recorded with an empty response time and
                            // reported every time, unlike successes, which are reported only for
                            // the first.
                            Utility.addFailUrlList(new UrlInfo(domain, ""));
                            apiCallback.onApiResult(false, apiName, String.valueOf(responseCode));
                        } else {
                            apiCallback.onApiResult(false, apiName, String.valueOf(responseCode));
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
