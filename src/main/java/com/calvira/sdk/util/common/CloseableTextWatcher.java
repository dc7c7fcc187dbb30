package com.calvira.sdk.util.common;

import android.text.Editable;
import android.view.View;

/**
 * Shows the clear icon of an input while it holds text and hides it when it is empty.
 */
public class CloseableTextWatcher extends SimpleTextWatcher {

    private final View clearView;

    public CloseableTextWatcher(View clearView) {
        this.clearView = clearView;
    }

    @Override
    public void afterTextChanged(Editable s) {
        clearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
