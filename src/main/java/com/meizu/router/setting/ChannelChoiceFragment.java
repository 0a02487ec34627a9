/*
 * Lets the user pick the 2.4G or 5G band of a router and opens WifiChannelFragment for that band
 * with the router's device id and model. The RouterDevice lives only in a field that newInstance
 * sets, not in the arguments bundle. The generated ViewBinder routes the two row clicks to the
 * handlers below.
 */
package com.meizu.router.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.widget.TitleBarLayout;

public class ChannelChoiceFragment extends BaseFragment{
	private RouterDevice config;
	
	public static ChannelChoiceFragment newInstance(RouterDevice config) {
		ChannelChoiceFragment fragment = new ChannelChoiceFragment();
		// Assigned directly, so config exists only on the instance that newInstance returns.
		fragment.config = config;
		return fragment;
	}
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		
		return inflater.inflate(R.layout.fragment_channel_choice, container, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This screen adds no options menu items.
		setHasOptionsMenu(false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The title is applied on every start, so it is restored when the user navigates back
		// here.
		final TitleBarLayout titleBar = getTitleBar();
		titleBar.setTitleBackground(64);
		titleBar.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
		titleBar.setTitleText(getActivity().getString(R.string.common_setting_choice_channel));
	}
	
	@OnClick(R.id.twoItem)
	void onClick2G() {
		// The band string plus the router's id and model are all WifiChannelFragment receives. The
		// 5G handler differs only in its band string.
		startFragment(WifiChannelFragment.newInstance("2.4G",config.getDeviceId(), config.getDeviceModel()));
	}
	
	@OnClick(R.id.fiveItem)
	void onClick5G() {
		startFragment(WifiChannelFragment.newInstance("5G", config.getDeviceId(), config.getDeviceModel()));
	}
	
}
