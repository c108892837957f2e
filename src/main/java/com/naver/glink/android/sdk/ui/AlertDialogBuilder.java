/*
 * Shows message dialogs as DialogFragments. The public show variants choose whether a Cancel
 * button appears and whether a listener is attached, then the private show puts the message and
 * flag in the arguments and adds the fragment under a fixed tag. ConfirmListener receives the
 * button clicks and the cancel, passing each to an optional delegate first.
 */
package com.naver.glink.android.sdk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.naver.glink.android.sdk.R;

/**
 * 글링크 알림창 (DialogFragment).
 */
public class AlertDialogBuilder {

    private static final String TAG = "glink.alert";

    /**
     * A message with OK only.
     */
    public static void show(FragmentManager manager, String message) {
        // No listener and no Cancel: OK just dismisses.
        show(manager, message, null, false);
    }

    /**
     * A question with OK and Cancel.
     */
    public static void show(FragmentManager manager, String message, ConfirmListener listener) {
        showConfirm(manager, message, listener);
    }

    public static void showConfirm(FragmentManager manager, String message, ConfirmListener listener) {
        show(manager, message, listener, true);
    }

    /**
     * A message with OK only, which calls the listener.
     */
    public static void showWithCallback(FragmentManager manager, String message, ConfirmListener listener) {
        show(manager, message, listener, false);
    }

    private static void show(FragmentManager manager, String message, ConfirmListener listener, boolean withCancel) {
        // A null manager, as from a fragment no longer attached, makes the call do nothing.
        if (manager == null) {
            return;
        }
        AlertFragment fragment = new AlertFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putBoolean("withCancel", withCancel);
        fragment.setArguments(args);
        fragment.listener = listener;
        // commitAllowingStateLoss lets the dialog be added after the activity saved its state,
        // where commit would throw.
        manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    public static class AlertFragment extends DialogFragment {
        /**
         * Set only by show and not kept in the arguments, so a fragment the system re-creates from
         * saved state has it null and its buttons just dismiss.
         */
        ConfirmListener listener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getString("message"))
                    .setPositiveButton(R.string.glink_ok, listener);
            // Cancel gets the same listener; ConfirmListener.onClick tells the buttons apart by
            // which.
            if (getArguments().getBoolean("withCancel")) {
                builder.setNegativeButton(R.string.glink_cancel, listener);
            }
            return builder.create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Called for back or an outside touch, not for the buttons, which go to onClick.
            super.onCancel(dialog);
            if (listener != null) {
                listener.onCancel(dialog);
            }
        }
    }

    /**
     * Every button goes to onClick, which hands it to the delegate and calls onConfirm for the
     * positive one. Cancel goes to the delegate too.
     */
    public static class ConfirmListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
        private final ConfirmListener delegate;

        public ConfirmListener() {
            this(null);
        }

        public ConfirmListener(ConfirmListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (delegate != null) {
                delegate.onClick(dialog, which);
            }
            // Example: Cancel gives BUTTON_NEGATIVE, so the delegate sees it but onConfirm does
            // not run.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                onConfirm(dialog, which);
            }
        }

        /**
         * Does nothing by default; subclasses override it to act on OK.
         */
        public void onConfirm(DialogInterface dialog, int which) {
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (delegate != null) {
                delegate.onCancel(dialog);
            }
        }
    }
}
