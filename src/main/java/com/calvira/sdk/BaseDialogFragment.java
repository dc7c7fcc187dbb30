/*
 * Serves as the base for the SDK's frameless dialogs. Each instance owns an HttpClient and an
 * optional ActionCallBack, and the class manages showing and a fade-in and fade-out. onStart
 * styles and dims the window, hides the system bars and fades the view in, and listeners are bound
 * only when that animation ends. dismissWithAnimation unbinds them first and dismisses after a 300
 * ms fade-out. While listeners are bound the back key is swallowed, and any change in system UI
 * visibility hides the bars again.
 */
package com.calvira.sdk;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.calvira.sdk.base.toast.ToastUtil;
import com.calvira.sdk.callback.ActionCallBack;
import com.calvira.sdk.util.common.LogUtil;

import java.lang.reflect.Method;

public abstract class BaseDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener,
        View.OnSystemUiVisibilityChangeListener {

    /**
     * This is set from ActivityTracker in onCreate; showToast and showFallback read it.
     */
    public Activity activity;

    public String tag = getClass().getSimpleName();

    protected View rootView;

    /**
     * Each instance creates its own client in the constructor, and onDestroyView releases it and
     * then clears it.
     */
    protected HttpClient requestManager;

    protected ActionCallBack callBack;

    public BaseDialogFragment() {
        super();
        requestManager = new HttpClient();
    }

    /**
     * show commits a fragment transaction, which can throw, for example once state has been saved;
     * the error is logged and showFallback tries a second way.
     */
    public void showDialog(FragmentManager fragmentManager) {
        try {
            this.show(fragmentManager, getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e.getMessage());
            this.showFallback();
        }

    }

    /**
     * Listeners are unbound first, so no key or click is handled during the fade; if no dialog is
     * showing, nothing is dismissed.
     */
    public void dismissWithAnimation() {
        this.unbindListeners();
        if (getDialog() != null && getDialog().isShowing()) {
            try {
                Animation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(300);

                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // dismissAllowingStateLoss does not throw when the fade ends after the
                        // host has saved its state.
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                getView().startAnimation(alphaAnimation);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(e.getMessage());
            }
        }

    }

    protected void hideSystemUi() {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public void bindListeners() {
        if (getDialog() != null) {
            this.getDialog().setOnKeyListener(this);
        }
        if (rootView != null) {
            rootView.setOnSystemUiVisibilityChangeListener(this);
        }
    }

    public void unbindListeners() {
        if (getDialog() != null) {
            this.getDialog().setOnKeyListener(null);
        }
        if (rootView != null) {
            rootView.setOnSystemUiVisibilityChangeListener(null);
        }
    }


    /**
     * This looks up a public showAllowingStateLoss(FragmentManager, String) on the runtime class
     * by reflection; if none exists or the call fails, the exception is only printed.
     */
    public void showFallback() {
        String tag = getClass().getSimpleName();
        try {
            Method method = getClass().getMethod("showAllowingStateLoss", FragmentManager.class, String.class);
            method.invoke(this, activity.getFragmentManager(), tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with theme 0 keeps the default theme for that style.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        activity = ActivityTracker.getInstance().getActivity();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (requestManager != null) {
            requestManager.release();
            requestManager = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // alpha 1 keeps the dialog fully opaque, while dimAmount 0.3 darkens the content behind
        // it.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.alpha = 1;
        layoutParams.dimAmount = 0.3f;
        getDialog().getWindow().setAttributes(layoutParams);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Clearing these flags lets the window take focus and connect to the keyboard, so
        // SOFT_INPUT_STATE_VISIBLE can show it.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getDialog().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);


        // Listeners are bound only in onAnimationEnd, so input is ignored until this fade-in
        // finishes.
        Animation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setStartTime(300);
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bindListeners();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // With no view, no animation runs and bindListeners is not called from here.
        if (getView() != null) {
            getView().startAnimation(alphaAnimation);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so it cannot close the dialog; every other key
        // passes through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    /**
     * This hides the bars again whenever the system shows them, for example after a swipe from the
     * screen edge.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        this.hideSystemUi();
    }

    public void showToast(String text) {
        ToastUtil.showToast(activity, text, Toast.LENGTH_SHORT);
    }

    /**
     * It returns this so the call can be chained.
     */
    public BaseDialogFragment setCallBack(ActionCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

}
