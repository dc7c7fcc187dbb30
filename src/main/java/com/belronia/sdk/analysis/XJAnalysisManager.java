/*
 * Gives out one process-wide IAnalysis, an AnalysisManagerImpl created when this class loads, so
 * every caller of getAnalysis shares its state.
 */
package com.belronia.sdk.analysis;

import android.app.Application;
import android.content.Context;

import com.belronia.sdk.analysis.bean.CalviRaInitParam;
import com.belronia.sdk.analysis.bean.CrashParam;
import com.belronia.sdk.analysis.bean.EventActionType;
import com.belronia.sdk.analysis.bean.EventParam;
import com.belronia.sdk.analysis.bean.EventSubType;

public final class XJAnalysisManager {
    private static final IAnalysis analysis = new AnalysisManagerImpl();

    public static IAnalysis getAnalysis() {
        return analysis;
    }

    /**
     * Has two onEvent overloads: one takes a free-form log type and name, the other takes the type
     * as EventSubType and EventActionType values plus a suffix.
     */
    public interface IAnalysis {
        void onAppCreate(Application application, boolean debug);

        void onCrashEvent(CrashParam crashParam);

        void onDestroy();

        void onEvent(String logType, String logTypeName, EventParam eventParam, boolean flush);

        void onInitDeviceInfo(Context context, CalviRaInitParam param);

        void setDebugMode(boolean debug);

        void setUserInfo(String userNo, String loginName);

        void onEvent(EventSubType subType, EventActionType actionType, String logTypeName, String suffix,
                     EventParam eventParam, boolean flush);
    }
}
