/*
 * Singleton front for payment. init fetches the IPay plugin from PluginWrapper, and pay hands the
 * PayParams straight to it, doing nothing while no plugin is held.
 */
package com.dorvafen.unisdk.plugin;

import com.dorvafen.unisdk.IPay;
import com.dorvafen.unisdk.PayParams;
import com.dorvafen.unisdk.PluginWrapper;

/**
 * 支付插件
 */
public class UniPay {
	private static UniPay instance;

	private IPay payPlugin;

	public static UniPay getInstance() {
		if (instance == null) {
			instance = new UniPay();
		}
		return instance;
	}

	public void init() {
		payPlugin = (IPay) PluginWrapper.getInstance().getPluginClass(IPay.PLUGIN_TYPE);
	}

	public void pay(PayParams data) {
		if (payPlugin != null) {
			payPlugin.pay(data);
		}
	}
}
