package com.norlavex.platform.components;

/**
 * Platform screen operations. The ordinal is the "operationCode" extra and the request/result code
 * between the screens, so no success or cancel constant sits at 0 (RESULT_CANCELED).
 */
public enum AccountEvent {
    /**
     * Inserting or reordering constants shifts every later ordinal, changing the codes that
     * screens exchange.
     */
    Bind, BindEmail, BindEmailCancel, BindEmailSuccess, BindFacebook, BindGoogle, BindMobile, BindMobileCancel,
    BindMobileSuccess, GashPay, GooglePlayPay, JCardPay, JCardPayCancel, JCardPayFailed, JCardPayFinish, MobilePay,
    MobilePayCancel, MobilePayFailed, MobilePayFinish, ModifyPassword, ModifyPasswordCancel, ModifyPasswordSuccess,
    MycardPay, OneStorePay, Pay, Register, RegisterEmail, RegisterMobile, Security, TelecomPay, TelecomPayCancel,
    TelecomPayFailed, TelecomPayFinish, UnicomPay, UnicomPayCancel, UnicomPayFailed, UnicomPayFinish
}
