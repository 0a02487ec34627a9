/*
 * Lets the user choose a band's channel bandwidth from a fixed list and save it to the router.
 * onCreate picks the list from the "type" argument, initView builds the rows and starts
 * loadBandwidth, and onClick sends the chosen value. Both router calls deliver on the main thread,
 * and both share one progressDialog field, which each callback dismisses on success or error.
 */
package com.meizu.router.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.meizu.meijia.R;
import com.meizu.router.adapter.StringListAdapter;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.lib.wifi.RouterClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Lets the user pick the Wi-Fi bandwidth of one band, opened from BandwidthListFragment with
 * "2.4G" or "5G". Shares the list layout of WifiChannelFragment; rows are the values in MHz.
 */
public class BandwidthFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Values in MHz, in row order; a row index maps directly into the array.
     */
    private static final int[] BANDWIDTHS_2G = {20, 40};
    private static final int[] BANDWIDTHS_5G = {20, 40, 80};

    private HomeDevice.DeviceSnapshot device;
    private String bandType;
    private int[] bandwidths;
    private StringListAdapter adapter;
    private Button saveButton;
    private Dialog progressDialog;

    public static BandwidthFragment newInstance(HomeDevice.DeviceSnapshot device, String bandType) {
        Bundle args = new Bundle();
        args.putParcelable("device", device);
        args.putString("type", bandType);
        BandwidthFragment fragment = new BandwidthFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = getArguments().getParcelable("device");
        bandType = getArguments().getString("type");
        // Only an exact "5G" gets the 80 MHz option; any other value, null included, falls back to
        // the 2.4G list.
        bandwidths = TextUtils.equals(bandType, "5G") ? BANDWIDTHS_5G : BANDWIDTHS_2G;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_channel_detail_choice, container, false);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // Row labels follow the array, e.g. the 5G list gives "20MHz", "40MHz", "80MHz".
        String[] names = new String[bandwidths.length];
        for (int i = 0; i < bandwidths.length; i++) {
            names[i] = bandwidths[i] + "MHz";
        }
        ListView listView = (ListView) view.findViewById(R.id.listView);
        // The third argument is -1; onClick sends nothing while getSelectedIndex is below zero.
        adapter = new StringListAdapter(getActivity(), names, -1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedIndex(position);
            }
        });
        saveButton = (Button) view.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this);
        // Called after the adapter exists, because the load callback selects a row on it.
        loadBandwidth();
    }

    @Override
    public void onStart() {
        super.onStart();
        TitleBarLayout title = getTitleBar();
        title.setTitleBackground(64);
        title.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        title.setTitleText(getString(TextUtils.equals(bandType, "5G")
                ? R.string.settings_5g_bandwidth : R.string.settings_2g_bandwidth));
    }

    /**
     * Preselects the row matching the router's current bandwidth; if the router reports a value
     * not in the list, no row is selected and the user must pick one.
     */
    private void loadBandwidth() {
        progressDialog = DialogUtil.showProgress(getActivity(), getString(R.string.settings_get_bandwidth), false);
        RouterClient.getInstance().getWirelessBandwidth(device.deviceId, bandType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer bandwidth) {
                        DialogUtil.dismiss(progressDialog);
                        // Linear search: a reported 40 on the 2.4G list selects index 1.
                        for (int i = 0; i < bandwidths.length; i++) {
                            if (bandwidths[i] == bandwidth) {
                                adapter.setSelectedIndex(i);
                                break;
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogUtil.dismiss(progressDialog);
                        ToastUtil.showLong(getActivity(), R.string.settings_get_bandwidth_failed);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Nothing is sent until a row is chosen.
        if (v != saveButton || adapter.getSelectedIndex() < 0) {
            return;
        }
        progressDialog = DialogUtil.showProgress(getActivity(), getString(R.string.router_handle_process), false);
        // The selected index maps back to MHz, e.g. row 2 on the 5G list sends 80.
        RouterClient.getInstance().setWirelessBandwidth(device.deviceId, bandType,
                bandwidths[adapter.getSelectedIndex()])
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        DialogUtil.dismiss(progressDialog);
                        // A false result gets the same failure toast as an error.
                        ToastUtil.show(getActivity(), result ? R.string.settings_set_bandwidth_successfully
                                : R.string.settings_set_bandwidth_failed);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogUtil.dismiss(progressDialog);
                        ToastUtil.show(getActivity(), R.string.settings_set_bandwidth_failed);
                    }
                });
    }
}
