/*
 * Base for presenters: each one builds its own HttpClient when constructed, gets its view from
 * attachView, and carries a released flag that attachView clears and release sets.
 */
package com.calvira.sdk;

public abstract class BasePresenter {
    protected boolean released = false;
    protected BaseView view;
    protected HttpClient requestClient;

    public BasePresenter() {
        requestClient = new HttpClient();
    }

    public void attachView(BaseView view) {
        released = false;
        this.view = view;
    }

    public void release() {
        released = true;
    }
}
