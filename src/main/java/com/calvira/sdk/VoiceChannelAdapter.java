/*
 * Fills each voice-room row with the room name and id. Clicks on the row's add view are forwarded
 * to an ItemClickListener together with the row position.
 */
package com.calvira.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvira.sdk.entity.VoiceCheat;

import java.util.List;

public class VoiceChannelAdapter extends BaseListAdapter {

    private ItemClickListener listener;

    public VoiceChannelAdapter(Context context, List data, ItemClickListener listener) {
        super(context, data);
        this.listener = listener;
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        holder = ViewHolder.get(this.context, convertView, viewGroup, "item_xj_voice_channel", position);
        TextView tv_name = holder.getTextView("tv_name");
        TextView tv_id = holder.getTextView("tv_id");
        // Fetched through getTextView but held as a plain View, because only its click listener is
        // set.
        View tv_add = holder.getTextView("tv_add");

        VoiceCheat channelCheat = (VoiceCheat) this.items.get(position);
        tv_name.setText(channelCheat.roomName);
        tv_id.setText(channelCheat.roomId);
        // A new listener is attached on every bind and replaces the one left on a reused row, so
        // the captured position matches the row now shown. The second argument passed on is the
        // clicked view's id.
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the click does nothing.
                if (listener != null) {
                    listener.onItemClick(position, v.getId());
                }
            }
        });

        return holder.getConvertView();
    }
}
