/*
 * UniSDK is a single shared hub that the host Application and Activity forward their lifecycle
 * calls into. During onApplicationAttachBaseContext it loads the SDK parameters and manifest
 * metadata, and it builds a list of IApplicationListener proxies from class names in the metadata.
 * Later Application calls go to those proxies in order. Activity events go to the registered
 * IActivityCallback list, and SDK results go to the IUniSDKListener list.
 * onApplicationAttachBaseContext must run before onApplicationCreate, init and the metadata-based
 * getters, because they read fields it fills in.
 */
package com.dorvafen.unisdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.dorvafen.unisdk.plugin.UniDebug;
import com.dorvafen.unisdk.plugin.UniDownload;
import com.dorvafen.unisdk.plugin.UniImage;
import com.dorvafen.unisdk.plugin.UniPay;
import com.dorvafen.unisdk.plugin.UniPush;
import com.dorvafen.unisdk.plugin.UniShare;
import com.dorvafen.unisdk.plugin.UniUpdate;
import com.dorvafen.unisdk.plugin.UniUser;
import com.dorvafen.unisdk.plugin.UniVoice;
import com.dorvafen.unisdk.yht.YhtLoginResult;

import java.util.ArrayList;
import java.util.List;

public class UniSDK {

    /**
     * These keys are looked up in developInfo, except KEY_SERVERLIST, which
     * isSDKParams-independent and read from metaData instead.
     */
    private static final String KEY_CHANNEL = "Uni_Channel";
    private static final String KEY_CHANNELNAME = "Uni_ChannelName";
    private static final String KEY_SDKVERSION = "Uni_SDKVersion";
    private static final String KEY_GAMEVERSION = "Uni_GameVersion";
    private static final String KEY_SERVERLIST = "Uni_GetServerList";

    // 渠道AndroidManifest.xml中定义的ChannelID val:String
    private static final String LOGIC_CHANNEL_PREFIX = "unichannel_";

    // 代理Application注册的名字
    private static final String UNI_APP_PROXY_NAME = "UNI_APPLICATION_PROXY_NAME";
    // Game应用的Application
    private static final String UNI_GAME_APP_NAME = "UniSDK_Game_Application";

    // 以"."开头的代理类名所补全的包名
    private static final String DEFAULT_PACKAGE_NAME = "com.dorvafen.unisdk";
    /**
     * Created on the first getInstance call and never replaced.
     */
    private static UniSDK instance = null;
    /**
     * Set only when the SDK params contain "DebugMode"; otherwise it keeps its default of false.
     */
    public boolean log_enable;
    private int appID;
    /**
     * Gets the fallback 6 when YhtUrl and YhtAppId exist but YhtOsType is missing, and stays 0
     * when an earlier metadata check fails.
     */
    private int osType;
    private String yhtUrl;

    /**
     * Null until the Application attach step runs, so getMetaData returns null before then.
     */
    private Bundle metaData;

    // Application
    private Application application;
    // Context
    private Activity context;
    // UI线程Handler
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    // SDK回调接口列表
    private List<IUniSDKListener> listeners = new ArrayList<>();
    /**
     * Added to by setActivityCallback and never removed, so registering the same callback twice
     * delivers each event twice.
     */
    private List<IActivityCallback> activityCallbacks = new ArrayList<>();
    /**
     * Cleared and rebuilt at every attach step, with the proxies first and the game application
     * listener last.
     */
    private List<IApplicationListener> applicationCallbacks = new ArrayList<>();
    // SDK组件列表
    private List<IPlugin> plugins = new ArrayList<>();
    /**
     * Cache for getSDKChannel, where 0 means not resolved yet.
     */
    private int channel;

    // sdk 参数
    private SDKParams developInfo;
    // 易合通登录数据
    private YhtLoginResult yhtTokenData;

    /**
     * Derived from the Yht username in onYhtResult.
     */
    private String sdkUserID;

    private UniSDK() {

    }

    /**
     * Creates the instance lazily without locking, so the first call decides the single instance.
     */
    public static UniSDK getInstance() {
        if (instance == null) {
            instance = new UniSDK();
        }
        return instance;
    }

    /**
     * 初始化Application代理
     */
    private IApplicationListener initApplicationListeners(Application application, String proxyClassName) {
        // Returns null for a null or empty name or when the class cannot be loaded or created. A
        // name starting with "." gets the default package, e.g. ".Foo" becomes
        // "com.dorvafen.unisdk.Foo". The class needs a public no-argument constructor.
        IApplicationListener proxy = null;
        if (proxyClassName != null && !SDKTools.isNullOrEmpty(proxyClassName)) {
            if (proxyClassName.startsWith(".")) {
                proxyClassName = DEFAULT_PACKAGE_NAME + proxyClassName;
            }
            try {

                Log.d("UniSDK", proxyClassName);
                Class<?> c = Class.forName(proxyClassName);
                proxy = (IApplicationListener) c.newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return proxy;
    }

    /**
     * Failures are reported through onResult, which only reaches listeners already added with
     * setSDKListener at that moment.
     */
    private void initWhenApplicationAttachBaseContext(Context context) {

        developInfo = SDKTools.getSDKParams(context);

        if (developInfo.contains("DebugMode"))
            log_enable = developInfo.getBoolean("DebugMode");

        metaData = SDKTools.getMetaData(context);

        // The keys are checked in order, and the first missing key stops the checks, so yhtUrl and
        // appID stay unset if either is absent.
        if (!metaData.containsKey("YhtUrl")) {
            UniSDK.getInstance().onResult(UniCode.CODE_INIT_FAIL, "The YhtUrl is not configed in AndroidManifest.xml.");
        } else if (!metaData.containsKey("YhtAppId")) {
            UniSDK.getInstance().onResult(UniCode.CODE_INIT_FAIL, "The YhtAppId is not configed in AndroidManifest.xml.");
        } else {
            yhtUrl = metaData.getString("YhtUrl");
            appID = metaData.getInt("YhtAppId");
            if (!metaData.containsKey("YhtOsType")) {
                UniSDK.getInstance().onResult(UniCode.CODE_INIT_FAIL, "The YhtOsType is not configed in AndroidManifest.xml.");
                // Falls back to 6 after reporting the failure, so osType still has a usable value.
                osType = 6;
            } else {
                osType = metaData.getInt("YhtOsType");
            }
        }
    }

    public void addApplicationCallback(IApplicationListener appl) {
        applicationCallbacks.add(appl);
    }

    public int getAppID() {
        return appID;
    }

    public Application getApplication() {
        return application;
    }

    public Activity getContext() {
        return context;
    }

    /**
     * 在developInfo拿channel数据，该参数用于区别打在哪个渠道
     */
    public int getCurrChannel() {
        // Returns 0 when the params are not loaded yet or have no channel entry.
        return developInfo != null && developInfo.contains(KEY_CHANNEL) ? developInfo.getInt(KEY_CHANNEL) : 0;
    }

    public String getCurrChannelName() {
        return developInfo != null && developInfo.contains(KEY_CHANNELNAME) ? developInfo.getString(KEY_CHANNELNAME) : "";
    }

    public String getGameVersion() {
        return developInfo != null && developInfo.contains(KEY_GAMEVERSION) ? developInfo.getString(KEY_GAMEVERSION) : "";
    }

    public Bundle getMetaData() {
        return metaData;
    }

    public int getOsType() {
        return osType;
    }

    /**
     * Resolves the channel in order: the cached positive value, then the number from the logic
     * channel read through application with the "unichannel_" prefix, then getCurrChannel. For
     * example, a logic channel of "12" caches and returns 12. A non-numeric logic channel makes
     * Integer.valueOf throw NumberFormatException. A result of 0 is not treated as cached, so the
     * lookup is repeated on the next call. application is set only in onApplicationCreate.
     */
    public int getSDKChannel() {
        if (channel > 0)
            return channel;
        String uniChannel = SDKTools.getLogicChannel(application, LOGIC_CHANNEL_PREFIX);
        if (!TextUtils.isEmpty(uniChannel)) {
            channel = Integer.valueOf(uniChannel);
        } else {
            channel = 0;
        }

        if (channel == 0) {
            channel = getCurrChannel();
        }
        return channel;

    }


    public SDKParams getSDKParams() {
        return developInfo;
    }

    public String getSDKUserID() {
        return sdkUserID;
    }

    public String getSDKVersion() {
        return developInfo != null && developInfo.contains(KEY_SDKVERSION) ? developInfo.getString(KEY_SDKVERSION) : "";
    }

    public YhtLoginResult getYhtTokenData() {
        return yhtTokenData;
    }

    public String getYhtUrl() {
        return yhtUrl;
    }

    /**
     * Joins the base URL and a path with exactly one slash between them. For example, "api/" with
     * "/login" gives "api/login", and "api" with "login" gives "api/login". yhtUrl must already be
     * set, by the metadata or setYhtUrl, before calling this.
     */
    public String getYhtUrl(String pathSEG) {
        String result = yhtUrl;
        if (yhtUrl.endsWith("/")) {
            result = result + (pathSEG.startsWith("/") ? pathSEG.substring(1) : pathSEG);
        } else {
            if (pathSEG.startsWith("/"))
                result = result + pathSEG;
            else
                result = result + "/" + pathSEG;
        }

        return result;
    }

    /**
     * Stores the activity as the context, then initialises the plugins through PluginWrapper
     * before the facades. The facades start in a fixed order, beginning with user and pay.
     */
    public void init(Activity activity) {
        context = activity;
        PluginWrapper.getInstance().initPlugins(activity);
        UniUser.getInstance().init();
        UniPay.getInstance().init();
        UniImage.getInstance().init();
        UniPush.getInstance().init();
        UniShare.getInstance().init();
        UniUpdate.getInstance().init();
        UniDownload.getInstance().init();
        UniDebug.getInstance().init();
        UniVoice.getInstance().init();
    }

    public boolean isGetServerList() {
        // Defaults to true when the metadata is not loaded or has no Uni_GetServerList entry.
        return metaData != null && metaData.containsKey(KEY_SERVERLIST) ? metaData.getBoolean(KEY_SERVERLIST) : true;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onApplicationAttachBaseContext(Application application, Context base) {
        // MultiDex is installed first so that classes in secondary dex files can load before the
        // proxies are created by reflection.
        MultiDex.install(application);
        // 清一下之前的Application代理
        applicationCallbacks.clear();

        // 提前从Meta数据中读取各种参数
        initWhenApplicationAttachBaseContext(base);
        // 获取在AndroidManifest.xml配置的proxy_application
        // 作为支持多代理实现
        String name = SDKTools.getMetaData(application, UNI_APP_PROXY_NAME);
        IApplicationListener proxy = null;
        if (name != null) {
            if (name.trim().length() > 0) {
                // The names are split on commas, and the items are not trimmed, so spaces around a
                // comma become part of a class name. For example, "a.B,.C" loads a.B and
                // com.dorvafen.unisdk.C.
                String[] items = name.split(",");
                for (String item : items) {
                    proxy = initApplicationListeners(application, item);
                    if (proxy != null) {
                        applicationCallbacks.add(proxy);
                    }
                }
            }
        }

        // 直接获取了UniSDK_Game_Application
        name = SDKTools.getMetaData(application, UNI_GAME_APP_NAME);
        // The game application listener is added after all proxies, so it receives every
        // Application callback after them; a missing name just yields null here.
        proxy = initApplicationListeners(application, name);
        if (proxy != null) {
            applicationCallbacks.add(proxy);
        }

        // Each listener gets the base context in the order it was registered.
        for (IApplicationListener appl : applicationCallbacks) {
            appl.onProxyAttachBaseContext(base);
        }
    }

    public void onApplicationConfigurationChanged(Application application, Configuration newConfig) {
        for (IApplicationListener appl : applicationCallbacks) {
            appl.onProxyConfigurationChanged(newConfig);
        }
    }

    public void onApplicationCreate(Application application) {

        // The application is stored before the proxies' onProxyCreate runs, so they and
        // getSDKChannel can use getApplication from then on.
        this.application = application;
        // 遍历执行所有Application代理的回调
        for (IApplicationListener appl : applicationCallbacks) {
            appl.onProxyCreate();
        }

    }

    public void onApplicationTerminated() {

        for (IApplicationListener appl : applicationCallbacks) {
            appl.onProxyTerminate();
        }

    }


    public void onBackPressed() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onBackPressed();
        }

    }

    public void onDestroy() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onDestroy();
        }
    }

    public void onLoginResult(LoginResult result) {
        for (IUniSDKListener listener : listeners) {
            listener.onLoginResult(result);
        }
    }

    public void onLogout() {
        for (IUniSDKListener listener : listeners) {
            listener.onLogout();
        }
    }

    public void onNewIntent(Intent intent) {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onNewIntent(intent);
        }
    }

    public void onPause() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onPause();
        }
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards only on API 23 and above. A Throwable from one callback is logged and does not
        // stop the rest of the loop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (IActivityCallback callback : activityCallbacks) {
                try {
                    callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
                } catch (Throwable t) {
                    Log.v("UniSDK", "UniSDK not implements onRequestPermissionsResult.");
                }
            }
        }
    }


    public void onRestart() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onRestart();
        }
    }

    public void onResult(int code, String msg) {
        for (IUniSDKListener listener : listeners) {
            listener.onResult(code, msg);
        }
    }

    public void onResume() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onResume();
        }
    }

    public void onStart() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onStart();
        }
    }

    public void onStop() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onStop();
        }
    }

    public void onSwitchAccount() {
        for (IUniSDKListener listener : listeners) {
            listener.onSwitchAccount();
        }
    }

    public void onSwitchAccount(LoginResult result) {
        for (IUniSDKListener listener : listeners) {
            listener.onSwitchAccount(result);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onWindowFocusChanged(hasFocus);
        }

    }

    /**
     * When data is present, it keeps the token and sets sdkUserID to the username up to its last
     * dot. For example, "1234.abc" gives "1234" and "a.b.c" gives "a.b". An empty username, or one
     * without a dot, is used as it is. With null data the earlier values are kept, but the
     * listeners are still notified.
     */
    public void onYhtResult(LoginResult info, YhtLoginResult data) {
        if (data != null) {
            yhtTokenData = data;
            String username = data.getUsername();
            if (!TextUtils.isEmpty(username)
                    && username.contains(".")) {
                sdkUserID = username.substring(0,
                        username.lastIndexOf("."));
            } else {
                sdkUserID = username;
            }
        }

        for (IUniSDKListener listener : listeners) {
            listener.onYhtResult(info, data);
        }
    }

    public void registerPlugin(IPlugin plugin) {
        // Uses equals to skip a plugin that is already registered, so each plugin appears at most
        // once.
        if (!plugins.contains(plugin))
            plugins.add(plugin);
    }

    public void runOnMainThread(Runnable runnable) {
        // The handler is set when the object is built and is not reassigned here, so the runnable
        // is always posted to the main looper, even when the caller is already on the main thread.
        if (mainThreadHandler != null) {
            mainThreadHandler.post(runnable);
        } else if (context != null) {
            context.runOnUiThread(runnable);
        }
    }


    public void sendCallback(EnumCallback callback, String message) {
        for (IUniSDKListener listener : listeners) {
            listener.sendCallback(callback, message);
        }
    }


    /**
     * Appends the callback, and duplicates are allowed.
     */
    public void setActivityCallback(IActivityCallback activityCallback) {
        activityCallbacks.add(activityCallback);
    }


    /**
     * Appends the listener, and there is no way here to remove it.
     */
    public void setSDKListener(IUniSDKListener listener) {
        listeners.add(listener);
    }

    public void setYhtTokenData(YhtLoginResult yhtToken) {
        this.yhtTokenData = yhtToken;
    }

    public void setYhtUrl(String yhtUrl) {
        this.yhtUrl = yhtUrl;
    }

}
