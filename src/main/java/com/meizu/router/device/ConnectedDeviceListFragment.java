/*
 * Shows the devices connected to one router as a list and keeps it current by polling while the
 * fragment is resumed. onResume starts an Rx interval that asks RouterClient for the router's
 * devices and delivers each result or error on the main thread to this fragment, which is the
 * Observer. Results and errors are both written into the shared ConnectedDeviceModel singleton.
 * The inner adapter rebuilds its rows from that model whenever it is notified, so the model is the
 * only state passed between polling and display. onPause stops polling, and tapping a row opens
 * the detail screen for that device.
 */
package com.meizu.router.device;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.exception.PasswordErrorException;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.HexUtil;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.widget.ItemViews;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.lib.wifi.RouterClient;
import com.meizu.router.lib.wifi.model.ConnectedDevice;
import com.meizu.router.remote.BrandIconUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ConnectedDeviceListFragment extends BaseFragment implements AdapterView.OnItemClickListener, Observer<List<ConnectedDevice>> {
    /**
     * Milliseconds between one poll tick and the next; it is also the wait before the first poll
     * after an error.
     */
    private final static int POLLING_INTERVAL = 7000;

    private RouterDevice router;
    private DeviceAdapter adapter;
    private Dialog loadingDialog;
    /**
     * This phone's MAC, compared with each row's MAC to mark the row that is this device.
     */
    private String localMac;
    /**
     * The active polling subscription; it is null before the first start and after stopPolling
     * releases it.
     */
    private Subscription subscription;

    public static ConnectedDeviceListFragment newInstance(HomeDevice.DeviceSnapshot deviceSnapshot) {
        ConnectedDeviceListFragment fragment = new ConnectedDeviceListFragment();
        // The router is set on the field here and its snapshot is also kept in the arguments, so
        // it can be restored when the fragment is recreated. Polling and item clicks both read it.
        fragment.router = (RouterDevice) HomeDevice.fromSnapshot(deviceSnapshot);
        final Bundle args = new Bundle();
        args.putParcelable("router", deviceSnapshot);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_device_list, container, false);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);

        final AbsListView listView = (AbsListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        // Clicks go to onItemClick, which maps the position through the adapter's filtered rows,
        // not the model's full list.
        listView.setOnItemClickListener(this);
    }


    public void onDevicesReceived(List<ConnectedDevice> devices) {
        if (Log.enabled)
            Log.network.debug("ConnectedDeviceListFragment", "getConnectedDevices, " + devices);
        hideLoading();
        showDevices(devices);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (router == null && getArguments() != null) {
            router = (RouterDevice) HomeDevice.fromSnapshot((HomeDevice.DeviceSnapshot) getArguments().get("router"));
        }
        localMac = DensityUtil.getLocalMac(getActivity());
        // The adapter fills itself from the model when it is built, so rows from an earlier visit
        // appear before the first poll returns.
        adapter = new DeviceAdapter(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        final TitleBarLayout titleBar = getTitleBar();
        titleBar.setTitleBackground(64);
        titleBar.setTitleEndButtonVisibility(View.GONE);
        updateTitle();

        ConnectedDeviceModel model = ConnectedDeviceModel.getInstance();
        // setDevices and putDevice both set the model's flag, so the loading dialog is skipped
        // once the model reports that flag set.
        if (!model.isFlagSet()) {
            showLoading();
        }
        // false makes the first request fire at once instead of after one full interval.
        startPolling(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPolling();
    }

    private void startPolling(boolean delay) {
        // Any running subscription is cancelled first, so a repeated start never leaves two
        // polling loops.
        stopPolling();

        final Observable<Long> interval;
        if (delay)
            interval = Observable.interval(POLLING_INTERVAL, POLLING_INTERVAL, TimeUnit.MILLISECONDS);
        else
            interval = Observable.interval(0, POLLING_INTERVAL, TimeUnit.MILLISECONDS);

        // concatMap waits for each request to finish before starting the next, so requests never
        // overlap and responses arrive in tick order. Results are then switched to the main
        // thread, because onNext and onError update views.
        subscription = interval.concatMap(new Func1<Long, Observable<List<ConnectedDevice>>>() {
            @Override
            public Observable<List<ConnectedDevice>> call(Long aLong) {
                return RouterClient.getInstance().getConnectedDevices(router.getDeviceId());
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    private void stopPolling() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            // Clearing the field lets onPause and startPolling be called in any order.
            subscription = null;
        }
    }

    /**
     * The interval never completes by itself, so nothing arrives here while polling runs.
     */
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        if (Log.enabled)
            Log.network.debug("ConnectedDeviceListFragment", "getConnectedDevices, ", e);
        hideLoading();
        // An error ends the Rx stream. A null list empties the model, so the adapter shows no rows
        // and the title count drops to zero.
        ArrayList<ConnectedDevice> devices = null;
        showDevices(devices);

        // 密码错误时不再刷新
        if (e instanceof PasswordErrorException)
            return;
        // The failed subscription cannot emit again, so a new one is started; it waits one full
        // interval before the first retry. After a password error nothing polls until the next
        // onResume.
        startPolling(true);
    }

    @Override
    public void onNext(List<ConnectedDevice> connectedDevices) {
        onDevicesReceived(connectedDevices);
    }

    private void showLoading() {
        // A new dialog is made only when none is showing, so repeated calls do not stack dialogs.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = DialogUtil.showProgress(getActivity(), getString(R.string.device_list_loading), false);
        }
    }

    private void hideLoading() {
        DialogUtil.dismiss(loadingDialog);
    }

    private void showDevices(List<ConnectedDevice> devices) {
        // Only the model is written here. The adapter's notifyDataSetChanged override rebuilds its
        // rows from the model, and updateTitle then reads the new count.
        ConnectedDeviceModel.getInstance().setDevices(devices);
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    private void updateTitle() {
        // The number shown is the adapter's filtered row count, not the raw number of devices in
        // the model.
        getTitleBar().setTitleText(getString(R.string.device_list_title, adapter.getCount()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows hold snapshots taken at the last refresh, so the MAC and name passed on are the
        // ones shown, even if the model changed since.
        final ConnectedDevice.Snapshot dev = adapter.getDevice(position);
        Intent intent = new Intent(getActivity(), ConnectedDeviceActivity.class);
        intent.putExtra("router", router.getSnapshot());
        intent.putExtra("mac", dev.mac);
        intent.putExtra("name", dev.name);
        getActivity().startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class DeviceAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        /**
         * Snapshots of the model's devices that pass the filter in fillItems, kept in model order.
         */
        private final ArrayList<ConnectedDevice.Snapshot> items;

        public DeviceAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            items = new ArrayList<>();
            final ConnectedDeviceModel model = ConnectedDeviceModel.getInstance();
            fillItems(model.getDevices());
        }

        private void fillItems(List<ConnectedDevice> devices) {
            items.clear();

            for (ConnectedDevice device : devices) {
                // A device is left out only when its first flag is set and its third is clear. For
                // example, first=true with third=true is listed, and first=false is always listed.
                if (!device.isThirdFlag() && device.isFirstFlag()) {
                    continue;
                }
                items.add(device.createSnapshot());
            }
        }

        public ConnectedDevice.Snapshot getDevice(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getDevice(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change when rows are added or removed.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ItemViews itemViews;
            // A recycled row keeps its ItemViews in the tag, so the child views are looked up only
            // once per row.
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_simple_two_line, parent, false);
                itemViews = new ItemViews(view, 1, 12);
                view.setTag(itemViews);
            } else {
                itemViews = (ItemViews) view.getTag();
            }

            final ConnectedDevice.Snapshot dev = getDevice(position);
            // A brand icon found for the MAC replaces the connection-type icon for wired and WiFi
            // rows; 0 means no brand icon was found.
            int brand = BrandIconUtils.getBrandIcon(dev.mac);
            switch (dev.connectionType) {
                case WIRED: // 有线连接
                    if (brand == 0)
                        itemViews.icon.setImageResource(R.drawable.device_list_conn_wired);
                    else
                        itemViews.icon.setImageResource(brand);
                    break;
                case WIFI_2G: // WiFi连接
                case WIFI_5G:
                    if (brand == 0)
                        itemViews.icon.setImageResource(R.drawable.device_list_conn_wireless);
                    else
                        itemViews.icon.setImageResource(brand);
                    break;
                // Any other connection type always gets the no-connection icon, even when a brand
                // icon exists.
                default:
                    itemViews.icon.setImageResource(R.drawable.device_list_conn_none);
                    break;
            }

            String name = dev.name;
            if (TextUtils.isEmpty(name))
                name = getString(R.string.device_detail_title_unknown);
            // On this phone's own row the name, or the unknown-name text, is wrapped in the
            // "myself" string.
            if (HexUtil.textEquals(dev.mac, localMac)) {
                name = getString(R.string.device_detail_title_myself, name);
            }
            itemViews.title.setText(name);
            itemViews.subtitle.setText(dev.ip);
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            final ConnectedDeviceModel model = ConnectedDeviceModel.getInstance();
            fillItems(model.getDevices());
            super.notifyDataSetChanged();
        }
    }
}
