package com.dorvafen.unisdk;

/**
 * 语音聊天扩展接口
 */
public interface IVoice extends  IPlugin {
	/**
	 * The two audio toggles have matching getters, so an implementation has to remember the last
	 * value set. getChannel reports the channel joined through joinChannel.
	 */
	int PLUGIN_TYPE = Constants.PLUGIN_TYPE_VOICE;



	/**
	 * 加入语音频道
	 * 
	 * @param channel 频道名
	 * @param roleId 角色ID
	 * @param orderNo 订单号
	 */
    public void joinChannel(String channel, String roleId, String orderNo);
    
    /**
     * 离开语音频道
     * 
     */
    public void leaveChannel();
    
    /**
     * 设置是否输出本地音效
     * 
     * @param bEnable true: 输出
     *                false:不输出  
     */
    public void setEnableLocalAudio(boolean bEnable);
    
    /**
     * 设置是否输出远端音效回
     * 
     * @param bEnable true: 输出
     *                false:不输出  
     */
    public void setEnableRemoteAudio(boolean bEnable);
    
    /**
     * 是否有将本地音效输出到扬声器
     * 
     * @return 输出音效返回true
     *         否则返回false 
     */
    public boolean isEnableLocalAudio();
    
    /**
     * 是否有将远端音效输出到扬声器
     * 
     * @return 输出音效返回true
     *         否则返回false 
     */
    public boolean isEnableRemoteAudio();
    
    /**
     * 得到当前语音频道
     */
    public String getChannel();
}
