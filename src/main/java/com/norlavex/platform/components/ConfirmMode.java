package com.norlavex.platform.components;

/**
 * Prepaid card types sent with cardPay.
 */
public enum ConfirmMode {
    /**
     * Renaming or reordering constants can change the card type that cardPay is given.
     */
    m, u, t, j
}
