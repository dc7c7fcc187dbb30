/*
 * Stand-in for com.bun.miitmdid.content.ContextKeeper from the MSA OAID SDK (miit_mdid, a vendor
 * aar no registry serves): answers the context of the running application.
 */
package com.bun.miitmdid.content;

import android.app.ActivityThread;
import android.content.Context;

public class ContextKeeper {

    private ContextKeeper() {
    }

    /** The running Application (set by the system before its onCreate), or null before that. */
    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
