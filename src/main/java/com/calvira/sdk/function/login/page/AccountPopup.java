/*
 * Builds and shows a dropdown list of saved accounts under an anchor view. show() inflates the
 * layout, reloads the shared accounts list from UserSessionManager for the configured login type
 * (keeping only users with a login password when requirePassword is set) and attaches a new
 * adapter over that list. showDropDown() then creates the PopupWindow on first use, sized from the
 * anchor, and displays it. show() must run before showDropDown(), setOnItemClickListener() or
 * setAdapterListener(), because the list view, adapter and config are only assigned there.
 */
package com.calvira.sdk.function.login.page;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calvira.sdk.UserSessionManager;
import com.calvira.sdk.UserAccountAdapter;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.resource.ReflectResource;
import com.calvira.sdk.util.common.ScreenUtil;
import com.calvira.sdk.util.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号下拉列表组件，封装 PopupWindow + ListView 的创建与数据加载逻辑。
 * <p>
 * 通过 {@link PopupOptions} 配置列表数据来源、尺寸和展示行为。
 */
public final class AccountPopup {

    /**
     * 账号列表展示配置
     * <p>
     * 封装列表的数据来源、尺寸、定位等参数，并提供静态工厂方法。
     */
    public static final class PopupOptions {
        /**
         * View the popup is positioned under and whose width sets the popup width; showDropDown()
         * does nothing while it is null.
         */
        public View anchor;
        /**
         * Passed straight to UserSessionManager.getUsers; forAllAccounts leaves it null.
         */
        public LoginType loginType;
        /**
         * Popup height in dp, converted with dip2px when the window is first built.
         */
        public int height = 160;
        /**
         * Extra dp added to the anchor width, so the popup can be slightly wider than the anchor.
         */
        public int widthPadding;
        public int offsetX;
        public int offsetY = 5;
        public boolean editable;
        public boolean requirePassword;

        /**
         * 显示验证码登录类型的账号
         */
        public static PopupOptions forValidCode(View anchor) {
            // Editable list of valid-code accounts, 5 dp wider than the anchor and shown 5 dp
            // below it.
            PopupOptions config = new PopupOptions();
            config.loginType = LoginType.VALID_CODE;
            config.editable = true;
            config.anchor = anchor;
            config.widthPadding = 5;
            config.height = 160;
            config.offsetY = 5;
            return config;
        }

        /**
         * 不指定登录类型，只保留有登录密码的账号
         */
        public static PopupOptions forAllAccounts(View anchor) {
            // Read-only list with no login-type filter, 123 dp tall and flush with the anchor,
            // keeping only accounts that have a stored password.
            PopupOptions config = new PopupOptions();
            config.loginType = null;
            config.editable = false;
            config.requirePassword = true;
            config.anchor = anchor;
            config.widthPadding = 0;
            config.height = 123;
            config.offsetY = 0;
            return config;
        }
    }

    // ==================== 成员变量 ====================

    private final Activity activity;
    /**
     * Single list instance owned by this popup and handed to each adapter, so clearing and
     * refilling it in show() changes what the adapter displays.
     */
    private final ArrayList accounts = new ArrayList();
    private PopupWindow popupWindow;
    private View contentView;
    private ListView listView;
    private UserAccountAdapter adapter;
    private PopupOptions config;

    // ==================== 构造方法 ====================

    AccountPopup(Activity activity) {
        this.activity = activity;
    }

    // ==================== 公开方法 ====================

    public void show(PopupOptions config) {
        this.config = config;
        contentView = ReflectResource.getInstance(activity).getLayoutView("pop_options");
        listView = ReflectResource.getInstance(activity).getWidgetView(contentView, "list");
        // A window from an earlier show() holds the old list, so the next dropdown builds a new one.
        dismiss();
        popupWindow = null;
        accounts.clear();

        // 统一取数入口
        List source = UserSessionManager.getInstance().getUsers(config.loginType);
        if (source != null && !source.isEmpty()) {
            if (config.requirePassword) {
                // Null entries and users whose password StringUtils.isNull reports as empty are
                // dropped.
                for (Object obj : source) {
                    UserInfo user = (UserInfo) obj;
                    if (user != null && !StringUtils.isNull(user.getLoginPwd())) {
                        accounts.add(user);
                    }
                }
            } else {
                accounts.addAll(source);
            }
        }

        // Editable mode uses the three-argument adapter constructor with true; otherwise the
        // two-argument one.
        if (config.editable) {
            adapter = new UserAccountAdapter(activity, accounts, true);
        } else {
            adapter = new UserAccountAdapter(activity, accounts);
        }
        listView.setAdapter(adapter);
    }

    /**
     * 获取列表控件，供调用方自行处理列表项事件
     */
    public ListView getListView() {
        return listView;
    }

    /**
     * 获取当前列表适配器
     */
    public UserAccountAdapter getAdapter() {
        return adapter;
    }

    /**
     * 获取列表第一个用户
     */
    public UserInfo getFirstAccount() {
        // Returns null when the loaded list is empty, so callers must check before using it.
        return accounts.isEmpty() ? null : (UserInfo) accounts.get(0);
    }

    public void showDropDown() {
        if (config == null || config.anchor == null) {
            return;
        }

        // The window and its size are fixed on the first call after show(). Later calls reuse them
        // even if the anchor width changes.
        if (popupWindow == null) {
            // For example, with a 300 px anchor and dip2px turning 5 dp into 10 px, the window is
            // 310 px wide.
            int width = config.anchor.getWidth()
                    + ScreenUtil.dip2px(activity, config.widthPadding);
            int height = ScreenUtil.dip2px(activity, config.height);

            popupWindow = new PopupWindow(contentView, width, height, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(
                    ReflectResource.getInstance(activity).getDrawable("yl_bg_transparent"));
            popupWindow.setFocusable(true);
        }
        popupWindow.showAsDropDown(config.anchor,
                ScreenUtil.dip2px(activity, config.offsetX),
                ScreenUtil.dip2px(activity, config.offsetY));
        // Refreshes the rows each time the dropdown opens, after the window is shown.
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置列表项点击事件
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * 设置账号删除监听器
     */
    public void setAdapterListener(UserAccountAdapter.OnItemDeleteListener listener) {
        // Before show() there is no adapter, and the listener is silently ignored.
        if (adapter != null) {
            adapter.setDeleteListener(listener);
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
