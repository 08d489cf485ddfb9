/*
 * Sends requests to the inbox web service. get and post go through a shared asynchronous client
 * and syncPost through a blocking one, and each puts WS_BASE_URL in front of the relative path.
 * Every call first checks the opt-out preference; unless it is set, the call adds the SDK version
 * and type to the caller's params. The asynchronous client wraps each response handler in a proxy,
 * which keeps the handler in the inFlight set until its finish callback has run.
 */
package com.evvalio.appinbox.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class AppInBoxWS {

    /**
     * The library reaches a handler's callbacks through a weak reference, so a handler that nothing
     * else holds could be collected before its answer is delivered. Each is held here until its
     * finish message has been handled on the main thread.
     */
    private static final Set<ResponseHandlerInterface> inFlight = Collections.synchronizedSet(new HashSet<ResponseHandlerInterface>());
    /**
     * Overrides sendRequest so that each get and post handler is registered in inFlight before its
     * request starts, and reaches the library only through the proxy.
     */
    private static AsyncHttpClient client = new AsyncHttpClient() {

        @Override
        protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType,
                final ResponseHandlerInterface responseHandler, Context context) {
            inFlight.add(responseHandler);
            ResponseHandlerInterface holder = (ResponseHandlerInterface) Proxy.newProxyInstance(AppInBoxWS.class.getClassLoader(),
                    new Class<?>[] { ResponseHandlerInterface.class }, new InvocationHandler() {

                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    try {
                        return method.invoke(responseHandler, args);
                    } catch (InvocationTargetException e) {
                        // Rethrows the handler's own exception rather than the reflection wrapper
                        // around it.
                        throw e.getCause();
                    } finally {
                        // Placed in finally so the removal is scheduled even if sendFinishMessage
                        // itself throws.
                        if (method.getName().equals("sendFinishMessage")) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {

                                @Override
                                public void run() {
                                    inFlight.remove(responseHandler);
                                }

                            });
                        }
                    }
                }

            });
            // The library receives the proxy, not the caller's handler.
            return super.sendRequest(client, httpContext, uriRequest, contentType, holder, context);
        }

    };
    private static SyncHttpClient syncClient = new SyncHttpClient();

    /**
     * Public and non-final, so the base address can be replaced at runtime; getAbsoluteUrl joins
     * it to a path without adding any separator.
     */
    public static String WS_BASE_URL = "https://console.inbox-service.example/webservice/";

    /**
     * When the user has opted out, nothing is sent and the handler is never called back. Otherwise
     * the caller's params gain sdk_version and sdk_type, so params must not be null.
     */
    public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {

        boolean isOptout = AIBSharedPreference.getInstance(context).getBooleanValue(StringConstants.PREF_OPT_OUT, false);
        if (!isOptout) {
            params.put("sdk_version", StringConstants.SDK_VERSION);
            params.put("sdk_type", StringConstants.SDK_TYPE);
            client.get(getAbsoluteUrl(url), params, responseHandler);
        }
    }

    /**
     * Same opt-out check and added params as get, sent as a POST.
     */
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
     * Blocks until the synchronous client finishes and returns the response body. It returns null
     * when opted out or when the success callback never fired.
     */
    public static String syncPost(Context context, String url, RequestParams params) {

        boolean isOptout = AIBSharedPreference.getInstance(context).getBooleanValue(StringConstants.PREF_OPT_OUT, false);
        if (!isOptout) {
            Log.e("url", url);
            params.put("sdk_version", StringConstants.SDK_VERSION);
            params.put("sdk_type", StringConstants.SDK_TYPE);
            // A one-element array lets the anonymous callback hand its result back, since a
            // captured local must be final.
            final String[] body = new String[1];
            syncClient.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    body[0] = content;
                }

            });
            return body[0];
        }
        return null;
    }

}
