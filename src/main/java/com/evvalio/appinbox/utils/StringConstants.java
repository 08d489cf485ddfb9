/*
 * Shared keys and values: preference keys, intent extra names, a broadcast action, colors and the
 * SDK identity sent with requests. Most are public static but not final, so any code can reassign
 * them.
 */
package com.evvalio.appinbox.utils;

public class StringConstants {

	public static String SHRD_PREF_ID = "AppInBox";
	public static String PREF_USER_ID = "user_id";
	public static String PREF_LAST_MESSAGE_ID = "last_message_id";
	public static String PREF_UNREAD_COUNT = "unread_count";
	public static boolean HAS_ANDROID_AD_ID = false;
	public static String PREF_MESSAGES = "messages";
	public static String PREF_NEW_INSTALL = "new_install";
	public static String PREF_GCM_KEY = "gcm_key";
	public static String PREF_ANDROID_AD_ID = "android_ad_id";
	/**
	 * While this preference is true, AppInBoxWS sends no requests at all.
	 */
	public static String PREF_OPT_OUT = "is_opt_out";
	public static String PREF_NOTIFICATION="notification";
	/**
	 * Set to true whenever an admin-owned push arrives.
	 */
	public static String PREF_NOTIFICATION_SET="is_notification";
	/**
	 * Added as sdk_version and sdk_type to each request AppInBoxWS sends.
	 */
	public static String SDK_VERSION = "2.2";
	public static String SDK_NAME = "APPINBOX";
	public static String SDK_TYPE = "Android";

	public static boolean IS_REWARDBOX_SDK = false;

	public static final String BC_EVENT_UPDATE_READ_COUNT = "com.everbadge.appinbox.update.read_count";

	public static String ENC_UTF_8 = "utf-8";
	public static String MIME_TEXT_HTML = "text/html";
	
	public static final String COLOR_EFEFEF = "#efefef";
	public static final String COLOR_77C5DD = "#77c5dd";
	public static final String BOTTOM_BACK_COLOR = "#333333";
	public static final String BOTTOM_VIEW_TEXT_COLOR = "#ffffff";
	public static final String WEBVIEW_BACKGROUND_COLOR = "#d3d6db";

	public static final String HORIZONTAL_DEVIDER_COLOR = "#d7d7d7";


	public static final String PREF_IS_FORM_NOTIFICATION = "isFromNotivication";

	public static String PREF_EB_API_KEY = "eb_api_key";
	public static String PREF_CACHED_ADS = "cached_ads";
    public static String PREF_APP_CATEGORY_ID = "app_category_id";
    public static String PREF_CONTENT_RATING = "content_rating";

	/**
	 * Extras put on the notification tap intent that opens NotificationActivity.
	 */
	public static final String PUT_EX_MESSAGE_ID = "put_ex_message_id";
	public static final String PUT_EX_IS_ADMIN = "is_admin";
	public static final String PUT_EX_UNREAD_COUNT = "unread_count";
}
