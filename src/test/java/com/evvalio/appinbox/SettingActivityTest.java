/*
 * Tests SettingActivity's switches against the local server. The receiving-messages switch sends
 * set_opt_out or reset_opt_out and keeps PREF_OPT_OUT in step. The notification switch stores
 * PREF_NOTIFICATION and sends notification_preference. Each request carries the registered user
 * id.
 */
package com.evvalio.appinbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.view.ViewGroup;
import android.widget.Switch;

import com.evvalio.appinbox.utils.StringConstants;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingActivityTest extends ServerTestSupport {

	/**
	 * Expects the switches as direct children of the root layout, with receiving messages at 1 and
	 * notifications at 2; another layout fails a cast.
	 */
	private static Switch switchAt(SettingActivity settings, int index) {
		ViewGroup content = settings.findViewById(android.R.id.content);
		return (Switch) ((ViewGroup) content.getChildAt(0)).getChildAt(index);
	}

	private Switch receiveMessages() {
		// Builds a new activity on each call, so the switch shows the preference as it is stored
		// now.
		return switchAt(Robolectric.buildActivity(SettingActivity.class).setup().get(), 1);
	}

	@Test
	public void optingOutStopsRequestsUntilOptedBackIn() throws Exception {
		String userId = register("demo-app");
		Switch receive = receiveMessages();
		assertTrue(receive.isChecked());
		receive.performClick();
		waitFor(() -> lastRequest("set_opt_out") != null);
		assertEquals(userId, lastRequest("set_opt_out").get("user_id"));
		assertTrue(prefs().getBooleanValue(StringConstants.PREF_OPT_OUT, false));

		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
		// While the user is opted out, the inbox must not show its loading dialog.
		assertFalse(((ProgressDialog) field(inbox, "mDialog")).isShowing());

		receive = receiveMessages();
		assertFalse(receive.isChecked());
		receive.performClick();
		// This is read before any wait, so the preference must clear on the click itself.
		assertFalse(prefs().getBooleanValue(StringConstants.PREF_OPT_OUT, true));
		waitFor(() -> lastRequest("reset_opt_out") != null);
		assertEquals(userId, lastRequest("reset_opt_out").get("user_id"));
		// Not even the inbox opened while opted out may fetch messages.
		assertNull(lastRequest("get_messages"));
	}

	@Test
	public void notificationSwitchStoresAndSendsPreference() throws Exception {
		String userId = register("demo-app");
		Switch notifications = switchAt(Robolectric.buildActivity(SettingActivity.class).setup().get(), 2);
		assertTrue(notifications.isChecked());
		notifications.performClick();
		assertFalse(prefs().getBooleanValue(StringConstants.PREF_NOTIFICATION, true));
		waitFor(() -> lastRequest("save_notification_preference") != null);
		// An unchecked switch goes out as "0".
		assertEquals("0", lastRequest("save_notification_preference").get("notification_preference"));
		assertEquals(userId, lastRequest("save_notification_preference").get("user_id"));
	}
}
