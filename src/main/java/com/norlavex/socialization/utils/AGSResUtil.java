package com.norlavex.socialization.utils;

import com.facebook.util.FacebookResourceUtil;

/**
 * Looks resources up by name in the app's package (getLayoutId, getStringId, getId,
 * getDrawableId).
 */
public class AGSResUtil extends FacebookResourceUtil {
}
