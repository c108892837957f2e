/*
 * Keeps the platform's settings in one lazily made instance, with the game activity and the
 * tracker helper held as statics. setActivity must come before loadPlayerProps, which needs the
 * activity's files folder. loadEglsProps fills the account store and must run before the pay
 * channel inits, which read pay_notify_url from the same properties. The boolean switches only
 * record which channels and trackers are on, and the Igaw event methods check the switch before
 * each call.
 */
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

    /**
     * Static, so getActivity works without the instance; it stays null until setActivity is
     * called.
     */
    private static Activity activity = null;

    /**
     * Created when the class loads, before any init.
     */
    private static AGPAppsFlyerHelper appsFlyer = new AGPAppsFlyerHelper();

    private final AccountStore accountStore = new AccountStore();

    /**
     * Filled by loadEglsProps and read again by the pay channel inits.
     */
    private final Properties eglsProps = new Properties();

    /**
     * Filled from playerPropFile by loadPlayerProps; getPlayerProps hands out this same map.
     */
    private final HashMap<String, String> playerProps = new HashMap<String, String>();

    private File playerPropFile = null;

    /**
     * All switches start false and change only through their setters; none is read from the
     * properties.
     */
    private boolean googlePlayEnabled = false; // GooglePlay
    private boolean mycardEnabled = false; // Mycard
    private boolean oneStoreEnabled = false; // OneStore
    private boolean gashEnabled = false; // Gash
    private boolean trackerEnabled = false; // AppsFlyer and Facebook app events (tw)
    private boolean igawEnabled = false; // Igaw (kr)
    private boolean googleLoginEnabled = false; // Google login
    private boolean facebookLoginEnabled = false; // Facebook login
    private boolean channelShareEnabled = false; // channel share

    private PlatformConfig() {
    }

    /**
     * synchronized, so two threads asking at once get one instance.
     */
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
        // Does nothing when no activity was set.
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
        // A leading slash looks the name up at the root of the class path.
        InputStream in = PlatformConfig.class.getResourceAsStream("/egls_agp.properties");
        if (in == null) {
            AGPDebugUtil.printError("egls_agp.properties is missing");
            // Without the file, the account store keeps its defaults: region index 0 (cn), and an
            // empty version and key.
            return;
        }
        try {
            eglsProps.load(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs even after a read error, with whatever was loaded; a region, policy or currency
        // value that is not a Region name makes valueOf throw IllegalArgumentException.
        accountStore.load(eglsProps);
    }

    /**
     * Reads the player props (device numbers, float view position, refused overlay) from the app's
     * files; the file is made here, as LocalStorageUtil only writes an existing one.
     */
    public void loadPlayerProps() {
        // Needs setActivity first; a null activity throws here.
        playerPropFile = new File(activity.getFilesDir(), "egls_agp_player.properties");
        try {
            // Returns false and leaves the file as it is when the file already exists.
            playerPropFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        LocalStorageUtil.readConfigFile(playerPropFile, playerProps);
    }

    public File getPlayerPropFile() {
        return playerPropFile;
    }

    /**
     * Raw type, so callers get an untyped map.
     */
    @SuppressWarnings("rawtypes")
    public HashMap getPlayerProps() {
        return playerProps;
    }

    public static void initGooglePlay(Activity activity) {
        // pay_notify_url is null when the key is missing or loadEglsProps has not run.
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
        // Each Igaw event is sent as both a first-time experience and a retention event, and only
        // when igawEnabled is set.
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
            // When Igaw is off, the purchase is dropped without any sign.
            IgawAdbrix.purchase(context, orderId, productId, productName, price, currency);
        }
    }

    public boolean isGooglePlayEnabled() {
        return googlePlayEnabled;
    }

    public void setGooglePlayEnabled(boolean googlePlayEnabled) {
        this.googlePlayEnabled = googlePlayEnabled;
    }

    public boolean isMycardEnabled() {
        return mycardEnabled;
    }

    public void setMycardEnabled(boolean mycardEnabled) {
        this.mycardEnabled = mycardEnabled;
    }

    public boolean isOneStoreEnabled() {
        return oneStoreEnabled;
    }

    public void setOneStoreEnabled(boolean oneStoreEnabled) {
        this.oneStoreEnabled = oneStoreEnabled;
    }

    public boolean isGashEnabled() {
        return gashEnabled;
    }

    public void setGashEnabled(boolean gashEnabled) {
        this.gashEnabled = gashEnabled;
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

    public boolean isGoogleLoginEnabled() {
        return googleLoginEnabled;
    }

    public void setGoogleLoginEnabled(boolean googleLoginEnabled) {
        this.googleLoginEnabled = googleLoginEnabled;
    }

    public boolean isFacebookLoginEnabled() {
        return facebookLoginEnabled;
    }

    public void setFacebookLoginEnabled(boolean facebookLoginEnabled) {
        this.facebookLoginEnabled = facebookLoginEnabled;
    }

    public boolean isGoogleOrFacebookLoginEnabled() {
        // True when either login is on; for example, Google off and Facebook on gives true.
        return googleLoginEnabled || facebookLoginEnabled;
    }

    public boolean isChannelShareEnabled() {
        return channelShareEnabled;
    }

    public void setChannelShareEnabled(boolean channelShareEnabled) {
        this.channelShareEnabled = channelShareEnabled;
    }
}
