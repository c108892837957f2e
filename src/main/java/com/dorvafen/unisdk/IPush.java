package com.dorvafen.unisdk;

/**
 * Push plugin. addTags and removeTags take varargs, so a call with no tags is legal.
 */
public interface IPush extends  IPlugin {
	 int PLUGIN_TYPE = Constants.PLUGIN_TYPE_PUSH;
	 
	 /**启动推送服务
	 */
	public void startPush();
	
	/**
	 * 关闭推送
	 */
	public void stopPush();
	 
	 /**
	  * 本地推送
	  * 
	  * @param jsonStr 需要本地推送的内容，jsonStr格式如下：
	  * { 
	  * "Msg":"test",//发送的消息内容
	  * "StartDateTime":"2014-12-01 15:00:00",//推送的 时间
	  * "Interval":"24",//时间间隔大于0，则会重复发送
	  * "Title":"Test",需要推送的通知栏的标题，推送的消息就为该标题加推送内容
	  * "NotifyId":"1",//加入系统通知栏的消息ID
	  * }
	  */
	 public void scheduleNotification(String jsonStr);
	 
		/**
		 * 添加标签，用以分类消息
		 */
		public void addTags(String ... tag);

		/**
		 * 删除一批标签
		 */
		public void removeTags(String... tags);
		
		/**
		 * 添加别名
		 */
		public void addAlias(String alias);
		/**
		 * 删除别名
		 */
		public void removeAlias(String alias);
}
