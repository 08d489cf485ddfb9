/*
 * Wire names for the inbox web service in three groups: endpoint paths, request parameter names,
 * and keys read from responses and push payloads. Several also serve as keys in locally stored
 * message records and preferences. Changing one of those values stops the code from finding data
 * saved under the old name.
 */
package com.evvalio.appinbox.utils;

public class WSConstant {

    // Ws Urls
    public static final String WS_DOMAIN = "";
    /**
     * Relative paths that AppInBoxWS appends directly to WS_BASE_URL; since the base already ends
     * in a slash, they need none of their own.
     */
    public static final String WS_URL_REG_USER = "registeruser";
    public static final String WS_URL_GET_UNREAD_COUNT = "get_unread_count";
    public static final String WS_URL_GET_MESSAGES = "get_messages";
    public static final String WS_URL_MARK_AS_READ = "markasread";
    public static final String WS_URL_REPLY_MESSAGE = "reply_message";
    public static final String WS_URL_USER_SESSIONS = "update_user_sessions";
    public static final String WS_URL_SAVE_ANDROID_AD_ID = "save_android_ad_id";
    public static final String WS_URL_OPTOUT = "set_opt_out";
    public static final String WS_URL_RESET_OPTOUT = "reset_opt_out";
    public static final String WS_URL_REWARD_BOX_DISPLAY_OFFER = "display_offer";
    public static final String WS_URL_DATA_POINT_CALL = "data_point_call";
    public static final String WS_URL_SAVE_NOTIFICATION_PREFERENCE = "save_notification_preference";

    // Ws Parameters
    public static final String PRM_APP_ID = "appid";
    public static final String PRM_USER_ID = "user_id";
    public static final String PRM_MESSAGE_ID = "message_id";
    public static final String PRM_BODY = "body";
    public static final String PRM_FNAME = "fname";
    public static final String PRM_LNAME = "lname";
    public static final String PRM_EMAIL = "email";
    public static final String PRM_DP_ID = "dp_id";
    public static final String PRM_DP_DETAIL1 = "detail1";
    public static final String PRM_DP_DETAIL2 = "detail2";
    public static final String PRM_DP_DETAIL3 = "detail3";
    public static final String PRM_DP_DETAIL4 = "detail4";
    public static final String PRM_DP_DETAIL5 = "detail5";
    public static final String PRM_DEV_SUB_ID_1 = "developer_sub_id1";
    public static final String PRM_DEV_SUB_ID_2 = "developer_sub_id2";
    public static final String PRM_DEV_SUB_ID_3 = "developer_sub_id3";
    public static final String PRM_GNEDER = "gender";
    public static final String PRM_AGE = "age";
    public static final String PRM_IP_ADDRESS = "ip_address";
    public static final String PRM_REGION = "region";
    public static final String PRM_CITY = "city";
    public static final String PRM_CARRIER = "carrier";
    public static final String PRM_ISO = "iso";
    public static final String PRM_DEVICE_ID = "device_id";
    public static final String PRM_DEVICE_IMEI = "device_imei";
    public static final String PRM_DEVICE_MODEL = "device_model";
    public static final String PRM_OWNER = "owner";
    public static final String PRM_NEW_INSTALL = "new_install";
    /**
     * Same string as StringConstants.PREF_LAST_MESSAGE_ID.
     */
    public static final String PRM_LAST_MESSAGE_ID = "last_message_id";
    /**
     * GcmMessageHandler uses this as a preference key for the automated-message counter, not as a
     * request parameter.
     */
    public static final String PRM_LAST_AUTOMETED_MESSAGE_ID = "last_autometed_message_id";
    public static final String PRM_DEVICE_LANGUAGE = "device_language";
    /**
     * Written with an empty value into each automated message stored locally.
     */
    public static final String PRM_ACCEPT_RESPONSE = "accept_response";
    public static final String PRM_DEVICE_OS_ID = "device_os_id";
    public static final String PRM_DEVICE_OS_VERSION = "device_os_version";
    public static final String PRM_DEVICE_ANDROID_ID = "device_android_id";
    public static final String PRM_DEVICE_MAC_ADDRESS = "device_mac_addr";
    public static final String PRM_DEVICE_MANUFACTURE = "device_manufacturer";
    public static final String PRM_DEVICE_IDFA = "device_idfa";
    /**
     * Same names that AppInBoxWS writes as literals when it adds the SDK fields to a request.
     */
    public static final String PRM_SDK_VERSION = "sdk_version";
    public static final String PRM_SDK_TYPE = "sdk_type";
    public static final String PRM_DEVICE_ANDROID_AD_ID = "android_ad_id";
    public static final String PRM_NOTIFICATION_PREFERENCE = "notification_preference";

    // Ws response keys
    public static final String WS_KEY_SUCCESS = "success";
    public static final String WS_KEY_USER_ID = "user_id";
    public static final String WS_KEY_MESSAGES = "messages";
    public static final String WS_KEY_UNREAD_COUNT = "unread_count";
    public static final String WS_KEY_GET_UNREAD_COUNT = "count";
    /**
     * In locally stored automated messages, "id" and "message_id" both receive the generated id.
     */
    public static final String WS_KEY_ID = "id";
    public static final String WS_KEY_MESSAGE_ID = "message_id";
    /**
     * In a push, "body" is read after "msg" and wins when both are present.
     */
    public static final String WS_KEY_BODY = "body";
    public static final String WS_KEY_SUBJECT = "subject";
    /**
     * Its value is compared with the MessageBy codes; ADMIN and AUTOMETED owners change how a push
     * is handled.
     */
    public static final String WS_KEY_OWNER = "owner";
    /**
     * When an automated push lacks this key, the handler generates its own id.
     */
    public static final String WS_KEY_AFFILIATE_MSG_ID = "affiliate_msg_id";
    /**
     * WS_KEY_FROM and WS_KEY_APP_NAME are the same key. A push's app_name becomes the notification
     * title, and locally stored automated messages put the inbox_app_name value under it.
     */
    public static final String WS_KEY_FROM = "app_name";
    public static final String WS_KEY_APP_NAME = "app_name";
    /**
     * For automated pushes that are stored locally, this value also replaces the notification
     * title.
     */
    public static final String WS_KEY_INBOX_APP_NAME = "inbox_app_name";
    public static final String WS_KEY_MESSAGE = "message";
    public static final String WS_KEY_ERROR_MESSAGE = "error_message";
    /**
     * Stored as false for locally created automated messages.
     */
    public static final String WS_KEY_IS_READ = "is_read";
    public static final String WS_KEY_MSG = "msg";
    /**
     * Same name as the bundle extra whose JSON string the push handler parses.
     */
    public static final String WS_KEY_DATA = "data";
    public static final String WS_KEY_PRICING_PLAN = "pricing_plan";
    public static final String WS_EB_API_KEY = "everbadge_api_key";
    public static final String WS_APP_CATEGORY_ID = "app_category_id";
    public static final String WS_CONTENT_RATING = "content_rating";


}
