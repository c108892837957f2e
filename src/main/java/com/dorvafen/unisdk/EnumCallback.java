package com.dorvafen.unisdk;

/**
 * Callback kinds passed to IUniSDKListener.sendCallback along with an info string.
 */
public enum  EnumCallback {
    OnMFPlatformLoginSuc, //平台登录成功
    CheckUpdateComplete, //检查更新完成
    NeedChooseLoginType, //需要选择登录类型回调
    OnUserLogout, //登出到登录界面
    OnUserSwitchAccount, //在登录界面切换账号
    OnUserSwitchAccountSuc, //在游戏中切换账号
    OnCallbackLua, //回调到Lua的数据
}
