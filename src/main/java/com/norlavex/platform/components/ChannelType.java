package com.norlavex.platform.components;

/**
 * Pay channels: the pref "pay_channel" and the "payChannel" extra hold the ordinal; the name is shown on
 * the store buttons.
 */
public enum ChannelType {
    /**
     * Reordering changes what stored pay_channel prefs and payChannel extras mean.
     */
    EGLS, GooglePlay, Mycard, OneStore, Gash
}
