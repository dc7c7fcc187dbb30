package com.calvira.sdk;

/**
 * A user-center menu row was tapped; type is the row's item type.
 */
public interface OnMenuClickListener {
    void onMenuClick(int type);
}
