package com.dorvafen.unisdk;

/**
 * supportedPlatforms may return null, as EGLSShare does.
 */
public interface IShare extends IPlugin {
	 int PLUGIN_TYPE = Constants.PLUGIN_TYPE_SHARE;
	 	 
	 /**
	  * 分享
	  * @param shareParams 需要分享的内容，包括标题、内容和地址
	  */
	 public void share(ShareParams shareParams);

	 /**
	  *分享到指定渠道
	  */
	 public void shareTo(String channel,ShareParams shareParams);

	 /**
	  * 获取支持的分享渠道
	  * @return 支持的分享渠道
	  */
	 public String[] supportedPlatforms();
}
