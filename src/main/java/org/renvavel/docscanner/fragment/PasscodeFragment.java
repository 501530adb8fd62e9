/*
 * Lets the user turn an app passcode on or off and change it, launching LockActivity for each flow
 * and relabelling the buttons from AppLocker's current lock state. Once the layout is inflated,
 * initLayout binds the two buttons and the banner and sets their initial state. A click starts
 * LockActivity with a "type" extra, and the result callback rereads the state. The banner loads
 * only when Constants.SHOW_ADS is true.
 */
package org.renvavel.docscanner.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.scanlibrary.common.BaseFragment;
import com.scanlibrary.common.Constants;
import com.scanlibrary.view.AppLocker;
import com.scanlibrary.view.LockActivity;

import org.renvavel.docscanner.R;

public class PasscodeFragment extends BaseFragment {
	public PasscodeFragment() {
		// Required empty public constructor
	}

	private TextView btOnOff;
	private TextView btChange;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setupActionbar() {
		super.setupActionbar();
		// Shows the host activity's action bar with the passcode title and an up arrow.
		getBaseActivity().getmActionBar().show();
		getBaseActivity().getmActionBar().setTitle(getResources().getString(R.string.passcode));
		getBaseActivity().getmActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.passcode_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			initLayout(view);
			if(Constants.SHOW_ADS) {
				showBanner();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a default request and loads it into the banner view that initLayout stored, so
	 * initLayout must run before this. Every listener callback is empty.
	 */
	private void showBanner(){
		try {
			if(Constants.SHOW_ADS) {
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
				mAdView.setAdListener(new AdListener() {

					@Override
					public void onAdLoaded() {
					}

					@Override
					public void onAdFailedToLoad(LoadAdError adError) {
					}

					@Override
					public void onAdOpened() {
					}

					@Override
					public void onAdClicked() {
					}

					@Override
					public void onAdClosed() {
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private AdView mAdView;

	/**
	 * The fragment is the click listener for both buttons, and onClick tells them apart by
	 * identity. updateUI runs last because it writes to both buttons.
	 */
	private void initLayout(View layout) {

		mAdView = layout.findViewById(R.id.adView);
		btOnOff = layout.findViewById(R.id.bt_on_off);
		btOnOff.setOnClickListener(this);

		btChange = layout.findViewById(R.id.bt_change);
		btChange.setText(R.string.change_passcode);
		btChange.setOnClickListener(this);

		updateUI();
	}

	private void requestFocus(View view) {
		if (view.requestFocus()) {
			getLifecycleActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes whatever the result code is, because the lock state is read fresh from
		// AppLocker. A cancelled flow leaves the labels as they were.
		updateUI();
	}

	/**
	 * With a passcode set, the first button offers to disable it and "change" is enabled. Without
	 * one, it offers to enable it and "change" is greyed out.
	 */
	private void updateUI() {
		final AppLocker locker = AppLocker.getInstance();
		if (locker.getAppLock().isPasscodeSet()) {
			btOnOff.setText(R.string.disable_passcode);
			btChange.setEnabled(true);
		} else {
			btOnOff.setText(R.string.enable_passcode);
			btChange.setEnabled(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Each lookup is null-checked, so the send and reset items are hidden only when the
		// current menu contains them.
		if(menu.findItem(R.id.send) != null) {
			menu.findItem(R.id.send).setVisible(false);
		}
		if(menu.findItem(R.id.reset) != null) {
			menu.findItem(R.id.reset).setVisible(false);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

	}

	@Override
	public void onClick(View v) {
		if (v.equals(btOnOff)) {
			// type 0 creates a new passcode, type 1 validates the existing one
			final boolean isCreate = !AppLocker.getInstance().getAppLock().isPasscodeSet();
			Intent intent = new Intent(getLifecycleActivity(), LockActivity.class);
			// The request code mirrors the type extra. onActivityResult ignores it and simply
			// rereads the lock state.
			intent.putExtra("type", isCreate ? 0 : 1);
			startActivityForResult(intent, isCreate ? 0 : 1);
		} else if (v.equals(btChange)) {
			Intent intent = new Intent(getLifecycleActivity(), LockActivity.class);
			// Type 2 is the change flow, and the message extra asks first for the old passcode.
			intent.putExtra("type", 2);
			intent.putExtra("message", getString(R.string.enter_old_passcode));
			startActivityForResult(intent, 2);
		}
	}

	@Override
	public void setTAG(String name) {

	}
}
