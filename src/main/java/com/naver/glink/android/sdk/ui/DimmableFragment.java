/*
 * Shows the glink root layout in a title-less, full-screen dialog that dims whatever lies behind
 * it. The back key goes to the session instead of closing the dialog. Once its view exists, the
 * inflated root is handed to GlinkSession. onStart stretches the window and reapplies the stored
 * dim amount.
 */
package com.naver.glink.android.sdk.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.naver.glink.android.sdk.GlinkSession;
import com.naver.glink.android.sdk.R;

/**
 * 다이얼로그 모드의 글링크 루트: 전체 화면 다이얼로그, 뒤 화면을 dim 값만큼 어둡게 한다.
 * Back goes back one glink screen.
 */
public class DimmableFragment extends DialogFragment {

    /**
     * Stored so that onStart can apply it once the dialog window exists.
     */
    private float dimAmount = 0.6f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onBackPressed never calls super, so the back key does not dismiss the dialog itself.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                GlinkSession.getSession(getActivity()).goBack();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.glink_root, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GlinkSession.setupRoot(getActivity(), view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only after the dialog is created, so its size is set here, with
        // MATCH_PARENT on both axes.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(layoutParams);
        setDimAmount(dimAmount);
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        // Before the dialog exists, only the field changes, and onStart applies it later.
        if (getDialog() != null) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getDialog().getWindow().setDimAmount(dimAmount);
        }
    }
}
