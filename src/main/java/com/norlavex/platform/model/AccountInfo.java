/*
 * Holds one account's login data as strings, some of them stored encrypted. The phone, email and
 * password setters take a needEncrypt flag. When it is true they store the result of
 * PermissionUtils.encrypt under the account store's key; otherwise they store the raw value.
 * setAccountMobile and setAccountMail always encrypt. Getters return whatever was stored and
 * nothing here decrypts, so callers must know which form each field holds.
 */
package com.norlavex.platform.model;

import com.norlavex.platform.components.PermissionUtils;
import com.norlavex.platform.components.PlatformConfig;

public final class AccountInfo
{
	private String accountId;
	private String loginType;
	private String phoneNumber;
	private String emailAddress;
	private String userPassword;
	private String eglsUid;
	private String customerEmail;
	private String eglsToken;
	private String customerText;
	private String accountMobile;
	private String accountMail;

	public final String getAccountId() {
		return accountId;
	}

	public final void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public final void setPhoneNumber(String phoneNumber, boolean needEncrypt) {
		if (needEncrypt) {
			// The key is fetched from the account store on every call. The stored value therefore
			// depends on the key configured at the moment of this call.
			this.phoneNumber = PermissionUtils.encrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), phoneNumber);
		} else {
			this.phoneNumber = phoneNumber;
		}
	}

	public final String getLoginType() {
		return loginType;
	}

	public final void setLoginType(String loginType) {
		this.loginType = loginType;
	}
	
	public final void setEmailAddress(String emailAddress, boolean needEncrypt) {
		if (needEncrypt) {
			this.emailAddress = PermissionUtils.encrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), emailAddress);
		} else {
			this.emailAddress = emailAddress;
		}
	}

	/**
	 * Returns the encrypted form if the last setPhoneNumber call passed needEncrypt as true, and
	 * the raw number otherwise.
	 */
	public final String getPhoneNumber() {
		return phoneNumber;
	}

	public final void setEglsUid(String eglsUid) {
		this.eglsUid = eglsUid;
	}

	public final void setUserPassword(String userPassword, boolean needEncrypt) {
		if (needEncrypt) {
			this.userPassword = PermissionUtils.encrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), userPassword);
		} else {
			this.userPassword = userPassword;
		}
	}

	public final String getEmailAddress() {
		// Encrypted or raw, depending on the needEncrypt flag given to the last setEmailAddress
		// call.
		return emailAddress;
	}

	public final void setCustomerEmail(String customerEmail) {
		this.customerEmail = customerEmail;
	}

	public final String getUserPassword() {
		// Returns the encrypted password when setUserPassword was called with needEncrypt true, so
		// compare it only with values stored in the same form.
		return userPassword;
	}

	public final void setEglsToken(String eglsToken) {
		this.eglsToken = eglsToken;
	}

	public final String getEglsUid() {
		return eglsUid;
	}

	public final void setCustomerText(String customerText) {
		this.customerText = customerText;
	}

	public final String getCustomerEmail() {
		return customerEmail;
	}

	/**
	 * Unlike the setters that take needEncrypt, this always encrypts, so getAccountMobile never
	 * returns the raw number passed in.
	 */
	public final void setAccountMobile(String accountMobile) {
		this.accountMobile = PermissionUtils.encrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), accountMobile);
	}

	public final String getEglsToken() {
		return eglsToken;
	}

	/**
	 * Always encrypted with the account store key, so getAccountMail returns the encrypted form.
	 */
	public final void setAccountMail(String accountMail) {
		this.accountMail = PermissionUtils.encrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), accountMail);
	}

	public final String getCustomerText() {
		return customerText;
	}

	public final String getAccountMobile() {
		return accountMobile;
	}

	public final String getAccountMail() {
		return accountMail;
	}
}
