/*
 * Shows a consent page with allow/deny rows for location, microphone, camera, device info and
 * storage, and saves the user's choices when the page closes. The activity finds its rows by
 * resource name and attaches itself as their click listener. Clicking a row swaps it with its
 * opposite row. The device and storage rows also write the static flags in SdkConfig. Agree,
 * disagree and back each call saveAgreementState, which copies those flags into PrefHelper, so the
 * last value set in SdkConfig is the value that gets stored.
 */
package com.calvira.sdk.function.agreen;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvira.sdk.AuthManager;
import com.calvira.sdk.EventReporter;
import com.calvira.sdk.PrefHelper;
import com.calvira.sdk.ResourceLoader;
import com.calvira.sdk.SdkConfig;
import com.calvira.sdk.activity.BaseXJActivity;
import com.calvira.sdk.resource.ReflectResource;
import com.calvira.sdk.util.common.LogUtil;

import java.util.HashMap;

/**
 * Each permission has two layouts, and exactly one of them is visible at a time. Clicking the
 * visible layout hides it and shows its opposite.
 */
public class RequestPermissionsActivity extends BaseXJActivity implements View.OnClickListener {

    /**
     * Set in initData. saveAgreementState writes through this field, so initData must run before
     * any close path.
     */
    private PrefHelper settings;
    public boolean isAgreed = true;
    private HashMap configMap = new HashMap();

    private LinearLayout locationAllowLayout;
    private LinearLayout locationDenyLayout;
    private LinearLayout micAllowLayout;
    private LinearLayout micDenyLayout;

    // 存储、设备权限
    private LinearLayout storageAllowLayout;
    private LinearLayout storageDenyLayout;
    private LinearLayout deviceAllowLayout;
    private LinearLayout deviceDenyLayout;


    // 同意、拒绝
    private TextView agreeButton;
    private TextView disagreeButton;
    private LinearLayout cameraAllowLayout;
    private LinearLayout cameraDenyLayout;

    /**
     * Both start as true, so pressing agree without touching a row stores both permissions as
     * allowed.
     */
    private boolean storageAllowed = true; // storage
    private boolean deviceAllowed = true;

    /** The page's content, under which initViews looks its rows up by name. */
    private View contentView;

    /**
     * The intent carries no "configMap" extra, so a page started this way keeps the empty default
     * map.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, RequestPermissionsActivity.class);
    }

    /**
     * Must run after initViews has assigned every row. A row that is still null here throws a
     * NullPointerException.
     */
    private void bindClickListeners() {

        // 存储、设备权限
        storageAllowLayout.setOnClickListener(this);
        storageDenyLayout.setOnClickListener(this);
        deviceAllowLayout.setOnClickListener(this);
        deviceDenyLayout.setOnClickListener(this);

        // 同意、拒绝
        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);

        // 地理位置、相机、麦克风
        locationAllowLayout.setOnClickListener(this);
        locationDenyLayout.setOnClickListener(this);
        cameraAllowLayout.setOnClickListener(this);
        cameraDenyLayout.setOnClickListener(this);
        micAllowLayout.setOnClickListener(this);
        micDenyLayout.setOnClickListener(this);
    }

    /**
     * The device row's flag is stored under "isSendDeviceInfo" and the storage row's flag under
     * "isStorageInfo". Setting "isFirst" to false records that this page has already been
     * answered.
     */
    private void saveAgreementState() {
        settings.putString("licensingAgreementStatusDay", SdkConfig.getLicensingAgreementStatusDay());
        settings.putBoolean("isSendDeviceInfo", SdkConfig.agreementFlag);
        settings.putBoolean("isStorageInfo", SdkConfig.deviceInfoEnabled);
        settings.putBoolean("isFirst", false);
    }

    @Override
    protected void initData() {
        settings = PrefHelper.getInstance(this);
        // The extra is read only when it is present, so the empty map set at the field stays
        // otherwise.
        if (getIntent() != null && getIntent().getSerializableExtra("configMap")!=null) {
            configMap = (HashMap) getIntent().getSerializableExtra("configMap") ;
        }
    }

    @Override
    protected void initViews() {
        // Rows are looked up under android.R.id.content, the root of the layout named by
        // getLayoutName.
        contentView = findViewById(android.R.id.content);

        // 存储、设备权限
        storageAllowLayout = ReflectResource.getInstance(this).getWidgetView(contentView, "first_select_storage");
        storageDenyLayout = ReflectResource.getInstance(this).getWidgetView(contentView, "first_select_storage_no");
        deviceAllowLayout = ReflectResource.getInstance(this).getWidgetView(contentView, "first_select_device");
        deviceDenyLayout = ReflectResource.getInstance(this).getWidgetView(contentView, "first_select_device_no");

        // 同意、拒绝
        agreeButton = ReflectResource.getInstance(this).getWidgetView(contentView, "first_agreement_yes");
        disagreeButton = ReflectResource.getInstance(this).getWidgetView(contentView, "first_agreement_no");

        // 地理位置、相机、麦克风
        locationAllowLayout = ReflectResource.getInstance(this).getWidgetView(contentView, "first_select_location");
        locationDenyLayout = ReflectResource.getInstance(this).getWidgetView(contentView, "first_select_location_no");
        cameraAllowLayout = ReflectResource.getInstance(this).getWidgetView(contentView, "first_select_camera");
        cameraDenyLayout = ReflectResource.getInstance(this).getWidgetView(contentView, "first_select_camera_no");
        micAllowLayout = ReflectResource.getInstance(this).getWidgetView(contentView, "first_select_mic");
        micDenyLayout = ReflectResource.getInstance(this).getWidgetView(contentView, "first_select_mic_no");

        // 标题图片
        ImageView titleIv = ReflectResource.getInstance(this)
                .getWidgetView(contentView, "iv_logo");
        // The logo drawable is loaded by its name "lq_icon_logo", not by a compiled resource id.
        titleIv.setImageDrawable(ResourceLoader.getInstance().getDrawable(this, "lq_icon_logo"));
        EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_SHOW,"显示请求权限页面", "initView", "");
        // Listeners are bound last, so every field they use has been assigned by the lookups
        // above.
        bindClickListeners();
    }

    /**
     * Back is not treated as a cancel. It reports privacy as agreed and saves the current
     * SdkConfig flags before the default back handling closes the page.
     */
    @Override
    public void onBackPressed() {
        AuthManager.getInstance().onPrivacyAgreed();
        saveAgreementState();
        super.onBackPressed();
    }

    /**
     * Branches compare the clicked view's id against each row's id in turn, and only the first
     * match runs. Location, microphone and camera clicks only swap which row is visible, and
     * nothing is stored for them.
     */
    @Override
    public void onClick(View v) {

        // 地理位置
        if (v.getId() == locationAllowLayout.getId()) {
            locationAllowLayout.setVisibility(View.GONE);
            locationDenyLayout.setVisibility(View.VISIBLE);
        } else if (v.getId() == locationDenyLayout.getId()) {
            locationAllowLayout.setVisibility(View.VISIBLE);
            locationDenyLayout.setVisibility(View.GONE);
        }

        // 麦克风
        else if (v.getId() == micAllowLayout.getId()) {
            micAllowLayout.setVisibility(View.GONE);
            micDenyLayout.setVisibility(View.VISIBLE);
        } else if (v.getId() == micDenyLayout.getId()) {
            micAllowLayout.setVisibility(View.VISIBLE);
            micDenyLayout.setVisibility(View.GONE);
        }

        // 相机
        else if (v.getId() == cameraAllowLayout.getId()) {
            cameraAllowLayout.setVisibility(View.GONE);
            cameraDenyLayout.setVisibility(View.VISIBLE);
        } else if (v.getId() == cameraDenyLayout.getId()) {
            cameraAllowLayout.setVisibility(View.VISIBLE);
            cameraDenyLayout.setVisibility(View.GONE);
        }

        // 设备权限
        else if (v.getId() == deviceAllowLayout.getId()) {
            deviceAllowLayout.setVisibility(View.GONE);
            deviceDenyLayout.setVisibility(View.VISIBLE);
            // Hiding the allow row means the user turned device info off. The local field and
            // SdkConfig.agreementFlag are updated together, so a later save sees the same value.
            deviceAllowed = false;
            SdkConfig.agreementFlag = false;
            LogUtil.debugM("设备权限。。。d：", deviceAllowed + "");
            EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_CLICK, "点击不发送设备信息", "first_select_device", "");
        } else if (v.getId() == deviceDenyLayout.getId()) {
            deviceDenyLayout.setVisibility(View.GONE);
            deviceAllowLayout.setVisibility(View.VISIBLE);
            deviceAllowed = true;
            SdkConfig.agreementFlag = true;
            LogUtil.debugM("设备权限。。。d：", deviceAllowed + "");
            EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_CLICK, "点击发送设备信息", "first_select_device_no", "");
        }

        // 存储权限
        else if (v.getId() == storageAllowLayout.getId()) {
            storageAllowLayout.setVisibility(View.GONE);
            storageDenyLayout.setVisibility(View.VISIBLE);
            // Storage writes SdkConfig.deviceInfoEnabled, which saveAgreementState persists as
            // "isStorageInfo".
            storageAllowed = false; // 修改为 false，表示不允许存储
            SdkConfig.deviceInfoEnabled = false;
            LogUtil.debugM("存储权限。。。s：", storageAllowed + "");
            EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_CLICK, "点击不给存储权限", "first_select_storage", "");
        } else if (v.getId() == storageDenyLayout.getId()) {
            storageDenyLayout.setVisibility(View.GONE);
            storageAllowLayout.setVisibility(View.VISIBLE);
            storageAllowed = true; // 修改为 true，表示允许存储
            SdkConfig.deviceInfoEnabled = true;
            LogUtil.debugM("存储权限。。。s：", storageAllowed + "");
            EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_CLICK, "点击给存储权限", "first_select_storage_no", "");

        }

        // 同意
        else if (v.getId() == agreeButton.getId()) {
            // Agree copies the local fields back into SdkConfig before saving. Example: if
            // SdkConfig.agreementFlag was false on entry and the device row was never clicked,
            // deviceAllowed is still true, so true is saved.
            SdkConfig.deviceInfoEnabled = storageAllowed;
            SdkConfig.agreementFlag = deviceAllowed;
            saveAgreementState();
            // finish() does not end this method, so the close event below is still reported.
            setResult(RESULT_OK);
            finish();
            EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_CLOSE,"请求权限页面关闭-点击同意", "first_agreement_yes", "XJDeviceConfig.IS_SEND_DEVICE_INFO = " + SdkConfig.agreementFlag + " , ");
        }

        // 不同意
        else if (v.getId() == disagreeButton.getId()) {
            // Disagree skips the copy from the local fields and saves SdkConfig as it stands. That
            // is the value from the last row click, or the value held on entry if no row was
            // clicked. The result is still RESULT_OK, so the caller cannot tell agree from
            // disagree by the result code.
            saveAgreementState();
            setResult(RESULT_OK);
            finish();
            EventReporter.InstanceHolder.getInstance().trackBall(EventReporter.ActionType.ACTION_TYPE_CLOSE,"请求权限页面关闭-点击拒绝", "first_agreement_no", "XJDeviceConfig.IS_SEND_DEVICE_INFO = " + SdkConfig.agreementFlag + " , ");
        }
    }

    /**
     * Only defers to the base class and releases nothing of its own.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    /**
     * Name of the layout resource for this page. initViews looks up its rows by name inside that
     * layout.
     */
    @Override
    protected String getLayoutName() {
        return "dialog_request_permission";
    }
}
