/*
 * Callbacks that the base fragments implement as empty defaults.
 */
package com.naver.glink.android.sdk.ui.base;

public interface FragmentCallbacks {

  void onRefresh();

  void onRetry();

  void onClear();

}
