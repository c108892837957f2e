/*
 * Finds the EditText that holds focus and hides the soft keyboard for it. The lookup first checks
 * the activity's own focused view. Outside embedded mode it then checks the window of the dialog
 * that belongs to the fragment tagged ROOT_FRAGMENT_TAG.
 */
package com.naver.glink.android.sdk.ui.base;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.naver.glink.android.sdk.GlinkSession;

/**
 * 키보드 관련 간단 유틸.
 */
public class KeyboardUtils {

  /**
   * 포커스된 {@link EditText} 반환.
   */
  public static EditText getFocusedEditText(Activity activity) {
    // A null activity, such as one from a detached fragment, yields null, so
    // hideKeyboard(Activity) then does nothing.
    if (activity == null) {
      return null;
    }

    View view = activity.getCurrentFocus();
    if (view instanceof EditText) {
      return (EditText) view;
    }

    if (!GlinkSession.isEmbeddedMode()) {
      // A dialog has its own window, and the activity's getCurrentFocus does not report that
      // window's focus, so it is queried separately.
      DialogFragment dimmableFragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(FragmentNavigator.ROOT_FRAGMENT_TAG);
      if (dimmableFragment != null && dimmableFragment.getDialog() != null) {
        view = dimmableFragment.getDialog().getWindow().getCurrentFocus();
        if (view instanceof EditText) {
          return (EditText) view;
        }
      }
    }

    return null;
  }

  public static void hideKeyboard(Activity activity) {
    if (activity != null) {
      // If nothing is focused, the two-argument overload returns at its null check.
      hideKeyboard(activity, getFocusedEditText(activity));
    }
  }

  public static void hideKeyboard(Activity activity, EditText editText) {
    if (activity == null || editText == null) {
      return;
    }
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    // Clears focus after hiding, so getFocusedEditText no longer returns this field.
    editText.clearFocus();
  }

}
