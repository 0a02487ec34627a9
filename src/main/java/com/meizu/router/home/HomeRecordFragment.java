/*
 * Lists the history rows from home_record_table and marks each one online or offline. The device
 * list passed to newInstance becomes a map by id when the fragment is created, and that map alone
 * decides the online status and whether a tap opens a detail page. Rows are read again on every
 * resume into a list that the adapter shows by position, so the adapter always reflects the latest
 * read.
 */
package com.meizu.router.home;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.database.DeviceUri;
import com.meizu.router.lib.device.HomeDevice.DeviceSnapshot;
import com.meizu.router.lib.net.DateUtil;
import com.meizu.router.lib.widget.TitleBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Usage history: the devices the user opened or switched, newest first, read from
 * "home_record_table". A device still in the list it was given shows as online and opens its
 * detail page; any other shows as offline.
 */
public class HomeRecordFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Rows in the order the cursor returned them; list positions are the adapter's item positions.
     */
    private final List<DeviceRecord> records = new ArrayList<>();
    /**
     * Snapshots by device id, filled once in onCreate. A device counts as online only while it is
     * in this map, and later changes to the live list do not reach it.
     */
    private final Map<String, DeviceSnapshot> devices = new HashMap<>();
    private RecordAdapter adapter;

    public static HomeRecordFragment newInstance(ArrayList<? extends Parcelable> deviceList) {
        HomeRecordFragment fragment = new HomeRecordFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("device_list", deviceList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing list leaves the map empty, so every row shows as offline.
        ArrayList<Parcelable> deviceList = getArguments().getParcelableArrayList("device_list");
        if (deviceList != null) {
            for (Parcelable p : deviceList) {
                // Items that are not DeviceSnapshot are skipped.
                if (p instanceof DeviceSnapshot) {
                    // If an id appears twice, the later snapshot replaces the earlier one.
                    devices.put(((DeviceSnapshot) p).deviceId, (DeviceSnapshot) p);
                }
            }
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_record, container, false);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        ListView listView = (ListView) view.findViewById(R.id.recordListView);
        // When there are no records, the list shows the empty view instead.
        listView.setEmptyView(view.findViewById(R.id.recordEmptyView));
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleBarLayout titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setTitleBackground(192);
            titleBar.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
            titleBar.setTitleText(getString(R.string.home_record_title));
            titleBar.setTitleEndButtonVisibility(View.GONE);
        }
        // Reloading on each resume picks up history written by the detail pages while this page
        // was hidden.
        loadRecords();
        adapter.notifyDataSetChanged();
    }

    /** Same columns as HistoryRecorder writes; the table gives rows newest first. */
    private void loadRecords() {
        records.clear();
        // No projection, filter or sort order is passed, so every column and every row comes back
        // in the order the provider returns them.
        Cursor cursor = getActivity().getContentResolver().query(DeviceUri.getTableUri("home_record_table"),
                null, null, null, null);
        // A null cursor leaves the list empty, because it was cleared just above.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                // Columns are looked up by name; switchOn is not read and stays false.
                records.add(new DeviceRecord(cursor.getString(cursor.getColumnIndex("device_id")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("mac")),
                        cursor.getInt(cursor.getColumnIndex("type")),
                        cursor.getLong(cursor.getColumnIndex("time"))));
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceRecord record = records.get(position);
        // Tapping an offline row does nothing.
        if (devices.containsKey(record.getDeviceId())) {
            Intent intent = new Intent(getActivity(), HomeDetailActivity.class);
            intent.putExtra("device_id", record.getDeviceId());
            // The stored type goes along with the id, so the detail page gets both.
            intent.putExtra("device_type", record.getType());
            startActivity(intent);
        }
    }

    private class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, because rows have no stable key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reused row views are rebound in full below, so no state from an earlier row remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_record, parent, false);
            }
            DeviceRecord record = records.get(position);
            boolean online = devices.containsKey(record.getDeviceId());
            ImageView icon = (ImageView) convertView.findViewById(R.id.recordIconView);
            TextView name = (TextView) convertView.findViewById(R.id.recordNameView);
            TextView time = (TextView) convertView.findViewById(R.id.recordTimeView);
            // Type 768 gets the bulb icon and every other type the socket icon, each in gray when
            // offline.
            if (record.getType() == 768) {
                icon.setImageResource(online ? R.drawable.home_device_bulb : R.drawable.home_device_bulb_gray);
            } else {
                icon.setImageResource(online ? R.drawable.home_device_socket : R.drawable.home_device_socket_gray);
            }
            // A row with no name shows its MAC address instead.
            name.setText(TextUtils.isEmpty(record.getName()) ? record.getMac() : record.getName());
            name.setTextColor(getResources().getColor(online ? R.color.home_record_title_online_color
                    : R.color.home_record_time_color));
            CharSequence when = DateUtil.formatDateTime(getActivity(), record.getTime());
            // Offline rows wrap the formatted time in the offline string; online rows show the
            // time alone.
            time.setText(online ? when : getString(R.string.home_record_offline, when));
            return convertView;
        }
    }
}
