/*
 * Binds each DictArea to a row built from the "pop_area_option_item" layout, showing the area's
 * name and its code with a "+" in front, so a code of 44 shows as "+44". View ids are looked up by
 * resource name through ReflectResource on every bind, and ViewHolder.get decides whether
 * convertView is reused.
 */
package com.calvira.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calvira.sdk.entity.DictArea;
import com.calvira.sdk.resource.ReflectResource;

import java.util.List;

public class AreaCodeAdapter extends BaseListAdapter<DictArea> {

    public AreaCodeAdapter(Context context, List<DictArea> items) {
        super(context, items);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        DictArea areaCodeItem = this.items.get(position);
        ViewHolder holder = ViewHolder.get(context, convertView, parent,
                "pop_area_option_item", position);
        holder.setText(ReflectResource.getInstance(context).getWidgetViewID("tv_country"), areaCodeItem.getAreaCname());
        holder.setText(ReflectResource.getInstance(context).getWidgetViewID("tv_area_code"), "+" + areaCodeItem.getAreaCode());
        return holder.getConvertView();
    }
}
