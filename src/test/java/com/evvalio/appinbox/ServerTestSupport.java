/*
 * Base for Robolectric tests that drive the SDK against a fresh InboxWebService on loopback. The
 * server is started before each test and stopped after it, and the static AppInBoxWS.WS_BASE_URL
 * is pointed at it. Tests register, act on views reached by private field name, and wait with
 * waitFor while the main looper runs the answers. They then check what the server received or what
 * the app broadcast.
 */
package com.evvalio.appinbox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvalio.appinbox.stubs.InboxWebService;
import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.AppInBoxWS;
import com.evvalio.appinbox.utils.StringConstants;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test talks to the web-service stand-in on loopback, as the SDK does to the real one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestSupport {

	protected InboxWebService server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = new InboxWebService(0, "stubs/messages.json");
		AppInBoxWS.WS_BASE_URL = server.baseUrl();
		StringConstants.IS_REWARDBOX_SDK = false;
		// The log is static, so without this the URLs from an earlier test would still be found.
		RecordingWebView.loaded.clear();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the main looper run the answers that come in until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked first, so one that already holds returns without idling.
		// Otherwise the loop polls every 20 ms for up to ten seconds, then fails with "timed out".
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	protected AIBSharedPreference prefs() {
		return AIBSharedPreference.getInstance(app);
	}

	protected String register(String appId) throws Exception {
		AppInBox.register(app, appId);
		// Registration answers asynchronously. The server numbers users from 1, so the first
		// register in a test returns "1".
		waitFor(() -> !prefs().getStringValue(StringConstants.PREF_USER_ID).isEmpty());
		return prefs().getStringValue(StringConstants.PREF_USER_ID);
	}

	/** The parameters of the newest request to that endpoint, or null. */
	protected Map<String, String> lastRequest(String endpoint) {
		Map<String, String> found = null;
		// A synchronizedList must be locked by hand while it is iterated, because the server
		// thread may add requests in the meantime.
		synchronized (server.requests) {
			for (Map<String, String> request : server.requests) {
				// Later matches overwrite earlier ones, so after two set_opt_out posts the second
				// one is returned.
				if (endpoint.equals(request.get("endpoint"))) {
					found = request;
				}
			}
		}
		return found;
	}

	/** The unread count of the newest broadcast the SDK sent, or null. */
	protected String lastUnreadBroadcast() {
		String count = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// This is the same newest-wins scan, over every broadcast sent so far, and the count
			// travels as a String extra.
			if (StringConstants.BC_EVENT_UPDATE_READ_COUNT.equals(intent.getAction())) {
				count = intent.getStringExtra(StringConstants.PUT_EX_UNREAD_COUNT);
			}
		}
		return count;
	}

	protected static <T> T field(Object object, String name) {
		return ReflectionHelpers.getField(object, name);
	}

	protected static String header(Activity activity) {
		return ((TextView) field(activity, "txtHeader")).getText().toString();
	}

	/** Opens the action bar's menu and finds the row with that text, or null. */
	protected static View menuRow(Activity activity, String text) {
		// Expects the menu control at index 1 of the header's parent, and every popup row to be a
		// TextView; otherwise a cast fails.
		ViewGroup header = (ViewGroup) ((View) field(activity, "txtHeader")).getParent();
		header.getChildAt(1).performClick();
		ViewGroup rows = (ViewGroup) ((PopupWindow) field(activity, "popupWindow")).getContentView();
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (text.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}

	protected static void tap(View view) {
		// A down and then an up at 0,0 reach touch listeners, which performClick would skip.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Does the page's part: it has loaded. Returns the call the activity then hands it that starts so, or null. */
	protected static String pageFinished(Activity activity, String asset, String call) {
		WebView web = field(activity, "webContent");
		// Cleared first so that only loads made in answer to onPageFinished are searched; the
		// first javascript: URL with that prefix wins.
		RecordingWebView.loaded.clear();
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/" + asset);
		for (String url : RecordingWebView.loaded) {
			if (url.startsWith("javascript:" + call)) {
				return url;
			}
		}
		return null;
	}
}
