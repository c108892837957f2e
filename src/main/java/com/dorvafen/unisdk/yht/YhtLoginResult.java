/*
 * Holds the fields decoded from a login response as plain strings; YhtLoginTask.decodeResult fills
 * them and hands the object to UniSDK.onYhtResult when the status is accepted.
 */
package com.dorvafen.unisdk.yht;

public class YhtLoginResult {
	private String status;
	private String message;
	private String username;
	/**
	 * Set only when the response carries a channel_username key; otherwise it stays null.
	 */
	private String channel_username;
	private String refreshToken;
	/**
	 * Keeps the same spelling as the JSON key read in decodeResult, so the field and that key must
	 * change together.
	 */
	private String rechargeToekn;
	/**
	 * Filled from the response's "sign" field, not from a key named token.
	 */
	private String token;
	private String time;

	public String getChannel_username() {
		return channel_username;
	}

	public String getMessage() {
		return message;
	}

	public String getRechargeToekn() {
		return rechargeToekn;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getStatus() {
		return status;
	}

	public String getTime() {
		return time;
	}

	public String getToken() {
		return token;
	}

	public String getUsername() {
		return username;
	}

	public void setChannel_username(String channel_username) {
		this.channel_username = channel_username;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setRechargeToekn(String rechargeToekn) {
		this.rechargeToekn = rechargeToekn;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
