/*
 * List adapter for voice-room members. Each row shows the member's login name and a checkbox whose
 * state is read from and written back to the member's isSelect field. The current user's row is
 * marked and cannot be toggled.
 */
package com.calvira.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calvira.sdk.entity.VoiceMemberUserInfo;
import com.calvira.sdk.resource.ReflectResource;

import java.util.List;

/** 开黑房用户列表Adapter */
public class VoiceChannelUserAdapter extends BaseListAdapter {

  public VoiceChannelUserAdapter(Context context, List items) {
    super(context, items);
  }

  @Override
  public View createItemView(final int position, View convertView, ViewGroup parent) {
    // ViewHolder.get reuses convertView when one is given, so a row may arrive already bound to
    // another member.
    ViewHolder viewHolder =
        ViewHolder.get(
            context, convertView, parent, "item_xj_voice_channel_user_2", position);

    TextView tvName = viewHolder.getTextView("tv_name");
    CheckBox cbSelect =
            viewHolder.getView(
                    ReflectResource.getInstance(context).getWidgetViewID("cb_select"));
    // items must hold VoiceMemberUserInfo objects, or this cast throws ClassCastException.
    final VoiceMemberUserInfo member = (VoiceMemberUserInfo) items.get(position);
    tvName.setText("用户ID : " + member.getLoginName() + (member.isMe ? " (自己)" : ""));

    // The user's own row is disabled but still shows its stored isSelect value.
    cbSelect.setEnabled(!member.isMe);
    // A recycled row still carries the listener of the member it showed before.
    cbSelect.setOnCheckedChangeListener(null);
    // Runs while no listener is attached, so setting the checked state here does not write back
    // into any member.
    cbSelect.setChecked(member.isSelect);

    cbSelect.setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener() {
              @Override
              public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the state into the member object itself, so the selection survives row
                // recycling.
                member.isSelect = isChecked;
              }
            });

    return viewHolder.getConvertView();
  }
}
