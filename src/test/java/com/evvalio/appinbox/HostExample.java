/*
 * Runs the host side end to end: register, wait until the user id is stored, open the inbox and
 * wait for its header, then fire the page-finished callback by hand and print the header and the
 * loadMsg calls the page received.
 */
package com.evvalio.appinbox;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvalio.appinbox.stubs.InboxWebService;
import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.AppInBoxWS;
import com.evvalio.appinbox.utils.StringConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The README's example: the host app's part only, under Robolectric, against the web-service
 * stand-in. Run: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	@Test
	public void run() throws Exception {
		InboxWebService server = new InboxWebService(0, "stubs/messages.json");
		// Points the SDK's base URL at the local server; it must be set before register posts.
		AppInBoxWS.WS_BASE_URL = server.baseUrl();
		Context context = RuntimeEnvironment.getApplication();

		AppInBox.register(context, "demo-app");
		while (AIBSharedPreference.getInstance(context).getStringValue(StringConstants.PREF_USER_ID).isEmpty()) {
			idle();
		}

		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
		TextView header = ReflectionHelpers.getField(inbox, "txtHeader");
		while (header.getText().length() == 0) {
			idle();
		}
		WebView page = ReflectionHelpers.getField(inbox, "webContent");
		// onPageFinished is called by hand so the activity sends its JavaScript calls, which
		// RecordingWebView.loaded then holds.
		shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/a_mobile_responsive_evvalio.html");

		System.out.println("Header: " + header.getText());
		for (String call : RecordingWebView.loaded) {
			if (call.startsWith("javascript:loadMsg(")) {
				System.out.println("Page: " + call);
			}
		}
		server.stop();
	}

	private static void idle() throws InterruptedException {
		// Runs the tasks queued on the main looper, then sleeps 20 ms so work on other threads can
		// post more.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(20);
	}
}
