/*
 * Lazily created singleton whose init asks PluginWrapper's shared instance for the
 * IDebug.PLUGIN_TYPE plugin and keeps it cast to IDebug.
 */
package com.dorvafen.unisdk.plugin;

import com.dorvafen.unisdk.IDebug;
import com.dorvafen.unisdk.PluginWrapper;

/**
 * 调试插件
 */
public class UniDebug {
	private static UniDebug instance;

	private IDebug plugin;

	public static UniDebug getInstance() {
		if (instance == null) {
			instance = new UniDebug();
		}
		return instance;
	}

	public void init() {
		plugin = (IDebug) PluginWrapper.getInstance().getPluginClass(IDebug.PLUGIN_TYPE);
	}
}
