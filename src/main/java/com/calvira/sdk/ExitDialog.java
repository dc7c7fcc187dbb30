/*
 * Shows an exit confirmation dialog whose layout and widgets are looked up by name through the
 * current Activity's resources. onCreateView builds the layout and binds the widgets, and the
 * bindListeners override routes the three clickable views to onClick. Choosing exit finishes all
 * tracked activities, notifies the registered exit callback, clears the user session and kills the
 * process. Continue dismisses the dialog, and the advert image opens homeUrl with an ACTION_VIEW
 * intent.
 */
package com.calvira.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvira.sdk.function.login.LoginManager;
import com.calvira.sdk.resource.ReflectResource;

public class ExitDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView tvExit;
    private TextView tvContinue;
    private ImageView imgAdvert;
    private ImageView imageView;
    /**
     * Target of the advert click; it is parsed into a Uri on each click.
     */
    private String homeUrl = "http://www.gamesite.example";

    /**
     * Lets the back key cancel the dialog.
     */
    public ExitDialog() {
        setCancelable(true);
    }

    private void bindViews() {
        // Runs only after onCreateView has set rootView, and each widget is found by its resource
        // name inside that view.
        tvExit = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity())
                .getWidgetView(this.rootView, "btn_exit");
        tvContinue = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity())
                .getWidgetView(this.rootView, "btn_continue");
        imgAdvert = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity())
                .getWidgetView(this.rootView, "img_advert");
        imageView = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity())
                .getWidgetView(this.rootView, "imageView");
        // The title image comes from a drawable looked up by name at runtime, not from the layout
        // itself.
        imageView.setImageDrawable(ResourceLoader.getInstance().getDrawable(ActivityTracker.getInstance().getActivity(),
                "lq_img_panel_title"));
    }

    @Override
    public void bindListeners() {
        this.tvExit.setOnClickListener(this);
        this.tvContinue.setOnClickListener(this);
        this.imgAdvert.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are read from the bound widgets rather than generated constants, which matches the
        // by-name layout lookup.
        int id = v.getId();
        if (id == tvExit.getId()) {
            // Cleanup happens in order: activities finish, the exit callback runs, then the
            // session and login manager are cleared. killProcess ends the process, so these steps
            // are the last work done.
            ActivityTracker.getInstance().finishAll();
            if (LoginManager.getInstance().getExitCallBack() != null) {
                LoginManager.getInstance().getExitCallBack().onExit();
            }
            UserSession.setUserInfo(null);
            LoginManager.getInstance().onDestroy();
            ActivityManager activityManager = (ActivityManager) ActivityTracker.getInstance().getActivity()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.killBackgroundProcesses(ActivityTracker.getInstance().getActivity().getPackageName());
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } else if (id == tvContinue.getId()) {
            this.dismissWithAnimation();
        } else if (id == imgAdvert.getId()) {
            // Hands homeUrl to whichever app handles ACTION_VIEW for that Uri.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(homeUrl)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        this.rootView = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity())
                .getLayoutView("dialog_exit_game");
        setupContent();
        bindViews();
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setupContent() {
    }
}
