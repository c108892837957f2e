package com.norlavex.platform.components;

/**
 * Passport results (NativeManager.getPassportResponse()); any other failure answers -1.
 */
public enum ResultCode {
    SUCCESS, LOGIN_FAIL, AUTHENTICATION_FAIL, ACCOUNT_REPEAT
}
