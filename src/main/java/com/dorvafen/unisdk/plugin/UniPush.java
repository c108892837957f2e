/*
 * Singleton front for push. init fetches the IPush plugin from PluginWrapper, and startPush and
 * addAlias forward to it. Each call is skipped while the field is still null, as before init.
 */
package com.dorvafen.unisdk.plugin;

import com.dorvafen.unisdk.IPush;
import com.dorvafen.unisdk.PluginWrapper;

/**
 * 推送插件
 */
public class UniPush {
	private static UniPush instance;

	private IPush pushPlugin;

	public static UniPush getInstance() {
		if (instance == null) {
			instance = new UniPush();
		}
		return instance;
	}

	public void init() {
		pushPlugin = (IPush) PluginWrapper.getInstance().getPluginClass(IPush.PLUGIN_TYPE);
	}

	public void startPush() {
		if (pushPlugin != null) {
			pushPlugin.startPush();
		}
	}

	public void addAlias(String alias) {
		if (pushPlugin != null) {
			pushPlugin.addAlias(alias);
		}
	}
}
