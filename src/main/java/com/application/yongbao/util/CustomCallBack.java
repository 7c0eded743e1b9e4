package com.application.yongbao.util;

import com.application.yongbao.object.ApiResult;

/**
 * Holds the callbacks from NetworkManager to ApiManager and from ApiManager to activities
 */
public class CustomCallBack {
    public interface NetworkCallback {
        void onNetworkResult(ApiResult apiResult);
    }

    public interface ApiCallback {
        void onApiResult(boolean isSuccess, String apiName, String message);
    }

    private NetworkCallback mNetworkCallback;
    private final ApiCallback mApiCallback;

    public CustomCallBack(ApiCallback apiCallback) {
        this.mApiCallback = apiCallback;
    }

    public void setNetworkCallback(NetworkCallback networkCallback) {
        this.mNetworkCallback = networkCallback;
    }

    public NetworkCallback getNetworkCallback() {
        return mNetworkCallback;
    }

    public ApiCallback getApiCallback() {
        return mApiCallback;
    }
}
