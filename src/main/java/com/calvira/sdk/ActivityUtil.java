/*
 * Two static helpers act on the activities of the running process. One dismisses the dialog
 * fragments held by an activity's fragment manager. The other collects every activity held in the
 * framework's ActivityThread record, reached by reflection on hidden fields. The two share no
 * state and need no call order.
 */
package com.calvira.sdk;

import android.app.Activity;
import android.app.Fragment;

import com.calvira.sdk.function.base.CalviRaActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ActivityUtil {
    /**
     * Acts only on CalviRaActivity. dismissAllowingStateLoss lets dismissal run even after state has
     * been saved.
     */
    public static void dismissFragments(Activity activity){
        // Any other activity type returns without touching its fragments, so its dialogs stay
        // open.
        if(!(activity instanceof CalviRaActivity)){
            return;
        }
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        if(fragments == null){
            return;
        }
        for (Fragment fragment : fragments) {
            if(fragment instanceof BaseDialogFragment){
                ((BaseDialogFragment)fragment).dismissAllowingStateLoss();
            }
        }
    }
    /**
     * 反射获取当前进程存活所有的Activity
     */
    public static List getActivities() {
        // If any reflection step throws, the catch below returns this list empty or partly filled,
        // but never null.
        List list = new ArrayList();
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
            currentActivityThreadMethod.setAccessible(true);
            Object currentActivityThread = currentActivityThreadMethod.invoke(null);

            //获取activity的资源(mActivities)
            Field mActivitiesField = activityThreadClass.getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Map mActivities= (Map)mActivitiesField.get(currentActivityThread);
            Iterator iter = mActivities.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry)iter.next();
                Object activityClientRecord=entry.getValue();
                Class<?> activityClientRecordClass=activityClientRecord.getClass();
                Field activityField = activityClientRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity mainActivity= (Activity)activityField.get(activityClientRecord);
                list.add(mainActivity);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        return list;
    }
}
