/*
 * Static JNI bridge in which every method except setPrint is native and is implemented in the
 * library loaded when the class initialises. Callers push session and device settings through the
 * set methods and start account or payment requests through the void request methods, then read
 * outcomes through the getters. The payment screens read getPassportRequestType,
 * getPassportResponse, getPassportMessage and getPayResult after a broadcast arrives.
 */
package com.norlavex.platform.natives;

public class NativeManager {
	static {
		// Runs on first use of the class, so the first call to any method here loads the library;
		// if loading fails, the UnsatisfiedLinkError escapes class initialisation and later uses
		// of the class fail too.
		System.loadLibrary("eglssdk");
	}

	public static native void init();

	/**
	 * No result returns here; the Alipay screen's receiver reads the outcome with the passport
	 * getters after a broadcast.
	 */
	public static native void aliPay(String eglsAccount, String productId,
			String amount, String extraData);

	public static native void aliPayWeb(String eglsAccount, String productId,
			String amount, String extraData);

	public static native void bindLoginQuick(String account, String password);

	public static native void bindMail(String mail, String resetCode,
			String resetPassword);

	public static native void bindMobile(String mobile, String authCode,
			String resetPassword);

	public static native void bindThird(String channel, String sessionData);

	public static native void cardPay(String card, String vendor,
			String password, String productId, String amount, String url,
			String extraData);

	public static native void changePassword(String account, String password);

	public static native void destroy();

	public static native void gashPay(String productId, String amount,
			String url, String game, String card, String type);

	public static native void googlePay(String eglsAccount, String productId,
			String amount, String appId);

	public static native void oneStorePay(String eglsAccount, String productId,
			String amount, String appId);

	public static native String getAccountDeviceId();

	public static native String getAccountMail();

	public static native String getAccountMobile();

	public static native String getAccountRegisterTime();

	public static native String getLoginGameName();

	public static native String getLoginPassportAccount();

	public static native String getLoginPassportAccountId();

	public static native String getLoginToken();

	public static native int getPassportLoginType();

	public static native String getPassportMessage();

	/**
	 * The payment receivers compare this value with ApiRequest ordinals to tell which request a
	 * broadcast answers.
	 */
	public static native int getPassportRequestType();

	public static native String getPassportUrl();

	/**
	 * The payment receivers treat 0 as success and otherwise show getPassportMessage in a toast.
	 */
	public static native int getPassportResponse();

	public static native String getQueryPayResult();

	/**
	 * The native Alipay screen passes this result to the Alipay SDK as order info; the web flow
	 * opens it as a page URL.
	 */
	public static native String getPayResult();

	public static native void login(String account, String password);

	public static native void loginQuick();

	public static native void loginThird(String channel, String sessionData,
			String extraData);

	public static native void myCardPay(String card, String vendor,
			String password, String productId, String amount, String url,
			String extraData);

	public static native void queryAccount();

	public static native void queryPay();

	public static native void registerAccount(String account, String password);

	public static native void registerMail(String mail,
			String authCode, String password);

	public static native void registerMobile(String mobile, String authCode,
			String password);

	public static native void requestPolicy(String type);

	public static native void resetPasswordMail(String mail, String data);

	public static native int run();

	public static native void sendMailAuthCode(String eglsAccount);

	public static native void sendMailRegisterAuthCode(String mail);

	public static native void sendMobileAuthCode(String eglsAccount);

	public static native void sendMobileRegisterAuthCode(String mobile);

	public static native void sendPasswordResetAuthCode(String account,
			String mail);

	public static native void setAdid(String adid);

	public static native void setAppId(String appId);

	public static native void setChannel(String channel);

	public static native void setGame(String game);

	public static native void setLevel(String level);

	public static native void setLocale(String locale);

	public static native void setMacAddress(String macAddress);

	public static native void setPackageName(String packageName);

	public static native void setPassportUrl(String passportUrl);

	public static native void setPayAppId(String payurl);

	public static native void setPayExtra(String payExtra);

	public static native void setPlatformDevice(String platformDevice);

	public static native void setPlatformVersion(String platformVersion);

	/**
	 * Concatenating with an empty string turns both primitives into text, so the native side
	 * receives strings such as "true" and "3".
	 */
	public static void setPrint(boolean showLog, int level) {
		setShowLog(showLog + "", level + "");
	}

	public static native void setRoleId(String roleId);

	public static native void setSdkVersion(String sdkVersion);

	/**
	 * Reached only through setPrint, which supplies both values already converted to strings.
	 */
	private static native void setShowLog(String showLog, String level);

	public static native void setSubgame(String subgame);

	public static native void setUdid(String udid);

	public static native void setUid(String uid);

	public static native void setVersion(String version);

	public static native void setVipLevel(String vipLevel);

	public static native void setWifi(String wifi);

	/**
	 * The payment screens check this before starting a payment; when it returns false, tapping the
	 * pay button does nothing.
	 */
	public static native boolean isLogin();
}
