/*
 * Gives list-based screens the same base behaviour as BaseFragment: bus registration between
 * onResume and onPause, an optional error panel whose retry button calls onRetry, and keyboard and
 * event helpers. It adds helpers that fill the ListView's empty view. Those helpers need an empty
 * view already set on the list and holding the expected child ids.
 */
package com.naver.glink.android.sdk.ui.base;

import android.app.ListFragment;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.util.EventBus;

public abstract class BaseListFragment extends ListFragment implements FragmentCallbacks {

  private ViewGroup errorView;

  @Override
  public void onResume() {
    super.onResume();
    // Registered here and unregistered in onPause, so events arrive only while the list fragment
    // is resumed.
    EventBus.getInstance().register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Hides the keyboard first, while the activity is still reachable through getActivity().
    hideKeyboard();
    EventBus.getInstance().unregister(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // When the layout has no fragment_error_view, errorView stays null and showError and hideError
    // become no-ops.
    errorView = (ViewGroup) view.findViewById(R.id.fragment_error_view);
    if (errorView != null) {
      errorView.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onRetry();
        }
      });
    }
  }

  /**
   * These are intentionally empty so subclasses can override only what they need.
   */
  @Override
  public void onRetry() {
  }

  @Override
  public void onRefresh() {
  }

  @Override
  public void onClear() {
  }

  public void showError(String errorMessage) {
    if (errorView != null) {
      TextView textView = (TextView) errorView.findViewById(R.id.message);
      textView.setText(errorMessage);
      errorView.setVisibility(View.VISIBLE);
    }
  }

  public void showError(@StringRes int errorMessage) {
    showError(getString(errorMessage));
  }

  public void showError(Response response) {
    // For a null response, or one without an error message, the generic network_error text is
    // shown.
    showError((response != null && response.hasErrorMessage()) ? response.getError().errorMessage : getString(R.string.network_error));
  }

  public void hideError() {
    if (errorView != null) {
      errorView.setVisibility(View.GONE);
    }
  }

  public void postEvent(Object event) {
    EventBus.getInstance().post(event);
  }

  public EditText getFocusedEditText() {
    return KeyboardUtils.getFocusedEditText(getActivity());
  }

  public void hideKeyboard() {
    KeyboardUtils.hideKeyboard(getActivity());
  }

  public void hideKeyboard(EditText editText) {
    KeyboardUtils.hideKeyboard(getActivity(), editText);
  }

  /**
   * Sets the image and message of the list's empty view; if no empty view was set, getEmptyView()
   * returns null and this call throws.
   */
  protected void showEmptyView(int imageResId, @StringRes int messageResId) {
    ((ImageView) getListView().getEmptyView().findViewById(R.id.empty_image)).setImageResource(imageResId);
    ((TextView) getListView().getEmptyView().findViewById(R.id.empty_message)).setText(getString(messageResId));
  }

  protected View getEmptyContentsLayout() {
    // Finds the view with id empty_contents_layout inside the list's empty view, so it has the
    // same empty-view precondition as showEmptyView.
    return getListView().getEmptyView().findViewById(R.id.empty_contents_layout);
  }
}
