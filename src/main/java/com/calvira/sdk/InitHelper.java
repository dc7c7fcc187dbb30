package com.calvira.sdk;

import android.app.Application;
import android.content.Context;

/**
 * Starts the component adapters once the user has agreed to the privacy terms; until then they
 * only know the application.
 */
public class InitHelper {

    private final Context context;

    public InitHelper(Context context) {
        this.context = context;
    }

    /**
     * The adapters get the application when there is one, else the context given at authorization.
     */
    public void init(Application application) {
        ComponentDispatcher.getInstance().init(application != null ? application : context);
    }
}
