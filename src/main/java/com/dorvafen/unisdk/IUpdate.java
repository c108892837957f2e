/*
 * Update plugin contract with the type code PLUGIN_TYPE_UPDATE and a single boolean update call.
 */
package com.dorvafen.unisdk;

public interface IUpdate  extends IPlugin{
	 int PLUGIN_TYPE = Constants.PLUGIN_TYPE_UPDATE;
	 	 
	 /**打开更新界面
	  * 
	  * @return 是否有更新
	  */
	 public boolean update();
}
