package com.norlavex.platform.model;

/**
 * Plain holder of one session's values. Every field starts at its Java default (0 or null) until a
 * setter runs, and the setters store values unchanged with no checks.
 */
public final class SessionInfo {
	private int region;
	private String name;
	private String token;
	private String url;
	private int status;
	/**
	 * @return the token
	 */
	public final String getToken() {
		return token;
	}
	/**
	 * @param region the region to set
	 */
	public final void setRegion(int region) {
		this.region = region;
	}
	/**
	 * @param token the token to set
	 */
	public final void setToken(String token) {
		this.token = token;
	}
	/**
	 * @return the url
	 */
	public final String getUrl() {
		return url;
	}
	/**
	 * @param status the status to set
	 */
	public final void setStatus(int status) {
		this.status = status;
	}
	/**
	 * @param url the url to set
	 */
	public final void setUrl(String url) {
		this.url = url;
	}
	/**
	 * @return the status
	 */
	public final int getStatus() {
		return status;
	}
	/**
	 * @param name the name to set
	 */
	public final void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}
}
