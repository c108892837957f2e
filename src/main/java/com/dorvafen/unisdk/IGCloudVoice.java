/*
 * Voice plugin type that declares only its type code and no methods.
 */
package com.dorvafen.unisdk;

/**
 * 语音聊天扩展接口
 */
public interface IGCloudVoice  extends IPlugin {
  int PLUGIN_TYPE = Constants.PLUGIN_TYPE_GCLOUDVOICE;
}
