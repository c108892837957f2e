package com.norlavex.platform.components;

/**
 * Regions of the account store (region index, passport policy, currency); the ordinal goes to requestPolicy.
 */
public enum Region {
    /**
     * The ordinal is sent, so add new regions at the end; reordering changes every value sent.
     */
    cn, tw, kr, jp, us
}
