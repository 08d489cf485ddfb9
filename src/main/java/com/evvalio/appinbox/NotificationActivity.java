/*
 * Forwards a notification tap to InboxActivity with the same extras, then closes itself.
 */
package com.evvalio.appinbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The notification's tap target: opens the inbox on the pushed message.
 */
public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent inbox = new Intent(this, InboxActivity.class);
		// Copying every extra carries the pushed message's id, so the inbox opens on that message.
		inbox.putExtras(getIntent());
		startActivity(inbox);
		finish();
	}
}
