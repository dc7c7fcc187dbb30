package com.calvira.sdk.widget.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/** A WebView that can call the JS functions its page defines. */
public class XJWebView extends WebView {

    public XJWebView(Context context) {
        super(context);
    }

    public XJWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calls the page's function {@code name} with the given JS argument list (null for none);
     * nothing happens when the page does not define it. The result goes to resultCallback.
     */
    public void callJsMethod(String name, String arguments, ValueCallback<String> resultCallback) {
        String call = "(function(){if(typeof " + name + "==='function'){return " + name + "("
                + (arguments == null ? "" : arguments) + ");}})()";
        evaluateJavascript(call, resultCallback);
    }
}
