package com.dorvafen.unisdk;

/**
 * IPlugin 插件接口，任何插件均应实现此接口
 * 
 */
public interface IPlugin {
	
}
