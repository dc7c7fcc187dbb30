package com.calvira.sdk;

import android.app.Activity;
import android.content.Intent;

import com.calvira.sdk.function.base.CalviRaActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Opens the user-center host on a page type and keeps the pages now shown, so that a touch on
 * the right half beside the half-screen panel closes the top one, and the ball stays away while
 * the user center is open.
 */
public class BallManager {

    /** Shown user-center pages, oldest first. */
    private static final List<WeakReference<Activity>> shownPages = new ArrayList<>();

    private BallManager() {
    }

    public static void startActivity(Activity activity, int pageType) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CalviRaActivity.class);
        intent.putExtra("page_type", pageType);
        activity.startActivity(intent);
    }

    public static synchronized void onPageShown(Activity activity, int pageType) {
        shownPages.add(new WeakReference<>(activity));
        LoginStore.getInstance().closeFloatWindow();
    }

    /**
     * Called from the page's onDestroy; the page type is the host's last one, so the pages that
     * are finishing are the ones dropped.
     */
    public static synchronized void onPageDestroyed(int pageType) {
        Iterator<WeakReference<Activity>> it = shownPages.iterator();
        while (it.hasNext()) {
            Activity page = it.next().get();
            if (page == null || page.isFinishing() || page.isDestroyed()) {
                it.remove();
            }
        }
    }

    /**
     * The right half lies beside the half-screen panel: touching it closes the top page.
     */
    public static synchronized void onRightHalfTouched() {
        for (int i = shownPages.size() - 1; i >= 0; i--) {
            Activity page = shownPages.get(i).get();
            if (page != null && !page.isFinishing()) {
                page.finish();
                return;
            }
        }
    }

    public static void hideBall() {
        LoginStore.getInstance().closeFloatWindow();
    }
}
