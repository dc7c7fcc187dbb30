package com.calvira.sdk.util.common;

import android.app.Activity;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvira.sdk.ResourceLoader;
import com.calvira.sdk.resource.ReflectResource;

public class ViewUtil {

    /**
     * Shows the text in clear (show true) or masked, and sets the eye icon to match
     * (ic_xj_eye_open or ic_xj_eye_close). An edit field keeps its cursor at the end.
     */
    public static void isShowPassword(Context context, TextView textView, boolean show, ImageView eyeView) {
        textView.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        if (textView instanceof EditText) {
            ((EditText) textView).setSelection(textView.getText().length());
        }
        eyeView.setImageDrawable(ReflectResource.getInstance(context).getDrawable(show ? "ic_xj_eye_open" : "ic_xj_eye_close"));
    }

    /**
     * Lets each field take focus, by touch too.
     */
    public static void setFocusable(EditText... editTexts) {
        for (EditText editText : editTexts) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
        }
    }

    public static void clearInput(EditText editText) {
        editText.setText("");
    }

    /**
     * Sets the click listener (null removes it) when the view exists.
     */
    public static void checkViewAndSetEvent(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Gives the get-code button the platform's theme colour.
     */
    public static void configVerifyCodeBtn(Activity activity, TextView codeButton) {
        codeButton.setTextColor(ResourceLoader.getInstance().getThemeColor(activity));
    }

    /**
     * In landscape the page's content takes the left half of the screen, leaving the right half
     * to the window behind it; in portrait it takes the full width.
     */
    public static void floatLandscapeShowHalf(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        int width = ScreenUtil.getCurrentOrientation(activity)
                ? activity.getResources().getDisplayMetrics().widthPixels / 2
                : ViewGroup.LayoutParams.MATCH_PARENT;
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.START);
            child.setLayoutParams(params);
        }
    }
}
