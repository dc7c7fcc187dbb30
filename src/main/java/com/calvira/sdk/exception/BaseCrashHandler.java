package com.calvira.sdk.exception;

import android.content.Context;

import com.belronia.sdk.analysis.XJAnalysisManager;
import com.belronia.sdk.analysis.bean.CrashParam;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports an uncaught exception to the analytics module as its crash event, then hands it to the
 * handler that was installed before (the system's, which ends the app).
 */
public class BaseCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final BaseCrashHandler instance = new BaseCrashHandler();
    private Thread.UncaughtExceptionHandler previousHandler;

    public static BaseCrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            CrashParam crashParam = new CrashParam();
            crashParam.errorCode = throwable.getClass().getName();
            crashParam.errorMessage = String.valueOf(throwable.getMessage());
            crashParam.errorTrace = trace.toString();
            crashParam.crashType = "java";
            crashParam.remark = "thread=" + thread.getName();
            XJAnalysisManager.getAnalysis().onCrashEvent(crashParam);
        } catch (Throwable ignored) {
            // the crash itself must still reach the previous handler
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
