/*
 * Holds shared string keys, a notification id and tag, and the overlay image file name as fixed
 * values for the rest of the app.
 */
package com.pridalix.andlekim;

public class Constants {
	public static final String PREF_KEY_LAST_ADVIEW = "com.pridalix.andlekim.PREF_KEY_LAST_ADVIEW";
	public static final String PREF_KEY_LAST_ADVIEW_TIME = "com.pridalix.andlekim.PREF_KEY_LAST_ADVIEW_TIME";
	public static final String PREF_KEY_MY_INFO = "com.pridalix.andlekim.PREF_KEY_MY_INFO";
	public static final String PREF_KEY_CURRENT_MODE = "com.pridalix.andlekim.PREF_KEY_CURRENT_MODE";
	public static final String ANDELKIM_BRODCAST_QUIT = "com.pridalix.andlekim.ANDELKIM_BRODCAST_QUIT";
	public static final String PREF_KEY_VERSION = "com.pridalix.andlekim.PREF_KEY_VERSION";

	public static final int ANDLEKIM_NOTIFICATION_ID = 0x4545;
	public static final String ANDLEKIM_NOTIFICATION_TAG = "ANDLEKIM_NOTI_TAG";
	
	/**
	 * Starts with a slash because ServiceActivity appends it directly to the external cache
	 * directory path to build the saved image's full path.
	 */
	public static final String ANDLEKIM_FILE_NAME = "/andlekim_image.png"; 


}
