/*
 * Looks texts up by key in a fixed English table that is filled once when the class loads.
 */
package com.evvalio.appinbox.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's texts, in English.
 */
public class I18N {

	private static final Map<String, String> TEXTS = new HashMap<String, String>();

	static {
		// Tests find menu rows and toasts by these English strings, such as Delete and Message
		// deleted, so editing a value breaks them.
		TEXTS.put("ad_feedback", "Ad feedback");
		TEXTS.put("close_option", "Close");
		TEXTS.put("default_new_message", "You have a new message from");
		TEXTS.put("delete_option", "Delete");
		TEXTS.put("delete_toast", "Message deleted");
		TEXTS.put("inbox_unavailable", "Inbox is unavailable");
		TEXTS.put("next_button", "Next");
		TEXTS.put("previous_button", "Previous");
		TEXTS.put("privacypolicy_option", "Privacy policy");
		TEXTS.put("reply_option", "Reply");
		TEXTS.put("settings_option", "Settings");
		TEXTS.put("share_option", "Share");
		TEXTS.put("receive_messages_option", "Receive messages");
		TEXTS.put("notifications_option", "Notifications");
	}

	public static String l(String key) {
		// A key missing from the table returns null, and keys must match exactly, case included.
		return TEXTS.get(key);
	}
}
