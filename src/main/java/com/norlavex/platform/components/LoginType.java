package com.norlavex.platform.components;

/**
 * Account kinds; the ordinal is stored as text in the PLAYER table's account_type.
 */
public enum LoginType {
    /**
     * Reordering changes what stored account_type values mean.
     */
    Quick, EGLS, GooglePlus, Facebook
}
