/*
 * Static helpers for three jobs: DES/CBC string encryption stored as uppercase hex, used for
 * values in the player properties file; mapping a region ordinal to a currency code; and
 * runtime-permission handling. requestPermission stores three callbacks in static fields, so each
 * new request replaces the last one's. activeCallback is fired here, while the other two are
 * package-visible. A request reports active at once, asks the system, or, for overlays, shows its
 * own dialog; onPermissionResult handles the system's answer, and showPermissionWarning shows a
 * warning dialog.
 */
package com.norlavex.platform.components;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.norlavex.platform.interfaces.OnAGPPermissionActiveCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionClosedCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionContinueCallback;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.DialogHelper;
import com.norlavex.platform.utils.LocalStorageUtil;
import com.norlavex.platform.utils.ResourceIds;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class PermissionUtils {
	private static OnAGPPermissionActiveCallback activeCallback = null;
	static OnAGPPermissionContinueCallback continueCallback = null;
	static OnAGPPermissionClosedCallback closedCallback = null;
	
	/**
	 * Each byte becomes two hex digits, e.g. 0x05 gives "05" and 0xAB gives "AB"; a null array
	 * yields "".
	 */
	private static String bytesToHex(byte[] data) {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; data != null && i < data.length; i++) {
			String hex = Integer.toHexString(data[i] & 0xFF);
			if (hex.length() == 1) {
				stringBuilder.append('0');
			}
			stringBuilder.append(hex);
		}
		
		return stringBuilder.toString().toUpperCase(Locale.getDefault());
	}
	
	/**
	 * Inverse of bytesToHex over ASCII hex, parsing each pair base 16, e.g. "0AFF" gives {0x0A,
	 * (byte) 0xFF}. An odd length throws IllegalArgumentException and a non-hex pair throws
	 * NumberFormatException; decrypt catches both.
	 */
	private static byte[] hexToBytes(byte[] b) {
		if (b.length % 2 != 0) {
			throw new IllegalArgumentException();
		} else {
			byte[] results = new byte[b.length / 2];
			for (int i = 0; i < b.length; i += 2) {
				String item = new String(b, i, 2);
				results[i / 2] = ((byte) Integer.parseInt(item, 16));
			}
			return results;
		}
	}
	
	/**
	 * null and the literal "null" both map to null, and "" stays "". Any exception, such as a key
	 * under 8 bytes that DESKeySpec rejects, returns the plaintext unchanged. Output is the
	 * PKCS5-padded size in hex: 5 bytes pad to 8 and give 16 hex characters, while exactly 8 bytes
	 * gain a full padding block and give 32.
	 */
	public static String encrypt(String passport, String content) {
		// 加密失败时返回原内容
		String contentEncryption = content;
		if (content == null) {
			contentEncryption = null;
		} else if ("".equals(content)) {
			contentEncryption = "";
		} else if ("null".equals(content)) {
			contentEncryption = null;
		} else {
			try {
				// 创建一个DESKeySpec对象
				DESKeySpec desKey = new DESKeySpec(passport.getBytes());
				
				// 创建一个密匙工厂
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
				
				//将DESKeySpec对象转换成SecretKey对象
				SecretKey securekey = keyFactory.generateSecret(desKey);
				// Cipher对象实际完成加密操作
				Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				
				// Must match the IV built in decrypt, or stored values cannot be decrypted.
				IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
				
				//用密匙初始化Cipher对象
				cipher.init(Cipher.ENCRYPT_MODE, securekey, iv);
				//现在，获取数据并加密
				byte[] contentBytes = cipher.doFinal(content.getBytes());
				
				contentEncryption = bytesToHex(contentBytes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return contentEncryption;
	}
	
	/**
	 * Null input returns null. Any failure (bad hex, a wrong key, bad padding) returns the input
	 * unchanged, so a failed decrypt hands back the hex string itself.
	 */
	public static String decrypt(String passport, String contentEncryption) {
		// 解密失败时返回原内容
		String content = contentEncryption;
		if (contentEncryption == null) {
			content = null;
		} else {
			try {
				// 创建一个DESKeySpec对象
				DESKeySpec desKey = new DESKeySpec(passport.getBytes());
				//创建一个密匙工厂
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
				
				// 将DESKeySpec对象转换成SecretKey对象
				SecretKey securekey = keyFactory.generateSecret(desKey);
				// Cipher对象实际完成加密操作
				Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				
				IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
				
				// 用密匙初始化Cipher对象
				cipher.init(Cipher.DECRYPT_MODE, securekey, iv);
				
				byte[] orgDatas = hexToBytes(contentEncryption.getBytes());
				
				// 解密
				byte[] contentBytes = cipher.doFinal(orgDatas);
				
				content = new String(contentBytes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return content;
	}
	
	/**
	 * Compares region with the Region enum ordinals and returns the matching Currency constant's
	 * toString(); any other value gives "".
	 */
	public static String getCurrencyCode(int region) {
		String currencyCode = "";
		
			if (region == Region.cn.ordinal()) {
				currencyCode = Currency.CNY.toString();
				
			} else if (region == Region.tw.ordinal()) {
				currencyCode = Currency.TWD.toString();
				
			} else if (region == Region.kr.ordinal()) {
				currencyCode = Currency.KRW.toString();
				
			} else if (region == Region.jp.ordinal()) {
				currencyCode = Currency.JPY.toString();
			
			} else if (region == Region.us.ordinal()) {
				currencyCode = Currency.USD.toString();
			}
		
		return currencyCode;
	}
	
	/**
	 * Acts only for the SYSTEM_ALERT_WINDOW request code; every other code does nothing. It fires
	 * the activeCallback stored by the last requestPermission call, or shows the warning dialog
	 * when overlays are not allowed.
	 */
	public static void checkOverlayPermission(Activity activity, int requestCode) {
		// 检测在本机上的权限是否已经开启
		if (requestCode == PermissionType.SYSTEM_ALERT_WINDOW.ordinal()) {
			if (Settings.canDrawOverlays(activity)) {
				if (PermissionUtils.activeCallback != null) {
					PermissionUtils.activeCallback.onActive(requestCode);
				}
			} else {
				showPermissionWarning(activity, requestCode);
			}
		}
	}
	
	/**
	 * 设备权限检测函数，分别对设备上不同的项目作一定的检测。
	 * 可能会触发弹窗
	 */
	public static void requestPermission(final Activity activity, final int requestCode,
			final OnAGPPermissionActiveCallback activeCallback, final OnAGPPermissionContinueCallback continueCallback,
			final OnAGPPermissionClosedCallback closedCallback) {

		// Overwrites any callbacks left by an earlier request.
		PermissionUtils.activeCallback = activeCallback;
		PermissionUtils.continueCallback = continueCallback;
		PermissionUtils.closedCallback = closedCallback;
		
		int targetApiVersion = activity.getApplicationInfo().targetSdkVersion;
		int deviceApiVersion = Build.VERSION.SDK_INT;
		
		AGPDebugUtil.printInfo("tarApiVer = " + targetApiVersion);
		AGPDebugUtil.printInfo("devApiVer = " + deviceApiVersion);
	
		// True means a runtime check is needed: always for overlays on API 23+ devices, and for
		// other permissions only when both device and target SDK are 23 or higher. For example, a
		// device at 30 with target 22 skips the GET_ACCOUNTS check and fires activeCallback at
		// once, but still checks overlays.
		boolean isVersionNotSatisfied = false;
		if (requestCode == PermissionType.SYSTEM_ALERT_WINDOW.ordinal() && deviceApiVersion >= 23) {
			isVersionNotSatisfied = true;
		} else {
			isVersionNotSatisfied = (deviceApiVersion >= 23 && targetApiVersion >= 23);
		}
		
		if (isVersionNotSatisfied) {
			// 检测权限是否已授予
			int resultCode = -1;
			if (requestCode == PermissionType.GET_ACCOUNTS.ordinal()) {
				AGPDebugUtil.printInfo("app will check the \"GET ACCOUNTS\" permission");
				resultCode = activity.checkSelfPermission(Manifest.permission.GET_ACCOUNTS);
			} else if (requestCode == PermissionType.SYSTEM_ALERT_WINDOW.ordinal()) {
				AGPDebugUtil.printInfo("app will check the \"CAN DRAW OVERLAYS\" permission");
				// 检测在本机上的权限是否已经开启
				if (Settings.canDrawOverlays(activity)) {
					resultCode = PackageManager.PERMISSION_GRANTED;
				}
			} else if (requestCode == PermissionType.WRITE_EXTERNAL_STORAGE.ordinal()) {
				AGPDebugUtil.printInfo("app will check the \"WRITE EXTERNAL STORAGE\" permission");
				resultCode = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			
			AGPDebugUtil.printInfo("the resultCode is " + resultCode);
			
			if (resultCode != PackageManager.PERMISSION_GRANTED) {
				// Set from the stored "isRefusedDrawOverlays" flag. Boolean.parseBoolean is true
				// only for "true", ignoring case, so a missing or other value leaves it false.
				boolean isMainManager = false;
				if (requestCode == PermissionType.GET_ACCOUNTS.ordinal()) {
					activity.requestPermissions(new String[] {
							Manifest.permission.GET_ACCOUNTS
					}, requestCode);
					
				} else if (requestCode == PermissionType.SYSTEM_ALERT_WINDOW.ordinal()) {
					LocalStorageUtil.readConfigFile(PlatformConfig.getInstance().getPlayerPropFile(), PlatformConfig.getInstance().getPlayerProps());
					
					if (PlatformConfig.getInstance().getPlayerProps() != null && PlatformConfig.getInstance().getPlayerProps().size() > 0) {
						String isRefusedStr = (String) PlatformConfig.getInstance().getPlayerProps().get("isRefusedDrawOverlays");
						
						if (!TextUtils.isEmpty(isRefusedStr)) {
							isMainManager = Boolean.parseBoolean(isRefusedStr);
						}
					}
					
					// 已记录拒绝悬浮窗权限时直接回调关闭
					if (isMainManager && PermissionUtils.closedCallback != null) {
						PermissionUtils.closedCallback.onClosed(requestCode);
					} else {
						String title = activity.getString(ResourceIds.getStringId(activity, "egls_agp_tip"));
						String msg = activity.getString(ResourceIds.getStringId(activity, "egls_agp_permission_request_systemalertwindow"));
						String sure = activity.getString(ResourceIds.getStringId(activity, "egls_agp_confirm"));
						String cancel = activity.getString(ResourceIds.getStringId(activity, "egls_agp_cancel"));
						DialogHelper.showDialog(activity, title, msg, sure, new OverlayPermissionConfirmCallback(activity, requestCode), cancel, new OverlayPermissionCancelCallback(activity, requestCode));
					}
				} else if (requestCode == PermissionType.WRITE_EXTERNAL_STORAGE.ordinal()) {
					activity.requestPermissions(new String[] {
							Manifest.permission.WRITE_EXTERNAL_STORAGE
					}, requestCode);
				}
				
				// Returns here so activeCallback waits for the system result or the dialog choice.
				return;
			}
		}
		
		// Reached when no runtime check applies or the permission is already granted.
		if (PermissionUtils.activeCallback != null) {
			PermissionUtils.activeCallback.onActive(requestCode);
		}
	}
	
	/**
	 * 当权限对话框结束运行后，将返回的权限结果集通过此方法分析.
	 */
	public static void onPermissionResult(final Activity activity, int requestCode, int[] grantedResult) {
		AGPLogger.verbose("[AGPTools][onRequestPermissionsResult():requestCode = " + requestCode + "]");
		
		// Only the first result is examined, and an empty array, as after a cancelled request,
		// counts as denied.
		if (grantedResult.length > 0 && grantedResult[0] == PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(activity, activity.getString(ResourceIds.getStringId(activity, "egls_agp_permission_active")), Toast.LENGTH_SHORT).show();
			if (PermissionUtils.activeCallback != null) {
				PermissionUtils.activeCallback.onActive(requestCode);
			}
		} else {
			String permissionStr = "";
			
			if (requestCode == PermissionType.GET_ACCOUNTS.ordinal()) {
				permissionStr = Manifest.permission.GET_ACCOUNTS;
			} else if (requestCode == PermissionType.WRITE_EXTERNAL_STORAGE.ordinal()) {
				permissionStr = Manifest.permission.WRITE_EXTERNAL_STORAGE;
			}
			
			// If the platform still allows a rationale, the warning dialog is shown again;
			// otherwise a final notice closes through ClosedDialogListener.
			if (activity.shouldShowRequestPermissionRationale(permissionStr)) {
				showPermissionWarning(activity, requestCode);
			} else {
				// == compares references here, and is true only when permissionStr was assigned
				// from WRITE_EXTERNAL_STORAGE above. That case selects the "exit" variant of the
				// message.
				String msg = (permissionStr == Manifest.permission.WRITE_EXTERNAL_STORAGE) ?
						activity.getString(ResourceIds.getStringId(activity, "egls_agp_permission_nolonger_exit")) : activity.getString(ResourceIds.getStringId(activity, "egls_agp_permission_nolonger"));
				DialogHelper.showConfirmDialog(activity, activity.getString(ResourceIds.getStringId(activity, "egls_agp_tip")), msg, null, new ClosedDialogListener(requestCode));
			}
		}
	}

	/**
	 * 当用户拒绝权限时，弹出权限警告提示窗
	 */
	static void showPermissionWarning(Activity activity, int requestCode) {
		// The message is chosen by request code, with a generic fallback. The confirm button goes
		// to PermissionDeniedListener and cancel goes to ContinueDialogListener.
		String title = activity.getString(ResourceIds.getStringId(activity, "egls_agp_tip"));
		
		String msg = "";
		if (requestCode == PermissionType.GET_ACCOUNTS.ordinal()) {
			msg = activity.getString(ResourceIds.getStringId(activity, "egls_agp_permission_warning_getaccounts"));
		} else if (requestCode == PermissionType.SYSTEM_ALERT_WINDOW.ordinal()) {
			msg = activity.getString(ResourceIds.getStringId(activity, "egls_agp_permission_warning_systemalertwindow"));
		} else if (requestCode == PermissionType.WRITE_EXTERNAL_STORAGE.ordinal()) {
			msg = activity.getString(ResourceIds.getStringId(activity, "egls_agp_permission_warning_writeexternalstorage"));
		} else {
			msg = activity.getString(ResourceIds.getStringId(activity, "egls_agp_permission_warning"));
		}
		
		String sure = activity.getString(ResourceIds.getStringId(activity, "egls_agp_confirm"));
		String cancel = activity.getString(ResourceIds.getStringId(activity, "egls_agp_cancel"));
		DialogHelper.showDialog(activity, title, msg, sure, new PermissionDeniedListener(activity, requestCode), cancel, new ContinueDialogListener(requestCode));
	}
	
}
