/*
 * Shows one router's details as an expandable list with three groups: general information, WAN and
 * WLAN. The fragment gets its device through newInstance, builds the list view and adapter in
 * onViewCreated, and on each onStart looks the device up again by id in RouterClient. It then
 * rebuilds the static infoGroups map, which the inner adapter reads by position. Groups and rows
 * appear in the sorted order of their integer keys, not in the order they were added. Any group
 * that collapses is expanded again, so all groups stay open.
 */
package com.meizu.router.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.widget.PinnedHeaderExpandableListView;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.lib.wifi.RouterClient;

public class RouterInfoFragment extends BaseFragment implements ExpandableListView.OnGroupCollapseListener {


    /**
     * Static, so every instance of this fragment shares it, and each load clears it first. Outer
     * keys identify groups and inner keys identify rows. SparseArray keeps keys sorted, so
     * positions follow key order rather than insertion order.
     */
    private static final SparseArray<SparseArray<InfoItem>> infoGroups = new SparseArray<SparseArray<InfoItem>>(1);
    private PinnedHeaderExpandableListView listView;
    private InfoAdapter adapter;
    /**
     * Must be set before onStart, because loadRouterInfo reads its device id. It is replaced by
     * the copy from RouterClient whenever one is found.
     */
    private RouterDevice routerInfo;

    /**
     * Clears the data and notifies the adapter before the lookup, so if RouterClient has no router
     * for this id the list stays empty instead of showing stale rows. Otherwise each field becomes
     * a row only when its text is non-empty. The adapter is then refreshed and the groups are
     * expanded so that the new groups open.
     */
    private void loadRouterInfo() {
        infoGroups.clear();
        adapter.notifyDataSetChanged();
        final RouterDevice latest = RouterClient.getInstance().getRouter(routerInfo.getDeviceId());
        if (latest != null) {
            routerInfo = latest;
            SparseArray<InfoItem> sparsGroups = new SparseArray<InfoItem>(4);
            if (!TextUtils.isEmpty(routerInfo.getDisplayName())) {
                sparsGroups.put(0xFACE0000, new InfoItem(R.string.router_info_name, routerInfo.getDisplayName()));
            }
            if (!TextUtils.isEmpty(routerInfo.getModeLabel(getHostContext()))) {
                sparsGroups.put(0xFACE0001, new InfoItem(R.string.router_info_mode, routerInfo.getModeLabel(getHostContext())));
            }
            // The serial number uses key 0xFACE0003 and the firmware version uses 0xFACE0002.
            // After sorting, the firmware version is therefore shown above the serial number, even
            // though the serial number is added first.
            if (!TextUtils.isEmpty(routerInfo.getSn())) {
                sparsGroups.put(0xFACE0003, new InfoItem(R.string.router_info_sn, routerInfo.getSn()));
            }
            if (!TextUtils.isEmpty(routerInfo.getFirmwareVersion())) {
                sparsGroups.put(0xFACE0002, new InfoItem(R.string.router_info_firmware_version_code, routerInfo.getFirmwareVersion()));
            }
            
            SparseArray<InfoItem> sparsWan = new SparseArray<InfoItem>(2);
            if (!TextUtils.isEmpty(routerInfo.getWanTypeLabel(getHostContext()))) {
                sparsWan.put(0xFACE0004, new InfoItem(R.string.router_info_wan_type, routerInfo.getWanTypeLabel(getHostContext())));
            }
            if (!TextUtils.isEmpty(routerInfo.getIp())) {
                sparsWan.put(0xFACE0005, new InfoItem(R.string.router_info_lan_ip, routerInfo.getIp()));
            }
            
            SparseArray<InfoItem> sparsWlan = new SparseArray<InfoItem>(4);
            if (!TextUtils.isEmpty(routerInfo.getSsid2g())) {
                sparsWlan.put(0xFACE0006, new InfoItem(R.string.router_info_ssid1, routerInfo.getSsid2g()));
            }
            if (!TextUtils.isEmpty(routerInfo.getMac2g())) {
                sparsWlan.put(0xFACE0007, new InfoItem(R.string.router_info_mac1, routerInfo.getMac2g()));
            }
            // For the R13S model the 5g SSID and MAC are left out even when present, so its WLAN
            // group has at most two rows instead of four.
            if (!"R13S".equals(routerInfo.getDeviceModel())){
                if (!TextUtils.isEmpty(routerInfo.getSsid5g())) {
                    sparsWlan.put(0xFACE0008, new InfoItem(R.string.router_info_ssid2, routerInfo.getSsid5g()));
                }
                if (!TextUtils.isEmpty(routerInfo.getMac5g())) {
                    sparsWlan.put(0xFACE0009, new InfoItem(R.string.router_info_mac2, routerInfo.getMac5g()));
                }
            }
            // All three keys are negative as ints but differ only in the low bits, so they sort as
            // general, WAN, WLAN. A group whose inner array is empty still appears, with zero
            // children.
            infoGroups.put(0xCAFE0000, sparsGroups);
            infoGroups.put(0xCAFE0001, sparsWan);
            infoGroups.put(0xCAFE0002, sparsWlan);
            adapter.notifyDataSetChanged();
            listView.expandAll();
        }
    }

    /**
     * This is the only place routerInfo is assigned, and onStart depends on it.
     */
    public static RouterInfoFragment newInstance(RouterDevice routerInfo) {
        final RouterInfoFragment fragment = new RouterInfoFragment();
        fragment.routerInfo = routerInfo;
        return fragment;
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_router_info, container, false);
    }

    @Override
    public void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
        // The list view and adapter must exist before onStart, since loadRouterInfo uses both.
        listView = (PinnedHeaderExpandableListView) rootView.findViewById(R.id.expandableList);
        adapter = new InfoAdapter(getHostContext());
        listView.setAdapter(adapter);
        listView.setOnGroupCollapseListener(this);
        listView.expandAll();
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOptionsMenuEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleBarLayout titlebar = getTitleBar();
        titlebar.setTitleBackground(64);
        titlebar.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titlebar.setTitleText(getHostResources().getString(R.string.settings_router_info));
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the fragment reloads the latest copy held by
        // RouterClient.
        loadRouterInfo();
    }

    // Groups stay expanded: a collapsed group is expanded again right away.
    @Override
    public void onGroupCollapse(int groupPosition) {
        listView.expandGroup(groupPosition);
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    private class InfoAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;

        public InfoAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Position-based lookup is valid only while infoGroups matches what the adapter was last
         * notified about.
         */
        public SparseArray<InfoItem> getGroupItems(int groupPosition) {
            return infoGroups.valueAt(groupPosition);
        }

        public InfoItem getItem(int groupPosition, int childPosition) {
            return infoGroups.valueAt(groupPosition).valueAt(childPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getItem(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Returns the row's 0xFACE key. These keys are distinct across all rows, which
            // supports the stable-id promise in hasStableIds.
            return infoGroups.valueAt(groupPosition).keyAt(childPosition);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A layout is inflated and a holder tagged onto it only when no old
            // view is passed in; otherwise the existing holder is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.router_info_list_item, parent, false);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.contentView = (TextView) convertView.findViewById(R.id.content);
                holder.infoView = (LinearLayout) convertView.findViewById(R.id.infoView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            InfoItem item = getItem(groupPosition, childPosition);
            holder.titleView.setText(item.titleRes);
            holder.contentView.setText(item.content);

            
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return infoGroups.valueAt(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupItems(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return infoGroups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are the 0xCAFE keys, which stay the same across reloads.
            return infoGroups.keyAt(groupPosition);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Every group header uses the same layout and receives no bound data, so this adapter
            // does not set any group-specific text.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.group_setings, parent, false);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }


    private static class ViewHolder {
        TextView titleView;
        TextView contentView;
        LinearLayout infoView;
    }

    /**
     * One list row, holding a string resource id for the label and the text value to display.
     */
    private static class InfoItem {
        final int titleRes;
        final String content;

        InfoItem(int titleRes, String content) {
            this.titleRes = titleRes;
            this.content = content;
        }
    }
}
