package com.norlavex.platform.components;

/**
 * Passport request types: the ordinal is what NativeManager.getPassportRequestType() reports, and the
 * channel argument of loginThird/bindThird. The native library numbers them the same way.
 */
public enum ApiRequest {
    /**
     * Order must match the native library's numbering; inserting or reordering constants breaks
     * every ordinal comparison.
     */
    aliPay, aliPayWeb, bindMail, bindMobile, bindThirdFacebook, bindThirdGoogle, cardPay, changePassword,
    gashPay, googlePay, login, loginQuick, loginThirdFacebook, loginThirdGoogle, myCardPay, oneStorePay,
    queryAccount, queryPay, registerMail, registerMobile, requestPolicy, resetPasswordMail,
    sendMailAuthCode, sendMailRegisterAuthCode, sendMobileAuthCode, sendMobileRegisterAuthCode,
    sendPasswordResetAuthCode
}
