/*
 * Checks the web-service helper: synchronous posts return the reply body, every request carries
 * the SDK version and type, an unknown endpoint gives null, and while opted out nothing is sent
 * and null comes back.
 */
package com.evvalio.appinbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evvalio.appinbox.utils.AppInBoxWS;
import com.evvalio.appinbox.utils.StringConstants;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class AppInBoxWSTest extends ServerTestSupport {

	private RequestParams user(String userId) {
		RequestParams params = new RequestParams();
		params.put("user_id", userId);
		return params;
	}

	@Test
	public void requestsCarrySdkAndSyncPostReturnsBodyOrNull() throws Exception {
		String userId = register("demo-app");
		assertEquals(3, new JSONObject(AppInBoxWS.syncPost(app, "get_messages", user(userId))).getJSONArray("messages").length());
		for (String endpoint : new String[] { "registeruser", "get_messages" }) {
			Map<String, String> request = lastRequest(endpoint);
			assertEquals("2.2", request.get("sdk_version"));
			assertEquals("Android", request.get("sdk_type"));
		}

		assertNull(AppInBoxWS.syncPost(app, "no_such_service", user(userId)));

		prefs().setBooleanValue(StringConstants.PREF_OPT_OUT, true);
		// The request count taken before the call proves the opted-out post never reached the
		// server, not merely that it failed.
		int sent = server.requests.size();
		assertNull(AppInBoxWS.syncPost(app, "get_messages", user(userId)));
		assertEquals(sent, server.requests.size());
	}
}
