/*
 * Looks up resource ids by name in the calling app's own package, one method per resource type,
 * through Resources.getIdentifier. A name that does not exist yields 0, and callers such as
 * DialogHelper and LocalStorageUtil pass that id on to resource loading.
 */
package com.norlavex.platform.utils;

import android.content.Context;

/**
 * resource id query tool
 * 
 */
public final class ResourceIds {

	/**
	 * layout
	 */
	public static int getLayoutId(Context context, String id) {
		return context.getResources().getIdentifier(
				id, "layout", context.getPackageName());
	}

	/**
	 * text
	 */
	public static int getStringId(Context context, String id) {
		return context.getResources().getIdentifier(
				id, "string", context.getPackageName());
	}

	/**
	 * image
	 */
	public static int getDrawableId(Context context, String id) {
		return context.getResources().getIdentifier(
				id, "drawable", context.getPackageName());
	}

	/**
	 * style
	 */
	public static int getStyleId(Context context, String id) {
		return context.getResources().getIdentifier(
				id, "style", context.getPackageName());
	}

	/**
	 * id
	 */
	public static int getIdId(Context context, String id) {
		return context.getResources().getIdentifier(
				id, "id", context.getPackageName());
	}

	/**
	 * Does the same lookup as getIdId, resolving names of resource type id.
	 */
	public static int getViewId(Context context, String id) {
		return getIdId(context, id);
	}
}
