/*
 * Builds the settings screen in code: a header and two switches whose starting states come from
 * the SDK preferences. Turning a switch stores the new choice locally and reports it to the web
 * service with the stored user id. The server's answer is ignored, so a failed request leaves the
 * local and remote state apart.
 */
package com.evvalio.appinbox;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.AppInBoxWS;
import com.evvalio.appinbox.utils.BooleanUtils;
import com.evvalio.appinbox.utils.Dim;
import com.evvalio.appinbox.utils.I18N;
import com.evvalio.appinbox.utils.StringConstants;
import com.evvalio.appinbox.utils.WSConstant;

/**
 * Opened from the menus: whether the user receives messages at all, and notifications.
 */
public class SettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout llMain = new LinearLayout(this);
		llMain.setOrientation(LinearLayout.VERTICAL);
		llMain.setBackgroundColor(Color.parseColor(StringConstants.COLOR_EFEFEF));

		TextView txtHeader = new TextView(this);
		txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(36, this));
		txtHeader.setTextColor(Color.parseColor(StringConstants.BOTTOM_VIEW_TEXT_COLOR));
		txtHeader.setBackgroundColor(Color.parseColor(StringConstants.BOTTOM_BACK_COLOR));
		txtHeader.setPadding(Dim.getDp(10, this), Dim.getDp(12, this), Dim.getDp(10, this), Dim.getDp(12, this));
		txtHeader.setText(I18N.l("settings_option"));
		llMain.addView(txtHeader);

		final AIBSharedPreference preference = AIBSharedPreference.getInstance(this);

		// The switch shows the inverse of the opt-out flag; with no flag stored it starts on.
		Switch swReceive = addSwitch(llMain, I18N.l("receive_messages_option"), !preference.getBooleanValue(StringConstants.PREF_OPT_OUT, false));
		swReceive.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// AppInBoxWS sends nothing while opted out, so the opt-out goes out before the
				// flag is stored and the opt-in after the flag is cleared.
				if (isChecked) {
					preference.setBooleanValue(StringConstants.PREF_OPT_OUT, false);
					post(WSConstant.WS_URL_RESET_OPTOUT, userParams());
				} else {
					post(WSConstant.WS_URL_OPTOUT, userParams());
					preference.setBooleanValue(StringConstants.PREF_OPT_OUT, true);
				}
			}

		});

		// Notifications default to on when the preference has never been written.
		Switch swNotification = addSwitch(llMain, I18N.l("notifications_option"), preference.getBooleanValue(StringConstants.PREF_NOTIFICATION, true));
		swNotification.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stored before the post, so the local choice holds even if the request fails; the
				// server gets 1 for on and 0 for off.
				preference.setBooleanValue(StringConstants.PREF_NOTIFICATION, isChecked);
				RequestParams params = userParams();
				params.put(WSConstant.PRM_NOTIFICATION_PREFERENCE, String.valueOf(BooleanUtils.toInt(isChecked)));
				post(WSConstant.WS_URL_SAVE_NOTIFICATION_PREFERENCE, params);
			}

		});

		setContentView(llMain);
	}

	/**
	 * setChecked runs before the caller attaches its listener, so setting the starting state sends
	 * nothing to the server. Switches stack under the header in call order.
	 */
	private Switch addSwitch(LinearLayout parent, String text, boolean checked) {
		Switch sw = new Switch(this);
		sw.setText(text);
		sw.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(30, this));
		sw.setPadding(Dim.getDp(10, this), Dim.getDp(15, this), Dim.getDp(10, this), Dim.getDp(15, this));
		sw.setChecked(checked);
		parent.addView(sw);
		return sw;
	}

	/**
	 * A new params object is built per call, so the notification field added in one listener never
	 * reaches the other requests.
	 */
	private RequestParams userParams() {
		RequestParams params = new RequestParams();
		params.put(WSConstant.PRM_USER_ID, AIBSharedPreference.getInstance(this).getStringValue(StringConstants.PREF_USER_ID, null));
		return params;
	}

	private void post(String url, RequestParams params) {
		// An empty handler: the reply and any failure are dropped.
		AppInBoxWS.post(this, url, params, new AsyncHttpResponseHandler());
	}
}
