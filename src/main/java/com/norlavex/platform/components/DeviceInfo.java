/*
 * Supplies device identifiers and network details. getSerialNumber and getUniqueNumber share one
 * cache path. Each reloads the player properties and decrypts the stored value through
 * PermissionUtils with the account store's encrypt key. Only when that yields null or empty does
 * it build a new value, store it encrypted and write the file back, so later calls take the early
 * return. getEncodedModel and getIpAddress read system state on every call and cache nothing.
 */
package com.norlavex.platform.components;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.norlavex.platform.utils.LocalStorageUtil;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Locale;

public final class DeviceInfo {
	
	public static String getSerialNumber() {
		// The props map is shared through PlatformConfig, so this read and the put and write below
		// act on the same object.
		LocalStorageUtil.readConfigFile(PlatformConfig.getInstance().getPlayerPropFile(), PlatformConfig.getInstance().getPlayerProps());
		// With no props, or no "serialNumber" key, the lookup gives "" or null. Decrypt hands null
		// back as null, and an empty input can only come back empty, so either case reaches the
		// recompute branch.
		String serialNumberEncypted = (PlatformConfig.getInstance().getPlayerProps() != null && PlatformConfig.getInstance().getPlayerProps().size() > 0) ?
				(String) PlatformConfig.getInstance().getPlayerProps().get("serialNumber") : "";
		
		String serialNumber = PermissionUtils.decrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), serialNumberEncypted);
		if (TextUtils.isEmpty(serialNumber)) {
			// Fallback source; it is uppercased and cached below.
			serialNumber = Build.SERIAL;
			
			StringBuilder builder = new StringBuilder();
			int i = 0;
			// Uppercases one character at a time with Character.toUpperCase, which ignores the
			// locale; digits and other symbols pass through, e.g. "ab12c" becomes "AB12C".
			while (i < serialNumber.length()) {
				char symbol = serialNumber.charAt(i);

				if (Character.isLowerCase(symbol)) {
					builder.append(Character.toUpperCase(symbol));
				} else {
					builder.append(symbol);
				}

				i++;
			}

			serialNumber = builder.toString();

			// Stored encrypted under the same key that decrypt uses above, so the next call
			// returns this value without reading Build.SERIAL again.
			PlatformConfig.getInstance().getPlayerProps().put("serialNumber", PermissionUtils.encrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), serialNumber));
			LocalStorageUtil.writeConfigFile(PlatformConfig.getInstance().getPlayerPropFile(), PlatformConfig.getInstance().getPlayerProps());

			AGPLogger.debug("[AGPSystem][getSerialNumber() = " + serialNumber + "]");
			return serialNumber;
		}
		
		AGPLogger.debug("[AGPSystem][getSerialNumber() = " + serialNumber + "]");
		return serialNumber;
	}
	
	public static String getUniqueNumber(Context context) {
		LocalStorageUtil.readConfigFile(PlatformConfig.getInstance().getPlayerPropFile(), PlatformConfig.getInstance().getPlayerProps());
		String uniqueNumberEncypted = (PlatformConfig.getInstance().getPlayerProps() != null && PlatformConfig.getInstance().getPlayerProps().size() > 0) ?
				(String) PlatformConfig.getInstance().getPlayerProps().get("uniqueNumber") : "";
		
		String uniqueNumber = PermissionUtils.decrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), uniqueNumberEncypted);
		if (TextUtils.isEmpty(uniqueNumber)) {
			
			// The expression starts with the String "35", so every + is string concatenation, not
			// addition. Each field adds one digit, its length mod 10, for 15 characters in all: a
			// BOARD of length 7 adds "7", and a BRAND of length 10 adds "0".
			String serialKey = "35"
					+ Build.BOARD.length() % 10 
					+ Build.BRAND.length() % 10
					+ Build.CPU_ABI.length() % 10
					+ Build.DEVICE.length() % 10
					+ Build.DISPLAY.length() % 10
					+ Build.HOST.length() % 10
					+ Build.ID.length() % 10
					+ Build.MANUFACTURER.length() % 10
					+ Build.MODEL.length() % 10
					+ Build.PRODUCT.length() % 10
					+ Build.TAGS.length() % 10
					+ Build.TYPE.length() % 10
					+ Build.USER.length() % 10;
			
			String androidId = Settings.Secure.getString(context.getContentResolver(), 
					Settings.Secure.ANDROID_ID);
			
			// The hash input is the 15-character length key followed by ANDROID_ID.
			String dataString = serialKey + androidId;
			
			MessageDigest digest = null;
			try {
				digest = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
				localNoSuchAlgorithmException.printStackTrace();
			}
			
			// Hashes the default-charset bytes of the string, taking dataString.length() bytes
			// from the start.
			digest.update(dataString.getBytes(), 0, dataString.length());
			byte[] dataMD5 = digest.digest();
			
			String str = "";
			// Values 0–15 get a leading zero so every byte gives exactly two hex digits, e.g. 0x0A
			// becomes "0a". The 16-byte MD5 result therefore yields 32 characters.
			for (int i = 0; i < dataMD5.length; i++) {
				int v = dataMD5[i] & 0xFF;
				
				if (v <= 15) {
					str = str + "0";
				}
				str = str + Integer.toHexString(v);
			}
			
			// Uppercased with the default locale, then cached encrypted under "uniqueNumber" in
			// the same way as the serial.
			uniqueNumber = str.toUpperCase(Locale.getDefault());
			PlatformConfig.getInstance().getPlayerProps().put("uniqueNumber", PermissionUtils.encrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), uniqueNumber));
			LocalStorageUtil.writeConfigFile(PlatformConfig.getInstance().getPlayerPropFile(), PlatformConfig.getInstance().getPlayerProps());

			AGPLogger.debug("[AGPSystem][getUID() = " + uniqueNumber + "]");
			return uniqueNumber;
		}
		
		AGPLogger.debug("[AGPSystem][getUniqueNumber() = " + uniqueNumber + "]");
		return uniqueNumber;
	}
	
	// 对设备型号做URL编码
	public static String getEncodedModel() {
		// Stays "" if the encoding is rejected. Otherwise the result is UTF-8 form encoding, e.g.
		// a model "Pixel 7" becomes "Pixel+7".
		String encodedModel = "";
		try {
			encodedModel = URLEncoder.encode(Build.MODEL, "utf-8");
		} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
			localUnsupportedEncodingException.printStackTrace();
		}
		
		return encodedModel;
	}
	
	/**
	 * Returns the host address of the first address, in enumeration order across all interfaces,
	 * that is neither loopback nor link-local; it may be IPv4 or IPv6. Returns null when none
	 * qualifies or when listing the interfaces throws SocketException.
	 */
	public static String getIpAddress() {
		try {
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				for (Enumeration enumIpAddress = ((NetworkInterface) en.nextElement()).getInetAddresses(); enumIpAddress.hasMoreElements();) {
					InetAddress mInetAddress = (InetAddress) enumIpAddress.nextElement();
					if (!mInetAddress.isLoopbackAddress() && !mInetAddress.isLinkLocalAddress()) {
						return mInetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("WifiPreference IpAddress", ex.toString());
		}
		
		return null;
	}
	
} // CLASS::DeviceInfo
