/*
 * Runs a device scan inside a bottom dialog and lets the user pick a found device to add.
 * setScanning(true) shows a loading animation and calls scheduleScan, which posts a scan request
 * on the EventBus and arms a 5-second timer. Each HomeGetScanListModelEvent reply re-arms that
 * timer and feeds its list to ScanDeviceAdapter. Scanning stops once the adapter holds any device,
 * or when the timer fires 10 seconds or more after the scan started. The dialog then shows the
 * result list with a refresh button, and any dismissal of the dialog finishes the activity.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseActivity;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.HomeDevice.DeviceSnapshot;
import com.meizu.router.lib.event.EmptyModelEvent;
import com.meizu.router.lib.event.HomeGetScanListModelEvent;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.widget.BottomDialog;
import com.meizu.router.lib.widget.ItemViews;
import com.meizu.router.lib.widget.LoadingDrawable;

import java.util.ArrayList;
import java.util.List;

public class HomeScanActivity extends BaseActivity {
    /**
     * The same event instance is posted for every scan request.
     */
    private static final EmptyModelEvent scanRequest = new EmptyModelEvent();

    /**
     * Set only when a scan starts immediately; scheduleScan measures its 10-second limit from it,
     * on the monotonic elapsedRealtime clock.
     */
    private long scanStartTime;
    /**
     * Runs 5 seconds after it was last armed and lets scheduleScan decide between another request
     * and stopping.
     */
    private final Runnable scanTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            scheduleScan(false);
        }
    };
    /**
     * True while the dialog shows the loading animation; setScanning acts only when this flag
     * changes.
     */
    private boolean scanning;
    private Dialog scanDialog;
    private Handler handler;
    private ScanDeviceAdapter deviceAdapter;
    /**
     * Set when the result layout is shown, so it stays null until scanning stops for the first
     * time.
     */
    private TextView title;

    /**
     * A null list keeps the current devices and only updates the scanning state and title; the
     * timeout path uses this.
     */
    private void updateDeviceList(List<DeviceSnapshot> deviceSnapshotList) {
        if (deviceSnapshotList != null) {
            deviceAdapter.setDeviceList(deviceSnapshotList);
        }

        // The first reply that leaves any device in the adapter stops scanning; empty replies keep
        // the animation running until the timeout.
        if (scanning && !deviceAdapter.isEmpty()) {
            setScanning(false);
        }

        if (title != null && !scanning) {
            // The title is formatted with the device count; for example, three new devices produce
            // the title string with 3.
            title.setText(getString(R.string.home_device_scan_title, deviceAdapter.getCount()));
        }
    }

    /**
     * Example: setScanning(true) at t=0 calls this with true, so scanStartTime=0. If no reply
     * re-arms the timer, it fires at 5 s, and since 5 < 10 another request goes out. At 10 s, 10
     * >= 10, so scanning stops.
     */
    private void scheduleScan(boolean immediate) {
        long now = SystemClock.elapsedRealtime();
        // Cancelling first leaves at most one timer pending after each call.
        handler.removeCallbacks(scanTimeoutRunnable);
        if (!immediate && now >= scanStartTime + 1000 * 10) {
            setScanning(false);
            updateDeviceList(null);
        } else {
            // Only an immediate start resets the window; timed repeats keep the original start so
            // the 10-second limit holds.
            if (immediate) {
                scanStartTime = now;
            }
            handler.postDelayed(scanTimeoutRunnable, 5000);
            EventBus.post(scanRequest);
        }
    }

    private void setScanning(boolean scanning) {
        // Equal values return early, so a second setScanning(true) neither restarts the scan nor
        // rebuilds the dialog.
        if (this.scanning != scanning) {
            this.scanning = scanning;
            if (this.scanning) {
                // setContentView replaces the dialog's whole content, so every view is looked up
                // again in the new layout through findViewById3.
                scanDialog.setContentView(R.layout.dialog_home_scan_anim);
                ImageView loading = (ImageView) findViewById3(R.id.ivLoading);
                LoadingDrawable scanAnim = LoadingDrawable.wrap(loading.getDrawable());
                loading.setImageDrawable(scanAnim);
                scanAnim.start();
                // Starting a scan resets the 10-second window; the refresh button reaches this
                // path by calling setScanning(true).
                scheduleScan(true);
            } else {
                scanDialog.setContentView(R.layout.dialog_home_scan_list);
                ((TextView) findViewById3(R.id.btnRefresh)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setScanning(true);
                    }
                });
                // The list and its empty view come from the new layout; the empty view shows
                // whenever the adapter has no devices.
                AbsListView list = (AbsListView) findViewById3(android.R.id.list);
                list.setEmptyView(findViewById3(android.R.id.empty));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(HomeScanActivity.this, HomeAddDeviceActivity.class);
                        // Passes the chosen device's snapshot to HomeAddDeviceActivity. The
                        // dismiss that follows fires the dismiss listener, which finishes this
                        // activity.
                        intent.putExtra("device", deviceAdapter.getDevice(position).getSnapshot());
                        HomeScanActivity.this.startActivity(intent);
                        scanDialog.dismiss();
                    }
                });
                list.setAdapter(deviceAdapter);
                // The adapter keeps this list to use as the parent when it inflates rows.
                deviceAdapter.setListView(list);
                title = (TextView) findViewById3(R.id.tvTitle);
            }
        }
    }

    /**
     * Looks views up in the dialog's window rather than the activity's, because all of the scan UI
     * lives in the dialog.
     */
    private View findViewById3(int id) {
        return scanDialog.getWindow().findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtil.setTranslucentStatus(getWindow(), false);
        deviceAdapter = new ScanDeviceAdapter(this);
        handler = new Handler(Looper.getMainLooper());
        // Builds the bottom sheet with a cancel label, a dark background and white text; the text
        // size is converted from a pixel dimension with DensityUtil.
        scanDialog = BottomDialog.create(this, R.string.home_remote_cancel, getResources().getColor(R.color.window_background_color_dark_blue),
                DensityUtil.pxToSp(this, getResources().getDimension(R.dimen.home_remote_bottomDialog_text_size)), Color
                        .WHITE);
        // Any dismissal of the dialog ends the activity; on Lollipop and later
        // finishAfterTransition runs the exit transition first.
        scanDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    HomeScanActivity.this.finishAfterTransition();
                } else {
                    HomeScanActivity.this.finish();
                }
            }
        });
        scanDialog.show();

        // Registered before the first scan so that the first reply can be delivered.
        EventBus.register(this);

        setScanning(true);
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(this);
        // The listener is removed first so that this dismiss does not call finish on an activity
        // already being destroyed.
        scanDialog.setOnDismissListener(null);
        scanDialog.dismiss();
        super.onDestroy();
    }

    public void onEventMainThread(HomeGetScanListModelEvent event) {
        Log.SCAN.log("HomeScanActivity", "HomeGetScanListModelEvent event.devices" + event.devices);
        // Each reply pushes the timer 5 seconds further out, so steady replies delay the next
        // repeat request.
        handler.removeCallbacks(scanTimeoutRunnable);
        handler.postDelayed(scanTimeoutRunnable, 5000);
        updateDeviceList(event.devices);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // No timer runs while the activity is paused, so no scan requests are posted in the
        // background.
        handler.removeCallbacks(scanTimeoutRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a running scan gets its timer back. The start time is kept, so after a long pause
        // the next timeout stops the scan at once.
        if (scanning) {
            handler.removeCallbacks(scanTimeoutRunnable);
            handler.postDelayed(scanTimeoutRunnable, 5000);
        }
    }

    /**
     * Lists only scanned devices that DeviceManager does not already know and whose type is not
     * 256; each row is drawn according to the device type.
     */
    static class ScanDeviceAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final ArrayList<HomeDevice> devices;
        private AbsListView listView;

        ScanDeviceAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            devices = new ArrayList<>();
        }

        public HomeDevice getDevice(int position) {
            return devices.get(position);
        }

        public void setListView(AbsListView listView) {
            if (Log.ENABLED) {
                Log.LIST.log("HomeScanActivity", "setListView: " + listView);
            }
            this.listView = listView;
            notifyDataSetChanged();
        }

        /**
         * Replaces the whole list on each call, so a device missing from a later reply drops out
         * of the list.
         */
        public void setDeviceList(List<DeviceSnapshot> deviceSnapshots) {
            if (Log.ENABLED) {
                Log.LIST.log("HomeScanActivity", "setDeviceList: " + deviceSnapshots);
            }
            devices.clear();
            for (DeviceSnapshot deviceSnapshot : deviceSnapshots) {
                HomeDevice newDevice = HomeDevice.fromSnapshot(deviceSnapshot);
                // skip devices that are already added and routers
                if (DeviceManager.getInstance().findDevice(newDevice.getDeviceId()) == null && newDevice.getType() != 256) {
                    devices.add(newDevice);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return getDevice(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through an ItemViews holder kept in the view's tag. Each bind resets
         * the icon, button text and background, because a recycled row may still carry another
         * type's settings.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HomeDevice device = getDevice(position);
            if (device == null) {
                convertView = null;
            } else {
                ItemViews views;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_simple_two_line, listView, false);
                    views = new ItemViews(convertView, 1, 14);
                    views.title.setTextColor(Color.WHITE); // on the dark sheet
                    views.summary.setTextColor(Color.LTGRAY);
                    convertView.setTag(views);
                } else {
                    views = (ItemViews) convertView.getTag();
                }

                views.icon.setImageDrawable(null);
                views.button.setText(R.string.home_scan_add);
                views.button.setBackgroundResource(R.drawable.btn_add_device);
                Log.DEVICE.log("HomeScanActivity", "deviceType: " + device.getType() + "|deviceName: " + device
                        .getDeviceModel());
                // Types 512, 768 and 1024 get an icon, and 1024 also shows the model as its
                // summary when one is present. Any other type gets no icon and no button
                // background, and its button shows the raw type number in place of the add label.
                switch (device.getType()) {
                    case 512:
                        views.summary.setVisibility(View.GONE);
                        views.icon.setImageResource(R.drawable.home_device_socket_hollow_highlight);
                        break;

                    case 768:
                        views.summary.setVisibility(View.GONE);
                        views.icon.setImageResource(R.drawable.home_device_bulb_hollow_highlight);
                        break;

                    case 1024:
                        if (device.getDeviceModel() == null) {
                            views.summary.setVisibility(View.GONE);
                        } else {
                            views.summary.setVisibility(View.VISIBLE);
                            views.summary.setText(device.getDeviceModel());
                        }
                        views.icon.setImageResource(R.drawable.home_device_infrared_hollow);
                        break;

                    default:
                        views.summary.setVisibility(View.GONE);
                        views.button.setBackground(null);
                        views.button.setText(String.valueOf(device.getType()));
                        break;
                }

                views.title.setText(device.getDisplayName());
            }
            return convertView;
        }
    }
}
