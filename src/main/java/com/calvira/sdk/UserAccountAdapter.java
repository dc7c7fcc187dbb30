/*
 * Lists saved user accounts in popup rows with a delete icon. Each row shows either the entered
 * mobile number or the contact account, chosen by mobileMode at construction.
 */
package com.calvira.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvira.sdk.entity.UserInfo;
import com.calvira.sdk.resource.ReflectResource;
import com.calvira.sdk.util.common.CheckUtil;

import java.util.List;

public class UserAccountAdapter extends BaseListAdapter {

	public interface OnItemDeleteListener {
		void delete(UserInfo user);
	}

	private boolean mobileMode;

	private OnItemDeleteListener deleteListener;

	public UserAccountAdapter(Context context, List items) {
		super(context, items);
	}

	public UserAccountAdapter(Context context, List items, boolean mobileMode) {
		super(context, items);
		this.mobileMode = mobileMode;
	}

	@Override
	public View createItemView(int position, View position_view, ViewGroup parent) {
		final ViewHolder holder = ViewHolder.get(context, position_view, parent, "pop_option_item", position);
		final UserInfo user = (UserInfo) items.get(position);

		// In mobile mode, a row whose mobile number CheckUtil treats as empty gets no text set.
		if (mobileMode) {
			if (!CheckUtil.checkNull(user.getInputMobileNo())) {
				holder.setText(ReflectResource.getInstance(context).getWidgetViewID("item_text"), user.getInputMobileNo());
			}
		} else {
			holder.setText(ReflectResource.getInstance(context).getWidgetViewID("item_text"), UserSession.getContactAccount(user));
		}

		ImageView delImage = holder.getView(ReflectResource.getInstance(context).getWidgetViewID("delImage"));
		delImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Removes the account from the stored sessions first, then drops the row at the
				// holder's position and redraws the list before telling the listener.
				// setDeleteListener must have been called before any delete icon is tapped,
				// because the listener is used without a null check.
				UserSessionManager.getInstance().removeUser(context, user);
				items.remove(holder.getPosition());
				notifyDataSetChanged();
				deleteListener.delete(user);
			}
		});
		return holder.getConvertView();
	}

	public void setDeleteListener(OnItemDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}
}
