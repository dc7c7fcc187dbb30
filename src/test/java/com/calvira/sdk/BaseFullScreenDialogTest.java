/*
 * Checks that BaseFullScreenDialog rejects an Application context with IllegalArgumentException
 * and shows when built on a set-up Activity.
 */
package com.calvira.sdk;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseFullScreenDialogTest {

    /**
     * The smallest possible subclass, so only the base constructor's check and the base show path
     * run.
     */
    static class Plain extends BaseFullScreenDialog {
        Plain(android.content.Context context) {
            super(context);
        }
    }

    @Test
    public void needsAnActivityContext() {
        Application app = RuntimeEnvironment.getApplication();
        assertThrows(IllegalArgumentException.class, () -> new Plain(app));

        // setup() takes the activity through resume before the dialog is built on it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Plain dialog = new Plain(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
    }
}
