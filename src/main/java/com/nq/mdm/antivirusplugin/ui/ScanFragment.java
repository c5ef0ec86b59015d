/*
 * Main scan screen. The button's label drives a small state machine of scan_now, scan_cancel and
 * scan_completed that starts or cancels the VirusScanner. The scanner reports back through
 * showProgress, showScanResult and onNetError. onCreateView builds the view only once and reuses
 * it, and shows the last scan date from the "scan_date_new" preference. onResume reads the threat
 * count from AppDbHelper to pick the status icon and the untreated-threats link, and found threats
 * open UntreatedThreatFragment. The receiver for "clear_tip" and "have_virus" is registered in
 * onCreate; onDestroy unregisters it and cancels the scanner.
 */
package com.nq.mdm.antivirusplugin.ui;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nq.mdm.antivirusplugin.R;
import com.nq.mdm.antivirusplugin.db.AppDbHelper;
import com.nq.mdm.antivirusplugin.scan.VirusScanner;
import com.nq.mdm.antivirusplugin.scan.listener.ScanListener;
import com.nq.mdm.antivirusplugin.util.PermissionChecker;
import com.nq.mdm.antivirusplugin.util.PreferenceHelper;
import com.nq.mdm.antivirusplugin.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class ScanFragment extends ParentFragment implements View.OnClickListener,
		ScanListener {
	private RelativeLayout scanningLayout;
	private Button scanButton;
	private ImageView scanningRotateImage;
	private TextView percentageText;
	TextView timeText;
	TextView tipText;
	TextView untreatedVirusText;
	ImageView statusImage;

	private PreferenceHelper prefs;
	private VirusScanner scanner;
	private MainCallback callback;
	private ScanReceiver receiver;
	private View rootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement MainCallback; the cast throws otherwise.
		callback = (MainCallback) activity;
	}

	@Override
	public void onClick(View view) {
		// The button's current text serves as the scan state. Each branch compares it with a
		// string resource and sets the next label, so these three strings must stay distinct.
		switch (view.getId()) {
		case R.id.scan_btn:
			String label = scanButton.getText().toString();
			if (getString(R.string.scan_now).equals(label)) {
				percentageText.setText("0");
				// The UI switches to the scanning state after start is called: the percentage
				// starts at 0, the time text is cleared and the rotation begins.
				scanner.start("scan_hand");
				timeText.setText("");
				if (untreatedVirusText.getVisibility() == View.VISIBLE) {
					untreatedVirusText.setVisibility(View.GONE);
				}
				scanButton.setText(R.string.scan_cancel);
				tipText.setText(R.string.scanning);
				if (timeText.getVisibility() == View.GONE) {
					timeText.setVisibility(View.VISIBLE);
				}
				statusImage.setVisibility(View.GONE);
				scanningLayout.setVisibility(View.VISIBLE);
				Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.roate);
				scanningRotateImage.startAnimation(operatingAnim);
				
			} else if (getString(R.string.scan_cancel).equals(label)) {
				// The button stays disabled until showScanResult re-enables it, so a second cancel
				// cannot be sent.
				scanButton.setText(R.string.canceling);
				scanButton.setEnabled(false);
				if (null != scanner) {
					scanner.cancel();
				}
			}else if (getString(R.string.scan_completed).equals(label)) {
				// Returns to the idle label and shows that the scan was today, without starting a
				// new scan.
				scanButton.setText(R.string.scan_now);
				tipText.setText(R.string.antiVirus_scan_time);
				timeText.setVisibility(View.VISIBLE);
				timeText.setText(R.string.antiVirus_scan_today);				
			}
			break;
		case R.id.untreated_virus:
			showFragment(new UntreatedThreatFragment());
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		receiver = new ScanReceiver(this);
		// context was set by ParentFragment.onCreate in the super call above, so it already holds
		// the host activity here.
		scanner = VirusScanner.create(this, context);
		IntentFilter filter = new IntentFilter();
		filter.addAction("clear_tip");
		filter.addAction("have_virus");
		context.registerReceiver(receiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views are inflated and wired only once per fragment instance. Returning from the
		// back stack reuses the same tree, so labels and scan state are kept.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.scan_fragement, null);
			scanButton = (Button) rootView.findViewById(R.id.scan_btn);
			scanningLayout = (RelativeLayout) rootView.findViewById(R.id.scanning_layout);
			scanButton.setOnClickListener(this);
			tipText = (TextView) rootView.findViewById(R.id.scan_tip);
			timeText = (TextView) rootView.findViewById(R.id.scan_time);
			untreatedVirusText = (TextView) rootView
					.findViewById(R.id.untreated_virus);
			untreatedVirusText.setOnClickListener(this);
			statusImage = (ImageView) rootView.findViewById(R.id.systmem_status_image);
			prefs = PreferenceHelper.getInstance(context);
			long scanDate = prefs.getLong("scan_date_new");
			scanningRotateImage = (ImageView) rootView.findViewById(R.id.scanning_roate_image);
			percentageText = (TextView) rootView.findViewById(R.id.scanning_percentage);
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
			percentageText.setTypeface(typeFace);
			// A stored value of 0 or less means no scan has been recorded.
			if (scanDate <= 0) {
				tipText.setText(R.string.antiVirus_scan_first);
			} else {
				timeText.setVisibility(View.VISIBLE);
				PermissionChecker.isStorageMounted();
				// Whole days elapsed, rounded down: a scan 36 hours ago gives 1.
				long days = (System.currentTimeMillis() - scanDate)
						/ (1000 * 60 * 60 * 24);
				CharSequence todayString = DateFormat.format("yyyy-MM-dd",
						System.currentTimeMillis());
				CharSequence scanDateString = DateFormat.format("yyyy-MM-dd",
						scanDate);
				// Compares calendar dates, not elapsed time, so any scan earlier today counts as
				// today.
				if (todayString.equals(scanDateString)) {
					timeText.setText(R.string.antiVirus_scan_today);
					statusImage.setImageResource(R.drawable.icon_safe);
				} else {
					// A scan on an earlier date but less than 24 hours ago gives 0 days, which is
					// shown as 1. For example, a scan at 23:00 yesterday seen at 09:00 today shows
					// 1 day.
					int displayDays = days > 0 ? (int) days : (int) (days + 1);
					statusImage
							.setImageResource(R.drawable.icon_danger);
					timeText.setText(String.format(
							getString(R.string.day_of_scan), displayDays));
				}
			}
		}
		Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.roate);
		// getVisibility reads the image's own flag, not that of its parent scanningLayout.
		if(scanningRotateImage.getVisibility() == View.VISIBLE){
			scanningRotateImage.startAnimation(operatingAnim);
		}
		// The reused view is removed from its old container first, because adding a view that
		// already has a parent throws.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (null != parent) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != scanner) {
			scanner.cancel();
		}
		if (null != receiver) {
			context.unregisterReceiver(receiver);
		}
	}

	@Override
	public void onNetError() {
		System.out.println("onNetError()");
		ToastHelper.show(context, R.string.neterror);
		// A network error ends the scan: showScanResult hides the scanning view, then the button,
		// tip and icon go back to the idle state, since the scan did not complete.
		showScanResult(new ArrayList(), 0);
		scanButton.setText(R.string.scan_now);
		tipText.setText(R.string.neterror);
		statusImage.setImageResource(R.drawable.icon_danger);
	}

	@Override
	public void onResume() {
		super.onResume();
		setTitle(R.string.antiVirus_scan);
		// Mode 2 makes ScanAcvitity show the more menu item.
		callback.setMode(2);
		setBackVisible(false);
		AppDbHelper store = new AppDbHelper(context);
		// Any stored row counts as an untreated threat; this overrides the icon chosen in
		// onCreateView.
		boolean hasThreats = store.count() > 0;
		if (hasThreats) {
			statusImage.setImageResource(R.drawable.icon_danger);
			untreatedVirusText.setVisibility(View.VISIBLE);
		} else {
			statusImage.setImageResource(R.drawable.icon_safe);
			untreatedVirusText.setVisibility(View.GONE);
		}
	}

	@Override
	public void showProgress(String[] progress) {
		// progress needs at least two entries: the time text, then the percentage.
		timeText.setText(progress[0]);
		percentageText.setText(progress[1]);
	}

	@Override
	public void showScanResult(List threats, int delete) {
		// Every result ends the scanning view, and the button that a cancel disabled is
		// re-enabled.
		scanningRotateImage.clearAnimation();
		percentageText.setText("");
		scanningLayout.setVisibility(View.GONE);
		statusImage.setVisibility(View.VISIBLE);
		// A null list counts as zero threats.
		int count = (null != threats ? threats.size() : 0);
		if (!scanButton.isEnabled()) {
			scanButton.setEnabled(true);
		}
		// With threats, the button returns to scan_now and the list fragment opens. With none, it
		// shows scan_completed, and a positive delete is formatted into virus_process_complete
		// (for example, 2 gives that message with 2).
		if (count > 0) {
			scanButton.setText(R.string.scan_now);
			statusImage.setImageResource(R.drawable.icon_danger);	
			tipText.setText(R.string.virus_scan_date);
			timeText.setText(context.getString(R.string.antiVirus_scan_today));
			showFragment(new UntreatedThreatFragment());
		} else {
			statusImage.setImageResource(R.drawable.icon_safe);
			if (delete > 0) {
				tipText.setText(String.format(
						getString(R.string.virus_process_complete), delete));
			} else {
				tipText.setText(R.string.safe);
			}
			scanButton.setText(R.string.scan_completed);
			timeText.setVisibility(View.GONE);
		}
	}
}
