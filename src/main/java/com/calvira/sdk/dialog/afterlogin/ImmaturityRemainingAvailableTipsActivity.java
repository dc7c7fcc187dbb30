/*
 * Shows a minor-player notice during login and returns RESULT_OK to the activity that opened it.
 * start launches it for a result with a fixed request code, and buildIntent packs the message and
 * button text as extras. initViews reads them back; an empty message ends the page at once,
 * otherwise it renders the message as HTML and reports a show event. Only the confirm button ends
 * the page from the user side, and it reports a close event.
 */
package com.calvira.sdk.dialog.afterlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.calvira.sdk.EventReporter;
import com.calvira.sdk.ActivityTracker;
import com.calvira.sdk.ResourceLoader;
import com.calvira.sdk.activity.BaseXJActivity;
import com.calvira.sdk.resource.Inject;

//未成年用户待游戏可用提示页
public class ImmaturityRemainingAvailableTipsActivity extends BaseXJActivity implements View.OnClickListener {
    //logo
    @Inject("imageView6")
    private ImageView ivLogo;

    //提示语
    @Inject("tv_message")
    private TextView tvMessage;

    //关闭按钮
    @Inject("btn_confirm")
    private Button btnConfirm;

    //提示语
    private String message;

    //关闭按钮文案
    private String btnText;

    /**
     * 打开提示页
     */
    public static void start(Activity activity, String message, String btnText) {
        // The caller receives the result in onActivityResult under request code 20738.
        activity.startActivityForResult(buildIntent(activity, message, btnText), 20738);
    }

    /**
     * 构建启动 Intent
     */
    public static Intent buildIntent(Context context, String message, String btnText) {
        // The extra keys "message" and "btn_text" must match the ones loadExtras reads.
        Intent intent = new Intent(context, ImmaturityRemainingAvailableTipsActivity.class);
        intent.putExtra("message", message);
        intent.putExtra("btn_text", btnText);
        return intent;
    }

    private void loadExtras() {
        Intent intent = getIntent();
        // Without an intent both fields stay null, so initViews closes the page as if the message
        // were empty.
        if (intent == null) return;
        message = intent.getStringExtra("message");
        btnText = intent.getStringExtra("btn_text");
    }

    @Override
    protected void initViews() {
        loadExtras();
        // An empty or missing message closes the page at once with RESULT_OK. The caller
        // therefore sees the same result as a confirm.
        if (TextUtils.isEmpty(message)) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // Legacy HTML mode lets the message carry markup such as line breaks.
        tvMessage.setText(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY));
        // A missing button text falls back to the default label.
        btnConfirm.setText(TextUtils.isEmpty(btnText) ? "进入游戏" : btnText);
        btnConfirm.setOnClickListener(this);
        // The logo drawable is loaded with the activity held by ActivityTracker rather than this
        // one.
        ivLogo.setImageDrawable(ResourceLoader.getInstance().getDrawable(ActivityTracker.getInstance().getActivity(), "lq_icon_logo"));

        // Reached only when a message exists, so an auto-closed page reports no show event.
        EventReporter.InstanceHolder.getInstance().trackLogin(
                EventReporter.ActionType.ACTION_TYPE_SHOW,
                "显示未成年健康提示",
                "login_minor_tip_show",
                ""
        );
    }

    /**
     * All setup happens in initViews, so there is nothing left to load here.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected String getLayoutName() {
        // Layout resource name resolved by the base activity; the injected view ids must exist in
        // it.
        return "dialog_account_tips";
    }

    /**
     * The notice is passed only through its button; back would leave the login chain waiting.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnConfirm.getId()) {
            // The result is set before finish so that the caller receives RESULT_OK; the close
            // event is still reported after finish is called.
            setResult(RESULT_OK);
            finish();
            EventReporter.InstanceHolder.getInstance().trackLogin(
                    EventReporter.ActionType.ACTION_TYPE_CLOSE,
                    "关闭未成年健康提示",
                    "login_minor_tip_close",
                    ""
            );
        }
    }
}
