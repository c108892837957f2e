/*
 * Lazily created singleton whose init asks PluginWrapper's shared instance for the
 * IUpdate.PLUGIN_TYPE plugin and keeps it cast to IUpdate.
 */
package com.dorvafen.unisdk.plugin;

import com.dorvafen.unisdk.IUpdate;
import com.dorvafen.unisdk.PluginWrapper;

/**
 * 更新插件
 */
public class UniUpdate {
	private static UniUpdate instance;

	private IUpdate plugin;

	public static UniUpdate getInstance() {
		if (instance == null) {
			instance = new UniUpdate();
		}
		return instance;
	}

	public void init() {
		plugin = (IUpdate) PluginWrapper.getInstance().getPluginClass(IUpdate.PLUGIN_TYPE);
	}
}
