/*
 * Receives UniSDK events and turns them into Unity messages through UnityActivity. A channel login
 * arrives in onLoginResult, which shows the loading dialog and starts YhtLoginTask. onYhtResult
 * hides the dialog, registers the username as a push alias and sends OnAuthSuc with the JSON from
 * encodeLoginResult. onSwitchAccount(LoginResult) also starts YhtLoginTask, without the dialog,
 * and sets isSwitchAccount so that JSON reports the switch. onResult maps result codes to toasts
 * or to game-object callbacks, wrapping image transfer events in {state, data} objects.
 */
package com.dorvafen.mfsdk;

import android.util.Log;
import android.widget.Toast;

import com.dorvafen.mfsdk.utils.ResourceHelper;
import com.dorvafen.unisdk.EnumCallback;
import com.dorvafen.unisdk.IUniSDKListener;
import com.dorvafen.unisdk.IUser;
import com.dorvafen.unisdk.LoginResult;
import com.dorvafen.unisdk.SDKTools;
import com.dorvafen.unisdk.UniCode;
import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.unisdk.plugin.UniPush;
import com.dorvafen.unisdk.plugin.UniUser;
import com.dorvafen.unisdk.yht.YhtLoginResult;
import com.dorvafen.unisdk.yht.YhtLoginTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监听SDK的各种事件回调
 */
public class UnitySDKListener implements IUniSDKListener {

    /**
     * Set to false by onLoginResult and true by onSwitchAccount before YhtLoginTask starts, and
     * read by encodeLoginResult. The value sent to Unity is therefore from whichever of the two
     * ran last.
     */
    private boolean isSwitchAccount = false; // 用于标记是否为切换账号

    /**
     * Activity used for UI-thread work, resources and messages to Unity.
     */
    private UnityActivity context;

    public UnitySDKListener(UnityActivity context) {
        super();
        this.context = context;
    }

    /**
     * Events of this form are ignored.
     */
    @Override
    public void sendCallback(EnumCallback enumCallback, String s) {

    }

    // 登陆成功回调
    @Override
    public void onYhtResult(final LoginResult loginResult, final YhtLoginResult yhtResult) {
        System.out.print("result="+ loginResult + "yht="+yhtResult);
        // The dialog and toast work is posted to the UI thread. The JSON build and Unity message
        // below run on the calling thread, so Unity can receive OnAuthSuc before the toast
        // appears.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                context.hideProgressDialog();
                Toast toast = Toast.makeText(context, context.getResources().getString(ResourceHelper.getIdentifier(context, "R.string.login_success")), Toast.LENGTH_SHORT);
                toast.show();
            }
        });

        String jsonContent = encodeLoginResult(loginResult, yhtResult);
        Log.e("UniSDK", "onYhtResult send call back:" + jsonContent);
        // The push alias is the same username sent in the "username" field.
        UniPush.getInstance().addAlias(yhtResult.getUsername()); // 注册推送的别名
        context.sendCallback(UnityActivity.CALLBACK_LOGIN, jsonContent);
    }

    @Override
    public void onResult(int code, final String s) {
        // Codes not listed are ignored. Toast cases are posted through runOnMainThread, while
        // message cases call sendCallback directly.
        switch (code) {
            case UniCode.CODE_NO_NETWORK: // 网络异常
                UniSDK.getInstance().runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        // Toast显示 网络异常
                        Toast.makeText(context, ResourceHelper.getIdentifier(context, "R.string.network_fail"), Toast.LENGTH_SHORT).show();
                    }
                });

                break;
            case UniCode.CODE_INIT_FAIL: // 初始化失败
                UniSDK.getInstance().runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        // Toast显示
                        Toast.makeText(context, ResourceHelper.getIdentifier(context, "R.string.SDK_init_fail"), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case UniCode.CODE_YHT_LOGIN_ERROR: // 提示消息
                UniSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The SDK's error text s is shown as it arrives.
                        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case UniCode.CODE_LOGOUT: // 登出成功
                // Sends "" where onLogout sends null; sendCallback makes both arrive as "".
                context.sendCallback(UnityActivity.CALLBACK_LOGOUT, "");
                break;
            case UniCode.CODE_CALLBACK_UNITY: // 自定义消息
                context.sendCallback(UnityActivity.CALLBACK_CUSTOM, s);
                break;
            case UniCode.CODE_IMG_TAKE_FAILED: // 拍照失败: an empty path
            case UniCode.CODE_IMG_TAKE_SUC: // 拍照成功
                // Failure and success share one message; the comment above notes that a failed
                // photo carries an empty path.
                context.sendImgCallback(UnityActivity.CALLBACK_IMG_TAKE, s);
                break;
            // Each image case wraps the SDK's JSON string s as "data" under a "state": 1 for
            // progress, -1 for failure, 0 for success, for example {"state":1,"data":{...}}. If s
            // is not a JSON object, the JSONException is caught and nothing is sent.
            case UniCode.CODE_IMG_DOWNLOAD_PROGRESS: // 下载图片进度
                try {
                    JSONObject event = new JSONObject();
                    event.put("state", 1);
                    event.put("data", new JSONObject(s));
                    context.sendImgCallback(UnityActivity.CALLBACK_IMG_DOWNLOAD, event.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case UniCode.CODE_IMG_DOWNLOAD_FAILED: // 下载图片失败
                try {
                    JSONObject event = new JSONObject();
                    event.put("state", -1);
                    event.put("data", new JSONObject(s));
                    context.sendImgCallback(UnityActivity.CALLBACK_IMG_DOWNLOAD, event.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case UniCode.CODE_IMG_DOWNLOAD_SUCCESS: // 下载图片成功
                try {
                    JSONObject event = new JSONObject();
                    event.put("state", 0);
                    event.put("data", new JSONObject(s));
                    context.sendImgCallback(UnityActivity.CALLBACK_IMG_DOWNLOAD, event.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Upload events use the same state values, sent to the UploadProgress method.
            case UniCode.CODE_IMG_UPLOAD_PROGRESS: // 上传图片进度
                try {
                    JSONObject event = new JSONObject();
                    event.put("state", 1);
                    event.put("data", new JSONObject(s));
                    context.sendImgCallback(UnityActivity.CALLBACK_IMG_UPLOAD, event.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case UniCode.CODE_IMG_UPLOAD_FAILED: // 上传图片失败
                try {
                    JSONObject event = new JSONObject();
                    event.put("state", -1);
                    event.put("data", new JSONObject(s));
                    context.sendImgCallback(UnityActivity.CALLBACK_IMG_UPLOAD, event.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case UniCode.CODE_IMG_UPLOAD_SUCCESS: // 上传图片成功
                try {
                    JSONObject event = new JSONObject();
                    event.put("state", 0);
                    event.put("data", new JSONObject(s));
                    context.sendImgCallback(UnityActivity.CALLBACK_IMG_UPLOAD, event.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoginResult(final LoginResult result) {
        Log.d("UniSDK", "SDK 登录成功,不用做处理，在onAuthResult中处理登录成功, 参数如下:");
        Log.d("UniSDK", result.toJsonString());
        // 取得资源类中指定的ID值
        int loginwaitid = ResourceHelper.getIdentifier(context,
                "R.string.login_wait");

        context.showProgressDialog(context.getResources().getString(loginwaitid));

        // Reset before the task starts so encodeLoginResult reports a plain login.
        isSwitchAccount = false;
        YhtLoginTask.login(context, result);
    }

    @Override
    public void onSwitchAccount(LoginResult result) {
        Log.d("UniSDK", "SDK 切换帐号并登录成功,不用做处理，在onAuthResult中处理登录成功, 参数如下:");
        Log.d("UniSDK", result.toJsonString());
        isSwitchAccount = true;
        YhtLoginTask.login(context, result);
        // Toast显示 切换成功
        int textId = ResourceHelper.getIdentifier(context,
                "R.string.switch_success");
        tip(context.getResources().getString(textId));
    }

    @Override
    public void onLogout() {
        Log.d("UniSDK", "SDK 退出登录成功...发送消息到Unity中");
        // null becomes "" in sendCallback.
        context.sendCallback(UnityActivity.CALLBACK_LOGOUT, null);
    }

    @Override
    public void onSwitchAccount() {
        context.sendCallback(UnityActivity.CALLBACK_SWITCH_LOGIN, null);
    }

    /**
     * 将LoginResult 和 YhtLoginResult的信息整合起来拼成一个json字符串
     */
    public String encodeLoginResult(LoginResult result, YhtLoginResult yhtResult) {
        // Stays "" if anything inside throws, because every Exception is caught. The token is sent
        // as "sign". "sdkExit" and "sdkUserCenter" report whether those user features are
        // supported.
        String json = "";
        try {
            JSONObject objSend = new JSONObject();
            objSend.put("appid", UniSDK.getInstance().getAppID());
            objSend.put("channel", result.getChannel());
            objSend.put("logintype", result.getLogintype());
            objSend.put("mac", SDKTools.getMacAddress(context));
            objSend.put("username", yhtResult.getUsername()); // 获取用户名
            objSend.put("channel_username",
                    yhtResult.getChannel_username()); // 获取渠道用户名
            objSend.put("sign", yhtResult.getToken());
            objSend.put("time", yhtResult.getTime());

            objSend.put("switchAccount", isSwitchAccount); // 是否为切换账号登录
            objSend.put("sdkExit", UniUser.getInstance()
                    .isSupport(IUser.FT_EXIT));
            objSend.put("sdkUserCenter", UniUser.getInstance()
                    .isSupport(IUser.FT_USER_CENTER));
            objSend.put("status", yhtResult.getStatus()); // 获取玩家身份验证状态

            json = objSend.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    // 在主线程显示提示
    private void tip(final String strMessage) {
        // Posts to the main thread, so tip can be called from any thread.
        UniSDK.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
                Toast toast = Toast.makeText(context, strMessage,
                        Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
}
