/*
 * Base class for the SDK's plain fragments: it registers the fragment with the shared EventBus
 * only while it is resumed, hooks an optional error panel's retry button to onRetry, and offers
 * helpers for showing errors, posting events, hiding the keyboard and opening a video. The error
 * helpers rely on onViewCreated having found the panel. When a layout has no fragment_error_view,
 * showError and hideError do nothing.
 */
package com.naver.glink.android.sdk.ui.base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.ui.VideoPlayActivity;
import com.naver.glink.android.sdk.util.EventBus;

public abstract class BaseFragment extends Fragment implements FragmentCallbacks {

  private ViewGroup errorView;

  @Override
  public void onResume() {
    super.onResume();
    // Paired with the unregister in onPause, so bus events reach the fragment only between
    // onResume and onPause.
    EventBus.getInstance().register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Closes any soft keyboard focused in the activity, so it does not stay open once the fragment
    // leaves the foreground.
    hideKeyboard();
    EventBus.getInstance().unregister(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The error panel is optional; without it errorView stays null and every error helper below
    // returns without effect.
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
   * The empty defaults let subclasses override only the callbacks they use.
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
      // The panel then stays visible until hideError is called.
      errorView.setVisibility(View.VISIBLE);
    }
  }

  public void showError(@StringRes int errorMessage) {
    showError(getString(errorMessage));
  }

  public void showError(Response response) {
    // Falls back to the network_error string when the response is null or carries no error
    // message.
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

  protected void openVideo(String videoUrl) {
    // The fragment must be attached, since getActivity() is used without a null check.
    Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
    intent.putExtra("com.naver.glink.ARG_VIDEO_URL", videoUrl);
    getActivity().startActivity(intent);
  }

}
