/*
 * Carries the fields of one purchase: product, quantity, price, notify address, role, server and
 * user. Numbers start at 0 and strings at null until set. Each getter returns its field unchanged,
 * except getPrice, which rounds the stored float to an int.
 */
package com.dorvafen.unisdk;

/**
 * 支付信息参数 SDK封装此类传输
 * 
 * 
 */
public class PayParams {

	/** 购买的商品数量 */
	private int buyNum;

	private int coinNum;

	/** 开发者附加信息 */
	private String extension;

	/** 商品ID */
	private String productId;

	/** 计费名称 */
	private String productName;

	/** 付费通知地址 */
	private String payNotifyUrl;

	/** 开发者自有角色id */
	private String roleId;

	/** 开发者自有角色等级 */
	private int roleLevel;

	/** 开发者自有角色名 */
	private String roleName;

	/** 开发者自有用户名 */
	private String sdkUserID;

	/** 服务器区号 */
	private String serverId;

	/** 服务器名字 */
	private String serverName;

	/**
	 * 商品金额
	 */
	private float price;

	private String vip;

	public int getBuyNum() {
		return buyNum;
	}

	public int getCoinNum() {
		return coinNum;
	}

	public String getExtension() {
		return extension;
	}

	public String getPayNotifyUrl() {
		return payNotifyUrl;
	}

	/**
	 * Adds 0.5 and truncates toward zero, so a non-negative price rounds half up: 6.49 gives 6,
	 * and 6.5 gives 7.
	 */
	public int getPrice() {
		return (int) (price + 0.5);
	}


	/**
	 * Returns the stored float with its fraction, e.g. 6.49 as set through setPriceF.
	 */
	public float getPriceF() {
		return price;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getRoleId() {
		return roleId;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getSdkUserID() {
		return sdkUserID;
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getVip() {
		return vip;
	}

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	public void setCoinNum(int coinNum) {
		this.coinNum = coinNum;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setPayNotifyUrl(String payNotifyUrl) {
		this.payNotifyUrl = payNotifyUrl;
	}

	/**
	 * Widens the int into the float field, so setPrice(30) makes getPrice return 30 and getPriceF
	 * return 30.0.
	 */
	public void setPrice(int price) {
		this.price = price;
	}

	/**
	 * Shares the field with setPrice, so whichever setter ran last decides the result of both
	 * getters.
	 */
	public void setPriceF(float price) {
		this.price = price;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setSdkUserID(String sdkUserID) {
		this.sdkUserID = sdkUserID;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}
}
