/*
 * Passes each TextWatcher callback on to a wrapped watcher when there is one. With the no-argument
 * constructor every callback does nothing, so a subclass need override only the callbacks it uses.
 */
package com.naver.glink.android.sdk.util;

import android.text.Editable;
import android.text.TextWatcher;

public class ForwardingTextWatcher implements TextWatcher {

    /**
     * Null when built with the no-argument constructor; each callback checks it.
     */
    private final TextWatcher delegate;

    public ForwardingTextWatcher() {
        this.delegate = null;
    }

    public ForwardingTextWatcher(TextWatcher delegate) {
        this.delegate = delegate;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (delegate != null) {
            delegate.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (delegate != null) {
            delegate.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (delegate != null) {
            delegate.afterTextChanged(s);
        }
    }
}
