package com.norlavex.platform.components;

/**
 * Prepaid card face values each card takes (mobile, unicom, telecom, jcard), and whether an order
 * needs cpOrderInfo (set by eglsPay when the role data is incomplete).
 */
public final class AmountOptions {

    /**
     * Static and global, so once set it stays set for every later order until changed.
     */
    public static boolean enabled = false;

    public static int[] smallAmounts = {10, 20, 30, 50, 100, 200, 300, 500};

    public static int[] standardAmounts = {20, 30, 50, 100, 300, 500};

    public static int[] mediumAmounts = {50, 100};

    public static int[] largeAmounts = {5, 10, 15, 30, 50, 100, 200, 300, 500, 1000};
}
