/*
 * Switches how the SDK's layouts take touches and how the area behind them is dimmed, based on
 * GlinkSession.isEmbeddedMode(). In embedded mode it works on the glink_root view under the
 * activity's content view. Otherwise it works on the given contents layout, or on the
 * DimmableFragment tagged ROOT_FRAGMENT_TAG. It also forwards or injects motion events into the
 * activity, after first reporting window focus to it.
 */
package com.naver.glink.android.sdk.ui.base;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.GlinkSession;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.ui.DimmableFragment;
import com.naver.glink.android.sdk.ui.widget.TouchInterceptLayout;

/**
 * 윈도 관련 간단 유틸.
 */
public class WindowUtils {

  /**
   * 루트가 되는 활성화된 레이아웃를 비활성화.
   */
  public static void disableGroup(ViewGroup contentsLayout, ViewGroup rootLayout) {
    // Turns off enabled, click and long-click on the contents layout, but only the enabled state
    // on the root.
    contentsLayout.setEnabled(false);
    contentsLayout.setClickable(false);
    contentsLayout.setLongClickable(false);

    rootLayout.setEnabled(false);
  }

  public static void setInterceptButtons(ViewGroup parent, ViewGroup contentsLayout) {
    // Either lookup may return null, and the result is passed on unchecked.
    View seekBar = contentsLayout.findViewById(R.id.transparent_seekbar);
    View closeButton = contentsLayout.findViewById(R.id.close);

    // If the parent is any other ViewGroup, nothing is registered.
    if (parent instanceof TouchInterceptLayout) {
      ((TouchInterceptLayout) parent).addInterceptView(seekBar);
      ((TouchInterceptLayout) parent).addInterceptView(closeButton);
    }
  }

  /**
   * modeless 여부에 따라 glink_root 배경을 투명 또는 dim 색으로 지정하거나, 루트 프래그먼트에 dim 값을 적용.
   */
  public static void setDimmed(Activity activity, boolean modeless) {
    // In embedded mode the dim comes from glink_root's background. Otherwise it comes from the
    // root fragment's dim amount.
    if (GlinkSession.isEmbeddedMode()) {
      ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
      if (viewGroup != null) {
        // glink_root must exist once the content view is found, because rootlayout is used without
        // a null check.
        View rootlayout = viewGroup.findViewById(R.id.glink_root);

        if (modeless) {
          rootlayout.setBackgroundResource(android.R.color.transparent);
        } else {
          rootlayout.setBackground(new ColorDrawable(0x99000000));
        }
      }
    } else {
      // For example, modeless true gives 0.0, so there is no dim, and false gives 0.6.
      float dimAmount = modeless ? 0.0f : 0.6f;
      DimmableFragment dimmableFragment = (DimmableFragment) activity.getFragmentManager().findFragmentByTag(FragmentNavigator.ROOT_FRAGMENT_TAG);
      if (dimmableFragment != null) {
        dimmableFragment.setDimAmount(dimAmount);
      }
    }
  }

  public static void setInterceptable(Activity activity, View contentsLayout, boolean intercept) {
    // In embedded mode the intercept flag is set on glink_root. Otherwise intercept sets the
    // contents layout's enabled and clickable state.
    if (GlinkSession.isEmbeddedMode()) {
      ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
      if (viewGroup != null) {
        View view = viewGroup.findViewById(R.id.glink_root);
        if (view instanceof TouchInterceptLayout) {
          ((TouchInterceptLayout) view).setInterceptable(intercept);
        }
      }
    } else {
      contentsLayout.setEnabled(intercept);
      contentsLayout.setClickable(intercept);
    }
  }

  public static void dispatchMotionEvent(Activity activity, MotionEvent ev) {
    // Reports window focus to the activity before passing it the generic motion event.
    activity.onWindowFocusChanged(true);
    activity.dispatchGenericMotionEvent(ev);
  }

  public static void injectMotionEvent(Activity activity, MotionEvent event) {
    activity.onWindowFocusChanged(true);

    // From KitKat on, a copy made with MotionEvent.obtain is injected, so the caller's event is
    // left as it is. Earlier versions dispatch the original directly, and only outside embedded
    // mode, so there the event is dropped in embedded mode.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 4.4
      MotionEvent ev = MotionEvent.obtain(event);
      activity.getWindow().injectInputEvent(ev);
    } else {
      if (!GlinkSession.isEmbeddedMode()) {
        activity.dispatchTouchEvent(event);
      }
    }
  }

}
