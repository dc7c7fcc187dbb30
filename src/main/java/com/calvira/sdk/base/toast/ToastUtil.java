/*
 * Shows a toast from any thread. A call already on the main looper shows it at once, any other
 * call posts the same work to a Handler on the main looper, and a null context makes the call do
 * nothing.
 */
package com.calvira.sdk.base.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from any thread: a call off the main thread is posted to it.
 */
public class ToastUtil {

    /**
     * Short form of the three-argument overload below; note the message comes first here but
     * second there.
     */
    public static void showToast(String message, Context context) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(final Context context, final String message, final int duration) {
        if (context == null) {
            return;
        }
        // Toast.makeText needs a thread with a Looper, so a call from a plain worker thread is
        // sent to the main thread rather than shown directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        }
    }
}
