package com.dorvafen.unisdk;

/**
 * Download plugin, registered under PLUGIN_TYPE_DOWNLOAD.
 */
public interface IDownload extends IPlugin{
	 int PLUGIN_TYPE = Constants.PLUGIN_TYPE_DOWNLOAD;
	 
	 /**
	  * 下载游戏
	  * @param url 游戏下载地址
	  * @param isShowDialog 是否显示进度条对话框
	  * @param isAliveApp 下载完成后是否杀进程安装
	  */
	 public void download(String url,boolean isShowDialog,boolean isAliveApp);
}
