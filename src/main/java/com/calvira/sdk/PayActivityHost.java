package com.calvira.sdk;

import android.app.Activity;

/** The page that hosts an H5 cashier and its JS bridge. */
public interface PayActivityHost {

    /** Closes the page. */
    void onClose();

    Activity getActivity();
}
