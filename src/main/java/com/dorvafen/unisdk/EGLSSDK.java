/*
 * Wraps the AGPManager platform SDK behind a lazily created singleton and reports outcomes to the
 * UniSDK singleton. A state field tracks Default, Initing, Inited, Login and Logined.
 * initSDK(SDKParams) loads the Egls_* settings and then calls initSDK(Activity), which registers
 * activity lifecycle forwarding and starts AGPManager init; the init listener moves state to
 * Inited, or back to Default on failure. login needs Inited or later and moves through Login to
 * Logined, while logout and token failures drop back to Inited. pay, share and submitExtraData
 * forward directly without checking state.
 */
package com.dorvafen.unisdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.interfaces.AGPClientPayProcessListener;
import com.norlavex.platform.interfaces.AGPInitProcessListener;
import com.norlavex.platform.interfaces.AGPLoginProcessListener;
import com.norlavex.socialization.interfaces.OnAGSShareCallback;
import com.dorvafen.unisdk.plugin.UniPush;

import org.json.JSONObject;

public class EGLSSDK {
    /**
     * Created on the first getInstance call and then reused; the EGLS plugin classes reach the SDK
     * through it.
     */
    private static EGLSSDK instance = null;
    /**
     * Starts at StateDefault; login compares it by enum ordinal, so the order of SDKState matters.
     */
    private SDKState state = SDKState.StateDefault;

    private String appID;
    private int server_type;
    private int pay_type;
    private boolean isSandBox;
    private String extraData;


    private EGLSSDK()
    {

    }
    /**
     * Declaration order is significant: login treats any state at or after StateInited as
     * initialized, so a new constant inserted before StateInited would change that test.
     */
    enum SDKState
    {
        StateDefault,
        StateIniting,
        StateInited,
        StateLogin,
        StateLogined,
    }

    public static EGLSSDK getInstance(){
        if(instance == null){
            instance = new EGLSSDK();
        }
        return instance;
    }

    /**
     * Reads the five Egls_* settings. appID and server_type feed AGPManager.initSDK, and pay_type,
     * isSandBox and extraData feed eglsPay, so this must run before either call.
     */
    private void parseSDKParams(SDKParams p) {
        appID = p.getString("Egls_AppID");
        server_type = p.getInt("Egls_ServerType");
        pay_type = p.getInt("Egls_PayType");
        isSandBox = p.getBoolean("Egls_IsSandBox");
        extraData = p.getString("Egls_ExtraData");
    }

    public void initSDK(SDKParams p) {
        System.out.println("inti sdk set debug");

        // Parsing comes first because the Activity overload passes appID and server_type straight
        // to AGPManager.
        parseSDKParams(p);
        initSDK(UniSDK.getInstance().getContext());

    }

    public int getVersionCode(Activity context)
    {
        // Falls back to 1 when the package lookup fails; the value is sent to AGPManager as a
        // decimal string.
        int versionCode = 1;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    public void initSDK(final Activity context) {
        System.out.println("----init sdk state="+state+"appid="+appID+"paytype="+server_type);
        Log.e("UniSDK", "call pay init in sdk");


        // Only an init already in progress is skipped. From Default, Inited or a logged-in state,
        // the callback registration and AGPManager.initSDK run again.
        if (state == SDKState.StateIniting)
            return;
        state = SDKState.StateIniting;

        // The resume, pause and destroy calls into AGPManager are wrapped so that an exception is
        // logged instead of being thrown into the activity; the activity-result and permission
        // callbacks are not wrapped.
        UniSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter()
        {
            @Override
            public void onResume() {
                Log.d("UniSDK", "Game Activity onResume");
                try {
                    AGPManager.onResume();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPause() {
                Log.d("UniSDK", "Game Activity onPause");
                try {
                    AGPManager.onPause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDestroy() {
                Log.d("UniSDK", "Game Activity onDestroy");
                try {
                    AGPManager.onDestory();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                AGPManager.onFacebookResult(requestCode, resultCode, data);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                   int[] grantResults) {
                Log.d("UniSDK", "Game Activity onRequestPermissionsResult");
                // Passes the activity captured when initSDK ran.
                AGPManager.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
            }
        });
        AGPManager.initSDK(context, appID, server_type, String.valueOf(getVersionCode(context)), new AGPInitProcessListener() {
            // errorCode 0 means success and unlocks login. Any other code resets state to
            // StateDefault, so the next login call starts init again.
            public void onInitSDK(int errorCode, String errormsg) {
                System.out.println("----init sdk code="+errorCode);
                if (errorCode == 0) {
                    state = SDKState.StateInited;
                }
                else
                {
                    state = SDKState.StateDefault;
                }
            }
        });
        AGPManager.setOpenChannelLogin(new boolean[]{true, true});
        // The share callback has an empty body, so results delivered to it are not forwarded to
        // UniSDK.
        AGPManager.setOpenChannelShare(true, new OnAGSShareCallback() {
            @Override
            public void onShare(int type, int code, String msg) {
            }
        });
    }

    /**
     * Packs a successful login for UniSDK: loginType 1, the current channel as a decimal string,
     * uid in both user-ID positions, an empty password, and for token abc an extension of
     * {"token":"abc"}. If building the JSON throws, the extension stays the raw token.
     */
    private  LoginResult encodeLoginResult(String sid,String token)
    {

        int loginType = 1;
        String channel = UniSDK.getInstance().getCurrChannel()+"";
        String userID = sid;
        String password = "";
        String sdkVersion = UniSDK.getInstance().getSDKVersion();
        String gameVersion = UniSDK.getInstance().getGameVersion();
        String extension = token;

        try {
            JSONObject jObj = new JSONObject();
            jObj.put("token", token);
            extension = jObj.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        LoginResult loginResult = new LoginResult(loginType, userID, channel, userID, password, extension, sdkVersion, gameVersion);
        return  loginResult;
    }

    public void login() {
        // Before init has finished, this starts init (a no-op while Initing) and reports
        // loginError at once, so the game must call login again after init succeeds. Login and
        // Logined pass this test, so a repeat call starts another platform login.
        if (state.ordinal() < SDKState.StateInited.ordinal())
        {
            initSDK(UniSDK.getInstance().getContext());
            UniSDK.getInstance().onResult(UniCode.CODE_CALLBACK_UNITY, "loginError");
            return;
        }

        // Without a network, state stays unchanged and CODE_NO_NETWORK is reported.
        if (!SDKTools.isNetworkAvailable(UniSDK.getInstance().getContext())) {
            UniSDK.getInstance().onResult(UniCode.CODE_NO_NETWORK, "The network now is unavailable");
            return;
        }

        // Push is started on every login attempt that gets past both checks.
        UniPush.getInstance().startPush();
        state = SDKState.StateLogin;
        final boolean isAutoLogin = false;
        AGPManager.eglsLogin(isAutoLogin, new AGPLoginProcessListener() {
            @Override
            public void onLoginProcess(int code, String token, String uid, String errmsg) {
                System.out.println("----login sdk onLoginProcess="+code+"token="+token);
                // On success it reports CODE_LOGIN_SUCCESS with "token=" plus the token first,
                // then sends the LoginResult. On failure it returns to StateInited so login can be
                // retried, and sends loginError.
                if (code == 0) {
                    state = SDKState.StateLogined;
                    UniSDK.getInstance().onResult(UniCode.CODE_LOGIN_SUCCESS, "token="+token);
                    final LoginResult res = encodeLoginResult(uid,token);
                    UniSDK.getInstance().onLoginResult(res);
                    System.out.println("----login sdk onLoginProcess= end");
                }
                else
                {
                    state = SDKState.StateInited;
                    UniSDK.getInstance().onResult(UniCode.CODE_CALLBACK_UNITY, "loginError");
                }
            }

            // A rejected token drops back to StateInited and goes through UniSDK's logout path
            // instead of a login error.
            public void onTokenFailure()
            {
                System.out.println("----login sdk Failure=");
                state = SDKState.StateInited;
                UniSDK.getInstance().onLogout();
            }

            // Cancelling reports nothing and leaves state at StateLogin.
            public void onLoginCancel()
            {

            }
        });
    }


    /**
     * Makes no AGPManager call: it resets state to StateInited so login can run again, and tells
     * UniSDK of the logout.
     */
    public void logout() {
        state = SDKState.StateInited;
        UniSDK.getInstance().onLogout();
    }

    public void exitSDK() {

    }

    public void pay(Activity context, PayParams p) {
        Log.e("UniSDK", "call pay in sdk");
        Log.e("UniSDK","----pay"+p.getPrice()+",pid="+p.getProductId()+",name="+p.getProductName()+",orderid="+p.getExtension()+",paytype="+pay_type);
        // The price is sent as its decimal string and the extension field as the order ID. The
        // three outcomes come back as the strings payFinish, payCancel or payError under
        // CODE_CALLBACK_UNITY.
        AGPManager.eglsPay(String.valueOf(p.getPrice()), p.getProductId(), p.getProductName(), p.getExtension(), pay_type, isSandBox,extraData, new AGPClientPayProcessListener() {
            public void onClientPayFinish() {
                UniSDK.getInstance().onResult(UniCode.CODE_CALLBACK_UNITY, "payFinish");
            }

            public void onClientPayCancel() {
                UniSDK.getInstance().onResult(UniCode.CODE_CALLBACK_UNITY, "payCancel");
            }
            public void onClientPayError() {
                UniSDK.getInstance().onResult(UniCode.CODE_CALLBACK_UNITY, "payError");
            }
        });

    }

    public void share(ShareParams params)
    {
        System.out.println("share-------title=:"+params.getTitle()+"content="+params.getContent()+"url="+params.getUrl());
        SDKParams sdkParams = UniSDK.getInstance().getSDKParams();
        // The title comes from the params, the second argument is the ShareUrl entry from the SDK
        // settings, and the third is the params URL; the content is only logged.
        AGPManager.openFacebookShare(params.getTitle(),sdkParams.getString("ShareUrl"), params.getUrl());
    }

    public void submitExtraData(UserExtraData data)
    {
        // Only type 3 reaches AGPManager; every other data type is just logged.
        System.out.println("----submitExtraData="+data.getDataType());
        // 3: 进入游戏
        if (data.getDataType() == 3)
            AGPManager.onEnterGame();

    }
}
