package com.norlavex.platform.components;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The platform's message dialog, made by DialogBuilder.
 */
public class AppDialog extends AlertDialog {

    /**
     * Package-private; code outside this package gets one through DialogBuilder.
     */
    AppDialog(Context context) {
        super(context);
    }
}
