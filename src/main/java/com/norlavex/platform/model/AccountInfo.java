package com.norlavex.platform.model;

import com.norlavex.platform.components.PermissionUtils;
import com.norlavex.platform.components.PlatformConfig;

public final class AccountInfo
{
	private String accountId;
	private String nickname;
	private String phoneNumber;
	private String emailAddress;
	private String mobileNumber;
	private String customerPhone;
	private String customerEmail;
	private String customerQq;
	private String customerText;
	private String serverUrl;
	private String serverToken;

	public final String getAccountId() {
		return accountId;
	}

	public final void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	/**
	 * When needEncrypt is true the stored value is the output of PermissionUtils.encrypt with the
	 * account store key, so getPhoneNumber then returns that output and not the raw number.
	 */
	public final void setPhoneNumber(String phoneNumber, boolean needEncrypt) {
		if (needEncrypt) {
			this.phoneNumber = PermissionUtils.encrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), phoneNumber);
		} else {
			this.phoneNumber = phoneNumber;
		}
	}

	public final String getNickname() {
		return nickname;
	}

	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public final void setEmailAddress(String emailAddress, boolean needEncrypt) {
		if (needEncrypt) {
			this.emailAddress = PermissionUtils.encrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), emailAddress);
		} else {
			this.emailAddress = emailAddress;
		}
	}

	public final String getPhoneNumber() {
		return phoneNumber;
	}

	public final void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}

	public final void setMobileNumber(String mobileNumber, boolean needEncrypt) {
		if (needEncrypt) {
			this.mobileNumber = PermissionUtils.encrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), mobileNumber);
		} else {
			this.mobileNumber = mobileNumber;
		}
	}

	public final String getEmailAddress() {
		return emailAddress;
	}

	public final void setCustomerEmail(String customerEmail) {
		this.customerEmail = customerEmail;
	}

	public final String getMobileNumber() {
		return mobileNumber;
	}

	public final void setCustomerQq(String customerQq) {
		this.customerQq = customerQq;
	}

	public final String getCustomerPhone() {
		return customerPhone;
	}

	public final void setCustomerText(String customerText) {
		this.customerText = customerText;
	}

	public final String getCustomerEmail() {
		return customerEmail;
	}

	/**
	 * Unlike the phone, email and mobile setters, this always encrypts, so getServerUrl never
	 * returns the raw URL passed in.
	 */
	public final void setServerUrl(String serverUrl) {
		this.serverUrl = PermissionUtils.encrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), serverUrl);
	}

	public final String getCustomerQq() {
		return customerQq;
	}

	/**
	 * Always encrypted with the account store key, so getServerToken returns the encrypted form.
	 */
	public final void setServerToken(String serverToken) {
		this.serverToken = PermissionUtils.encrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), serverToken);
	}

	public final String getCustomerText() {
		return customerText;
	}

	public final String getServerUrl() {
		return serverUrl;
	}

	public final String getServerToken() {
		return serverToken;
	}
}
