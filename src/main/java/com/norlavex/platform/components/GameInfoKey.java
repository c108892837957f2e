package com.norlavex.platform.components;

/**
 * Keys of the role data in eglsPay's other param (JSON).
 */
public enum GameInfoKey {
    /**
     * The names are the JSON keys themselves, so renaming one breaks reading the role data.
     */
    serverId, roleId, roleLevel, vipLevel
}
