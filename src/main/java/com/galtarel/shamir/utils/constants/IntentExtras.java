/*
 * Gives each Intent extra a single key string, shared by the screen that puts a value and the one
 * that reads it. Keys are matched by exact text, and a get*Extra call with a key nobody put
 * returns null or its default. A mismatch therefore shows up as missing data rather than as an
 * error.
 */
package com.galtarel.shamir.utils.constants;

public class IntentExtras {
	
	// Extras Names
	public static final String MAX_LENGTH = "maxChars";
	public static final String LORVIVEL_EVENT_ID = "lorvivelEventId";


	public static final String TITLE = "title";

    public static final String IS_FROM_MAIN_ACTIVITY = "isFromMainActivity";

    public static final String IS_FROM_WIFI_NOTIFICATION = "isFromWifiNotification";

    public static final String IS_FROM_GPS_NOTIFICATION = "isFromGpsNotification";

    public static final String POSITION = "position";

    public static final String COUNTRY_CODE = "countryCode";

	public static final String WHERE_FROM = "whereFrom";

	public static final String PAGE_TO_OPEN = "pageToOpen";
	public static final String IS_FROM_REPORT_ACTIVITY = "isFromReportActivity";
	public static final String IS_FROM_REPORT_NOTIFICATION = "isFromReportNotification";
	public static final String BOOK_NOW_PAGE = "bookNowPage";
	public static final String REPORT_PAGE = "reportPage";

	public static final String URL = "url";
	public static final String CALLBACK = "callback";
	/**
	 * These two values are lowercase and underscore-separated, unlike the camelCase keys around
	 * them.
	 */
	public static final String PUSH_INTENT_FILTER_SCHEDULE_EXPERT_ACTIVITY = "push_intent_filter_schedule_expert_activity";
	public static final String PUSH_INTENT_FILTER_FIND_STORE_ACTIVITY = "push_intent_filter_find_store_activity";

	public static final String LORVIVEL_USER_ID = "lorvivelUserId";
	public static final String LORVIVEL_EVENT_NAME = "lorvivelEventName";
	public static final String LORVIVEL_TIME_STAMP = "lorvivelTimeStamp";


	public static final String IS_UNLIMITED_LENGTH = "isUnlimitedLength";
	public static final String EDIT_TEXT_INPUT_TYPE = "inputType";
	public static final String EDIT_TEXT_RESULT = "editTextResult";
	public static final String IS_NEED_TO_SEND_PHONE_ONLY = "isNeedToSendPhoneOnly";
	public static final String HINT = "hint";
	public static final String CURRENT_LOCATION_UPDATE = "locationUpdate";
	public static final String TYPE = "type";

}
