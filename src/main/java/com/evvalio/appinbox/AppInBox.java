/*
 * Registers the host app's user with the web service and keeps the returned user id in the SDK
 * preferences under PREF_USER_ID, where the inbox and settings screens later read it.
 */
package com.evvalio.appinbox;

import android.content.Context;

import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.AppInBoxWS;
import com.evvalio.appinbox.utils.BooleanUtils;
import com.evvalio.appinbox.utils.StringConstants;
import com.evvalio.appinbox.utils.WSConstant;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's start: the host app registers its user once, before it opens the inbox.
 */
public class AppInBox {

	public static void register(final Context context, String appId) {
		RequestParams params = new RequestParams();
		params.put(WSConstant.PRM_APP_ID, appId);
		// The post is asynchronous, so register returns before the reply arrives; callers must
		// wait until the user id is stored.
		AppInBoxWS.post(context, WSConstant.WS_URL_REG_USER, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				try {
					JSONObject res = new JSONObject(content);
					// Only a success flag of exactly 1 stores the id; any other flag, a missing
					// key or an unparsable body leaves the stored value as it was.
					if (BooleanUtils.toBoolean(res.getInt(WSConstant.WS_KEY_SUCCESS))) {
						AIBSharedPreference.getInstance(context).setStringValue(StringConstants.PREF_USER_ID, res.getString(WSConstant.WS_KEY_USER_ID));
					}
				} catch (JSONException e) {}
			}

		});
	}
}
