/*
 * Builds a confirm-or-alert popup whose theme, layout and child views are looked up by name
 * through ReflectResource rather than generated resource ids. Callers obtain it from create(),
 * which shows it at once so that onCreate inflates the layout and initViews binds the title,
 * content, confirm and cancel views. The chained setters are meant to be called after that,
 * because each one returns without effect while its view is still null. Both button handlers
 * dismiss the dialog before forwarding to the caller's listener.
 */
package com.calvira.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvira.sdk.resource.ReflectResource;

public class CustomDialog extends Dialog {

    private View layoutView;

    private TextView confirmButton;

    private TextView cancelButton;

    private TextView contentText;

    private TextView titleText;

    private String layoutName;

    private boolean canceledOnTouchOutside;

    /**
     * Read by the switch in initViews to decide whether the cancel button is shown.
     */
    private DialogType type;


    public enum DialogType {

        CONFIRM, ALERT

    }



    private CustomDialog(Context context, DialogType type, String layoutName) {

        // Supplies a fixed style name, which the four-argument constructor turns into a style id
        // at runtime.
        this(context, type, "Theme.XJCommonDialog", layoutName);
    }

    private CustomDialog(Context context, DialogType type, String theme, String layoutName) {

        // The style name is converted to an id inline because Dialog accepts the theme only
        // through its constructor.
        super(context, ReflectResource.getInstance(context).getStyleId(theme));

        this.layoutName = layoutName;

        this.type = type;
    }

    public static CustomDialog create(Context context, DialogType type) {

        CustomDialog dialog = new CustomDialog(context, type, "xj_dialog_customer");

        // Showing here triggers onCreate, so the widget fields are set before the caller chains
        // setContent or the button setters; without it those setters would find null views and do
        // nothing.
        dialog.show();

        return dialog;
    }

    @Override
    public void dismiss() {

        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The inflated view is kept because initViews searches it for each child widget by its id
        // name.
        setContentView(
                layoutView = ReflectResource.getInstance(getContext()).getLayoutView(layoutName)
        );

        setCanceledOnTouchOutside(canceledOnTouchOutside);

        initViews();
    }


    private void initViews() {

        confirmButton = ReflectResource.getInstance(getContext()).getWidgetView(layoutView, "tv_confirm");

        cancelButton = ReflectResource.getInstance(getContext()).getWidgetView(layoutView, "tv_cancel");

        contentText = ReflectResource.getInstance(getContext()).getWidgetView(layoutView, "tv_content");

        titleText = ReflectResource.getInstance(getContext()).getWidgetView(layoutView, "tv_title");

        ImageView logoImg = ReflectResource.getInstance(getContext()).getWidgetView(this.layoutView, "iv_logo");
        // The logo drawable is loaded against the activity reported by ActivityTracker, not
        // against this dialog's own context.
        logoImg.setImageDrawable(ResourceLoader.getInstance().getDrawable(ActivityTracker.getInstance().getActivity(), "lq_icon_logo"));

        // A confirm dialog has only one button; an alert also shows the cancel button
        switch (type) {

            case CONFIRM:

                cancelButton.setVisibility(View.GONE);

                break;

            case ALERT:

                cancelButton.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * Returns this so the call can be chained with the other setters.
     */
    public CustomDialog withCancelable(boolean cancelable) {

        setCancelable(cancelable);

        return this;
    }

    public CustomDialog setContent(String content) {

        // Before onCreate has run this field is null, so the text is dropped rather than stored
        // for later.
        if (contentText == null) {

            return this;
        }

        contentText.setText(content);

        contentText.setVisibility(View.VISIBLE);

        return this;
    }

    public CustomDialog setConfirmButton(String text, final DialogInterface.OnClickListener clickListener) {

        if (confirmButton == null) {

            return this;
        }

        confirmButton.setText(text);

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Dismissal happens before the listener runs, and the which argument passed on is
                // always 0.
                dismiss();

                if (clickListener != null) {

                    clickListener.onClick(CustomDialog.this, 0);
                }
            }
        });

        return this;
    }

    public CustomDialog setCancelButton(String text, final DialogInterface.OnClickListener clickListener) {

        if (cancelButton == null) {

            return this;
        }

        cancelButton.setText(text);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();

                if (clickListener != null) {

                    // This passes the same 0 as the confirm button, so a listener shared by both
                    // buttons cannot tell them apart by that argument.
                    clickListener.onClick(CustomDialog.this, 0);
                }
            }
        });

        return this;
    }
}
