package com.dorvafen.unisdk;

/**
 * Debug plugin, registered under PLUGIN_TYPE_DEBUGMODE.
 */
public interface IDebug extends IPlugin {
	 int PLUGIN_TYPE = Constants.PLUGIN_TYPE_DEBUGMODE;

	 /**打开调试模式
	  * 
	  * @param isDebug 是否打开调试模式
	  * @param showLogLevel 显示的log级别
	  */
	 public void setDebugMode(boolean isDebug,int showLogLevel);
}
