package com.norlavex.platform.components;

import java.util.Properties;

/**
 * The platform's account settings: the CP information given at init, and the region, policy,
 * version and DES key of the stored account data read from the app's settings.
 */
public final class AccountStore {

    /**
     * The CP values are set at init through the setters; load fills only region, policy, currency,
     * version and key.
     */
    private String appId = "";
    private String appKey = "";
    private String cpKey = "";
    private int localPayChannel = 0;
    private int payChannel = 0;
    private String version = "";
    private int regionIndex = 0;
    private int passportPolicy = 0;
    private int currencyType = 0;
    private String encryptKey = "";

    /**
     * region, policy and currency are Region names; policy and currency default to the region.
     */
    void load(Properties props) {
        // Region.valueOf throws IllegalArgumentException for a name that is not a Region constant,
        // matched case-sensitively. Example: region=tw with no policy or currency sets all three
        // to tw's ordinal.
        regionIndex = Region.valueOf(props.getProperty("region", Region.cn.toString())).ordinal();
        passportPolicy = Region.valueOf(props.getProperty("policy", Region.values()[regionIndex].toString())).ordinal();
        currencyType = Region.valueOf(props.getProperty("currency", Region.values()[regionIndex].toString())).ordinal();
        version = props.getProperty("version", "");
        encryptKey = props.getProperty("key", "");
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setCpKey(String cpKey) {
        this.cpKey = cpKey;
    }

    public void setLocalPayChannel(int localPayChannel) {
        this.localPayChannel = localPayChannel;
    }

    public void setPayChannel(int payChannel) {
        this.payChannel = payChannel;
    }

    public String getVersion() {
        return version;
    }

    public int getRegionIndex() {
        return regionIndex;
    }

    public int getPassportPolicy() {
        return passportPolicy;
    }

    public int getCurrencyType() {
        return currencyType;
    }

    /**
     * The DES key (at least 8 bytes) of the account data kept in the database and player props.
     */
    public String getEncryptKey() {
        return encryptKey;
    }
}
