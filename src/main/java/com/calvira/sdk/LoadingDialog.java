package com.calvira.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calvira.sdk.resource.ReflectResource;

/**
 * A small modal spinner with an optional message (layout xj_dialog_loading). It cannot be
 * cancelled by the user; the caller dismisses it when its request ends.
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context, String message) {
        super(context);
        View root = ReflectResource.getInstance(context).getLayoutView("xj_dialog_loading");
        TextView messageView = ReflectResource.getInstance(context).getWidgetView(root, "tv_loading_message");
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
        setContentView(root);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Shows a new dialog; null when the context is an activity that is going away.
     */
    public static LoadingDialog show(Context context, String message) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        LoadingDialog dialog = new LoadingDialog(context, message);
        dialog.show();
        return dialog;
    }

    /**
     * Null and already dismissed dialogs are ignored.
     */
    public static void dismiss(LoadingDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * For pages that may be closing: the dialog is dismissed while its window is still attached,
     * and a window already gone is ignored.
     */
    public static void dismissSafely(Activity activity, LoadingDialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        if (activity != null && activity.isDestroyed()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException ignored) {
            // The window was already detached.
        }
    }
}
