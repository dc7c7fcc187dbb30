package com.calvira.sdk;

/**
 * A click on a view inside a list row: the row's position and the clicked view's id.
 */
public interface ItemClickListener {
    void onItemClick(int position, int viewId);
}
