/*
 * Hosts the Unity player and links it to the UniSDK plugins. Public methods such as login, pay and
 * submitGameData are the entry points: they parse JSON arguments on the calling thread and pass
 * the plugin calls to UniUser, UniPay or UniShare on the main thread. Results go back through
 * sendCallback and sendImgCallback, which call UnitySendMessage on the "(sdk_callback)" and
 * "QCloudPhoto" game objects. Each lifecycle callback is also forwarded to UniSDK. Two fields
 * track window brightness: onPause restores the system level, and onRestart puts the game's level
 * back. A single loading dialog, guarded by loadingDialog and checkTimeout, covers login and
 * closes on hideProgressDialog or after a timeout.
 */
package com.dorvafen.mfsdk;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dorvafen.mfsdk.task.IVersionListener;
import com.dorvafen.mfsdk.task.VersionCheck;
import com.dorvafen.mfsdk.utils.BrightnessUtils;
import com.dorvafen.mfsdk.utils.ResourceHelper;
import com.dorvafen.unisdk.IUser;
import com.dorvafen.unisdk.PayParams;
import com.dorvafen.unisdk.SDKParams;
import com.dorvafen.unisdk.SDKTools;
import com.dorvafen.unisdk.ShareParams;
import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.unisdk.UserExtraData;
import com.dorvafen.unisdk.plugin.UniPay;
import com.dorvafen.unisdk.plugin.UniShare;
import com.dorvafen.unisdk.plugin.UniUser;
import com.tencent.TIMManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityActivity extends UnityPlayerActivity  {

    /**
     * How long the loading dialog may stay open before timerDelayRemoveDialog closes it, in
     * milliseconds: 10 * 1000 = 10000, which is ten seconds. It is public static but not final, so
     * a new value applies to dialogs opened after the change.
     */
    public static int TIME_OUT = 10 * 1000;
    /**
     * Set to false when a dialog opens and to true when hideProgressDialog closes it. The delayed
     * timeout check acts only while it is still false.
     */
    private boolean checkTimeout = false;
    /**
     * Unity game object that receives sendCallback messages. The names from CALLBACK_LOGIN to
     * CALLBACK_UPDATE are the methods invoked on it.
     */
    public static final String CALLBACK_GAMEOBJECT_NAME = "(sdk_callback)";
    public static final String CALLBACK_LOGIN = "OnAuthSuc";
    public static final String CALLBACK_LOGOUT = "OnSDKLogout";
    public static final String CALLBACK_SWITCH_LOGIN = "OnSDKSwitchAccount";
    public static final String CALLBACK_CUSTOM = "OnSDKCallback";
    public static final String CALLBACK_INIT = "OnInitSuc";
    public static final String CALLBACK_UPDATE = "OnUpdateSuc";
    /**
     * Unity game object that receives sendImgCallback messages. The three CALLBACK_IMG_* names are
     * the methods invoked on it.
     */
    public static final String CALLBACK_PHOTO_NAME = "QCloudPhoto";
    public static final String CALLBACK_IMG_TAKE = "PhotoTaked";
    public static final String CALLBACK_IMG_DOWNLOAD = "DownloadProgress";
    public static final String CALLBACK_IMG_UPLOAD = "UploadProgress";

    /**
     * The single loading dialog, non-null only while it is shown. Only the UI-thread runnables in
     * showProgressDialog and hideProgressDialog assign it.
     */
    private ProgressDialog loadingDialog;
    /**
     * Brightness the game wants for this window. setBrightness sets it and onRestart reapplies it.
     * It starts equal to m_InitBrightness.
     */
    public int m_CurBrightness = 0;
    /**
     * System screen brightness as last read. onPause restores it to the window, and onRestart
     * compares against it to tell whether the user changed brightness while away.
     */
    public int m_InitBrightness = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised here, before brightness is read. Because of this, initSDK only
        // has to report device info.
        innerInitSDK();
        initCurBrightness();
    }


    /**
     * Builds the JSON sent with OnInitSuc, for example
     * {"deviceType":"android","deviceModel":...,"mac":...,"country":"en"}. The "country" key
     * carries the default locale's language code. On a JSONException the object built so far is
     * still returned.
     */
    private String getDeviceInfo() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("deviceType", "android");
            obj.put("deviceModel", SDKTools.getDeviceModel());
            obj.put("mac", SDKTools.getDeviceMac(this));
            obj.put("country", Locale.getDefault().getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SDK plugins see the result before the Unity activity does.
        UniSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Permission results go to UniSDK only; the superclass handler is not called.
        UniSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        Log.d("unsdk", "unsdk onStart");
        System.out.println("onStart");
        UniSDK.getInstance().onStart();
        super.onStart();
    }

    @Override
    public void onRestart() {
        // If the system level still matches the one saved earlier, the user did not change it, so
        // the game's own level is reapplied. Otherwise the new system level replaces both fields.
        // Example: saved 120, game dimmed to 1, system still 120, so the window gets 1. If the
        // system level is now 200, both fields become 200 and the window gets 200.
        int curBrightness = BrightnessUtils.getScreenBrightness(this);
        if (curBrightness == m_InitBrightness)
        {
            System.out.println("onRestart xiangdeng");
            BrightnessUtils.setCurWindowBrightness(UnityPlayer.currentActivity, m_CurBrightness);
        }
        else{
            System.out.println("onRestart buxiangdeng");
            m_InitBrightness = curBrightness;
            m_CurBrightness = curBrightness;
            BrightnessUtils.setCurWindowBrightness(UnityPlayer.currentActivity, curBrightness);
        }

        System.out.println("onRestart"+curBrightness);

        UniSDK.getInstance().onRestart();
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        System.out.println("onDestroy");
        UniSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        System.out.println("onResume");
        UniSDK.getInstance().onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        System.out.println("onPause");
        // Leaving the activity gives the window back the system level, so a dimmed game setting
        // does not carry over. onRestart decides what to reapply.
        BrightnessUtils.setCurWindowBrightness(UnityPlayer.currentActivity, m_InitBrightness);
        UniSDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        System.out.println("onStop");
        UniSDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    public void onNewIntent(Intent intent) {
        System.out.println("onNewIntent");
        UniSDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        UniSDK.getInstance().onWindowFocusChanged(hasFocus);
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * Reads the system brightness once, at creation, and makes it both the saved and the current
     * level.
     */
    public void initCurBrightness(){
        m_CurBrightness = BrightnessUtils.getScreenBrightness(this);
        m_InitBrightness = m_CurBrightness;
        System.out.println("initCurBrightness="+m_CurBrightness);
    }

    /**
     * A type of 0 dims the window to level 1; any other value returns it to m_InitBrightness. The
     * chosen value is copied into a final local because the runnable runs later on the main
     * thread, and m_CurBrightness may change before then.
     */
    public void setBrightness(int type)
    {
        if (type == 0)
        {
            m_CurBrightness = 1;
        }
        else{
            m_CurBrightness = m_InitBrightness;
        }
        final int curbr = m_CurBrightness;
        final int init_br = m_InitBrightness;
        UniSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                BrightnessUtils.setCurWindowBrightness(UnityPlayer.currentActivity, curbr);

            }
        });
    }

    // 初始化SDK
    public void initSDK() {
        // SDK在OnCreate的时候会自动初始化，因此这里不用再初始化SDK
        Log.w("UnityActivity", "the sdk is inited from onCreate method.");
        // Init already ran in onCreate, so this only sends the init callback with the device JSON.
        sendCallback(CALLBACK_INIT, getDeviceInfo());
    }

    // 拉取支付
    public void pay(final String params) {
        // Parsing runs on the calling thread; only the plugin call moves to the main thread. If
        // params is malformed, a PayParams still goes to pay, holding whatever fields were read
        // before the failure.
        final PayParams payParams = parsePayParams(params);
        UniSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                UniPay.getInstance().pay(payParams);
            }
        });
    }

    // 上传游戏数据
    public void submitGameData(final String params) {
        // Same pattern as pay. Fields after the first missing or malformed key keep their
        // UserExtraData defaults.
        final UserExtraData extraData = parseGameData(params);
        UniSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                UniUser.getInstance().submitExtraData(extraData);
            }

        });
    }

    // 显示用户中心
    public void showUserCenter() {
        UniSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                UniUser.getInstance().enterUserCenter();
            }

        });
    }

    // 分享
    public void share(String title, String content, String url) {
        // Unlike most entry points, share calls the plugin directly on the calling thread.
        ShareParams shareParams = new ShareParams();
        shareParams.setTitle(title);
        shareParams.setContent(content);
        shareParams.setUrl(url);
        UniShare.getInstance().share(shareParams);
    }

    public void callURL(String schemetype,String url) {
        System.out.println("call url"+schemetype+"url="+url);
        // Only the "http" scheme type opens anything: the URL goes to an ACTION_VIEW intent so the
        // system picks a handler. Any other type only writes a log line. startActivity throws
        // ActivityNotFoundException if no activity can handle the URI.
        if (schemetype != "tel"){
            if (schemetype.equals("http"))
            {
                System.out.println("------call url nice");
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            else{
                System.out.println("------call url fuck");
            }
        }

    }

    public int getGameVersion() {
        // The SDK gives the version as a string. parseInt throws NumberFormatException if it is
        // not a plain integer, such as "1.2".
        return Integer.parseInt(UniSDK.getInstance().getGameVersion());
    }

    public int getChannelID() {
        return UniSDK.getInstance().getCurrChannel();
    }

    public int getChildChannelID() {
        return UniUser.getInstance().childChannelId();
    }

    // 获取sdk的平台
    public int getPlatform() {
        // Returns Uni_Platform from the SDK params, or 100 when the params are null or lack the
        // key.
        int platform = 100; // for default
        SDKParams sdkParam = UniSDK.getInstance().getSDKParams();
        if (sdkParam != null && sdkParam.contains("Uni_Platform")) {
            platform = sdkParam.getInt("Uni_Platform");
        }
        return platform;
    }

    public String getSDKParams(String key) {
        // Returns "" when the params are null or the key is absent, so callers cannot tell a
        // missing key from an empty value.
        String value = "";
        SDKParams params = UniSDK.getInstance().getSDKParams();
        if (params != null && params.contains(key)) {
            value = params.getString(key);
        }
        return value;
    }

    public boolean isSupportBack() {
        SDKParams params = UniSDK.getInstance().getSDKParams();
        return params.getBoolean("BackFunc");
    }

    public boolean isSupportAccountCenter() {
        return  UniUser.getInstance().isSupport(IUser.FT_USER_CENTER);
    }

    public boolean isSupportExit() {
        return  UniUser.getInstance().isSupport(IUser.FT_EXIT);
    }

    /**
     * 获取默认的分享链接参数
     *
     * @return 未配置时返回1
     */
    public int getDefaultShareURL() {
        int url = 1;
        SDKParams sdkParams = UniSDK.getInstance().getSDKParams();
        if (sdkParams != null && sdkParams.contains("Uni_DefaultShareURL")) {
            url = sdkParams.getInt("Uni_DefaultShareURL");
        }
        return url;
    }

    // 切换账号
    public void switchAccount() {
        UniSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                UniUser.getInstance().switchAccount();
            }

        });
    }

    // 登录
    public void login() {
        UniSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                UniUser.getInstance().login();

            }

        });
    }

    // 登出
    public void logout() {
        UniSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                UniUser.getInstance().logout();
            }
        });
    }

    // 游戏退出，显示SDK的退出框
    public void sdkExit() {
        UniSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                UniUser.getInstance().exit();
            }
        });
    }

    public boolean isSupportLogout() {
        return UniUser.getInstance().isSupport(IUser.FT_LOGOUT);
    }

    public void updateVersion(final int type, final String apkUrl) {

        // The version check runs on the UI thread. Only onVersionOK is handled, and it tells Unity
        // through OnUpdateSuc with the string "true". How type and apkUrl are used is up to
        // VersionCheck.
        runOnUiThread(new Runnable() {
            public void run() {
                VersionCheck.checkVersion(UnityActivity.this,
                        type, apkUrl,
                        new IVersionListener() {
                            public void onVersionOK() {
                                sendCallback(CALLBACK_UPDATE, "true");
                            }
                        });
            }
        });
    }

    /**
     * ***************************以下是发送消息到Unity的代码***************************
     */
    // 统一调用发送消息的接口
    public void sendCallback(String name, String json) {
        System.out.print("name="+name+ "send call back json="+json+"\n");
        // A null json is sent as "", so Unity handlers always get a string. The listener's
        // onLogout and onSwitchAccount pass null.
        UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, name,
                json == null ? "" : json);
    }

    public void sendImgCallback(String name, String json) {
        // Same null handling as sendCallback, but aimed at the photo game object.
        UnityPlayer.UnitySendMessage(CALLBACK_PHOTO_NAME, name,
                json == null ? "" : json);
    }


    /**
     * ***************************以下是内部方法的部分***************************
     */
    // 初始化SDK
   public void innerInitSDK() {
        // The messaging library's own crash reporting is turned off before the crash report
        // library starts with the application context. The listener is set before UniSDK.init, so
        // it is already in place for any callback that init raises.
        TIMManager.getInstance().disableCrashReport();
        CrashReport.initCrashReport(getApplicationContext());
        UniSDK.getInstance().setSDKListener(new UnitySDKListener(this));
        UniSDK.getInstance().init(this);
    }

    public int getAppId()
    {
        return UniSDK.getInstance().getAppID();
    }

    // 解析支付参数
    private PayParams parsePayParams(String params) {
        // Every key is required: getString and getInt throw on a missing key. The catch leaves the
        // remaining fields at their defaults instead of failing the call. Price is read as a
        // double and narrowed to float, for example 6.0 becomes 6.0f.
        PayParams payParams = new PayParams();
        try {
            JSONObject obj = new JSONObject(params);
            payParams.setProductId(obj.getString("productId"));
            payParams.setProductName(obj.getString("productName"));
            payParams.setPriceF((float) obj.getDouble("price"));
            payParams.setBuyNum(obj.getInt("buyNum"));
            payParams.setCoinNum(obj.getInt("coinNum"));
            payParams.setServerId(obj.getString("serverId"));
            payParams.setServerName(obj.getString("serverName"));
            payParams.setRoleId(obj.getString("roleId"));
            payParams.setRoleName(obj.getString("roleName"));
            payParams.setRoleLevel(obj.getInt("roleLevel"));
            payParams.setVip(obj.getString("vip"));
            payParams.setExtension(obj.getString("extension"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payParams;
    }

    // 解析游戏数据
    private UserExtraData parseGameData(String params) {
        // Keys from dataType to moneyNum are required; roleCreateTime and roleLevelUpTime are
        // optional. roleLevel is read as a string here, while parsePayParams reads it as an int.
        UserExtraData data = new UserExtraData();
        try {
            JSONObject object = new JSONObject(params);
            data.setDataType(object.getInt("dataType"));
            data.setRoleID(object.getString("roleID"));
            data.setRoleName(object.getString("roleName"));
            data.setRoleLevel(object.getString("roleLevel"));
            data.setServerID(object.getInt("serverID"));
            data.setServerName(object.getString("serverName"));
            data.setMoneyNum(object.getInt("moneyNum"));// 角色钻石数，整型，必传
            if (object.has("roleCreateTime")) {
                data.setRoleCreateTime(object.getString("roleCreateTime"));
            }
            if (object.has("roleLevelUpTime")) {
                data.setRoleLevelUpTime(object.getString("roleLevelUpTime"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public void showProgressDialog(final String strMessage) {
        // The outer null check avoids posting when a dialog already exists. The runnable repeats
        // the check because loadingDialog is only assigned on the UI thread. The dialog cannot be
        // dismissed by the user, and its cancel listener does nothing.
        if (null == loadingDialog) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A second call posted before this one ran finds the dialog already open.
                    if (null != loadingDialog)
                        return;
                    // Reset so the timeout armed below can fire for this dialog.
                    checkTimeout = false;
                    loadingDialog = new ProgressDialog(UnityActivity.this);
                    // Must come after loadingDialog is assigned, because timerDelayRemoveDialog
                    // takes a snapshot of that field.
                    timerDelayRemoveDialog(TIME_OUT);
                    loadingDialog.setIndeterminate(true);
                    loadingDialog.setCancelable(false);
                    loadingDialog.setMessage(strMessage);
                    loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    loadingDialog.show();
                }
            });
        }
    }

    // 关闭等待框
    public void hideProgressDialog() {
        if (null != loadingDialog) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A second call posted before this one ran finds the dialog already closed.
                    if (null == loadingDialog)
                        return;
                    // Marks the dialog as closed normally, so a pending timeout does nothing.
                    checkTimeout = true;
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            });
        }
    }

    /**
     * 延迟移除dialog
     *
     * @param delayTime 延迟时间，毫秒
     */
    public void timerDelayRemoveDialog(long delayTime) {
        // Snapshot of the dialog present when the timer starts. Handler() binds to the current
        // thread's looper, which is the UI thread when called from showProgressDialog. Example: a
        // dialog shown at 0 s and hidden at 4 s, then a new one shown at 6 s. At 10 s checkTimeout
        // is false, but the dialog differs from the snapshot, so the first timer does nothing. The
        // second timer fires at 16 s.
        final ProgressDialog dialog = loadingDialog;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The timeout closes the dialog and shows a login timeout toast only if
                // hideProgressDialog has not run since the dialog opened, and no later dialog
                // has taken its place.
                if (!checkTimeout && dialog == loadingDialog) {
                    hideProgressDialog();
                    // The toast text is a string resource looked up by name at run time.
                    int id = ResourceHelper.getIdentifier(
                            UnityActivity.this, "R.string.logintimeout");
                    Toast.makeText(UnityActivity.this, id, Toast.LENGTH_LONG)
                            .show();
                }
            }

        }, delayTime);
    }

}
