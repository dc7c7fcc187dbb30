/*
 * Base fragment for the model-view-presenter pattern. In onCreateView it gets the presenter and
 * view from the subclass factories, creates an HttpClient and attaches the view to the presenter.
 * Only then does it let FullScreenFragmentDialog load the layout and run initData and initView.
 * onDestroyView releases the presenter and client and clears all three fields, so they are built
 * afresh each time the view is recreated. The toast helpers show messages on the activity that
 * ActivityTracker reports, not necessarily this fragment's host.
 */
package com.calvira.sdk.function.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calvira.sdk.BaseView;
import com.calvira.sdk.base.toast.ToastUtil;
import com.calvira.sdk.AppLogger;
import com.calvira.sdk.HttpClient;
import com.calvira.sdk.ActivityTracker;
import com.calvira.sdk.BasePresenter;

public abstract class BaseMvpFragment<V extends BaseView, P extends BasePresenter> extends FullScreenFragmentDialog {

    protected P presenter;
    protected HttpClient loader;
    private BaseView view;

    public void showToast(String message) {
        Activity activity = ActivityTracker.getInstance().getActivity();
        ToastUtil.showToast(activity, message, Toast.LENGTH_SHORT);
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void showToastWithActivity(String message) {
        ToastUtil.showToast(message, ActivityTracker.getInstance().getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This runs before super.onCreateView on purpose: that call runs the subclass initData and
        // initView, which can then rely on an attached presenter and a ready client.
        presenter = createPresenter();
        loader = new HttpClient();
        view = createView();
        if (null != presenter) {
            presenter.attachView(view);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        AppLogger.getDefault().debug("onDestroyView:" + this.getClass().getSimpleName());
        // Fields are set to null after release, so a second onDestroyView skips the release calls
        // instead of repeating them.
        if (null != presenter) {
            presenter.release();
            presenter = null;
        }
        if (null != loader) {
            loader.release();
            loader = null;
        }
        view = null;
        super.onDestroyView();
    }

    protected abstract V createView();

    protected abstract P createPresenter();

}
