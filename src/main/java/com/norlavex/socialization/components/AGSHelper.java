/*
 * Reads each share platform's app keys from the app's manifest meta-data, checks them, and hands
 * the share request to that platform's helper. openShare packs the share values into a Bundle and
 * starts AGSShareActivity. Each per-platform method initializes its helper with the keys it read,
 * then picks a text, image or web-page share from which of content, file path and URL are
 * non-null. The getStatus methods run the same key checks without sharing anything. The callbacks
 * and open flags are static, process-wide state; the setOpen setters return the singleton so calls
 * can chain, as AGSManager.setVisibleShareChannel does.
 */
package com.norlavex.socialization.components;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.norlavex.socialization.facebook.AGSFacebookHelper;
import com.norlavex.socialization.interfaces.OnAGSDataSubmitCallback;
import com.norlavex.socialization.interfaces.OnAGSShareCallback;
import com.norlavex.socialization.line.AGSLineHelper;
import com.norlavex.socialization.naver.AGSNaverHelper;
import com.norlavex.socialization.performance.AGSShareActivity;
import com.norlavex.socialization.sina.AGSWeiboHelper;
import com.norlavex.socialization.tencent.AGSTencentHelper;
import com.norlavex.socialization.twitter.AGSTwitterHelper;
import com.norlavex.socialization.utils.AGSDebugUtil;
import com.norlavex.socialization.utils.AGSResUtil;
import com.norlavex.socialization.wechat.AGSWeChatHelper;

import java.io.File;

/**
 * 分享，數據上傳<br/>
 * Share.
 */
public class AGSHelper {

	/**
	 * Static, so the last callback passed to setOnAGSShareCallback replaces any earlier one for
	 * every caller; it stays null until set.
	 */
	public static OnAGSShareCallback onAGSShareCallback = null;
	public static OnAGSDataSubmitCallback onAGSDataSubmitCallback = null;

	/**
	 * Channel visibility flags, each false until a setOpen setter changes it; being static they
	 * keep their values for the life of the process.
	 */
	private static boolean isOpenWechatShare = false;
	private static boolean isOpenQQShare = false;
	private static boolean isOpenWeiboShare = false;
	private static boolean isOpenFacebookShare = false;
	private static boolean isOpenLineShare = false;
	private static boolean isOpenTwitterShare = false;
	private static boolean isOpenNaverCafeShare = false;

	/**
	 * Created lazily by getInstance; because the constructor is private, every instance-method
	 * call has gone through getInstance, so the setters' return of this field is non-null.
	 */
	private static AGSHelper instance = null;

	private AGSHelper() {
	}

	/**
	 * Synchronized so two threads making the first call cannot each build a separate instance.
	 */
	public static synchronized AGSHelper getInstance() {
		if (instance == null) {
			instance = new AGSHelper();
		}
		return instance;
	}

	public void setOnAGSShareCallback(OnAGSShareCallback onAGSShareCallback) {
		AGSHelper.onAGSShareCallback = onAGSShareCallback;
	}

	public void setOnAGSDataSubmitCallback(OnAGSDataSubmitCallback onAGSDataSubmitCallback) {
		AGSHelper.onAGSDataSubmitCallback = onAGSDataSubmitCallback;
	}

	public void openShare(Activity activity, String contentTitle, String contentText, String contentAddress, String contentUrl) {
		// A non-empty path that does not name an existing regular file (missing, or a directory)
		// is replaced by null before bundling; e.g. an absent "/sdcard/a.png" becomes a null
		// "fileAddress". Null and empty paths are passed through unchanged.
		if (contentAddress != null && contentAddress.length() > 0) {
			File file = new File(contentAddress);
			if (!(file.exists() && file.isFile())) {
				contentAddress = null;
				AGSDebugUtil.logErrorPrint("AGSHelper - openShare():can not find file");
			}
		}
		Bundle bundle = new Bundle();
		bundle.putString("title", contentTitle);
		bundle.putString("content", contentText);
		bundle.putString("fileAddress", contentAddress);
		bundle.putString("contentUrl", contentUrl);

		// The four values travel as extras under the keys "title", "content", "fileAddress" and
		// "contentUrl"; renaming a key changes the extra name the started activity receives.
		Intent intent = new Intent(activity, AGSShareActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	public void wxShare(Activity activity, String title, String content, String filePath, String url, boolean isTimelineCb) {
		AGSDebugUtil.logPrint("wxShare():title = " + title);
		AGSDebugUtil.logPrint("wxShare():content = " + content);
		AGSDebugUtil.logPrint("wxShare():filePath = " + filePath);
		AGSDebugUtil.logPrint("wxShare():url = " + url);
		AGSDebugUtil.logPrint("wxShare():isTimelineCb = " + isTimelineCb);

		try {
			// GET_META_DATA is required for metaData to be filled in; the lookup is for this app's
			// own package.
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			String appId = appInfo.metaData.getString("wx_app_id");

			// A missing or empty wx_app_id shows the init-fail toast and leaves the WeChat helper
			// untouched.
			if (appId == null || appId.length() <= 0) {
				Toast.makeText(activity, activity.getString(AGSResUtil.getStringId(activity, "egls_share_wx_init_fail")), Toast.LENGTH_SHORT).show();
			} else {
				// The helper is initialized with the app id on each call, before the installed
				// check runs.
				AGSWeChatHelper.getInstance().initIWXAPI(activity, appId);
				if (AGSWeChatHelper.getInstance().isInstalled()) {
					// Branches are tried in order: content alone gives a text share; a file with
					// no URL gives an image share; any URL gives a web-page share carrying title,
					// content and file. With content, file and URL all null, nothing is shared and
					// no toast appears.
					if (content != null && filePath == null && url == null) {
						AGSWeChatHelper.getInstance().wxShareText(content, isTimelineCb);
					} else if (filePath != null && url == null) {
						AGSWeChatHelper.getInstance().wxShareImage(filePath, isTimelineCb, true);
					} else if (url != null) {
						AGSWeChatHelper.getInstance().wxShareWebPage(activity, title, content, filePath, url, isTimelineCb);
					}
				} else {
					Toast.makeText(activity, activity.getString(AGSResUtil.getStringId(activity, "egls_share_wx_uninstalled")), Toast.LENGTH_SHORT).show();
				}
			}
		} catch (NameNotFoundException e) {
			// Only a package-lookup failure is caught here; it is printed and the user sees
			// nothing.
			e.printStackTrace();
		}
	}

	public void qqShare(Activity activity, String title, String content, String filePath, String url) {
		AGSDebugUtil.logPrint("qqShare():title = " + title);
		AGSDebugUtil.logPrint("qqShare():content = " + content);
		AGSDebugUtil.logPrint("qqShare():filePath = " + filePath);
		AGSDebugUtil.logPrint("qqShare():url = " + url);
		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			String appId = appInfo.metaData.getString("qq_app_id");
			// TextUtils.isEmpty treats both null and "" as a missing app id.
			if (TextUtils.isEmpty(appId)) {
				Toast.makeText(activity, activity.getString(AGSResUtil.getStringId(activity, "egls_share_qq_init_fail")), Toast.LENGTH_SHORT).show();
			} else {
				// Unlike the WeChat, Weibo and Facebook paths, there is no installed check before
				// sharing.
				AGSTencentHelper.getInstance().initTencent(activity, appId);
				// QQ chooses only on the file path: without a file it shares words (with the URL,
				// if any), with a file it shares an image plus title, content and URL.
				if (filePath == null) {
					AGSTencentHelper.getInstance().qqShareWords(activity, title, content, url);
				} else {
					AGSTencentHelper.getInstance().qqShareImage(activity, title, content, filePath, url);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void wbShare(Activity activity, String title, String content, String filePath, String url) {
		AGSDebugUtil.logPrint("wbShare():title = " + title);
		AGSDebugUtil.logPrint("wbShare():content = " + content);
		AGSDebugUtil.logPrint("wbShare():filePath = " + filePath);
		AGSDebugUtil.logPrint("wbShare():url = " + url);

		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			String appKey = appInfo.metaData.getString("wb_app_key");

			// A missing or empty wb_app_key shows the Weibo init-fail toast instead of
			// initializing the helper.
			if (appKey == null || appKey.length() <= 0) {
				Toast.makeText(activity, activity.getString(AGSResUtil.getStringId(activity, "egls_share_wb_init_fail")), Toast.LENGTH_SHORT).show();
			} else {
				AGSWeiboHelper.getInstance().initWBAPI(activity, appKey);
				if (AGSWeiboHelper.getInstance().isInstalled()) {
					// Same order as the WeChat path: content only, then file without URL, then any
					// URL.
					if (content != null && filePath == null && url == null) {
						AGSWeiboHelper.getInstance().wbShareText(activity, content);
					} else if (filePath != null && url == null) {
						AGSWeiboHelper.getInstance().wbShareImage(activity, content, filePath);
					} else if (url != null) {
						// The URL branch passes the helper only content and file path; title and
						// URL are not handed on.
						AGSWeiboHelper.getInstance().wbShareImage(activity, content, filePath);
					}
				} else {
					Toast.makeText(activity, activity.getString(AGSResUtil.getStringId(activity, "egls_share_wb_uninstalled")), Toast.LENGTH_SHORT)
							.show();
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void fbShare(Activity activity, String title, String content, String address, String url) {
		AGSDebugUtil.logPrint("fbShare():title = " + title);
		AGSDebugUtil.logPrint("fbShare():content = " + content);
		AGSDebugUtil.logPrint("fbShare():address = " + address);
		AGSDebugUtil.logPrint("fbShare():url = " + url);

		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			// The key is read under the Facebook SDK's application-id name, but initFBAPI receives
			// only the activity, so the value serves just as a presence check.
			String appId = appInfo.metaData.getString("com.facebook.sdk.ApplicationId"); // facebook的appID是字串型態

			if (appId == null || appId.length() <= 0) {
				Toast.makeText(activity, activity.getString(AGSResUtil.getStringId(activity, "egls_share_fb_init_fail")), Toast.LENGTH_SHORT).show();
			} else {
				AGSFacebookHelper.getInstance().initFBAPI(activity);
				// The installed check takes the activity.
				if (AGSFacebookHelper.getInstance().isInstalled(activity)) {
					if (content != null && address == null && url == null) {
						AGSFacebookHelper.getInstance().fbShareText(activity, content);
					} else if (address != null && url == null) {
						AGSFacebookHelper.getInstance().fbShareImage(activity, content, address);
					} else if (url != null) {
						AGSFacebookHelper.getInstance().fbShareWebPage(activity, title, content, address, url);
					}
				} else {
					Toast.makeText(activity, activity.getString(AGSResUtil.getStringId(activity, "egls_share_fb_uninstalled")), Toast.LENGTH_SHORT)
							.show();
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void lnShare(Activity activity, String title, String content, String filePath, String url) {
		AGSDebugUtil.logPrint("twShare():title = " + title);
		AGSDebugUtil.logPrint("twShare():content = " + content);
		AGSDebugUtil.logPrint("twShare():filePath = " + filePath);
		AGSDebugUtil.logPrint("twShare():url = " + url);

		// Line has no meta-data keys to check; sharing is gated only by whether Line is installed.
		if (AGSLineHelper.getInstance().isInstalled(activity)) {
			// The three tests are separate ifs, yet at most one runs: the first needs file and URL
			// null, the second a file with URL null, the third a non-null URL.
			if (content != null && filePath == null && url == null) {
				AGSLineHelper.getInstance().lnShareText(activity, content);
			}
            if (filePath != null && url == null) {
                AGSLineHelper.getInstance().lnShareImage(activity, filePath);
            }
            if (url != null) {
                AGSLineHelper.getInstance().lnShareImage(activity, filePath);
            }
		} else {
			Toast.makeText(activity, activity.getString(AGSResUtil.getStringId(activity, "egls_share_ln_uninstalled")), Toast.LENGTH_SHORT).show();
		}
	}

	public void twShare(Activity activity, String title, String content, String filePath, String contentUrl) {
		AGSDebugUtil.logPrint("twShare():title = " + title);
		AGSDebugUtil.logPrint("twShare():content = " + content);
		AGSDebugUtil.logPrint("twShare():filePath = " + filePath);
		AGSDebugUtil.logPrint("twShare():contentUrl = " + contentUrl);

		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			String twAppKey = appInfo.metaData.getString("twitter_app_key");
			String twAppSecret = appInfo.metaData.getString("twitter_app_secret");
			String twCallbackUrl = appInfo.metaData.getString("twitter_callback_url");
			// Key and secret are checked only for null, so empty strings reach initTWAPI;
			// getStatusTwitter is stricter and needs both non-empty.
			if (twAppKey == null || twAppSecret == null) {
				Toast.makeText(activity, activity.getString(AGSResUtil.getStringId(activity, "egls_share_tw_init_fail")), Toast.LENGTH_SHORT).show();
			} else {
				// The callback URL is optional; when absent it becomes "" before being passed to
				// initTWAPI.
				if (twCallbackUrl == null) {
					twCallbackUrl = "";
				}

				// No installed check is made before the Twitter share is chosen.
				AGSTwitterHelper.getInstance().initTWAPI(activity, twAppKey, twAppSecret, twCallbackUrl);
				if (content != null && filePath == null && contentUrl == null) {
					AGSTwitterHelper.getInstance().twShareText(activity, title, content);
				} else if (filePath != null && contentUrl == null) {
					AGSTwitterHelper.getInstance().twShareImage(activity, title, content, filePath);
				} else if (contentUrl != null) {
					AGSTwitterHelper.getInstance().twShareWebPage(activity, title, content, filePath, contentUrl);
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Naver Cafe needs a client id, a client secret and a positive cafe id. The log lines carry
	 * the twShare prefix, and a missing config shows the Naver init-fail message.
	 */
	public void nvShare(Activity activity, String title, String content, String filePath, String contentUrl) {
		AGSDebugUtil.logPrint("twShare():title = " + title);
		AGSDebugUtil.logPrint("twShare():content = " + content);
		AGSDebugUtil.logPrint("twShare():filePath = " + filePath);
		AGSDebugUtil.logPrint("twShare():contentUrl = " + contentUrl);

		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			String nvAppKey = appInfo.metaData.getString("naver_login_client_id");
			String nvAppSecret = appInfo.metaData.getString("naver_login_client_secret");
			String nvCafeIdString = appInfo.metaData.getString("naver_cafe_id");
			
			int nvCafeId = 0;
			// The cafe id is stored as a string and parsed here; a missing or empty value leaves
			// it 0, which fails the check below. E.g. "12345" passes, while "0" or "-3" shows the
			// Naver init-fail toast.
			if (nvCafeIdString != null && nvCafeIdString.length() > 0) {
				// A non-numeric value throws NumberFormatException, which the
				// NameNotFoundException catch does not handle, so it reaches the caller.
				nvCafeId = Integer.parseInt(nvCafeIdString);
			}
			if (nvAppKey == null || nvAppSecret == null || nvCafeId <= 0) {
				Toast.makeText(activity, activity.getString(AGSResUtil.getStringId(activity, "egls_share_nv_init_fail")), Toast.LENGTH_SHORT).show();
			} else {
				// Initialization for Naver takes no activity, only the two credentials and the
				// cafe id.
				AGSNaverHelper.getInstance().initNVAPI(nvAppKey, nvAppSecret, nvCafeId);
				if (content != null && filePath == null && contentUrl == null) {
					AGSNaverHelper.getInstance().nvShareText(activity, title, content);
				} else if (filePath != null && contentUrl == null) {
					AGSNaverHelper.getInstance().nvShareImage(activity, title, content, filePath);
				} else if (contentUrl != null) {
					AGSNaverHelper.getInstance().nvShareWebPage(activity, title, content, filePath, contentUrl);
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when wx_app_id is non-empty; it does not check whether WeChat is installed, and
	 * a lookup failure yields false.
	 */
	public boolean getStatusWeiXin(Activity activity) {
		boolean flag = false;
		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			String appId = appInfo.metaData.getString("wx_app_id");

			if (appId != null && appId.length() > 0) {
				flag = true;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Same non-empty rule as qqShare's TextUtils check, written out by hand.
	 */
	public boolean getStatusTencent(Activity activity) {
		boolean flag = false;
		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			String appId = appInfo.metaData.getString("qq_app_id");

			if (appId != null && appId.length() > 0) {
				flag = true;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * True when wb_app_key is non-empty, the same rule wbShare uses before initializing Weibo.
	 */
	public boolean getStatusWeiBo(Activity activity) {
		boolean flag = false;
		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			String appKey = appInfo.metaData.getString("wb_app_key");

			if (appKey != null && appKey.length() > 0) {
				flag = true;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * True when the Facebook application id is non-empty; the id is read only for presence here
	 * too.
	 */
	public boolean getStatusFacebook(Activity activity) {
		boolean flag = false;
		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			String appId = appInfo.metaData.getString("com.facebook.sdk.ApplicationId"); // facebook的appID是字串型態

			if (appId != null && appId.length() > 0) {
				flag = true;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return flag;
	}

	public boolean getStatusTwitter(Activity activity) {
		boolean flag = false;
		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			String twAppKey = appInfo.metaData.getString("twitter_app_key");
			String twAppSecret = appInfo.metaData.getString("twitter_app_secret");
			// Needs both key and secret non-null and non-empty; the callback URL is not required.
			if (twAppKey != null && twAppKey.length() > 0 && twAppSecret != null && twAppSecret.length() > 0) {
				flag = true;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	public boolean getStatusNaverCafe(Activity activity) {
		boolean flag = false;
		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			
			String nvAppKey = appInfo.metaData.getString("naver_login_client_id");
			String nvAppSecret = appInfo.metaData.getString("naver_login_client_secret");
			String nvCafeIdString = appInfo.metaData.getString("naver_cafe_id");
			
			int nvCafeId = 0;
			// Parses the cafe id like nvShare, so a non-numeric value throws NumberFormatException
			// out of this method as well.
			if (nvCafeIdString != null && nvCafeIdString.length() > 0) {
				nvCafeId = Integer.parseInt(nvCafeIdString);
			}
			// Unlike Twitter, the Naver id and secret are checked only for null; the cafe id must
			// be positive.
			if (nvAppKey != null && nvAppSecret != null && nvCafeId > 0) {
				flag = true;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * These getters return the helper singletons directly; calling them does not initialize the
	 * helpers.
	 */
	public AGSFacebookHelper getAGSFacebookHelper() {
		return AGSFacebookHelper.getInstance();
	}

	public AGSTencentHelper getAGSTencentHelper() {
		return AGSTencentHelper.getInstance();
	}

	public AGSWeiboHelper getAGSWeiboHelper() {
		return AGSWeiboHelper.getInstance();
	}

	/**
	 * Reports the static flag set by setOpenWechatShare; false until set.
	 */
	public boolean isOpenWechatShare() {
		return isOpenWechatShare;
	}

	/**
	 * Writes the static flag and returns the singleton so the next setter can chain on it.
	 */
	public AGSHelper setOpenWechatShare(boolean isOpenWechatShare) {
		AGSHelper.isOpenWechatShare = isOpenWechatShare;
		return instance;
	}

	public boolean isOpenQQShare() {
		return isOpenQQShare;
	}

	/**
	 * Chainable like the other setters: writes the static QQ flag and returns the singleton.
	 */
	public AGSHelper setOpenQQShare(boolean isOpenQQShare) {
		AGSHelper.isOpenQQShare = isOpenQQShare;
		return instance;
	}

	public boolean isOpenWeiboShare() {
		return isOpenWeiboShare;
	}

	/**
	 * Writes the static Weibo flag and returns the singleton for chaining.
	 */
	public AGSHelper setOpenWeiboShare(boolean isOpenWeiboShare) {
		AGSHelper.isOpenWeiboShare = isOpenWeiboShare;
		return instance;
	}

	public boolean isOpenFacebookShare() {
		return isOpenFacebookShare;
	}

	/**
	 * Writes the static Facebook flag and returns the singleton for chaining.
	 */
	public AGSHelper setOpenFacebookShare(boolean isOpenFacebookShare) {
		AGSHelper.isOpenFacebookShare = isOpenFacebookShare;
		return instance;
	}

	public boolean isOpenLineShare() {
		return isOpenLineShare;
	}

	/**
	 * Writes the static Line flag and returns the singleton for chaining.
	 */
	public AGSHelper setOpenLineShare(boolean isOpenLineShare) {
		AGSHelper.isOpenLineShare = isOpenLineShare;
		return instance;
	}

	public boolean isOpenTwitterShare() {
		return isOpenTwitterShare;
	}

	/**
	 * Writes the static Twitter flag and returns the singleton for chaining.
	 */
	public AGSHelper setOpenTwitterShare(boolean isOpenTwitterShare) {
		AGSHelper.isOpenTwitterShare = isOpenTwitterShare;
		return instance;
	}
	
	public boolean isOpenNaverCafeShare() {
		return isOpenNaverCafeShare;
	}

	/**
	 * Last setter in AGSManager's chain; writes the Naver Cafe flag and returns the singleton.
	 */
	public AGSHelper setOpenNaverCafeShare(boolean isOpenNaverCafeShare) {
		AGSHelper.isOpenNaverCafeShare = isOpenNaverCafeShare;
		return instance;
	}
}
