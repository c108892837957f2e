package com.norlavex.platform.components;

/**
 * Runtime permissions; the ordinal is the request code.
 */
public enum PermissionType {
    /**
     * Reordering changes the request codes, so results would map to the wrong permission.
     */
    GET_ACCOUNTS, SYSTEM_ALERT_WINDOW, WRITE_EXTERNAL_STORAGE
}
