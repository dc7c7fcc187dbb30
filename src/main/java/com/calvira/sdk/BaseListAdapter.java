/*
 * Base for list adapters that back an Android list widget with a List of items; subclasses build
 * each row in createItemView, which getView calls for every row.
 */
package com.calvira.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseListAdapter<T> extends BaseAdapter {

	public LayoutInflater inflater;
	public Context context;
    public List<T> items;
    public Map viewBindings;
	private void applyBindings(View position_view, Integer position, Object item) {
		if (viewBindings == null)
			return;
		for (Integer widget : (Set<Integer>) viewBindings.keySet()) {
			position_view.findViewById(widget);
		}
	}

	public abstract View createItemView(int position, View position_view, ViewGroup parent);

	/**
	 * A null context leaves inflater null, so subclasses must not use it in that case.
	 */
	public BaseListAdapter(Context c, List<T> l) {
		context = c;
		items = l;
		if (c != null)
			inflater = LayoutInflater.from(c);
	}

	/**
	 * A null list counts as empty: zero rows, and getItem returns null.
	 */
	public int getCount() {
		if (items == null)
			return 0;
		return items.size();
	}

	public Object getItem(int i) {
		if (items != null)
			return items.get(i);
		return null;
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View position_view, ViewGroup parent) {
		View v = createItemView(position, position_view, parent);
		// Reads items.get(position) directly, so it assumes a non-null list that holds that
		// position.
		applyBindings(v, Integer.valueOf(position), items.get(position));
		return v;
	}
}
