/*
 * Reports the Android release string and the country of the current resource locale.
 */
package com.evvalio.appinbox.model;

import android.content.Context;
import android.os.Build;

/**
 * What the suggested-apps request says of the device.
 */
public class DeviceInfo {

	private Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	public String getDeviceOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getIso2Code() {
		// An empty string when the locale carries no country.
		return context.getResources().getConfiguration().locale.getCountry();
	}
}
