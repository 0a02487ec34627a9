/*
 * Shows 2.4G and 5G bandwidth entries for one device and opens BandwidthFragment for the chosen
 * band. The device snapshot travels as a Parcelable in the fragment arguments: newInstance stores
 * it, onCreate reads it back, and each click handler passes it on together with its band string.
 * The generated ViewBinder wires the two rows to those handlers.
 */
package com.meizu.router.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.widget.TitleBarLayout;

public class BandwidthListFragment extends BaseFragment {
	
	private HomeDevice.DeviceSnapshot device;
		
	public static BandwidthListFragment newInstance(HomeDevice.DeviceSnapshot device) {
		Bundle args = new Bundle();
		// Kept in the arguments bundle, so the device is still available when the system recreates
		// the fragment.
		args.putParcelable("device", device);
		BandwidthListFragment fragment = new BandwidthListFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_bandwidth, container, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires creation through newInstance; otherwise there are no arguments to read.
		device = getArguments().getParcelable("device");
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    final TitleBarLayout titleBar = getTitleBar();
	    // The title is set again on each resume, so it comes back after returning from
	    // BandwidthFragment.
	    titleBar.setTitleBackground(64);
		titleBar.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
		titleBar.setTitleText(getString(R.string.settings_bandwidth));
	  }

	@OnClick(R.id.bandwidth2G)
	void onClick2G() {
		// The band is passed as the string "2.4G", and the next handler passes "5G".
		startFragment(BandwidthFragment.newInstance(device, CHANNEL_2G));
	}
	
	@OnClick(R.id.bandwidth5G)
	void onClick5G() {
		startFragment(BandwidthFragment.newInstance(device, CHANNEL_5G));
	}
	
	/**
	 * These strings are the band values that BandwidthFragment receives.
	 */
	private static final String CHANNEL_2G = "2.4G";
	private static final String CHANNEL_5G = "5G";
}
