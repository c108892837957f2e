/*
 * Integer codes for each plugin category, exposed by the plugin interfaces as their PLUGIN_TYPE
 * constant; 0 marks a feature the channel does not support, and the values run from 0 to 11
 * without gaps.
 */
package com.dorvafen.unisdk;

public class Constants {
	/**
	 * 渠道不支持此功能
	 */
	public static final int PLUGIN_TYPE_NONE = 0;
	
	/**
	 * 用户接口
	 */
	public static final int PLUGIN_TYPE_USER = 1;
	
	/**
	 * 支付接口
	 */
	public static final int PLUGIN_TYPE_PAY = 2;
	
	/**
	 * 推送接口
	 */
	public static final int PLUGIN_TYPE_PUSH = 3;
	
	/**
	 * 分享接口
	 */
	public static final int PLUGIN_TYPE_SHARE = 4;
	
	/**
	 * 更新接口
	 */
	public static final int PLUGIN_TYPE_UPDATE = 5;
	
	/**
	 * 下载接口
	 */
	public static final int PLUGIN_TYPE_DOWNLOAD = 6;
	
	/**
	 * 统计接口
	 */
	public static final int PLUGIN_TYPE_ANALYTICS = 7;
	
	/**
	 * 调试模式
	 */
	public static final int PLUGIN_TYPE_DEBUGMODE = 8;
	
    /**
     * 语音聊天扩展接口
     */
    public static final int PLUGIN_TYPE_VOICE = 9;

    /**
     * GCloud语音聊天扩展接口
     */
    public static final int PLUGIN_TYPE_GCLOUDVOICE = 10;
    
    /**
     * 图片上传、下载接口
     */
    public static final int PLUGIN_TYPE_IMAGE = 11;
}
