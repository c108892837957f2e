/*
 * Analytics plugin contract with the type code PLUGIN_TYPE_ANALYTICS; both report methods take a
 * Dictionary from string keys to arbitrary values.
 */
package com.dorvafen.unisdk;

import java.util.Dictionary;

public interface IAnalytics extends  IPlugin {
	 int PLUGIN_TYPE = Constants.PLUGIN_TYPE_ANALYTICS;
	 

	/**
	 * 上报log
	 * 
	 * @param logHashMap
	 *            需要上报的log的key与value
	 */
	public void reportLog(Dictionary<String, Object> logHashMap);

	/**
	 * 上报崩溃日志
	 * 
	 * @param infoHashMap
	 *            需要上报的log的key与value
	 */
	public void reportException(Dictionary<String, Object> infoHashMap);
}
