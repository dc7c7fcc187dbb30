/*
 * List adapter for the user-center menu. Each row shows the item's name, a left icon loaded by
 * file name and a right arrow, and a tap passes the item's type to the required listener. Type 6
 * rows can show a message badge, and type 2 rows are disabled and greyed once the cached user is
 * certified.
 */
package com.calvira.sdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvira.sdk.function.http.response.XJUserCenterMainItem;
import com.calvira.sdk.resource.ReflectResource;

import java.util.List;

public class UserCenterMenuAdapter extends BaseListAdapter {

    private final OnMenuClickListener menuClickListener;

    public UserCenterMenuAdapter(Context context, List list, OnMenuClickListener menuClickListener) {
        super(context, list);
        // The constructor rejects a null listener, so the row click handler can call it without a
        // check.
        if (menuClickListener == null) {
            throw new IllegalArgumentException("menuClickListener must not be null");
        }
        this.menuClickListener = menuClickListener;
    }

    @Override
    public View createItemView(final int position, View convertView, ViewGroup parent) {
        // ViewHolder.get reuses convertView when given one, so a recycled row keeps its earlier
        // state until it is set again here.
        ViewHolder holder = ViewHolder.get(context, convertView, parent, "item_xj_user_center_main", position);
        TextView txtName = holder.getTextView("tv_name");
        ImageView view = holder.getImageView("iv_customer_msg");
        XJUserCenterMainItem item = (XJUserCenterMainItem) items.get(position);
        final int type = item.getType();
        txtName.setText(item.getName());

        setLeftIcon(txtName, item.getFileName());

        // Visibility changes only when both red-dot flags are "100"; otherwise the badge keeps
        // what the layout or a recycled row left.
        if (type == 6) {
            if ("100".equals(SdkConfig.config.cimRedDotStatus) &&
                    "100".equals(SdkConfig.config.cimRedDotPersonalCenterStatus)) {
                view.setVisibility(SocketClient.messageCount > 0 ? View.VISIBLE : View.GONE);
            }
        }
        if (type == 2){
            // "1" is the value CertificationPresenter writes once certification succeeds; for
            // example, a certified user gets a disabled row in grey #999999, and others get dark
            // #333333.
            boolean isCertification = "1".equals(UserSession.getCachedUser().getIsCertification());
            txtName.setEnabled(!isCertification);
            txtName.setTextColor(Color.parseColor(isCertification ? "#999999" : "#333333"));
        }
        // type is final so the click listener keeps this row's type even after the view is
        // recycled.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuClickListener.onMenuClick(type);
            }
        });
        return holder.getConvertView();
    }

    private void setLeftIcon(TextView txtName, String fileName) {
        Drawable drawable = ReflectResource.getInstance(context).getDrawable(fileName);

        Drawable drawable2;
        Drawable[] drawables = txtName.getCompoundDrawables();
        // 右边的 drawable
        if (drawables.length > 3) {
            drawable2 = drawables[2];
        } else {
            drawable2 = ReflectResource.getInstance(context).getDrawable("ic_xj_more");
            drawable2.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        // setCompoundDrawables draws each drawable at its existing bounds, so the left icon is
        // given its minimum size here.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        txtName.setCompoundDrawables(drawable, null, drawable2, null);
    }
}
