/*
 * Progress dialog with a transparent theme that the user cannot cancel and that shows its own
 * loading layout.
 */
package com.naver.glink.android.sdk.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.naver.glink.android.sdk.R;

public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context ctx) {
        super(ctx, R.style.transparent_progress_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);
        // Set after super.onCreate, replacing the default progress layout.
        setContentView(R.layout.dialog_loading);
    }
}
