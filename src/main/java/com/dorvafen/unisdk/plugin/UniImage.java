package com.dorvafen.unisdk.plugin;

import com.dorvafen.unisdk.IImage;
import com.dorvafen.unisdk.PluginWrapper;

/**
 * 图片上传、下载插件
 */
public class UniImage {
	private static UniImage instance;

	private IImage plugin;

	public static UniImage getInstance() {
		if (instance == null) {
			instance = new UniImage();
		}
		return instance;
	}

	public void init() {
		plugin = (IImage) PluginWrapper.getInstance().getPluginClass(IImage.PLUGIN_TYPE);
	}

	public void takePhoto(int source, int quality, int maxSize, boolean multi) {
		if (plugin != null) {
			plugin.takePhoto(source, quality, maxSize, multi);
		}
	}

	public void uploadImage(String url) {
		if (plugin != null) {
			plugin.uploadImage(url);
		}
	}

	public void downloadImage(String url) {
		if (plugin != null) {
			plugin.downloadImage(url);
		}
	}
}
