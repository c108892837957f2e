/*
 * One plugin config entry: the class name and type read from the XML, and the instance
 * PluginWrapper creates, which is null until created or if creation fails.
 */
package com.dorvafen.unisdk;

public class PluginInfo {
	private String className;

	private IPlugin plugin;

	private int type;

	public String getClassName() {
		return className;
	}

	public IPlugin getPlugin() {
		return plugin;
	}

	public int getType() {
		return type;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setPlugin(IPlugin plugin) {
		this.plugin = plugin;
	}

	public void setType(int type) {
		this.type = type;
	}
}
