/*
 * Shows a tips dialog that cannot be cancelled. It displays an HTML-formatted message, two buttons
 * labelled from the arguments and a logo drawable. Button clicks go to a TipsListener's onSwitch
 * or onExit, and the dialog never dismisses itself, so the listener decides what follows. Once
 * listeners are bound, the back key is consumed.
 */
package com.calvira.sdk;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.resource.ReflectResource;

public class CharacterTipsDialog extends BaseDialogFragment implements View.OnClickListener{

    public interface TipsListener {
        void onSwitch();
        void onExit();
    }

    /**
     * The caller sets this; while it is null, both buttons do nothing.
     */
    private TipsListener listener;

    public void setListener(TipsListener listener) {
        this.listener = listener;
    }

    @Inject("imageView6")
    private ImageView ivLogo;

    @Inject("btn_switch")
    private TextView btnSwitch;

    @Inject("btn_exit")
    private TextView btnExit;

    @Inject("tv_message")
    private TextView tvMessage;


    private String message;
    private String switchText;
    private String exitText;

    /**
     * setCancelable(false) blocks dismissal by the back key or by touching outside the dialog.
     */
    public CharacterTipsDialog() {
        this.setCancelable(false);
    }

    public static CharacterTipsDialog newInstance(String message,
                                                  String switchText,
                                                  String exitText) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("switch_text", switchText);
        bundle.putString("exit_text", exitText);

        CharacterTipsDialog dialog = new CharacterTipsDialog();
        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * Missing arguments leave all three strings null.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        message = bundle.getString("message");
        switchText = bundle.getString("switch_text");
        exitText = bundle.getString("exit_text");
    }

    private void initViews() {
        ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).inject(rootView, this);
        // The message is parsed as HTML, so tags such as <br> or <b> in the argument change line
        // breaks and style rather than appearing as text.
        tvMessage.setText(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY));
        btnSwitch.setText(switchText);
        btnExit.setText(exitText);
        // The logo is loaded by name through ResourceLoader, using the currently tracked activity.
        Drawable drawable = ResourceLoader.getInstance().getDrawable(ActivityTracker.getInstance().getActivity(),"lq_icon_logo");
        ivLogo.setImageDrawable(drawable);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        btnSwitch.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        if (getDialog() != null) {
            // This replaces the key listener that super.bindListeners just set, so it must come
            // after that call; it likewise consumes back and passes other keys.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
    }

    @Override
    public void unbindListeners() {
        super.unbindListeners();
        // The null checks let unbinding run even when the buttons were never injected.
        if (btnSwitch != null) {
            btnSwitch.setOnClickListener(null);
        }
        if (btnExit != null) {
            btnExit.setOnClickListener(null);
        }
        if (getDialog() != null) {
            getDialog().setOnKeyListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener a click is dropped, and the dialog stays open.
        if (listener == null) {
            return;
        }

        if (v.getId() == btnSwitch.getId()) {
            listener.onSwitch();
        } else if (v.getId() == btnExit.getId()) {
            listener.onExit();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is fetched by name, and readArguments runs before initViews because the texts
        // come from the arguments.
        rootView = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity())
                .getLayoutView("dialog_mobile_character_tips");
        readArguments();
        initViews();
        return rootView;
    }
}
