/*
 * Holds two process-wide loggers: a primary one, returned by getDefault and by getLogger(true),
 * and a secondary one, returned by getLogger(false). init hands the Context to both loggers, while
 * enable switches on only the secondary one and sets the global debug flag.
 */
package com.calvira.sdk;

import android.content.Context;

public abstract class AppLogger {

    private static Logger secondaryLogger = new ConsoleLogger();

    private static Logger primaryLogger = new LogPrinter();

    public static Logger getLogger(boolean isMain) {
        if (isMain) {
            return primaryLogger;
        } else {
            return secondaryLogger;
        }
    }

    public static void init(Context context) {
        secondaryLogger.init(context);
        primaryLogger.init(context);
    }

    public static Logger getDefault() {
        return getLogger(true);
    }

    /**
     * Only the secondary logger is enabled. The global SdkConfig.debugLogEnabled flag is also switched
     * on.
     */
    public static void enable(Context context) {
        secondaryLogger.enable(context);
        SdkConfig.debugLogEnabled = true;
    }

}
