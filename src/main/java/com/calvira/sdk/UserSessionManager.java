package com.calvira.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.entity.type.LoginType;
import com.calvira.sdk.http.request.BuildOrderRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The accounts that logged in on this device, newest first (at most MAX_ACCOUNTS), kept in the
 * SDK's preferences as JSON. The newest one is the cached user that auto login signs in with.
 */
public class UserSessionManager {

    static final int MAX_ACCOUNTS = 10;
    private static final String KEY_ACCOUNTS = "xj_saved_accounts";
    private static final String KEY_PENDING_ORDERS = "xj_pending_orders";

    private static final UserSessionManager INSTANCE = new UserSessionManager();

    private final Gson gson = new Gson();
    private Context appContext;
    private List<UserInfo> users;

    private UserSessionManager() {
    }

    public static UserSessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the saved accounts; called once the SDK is initialised.
     */
    public synchronized void init(Context context, Config config) {
        attach(context);
        users = read();
    }

    /**
     * Puts the user first, replacing an earlier entry of the same account.
     */
    public synchronized void saveUser(Context context, UserInfo user) {
        if (user == null) {
            return;
        }
        List<UserInfo> list = load(context);
        removeSame(list, user);
        list.add(0, user);
        while (list.size() > MAX_ACCOUNTS) {
            list.remove(list.size() - 1);
        }
        write(list);
    }

    /**
     * The newest saved account, or null. reload reads the preferences again instead of the copy
     * kept in memory.
     */
    public synchronized UserInfo loadCachedUser(Context context, boolean reload) {
        attach(context);
        if (reload || users == null) {
            users = read();
        }
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * The newest saved account, or null.
     */
    public synchronized UserInfo getUserInfo() {
        List<UserInfo> list = load(null);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The saved accounts that logged in with that type, newest first; all of them for null.
     */
    public synchronized List<UserInfo> getUsers(LoginType type) {
        List<UserInfo> result = new ArrayList<>();
        for (UserInfo user : load(null)) {
            if (type == null || String.valueOf(type.getLoginType()).equals(user.getTypeId())) {
                result.add(user);
            }
        }
        return result;
    }

    public synchronized void removeUser(Context context, UserInfo user) {
        List<UserInfo> list = load(context);
        if (removeSame(list, user)) {
            write(list);
        }
    }

    /**
     * Forgets every saved account.
     */
    public synchronized void clear(Context context) {
        load(context);
        write(new ArrayList<UserInfo>());
    }

    /**
     * Keeps an order of the H5 cashier, in its latest state, as pending until its payment is
     * known (the page reports it paid, or a repair pass settles it).
     */
    public synchronized void reportOrder(Activity activity, BuildOrderRequest order) {
        if (order == null || TextUtils.isEmpty(order.getCompanyOrderNo())) {
            return;
        }
        List<BuildOrderRequest> orders = getPendingOrders(activity);
        removeOrder(orders, order);
        orders.add(order);
        writeOrders(activity, orders);
    }

    /**
     * The pending orders, oldest first; empty when there are none.
     */
    public synchronized List<BuildOrderRequest> getPendingOrders(Context context) {
        attach(context);
        Context app = context();
        String json = app == null ? null : PrefHelper.getInstance(app).getString(KEY_PENDING_ORDERS);
        List<BuildOrderRequest> orders = TextUtils.isEmpty(json) ? null
                : gson.<List<BuildOrderRequest>>fromJson(json, new TypeToken<List<BuildOrderRequest>>() {
        }.getType());
        return orders == null ? new ArrayList<BuildOrderRequest>() : orders;
    }

    /**
     * The order's payment is known: it is no longer pending.
     */
    public synchronized void removePendingOrder(Context context, BuildOrderRequest order) {
        List<BuildOrderRequest> orders = getPendingOrders(context);
        if (order != null && removeOrder(orders, order)) {
            writeOrders(context, orders);
        }
    }

    private void writeOrders(Context context, List<BuildOrderRequest> orders) {
        attach(context);
        Context app = context();
        if (app != null) {
            PrefHelper.getInstance(app).putString(KEY_PENDING_ORDERS, gson.toJson(orders));
        }
    }

    private static boolean removeOrder(List<BuildOrderRequest> orders, BuildOrderRequest order) {
        boolean removed = false;
        for (Iterator<BuildOrderRequest> it = orders.iterator(); it.hasNext(); ) {
            if (TextUtils.equals(it.next().getCompanyOrderNo(), order.getCompanyOrderNo())) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Another application (a restart) reads its own preferences again.
     */
    private void attach(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (app != appContext) {
                appContext = app;
                users = null;
            }
        }
    }

    private List<UserInfo> load(Context context) {
        attach(context);
        if (users == null) {
            users = read();
        }
        return users;
    }

    private Context context() {
        if (appContext == null) {
            Activity activity = ActivityTracker.getInstance().getActivity();
            attach(activity);
        }
        return appContext;
    }

    private List<UserInfo> read() {
        Context context = context();
        if (context == null) {
            return new ArrayList<>();
        }
        String json = PrefHelper.getInstance(context).getString(KEY_ACCOUNTS);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        List<UserInfo> list = gson.fromJson(json, new TypeToken<List<UserInfo>>() {
        }.getType());
        return list == null ? new ArrayList<UserInfo>() : list;
    }

    private void write(List<UserInfo> list) {
        users = list;
        Context context = context();
        if (context != null) {
            PrefHelper.getInstance(context).putString(KEY_ACCOUNTS, gson.toJson(list));
        }
    }

    private static boolean removeSame(List<UserInfo> list, UserInfo user) {
        boolean removed = false;
        for (Iterator<UserInfo> it = list.iterator(); it.hasNext(); ) {
            if (sameAccount(it.next(), user)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Same user number, or, where either has none, the same login name.
     */
    private static boolean sameAccount(UserInfo a, UserInfo b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (!TextUtils.isEmpty(a.getUserNo()) && !TextUtils.isEmpty(b.getUserNo())) {
            return a.getUserNo().equals(b.getUserNo());
        }
        return !TextUtils.isEmpty(a.getLoginName()) && a.getLoginName().equals(b.getLoginName());
    }
}
