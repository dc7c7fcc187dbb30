package com.calvira.sdk.function.base;

import android.os.Bundle;
import android.text.TextUtils;

import com.calvira.sdk.BasePresenter;
import com.calvira.sdk.BaseView;
import com.calvira.sdk.activity.BaseXJActivity;
import com.calvira.sdk.base.toast.ToastUtil;

/**
 * Activity base with a presenter: the presenter is built and given its view before the page's
 * layout, initViews and initData run, and released when the page is destroyed.
 */
public abstract class BaseMvpActivity<V extends BaseView, P extends BasePresenter> extends BaseXJActivity {

    protected P presenter;

    protected abstract P createPresenter();

    protected abstract V createView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(createView());
        }
        super.onCreate(savedInstanceState);
    }

    public void showToast(String message) {
        // An empty message (e.g. a failure without server text) shows nothing.
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.showToast(message, this);
        }
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void showError(String message) {
        showToast(message);
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }
}
