/*
 * Lazily created singleton that forwards photo taking, image upload and image download to the
 * IImage plugin that init fetches from PluginWrapper. Arguments pass through unchanged, and each
 * call is silently dropped while no plugin is held, as before init.
 */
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

	public void takePhoto(int source, int maxW, int maxH, boolean fixedRatio) {
		if (plugin != null) {
			plugin.takePhoto(source, maxW, maxH, fixedRatio);
		}
	}

	public void uploadImage(String filePath) {
		if (plugin != null) {
			plugin.uploadImage(filePath);
		}
	}

	public void downloadImage(String url) {
		if (plugin != null) {
			plugin.downloadImage(url);
		}
	}
}
