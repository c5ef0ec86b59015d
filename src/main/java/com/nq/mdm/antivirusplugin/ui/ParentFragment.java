/*
 * Base fragment that keeps the host activity as its context and its support action bar, and gives
 * subclasses helpers to swap fragments and to set the title and back button. onAttach fetches the
 * action bar and onCreate stores the context, so the helpers depend on those callbacks having run.
 * The host must be an ActionBarActivity or the cast in onAttach throws.
 */
package com.nq.mdm.antivirusplugin.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nq.mdm.antivirusplugin.R;

public class ParentFragment extends Fragment {
	protected Context context;
	protected ActionBar actionBar;
	/**
	 * Static, so one value is shared by every fragment instance; UntreatedThreatFragment sets it
	 * to true in onDestroy.
	 */
	protected static boolean dismissed = false;


	/**
	 * Records the replacement under the fragment's class name so the back view can pop it.
	 * commitAllowingStateLoss lets it commit after state is saved. A fragment with no activity
	 * does nothing.
	 */
	protected final void showFragment(ParentFragment fragment) {
		if (null == getActivity())
			return;
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_content_frameLayout, fragment)
				.addToBackStack(fragment.getClass().getName())
				.commitAllowingStateLoss();
	}


	/**
	 * Both setters look inside the custom view that ScanAcvitity installs; with no action bar they
	 * do nothing.
	 */
	protected final void setBackVisible(boolean visible) {
		if (actionBar != null) {
			actionBar.getCustomView().findViewById(R.id.back)
					.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	protected final void setTitle(int resId) {
		if (actionBar != null) {
			TextView title = (TextView) actionBar.getCustomView()
					.findViewById(R.id.title);
			if (null != title) {
				title.setText(resId);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_general, container, false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
