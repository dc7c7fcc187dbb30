package com.calvira.sdk;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * The calls every SDK page offers its H5 content. Subclasses add the page's own calls; each
 * runs on the WebView's bridge thread.
 */
public class JsInterfaceBase {
    protected final PayActivityHost host;

    public JsInterfaceBase(PayActivityHost host) {
        this.host = host;
    }

    /** The page asks to be closed; the host closes on its UI thread. */
    @JavascriptInterface
    public void close() {
        Activity activity = host.getActivity();
        if (activity != null) {
            activity.runOnUiThread(host::onClose);
        }
    }
}
