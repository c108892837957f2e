package com.norlavex.platform.components;

import android.app.Activity;
import android.content.Context;

import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.LocalStorageUtil;
import com.norlavex.socialization.components.AGSManager;
import com.igaworks.adbrix.IgawAdbrix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * The platform's settings and state: the game activity, the account store (read from the app's
 * settings file egls_agp.properties), the player props file and the switches of the channels.
 */
public final class PlatformConfig {

    private static PlatformConfig instance = null;

    private static Activity activity = null;

    private static AGPAppsFlyerHelper appsFlyer = new AGPAppsFlyerHelper();

    private final AccountStore accountStore = new AccountStore();

    private final Properties eglsProps = new Properties();

    private final HashMap<String, String> playerProps = new HashMap<String, String>();

    private File playerPropFile = null;

    private boolean payEnabled = false; // GooglePlay
    private boolean trackingEnabled = false; // Mycard
    private boolean socialEnabled = false; // OneStore
    private boolean purchaseEnabled = false; // Gash
    private boolean trackerEnabled = false; // AppsFlyer and Facebook app events (tw)
    private boolean igawEnabled = false; // Igaw (kr)
    private boolean loginEnabled = false; // Google login
    private boolean sdkEnabled = false; // Facebook login
    private boolean logEnabled = false; // channel share

    private PlatformConfig() {
    }

    public static synchronized PlatformConfig getInstance() {
        if (instance == null) {
            instance = new PlatformConfig();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        PlatformConfig.activity = activity;
    }

    public static Activity getActivity() {
        return activity;
    }

    /**
     * The storage permission was refused: the game cannot go on.
     */
    public void finishGame() {
        if (activity != null) {
            activity.finish();
        }
    }

    public AccountStore getAccountStore() {
        return accountStore;
    }

    /**
     * Reads the platform's settings (region, policy, version, data key, pay notify address) from
     * egls_agp.properties, a resource of the app.
     */
    public void loadEglsProps() {
        InputStream in = PlatformConfig.class.getResourceAsStream("/egls_agp.properties");
        if (in == null) {
            AGPDebugUtil.printError("egls_agp.properties is missing");
            return;
        }
        try {
            eglsProps.load(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        accountStore.load(eglsProps);
    }

    /**
     * Reads the player props (device numbers, float view position, refused overlay) from the app's
     * files; the file is made here, as LocalStorageUtil only writes an existing one.
     */
    public void loadPlayerProps() {
        playerPropFile = new File(activity.getFilesDir(), "egls_agp_player.properties");
        try {
            playerPropFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        LocalStorageUtil.readConfigFile(playerPropFile, playerProps);
    }

    public File getPlayerPropFile() {
        return playerPropFile;
    }

    @SuppressWarnings("rawtypes")
    public HashMap getPlayerProps() {
        return playerProps;
    }

    public static void initGooglePlay(Activity activity) {
        AGSManager.getInstance().initGooglePlay(activity, getInstance().eglsProps.getProperty("pay_notify_url"));
    }

    public static void initMycard(Activity activity) {
        AGSManager.getInstance().initMycard(getInstance().eglsProps.getProperty("pay_notify_url"));
    }

    public static void initOneStore(Activity activity) {
        AGSManager.getInstance().initOneStore(activity, getInstance().eglsProps.getProperty("pay_notify_url"));
    }

    public static void initGash() {
        AGSManager.getInstance().initGash();
    }

    public static AGPAppsFlyerHelper getAppsFlyer() {
        return appsFlyer;
    }

    public static AGPIgawHelper getIgawHelper() {
        return AGPIgawHelper.getInstance();
    }

    public static void eventIgawSocialLogin() {
        if (getInstance().isIgawEnabled()) {
            IgawAdbrix.firstTimeExperience(AGPIgawHelper.EVENT_NAME_SOCIAL_LOGIN);
            IgawAdbrix.retention(AGPIgawHelper.EVENT_NAME_SOCIAL_LOGIN);
        }
    }

    public static void eventIgawTermsAgree() {
        if (getInstance().isIgawEnabled()) {
            IgawAdbrix.firstTimeExperience(AGPIgawHelper.EVENT_NAME_TERMS_AGREE);
            IgawAdbrix.retention(AGPIgawHelper.EVENT_NAME_TERMS_AGREE);
        }
    }

    public static void eventIgawPurchase(Context context, String orderId, String productId, String productName, double price, IgawAdbrix.Currency currency) {
        if (getInstance().isIgawEnabled()) {
            IgawAdbrix.purchase(context, orderId, productId, productName, price, currency);
        }
    }

    public boolean isPayEnabled() {
        return payEnabled;
    }

    public void setPayEnabled(boolean payEnabled) {
        this.payEnabled = payEnabled;
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    public boolean isSocialEnabled() {
        return socialEnabled;
    }

    public void setSocialEnabled(boolean socialEnabled) {
        this.socialEnabled = socialEnabled;
    }

    public boolean isPurchaseEnabled() {
        return purchaseEnabled;
    }

    public void setPurchaseEnabled(boolean purchaseEnabled) {
        this.purchaseEnabled = purchaseEnabled;
    }

    public boolean isTrackerEnabled() {
        return trackerEnabled;
    }

    public void setTrackerEnabled(boolean trackerEnabled) {
        this.trackerEnabled = trackerEnabled;
    }

    public boolean isIgawEnabled() {
        return igawEnabled;
    }

    public void setIgawEnabled(boolean igawEnabled) {
        this.igawEnabled = igawEnabled;
    }

    public boolean isLoginEnabled() {
        return loginEnabled;
    }

    public void setLoginEnabled(boolean loginEnabled) {
        this.loginEnabled = loginEnabled;
    }

    public boolean isSdkEnabled() {
        return sdkEnabled;
    }

    public void setSdkEnabled(boolean sdkEnabled) {
        this.sdkEnabled = sdkEnabled;
    }

    public boolean isLoginOrSdkEnabled() {
        return loginEnabled || sdkEnabled;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }
}
