/*
 * Wraps one AppDialog made in the constructor. Every setter changes that dialog at once and
 * returns the builder, so create just hands back the same instance, and calling it twice gives the
 * same dialog.
 */
package com.norlavex.platform.components;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds an AppDialog: title, message, a confirm and an optional cancel button.
 */
public class DialogBuilder {

    private final AppDialog dialog;

    public DialogBuilder(Context context) {
        dialog = new AppDialog(context);
    }

    public DialogBuilder setTitle(String title) {
        dialog.setTitle(title);
        return this;
    }

    public DialogBuilder setMessage(String message) {
        dialog.setMessage(message);
        return this;
    }

    public DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        // A second call replaces the earlier button in the same slot.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
        return this;
    }

    public DialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
        return this;
    }

    public DialogBuilder disableCancelable() {
        // After this the back key and touches outside no longer close the dialog; only a button or
        // code does.
        dialog.setCancelable(false);
        return this;
    }

    public AppDialog create() {
        return dialog;
    }
}
