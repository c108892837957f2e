/*
 * Sends a login request to the usercenter/user endpoint and turns the reply into a callback on
 * UniSDK. login builds form parameters with parseParams, posts them through UniHttpTask, and in
 * the listener decodes the JSON with decodeResult. A null decode, a status other than "1" or
 * "208", a cancelled request or an exception while building the request each report
 * CODE_YHT_LOGIN_ERROR through onResult. An accepted status passes both the original LoginResult
 * and the decoded YhtLoginResult to onYhtResult.
 */
package com.dorvafen.unisdk.yht;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.dorvafen.unisdk.LoginResult;
import com.dorvafen.unisdk.SDKTools;
import com.dorvafen.unisdk.UniCode;
import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.unisdk.plugin.UniUser;
import com.dorvafen.unisdk.tools.UniHttpListener;
import com.dorvafen.unisdk.tools.UniHttpTask;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class YhtLoginTask {
	public static void login(final Activity context, final LoginResult loginResult) {
		try {
			Log.e("UniSDK", "now to login yht.... begin parseParams... ");
			List<NameValuePair> params = parseParams(loginResult);
			Log.e("UniSDK", "parseParams end...");
			
			UniHttpTask task = new UniHttpTask(context);
			Log.e("UniSDK", "the yht url is " + UniSDK.getInstance().getYhtUrl());
			task.doPost(UniSDK.getInstance().getYhtUrl("usercenter/user"), params, new UniHttpListener() {
				@Override
				public void onResponse(String response) {
					Log.e("UniSDK", "The yht response received");
					YhtLoginResult ylr = decodeResult(response);
					if(ylr == null) {
						UniSDK.getInstance().onResult(UniCode.CODE_YHT_LOGIN_ERROR, "yht response parse error");
						return;
					}
					// Both "1" and "208" count as success here, the same pair for which
					// decodeResult reads username, sign and time, so the two checks must stay in
					// step.
					if(!"1".equals(ylr.getStatus()) && !"208".equals(ylr.getStatus())) {
						UniSDK.getInstance().onResult(UniCode.CODE_YHT_LOGIN_ERROR, ylr.getMessage());
						return;
					}					
					UniSDK.getInstance().onYhtResult(loginResult, ylr);
				}

				@Override
				public void onCancelled() {
					UniSDK.getInstance().onResult(UniCode.CODE_YHT_LOGIN_ERROR, "http post canceled.");
				}
			});

		} catch (Exception e) {
			// Catches failures from parseParams, getYhtUrl or doPost itself; a response that
			// cannot be decoded is reported inside the listener instead.
			UniSDK.getInstance().onResult(UniCode.CODE_YHT_LOGIN_ERROR, "yht login error.");
			e.printStackTrace();
		}

	}

	/**
	 * Builds the form body in a fixed order: constant type and logintype values, app and device
	 * identifiers from UniSDK, SDKTools and UniUser, the optional username, then every key of the
	 * expansion JSON. Values joined with "" become their string form, e.g. an appid of 0 gives
	 * "0".
	 */
	private static List<NameValuePair> parseParams(final LoginResult loginResult) {
		List<NameValuePair> reqParams = new LinkedList<NameValuePair>();
		reqParams.add(new BasicNameValuePair("type", "2"));
		reqParams.add(new BasicNameValuePair("appid", UniSDK.getInstance().getAppID() + ""));
		reqParams.add(new BasicNameValuePair("ostype", UniSDK.getInstance().getOsType() + ""));
		reqParams.add(new BasicNameValuePair("channel", UniSDK.getInstance().getCurrChannel() + ""));
		reqParams.add(new BasicNameValuePair("childrenChannel", UniUser.getInstance().childChannelId() + ""));
		reqParams.add(new BasicNameValuePair("logintype", "1"));
		String mac = SDKTools.getMacAddress(UniSDK.getInstance().getContext());
		reqParams.add(new BasicNameValuePair("mac", mac));
		reqParams.add(new BasicNameValuePair("version", UniSDK.getInstance().getGameVersion()));
		reqParams.add(new BasicNameValuePair("sdkversion", UniSDK.getInstance().getSDKVersion()));
		reqParams.add(new BasicNameValuePair("clientUA", SDKTools.getDeviceUA(UniSDK.getInstance().getContext())));
		if (!TextUtils.isEmpty(loginResult.getUsername())) {
			reqParams.add(new BasicNameValuePair("username", loginResult.getUsername()));
		}
		// 把其他字段加入
		if (!TextUtils.isEmpty(loginResult.getExpansion())) {
			try {
				// Expansion keys are appended after the fixed ones, so a key such as "channel"
				// adds a second pair with that name rather than replacing the first. Malformed
				// JSON is only logged, and pairs already added before the failure stay in the
				// list.
				JSONObject jo = new JSONObject(loginResult.getExpansion());
				Iterator<String> it = jo.keys();
				while(it.hasNext()) {
					String key = it.next();
					reqParams.add(new BasicNameValuePair(key, jo.getString(key)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Logs only the parameter names, not their values, at verbose level.
		TracePairKey(reqParams);
		return reqParams;
	}

	private static void TracePairKey(List<NameValuePair> pList) {
		for (NameValuePair nv : pList) {
			Log.v("UniSDK", "key=" + nv.getName());
		}
	}

	/**
	 * Returns null when the body is not JSON, when it lacks status, or when an accepted status
	 * lacks username, sign or time, because getString throws for a missing key. The message and
	 * the other optional fields may stay null.
	 */
	private static YhtLoginResult decodeResult(final String raw) {
		try {
			JSONObject jo = new JSONObject(raw);
			YhtLoginResult result = new YhtLoginResult();
			result.setStatus(jo.getString("status"));
			if (jo.has("message")) {
				result.setMessage(jo.getString("message"));
			}
			if("1".equals(result.getStatus()) || "208".equals(result.getStatus())) {
				result.setUsername(jo.getString("username"));
				result.setToken(jo.getString("sign"));
				result.setTime(jo.getString("time"));
				if (jo.has("refreshToken")) {
					result.setRefreshToken(jo.getString("refreshToken"));
				}
				if (jo.has("rechargeToekn")) {
					result.setRechargeToekn(jo.getString("rechargeToekn"));
				}
				if(jo.has("channel_username")) {
					result.setChannel_username(jo.getString("channel_username"));
				}
			}			
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
