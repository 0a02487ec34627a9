/*
 * Shows the home page's devices in an expandable list, with one group for each device type that
 * has at least one device and whose category level suits the build channel. Device data lives in
 * DeviceManager. onResume and each HomeGetDeviceListModelEvent update it and call refreshGroups,
 * which rebuilds the groups, switches between the list and the empty-tips layout, and re-expands
 * open groups. Tapping a child's action button sends a switch request over EventBus, records the
 * device in pendingDeviceId and pendingStates, and arms a 10-second timeout. While a device id is
 * pending, the action buttons of all bound rows are disabled; the timeout or two HomeErrorEvent
 * codes clear it.
 */
package com.meizu.router.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.meizu.meijia.R;
import com.meizu.router.lib.base.AppContext;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.constant.BuildChannel;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.device.SensorDevice;
import com.meizu.router.lib.event.HomeErrorEvent;
import com.meizu.router.lib.event.HomeGetDeviceListCtrlEvent;
import com.meizu.router.lib.event.HomeGetDeviceListModelEvent;
import com.meizu.router.lib.event.EmptyStartEvent;
import com.meizu.router.lib.event.TripleTextCtrlEvent;
import com.meizu.router.lib.event.IRRemoveDeviceCtrlEvent;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.widget.ItemViews;
import com.meizu.router.lib.widget.PinnedHeaderExpandableListView;
import com.meizu.router.main.MainApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is itself the listener for child clicks, group clicks, group collapses and long
 * clicks, all registered on the list in onContentViewCreated.
 */
public class HomeFragment2 extends BaseFragment implements
        AdapterView.OnItemLongClickListener,
        ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnGroupCollapseListener {

    /**
     * The order of this table is the order of groups on screen, because refreshGroups walks it
     * front to back. Each entry pairs a type id with a title string and three icons: the first
     * icon goes on a collapsed group header, the second on a child that reads as on, and the third
     * on a child that reads as off.
     */
    private static final DeviceType[] deviceTypes = {
            new DeviceType(
                    512,
                    R.string.device_title_outlet,
                    R.drawable.home_device_socket_hollow_highlight,
                    R.drawable.home_device_socket_solid_highlight,
                    R.drawable.home_device_socket_solid_dark),
            new DeviceType(
                    768,
                    R.string.device_title_bulb,
                    R.drawable.home_device_bulb_hollow_highlight,
                    R.drawable.home_device_bulb_solid_highlight,
                    R.drawable.home_device_bulb_solid_dark),
            new DeviceType(
                    1280,
                    R.string.device_title_door_sensor,
                    R.drawable.icon_door_sensor_on, R.drawable.icon_door_sensor_on,
                    R.drawable.icon_door_sensor_off),
            new DeviceType(
                    1024,
                    R.string.device_title_irc,
                    R.drawable.home_device_infrared_hollow,
                    R.drawable.home_device_infrared_solid_highlight,
                    R.drawable.home_device_infrared_solid_dark),
            new DeviceType(
                    256,
                    R.string.device_name_router,
                    R.drawable.home_device_router_hollow,
                    R.drawable.home_device_router_solid_highlight,
                    R.drawable.home_device_router_solid_dark)};
    protected PinnedHeaderExpandableListView expandableListView;
    /**
     * Created once in onCreate and shared by the list view, the timeout handler and the event
     * handlers, which all call notifyDataSetChanged or refreshGroups on it.
     */
    protected HomeFragment2.DeviceAdapter adapter;
    private AnimationDrawable loadingAnimation;
    private LinearLayout tipsLayout;
    /**
     * Empty or null means no switch is in flight. A non-empty value disables every action button
     * at the next bind, and only the click listener sets it, and only while it is empty.
     */
    private String pendingDeviceId; // 正在执行开关操作的deviceId
    /**
     * Maps a device id to the on/off state the user requested. While the device's reported state
     * differs, getChildView shows the requested one instead. Entries are dropped on timeout, on
     * one error code, or once the report matches.
     */
    private HashMap<String, Boolean> pendingStates = new HashMap<>();

    // Drops the pending switch state when no answer came in time
    private Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Clears any other queued timeout with the same what, so a single pending switch ends
            // with one reset.
            timeoutHandler.removeMessages(352592385);
            if (pendingStates != null && adapter != null) {
                // If pendingDeviceId is already null this removes nothing, since HashMap treats
                // null as an ordinary absent key.
                pendingStates.remove(pendingDeviceId);
                pendingDeviceId = null;
                // Rebinding makes the row fall back to the device's reported state and re-enables
                // every action button.
                adapter.notifyDataSetChanged();
            }

            // Returning true tells the Handler the message was fully handled.
            return true;
        }
    });

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the caller attaches the returned view.
        return inflater.inflate(R.layout.fragment_main_home_left, container, false);
    }

    @Override
    public void onContentViewCreated(View rootView) {
        super.onContentViewCreated(rootView);
        expandableListView = (PinnedHeaderExpandableListView) rootView.findViewById(R.id.homeExpandableList);
        // Relies on adapter having been built in onCreate, which the fragment lifecycle runs
        // before the view is created.
        expandableListView.setAdapter(adapter);
        expandableListView.setOnChildClickListener(this);
        expandableListView.setOnGroupClickListener(this);
        expandableListView.setOnGroupCollapseListener(this);
        expandableListView.setOnItemLongClickListener(this);

        tipsLayout = (LinearLayout) rootView.findViewById(R.id.tipsLayout);
        TextView textView = (TextView) rootView.findViewById(R.id.tipsTextView);
        // This text is shown through tipsLayout whenever refreshGroups finds no group to list.
        textView.setText(getString(R.string.home_device_without_add));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Built from the activity, so the child-row inflater is tied to that activity's context.
        adapter = new DeviceAdapter(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // This first shows the devices DeviceManager already holds, then posts a request for a
        // fresh list. DeviceManager first takes the list posted while no page was listening.
        HomeGetDeviceListModelEvent last = EventBus.getSticky(HomeGetDeviceListModelEvent.class);
        if (last != null) DeviceManager.getInstance().updateDevices(last.devices);
        adapter.refreshGroups();
        // The reply arrives as a HomeGetDeviceListModelEvent, handled further down, which
        // refreshes the groups only when DeviceManager reports the update with true.
        EventBus.post(new HomeGetDeviceListCtrlEvent(null));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The devices of one type that this page lists. CommonDevicesFragment keeps the followed ones.
     */
    protected List<HomeDevice> getDevices(int typeId) {
        // Both refreshGroups and the adapter's child lookups go through this method, so overriding
        // it changes which groups appear as well as what they hold.
        return DeviceManager.getInstance().getDevices(typeId);
    }

    View.OnClickListener scanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the scan screen on top of the hosting activity.
            Intent intent = new Intent(getActivity(), HomeScanActivity.class);
            startActivity(intent);
        }
    };


    /**
     * A plain value holder with no equals override. refreshGroups can still compare group lists
     * with List.equals because both lists hold only the shared instances from deviceTypes, so
     * element identity decides equality.
     */
    static final class DeviceType {
        final int typeId;
        final int titleRes;
        final int onlineIconRes;
        final int offIconRes;
        final int dimIconRes;

        DeviceType(int typeId, int titleRes, int onlineIconRes, int offIconRes, int dimIconRes) {
            this.typeId = typeId;
            this.titleRes = titleRes;
            this.onlineIconRes = onlineIconRes;
            this.offIconRes = offIconRes;
            this.dimIconRes = dimIconRes;
        }
    }

    /**
     * Groups are DeviceType entries, and children are read from getDevices on every call and never
     * cached, so counts and rows always reflect DeviceManager as it stands at bind time.
     */
    final class DeviceAdapter extends BaseExpandableListAdapter {
        private final LayoutInflater inflater;
        /**
         * A filtered subset of deviceTypes in table order. It starts empty, so the list shows
         * nothing until the first refreshGroups.
         */
        private final List<DeviceType> deviceGroups = new ArrayList<>(deviceTypes.length);

        public DeviceAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns the group's device list rather than its DeviceType.
            return getDevicesInGroup(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return deviceGroups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // The group id is the type id, which getChildView compares with 256 to pick the router
            // branch.
            return (long) deviceGroups.get(groupPosition).typeId;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = convertView;
            ItemViews holder;
            // Expanded and collapsed groups use different layouts
            if (view == null || isExpanded != (Boolean) view.getTag(R.id.listTagExpanded)) {
                if (isExpanded) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_home_group_expanded, parent, false);
                    view.setTag(R.id.listTagExpanded, true);
                } else {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_home_group_folder, parent, false);
                    view.setTag(R.id.listTagExpanded, false);
                }
            }

            // The holder is cached on the view under its own key. A freshly inflated view has
            // none, so one is built and stored once per view.
            holder = (ItemViews) view.getTag(R.id.listTagHolder);
            if (holder == null) {
                holder = new ItemViews(view, 3, 15);
                view.setTag(R.id.listTagHolder, holder);
            }

            int count = getChildrenCount(groupPosition);
            final DeviceType group = deviceGroups.get(groupPosition);

            if (isExpanded) {
                // The count is passed as a format argument; with 2 devices the argument is "| 2".
                holder.title.setText(getString(group.titleRes, "| " + count));
                holder.icon.setVisibility(View.GONE);
                holder.summary.setVisibility(View.GONE);
                holder.arrow.setImageResource(R.drawable.ic_arrow_up);
                // refreshGroups adds only non-empty groups, so the empty view appears only if the
                // list shrank to zero after the last refresh.
                if (count > 0) {
                    holder.emptyView.setVisibility(View.GONE);
                } else {
                    holder.emptyView.setVisibility(View.VISIBLE);
                }

            } else {
                // The collapsed header adds a suffix, so with 3 devices the argument becomes "|
                // 3台设备".
                holder.title.setText(getString(group.titleRes, "| " + count + "台设备"));
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(group.onlineIconRes);
                holder.arrow.setImageResource(R.drawable.ic_arrow_down);
                holder.emptyView.setVisibility(View.GONE);
                holder.summary.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are not stable because child ids are derived from positions, not from devices.
            return false;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getDevicesInGroup(groupPosition).size();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getDeviceAt(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Packs the group into the high bits and the child into the low 16 bits; group 2,
            // child 3 gives 2 << 16 | 3 = 131075.
            return groupPosition << 16 | childPosition;
        }

        @Override
        public final View getChildView(final int groupPosition, final int childPosition,
                                       boolean isLastChild, View convertView, ViewGroup parent) {
            View v;
            ItemViews holder;

            // Child views keep their holder as the default tag, while group views use keyed tags.
            if (convertView == null) {
                v = inflater.inflate(R.layout.list_item_home_line, parent, false);
                holder = new ItemViews(v, 9, 14);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ItemViews) v.getTag();
            }

            boolean isOn = false;
            final HomeDevice device = getDeviceAt(groupPosition, childPosition);
            // getDeviceAt returns null for an out-of-range child; the recycled view is then
            // returned without being rebound.
            if (device != null) {
                // Rows in the type-256 group are cast to RouterDevice to get a display name; other
                // rows use the plain name.
                boolean isRouter = (int) getGroupId(groupPosition) == 256;
                String deviceName = (int) getGroupId(groupPosition) == 256 ? ((RouterDevice) device).getDisplayName() : device.getName();
                // With no name, a type-1024 device shows the default remote label and also sends a
                // TripleTextCtrlEvent setting "name" to that label for its first address. Any
                // other device shows its first address.
                if (TextUtils.isEmpty(deviceName)) {
                    if (1024 == device.getType()) {
                        holder.title.setText(getString(R.string.home_meizu_remote));
                        EventBus.send(new TripleTextCtrlEvent(device.getFirstAddress(), "name", getString(R.string.home_meizu_remote)));
                    } else {
                        holder.title.setText(device.getFirstAddress());
                    }
                } else {
                    holder.title.setText(deviceName);
                }

                // The on state is worked out per kind: routers and type 1024 from bits of the high
                // flags, type 1280 from the door not being closed, and everything else from the
                // "switch" attribute. Boolean.parseBoolean reads a missing value or any text other
                // than "true" as off.
                if (isRouter) {
                    isOn = (device.getHighFlags() & 0x60000) != 0;
                } else if (1024 == device.getType()) {
                    isOn = (device.getHighFlags() & 0x480000) != 0;
                } else if (1280 == device.getType()) {
                    isOn = !((SensorDevice) device).isDoorClosed();
                } else {
                    isOn = Boolean.parseBoolean(device.getAttr("switch"));
                }

                // Resets the progress icon because a recycled row may still carry another row's
                // spinner.
                holder.progressIcon.setImageResource(R.drawable.home_device_waiting);
                holder.progressIcon.clearAnimation();
                holder.progressIcon.setVisibility(View.GONE);

                // Show the requested state until the device reports it
                if (device.getType() != 1024 && pendingStates.containsKey(device.getDeviceId())) {
                    // Example: a device reports on and the user asked for off, so the map holds
                    // false. true differs from false, so the row shows off. When the device
                    // reports false the entry is removed and the row follows the report again.
                    if (pendingStates.get(device.getDeviceId()) == isOn) {
                        pendingStates.remove(device.getDeviceId());
                    } else {
                        isOn = !isOn;
                    }
                }

                // Filled only for type 1280 and passed as a format argument into the opened and
                // closed summaries.
                String batteryWarn = null;
                if (1280 == device.getType()) {
                    if (((SensorDevice) device).isBatteryLow()) {
                        batteryWarn = getString(R.string.home_door_sensor_battery_low);
                    } else {
                        batteryWarn = getString(R.string.home_door_sensor_battery_full);
                    }
                }
                // A device that reads as on gets the close button and the group's second icon; one
                // that reads as off gets the open button and the third icon.
                if (isOn) {
                    holder.actionButton.setBackgroundResource(R.drawable.btn_off);
                    holder.actionButton.setText((CharSequence) getString(R.string.home_device_close));
                    holder.actionButton.setTextColor(getResources().getColor(R.color.home_text_color_orage));

                    if (isRouter) {
                        holder.summary.setText(getString(R.string.main_router_online));
                    } else if (1280 == device.getType()) {
                        holder.summary.setText(getString(R.string.home_door_sensor_opened, batteryWarn));
                    } else {
                        holder.summary.setText(getString(R.string.home_device_opened));
                    }

                    holder.icon.setImageResource(deviceGroups.get(groupPosition).offIconRes);
                } else {
                    holder.actionButton.setBackgroundResource(R.drawable.btn_on);
                    holder.actionButton.setText(getString(R.string.home_device_open));
                    holder.actionButton.setTextColor(getResources().getColor(android.R.color.white));
                    holder.summary.setTextColor(getResources().getColor(R.color.list_item_text_color_bottom));

                    if (isRouter) {
                        holder.summary.setText(getString(R.string.main_router_offline));
                    } else if (1280 == device.getType()) {
                        holder.summary.setText(getString(R.string.home_door_sensor_closed, batteryWarn));
                    } else {
                        holder.summary.setText(getString(R.string.home_device_closed));
                    }

                    holder.icon.setImageResource(deviceGroups.get(groupPosition).dimIconRes);
                }

                // These per-type overrides run after the on/off text. INVISIBLE keeps the button's
                // space in the row, while GONE on router rows removes it. Type 1024 replaces the
                // summary with the device id.
                if (1024 == device.getType()) {
                    holder.actionButton.setVisibility(View.INVISIBLE);
                    holder.summary.setText(device.getDeviceId());
                } else if (1280 == device.getType()) {
                    holder.actionButton.setVisibility(View.INVISIBLE);
                    // For type 1280 an empty name or that default name literal falls back to the
                    // first address.
                    if (TextUtils.isEmpty(deviceName) || TextUtils.equals(deviceName, "Meizu_guard")) {
                        holder.title.setText(device.getFirstAddress());
                    } else {
                        holder.title.setText(deviceName);
                    }
                } else if (isRouter) {
                    holder.actionButton.setVisibility(View.GONE);
                } else {
                    holder.actionButton.setVisibility(View.VISIBLE);
                }

                // With no switch in flight, the button is enabled and its listener captures the
                // displayed state, so a click always asks for the opposite of what the row shows.
                if (TextUtils.isEmpty(pendingDeviceId)) {
                    holder.actionButton.setEnabled(true);
                    final boolean state = isOn;
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Checked again on click because another row's click may have set a
                            // pending id before this row was rebound.
                            if (TextUtils.isEmpty(pendingDeviceId)) {
                                pendingDeviceId = device.getDeviceId();
                                timeoutHandler.removeMessages(352592385);
                                // Arms a 10000 ms timeout and drops any earlier one, so the most
                                // recent switch controls when the pending state is cleared.
                                timeoutHandler.sendEmptyMessageDelayed(352592385, 10000);
                                // Sends the negated state: a row shown as on sends "false".
                                EventBus.send(new TripleTextCtrlEvent(device.getDeviceId(), "switch", String.valueOf(!state)));

                                // Stores the requested state so rebinds show it before the device
                                // confirms it.
                                pendingStates.put(pendingDeviceId, !state);

                                // Also writes a history record stamped with the current time.
                                HistoryRecorder.record(new DeviceRecord(device.getDeviceId(), device.getName(), device.getFirstAddress(),
                                        device.getType(), System.currentTimeMillis()), getActivity());
                                // Rebinding disables all buttons and shows the spinner on this
                                // row.
                                notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    // Only the pending device's row gets the spinner. Here isOn already holds the
                    // requested state, so switching on shows the opening text.
                    if (TextUtils.equals(pendingDeviceId, device.getDeviceId())) {
                        holder.progressIcon.setVisibility(View.VISIBLE);
                        holder.progressIcon.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_animation));
                        if (isOn) {
                            holder.summary.setText(getString(R.string.home_device_opening_state));
                        } else {
                            holder.summary.setText(getString(R.string.home_device_closing_state));
                        }
                    }
                    // While any switch is pending, every bound row's button is disabled, not just
                    // the pending one.
                    holder.actionButton.setEnabled(false);
                }

                // Type-1024 devices at or below the -90 threshold lose the button and show a
                // warning icon; onChildClick uses the same threshold to show a hint instead of the
                // detail screen.
                if (1024 == device.getType() && device.getIrRssi() <= -90) {
                    holder.actionButton.setVisibility(View.GONE);
                    holder.warnIcon.setVisibility(View.VISIBLE);
                    holder.warnIcon.setImageResource(R.drawable.home_remote_rssi_warn);
                } else {
                    holder.warnIcon.setVisibility(View.GONE);
                }

                // Debug info is appended to the summary already set above, and only in debug
                // builds on the alpha channel.
                if (Log.DEBUG && AppContext.getInstance().getChannel() == BuildChannel.ALPHA) {
                    String debugInfo = device.getDebugInfo();
                    if (!TextUtils.isEmpty(debugInfo)) {
                        holder.summary.append(" - " + debugInfo);
                    }
                }
            }

            return v;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public List<HomeDevice> getDevicesInGroup(int groupPosition) {
            List<HomeDevice> list;
            // A group position outside deviceGroups throws from ArrayList.get before the null
            // check runs.
            DeviceType group = deviceGroups.get(groupPosition);
            if (group == null) {
                list = ImmutableList.of();
            } else {
                list = getDevices(group.typeId);
            }

            return list;
        }

        public HomeDevice getDeviceAt(int groupPosition, int childPosition) {
            HomeDevice device = null;
            List<HomeDevice> list = getDevicesInGroup(groupPosition);
            // An out-of-range child is logged and yields null; getChildView and onItemLongClick
            // both check for that.
            if (childPosition >= 0 && childPosition < list.size()) {
                device = list.get(childPosition);
            } else {
                Log.errorLogger.error("HomeMainFragment", "getChild: Unknown child at " + childPosition);
            }
            return device;
        }

        /**
         * Returns true when at least one group is listed. It must run after onContentViewCreated,
         * because it uses expandableListView and tipsLayout.
         */
        public boolean refreshGroups() {
            boolean hasDevice = false;
            // Keeps a copy of the old groups so the change check below can compare them.
            List<DeviceType> oldGroups = new ArrayList<>(deviceGroups);
            deviceGroups.clear();
            BuildChannel channel = MainApp.getInstance().getChannel();
            for (DeviceType g : deviceTypes) {
                // A type is listed only when the channel's level is not above its category's level
                // and it currently has at least one device.
                if (channel.level <= HomeDevice.categoryOf(g.typeId).level) {
                    if (!getDevices(g.typeId).isEmpty()) {
                        deviceGroups.add(g);
                    }
                }
            }
            // While a switch is pending, the change is announced here only if the group list
            // changed. Otherwise a later timeout, error or click rebind picks it up.
            if (TextUtils.isEmpty(pendingDeviceId) || !oldGroups.equals(deviceGroups)) {
                notifyDataSetChanged();
            }
            int groupCount = deviceGroups.size();

            // Re-expand open groups so their children are rebuilt
            for (int i = 0; i < groupCount; i++) {
                if (expandableListView.isGroupExpanded(i)) {
                    expandableListView.collapseGroup(i);
                    expandableListView.expandGroup(i, false);
                }
            }

            // With no groups, the tips layout replaces the list.
            if (groupCount == 0) {
                tipsLayout.setVisibility(View.VISIBLE);
                expandableListView.setVisibility(View.GONE);
            } else {
                tipsLayout.setVisibility(View.GONE);
                expandableListView.setVisibility(View.VISIBLE);
                hasDevice = true;
            }

            return hasDevice;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (Log.DEBUG) {
            Log.debugLogger.debug("HomeMainFragment", "onChildClick: groupPos="
                    + groupPosition + " childPos=" + childPosition + " id=" + id);
        }

        boolean handled = false;
        // Reads the live list; the click counts as handled only when the group has devices.
        List<HomeDevice> devices = adapter.getDevicesInGroup(groupPosition);
        if (devices != null && !devices.isEmpty()) {
            handled = true;
            HomeDevice device = devices.get(childPosition);
            // A type-256 device with that flag bit set and no "password" attribute opens the login
            // screen with its snapshot. FLAG_ACTIVITY_NO_HISTORY keeps that screen out of the back
            // stack once the user leaves it.
            if (256 == device.getType() &&
                    (device.getHighFlags() & 0x20000) != 0
                    && TextUtils.isEmpty(device.getAttr("password"))) {
                // not logged in
                Intent intent = new Intent(getActivity(), RouterLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra("device", device.getSnapshot());
                startActivity(intent);
            } else if (1024 == device.getType() && device.getIrRssi() <= -90) {
                DialogUtil.showHint(getActivity(), R.drawable.home_remote_signal_warn_icon,
                        getString(R.string.home_remote_rssi_signal_weak_hint));
            } else {
                // Every other device opens the detail screen, identified by id and type.
                Intent intent = new Intent(getActivity(), HomeDetailActivity.class);
                intent.putExtra("device_id", device.getDeviceId());
                intent.putExtra("device_type", device.getType());
                startActivity(intent);
            }
        }

        return handled;
    }

    /**
     * Errors on "switch" or "brightness" cancel the pending timeout. Both listed codes clear
     * pendingDeviceId, which re-enables the buttons. Only the second code also drops the requested
     * state, so with the first code the row keeps showing the requested state until the device
     * reports it.
     */
    public void onEventMainThread(HomeErrorEvent event) {
        if (Log.DEBUG) {
            Log.debugLogger.debug("HomeMainFragment", "HomeErrorEvent: " + event);
        }
        if (Objects.equal(event.attribute, "switch") || Objects.equal(event.attribute, "brightness")) {
            timeoutHandler.removeMessages(352592385);
        }
        if (event.code == 352658700 ||
                event.code == 352658701) {
            if (loadingAnimation != null) {
                loadingAnimation.stop();
                loadingAnimation = null;
            }
            if (event.code == 352658701) {
                pendingStates.remove(pendingDeviceId);
            }
            pendingDeviceId = null;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter is refreshed only when updateDevices returns true.
     */
    public void onEventMainThread(HomeGetDeviceListModelEvent event) {
        if (Log.DEBUG) {
            Log.debugLogger.debug("HomeMainFragment", "onEvent: " + event);
        }

        DeviceManager deviceManager = DeviceManager.getInstance();
        if (deviceManager.updateDevices(event.devices)) {
            adapter.refreshGroups();
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (Log.DEBUG) {
            Log.debugLogger.debug("HomeMainFragment",
                    "onGroupClick: pos=" + groupPosition + " id=" + id);
        }

        // Returning false lets the list do its own expand and collapse.
        return false;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        if (Log.DEBUG) {
            Log.debugLogger.debug("HomeMainFragment",
                    "onGroupCollapse: groupPosition=" + groupPosition);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only child rows react; a long press on a group header does nothing.
        if (ExpandableListView.getPackedPositionType(id) ==
                ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            ExpandableListView elv = (ExpandableListView) parent;
            // Turns the flat list position into a packed group and child pair.
            long pos = elv.getExpandableListPosition(position);
            final int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
            int child = ExpandableListView.getPackedPositionChild(pos);
            final HomeDevice device = adapter.getDeviceAt(groupPosition, child);

            // Only type-1024 devices offer removal, after the user confirms a dialog.
            if (device != null && device.getType() == 1024) {
                DialogUtil.showDialog(getActivity(), null,
                        getString(R.string.home_remote_unbind_device_content),
                        null,
                        getString(R.string.home_remote_delete),
                        new DialogUtil.DialogListener() {
                            @Override
                            public void onConfirm(View v) {
                                // Sends the removal event, then drops the device's follow entry
                                // (posting EmptyStartEvent only in that case) and its history
                                // record if either exists.
                                EventBus.send(new IRRemoveDeviceCtrlEvent(device.getDeviceId()));
                                if (HomeFollowDb.isFollowed(device.getDeviceId(), HomeFragment2.this.getActivity())) {
                                    HomeFollowDb.removeFollow(device.getDeviceId(), HomeFragment2.this.getActivity());
                                    EventBus.send(new EmptyStartEvent());
                                }
                                if (HistoryRecorder.hasRecord(device.getDeviceId(), HomeFragment2.this.getActivity())) {
                                    HistoryRecorder.removeRecord(device.getDeviceId(), HomeFragment2.this.getActivity());
                                }
                            }
                        });
            }
        }
        // Always returns false, so the long press is reported as not consumed.
        return false;
    }
}
