/*
 * Feedback form dialog where the user picks a problem type from a drop-down list, writes a
 * description and submits both to the server. onCreateView loads the layout and reads the
 * arguments. It then hands rootView to ReflectResource.inject for the @Inject views, loads the
 * separate pop-up list layout and fills it with four fixed problem types. Picking a type writes
 * its name into the type field and closes the pop-up. The submit button is throttled by a shared
 * two-second window; it checks both fields and sends a QuestionRequest through requestManager,
 * closing the dialog on success. A text watcher keeps a character counter and trims input past
 * maxRemarkLength.
 */
package com.calvira.sdk;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calvira.sdk.base.toast.ToastUtil;
import com.calvira.sdk.entity.ProblemFeedbackInfo;
import com.calvira.sdk.exception.XJNetworkException;
import com.calvira.sdk.http.request.QuestionRequest;
import com.calvira.sdk.http.response.DataResponse;
import com.calvira.sdk.resource.Inject;
import com.calvira.sdk.resource.ReflectResource;
import com.calvira.sdk.util.common.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class ProblemFeedbackDialog extends BaseDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Read from the "feedback_type" argument and sent as the request's feedbackType.
     */
    private String feedbackType;
    private PopupWindow popupWindow;
    @Inject("ll_problem_feedback")
    private LinearLayout problemTypeLayout;
    @Inject("et_problem_feedback")
    private TextView etchoose;
    private View popupView;
    @Inject("iv_select")
    private ImageView ivSelect;
    @Inject("problem_feedback_back")
    private ImageView ivBack;
    @Inject("btn_log_problem_feedback")
    private Button btnproblemfeedback;
    @Inject("et_problem_remark")
    private EditText etprobleminfo;
    private String oaid;
    private String dataTime;
    private ListView problemListView;
    private List problemInfos;
    private ProblemFeedbackAdapter problemAdapter;
    private String selectedProblem;
    /**
     * Static, so the two-second window is shared by every instance of this dialog and lasts across
     * closing and reopening it.
     */
    private static long lastClickTime;
    private int feedbackTypeCode = 0;
    @Inject("problem_remark_num")
    private TextView problem_remark_num;


    /**
     * Added to the text length in the counter. At 0 the counter shows the plain length, so 37
     * characters give "37/100".
     */
    private int remarkOffset = 0;
    /**
     * The over-length toast uses a literal 100 and does not read this field, so changing it alone
     * puts the two out of step.
     */
    public int maxRemarkLength = 100;

    private List problemList = new ArrayList<String>();

    private void closeDialog() {
        dismissWithAnimation();
    }


    /**
     * If the bundle is absent, the fields keep their current values. A missing key leaves a string
     * null, and a missing "type" gives 0, which is Bundle.getInt's default.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        dataTime = bundle.getString("data_time");
        feedbackType = bundle.getString("feedback_type");
        oaid = bundle.getString("oaid");
        feedbackTypeCode = bundle.getInt("type");
    }

    /**
     * Must run after initPopupView, because it sets the adapter on problemListView, which that
     * method finds in popupView.
     */
    private void initProblemList() {
        problemInfos = buildProblemTypes();

        problemAdapter = new ProblemFeedbackAdapter(ActivityTracker.getInstance().getActivity(), problemInfos);
        problemListView.setAdapter(problemAdapter);
        problemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast matches what buildProblemTypes puts in the list. Only the name is kept,
                // and it becomes the text of the type field.
                ProblemFeedbackInfo problemInfo = (ProblemFeedbackInfo) problemAdapter.getItem(position);
                selectedProblem = problemInfo.getProblemName();
                etchoose.setText(selectedProblem);
                dismissPopup();
            }
        });
    }

    /**
     * Injection runs on rootView, while the list is looked up in the separately loaded pop-up
     * layout, which is not part of the dialog's view tree.
     */
    private void initPopupView() {
        ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).inject(rootView, this);
        popupView = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getLayoutView("pop_problem_feedback");
        problemListView = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getWidgetView(popupView, "list");
    }

    /**
     * Returns true only when at least 2000 ms have passed since the previous call, and every call
     * moves lastClickTime whether allowed or not. Example: calls at 10000, 11500, 13000 and 15000
     * ms give true, false (1500 ms gap), false (1500 ms gap from 11500), then true (2000 ms gap).
     * Steady taps less than two seconds apart therefore stay blocked.
     */
    public static boolean allowClick() {
        boolean flag = true;
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) >= 2000) {//2000毫秒内重复点击会被忽略
            flag = true;
        } else {
            flag = false;
        }
        lastClickTime = currentTime;
        return flag;
    }

    /**
     * Both fields are trimmed before the emptiness checks, so whitespace-only input counts as
     * empty and stops with a toast before any request is sent.
     */
    private void submitFeedback() {
        String problemType = etchoose.getText().toString().trim();
        String problemInfo = etprobleminfo.getText().toString().trim();

        if (TextUtils.isEmpty(problemType)) {
            ToastUtil.showToast("问题类型不能为空", ActivityTracker.getInstance().getActivity());
            return;
        }

        if (TextUtils.isEmpty(problemInfo)) {
            ToastUtil.showToast("问题描述不能为空", ActivityTracker.getInstance().getActivity());
            return;
        }

        QuestionRequest request = new QuestionRequest();
        request.feedbackType = feedbackType;
        request.feedbackTitle = problemType; // 设置问题类型
        request.feedbackQuestion = problemInfo; // 设置问题描述

        // Only a successful response closes the dialog. On failure the dialog stays open with the
        // entered text kept.
        requestManager.execute(ApiCalls.submitQuestion(request), new HttpClient.ResponseCallback() {


            @Override
            public void onSuccess(Object data) {
                handleSuccess((DataResponse) data);
            }

            public void handleSuccess(DataResponse response) {
                dismissWithAnimation();
            }

            @Override
            public void onFailure(XJNetworkException e) {
            }
        });
    }

    private void showPopup() {
        if (popupWindow == null) {
            // The pop-up is built once, on first show. Its width is problemTypeLayout's width at
            // that moment plus 5 dp, and its height is a fixed 160 dp.
            popupWindow = new PopupWindow(popupView, problemTypeLayout.getWidth() + ScreenUtil.dip2px(ActivityTracker.getInstance().getActivity(), 5), ScreenUtil.dip2px(ActivityTracker.getInstance().getActivity(), 160), true);

            popupWindow.setOutsideTouchable(true);
            // Setting a background drawable together with outside touch lets a tap outside the
            // pop-up close it.
            popupWindow.setBackgroundDrawable(ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getDrawable("yl_bg_transparent"));
            popupWindow.setFocusable(true);
        }
        // Every show, including the first, anchors the pop-up 5 dp below problemTypeLayout and
        // refreshes the adapter.
        popupWindow.showAsDropDown(problemTypeLayout, 0, ScreenUtil.dip2px(ActivityTracker.getInstance().getActivity(), 5f));
        problemAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a fresh list on each call with ids "1" to "4". Only the names are read back on
     * selection, and the chosen name is submitted as the feedback title.
     */
    public ArrayList buildProblemTypes() {
        ArrayList problemList = new ArrayList();
        ProblemFeedbackInfo info1 = new ProblemFeedbackInfo("1", "账号注册");
        problemList.add(info1);
        ProblemFeedbackInfo info2 = new ProblemFeedbackInfo("2", "账号登陆");
        problemList.add(info2);
        ProblemFeedbackInfo info3 = new ProblemFeedbackInfo("3", "订单支付");
        problemList.add(info3);
        ProblemFeedbackInfo info4 = new ProblemFeedbackInfo("4", "其他问题");
        problemList.add(info4);

        return problemList;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Both the type row and its arrow icon open the pop-up. Submit goes through allowClick, so
        // repeated taps send at most one request per two-second window.
        if (viewId == ivBack.getId()) {

            closeDialog();
        } else if (viewId == problemTypeLayout.getId() || viewId == ivSelect.getId()) {
            showPopup();
        } else if (viewId == btnproblemfeedback.getId()) {
            if (allowClick()) {
                submitFeedback();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = ReflectResource.getInstance(ActivityTracker.getInstance().getActivity()).getLayoutView("dialog_log_problem_feedback");
        readArguments();

        initPopupView();
        initProblemList();
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes the back key so the dialog closes through the animated closeDialog. Other keys
        // return false and keep their normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeDialog();
            return true;
        }
        return false;
    }

    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void bindListeners() {
        super.bindListeners();

        this.ivBack.setOnClickListener(this);
        this.btnproblemfeedback.setOnClickListener(this);
        this.ivSelect.setOnClickListener(this);
        this.problemTypeLayout.setOnClickListener(this);
        ProblemFeedbackDialog.this.etprobleminfo.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;
            private CharSequence temp;

            /**
             * 编辑框的内容发生改变之前的回调方法
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            /**
             * 编辑框内容改变的过程中的回调方法
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;//temp：输入的字符
            }

            /**
             * 编辑框的内容改变以后,用户没有继续输入时的回调方法
             */
            @Override
            public void afterTextChanged(Editable s) {
                int count = ProblemFeedbackDialog.this.remarkOffset + s.length();
                // Example: typing 37 characters shows "37/100". The counter is written before any
                // trimming below, so it can briefly show more than the limit.
                problem_remark_num.setText(count + "/" + maxRemarkLength);

                selectionStart = etprobleminfo.getSelectionStart();
                selectionEnd = etprobleminfo.getSelectionEnd();
                //输入的字符串超过最大长度时，删除多余的字符
                if (temp.length() > maxRemarkLength) {
                    // Removes the surplus just before the cursor. Example: with 95 characters and
                    // the cursor at the end, pasting 10 gives length 105 and cursor 105.
                    // delete(100, 105) leaves 100 characters, and the cursor goes back to min(105,
                    // 100) = 100.
                    s.delete(selectionEnd - (temp.length() - maxRemarkLength), selectionEnd);//s就是输入的字符串
                    int tempSelection = selectionEnd;
                    // setText fires this watcher again, but the length is then exactly the limit,
                    // so this branch is skipped and the counter is rewritten as "100/100".
                    ProblemFeedbackDialog.this.etprobleminfo.setText(s);
                    etprobleminfo.setSelection(Math.min(tempSelection, etprobleminfo.getText().length()));
                    ToastUtil.showToast(ActivityTracker.getInstance().getActivity(), "最多输入100字", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void unbindListeners() {
        this.ivBack.setOnClickListener(null);
        this.btnproblemfeedback.setOnClickListener(null);
        this.ivSelect.setOnClickListener(null);
        this.problemTypeLayout.setOnClickListener(null);
    }


    /**
     * The bundle keys must match those read in readArguments: str goes to "feedback_type", time to
     * "data_time", key to "oaid" and type to "type".
     */
    public static ProblemFeedbackDialog newInstance(String str, String time, String key, int type) {

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("feedback_type", str);
        bundle.putString("data_time", time);
        bundle.putString("oaid", key);
        ProblemFeedbackDialog dialog = new ProblemFeedbackDialog();
        dialog.setArguments(bundle);
        return dialog;
    }
}
