/*
 * Loads a plugin list from the asset uni_plugin_config.xml and creates one instance per entry by
 * reflection, keyed by a type number. initPlugins first parses each plugin tag into a PluginInfo,
 * then constructs that class with the current activity. getPluginClass then looks up instances by
 * type.
 */
package com.dorvafen.unisdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 管理拓展插件集合
 * 
 *
 */
@SuppressLint("UseSparseArrays")
public class PluginWrapper {
	private static PluginWrapper instance;

	private List<PluginInfo> plugins;

	private PluginWrapper() {
		plugins = new ArrayList<PluginInfo>();
	}

	public static PluginWrapper getInstance() {
		if (instance == null) {
			instance = new PluginWrapper();
		}
		return instance;
	}

	private void loadPluginInfo(Context context) {
		String xmlStr = SDKTools.getAssetConfigs(context, "uni_plugin_config.xml");
		if (xmlStr == null) {
			Log.e("UniSDK", "fail to load plugin_config.xml");
			return;
		} else {
			Log.e("UniSDK", "The plugin Str:" + xmlStr);
		}
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(new StringReader(xmlStr));
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					String tag = xmlParser.getName();
					if ("plugin".equals(tag)) {
						// Attributes are read by position, so the class name must be the first
						// attribute and the type the second, whatever they are named.
						String className = xmlParser.getAttributeValue(0);
						int type = Integer.parseInt(xmlParser.getAttributeValue(1));
						PluginInfo pluginInfo = new PluginInfo();
						pluginInfo.setType(type);
						pluginInfo.setClassName(className);
						plugins.add(pluginInfo);
						Log.e("unisdk_plugin", "add a new plugin: " + type + "; name:" + className);
					}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the plugin of the first entry with this type, or null if no entry has the type or
	 * its construction failed.
	 */
	public IPlugin getPluginClass(int type) {
		for (PluginInfo pi : plugins) {
			if (pi.getType() == type) {
				return pi.getPlugin();
			}
		}
		return null;
	}

	/**
	 * 初始化拓展插件
	 */
	public void initPlugins(Context context) {
		// Each call parses the file again and appends to plugins, so a second call adds duplicate
		// entries; the earlier copies still win in getPluginClass.
		loadPluginInfo(context);
		for (PluginInfo pi : plugins) {
			try {
				Log.d("UniSDK",pi.getClassName());
				Class<?> pluginClass = Class.forName(pi.getClassName());
				// The class must declare a constructor taking one Activity, as MFPush and
				// QCloudImage do. Any failure is printed and leaves that entry's plugin null.
				Constructor<?> pluginConstr = pluginClass.getDeclaredConstructor(Activity.class);
				pi.setPlugin((IPlugin) pluginConstr.newInstance(UniSDK.getInstance().getContext()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
