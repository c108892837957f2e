package com.norlavex.platform.components;

/**
 * Currency codes by region (PermissionUtils.getCurrencyCode).
 */
public enum Currency {
    /**
     * Each name is the currency code itself, so the names must not change.
     */
    CNY, TWD, KRW, JPY, USD
}
