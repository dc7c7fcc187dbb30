/*
 * Base fragment whose layout comes from ReflectResource by name rather than from the inflater.
 * onCreateView looks up the layout, injects annotated fields into this fragment, then runs
 * initData followed by initView. showFragmentInActivity lets one page switch to another by handing
 * it to the hosting CalviRaActivity.
 */
package com.calvira.sdk.function.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calvira.sdk.resource.ReflectResource;

public abstract class FullScreenFragmentDialog extends Fragment {
	protected View rootView;

	protected abstract String getLayoutName();

	protected abstract void initView();

	protected abstract void initData();

	protected View findLayoutView(String layoutName) {
		return ReflectResource.getInstance(getActivity()).getLayoutView(layoutName);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflater and container are not used. If no layout is found, or the activity is gone
		// or finishing, injection and both init steps are skipped and the view, possibly null, is
		// returned as is.
		rootView = findLayoutView(getLayoutName());
		if (rootView != null && getActivity() != null && !getActivity().isFinishing()) {
			ReflectResource.getInstance(getActivity()).inject(rootView, this);
			initData();
			initView();
		}
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Does nothing unless the host activity is a CalviRaActivity.
	 */
	protected void showFragmentInActivity(FullScreenFragmentDialog fragment) {
		FragmentActivity activity = getActivity();
		if (activity instanceof CalviRaActivity) {
			((CalviRaActivity) activity).showFragment(fragment);
		}
	}
}
