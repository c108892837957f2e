/*
 * String key/value store for SDK configuration; the typed getters parse the stored string on every
 * call.
 */
package com.dorvafen.unisdk;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK参数 参数读取都通过此类
 * 
 * 
 */
public class SDKParams {

	private Map<String, String> configs = new HashMap<String, String>();

	public SDKParams() {

	}

	/**
	 * Copies each entry of the given map; a null map gives an empty store.
	 */
	public SDKParams(Map<String, String> params) {
		this();
		if (params != null) {
			for (String key : params.keySet()) {
				this.put(key, params.get(key));
			}
		}
	}

	public boolean contains(String key) {
		return configs.containsKey(key);
	}

	/**
	 * A missing key gives false; otherwise only "true", in any letter case, gives true, so "yes"
	 * or "1" give false.
	 */
	public Boolean getBoolean(String key) {
		String _v = getString(key);
		return _v == null ? false : Boolean.parseBoolean(_v);
	}

	/**
	 * A missing key gives null; a value out of byte range, such as "300", throws
	 * NumberFormatException.
	 */
	public Byte getByte(String key) {
		String _v = getString(key);
		return _v == null ? null : Byte.parseByte(_v);
	}

	public Double getDouble(String key) {
		String _v = getString(key);
		return _v == null ? null : Double.parseDouble(_v);
	}

	public Float getFloat(String key) {
		String _v = getString(key);
		return _v == null ? null : Float.parseFloat(_v);
	}

	public int getInt(String key) {
		String _v = getString(key);
		return _v == null ? null : Integer.parseInt(_v);
	}

	public Long getLong(String key) {
		String _v = getString(key);
		return _v == null ? null : Long.parseLong(_v);
	}

	public Short getShort(String key) {
		String _v = getString(key);
		return _v == null ? null : Short.parseShort(_v);
	}

	public String getString(String key) {
		// A key stored with a null value and an absent key both give null.
		return configs.containsKey(key) ? configs.get(key) : null;
	}

	public void put(String key, String value) {
		configs.put(key, value);
	}

	@Override
	public String toString() {
		StringBuilder _sb = new StringBuilder();
		for (String key : configs.keySet()) {
			// One key=value line per entry, in HashMap order, which is unspecified.
			_sb.append(key).append("=").append(configs.get(key)).append("\n");
		}
		return _sb.toString();
	}
}
