package com.norlavex.socialization.components;

/**
 * Sharing configuration constants
 *  
 */
public class AGSGlobal {

	/********** related tags for sharing **********/
	// share mode
	public static final int MODE_SHARE_SDK = 0;
	/**
	 * The constant name contains a non-ASCII Roman numeral character, so callers must spell it
	 * exactly.
	 */
	public static final int MODE_SHARE_ARMED_WARRIORS_Ⅱ = 1;
	// share type
	public static final int TYPE_SHARE_WX = 1;
	public static final int TYPE_SHARE_WB = 2;
	public static final int TYPE_SHARE_FB = 3;
	public static final int TYPE_SHARE_LN = 4;
	public static final int TYPE_SHARE_TW = 5;
	public static final int TYPE_SHARE_NV = 6;
	public static final int TYPE_SHARE_QQ = 7;

	/********** related placeholders **********/
	// channel public key
	public static final String META_CHANNEL_GOOGLE_PUBLIC_KEY = "CHANNEL_GOOGLE_PUBLIC_KEY";
	// onestore application id
	public static final String META_CHANNEL_ONESTORE_APP_ID = "CHANNEL_ONESTORE_APP_ID";
	
	public enum AGSOperationCode {
		None, SubmitStart, SubmitAgain, SubmitSuccess, SubmitCancel, SubmitFailed
	}
}
