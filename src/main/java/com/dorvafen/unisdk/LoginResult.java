/*
 * Holds the fields a login returns (channel, login type, account, password, session id, extension
 * data and two version strings) and can serialise all of them except the session id to a JSON
 * string. A new instance has login type 1, version "20000" and empty strings for account,
 * password, expansion and sdkversion, while channel and sid stay null until set.
 */
package com.dorvafen.unisdk;

import org.json.JSONObject;

/**
 * 登录后获取登录信息
 * 
 * 
 */
public class LoginResult {

	/** 渠道 */
	private String channel;

	/** 接入商返回的登录方式类型 */
	private int logintype = 1;

	/** 用户帐号 */
	private String username = "";

	/** 用户密码 */
	private String password = "";

	/** 会话信息 */
	private String sid;

	/** 扩展属性 */
	private String expansion = "";

	/** sdk的集成版本号 */
	private String sdkversion = "";

	/** 用户的版本 */
	private String version = "20000";

	public LoginResult() {

	}

	/**
	 * Assigns every field from its argument, so a null passed here replaces the non-null default
	 * the field would otherwise keep.
	 */
	public LoginResult(int logintype, String sid, String channel, String username, String password,
			String expansion, String sdkversion, String version) {
		this.logintype = logintype;
		this.sid = sid;
		this.channel = channel;
		this.username = username;
		this.password = password;
		this.expansion = expansion;
		this.sdkversion = sdkversion;
		this.version = version;
	}

	public String getChannel() {
		return channel;
	}

	public String getExpansion() {
		return expansion;
	}

	public int getLogintype() {
		return logintype;
	}

	public String getPassword() {
		return password;
	}

	public String getSdkversion() {
		return sdkversion;
	}

	public String getSid() {
		return sid;
	}

	public String getUsername() {
		return username;
	}

	public String getVersion() {
		return version;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setExpansion(String expansion) {
		this.expansion = expansion;
	}

	public void setLogintype(int logintype) {
		this.logintype = logintype;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSdkversion(String sdkversion) {
		this.sdkversion = sdkversion;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Builds an org.json object, in which putting a null value removes the key, so an unset
	 * channel is simply absent from the output. If building fails, the stack trace is printed and
	 * "" is returned.
	 */
	public String toJsonString() {
		String res = "";
		try {
			JSONObject jo = new JSONObject();
			jo.put("channel", channel);
			jo.put("logintype", logintype);
			jo.put("username", username);
			jo.put("password", password);
			jo.put("expansion", expansion);
			jo.put("sdkversion", sdkversion);
			jo.put("version", version);
			res = jo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

}
