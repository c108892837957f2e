package com.norlavex.socialization.components;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import com.norlavex.socialization.facebook.AGSFacebookHelper;
import com.norlavex.socialization.gash.GashService;
import com.norlavex.socialization.google.play.BillingService;
import com.norlavex.socialization.google.plus.GooglePlusHelperII;
import com.norlavex.socialization.interfaces.OnAGSShareCallback;
import com.norlavex.socialization.mycard.MyCardService;
import com.norlavex.socialization.onestore.OneStoreService;
import com.norlavex.socialization.utils.AGSTools;

/**
 * 管理GooglePlusHelper，GooglePlayBil，Facebook，MyCard，OneStore。<br/>
 * Manage GooglePlusHelper，GooglePlayBil，Facebook，MyCard，OneStore.
 */
public class AGSManager {

    /**
     * Each service field stays null until its init method has run, so the matching getter returns
     * null before that.
     */
    private static AGSManager instance = null;

    private GooglePlusHelperII googlePlusHelperII = null;
    private BillingService billingService = null;
    private AGSFacebookHelper agsFacebookHelper = null;
    private MyCardService myCardService = null;
    private OneStoreService oneStoreService = null;
    private GashService gashService = null;

    private AGSManager() {
    }

    /**
     * 取得實體。<br/>
     * Create instance.
     */
    public static synchronized AGSManager getInstance() {
        if (instance == null) {
            instance = new AGSManager();
        }
        return instance;
    }

    /**
     * 初始化 Google+ 登入 API。<br/>
     * Init Google+ API.
     */
    public void initGooglePlusHelperII(final Activity activity) {
        googlePlusHelperII = GooglePlusHelperII.create(activity);
    }

    /**
     * 取得 GooglePlusHelper II 實體。<br/>
     * Obtain GooglePlusHelper II instance object.
     */
    public GooglePlusHelperII getGooglePlusHelperII() {
        return googlePlusHelperII;
    }

    /**
     * 初始化 GooglePlay API。<br/>
     * Init GooglePlay API.
     */
    public void initGooglePlay(final Activity activity, String purchaseNotifyUrl) {
        ApplicationInfo appInfo = AGSTools.getApplicationInfo(activity);
        // Billing is set up only when the manifest holds a non-empty CHANNEL_GOOGLE_PUBLIC_KEY;
        // otherwise getBillingService keeps returning null, or whatever an earlier successful call
        // set.
        String googlePlayPublicKey = appInfo.metaData.getString("CHANNEL_GOOGLE_PUBLIC_KEY");

        if (googlePlayPublicKey != null && googlePlayPublicKey.length() > 0) {
            billingService = BillingService.getInstance();
            billingService.init(activity, googlePlayPublicKey, purchaseNotifyUrl);
        }
    }

    /**
     * 取得 GooglePlay 本地端交易 實體。<br/>
     * Obtain GooglePlay local host transactions instance object.
     */
    public BillingService getBillingService() {
        return billingService;
    }

    /**
     * 初始化FB API。<br/>
     * Initial Facebook API.
     */
    public void initFacebook(final Activity activity) {
        // Keeps the shared Facebook helper, so this is the same object
        // AGSHelper.getAGSFacebookHelper returns, even before initFacebook runs.
        agsFacebookHelper = AGSFacebookHelper.getInstance();
        agsFacebookHelper.initFBAPI(activity);
    }

    /**
     * 取得AGSFacebookHelper實體。<br/>
     * Obtain AGSFacebookHelper instance object.
     */
    public AGSFacebookHelper getAGSFacebookHelper() {
        return agsFacebookHelper;
    }

    /**
     * 初始化 MyCard API。<br/>
     * Init MyCard API.
     */
    public void initMycard(String purchaseNotifyUrl) {
        // A null or empty notify URL skips MyCard setup entirely and leaves getMyCardService
        // returning its previous value.
        if (purchaseNotifyUrl != null && purchaseNotifyUrl.length() > 0) {
            myCardService = MyCardService.getInstance();
            myCardService.init(purchaseNotifyUrl);
        }
    }

    /**
     * 取得 MyCard 本地端交易 實體。<br/>
     * Obtain MyCard local host transactions instance object.
     */
    public MyCardService getMyCardService() {
        return myCardService;
    }

    /**
     * 初始化 OneStore API。<br/>
     * Init OneStore API.
     */
    public void initOneStore(final Activity activity, String purchaseNotifyUrl) {
        ApplicationInfo appInfo = AGSTools.getApplicationInfo(activity);
        // Unlike the Google Play key, a missing CHANNEL_ONESTORE_APP_ID is not checked; a null id
        // is passed to init as is.
        String appID = appInfo.metaData.getString("CHANNEL_ONESTORE_APP_ID");

        oneStoreService = OneStoreService.getInstance();
        oneStoreService.init(appID, purchaseNotifyUrl);

    }

    /**
     * 取得 OneStore 本地端交易 實體。<br/>
     * Obtain OneStore local host transactions instance object.
     */
    public OneStoreService getOneStoreService() {
        return oneStoreService;
    }

    /**
     * 初始化 Gash API。<br/>
     * Init Gash API.
     */
    public void initGash() {
        gashService = GashService.getInstance();
        gashService.init();
    }

    /**
     * 取得 Gash 本地端交易 实体。<br/>
     * Obtain Gash local host transactions instance object.
     */
    public GashService getGashService() {
        return gashService;
    }

    /**
     * 開啟欲分享內容的平台。<br/>
     * Open the platform that you want to share.
     */
    public void openShare(Activity activity , String contentTitle, String contentText, String contentAddress, String contentUrl) {
        // Delegates to AGSHelper, which drops a content path that does not point to an existing
        // file before the share screen opens.
        AGSHelper.getInstance().openShare(activity, contentTitle, contentText, contentAddress, contentUrl);
    }

    /**
     * 設置分享結果接收器。<br/>
     * Set sharing results receiver.
     */
    public void setOnAGSShareCallback(OnAGSShareCallback onAGSShareCallback) {
        AGSHelper.getInstance().setOnAGSShareCallback(onAGSShareCallback);
    }

    /**
     * 各个分享平台是否開啟，預設所有平台為關閉狀態。參數 true:開啟，false:關閉。<br/>
     * Whether to open each sharing platform, all platforms are closed by default. Parameters are true: open，false: close.
     */
    public void setVisibleShareChannel(boolean isOpenWechat, boolean isOpenQQ, boolean isOpenWeibo, boolean isOpenFacebook, boolean isOpenLine, boolean isOpenTwitter, boolean isOpenNaverCafe) {
        // Every platform is set on each call; there is no way to change one switch without
        // restating the others.
        AGSHelper.getInstance()
                .setOpenWechatShare(isOpenWechat)
                .setOpenQQShare(isOpenQQ)
                .setOpenWeiboShare(isOpenWeibo)
                .setOpenFacebookShare(isOpenFacebook)
                .setOpenLineShare(isOpenLine)
                .setOpenTwitterShare(isOpenTwitter)
                .setOpenNaverCafeShare(isOpenNaverCafe);
    }
}
