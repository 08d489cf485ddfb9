/*
 * Turns GCM pushes into system notifications that open NotificationActivity. onMessageReceived
 * does several things in turn. It broadcasts the badge and reads text, title, owner and message id
 * from the JSON in the bundle's "data" extra. For admin pushes it swaps the text for a localized
 * default. Automated pushes that lack an id get a generated one and are added to the message list
 * kept in shared preferences. It then calls generateNotification, which keys both the tap intent
 * and the notification by the current time in seconds.
 */
package com.evvalio.appinbox.service;

import static com.evvalio.appinbox.utils.WSConstant.PRM_ACCEPT_RESPONSE;
import static com.evvalio.appinbox.utils.WSConstant.PRM_LAST_AUTOMETED_MESSAGE_ID;
import static com.evvalio.appinbox.utils.WSConstant.WS_KEY_AFFILIATE_MSG_ID;
import static com.evvalio.appinbox.utils.WSConstant.WS_KEY_APP_NAME;
import static com.evvalio.appinbox.utils.WSConstant.WS_KEY_BODY;
import static com.evvalio.appinbox.utils.WSConstant.WS_KEY_FROM;
import static com.evvalio.appinbox.utils.WSConstant.WS_KEY_ID;
import static com.evvalio.appinbox.utils.WSConstant.WS_KEY_INBOX_APP_NAME;
import static com.evvalio.appinbox.utils.WSConstant.WS_KEY_IS_READ;
import static com.evvalio.appinbox.utils.WSConstant.WS_KEY_MESSAGE_ID;
import static com.evvalio.appinbox.utils.WSConstant.WS_KEY_MSG;
import static com.evvalio.appinbox.utils.WSConstant.WS_KEY_OWNER;
import static com.evvalio.appinbox.utils.WSConstant.WS_KEY_SUBJECT;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.evvalio.appinbox.NotificationActivity;
import com.evvalio.appinbox.model.MessageBy;
import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.I18N;
import com.evvalio.appinbox.utils.StringConstants;
import com.evvalio.appinbox.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmMessageHandler extends GcmListenerService {

	public static final int MESSAGE_NOTIFICATION_ID = 435345;

	@Override
	public void onMessageReceived(String from, Bundle data) {
		// Empty bundles and pushes from "google.com/iid" are dropped: no broadcast, no stored
		// message and no notification.
		if (!data.isEmpty() && !"google.com/iid".equals(from)) {
			Context context = getBaseContext();
			// Read from the bundle rather than from the JSON, so the unread broadcast still goes
			// out if the payload later fails to parse.
			String badge = data.getString("badge");
			Utility.sendMessageUnreadBroadcast(badge, context);

			// Fallbacks for when keys are missing or parsing fails: blank text and title, and a
			// null message id in the tap intent.
			String msg = "";
			String title = "";
			String msgId = null;
			String subject = null;
			String app_name = null;
			boolean isAdmin = false;

			try {

				// A missing "data" extra parses as an empty object, so every has() check fails.
				// Malformed JSON throws, jumps to the empty catch and skips all later reads.
				JSONObject message_data = new JSONObject(data.getString("data", "{}"));
				if (message_data.has(WS_KEY_MSG))
					msg = message_data.getString(WS_KEY_MSG);
				if (message_data.has(WS_KEY_APP_NAME))
					title = message_data.getString(WS_KEY_APP_NAME);
				if (message_data.has(WS_KEY_AFFILIATE_MSG_ID))
					msgId = message_data.getString(WS_KEY_AFFILIATE_MSG_ID);
				if (message_data.has(WS_KEY_INBOX_APP_NAME))
					app_name = message_data.getString(WS_KEY_INBOX_APP_NAME);
				if (message_data.has(WS_KEY_SUBJECT))
					subject = message_data.getString(WS_KEY_SUBJECT);
				// Read after "msg", so "body" is the text shown when both keys are present.
				if (message_data.has(WS_KEY_BODY))
					msg = message_data.getString(WS_KEY_BODY);

				if (message_data.has(WS_KEY_OWNER)){
					String messageBy = message_data.getString(WS_KEY_OWNER);

					// Admin payload text is discarded: the notification shows the localized
					// "default_new_message" string followed by the app's label, and isAdmin is
					// passed on into the tap intent.
					if (messageBy.equals(MessageBy.ADMIN)) {
						AIBSharedPreference.getInstance(context).setBooleanValue(StringConstants.PREF_NOTIFICATION_SET, true);
						msg = I18N.l("default_new_message") + " " + context.getString(context.getApplicationInfo().labelRes);
						isAdmin = true;
					}

					// Automated messages without an id are stored locally under a generated id
					if (messageBy.equals(MessageBy.AUTOMETED)) {
						if (msgId == null) {
							String lastMsgId = AIBSharedPreference.getInstance(context).getStringValue(StringConstants.PREF_LAST_MESSAGE_ID);
							int lastAutometedId = AIBSharedPreference.getInstance(context).getIntValue(PRM_LAST_AUTOMETED_MESSAGE_ID);
							// Example: a stored last message id "57" and counter 3 give
							// "AUTOMSG_574". Because that id is saved back as the last message id
							// below, the next generated one is "AUTOMSG_AUTOMSG_5745".
							msgId = "AUTOMSG_" + lastMsgId + (lastAutometedId + 1);
							// The counter is saved before the stored list is parsed, so a parse
							// failure below still uses up this number.
							AIBSharedPreference.getInstance(context).setIntValue(PRM_LAST_AUTOMETED_MESSAGE_ID, lastAutometedId + 1);

							String sMessages = AIBSharedPreference.getInstance(context).getStringValue(StringConstants.PREF_MESSAGES, "[]");

							JSONArray messages = new JSONArray(sMessages);

							// The record repeats the generated id under "id", "msg_id" and
							// "message_id". It leaves both timestamps and accept_response empty
							// and starts unread.
							JSONObject newMessage = new JSONObject();
							newMessage.put(WS_KEY_ID, msgId);
							newMessage.put(WS_KEY_BODY, msg);
							newMessage.put(WS_KEY_SUBJECT, subject);
							newMessage.put(WS_KEY_OWNER, messageBy);
							newMessage.put("msg_id", msgId);
							newMessage.put(WS_KEY_MESSAGE_ID, msgId);
							newMessage.put("last_updated", "");
							newMessage.put("date_created", "");
							newMessage.put(WS_KEY_IS_READ, false);
							newMessage.put(WS_KEY_FROM, app_name);
							newMessage.put(PRM_ACCEPT_RESPONSE, "");

							// The notification title becomes the inbox_app_name value, replacing
							// any app_name read earlier; it is null when the payload has no
							// inbox_app_name.
							title = app_name;
							Log.e("created message", newMessage.toString());

							if (Utility.hasMessage(messages, newMessage.getString(WS_KEY_ID)) == false)
								messages.put(newMessage);

							AIBSharedPreference.getInstance(context).setStringValue(StringConstants.PREF_LAST_MESSAGE_ID, msgId);
							AIBSharedPreference.getInstance(context).setStringValue(StringConstants.PREF_MESSAGES, messages.toString());
						}
					}
				}


			} catch (JSONException e) {

			}
			// Runs whether or not parsing succeeded and for every owner, so each accepted push
			// produces a notification, possibly with empty text.
			generateNotification(context, msg, title, msgId, isAdmin);
		}
	}

	/**
	 * Posts a notification whose tap opens NotificationActivity with the message id, the admin
	 * flag and a fromNotification marker. The time in seconds serves as both the PendingIntent
	 * request code and the notification id. So a later push in the same second replaces the
	 * earlier notification.
	 */
	@SuppressWarnings("deprecation")
	private static void generateNotification(Context context, String message, String title, String msgId, boolean isAdmin) {

		int icon = context.getApplicationInfo().icon;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, NotificationActivity.class);

		notificationIntent.putExtra(StringConstants.PUT_EX_MESSAGE_ID, msgId);
		notificationIntent.putExtra(StringConstants.PUT_EX_IS_ADMIN, isAdmin);
		notificationIntent.putExtra("fromNotification", true);
		notificationIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_ONE_SHOT lets the tap intent fire only once; FLAG_UPDATE_CURRENT gives a push in the
		// same second its own message id.
		PendingIntent intent = PendingIntent.getActivity(context, (int) (when / 1000), notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			notification = new Notification(icon, message, when);
			notification.setLatestEventInfo(context, title, message, intent);
		} else {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setContentIntent(intent).setWhen(when).setContentTitle(title).setContentText(message).setSmallIcon(icon).setAutoCancel(true);
			notification = builder.build();

		}
		// These flags and defaults are applied after either branch, so both paths get auto-cancel,
		// the default sound and vibration, and a yellow light.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.ledARGB = Color.YELLOW;
		// Example: when = 1,700,000,123,456 ms gives id 1,700,000,123, the same value used as the
		// request code above.
		notificationManager.notify((int) (when / 1000), notification);
	}


}
