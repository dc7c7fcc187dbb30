/*
 * Fills each row of a list of server role records with the role name, using the
 * "pop_act_code_item" row layout and its "tv_country" text view.
 */
package com.calvira.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.calvira.sdk.function.http.response.GetServerGameRoleInfoDataListResponse;
import com.calvira.sdk.resource.ReflectResource;

import java.util.List;

public class GamerRoleAdapter extends BaseListAdapter {

    public GamerRoleAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public View createItemView(int position, View position_view, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(context, position_view, parent, "pop_act_code_item", position);
        // TextUtils.isEmpty is true for null as well as for an empty string, so a missing role
        // name shows as an empty string.
        String word = TextUtils.isEmpty(((GetServerGameRoleInfoDataListResponse) items.get(position)).getGamersRole()) ? "" : ((GetServerGameRoleInfoDataListResponse) items.get(position)).getGamersRole();
        viewHolder.setText(ReflectResource.getInstance(context).getWidgetViewID("tv_country"), word);
        return viewHolder.getConvertView();
    }
}
