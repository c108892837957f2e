/*
 * Singleton front for account features. init fetches the IUser plugin from PluginWrapper, and each
 * later call forwards to it. With no plugin held, a call is skipped or answers a default.
 * switchAccount maps to the plugin's switchLogin.
 */
package com.dorvafen.unisdk.plugin;

import com.dorvafen.unisdk.IUser;
import com.dorvafen.unisdk.PluginWrapper;
import com.dorvafen.unisdk.UserExtraData;

/**
 * 用户插件: 没有配置插件时调用不做任何事
 */
public class UniUser {
	private static UniUser instance;

	private IUser userPlugin;

	public static UniUser getInstance() {
		if (instance == null) {
			instance = new UniUser();
		}
		return instance;
	}

	public void init() {
		userPlugin = (IUser) PluginWrapper.getInstance().getPluginClass(IUser.PLUGIN_TYPE);
	}

	public boolean isSupport(int functionCode) {
		// Answers false when no plugin is held, so every function code counts as unsupported until
		// init finds one.
		return userPlugin != null && userPlugin.isSupport(functionCode);
	}

	public void login() {
		if (userPlugin != null) {
			userPlugin.login();
		}
	}

	public void logout() {
		if (userPlugin != null) {
			userPlugin.logout();
		}
	}

	public void switchAccount() {
		if (userPlugin != null) {
			userPlugin.switchLogin();
		}
	}

	public void exit() {
		if (userPlugin != null) {
			userPlugin.exit();
		}
	}

	public void enterUserCenter() {
		if (userPlugin != null) {
			userPlugin.enterUserCenter();
		}
	}

	public void submitExtraData(UserExtraData data) {
		if (userPlugin != null) {
			userPlugin.submitExtraData(data);
		}
	}

	public int childChannelId() {
		// Gives 0 when no plugin is held, which looks the same as a plugin reporting 0.
		return userPlugin == null ? 0 : userPlugin.childChannelId();
	}
}
