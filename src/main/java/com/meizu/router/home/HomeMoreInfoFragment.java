/*
 * Asks the device for its MAC address and versions each time the page resumes, by posting two
 * request events on the EventBus. The answers come back as separate model events whose handlers
 * fill the three text views, so the order they arrive in does not matter. The device id comes from
 * the arguments built by newInstance.
 */
package com.meizu.router.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.event.HomeGetDeviceVersionCtrlEvent;
import com.meizu.router.lib.event.HomeGetMacCtrlEvent;
import com.meizu.router.lib.event.HomeGetMacModelEvent;
import com.meizu.router.lib.event.HomeGetVersionModelEvent;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.widget.TitleBarLayout;

/**
 * Shows a device's MAC address and its software and hardware versions, asked of the device each
 * time the page opens. A value not answered yet shows as a dash.
 */
public class HomeMoreInfoFragment extends BaseFragment {
    private static final String TAG = "HomeMoreInfoFragment";

    private String deviceId;
    /**
     * Read only for the debug log line.
     */
    private int deviceType;
    private TextView macTextView;
    private TextView softwareVersionTextView;
    private TextView hardwareVersionTextView;

    public static HomeMoreInfoFragment newInstance(String deviceId, int deviceType) {
        HomeMoreInfoFragment fragment = new HomeMoreInfoFragment();
        Bundle args = new Bundle();
        args.putString("device_id", deviceId);
        args.putInt("device_type", deviceType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceId = getArguments().getString("device_id");
        // Falls back to -1 when the arguments have no type.
        deviceType = getArguments().getInt("device_type", -1);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_more_info, container, false);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        macTextView = (TextView) view.findViewById(R.id.macTextView);
        softwareVersionTextView = (TextView) view.findViewById(R.id.softwareVersionTextView);
        hardwareVersionTextView = (TextView) view.findViewById(R.id.hardwareVersionTextView);
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleBarLayout titleBar = getTitleBar();
        // The title bar may be absent, and then only the title setup is skipped.
        if (titleBar != null) {
            titleBar.setTitleBackground(192);
            titleBar.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
            titleBar.setTitleText(getString(R.string.home_more_info_title));
            titleBar.setTitleEndButtonVisibility(View.GONE);
        }
        if (Log.DEBUG) {
            Log.DeviceLog.debug(TAG, "onResume: deviceId=" + deviceId + " type=" + deviceType);
        }
        // A null or empty id sends no request, so the fields keep their layout text.
        if (!TextUtils.isEmpty(deviceId)) {
            // Both requests go out on every resume, so returning to the page asks again.
            EventBus.post(new HomeGetMacCtrlEvent(deviceId));
            EventBus.post(new HomeGetDeviceVersionCtrlEvent(deviceId));
        }
    }

    public void onEventMainThread(HomeGetMacModelEvent event) {
        // An empty answer leaves whatever the view already shows.
        if (!TextUtils.isEmpty(event.addressMac)) {
            macTextView.setText(event.addressMac);
        }
    }

    public void onEventMainThread(HomeGetVersionModelEvent event) {
        // Each version is checked on its own, so an answer with only one of them still fills that
        // field.
        if (!TextUtils.isEmpty(event.software)) {
            softwareVersionTextView.setText(event.software);
        }
        if (!TextUtils.isEmpty(event.hardware)) {
            hardwareVersionTextView.setText(event.hardware);
        }
    }
}
