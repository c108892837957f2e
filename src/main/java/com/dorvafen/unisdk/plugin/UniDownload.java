/*
 * Lazily created singleton whose init asks PluginWrapper's shared instance for the
 * IDownload.PLUGIN_TYPE plugin and keeps it cast to IDownload.
 */
package com.dorvafen.unisdk.plugin;

import com.dorvafen.unisdk.IDownload;
import com.dorvafen.unisdk.PluginWrapper;

/**
 * 下载插件
 */
public class UniDownload {
	private static UniDownload instance;

	private IDownload plugin;

	public static UniDownload getInstance() {
		if (instance == null) {
			instance = new UniDownload();
		}
		return instance;
	}

	public void init() {
		plugin = (IDownload) PluginWrapper.getInstance().getPluginClass(IDownload.PLUGIN_TYPE);
	}
}
