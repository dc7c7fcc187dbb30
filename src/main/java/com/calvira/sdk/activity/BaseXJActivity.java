package com.calvira.sdk.activity;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.calvira.sdk.ActivityTracker;
import com.calvira.sdk.HttpClient;
import com.calvira.sdk.SdkConfig;
import com.calvira.sdk.resource.ReflectResource;

import java.util.List;

/**
 * Base for the SDK's pages. onCreate registers the page with ActivityTracker, applies no-title,
 * fullscreen and orientation from SdkConfig, creates the page's own HttpClient (lifecycleHelper,
 * released in onDestroy), sets the layout named by getLayoutName (null: no content view), fills
 * its @Inject fields, then calls initViews and initData.
 */
public abstract class BaseXJActivity extends FragmentActivity {

    /** The page's requests; released (and set to null) when the page is destroyed. */
    protected HttpClient lifecycleHelper;

    private String registryKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        registryKey = ActivityTracker.getInstance().register(getClass().getName(), this);
        if (SdkConfig.fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Any value other than landscape gives portrait.
        if (SdkConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        lifecycleHelper = new HttpClient();

        String layoutName = getLayoutName();
        if (layoutName != null) {
            ReflectResource resource = ReflectResource.getInstance(this);
            View root = resource.getLayoutView(layoutName);
            if (root == null) {
                throw new IllegalStateException("layout not found: " + layoutName);
            }
            setContentView(root);
            resource.inject(root, this);
        }
        initViews();
        initData();
    }

    /**
     * The layout's resource name, or null for a page without views.
     */
    protected abstract String getLayoutName();

    protected abstract void initViews();

    protected abstract void initData();

    /**
     * Dismisses the dialogs this page still shows, so none outlives it.
     */
    protected void refreshFragments() {
        FragmentManager fragmentManager = getFragmentManager();
        List<Fragment> fragments = fragmentManager == null ? null : fragmentManager.getFragments();
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof DialogFragment && fragment.isAdded()) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (lifecycleHelper != null) {
            lifecycleHelper.release();
            lifecycleHelper = null;
        }
        ActivityTracker.getInstance().unregister(registryKey);
        super.onDestroy();
    }
}
