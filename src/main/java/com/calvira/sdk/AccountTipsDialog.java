/*
 * Shows a dialog with an HTML-formatted message, a logo and one confirm button, and the back key
 * cannot close it. newInstance packs the message and button text into the fragment arguments.
 * onCreateView inflates the layout by name through ReflectResource, then reads those arguments and
 * fills the views. A click on the confirm button goes to the OnConfirmListener set through
 * setListener, and the dialog does not close itself on confirm.
 */
package com.calvira.sdk;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.resource.ReflectResource;

public class AccountTipsDialog extends BaseDialogFragment implements View.OnClickListener {

    @Inject("imageView6")
    private ImageView ivLogo;

    @Inject("tv_message")
    private TextView tvMessage;
    @Inject("btn_confirm")
    private Button btnConfirm;

    private String message;
    private String buttonText;
    private OnConfirmListener listener;

    public static AccountTipsDialog newInstance(String message, String buttonText) {
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("btn_text", buttonText);
        AccountTipsDialog fragment = new AccountTipsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With no arguments set, as when the fragment is built without newInstance, message and
     * buttonText keep their null defaults.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        message = args.getString("message");
        buttonText = args.getString("btn_text");
    }

    /**
     * This must run after rootView is set, because inject looks the annotated views up inside it.
     * The flag 0 passed to fromHtml is HtmlCompat's legacy mode.
     */
    private void bindViews() {
        ReflectResource rr = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity());
        rr.inject(rootView, this);
        tvMessage.setText(HtmlCompat.fromHtml(message, 0));
        btnConfirm.setText(buttonText);
        Drawable drawable = ResourceLoader.getInstance().getDrawable(ActivityTracker.getInstance().getActivity(), "lq_icon_logo");
        ivLogo.setImageDrawable(drawable);
    }


    @Override
    public void bindListeners() {
        super.bindListeners();
        btnConfirm.setOnClickListener(this);
        if (getDialog() != null) {
            // Returning true for the back key consumes both its down and up events, so back never
            // closes this dialog; every other key falls through to normal handling.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });

        }
    }

    @Override
    public void unbindListeners() {
        super.unbindListeners();
        if (btnConfirm != null) {
            btnConfirm.setOnClickListener(null);
        }
        if (getDialog() != null) {
            getDialog().setOnKeyListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set the click is ignored, and the dialog stays open in either case.
        if (listener == null) {
            return;
        }
        if (v.getId() == btnConfirm.getId()) {
            listener.onConfirm();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ReflectResource rr = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity());
        // Order matters here: the layout must exist before bindViews injects views into it, and
        // the arguments must be read before bindViews sets the text.
        rootView = rr.getLayoutView("dialog_account_tips");
        readArguments();
        bindViews();
        return rootView;
    }


    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
