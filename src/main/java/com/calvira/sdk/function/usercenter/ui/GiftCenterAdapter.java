/*
 * Binds each gift record to one list row: it fills the name, content, point, code and
 * remaining-count text, then shows either the code-and-copy layout or the condition-and-receive
 * layout, depending on whether getHasGet() equals 100. The copy button puts the gift code on the
 * clipboard and toasts the result. The receive button only hands the gift to an optional
 * GiftClickListener set through setClickListener, so the adapter makes no claim request of its
 * own.
 */
package com.calvira.sdk.function.usercenter.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvira.sdk.BaseListAdapter;
import com.calvira.sdk.ViewHolder;
import com.calvira.sdk.base.toast.ToastUtil;
import com.calvira.sdk.function.http.response.GiftDataResponse;
import com.calvira.sdk.resource.ReflectResource;
import com.calvira.sdk.util.common.AppUtils;
import com.calvira.sdk.util.common.StringUtils;

import java.util.List;

public class GiftCenterAdapter extends BaseListAdapter<GiftDataResponse> {

    /**
     * May stay null; receive taps do nothing until a listener is set.
     */
    private GiftClickListener clickListener;

    public GiftCenterAdapter(Context context, List<GiftDataResponse> items) {
        super(context, items);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        // Passing convertView lets ListView reuse a row, so everything below must overwrite any
        // state left from the item that row showed before.
        final ViewHolder holder = ViewHolder.get(context, convertView, parent, "xj_user_center_gift_center_item", position);
        final GiftDataResponse gift = items.get(position);
        // Views are looked up by resource name through ReflectResource instead of compile-time R
        // ids.
        TextView tvName = holder.getView(ReflectResource.getInstance(context).getWidgetViewID("tv_name"));
        TextView tvContent = holder.getView(ReflectResource.getInstance(context).getWidgetViewID("tv_content"));
        LinearLayout llCond = holder.getView(ReflectResource.getInstance(context).getWidgetViewID("ll_cond"));
        TextView tvCondValue = holder.getView(ReflectResource.getInstance(context).getWidgetViewID("tv_cond_value"));
        LinearLayout llCode = holder.getView(ReflectResource.getInstance(context).getWidgetViewID("ll_code"));
        TextView tvCodeValue = holder.getView(ReflectResource.getInstance(context).getWidgetViewID("tv_code_value"));
        TextView buttonCopy = holder.getView(ReflectResource.getInstance(context).getWidgetViewID("button_copy"));
        TextView buttonReceive = holder.getView(ReflectResource.getInstance(context).getWidgetViewID("button_receive"));
        TextView tvPercent = holder.getView(ReflectResource.getInstance(context).getWidgetViewID("tv_percent"));

        // A field that StringUtils.isNull rejects becomes an empty string, so a reused row never
        // keeps the text of its previous item.
        tvName.setText(!StringUtils.isNull(gift.getName()) ? gift.getName() : "");
        tvContent.setText(!StringUtils.isNull(gift.getContent()) ? gift.getContent() : "");
        tvCondValue.setText(!StringUtils.isNull(gift.getPoint()) ? gift.getPoint() : "");
        tvCodeValue.setText(!StringUtils.isNull(gift.getGiftCode()) ? gift.getGiftCode() : "");
        // The remaining count gets a fixed text prefix; when the count is absent the view is
        // blanked rather than showing the prefix alone.
        tvPercent.setText(!StringUtils.isNull(gift.getRetotal()) ? "剩余" + gift.getRetotal() : "");

        // Both branches set every view they toggle, so a reused row coming from the other state is
        // fully reset.
        if (100 == gift.getHasGet()) {
            buttonCopy.setVisibility(View.VISIBLE);
            buttonReceive.setVisibility(View.GONE);
            llCond.setVisibility(View.GONE);
            llCode.setVisibility(View.VISIBLE);
            tvCodeValue.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the percent view's space in the row, whereas GONE would let the rest
            // of the row shift.
            tvPercent.setVisibility(View.INVISIBLE);
        } else {
            buttonCopy.setVisibility(View.GONE);
            buttonReceive.setVisibility(View.VISIBLE);
            llCond.setVisibility(View.VISIBLE);
            tvCondValue.setVisibility(View.VISIBLE);
            llCode.setVisibility(View.GONE);
            tvCodeValue.setVisibility(View.GONE);
            tvPercent.setVisibility(View.VISIBLE);
        }

        // Listeners are rebuilt on every bind and capture the current gift, so a reused row acts
        // on its new item and not on the old one.
        buttonCopy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // AppUtils.copy reports success as a boolean, which picks the toast text.
                if (AppUtils.copy(context, gift.getGiftCode())) {
                    ToastUtil.showToast("复制成功", context);
                } else {
                    ToastUtil.showToast("复制失败", context);
                }
            }
        });

        buttonReceive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so a listener set after the rows were
                // bound still takes effect.
                if (clickListener != null) {
                    clickListener.onReceive(gift);
                }
            }
        });

        return holder.getConvertView();
    }

    public void setClickListener(GiftClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface GiftClickListener {
        public void onReceive(GiftDataResponse gift);
    }
}
