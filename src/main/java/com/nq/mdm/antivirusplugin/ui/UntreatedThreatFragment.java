/*
 * Lists untreated threats from AppScanStore in a ListView, or shows an empty tip when there are
 * none. The "com.refresh.virus" receiver is registered in onCreate and unregistered in onDestroy,
 * which also sets ParentFragment's shared dismissed flag. onResume shows the back button, sets
 * mode 2 so the host shows its more item, and sets the virus_list title.
 */
package com.nq.mdm.antivirusplugin.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nq.mdm.antivirusplugin.R;
import com.nq.mdm.antivirusplugin.adapter.UntreatedVirusAdapter;
import com.nq.mdm.antivirusplugin.db.AppScanStore;
import com.nq.mdm.antivirusplugin.model.AppInfo;
import com.nq.mdm.antivirusplugin.util.PreferenceHelper;

import java.util.List;

public class UntreatedThreatFragment extends ParentFragment {
	private ListView listView;
	private MainCallback callback;	
	private TextView emptyTipText;
	private Context activityContext;
	UntreatedVirusAdapter adapter;
	List threats;

	/**
	 * Created with the fragment, so it is non-null when onCreate registers it and when onDestroy
	 * unregisters it.
	 */
	BroadcastReceiver refreshReceiver = new RefreshReceiver(this);
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement MainCallback; the cast throws otherwise.
		callback = (MainCallback) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved here so onDestroy unregisters through the same context that registered the
		// receiver.
		activityContext = getActivity();
		activityContext.registerReceiver(refreshReceiver, new IntentFilter("com.refresh.virus"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and the list reloaded on each onCreateView, so the list is fresh
		// every time the fragment comes back from the back stack.
		View view = inflater.inflate(R.layout.untreated_threat_fragement, null);
		listView = (ListView) view.findViewById(R.id.virus_listview);
		PreferenceHelper pref = PreferenceHelper.getInstance(activityContext);
		// The "isremove" preference picks which list to load: getAppList with AppInfo.TYPE_APP when
		// it is set, 3 (every threat) otherwise.
		boolean isremove = pref.getBoolean("isremove");
		if (isremove) {
			threats = AppScanStore.getAppList(
					activityContext, AppInfo.TYPE_APP);
		}else{
			threats = AppScanStore.getAppList(
					activityContext, 3);
		}
		emptyTipText = (TextView) view.findViewById(R.id.no_virus_tip);
		if (threats.size()>0) {
			adapter = new UntreatedVirusAdapter(
					activityContext, threats);
			listView.setAdapter(adapter);
			if (isremove) {
				// Even with a zero delay, DelayedRefreshRunnable runs on a later message-loop
				// turn, after this method has returned the view.
				new Handler().postDelayed(new DelayedRefreshRunnable(this),0);
			}
		} else {
			listView.setVisibility(View.GONE);
			emptyTipText.setVisibility(View.VISIBLE);			
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != refreshReceiver) {
			activityContext.unregisterReceiver(refreshReceiver);
		}
		dismissed = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setBackVisible(true);
		callback.setMode(2);		
		setTitle(R.string.virus_list);
	}
	
}
