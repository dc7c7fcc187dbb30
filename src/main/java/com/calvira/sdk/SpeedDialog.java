/*
 * Dialog that lets the player pick a game speed from 1 to 10 with minus and plus buttons or a seek
 * bar. Confirm saves the speed to SdkConfig.gameSpeed; back drops it. The seek bar progress stands
 * for speed minus one, and onProgressChanged turns each progress change back into speed and
 * refreshes the label. Both closing buttons set SdkConfig.reportEnabled to true before dismissing.
 */
package com.calvira.sdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.resource.ReflectResource;

public class SpeedDialog extends BaseDialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    @Inject("tv_speed")
    private TextView tvSpeed;
    @Inject("btn_confirm")
    private Button btnConfirm;
    @Inject("btn_back")
    private Button btnBack;
    @Inject("ib_sub_speed")
    private ImageButton ibSubSpeed;
    @Inject("ib_add_speed")
    private ImageButton ibAddSpeed;
    @Inject("textView11")
    private TextView tvTip;
    @Inject("textView8")
    private TextView tvTitle;
    @Inject("seek_bar")
    private SeekBar mSeekBar;

    /**
     * Starts from the saved speed, so reopening the dialog shows the last confirmed value.
     */
    private int speed = SdkConfig.gameSpeed;


    private void increaseSpeed() {
        // Ten is the top speed, matching the seek bar maximum of 9 plus one.
        if (speed >= 10) {
            showToast("超过最大调整速度");
            return;
        }
        // progress is speed - 1, so the old speed is the new progress
        mSeekBar.setProgress(speed++);
    }

    /**
     * SdkConfig.gameSpeed is left as it was, so changes made in the dialog are lost.
     */
    private void closeWithoutSaving() {
        SdkConfig.reportEnabled = true;
        dismissWithAnimation();
    }

    private void confirmAndSaveSpeed() {
        SdkConfig.reportEnabled = true;
        SdkConfig.gameSpeed = speed;
        dismissWithAnimation();
    }

    private void initView() {
        // The fields must be injected from rootView before any of them is used below.
        ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).inject(rootView, this);
        mSeekBar.setProgress(speed - 1);
        // No seek bar listener is set in this method, so the label is refreshed directly by
        // updateSpeedText.
        mSeekBar.setMax(9);
        updateSpeedText();

        tvTip.setTextColor(ResourceLoader.getInstance().getThemeColor(ActivityTracker.getInstance().getActivity()));
        tvTitle.setText(ReflectResource.getInstance(ActivityTracker.getInstance().getActivity())
                .getString(ResourceLoader.getInstance().getStringKey("xj_game_speed")));
    }

    private void decreaseSpeed() {
        if (speed <= 1) {
            showToast("超过最小调整速度");
            return;
        }
        speed--;
        // When the listener is bound, setting progress to speed minus one also fires
        // onProgressChanged, which sets the same speed and refreshes the label.
        mSeekBar.setProgress(speed - 1);
    }

    private void updateSpeedText() {
        // Positive speeds get a plus sign, so speed 3 reads "+3"; zero or below shows the bare
        // number.
        if (speed > 0) {
            tvSpeed.setText("+" + speed);
        } else {
            tvSpeed.setText(String.valueOf(speed));
        }
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        ibSubSpeed.setOnClickListener(this);
        ibAddSpeed.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void unbindListeners() {
        super.unbindListeners();
        ibSubSpeed.setOnClickListener(null);
        ibAddSpeed.setOnClickListener(null);
        btnBack.setOnClickListener(null);
        btnConfirm.setOnClickListener(null);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == ibSubSpeed.getId()) {
            decreaseSpeed();
        } else if (viewId == ibAddSpeed.getId()) {
            increaseSpeed();
        } else if (viewId == btnBack.getId()) {
            closeWithoutSaving();
        } else if (viewId == btnConfirm.getId()) {
            confirmAndSaveSpeed();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getLayoutView("dialog_control_speed");
        initView();
        return rootView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Progress 0 to 9 maps to speed 1 to 10; for example, progress 4 gives speed 5.
        speed = i + 1;
        updateSpeedText();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        speed = seekBar.getProgress() + 1;
        updateSpeedText();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
