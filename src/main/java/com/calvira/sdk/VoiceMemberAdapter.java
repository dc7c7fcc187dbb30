/*
 * Fills one list row per voice-room member with the login name, a microphone icon and a role icon,
 * all looked up by resource name. A tap on the microphone icon reports the row position and view
 * id to the listener, except on the local user's row.
 */
package com.calvira.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvira.sdk.entity.VoiceMemberUserInfo;
import com.calvira.sdk.resource.ReflectResource;

import java.util.List;

public class VoiceMemberAdapter extends BaseListAdapter {
    private ItemClickListener clickListener;

    public VoiceMemberAdapter(Context context, List items, ItemClickListener listener) {
        super(context, items);
        clickListener = listener;
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        // ViewHolder reuses convertView when it can and inflates the named row layout otherwise.
        ViewHolder holder = ViewHolder.get(context, convertView, parent, "item_xj_voice_channel_user", position);
        TextView nameView = holder.getTextView("tv_name");
        ImageView microphoneStateView = holder.getImageView("iv_microphone");
        ImageView userTypeView = holder.getImageView("iv_logo");
        VoiceMemberUserInfo member = (VoiceMemberUserInfo) items.get(position);
        nameView.setText("用户ID : " + member.getLoginName());
        // The active microphone icon shows only when microphoneStatus is 100 and the local player
        // hasn't silenced this member; otherwise it shows the status-3 icon.
        if (member.microphoneStatus == 100 && !member.isNoListenHer) {
            microphoneStateView.setImageResource(ReflectResource.getInstance(context).getDrawableId("ic_xj_microphone_status_1"));
        } else {
            microphoneStateView.setImageResource(ReflectResource.getInstance(context).getDrawableId("ic_xj_microphone_status_3"));
        }
        // The room owner (roomRole 100) gets the admin icon.
        if (member.roomRole == 100) {
            userTypeView.setImageResource(ReflectResource.getInstance(context).getDrawableId("ic_xj_admin"));
        } else {
            userTypeView.setImageResource(ReflectResource.getInstance(context).getDrawableId("ic_xj_member"));
        }
        // A new listener is set on every bind, replacing the one on a recycled view, so it always
        // refers to this row's member and position.
        microphoneStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the local user's own microphone icon are ignored.
                if (member.isMe) {
                    return;
                }
                if (clickListener != null) {
                    clickListener.onItemClick(position, v.getId());
                }
            }
        });
        return holder.getConvertView();
    }

}
