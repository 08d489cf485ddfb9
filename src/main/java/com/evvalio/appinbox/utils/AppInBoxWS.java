package com.evvalio.appinbox.utils;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

/**
 * Every call is skipped while the opt-out preference is true. sdk_version and sdk_type are written
 * into the caller's params object.
 */
public class AppInBoxWS {

    private static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Returning null on failure makes a failed syncPost look the same as an opted-out one.
     */
    private static SyncHttpClient syncClient = new SyncHttpClient() {

        @Override
        public String onRequestFailed(Throwable error, String content) {
            return null;
        };

    };

    /**
     * Relative endpoint names are appended directly after the trailing slash, so they must not
     * start with one.
     */
    public static String WS_BASE_URL = "https://console.inbox-service.example/webservice/";

    public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {

        // A missing opt-out preference counts as false, so requests are sent by default.
        boolean isOptout = AIBSharedPreference.getInstance(context).getBooleanValue(StringConstants.PREF_OPT_OUT, false);
        // When opted out, the response handler is never called.
        if (!isOptout) {
            params.put("sdk_version", StringConstants.SDK_VERSION);
            params.put("sdk_type", StringConstants.SDK_TYPE);
            client.get(getAbsoluteUrl(url), params, responseHandler);
        }
    }

    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {

        boolean isOptout = AIBSharedPreference.getInstance(context).getBooleanValue(StringConstants.PREF_OPT_OUT, false);
        if (!isOptout) {
            params.put("sdk_version", StringConstants.SDK_VERSION);
            params.put("sdk_type", StringConstants.SDK_TYPE);
            client.post(getAbsoluteUrl(url), params, responseHandler);
        }
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return WS_BASE_URL + relativeUrl;
    }

    /**
     * Blocks the calling thread. Returns null when opted out or when the request fails.
     */
    public static String syncPost(Context context, String url, RequestParams params) {

        boolean isOptout = AIBSharedPreference.getInstance(context).getBooleanValue(StringConstants.PREF_OPT_OUT, false);
        if (!isOptout) {
            Log.e("url", url);
            params.put("sdk_version", StringConstants.SDK_VERSION);
            params.put("sdk_type", StringConstants.SDK_TYPE);
            return syncClient.post(getAbsoluteUrl(url), params);
        }
        return null;
    }

}
