package com.norlavex.platform.utils;

/**
 * development related constants configuration items
 * 
 */
public class AGPDevelopConstants {

	/**
	 * This value is built into the log tag of AGPDebugUtil, so changing it changes every log
	 * line's tag.
	 */
	public static final String SDK_VERSION = "3.2.14";
	
	// channel public key
	public static final String META_CHANNEL_GOOGLE_PUBLIC_KEY = "CHANNEL_GOOGLE_PUBLIC_KEY";
	// onestore application id
	public static final String META_CHANNEL_ONESTORE_APP_ID = "CHANNEL_ONESTORE_APP_ID";
	
}
