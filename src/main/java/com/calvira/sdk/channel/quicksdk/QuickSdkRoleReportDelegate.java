/*
 * Sends the current role to QuickSDK and keeps the latest submitted role so other code can read it
 * back with getLastRole.
 */
package com.calvira.sdk.channel.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.calvira.sdk.base.channel.ChannelRoleInfo;

/**
 * QuickSDK 角色上报委托，提交 GameRoleInfo 并缓存上次角色
 */
public class QuickSdkRoleReportDelegate {

    private static final String TAG = "QuickSdkRole";

    /**
     * Updated only by a successful submit with non-null arguments; release resets it to null.
     */
    private ChannelRoleInfo lastRole;

    public void release() {
        lastRole = null;
    }

    public ChannelRoleInfo getLastRole() {
        return lastRole;
    }

    public void submitRole(Activity activity, ChannelRoleInfo role) {
        // Null arguments leave lastRole unchanged and send nothing.
        if (activity == null || role == null) return;
        lastRole = role;
        GameRoleInfo info = QuickSdkRoleMapper.toGameRoleInfo(role);
        Log.i(TAG, "setGameRoleInfo type=" + role.type + " roleId=" + role.roleId
                + " serverId=" + role.serverId);
        // Only type "1" passes true as the flag; any other type, null included, passes false.
        if ("1".equals(role.type)) {
            User.getInstance().setGameRoleInfo(activity, info, true);
        } else {
            User.getInstance().setGameRoleInfo(activity, info, false);
        }
    }
}
