/*
 * Non-cancelable dialog that stays up until the app holds both the storage-write and phone-state
 * permissions. Its layout and agree button are fetched by name through ReflectResource, using the
 * activity that ActivityTracker holds. Pressing agree checks every entry in requiredPermissions.
 * If all are granted, the dialog closes, onAuthSuccess fires and an init event is reported.
 * Otherwise the system settings page for this package opens so the user can grant them there. This
 * class never requests permissions itself.
 */
package com.calvira.sdk;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.calvira.sdk.callback.UserPermissionAuthCallBack;
import com.calvira.sdk.resource.ReflectResource;

public class PermissionAuthDialog extends BaseDialogFragment implements View.OnClickListener, View.OnFocusChangeListener {
	private Button agreeButton;
	private UserPermissionAuthCallBack callback;
	/**
	 * Both must be granted, so a single missing one sends the user to settings again on the next
	 * press.
	 */
	private static String[] requiredPermissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE,
	};

	/**
	 * The callback may be null. In that case onClick still closes the dialog but neither calls
	 * back nor reports the event.
	 */
	public static PermissionAuthDialog newInstance(UserPermissionAuthCallBack callBack) {
		PermissionAuthDialog dialog = new PermissionAuthDialog();
		dialog.setCallback(callBack);
		return dialog;
	}

	// 跳转到应用设置页
	private void openAppSettings() {
		// The page is launched from the tracked activity and shows the details screen for this
		// app's own package, where permissions can be switched on.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromParts("package", ActivityTracker.getInstance().getActivity().getPackageName(), null);
		intent.setData(uri);
		ActivityTracker.getInstance().getActivity().startActivity(intent);
	}

	private void initViews() {
		// Depends on rootView already being set, which is why onCreateView assigns it before
		// calling this.
		agreeButton = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getWidgetView(rootView, "power_agree");
	}

	public void setCallback(UserPermissionAuthCallBack callBack) {
		this.callback = callBack;
	}

	@Override
	public void bindListeners() {
		agreeButton.setOnClickListener(this);
		// With cancel turned off, back presses and outside touches do not close it. Within this
		// class, only a press of agree with every permission granted dismisses it.
		setCancelable(false);
	}

	@Override
	public void unbindListeners() {
		agreeButton.setOnClickListener(null);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == agreeButton.getId()) {
			// The check runs again on each press, so after granting permissions in settings the
			// user comes back and presses agree once more to pass.
			if(hasPermissions(requiredPermissions)){
				dismissWithAnimation();
				if (callback != null) {
					callback.onAuthSuccess();
					EventReporter.InstanceHolder.getInstance().trackInit(EventReporter.ActionType.ACTION_TYPE_CALLBACK, "未授权,cp调用强制授权弹窗,回调成功","onAuthSuccess", "");
				}
			}else{
				openAppSettings();
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getLayoutView("dialog_power");
		initViews();
		return rootView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}
	private boolean hasPermissions(String[] permissions) {
		Context context = ActivityTracker.getInstance().getActivity();
		for (String p : permissions) {
			// Stops at the first permission not granted. An empty array would return true.
			if (ContextCompat.checkSelfPermission(context, p)
					!= PackageManager.PERMISSION_GRANTED) return false;
		}
		return true;
	}
}
