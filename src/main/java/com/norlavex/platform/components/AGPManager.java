/*
 * Connects the game to the platform through static calls: initSDK stores the activity, the
 * listener and the pay-channel settings and then requests the storage permission, while
 * continueInit fills NativeManager with device, app and locale data and starts StartupTask. Login,
 * payment and user-center calls open a screen chosen from the last player row in
 * AgpDatabaseManager. Shared state sits in static fields and PlatformConfig, and the isCanOperate
 * flag is checked before several operations, each of which then starts operationIntervalTimer.
 * Security mode from AGPLogger turns off sharing, trackers and channel logins, and the game
 * forwards its activity lifecycle and result calls here.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.norlavex.platform.account.AGPAlreadyLoginActivity;
import com.norlavex.platform.account.AGPIndexActivity;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.interfaces.AGPClientPayProcessListener;
import com.norlavex.platform.interfaces.AGPInitProcessListener;
import com.norlavex.platform.interfaces.AGPLoginProcessListener;
import com.norlavex.platform.interfaces.AGPRegisterProcessListenter;
import com.norlavex.platform.interfaces.OnAGPPermissionActiveCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionClosedCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionContinueCallback;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.payment.AGPPaymentActivity;
import com.norlavex.platform.usercenter.AGPBindAccountActivity;
import com.norlavex.platform.usercenter.AGPUserCenterActivity;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.AGPDevelopConstants;
import com.norlavex.platform.utils.DialogHelper;
import com.norlavex.platform.utils.LocalStorageUtil;
import com.norlavex.platform.utils.ResourceIds;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.interfaces.OnAGSShareCallback;
import com.facebook.appevents.AppEventsLogger;
import com.igaworks.IgawCommon;
import com.igaworks.liveops.IgawLiveOps;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AGPManager {

    /**
     * Public and static, so any class can read them; initSDK, eglsLogin,
     * setRegisterProcessListener and eglsPay each replace one of them.
     */
    public static AGPInitProcessListener agpInitListener = null;
    public static AGPLoginProcessListener agpLoginListener = null;
    public static AGPRegisterProcessListenter agpRegisterListener = null;
    public static AGPClientPayProcessListener agpPayListener = null;

    /**
     * Passed unchanged to the payment screens as the "isProductMode" extra by eglsPay; only
     * setProductMode changes it.
     */
    private static boolean isProductMode = false;

    /**
     * Created and registered by StartupTask; onDestory unregisters it and sets it back to null, so
     * a second onDestory does not unregister it twice.
     */
    static PolicyReceiver policyReceiver;

    /**
     * Gate read by eglsLogin, eglsPay, openLINEShare, onFacebookResult and ShareTask; while it is
     * false those calls return without opening or sharing anything.
     */
    static boolean isCanOperate = true;

    /**
     * Started by each call that passes the isCanOperate gate.
     */
    static CanOperateTimer operationIntervalTimer = new CanOperateTimer();

    /**
     * Built in initSDK, then shown and dismissed by ShareTask through ProgressShowTask and
     * ProgressDismissTask on the UI thread.
     */
    static LoadingDialog agpProgress = null;

    /**
     * The three permission callbacks are shared by every checkRunTimePermission call and compare
     * the request code with PermissionType ordinals.
     */
    private static OnAGPPermissionActiveCallback activeCallback = new StoragePermissionActiveListener();

    private static OnAGPPermissionContinueCallback continueCallback = new PermissionContinueCallback();

    private static OnAGPPermissionClosedCallback closedCallback = new PermissionClosedCallback();

    /**
     * The index, a PermissionType ordinal, also serves as the request code that comes back to the
     * callbacks and to onRequestPermissionsResult.
     */
    static void checkRunTimePermission(int index) {
        PermissionUtils.requestPermission(getGameActivity(), index, activeCallback, continueCallback, closedCallback);
    }

    /**
     * Reads the activity and account store that initSDK filled, so it must run after initSDK has
     * got past its null checks and stored the CP information.
     */
    static void continueInit() {

        LifecycleManager.getInstance().init(getGameActivity());

        // 填写本地配置
        NativeManager.setPackageName(getGameActivity().getPackageName());

        NativeManager.setPlatformDevice(DeviceInfo.getEncodedModel());

        NativeManager.setPlatformVersion(Build.VERSION.RELEASE);

        // The serial number and the unique number are joined with no separator and stored as the
        // MAC address, while setUdid below gets the unique number alone.
        String serial = String.valueOf(DeviceInfo.getSerialNumber());
        String mac = DeviceInfo.getUniqueNumber(getGameActivity());
        NativeManager.setMacAddress(serial + mac);

        NativeManager.setAppId(PlatformConfig.getInstance().getAccountStore().getAppId());

        NativeManager.setVersion(PlatformConfig.getInstance().getAccountStore().getVersion());

        NativeManager.setUdid(DeviceInfo.getUniqueNumber(getGameActivity()));

        // Builds a tag such as "en_US": language "EN" becomes "en" and country "us" becomes "US";
        // both case conversions use the default locale.
        Locale locale = getGameActivity().getResources().getConfiguration().locale;
        String country = locale.getCountry();
        String language = locale.getLanguage();
        NativeManager.setLocale(language.toLowerCase(Locale.getDefault()) + "_" + country.toUpperCase(Locale.getDefault()));
        NativeManager.setSdkVersion(AGPDevelopConstants.SDK_VERSION);
        NativeManager.setPayAppId(getGameActivity().getPackageName());

        // 获取google play的广告id（adid）
        StartupTask t = new StartupTask();
        // The advertising id, the service start and the policy request run on StartupTask's own
        // thread, so initDataStatistics below does not wait for them.
        t.start();

        initDataStatistics(getGameActivity());
    }

    /**
     * Initialize the SDK with default initialization processing and specified payment channel
     *
     * @param activity             the game activity
     * @param appId                the game's app id from agp
     * @param payChannel           the game payment channel
     * @param cpKey                the game cp key from third cp
     * @param agpInitListener      initial processing listener
     */
    public static void initSDK(Activity activity, String appId, int payChannel, String cpKey, AGPInitProcessListener agpInitListener) {

        // The dialog is made non-cancelable and shows no text, and is kept in agpProgress for
        // ShareTask to show and dismiss.
        agpProgress = new LoadingDialog(activity);

        agpProgress.setCancelable(false);
        agpProgress.setProgressMode();
        agpProgress.hideProgressText();

        PlatformConfig.getInstance().loadEglsProps();

        // 初始化jni c++ 模块
        NativeManager.init();

        // Native printing is turned off unless setDebugEnabled(true) was called before initSDK.
        if (!AGPLogger.isDebugEnabled()) {
            NativeManager.setPrint(false, 0);
        }

        AGPLogger.debug("[AGPManager][initSDK():START]");

        // A null activity or a null listener ends initialization here, leaving the pay settings,
        // the player props and the permission request undone.
        if (activity == null) {
            return;
        }
        PlatformConfig.getInstance().setActivity(activity);

        if (agpInitListener == null) {
            return;
        } else {
            AGPManager.agpInitListener = agpInitListener;
        }

        // Pay settings are set before loadPlayerProps, and the storage permission request is the
        // last step of this method.
        initCPInformation(appId, payChannel, cpKey);

        PlatformConfig.getInstance().loadPlayerProps();

        int permissionIndex = PermissionType.WRITE_EXTERNAL_STORAGE.ordinal();
        checkRunTimePermission(permissionIndex);
    }

    /**
     * Stores the CP values in the account store. The channel used to initialize a payment SDK
     * comes from the local storage key "pay_channel", not from the payChannel argument, which is
     * only stored.
     */
    private static void initCPInformation(String appId, int payChannel, String cpKey) {

        PlatformConfig.getInstance().getAccountStore().setAppId(appId);

        PlatformConfig.getInstance().getAccountStore().setAppKey("APP_KEY_PLACEHOLDER");

        String channel = LocalStorageUtil.getConfig(getGameActivity(), "pay_channel", "0");
        // With nothing stored the default "0" is parsed, selecting whichever ChannelType has
        // ordinal 0; a stored non-numeric value makes parseInt throw NumberFormatException.
        int realChannel = Integer.parseInt(channel);
        PlatformConfig.getInstance().getAccountStore().setLocalPayChannel(realChannel);

        initPaySetting(realChannel);
        PlatformConfig.getInstance().getAccountStore().setPayChannel(payChannel);

        PlatformConfig.getInstance().getAccountStore().setCpKey(cpKey);
    }

    /**
     * Each ChannelType ordinal maps to the PlatformConfig flag of its name: GooglePlay, Mycard,
     * OneStore, Gash. At most one of these is on, and
     * EnterGameTask reads them to decide which pending purchases to check.
     */
    private static void initPaySetting(int realChannel) {
        // Each flag is set false when its channel does not match, so a channel turned on by an
        // earlier call is turned off again.
        if (realChannel == ChannelType.GooglePlay.ordinal()) {
            PlatformConfig.getInstance().setGooglePlayEnabled(true);
            PlatformConfig.getInstance().initGooglePlay(getGameActivity());
        } else {
            PlatformConfig.getInstance().setGooglePlayEnabled(false);
        }

        if (realChannel == ChannelType.Mycard.ordinal()) {
            PlatformConfig.getInstance().setMycardEnabled(true);
            PlatformConfig.getInstance().initMycard(getGameActivity());
        } else {
            PlatformConfig.getInstance().setMycardEnabled(false);
        }

        if (realChannel == ChannelType.OneStore.ordinal()) {
            PlatformConfig.getInstance().setOneStoreEnabled(true);
            PlatformConfig.getInstance().initOneStore(getGameActivity());
        } else {
            PlatformConfig.getInstance().setOneStoreEnabled(false);
        }

        if (realChannel == ChannelType.Gash.ordinal()) {
            PlatformConfig.getInstance().setGashEnabled(true);
            PlatformConfig.getInstance().initGash();
        } else {
            PlatformConfig.getInstance().setGashEnabled(false);
        }
    }

    /**
     * Chooses the analytics trackers by region index: tw turns on the tracker flag and initializes
     * AppsFlyer, kr turns on IGAW with service push, deep link and popup, and any other region, or
     * security mode, turns both off. onResume, onPause and onNewIntent read these flags.
     */
    private static void initDataStatistics(Activity activity) {
        if (!AGPLogger.isSecurityMode()) {
            int region = PlatformConfig.getInstance().getAccountStore().getRegionIndex();
            if (region == Region.tw.ordinal()) {
                PlatformConfig.getInstance().setTrackerEnabled(true);
                PlatformConfig.getInstance().setIgawEnabled(false);
                PlatformConfig.getInstance().getAppsFlyer().init(activity);

            } else if (region == Region.kr.ordinal()) {
                PlatformConfig.getInstance().setTrackerEnabled(false);
                PlatformConfig.getInstance().setIgawEnabled(true);
                PlatformConfig.getInstance().getIgawHelper().openIgawServicePush(activity);
                PlatformConfig.getInstance().getIgawHelper().openIgawDeepLink(activity);
                PlatformConfig.getInstance().getIgawHelper().openIgawPopup(activity, new ResourceReceiveListener());
            } else {
                PlatformConfig.getInstance().setTrackerEnabled(false);
                PlatformConfig.getInstance().setIgawEnabled(false);
            }
        } else {
            PlatformConfig.getInstance().setTrackerEnabled(false);
            PlatformConfig.getInstance().setIgawEnabled(false);
        }
    }

    /**
     * Initiate EGLS login platform service
     *
     * @param isAutoLogin the automatic login method after logout
     * @param listener    login process listener, used for programmed control development
     */
    public static void eglsLogin(boolean isAutoLogin, AGPLoginProcessListener listener) {

        AGPLogger.debug("[EGLSPlatformManager][eglsLogin():START]");

        // When isCanOperate is false the call does nothing and the stored listener is not
        // replaced.
        if (isCanOperate) {
            operationIntervalTimer.start();

            // The timer has already started by the time a null listener makes this return, and no
            // screen opens.
            if (listener == null) {
                return;
            } else {
                setLoginProcessListener(listener);
            }

            Intent intent;
            AgpDatabaseManager databaseManager = new AgpDatabaseManager(getGameActivity());
            // With no last player the index screen opens; otherwise the already-login screen
            // opens, and only that screen receives isAutoLogin as "isOpenAutoLogin".
            if (!databaseManager.isLastHaveData()) {
                intent = new Intent(getGameActivity(), AGPIndexActivity.class);
            } else {
                intent = new Intent(getGameActivity(), AGPAlreadyLoginActivity.class);
                intent.putExtra("isOpenAutoLogin", isAutoLogin);
            }
            databaseManager.close();

            getGameActivity().startActivity(intent);
        }

        AGPLogger.debug("[EGLSPlatformManager][eglsLogin():END]");
    }

    /**
     * Reuses the listener from the last eglsLogin and returns if there is none. Channel helpers
     * are told to log out, then login starts again with auto login off and passes through the same
     * isCanOperate gate.
     */
    public static void eglsSwitchAccount() {
        AGPDebugUtil.printInfo("AGPManager -> eglsSwitchAccount():executed");

        AGPLoginProcessListener listener = AGPManager.agpLoginListener;
        if (listener == null) {
            return;
        }
        if (PlatformConfig.getInstance().isGoogleLoginEnabled()) {
            AGSManager.getInstance().getGooglePlusHelperII().setNeedLogout(true);
        }
        if (PlatformConfig.getInstance().isFacebookLoginEnabled()) {
            AGSManager.getInstance().getAGSFacebookHelper().setNeedLogout(true);
        }
        eglsLogin(false, listener);
    }

    private static void setLoginProcessListener(AGPLoginProcessListener listener) {
        agpLoginListener = listener;
    }

    public static void setRegisterProcessListener(AGPRegisterProcessListenter listener) {
        agpRegisterListener = listener;
    }

    public static void eglsPay(String appOrderNo, String appProductId, String appProductName, String appOrderAdditonInfo, int appOrderCoins, boolean isTest, String appOtherParam, AGPClientPayProcessListener listener) {

        // Rejected calls return before the timer starts; accepted ones start it before validation,
        // so a call that fails the checks below has still started it.
        if (!isCanOperate) {
            return;
        }
        operationIntervalTimer.start();

        // 必填
        if ((appOrderNo == null) || (appOrderNo.length() == 0)) {
            // Order number, product id and product name are required; an empty one shows the
            // warning toast and stops before the listener is stored.
            showPayWarningToast();
            return;
        }
        if ((appProductId == null) || (appProductId.length() == 0)) {
            showPayWarningToast();
            return;
        }
        if ((appProductName == null) || (appProductName.length() == 0)) {
            showPayWarningToast();
            return;
        }

        agpPayListener = listener;

        String serverId = "";
        String roleId = "";
        int roleLevel = 0;
        int vipLevel = 0;

        // Game info arrives as JSON with keys from GameInfoKey. A missing roleLevel defaults to 0
        // and a missing vipLevel to -1, and both count as incomplete. Example: serverId "s1",
        // roleId "r9", roleLevel 12, vipLevel 0 is complete and sets AmountOptions.enabled to
        // false; drop vipLevel and it becomes true. With an empty appOtherParam the flag keeps its
        // earlier value.
        if (!TextUtils.isEmpty(appOtherParam)) {
            try {
                JSONObject jsonObject = new JSONObject(appOtherParam);
                serverId = jsonObject.optString(GameInfoKey.serverId.toString(), "");
                roleId = jsonObject.optString(GameInfoKey.roleId.toString(), "");
                roleLevel = jsonObject.optInt(GameInfoKey.roleLevel.toString(), 0);
                vipLevel = jsonObject.optInt(GameInfoKey.vipLevel.toString(), -1);
            } catch (JSONException e) {
                e.printStackTrace();
                AmountOptions.enabled = true;
            }
            // The flag is recomputed after a parse failure too; the failure leaves serverId empty,
            // so it stays true.
            if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(roleId) || roleLevel == 0 || vipLevel < 0) {
                AmountOptions.enabled = true;
            } else {
                AmountOptions.enabled = false;
            }
        }
        // While the flag is on, the additional order info is a required field as well.
        if (AmountOptions.enabled) {
            if ((appOrderAdditonInfo == null) || (appOrderAdditonInfo.length() == 0)) {
                showPayWarningToast();
                return;
            }
        }

        if (appOrderCoins == ChannelType.Mycard.ordinal()) {
            appOtherParam = "TWD";
        }

        // The currency code comes from the account region index through
        // PermissionUtils.getCurrencyCode and is sent as "payUnit".
        int index = PlatformConfig.getInstance().getAccountStore().getRegionIndex();
        String currencyType = PermissionUtils.getCurrencyCode(index);

        // These extras are copied into whichever activity opens below, together with the serverId,
        // roleId, roleLevel and vipLevel parsed above.
        Bundle bundle = new Bundle();
        bundle.putString("amount", appOrderNo);
        bundle.putString("productId", appProductId);
        bundle.putString("productName", appProductName);
        bundle.putString("cpOrderInfo", appOrderAdditonInfo);
        bundle.putInt("payChannel", appOrderCoins);
        bundle.putString("payUnit", currencyType);
        bundle.putBoolean("isSandboxMode", isTest);
        bundle.putBoolean("isProductMode", isProductMode);
        bundle.putString("otherParam", appOtherParam);

        bundle.putString("serverId", serverId);
        bundle.putString("roleId", roleId);
        bundle.putInt("roleLevel", roleLevel);
        bundle.putInt("vipLevel", vipLevel);

        AgpDatabaseManager db = new AgpDatabaseManager(getGameActivity());

        Cursor cursor = db.queryPlayerWithLast();

        // Payment goes ahead only when a last player row exists; without one no screen opens,
        // although agpPayListener has already been set.
        if ((cursor != null) && cursor.moveToFirst()) {
            String accountType = cursor.getString(cursor.getColumnIndex("account_type"));

            // account_type holds the LoginType ordinal as text; a Quick account gets the
            // bind-account screen with the same payment extras instead of the payment screen.
            if (accountType.equals(LoginType.Quick.ordinal() + "")) {
                Intent intent = new Intent(getGameActivity(), AGPBindAccountActivity.class);
                intent.putExtras(bundle);
                getGameActivity().startActivity(intent);
            } else {
                Intent intent = new Intent(getGameActivity(), AGPPaymentActivity.class);
                intent.putExtras(bundle);
                getGameActivity().startActivity(intent);
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        db.close();
    }

    private static void showPayWarningToast() {
        String tip = getGameActivity().getString(ResourceIds.getStringId(getGameActivity(), "egls_agp_payment_warning_data"));
        Toast.makeText(getGameActivity(), tip, Toast.LENGTH_SHORT).show();
    }

    public static void setProductMode(boolean flag) {
        AGPDebugUtil.printInfo("AGPManager -> setProductMode():flag = " + flag);
        isProductMode = flag;
    }

    /**
     * Open the user center from the program . In order function,
     * the program can be used to display the user center
     */
    public static void openUserCenter() {

        // accountType stays null when there is no last player, and that case falls through to the
        // user center.
        String accountType = null;

        AgpDatabaseManager db = new AgpDatabaseManager(getGameActivity());
        Cursor cursor = db.queryPlayerWithLast();

        if ((cursor != null) && cursor.moveToFirst()) {
            accountType = cursor.getString(cursor.getColumnIndex("account_type"));
        }

        if (cursor != null) {
            cursor.close();
        }
        db.close();

        // The constant string goes first in equals, so a null accountType compares false instead
        // of throwing.
        if ((LoginType.Quick.ordinal() + "").equals(accountType)) {

            String tip = getGameActivity().getString(ResourceIds.getStringId(getGameActivity(), "egls_agp_tip"));
            String confirm = getGameActivity().getString(ResourceIds.getStringId(getGameActivity(), "egls_agp_confirm"));
            String bind = getGameActivity().getString(ResourceIds.getStringId(getGameActivity(), "egls_agp_need_bind"));

            // Confirming runs BindAccountDialogCallback, which opens the bind screen.
            DialogHelper.showConfirmDialog(getGameActivity(),
                    tip,
                    bind,
                    confirm,
                    new BindAccountDialogCallback());
        } else {
            Intent intent = new Intent(getGameActivity(), AGPUserCenterActivity.class);
            getGameActivity().startActivity(intent);
        }

        // The floating view is hidden after either branch, whether a screen or a dialog was
        // opened.
        hideFloatView();
    }

    /**
     * 選擇是否啟用登入渠道提供之SDK
     *
     * @param isChannelSDKEnable chose use this channel's sdk
     */
    public static void setOpenChannelLogin(boolean[] isChannelSDKEnable) {
        AGPDebugUtil.printInfo("AGPManager -> setOpenChannelLogin():executed");

        // Security mode turns both channel logins off and skips helper initialization.
        if (AGPLogger.isSecurityMode()) {
            PlatformConfig.getInstance().setGoogleLoginEnabled(false);
            PlatformConfig.getInstance().setFacebookLoginEnabled(false);
            return;
        }

        // Only an array of exactly two elements is read, as {Google, Facebook}. Any other array keeps
        // the earlier flags, but the helpers are still initialized from them.
        if ((isChannelSDKEnable != null) && (isChannelSDKEnable.length == 2)) {
            PlatformConfig.getInstance().setGoogleLoginEnabled(isChannelSDKEnable[0]);
            PlatformConfig.getInstance().setFacebookLoginEnabled(isChannelSDKEnable[1]);
        }

        if (PlatformConfig.getInstance().isGoogleLoginEnabled()) {
            AGSManager.getInstance().initGooglePlusHelperII(getGameActivity());
        }

        if (PlatformConfig.getInstance().isFacebookLoginEnabled()) {
            AGSManager.getInstance().initFacebook(getGameActivity());
        }
    }

    /**
     * Switch the channel share on or off
     *
     * @param isChannelSDKEnable chose use this channel's share
     * @param listener           channel's share process callback, used for programmed control development
     */
    public static void setOpenChannelShare(boolean isChannelSDKEnable, OnAGSShareCallback listener) {
        AGPDebugUtil.printInfo("AGPManager -> setOpenChannelShare():executed");

        // A null listener turns sharing off even in security mode; otherwise security mode leaves
        // the share flag as it was.
        if (listener == null) {
            PlatformConfig.getInstance().setChannelShareEnabled(false);
            return;
        }

        if (AGPLogger.isSecurityMode()) {
            return;
        }

        AGSManager.getInstance().setOnAGSShareCallback(listener);
        PlatformConfig.getInstance().setChannelShareEnabled(isChannelSDKEnable);
    }

    /**
     * Replaces only the share callback and leaves the channel-share flag unchanged.
     */
    public static void setChannelShareCallback(OnAGSShareCallback listener) {
        AGPDebugUtil.printInfo("AGPManager -> setChannelShareCallback():executed");

        if (AGPLogger.isSecurityMode()) {
            return;
        }

        AGSManager.getInstance().setOnAGSShareCallback(listener);
    }

    public static void setVisibleShareChannel(boolean isLINEVisible, boolean isWhatsAppVisible, boolean isWeChatVisible, boolean isKakaoVisible, boolean isWeChatFVisible, boolean isFacebookVisible, boolean isTwitterVisible) {

        // In security mode all seven channels are hidden, whatever the arguments.
        if (!AGPLogger.isSecurityMode()) {
            AGSManager.getInstance().setVisibleShareChannel(isLINEVisible, isWhatsAppVisible, isWeChatVisible, isKakaoVisible, isWeChatFVisible, isFacebookVisible, isTwitterVisible);
        } else {
            AGSManager.getInstance().setVisibleShareChannel(false, false, false, false, false, false, false);
        }
    }

    public static void openFacebookShare(String appPackageName, String appShareTxt, String appShareImg) {
        AGPDebugUtil.printInfo("AGPManager -> openFacebookShare():executed");

        if (AGPLogger.isSecurityMode()) {
            return;
        }

        AGSHelper.getInstance().fbShare(getGameActivity(), appPackageName, null, appShareTxt, appShareImg);
    }

    public static void share(String title, String message, String filePath, String link) {
        if (AGPLogger.isSecurityMode()) {
            return;
        }

        // File handling and sharing run on ShareTask's thread, so this method returns at once;
        // security mode skips it entirely.
        ShareTask task = new ShareTask(filePath, title, message, link);
        task.start();
    }

    /**
     * Open the LINE share
     */
    public static void openLINEShare(String appOpenAppUrl, String appShareTxt, String appShareImg, String appShareDeeplink) {

        // The gate is checked before logging, so a blocked call leaves no log line.
        if (!isCanOperate) {
            return;
        }

        AGPDebugUtil.printInfo("AGPManager -> openLINEShare():executed");
        operationIntervalTimer.start();

        AGSHelper.getInstance().lnShare(getGameActivity(), appOpenAppUrl, appShareTxt, appShareImg, appShareDeeplink);
    }

    /**
     * Show up to the top layer of the floating frame
     */
    public static void showFloatView() {
        // Floating-view calls act only while NativeManager reports a login; showFloatView turns
        // lifecycle handling on before onStart, and hideFloatView turns it off before onStop.
        if (NativeManager.isLogin()) {
            LifecycleManager.getInstance().setLifecycleEnabled(true);
            LifecycleManager.getInstance().onStart(getGameActivity());
        }
    }

    /**
     * Hide to the bottom of the floating frame, then the frame would not be blocked by the other windows
     */
    public static void hideFloatView() {
        if (NativeManager.isLogin()) {
            LifecycleManager.getInstance().setLifecycleEnabled(false);
            LifecycleManager.getInstance().onStop(getGameActivity());
        }
    }

    /**
     * Provide a enter game service
     */
    public static void onEnterGame() {
        // Each call starts a new EnterGameTask thread, so two calls run two sets of purchase
        // checks.
        EnterGameTask t = new EnterGameTask();
        t.start();
    }

    /**
     * Transfer onActivityResult to Facebook
     *
     * @param requestCode the request code
     * @param resultCode the result code
     * @param data transfer data
     */
    public static void onFacebookResult(int requestCode, int resultCode, Intent data) {
        AGPDebugUtil.printInfo("AGPManager -> onFacebookResult():executed");

        if (AGPLogger.isSecurityMode()) {
            return;
        }

        // A result that arrives while isCanOperate is false is not forwarded to the Facebook
        // helper.
        if (!isCanOperate) {
            return;
        }
        operationIntervalTimer.start();

        AGSHelper.getInstance().getAGSFacebookHelper().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onRequestPermissionsResult
     *
     * @param activity game instance
     * @param requestCode the request code
     * @param permissions the requested permissions
     * @param grantResults the grant results
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        AGPDebugUtil.printInfo("AGPManager -> onRequestPermissionsResult():executed");
        // Only the activity, the request code and the grant results are passed on.
        PermissionUtils.onPermissionResult(activity, requestCode, grantResults);
    }

    /**
     * Resume the platform service
     */
    public static void onResume() {
        // The floating icon comes back here, through LifecycleManager, and goes in onPause.
        AGPDebugUtil.printInfo("AGPManager -> onResume():executed");

        // The floating view resumes only while logged in, and before the security check, so
        // security mode does not stop it.
        if (NativeManager.isLogin()) {
            LifecycleManager.getInstance().onResume(getGameActivity());
        }

        if (AGPLogger.isSecurityMode()) {
            return;
        }

        // The tracker and IGAW flags come from initDataStatistics; LiveOps resumes only when the
        // IGAW helper has service push on.
        if (PlatformConfig.getInstance().isTrackerEnabled()) {
            AppEventsLogger.activateApp(getGameActivity());
        }

        if (PlatformConfig.getInstance().isIgawEnabled()) {
            IgawCommon.startSession(getGameActivity());
            if (PlatformConfig.getInstance().getIgawHelper().isEnableServicePush()) {
                IgawLiveOps.resume(getGameActivity());
            }
        }
    }

    /**
     * Enter game activity pause
     */
    public static void onPause() {
        AGPDebugUtil.printInfo("AGPManager -> onPause():executed");

        // Unlike onResume, the pause reaches LifecycleManager without a login check.
        LifecycleManager.getInstance().onPause(getGameActivity());

        if (AGPLogger.isSecurityMode()) {
            return;
        }

        if (PlatformConfig.getInstance().isTrackerEnabled()) {
            AppEventsLogger.deactivateApp(getGameActivity());
        }

        if (PlatformConfig.getInstance().isIgawEnabled()) {
            IgawCommon.endSession();
        }
    }

    /**
     * Destroy the integrated SDK and related information of the platform
     */
    public static void onDestory() {
        AGPDebugUtil.printInfo("AGPManager -> onDestory():executed");
        AGPDebugUtil.printInfo(getGameActivity().getString(ResourceIds.getStringId(getGameActivity(), "egls_agp_end")));

        if (agpProgress != null) {
            agpProgress = null;
        }

        // Teardown order is the lifecycle, Google Play billing if enabled, the policy receiver,
        // the network service that StartupTask started, and the native module last.
        LifecycleManager.getInstance().onDestroy(getGameActivity());

        if (PlatformConfig.getInstance().isGooglePlayEnabled()) {
            AGSManager.getInstance().getBillingService().onDestroy();
        }

        if (policyReceiver != null) {
            getGameActivity().unregisterReceiver(policyReceiver);
            policyReceiver = null;
        }

        Intent intent = new Intent(getGameActivity(), AGPNetworkCommunicationService.class);
        getGameActivity().stopService(intent);

        NativeManager.destroy();
    }

    /**
     * Forward a new intent to IGAW LiveOps
     */
    public static void onNewIntent(Intent intent) {
        AGPDebugUtil.printInfo("AGPManager -> onNewIntent():executed");

        if (AGPLogger.isSecurityMode()) {
            return;
        }

        if (PlatformConfig.getInstance().isIgawEnabled()) {
            IgawLiveOps.onNewIntent(getGameActivity(), intent);
        }
    }

    /**
     * Every method here gets the activity through this, so each depends on initSDK having stored
     * it in PlatformConfig.
     */
    public static Activity getGameActivity() {
        return PlatformConfig.getInstance().getActivity();
    }

    /**
     * Returns null unless initDataStatistics turned IGAW on, which happens only for region kr
     * outside security mode.
     */
    public static AGPIgawHelper getAGPIgawHelper() {
        AGPIgawHelper helper = null;
        if (PlatformConfig.getInstance().isIgawEnabled()) {
            helper = PlatformConfig.getInstance().getIgawHelper();
        }
        return helper;
    }

    /**
     * initDataStatistics reads this flag once, during continueInit, so the tracker choice follows
     * it only if it is set before then; the other methods read it on each call.
     */
    public static void setInformationSecurityMode(boolean flag) {
        AGPLogger.setSecurityMode(flag);
    }
}
