package com.norlavex.socialization.line;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AGSLineHelper {

	private static AGSLineHelper instance = null;

	private AGSLineHelper() {
	}

	/**
	 * Synchronized so that two threads making the first call at the same time still get one
	 * instance.
	 */
	public static synchronized AGSLineHelper getInstance() {
		if (instance == null) {
			instance = new AGSLineHelper();
		}
		return instance;
	}

	/**
	 * Returns true only when the package manager resolves the package; NameNotFoundException means
	 * it is not installed, so the stack trace is logged and false is returned.
	 */
	public boolean isInstalled(Activity activity) {
		boolean isInstall = false;
		try {
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo("jp.naver.line.android", 0);
			if (packageInfo != null) {
				isInstall = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return isInstall;
	}

	public void lnShareText(Activity activity, String text) {
		try {
			if (text == null) {
				text = "";
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + URLEncoder.encode(text, "utf-8")));
			activity.startActivity(intent);
			if (AGSHelper.onAGSShareCallback != null) {
				AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_LN, 0, "no callback");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only an existing regular file is shared, so a null path (turned into "") does nothing. The
	 * path goes into the URI unencoded. If startActivity throws, the exception is caught and the
	 * callback is skipped.
	 */
	public void lnShareImage(Activity activity, String imagePath) {
		if (imagePath == null) {
			imagePath = "";
		}
		File file = new File(imagePath);
		if (file.exists() && file.isFile()) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/image/" + imagePath));
				activity.startActivity(intent);
				if (AGSHelper.onAGSShareCallback != null) {
					AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_LN, 0, "no callback");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
