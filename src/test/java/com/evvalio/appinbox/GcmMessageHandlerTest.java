/*
 * Drives the push handler service under Robolectric with hand-built GCM intents and checks the
 * notifications it posts, the unread-count broadcast, the stored messages and the extras that the
 * notification's tap carries.
 */
package com.evvalio.appinbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evvalio.appinbox.service.GcmMessageHandler;
import com.evvalio.appinbox.utils.StringConstants;
import com.evvalio.appinbox.utils.WSConstant;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class GcmMessageHandlerTest extends ServerTestSupport {

	/** Delivers a push as GCM does; returns the newest notification, or null. */
	private Notification push(String from, String data) {
		// The badge and data extras are added only with data, so push(x, null) sends a bare
		// intent.
		Intent intent = new Intent(app, GcmMessageHandler.class).putExtra("from", from);
		if (data != null) {
			intent.putExtra("badge", "5").putExtra("data", data);
		}
		Robolectric.buildService(GcmMessageHandler.class, intent).create().startCommand(0, 1);
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// The last notification in the list is the one this push posted.
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	private static String text(Notification notification, String key) {
		// String.valueOf turns a missing extra into the text null rather than a null reference.
		return String.valueOf(notification.extras.getCharSequence(key));
	}

	@Test
	public void ignoresEmptyAndInstanceIdMessages() {
		// Neither an instance-id message nor an intent without extras may notify or broadcast.
		assertNull(push("google.com/iid", "{}"));
		assertNull(push(null, null));
		assertNull(lastUnreadBroadcast());
	}

	@Test
	public void pushBroadcastsBadgeAndNotifiesWithPayloadText() {
		// The title comes from app_name and the text from body, not msg; the badge extra is what
		// gets broadcast.
		Notification notification = push("123", "{\"msg\":\"Short\",\"body\":\"Long body\",\"app_name\":\"Demo Shop\",\"affiliate_msg_id\":\"2\",\"owner\":\"1\"}");
		assertEquals("5", lastUnreadBroadcast());
		assertEquals("Demo Shop", text(notification, Notification.EXTRA_TITLE));
		assertEquals("Long body", text(notification, Notification.EXTRA_TEXT));
	}

	@Test
	public void malformedOrMissingPayloadStillNotifies() {
		// A push with no data at all still broadcasts its badge, 7 here, and posts one
		// notification.
		Robolectric.buildService(GcmMessageHandler.class, new Intent(app, GcmMessageHandler.class).putExtra("from", "123").putExtra("badge", "7")).create().startCommand(0, 1);
		assertEquals("7", lastUnreadBroadcast());
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

		// Unparsable data gives an empty text rather than an error.
		Notification notification = push("123", "not json");
		assertEquals("", text(notification, Notification.EXTRA_TEXT));
		assertEquals("5", lastUnreadBroadcast());
	}

	@Test
	public void adminPushShowsDefaultTextWithAppLabel() {
		// owner 2 hides the payload's text behind the default phrase and the app's label, marks
		// PREF_NOTIFICATION_SET, and flags the tap intent as admin.
		Notification notification = push("123", "{\"msg\":\"Hidden\",\"app_name\":\"Demo Team\",\"owner\":\"2\"}");
		assertEquals("You have a new message from AppInBox", text(notification, Notification.EXTRA_TEXT));
		assertTrue(prefs().getBooleanValue(StringConstants.PREF_NOTIFICATION_SET, false));
		assertTrue(shadowOf(notification.contentIntent).getSavedIntent().getBooleanExtra(StringConstants.PUT_EX_IS_ADMIN, false));
	}

	@Test
	public void automatedPushWithoutIdIsStoredUnderGeneratedId() throws Exception {
		// Seeds the last message id 42 and the automated counter 3: the push gets AUTOMSG_
		// followed by 42 and the counter raised to 4, that is AUTOMSG_424, which also becomes the
		// last message id.
		prefs().setStringValue(StringConstants.PREF_LAST_MESSAGE_ID, "42");
		prefs().setIntValue(WSConstant.PRM_LAST_AUTOMETED_MESSAGE_ID, 3);
		Notification notification = push("123", "{\"body\":\"Come back\",\"subject\":\"Miss you\",\"inbox_app_name\":\"Demo\",\"owner\":\"4\"}");

		JSONArray messages = new JSONArray(prefs().getStringValue(StringConstants.PREF_MESSAGES));
		assertEquals(1, messages.length());
		JSONObject message = messages.getJSONObject(0);
		assertEquals("AUTOMSG_424", message.getString("id"));
		assertEquals("Come back", message.getString("body"));
		assertEquals("AUTOMSG_424", prefs().getStringValue(StringConstants.PREF_LAST_MESSAGE_ID));
		assertEquals(4, prefs().getIntValue(WSConstant.PRM_LAST_AUTOMETED_MESSAGE_ID));
		// inbox_app_name supplies the title when app_name is absent.
		assertEquals("Demo", text(notification, Notification.EXTRA_TITLE));
	}

	@Test
	public void tappingNotificationOpensInboxOnPushedMessage() throws Exception {
		register("demo-app");
		// affiliate_msg_id 2 names the stored message the tap should open.
		Notification notification = push("123", "{\"body\":\"Sale\",\"app_name\":\"Demo Shop\",\"affiliate_msg_id\":\"2\",\"owner\":\"1\"}");

		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		NotificationActivity target = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
		// NotificationActivity finishes at once; the intent it started is then replayed to build
		// the inbox, which must show message 2, Spring sale.
		assertTrue(target.isFinishing());
		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, shadowOf(target).getNextStartedActivity()).setup().get();
		waitFor(() -> lastRequest("markasread") != null);
		assertEquals("Spring sale", header(inbox));
	}
}
