/*
 * Lazily created singleton whose init asks PluginWrapper's shared instance for the
 * IVoice.PLUGIN_TYPE plugin and keeps it cast to IVoice.
 */
package com.dorvafen.unisdk.plugin;

import com.dorvafen.unisdk.IVoice;
import com.dorvafen.unisdk.PluginWrapper;

/**
 * 语音插件
 */
public class UniVoice {
	private static UniVoice instance;

	private IVoice plugin;

	public static UniVoice getInstance() {
		if (instance == null) {
			instance = new UniVoice();
		}
		return instance;
	}

	public void init() {
		plugin = (IVoice) PluginWrapper.getInstance().getPluginClass(IVoice.PLUGIN_TYPE);
	}
}
