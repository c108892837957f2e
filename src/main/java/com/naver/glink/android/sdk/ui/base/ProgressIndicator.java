package com.naver.glink.android.sdk.ui.base;

import android.content.Context;
import android.util.Log;

import com.naver.glink.android.sdk.ui.widget.LoadingDialog;

/**
 * 진행 표시: 한 번에 하나의 로딩 다이얼로그.
 */
public class ProgressIndicator {

    /**
     * The single dialog on screen, or null when none is showing.
     */
    private static LoadingDialog dialog;

    /**
     * Replaces the one showing. The message may be null.
     */
    public static void show(Context context, CharSequence message) {
        // Closes any earlier dialog first so that two never stack.
        dismiss();
        try {
            dialog = new LoadingDialog(context);
            dialog.setMessage(message);
            dialog.show();
        } catch (RuntimeException e) {
            // 액티비티가 아닌 컨텍스트나 닫힌 창에는 띄울 수 없다.
            Log.d("Glink", "progress: " + e);
            // Cleared so that a later dismiss does not touch a dialog that never showed.
            dialog = null;
        }
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Cleared even if the dialog was already hidden, so the next show starts fresh.
            dialog = null;
        }
    }
}
