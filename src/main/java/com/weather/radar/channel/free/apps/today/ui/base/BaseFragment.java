package com.weather.radar.channel.free.apps.today.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.common.Logger;

/**
 * Base fragment that inflates its layout only once per instance and reuses it; the bindings are
 * cleared when the view is destroyed and made again when the kept view comes back.
 */
public abstract class BaseFragment extends Fragment {

	public abstract int getLayoutResId();

	public abstract void initViews(View view);

	public abstract void initData();

	protected View rootView;

	private Unbinder unbinder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Tells a hosting BaseActivity on every attach; other hosts are ignored.
		if (context instanceof BaseActivity){
			((BaseActivity)context).onContentReady();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// The root view is inflated and bound only once and reused afterwards
			if (rootView == null){
				rootView = inflater.inflate(getLayoutResId(), container, false);
				unbinder = ButterKnife.bind(this, rootView);
			}
			// Runs on every onCreateView, including reuse of the kept root view, so initViews must
			// tolerate repeats.
			initViews(rootView);
			return rootView;
		} catch (Exception e) {
			Logger.logError(e);
			// Falls back to the default implementation, which returns null, leaving the fragment
			// without a view.
			return super.onCreateView(inflater, container, savedInstanceState);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A kept root view was unbound in onDestroyView, so it is bound again before initData.
		if (unbinder == null) {
			unbinder = ButterKnife.bind(this, view);
		}
		// Runs each time the view is created, after initViews.
		initData();
	}

	@Override
	public void onDestroyView() {
		if (unbinder != null){
			unbinder.unbind();
			unbinder = null;
		}
		super.onDestroyView();
	}

}
