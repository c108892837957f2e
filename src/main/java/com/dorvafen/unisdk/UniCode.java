/*
 * Defines the integer result codes the SDK uses to report outcomes of network checks,
 * initialisation, login and logout, payment, push tags and aliases, push messages, parameter
 * checks, sharing, updates, real-name and anti-addiction checks, Unity callbacks and image
 * capture, download and upload.
 */
package com.dorvafen.unisdk;

/**
 * The codes are plain static final int constants rather than an enum, so any int is accepted where
 * a code is expected and the compiler cannot check it. They run from 0 to 39 with no gaps and no
 * repeats, so a new code needs the next unused number, 40, to stay distinct from the rest. Being
 * compile-time constants, their values are copied into the code that reads them, so changing a
 * value means recompiling every caller as well. Success and failure codes for one feature sit next
 * to each other, for example 10 and 11 for payment.
 */
public class UniCode {

    /**
     * 没有网络
     */
    public static final int CODE_NO_NETWORK = 0;

    /**
     * 初始化成功
     */
    public static final int CODE_INIT_SUCCESS = 1;
    /**
     * 初始化失败
     */
    public static final int CODE_INIT_FAIL = 2;
    /**
     * 未初始化
     */
    public static final int CODE_UNINIT = 3;
    /**
     * 登录成功
     */
    public static final int CODE_LOGIN_SUCCESS = 4;
    /**
     * 登录失败
     */
    public static final int CODE_LOGIN_FAIL = 5;
    /**
     * 登录超时
     */
    public static final int CODE_LOGIN_TIMEOUT = 6;
    /**
     * 未登录
     */
    public static final int CODE_UNLOGIN = 7;
    /**
     * 登出成功
     */
    public static final int CODE_LOGOUT_SUCCESS = 8;
    /**
     * 登出失败
     */
    public static final int CODE_LOGOUT_FAIL = 9;

    /**
     * 支付成功
     */
    public static final int CODE_PAY_SUCCESS = 10;
    /**
     * 支付失败
     */
    public static final int CODE_PAY_FAIL = 11;

    /**
     * 添加tag成功
     */
    public static final int CODE_TAG_ADD_SUC = 12;
    /**
     * 添加tag失败
     */
    public static final int CODE_TAG_ADD_FAIL = 13;
    /**
     * 删除tag成功
     */
    public static final int CODE_TAG_DEL_SUC = 14;
    /**
     * 删除tag失败
     */
    public static final int CODE_TAG_DEL_FAIL = 15;

    /**
     * 添加别名成功
     */
    public static final int CODE_ALIAS_ADD_SUC = 16;
    /**
     * 添加别名失败
     */
    public static final int CODE_ALIAS_ADD_FAIL = 17;
    /**
     * 删除别名成功
     */
    public static final int CODE_ALIAS_REMOVE_SUC = 18;
    /**
     * 删除别名失败
     */
    public static final int CODE_ALIAS_REMOVE_FAIL = 19;
    /**
     * 收到推送消息
     */
    public static final int CODE_PUSH_MSG_RECIEVED = 20;

    /**
     * 参数错误
     */
    public static final int CODE_PARAM_ERROR = 21;
    /**
     * 参数不完整
     */
    public static final int CODE_PARAM_NOT_COMPLETE = 22;

    /**
     * 分享成功
     */
    public static final int CODE_SHARE_SUCCESS = 23;
    /**
     * 分享失败
     */
    public static final int CODE_SHARE_FAILED = 24;
    /**
     * 更新成功
     */
    public static final int CODE_UPDATE_SUCCESS = 25;
    /**
     * 更新失败
     */
    public static final int CODE_UPDATE_FAILED = 26;
    /**
     * 实名注册认证成功
     */
    public static final int CODE_REAL_NAME_REG_SUC = 27;
    /**
     * 防沉迷系统认证结果
     */
    public static final int CODE_ADDICTION_ANTI_RESULT = 28;
    /**
     * 用户验证时防沉迷系统异常
     */
    public static final int CODE_YHT_LOGIN_ERROR = 29;
    /**
     * 玩家请求退出游戏,返回到登录界面
     */
    public static final int CODE_LOGOUT = 30;
    /**
     * 回调unity3d
     */
    public static final int CODE_CALLBACK_UNITY = 31;

    /**
     * 拍照成功
     */
    public static final int CODE_IMG_TAKE_SUC = 32;
    /**
     * 拍照失败
     */
    public static final int CODE_IMG_TAKE_FAILED = 33;
    /**
     * 下载图片成功
     */
    public static final int CODE_IMG_DOWNLOAD_SUCCESS = 34;
    /**
     * 下载图片失败
     */
    public static final int CODE_IMG_DOWNLOAD_FAILED = 35;
    /**
     * 当前下载图片进度
     */
    public static final int CODE_IMG_DOWNLOAD_PROGRESS = 36;
    /**
     * 上传图片成功
     */
    public static final int CODE_IMG_UPLOAD_SUCCESS = 37;
    /**
     * 上传图片失败
     */
    public static final int CODE_IMG_UPLOAD_FAILED = 38;
    /**
     * 上传图片进度
     */
    public static final int CODE_IMG_UPLOAD_PROGRESS = 39;

}
