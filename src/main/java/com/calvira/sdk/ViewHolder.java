package com.calvira.sdk;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvira.sdk.resource.ReflectResource;

/**
 * Row holder of the list adapters: inflates the row layout by name once, keeps itself as the
 * row's tag, and caches the row's views by id.
 */
public class ViewHolder {

    private final Context context;
    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();
    private int position;

    private ViewHolder(Context context, String layoutName) {
        this.context = context;
        this.convertView = ReflectResource.getInstance(context).getLayoutView(layoutName);
        this.convertView.setTag(this);
    }

    /**
     * Reuses the holder of a recycled row, or inflates the named layout for a new one.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, String layoutName, int position) {
        ViewHolder holder;
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder(context, layoutName);
        }
        holder.position = position;
        return holder;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public TextView getTextView(String idName) {
        return getView(ReflectResource.getInstance(context).getWidgetViewID(idName));
    }

    public ImageView getImageView(String idName) {
        return getView(ReflectResource.getInstance(context).getWidgetViewID(idName));
    }

    public void setText(int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }
}
