/*
 * Singleton front for sharing. init fetches the IShare plugin from PluginWrapper, and share passes
 * the ShareParams through to it, doing nothing while no plugin is held.
 */
package com.dorvafen.unisdk.plugin;

import com.dorvafen.unisdk.IShare;
import com.dorvafen.unisdk.PluginWrapper;
import com.dorvafen.unisdk.ShareParams;

/**
 * 分享插件
 */
public class UniShare {
	private static UniShare instance;

	private IShare sharePlugin;

	public static UniShare getInstance() {
		if (instance == null) {
			instance = new UniShare();
		}
		return instance;
	}

	public void init() {
		sharePlugin = (IShare) PluginWrapper.getInstance().getPluginClass(IShare.PLUGIN_TYPE);
	}

	public void share(ShareParams shareParams) {
		if (sharePlugin != null) {
			sharePlugin.share(shareParams);
		}
	}
}
