/*
 * An abstract AlertDialog base that refuses an application context and, while it is being built,
 * sets its window to fill the screen with no title, a transparent background and hidden status and
 * navigation bars. Back cancels subclasses, but touches outside do not, and onCreate asks for no
 * title again before the superclass builds the content.
 */
package com.calvira.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseFullScreenDialog extends AlertDialog {

    protected Context context;

    public BaseFullScreenDialog(Context context) {

        super(context);

        // A context that equals its own application context is refused, because a dialog window
        // needs an activity context to be shown.
        if (context.getClass().equals("Application") || context.equals(context.getApplicationContext())) {
            throw new IllegalArgumentException("BaseFullScreenDialog of Context can't be " +
                                "ApplicationContext!!!");
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (this.getWindow() != null) {
            //设置全屏显示
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Immersive sticky mode keeps the bars hidden; a swipe shows them only for a moment.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);// 隐藏虚拟按键, 并且全屏
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.context = context;

        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
