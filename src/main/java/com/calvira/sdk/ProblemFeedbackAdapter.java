/*
 * Renders each feedback problem as a list row built from a layout named by string, with row views
 * reused through ViewHolder.
 */
package com.calvira.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvira.sdk.entity.ProblemFeedbackInfo;
import com.calvira.sdk.resource.ReflectResource;

import java.util.List;

public class ProblemFeedbackAdapter extends BaseListAdapter {

    public ProblemFeedbackAdapter(Context ct, List list) {
        super(ct, list);
    }

    @Override
    public View createItemView(int position, View view, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, view, parent, "pop_problem_feedback_item", position);
        // items must contain ProblemFeedbackInfo objects, because any other type fails this cast.
        ProblemFeedbackInfo info = (ProblemFeedbackInfo) items.get(position);
        // The text view's id is resolved from its resource name on each bind.
        holder.setText(ReflectResource.getInstance(context).getWidgetViewID("item_text"), info.getProblemName());
        ImageView iv_remove = holder.getView(ReflectResource.getInstance(context).getWidgetViewID("delImage"));
        return holder.getConvertView();
    }
}
