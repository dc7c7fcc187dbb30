/*
 * A full-screen dialog that shows a title and a message passed as arguments, and closes the host
 * activity when 完成 is tapped. newInstance stores both strings in a Bundle, and initView reads them
 * into the toolbar and the message view.
 */
package com.calvira.sdk.function.usercenter.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvira.sdk.function.base.FullScreenFragmentDialog;
import com.calvira.sdk.function.usercenter.view.XjToolbarView;
import com.calvira.sdk.resource.Inject;

/**
 * Result page after an operation went through (phone bound, code redeemed): its title, the
 * server's or page's message, and "完成", which closes the user-center page.
 */
public class XJOperateSucFragment extends FullScreenFragmentDialog {

    @Inject("tool_bar")
    private XjToolbarView mToolBar;

    @Inject("tv_message")
    private TextView tvMessage;

    @Inject("tv_done")
    private TextView tvDone;

    /**
     * Use this factory rather than the bare constructor, so that the title and message are kept in
     * the fragment's arguments, which Android restores when the fragment is recreated.
     */
    public static XJOperateSucFragment newInstance(String title, String message) {
        XJOperateSucFragment fragment = new XJOperateSucFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getLayoutName() {
        return "fragment_xj_operate_suc";
    }

    @Override
    protected void initView() {
        Bundle args = getArguments();
        // Without arguments, the toolbar and message view keep their layout defaults.
        if (args != null) {
            mToolBar.setTitle(args.getString("title"));
            tvMessage.setText(args.getString("message"));
        }
    }

    @Override
    protected void initData() {
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is null once the fragment is detached, so a late tap does nothing.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }
}
