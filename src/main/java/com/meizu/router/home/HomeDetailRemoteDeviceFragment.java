/*
 * Shows the remotes attached to the current device as a list, opens a control screen when one is
 * tapped, and on long press switches to a delete mode with row checkboxes, a select-all title
 * button and a bottom delete bar. The list comes from DeviceManager's current device:
 * refreshDevices resolves each remote id through IrDataModel into DeviceAdapter's immutable list,
 * on resume and on device change. Selections live in the adapter's maps, filled by each row's
 * checkbox listener and read by removeSelectedDevices, which posts the reduced id list as an
 * event. The add button opens a type picker that starts HomeRemoteAddDeviceActivity.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.google.common.collect.ImmutableList;
import com.meizu.meijia.R;
import com.meizu.meijia.irc.DeviceType;
import com.meizu.meijia.irc.IRUtils;
import com.meizu.meijia.irc.IrDataModel;
import com.meizu.meijia.irc.RemoteDevice;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RemoteInfo;
import com.meizu.router.lib.event.EmptyRouterEvent;
import com.meizu.router.lib.event.EmptyStartEvent;
import com.meizu.router.lib.event.HomeRemoteTitleRenewCtrlEvent;
import com.meizu.router.lib.event.TripleTextCtrlEvent;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.BottomBarView;
import com.meizu.router.lib.widget.BottomDialog;
import com.meizu.router.lib.widget.ItemViews;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.remote.RemoteResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeDetailRemoteDeviceFragment extends RouterBaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Created in onViewCreated, so onDeviceChanged checks it for null, while onResume and the
     * click handlers assume it already exists.
     */
    private DeviceAdapter deviceAdapter;
    @Bind(R.id.remoteListView)
    ListView mListView;
    @Bind(R.id.remoteBottomBarView)
    BottomBarView mBottomBarView;
    @Bind(R.id.remoteBottomDeleteView)
    BottomBarView mBottomDeleteView;
    @Bind(R.id.remoteDelete)
    FrameLayout mBottomDeleteLayout;
    /**
     * Fragment-side edit flag: set on long press, cleared by cancel and delete. DeviceAdapter
     * keeps its own copy, which is kept in step through setEditMode.
     */
    private boolean editMode = false;
    /**
     * True means the title end button currently offers select-all, so the next tap selects every
     * row; it flips on each tap and is reset to true whenever edit mode is entered.
     */
    private boolean allSelected = true;

    /**
     * Adding a remote needs a current device that reports good signal; otherwise only a waiting
     * toast shows. The cast assumes the current device is a RemoteInfo.
     */
    private final View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RemoteInfo remoteInfo = (RemoteInfo) DeviceManager.getInstance().getCurrentDevice();
            if (remoteInfo != null && remoteInfo.isSignalGood()) {
                showBottomDialog();
            } else {
                ToastUtil.show(getContext(), getString(R.string.home_remote_connect_waiting), 0);
            }
        }
    };

    /**
     * Kept so that a tap while the dialog is still showing does not stack a second one; once
     * dismissed, the next tap builds a fresh dialog and adapter.
     */
    private Dialog bottomDialog;
    private RemoteTypeAdapter bottomAdapter;

    private void showBottomDialog() {
        if (bottomDialog == null || !bottomDialog.isShowing()) {
            // The cancel text is white on the dark blue window colour, and its size is the
            // dimension resource passed through dipToPx.
            bottomDialog = BottomDialog.create(getContext(), R.string.home_remote_cancel, getResources().getColor(R.color.window_background_color_dark_blue),
                    DensityUtil.dipToPx(getContext(), getResources().getDimension(R.dimen.home_remote_bottomDialog_text_size)), Color.WHITE);
            bottomDialog.setContentView(R.layout.dialog_remote_bottom_list);
            ListView listView = (ListView) bottomDialog.getWindow().findViewById(R.id.remote_bottom_list);
            bottomAdapter = new RemoteTypeAdapter(getContext());
            listView.setAdapter(bottomAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The dialog is dismissed first; then the tapped row's DeviceType code and the
                    // current device's snapshot go into the "type" and "device" extras.
                    bottomDialog.dismiss();
                    DeviceType type = bottomAdapter.getRemoteType(i);
                    Intent intent = new Intent(getContext(), HomeRemoteAddDeviceActivity.class);
                    intent.putExtra("device", DeviceManager.getInstance().getCurrentDevice().getSnapshot());
                    intent.putExtra("type", type.code);
                    startActivity(intent);
                }
            });
            bottomDialog.show();
        }
    }

    /**
     * Fixed order of the types offered in the add dialog. Row i of RemoteTypeAdapter is
     * remoteTypes.get(i), so reordering this list reorders the dialog and changes what each row
     * adds.
     */
    static final List<DeviceType> remoteTypes = ImmutableList.of(
            DeviceType.TV, DeviceType.AIR, DeviceType.FAN, DeviceType.STB, DeviceType.OTT_BOX
    );

    /**
     * Lists remoteTypes in the add dialog, each row showing the add icon and title from
     * RemoteResources.addBrandStyles for its type.
     */
    static class RemoteTypeAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public RemoteTypeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public DeviceType getRemoteType(int i) {
            return remoteTypes.get(i);
        }

        @Override
        public int getCount() {
            return remoteTypes.size();
        }

        @Override
        public Object getItem(int i) {
            return getRemoteType(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View recycleView, ViewGroup parent) {
            ItemViews views;
            // New rows get an ItemViews holder stored as the view's tag; recycled rows reuse that
            // holder instead of looking their children up again.
            if (recycleView == null) {
                recycleView = inflater.inflate(R.layout.list_item_remote_more_line, parent, false);
                views = new ItemViews(recycleView, 1, 1);
                recycleView.setTag(views);
            } else {
                views = (ItemViews) recycleView.getTag();
            }
            // Every type in remoteTypes needs an entry in addBrandStyles for its row to be filled.
            RemoteResources.BrandEntry brandEntry = RemoteResources.addBrandStyles.get(remoteTypes.get(i));
            views.iconView.setImageResource(brandEntry.addIconRes);
            views.titleView.setText(brandEntry.titleRes);
            return recycleView;
        }
    }

    /**
     * Hides the delete bar without an animation and posts HomeRemoteTitleRenewCtrlEvent with
     * false.
     */
    private void hideDeleteBar() {
        mBottomDeleteLayout.setVisibility(View.INVISIBLE);
        EventBus.post(new HomeRemoteTitleRenewCtrlEvent(false));
    }

    /**
     * Enabling sets up the title bar for selection (centred title with a zero count, cancel text
     * on the start button, select-all text on the end button) and shows the delete bar with an
     * enter animation. It returns early, before touching the list, when the title bar is missing
     * or the fragment is not ready. Disabling only hides the bar. In both cases the adapter is set
     * on the list again, so every row rebinds with the adapter's current edit flag.
     */
    private void updateEditMode(final Boolean enabled) {

        if (enabled) {
            final TitleBarLayout titleBarLayout = getTitleBarLayout();
            if (titleBarLayout == null || !isReady()) {
                return;
            }

            titleBarLayout.setTitleBackground(192);
            titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
            titleBarLayout.setTitleEndButtonText(getString(R.string.home_remote_device_all_choice));
            // Reset so that the first end-button tap in this session selects all.
            allSelected = true;
            titleBarLayout.setTitleEndButtonDrawable(null);
            titleBarLayout.setTitleRightButtonVisibility(View.GONE);
            titleBarLayout.setTitleText(getString(R.string.home_remote_selected_delete_device_with_zero));
            titleBarLayout.setTitleStartButtonDrawable(null);
            titleBarLayout.setTitleStartButtonText(getString(R.string.home_remote_cancel));
            // Alternates between selectAll and deselectAll and flips the button text to match;
            // both update the title count through updateSelectionTitle.
            titleBarLayout.setTitleEndButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (allSelected) {
                        deviceAdapter.selectAll();
                        titleBarLayout.setTitleEndButtonText(getString(R.string.home_remote_device_none_choice));
                        allSelected = false;
                    } else {
                        deviceAdapter.deselectAll();
                        titleBarLayout.setTitleEndButtonText(getString(R.string.home_remote_device_all_choice));
                        allSelected = true;
                    }
                    deviceAdapter.notifyDataSetChanged();
                    // Setting the adapter again makes each visible row go through getView, which
                    // reapplies checkbox states from checkedStates.
                    mListView.setAdapter(deviceAdapter);
                }
            });

            // Cancel: enabled is true inside this branch, so setEditMode(!enabled) turns the
            // adapter's edit mode off and clears all selections without deleting anything.
            titleBarLayout.setTitleStartButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editMode = false;
                    deviceAdapter.setEditMode(!enabled);
                    deviceAdapter.notifyDataSetChanged();
                    mListView.setAdapter(deviceAdapter);
                    hideDeleteBar();
                }
            });
            mBottomDeleteLayout.setVisibility(View.VISIBLE);
            mBottomDeleteLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_enter));
            // The delete bar is rebuilt each time edit mode is entered; reset drops any earlier
            // items before the single delete item is added.
            mBottomDeleteView.reset()
                    .addItem(R.string.home_remote_delete, R.drawable.delete_device_mark, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Order matters here. removeSelectedDevices reads selectedIndexes,
                            // which setEditMode(false) clears, so the removal must run first. The
                            // deletion is only posted as TripleTextCtrlEvent; the adapter list
                            // is not edited here.
                            editMode = false;
                            deviceAdapter.removeSelectedDevices((RemoteInfo) DeviceManager.getInstance().getCurrentDevice());
                            deviceAdapter.setEditMode(!enabled);
                            // Called with false, this takes the else branch, which hides the bar
                            // and posts the title event.
                            updateEditMode(!enabled);
                            mBottomDeleteLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_exit));
                            mBottomDeleteLayout.setVisibility(View.INVISIBLE);
                        }
                    })
                    .apply();
        } else {
            hideDeleteBar();
        }
        deviceAdapter.notifyDataSetChanged();
        mListView.setAdapter(deviceAdapter);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_remote_list, container, false);
    }

    /**
     * Uses the bound views, so they must already be bound at this point. It puts the single add
     * item on the bottom bar, registers this fragment as the list's click and long-click listener,
     * and installs an empty adapter that onResume fills.
     */
    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        mBottomBarView.reset()
                .addItem(R.string.remote_add, R.drawable.btn_add_remote, addClickListener)
                .apply();
        mBottomBarView.setVisibility(View.VISIBLE);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        deviceAdapter = new DeviceAdapter(getContext());
        mListView.setAdapter(deviceAdapter);
    }

    @Override
    protected void onDeviceChanged(HomeDevice device) {
        super.onDeviceChanged(device);
        if (device instanceof RemoteInfo) {
            RemoteInfo remoteInfo = (RemoteInfo) device;
            if (deviceAdapter != null) {

                deviceAdapter.refreshDevices(remoteInfo);
            }
        }
    }

    /**
     * The adapter calls this after each selection change with checkedStates.size(); for example,
     * checking two rows shows the title formatted with 2. It does nothing when the title bar is
     * absent or the fragment is not ready.
     */
    public void updateSelectionTitle(int selection) {
        final TitleBarLayout titleBarLayout = getTitleBarLayout();
        if (titleBarLayout == null || !isReady()) {
            return;
        }
        titleBarLayout.setTitleBackground(192);
        titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBarLayout.setTitleText(getString(R.string.home_remote_selected_delete_device, selection));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Every resume hides the delete bar and reloads the list from the current device. The cast
        // assumes the current device is a RemoteInfo, and a null device leaves the list as it was
        // because refreshDevices ignores null.
        super.onResume();
        mBottomDeleteLayout.setVisibility(View.INVISIBLE);
        RemoteInfo remoteInfo = (RemoteInfo) DeviceManager.getInstance().getCurrentDevice();
        deviceAdapter.refreshDevices(remoteInfo);
    }

    /**
     * In edit mode this hides the delete bar; otherwise it posts the title event with true.
     */
    public void onEventMainThread(EmptyRouterEvent event) {
        if (editMode) {
            hideDeleteBar();
        } else {
            EventBus.post(new HomeRemoteTitleRenewCtrlEvent(true));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final RemoteInfo remote = (RemoteInfo) DeviceManager.getInstance().getCurrentDevice();
        if (remote != null && remote.isSignalGood()) {
            if (!editMode) {
                mBottomDeleteLayout.setVisibility(View.INVISIBLE);
                // The current device's id is passed as the roomId to the control screens.
                String roomId = remote.getDeviceId();
                String remoteId = deviceAdapter.getDevice(position).getId();
                RemoteDevice myRemote = IrDataModel.getInstance().getOrLoadRemote(remoteId);
                if (IRUtils.isCustomRemoteId(remoteId)) {
                    if (DeviceType.AIR == myRemote.getDeviceType()) {
                        showFragment(HomeRemoteAirLearnCtrlFragment.newInstance(roomId, remoteId, false));
                    } else {
                        showFragment(HomeRemoteCtrlAbsFragment.createControlFragment(roomId, remoteId,
                                deviceAdapter.getDevice(position).getDeviceType(), position, false));
                    }
                } else {
                    showFragment(HomeRemoteCtrlAbsFragment.createControlFragment(roomId, remoteId,
                            deviceAdapter.getDevice(position).getDeviceType(), position, false));
                }
            } else {
                deviceAdapter.toggleCheckBox(view);
            }
        } else {
            ToastUtil.show(getContext(), getString(R.string.home_remote_connect_waiting), 0);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        HomeDevice remote = DeviceManager.getInstance().getCurrentDevice();
        if (remote != null) {
            if ((remote.getHighFlags() & 0x480000) != 0) {
                editMode = true;
                deviceAdapter.setEditMode(editMode);
                updateEditMode(editMode);
            } else {
                ToastUtil.show(getContext(), getString(R.string.home_remote_connect_waiting), 0);
            }
        }
        return true;
    }

    /**
     * Backs the list with an immutable list of RemoteDevice and tracks edit-mode selections by row
     * position. checkedStates maps a position to its checked state and drives the checkboxes in
     * getView. selectedIndexes maps a running counter to a position and is what
     * removeSelectedDevices reads. selectedDevices maps a position to its device. All of them are
     * cleared together after a deletion is posted.
     */
    public class DeviceAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<RemoteDevice> devices;
        /**
         * Separate from the fragment's editMode; getView reads this one to decide between showing
         * checkboxes and arrows.
         */
        private boolean editMode = false;

        private Map<Integer, Boolean> checkedStates = new HashMap<>();
        private Map<Integer, Integer> selectedIndexes = new HashMap<>();
        private Map<Integer, RemoteDevice> selectedDevices = new HashMap<>();
        private List<String> selectedIds = new ArrayList<String>();

        /**
         * Next key for selectedIndexes: it grows on each new check and returns to zero when
         * selections are cleared. selectAll sets it to the device count, so selectAll uses keys
         * 0..n-1 and later checks start at n.
         */
        private int selectionCounter;

        /**
         * Starts with an empty list; refreshDevices supplies the real one.
         */
        public DeviceAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            devices = ImmutableList.of();
            buildDataIndexes();
        }

        /**
         * Builds one map per device holding its position under "dataIndex"; three devices give
         * [{dataIndex=0},{dataIndex=1},{dataIndex=2}]. The constructor does not keep the result.
         */
        private List<HashMap<String, Object>> buildDataIndexes() {
            List<HashMap<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < devices.size(); i++) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("dataIndex", i);
                list.add(map);
            }
            return list;
        }

        /**
         * Same shape as buildDataIndexes; getView uses it to get the row's position as a string
         * for the checkbox tag.
         */
        private List<HashMap<String, Object>> buildDataIndexesCopy() {
            List<HashMap<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < devices.size(); i++) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("dataIndex", i);
                list.add(map);
            }
            return list;
        }

        /**
         * Each selected position is taken as an index into the shown devices, and that device's id
         * is dropped from remoteInfo.getRemoteIds(). Every occurrence of a selected id is dropped. For example,
         * ids [a,b,c] with rows 0 and 2 selected post the JSON of [b].
         */
        private void removeSelectedDevices(RemoteInfo remoteInfo) {
            List<String> list = new ArrayList<String>(remoteInfo.getRemoteIds());
            for (Integer key : selectedIndexes.keySet()) {
                int idx = selectedIndexes.get(key);
                selectedIds.add(devices.get(idx).getId());
            }
            list.removeAll(selectedIds);
            EventBus.post(new TripleTextCtrlEvent(remoteInfo.getDeviceId(), "remote_ids", RemoteInfo.toJson(list)));

            // Clears all selection state so that the next edit session starts empty.
            selectedIds.clear();
            checkedStates.clear();
            selectedIndexes.clear();
            selectedDevices.clear();
            selectionCounter = 0;
        }

        /**
         * Marks every row checked, maps key i to row i and shows the count; for example, five
         * devices give a checkedStates of size 5 and a title showing 5.
         */
        private void selectAll() {
            selectedIndexes.clear();
            for (int i = 0; i < devices.size(); i++) {
                checkedStates.put(i, true);
                selectedIndexes.put(i, i);
            }
            selectionCounter = devices.size();
            updateSelectionTitle(checkedStates.size());
        }

        /**
         * Empties selectedIndexes and checkedStates, so the title then shows 0.
         */
        private void deselectAll() {
            selectedIndexes.clear();
            for (int i = 0; i < devices.size(); i++) {
                checkedStates.clear();
            }
            updateSelectionTitle(checkedStates.size());
        }

        public RemoteDevice getDevice(int i) {
            return devices.get(i);
        }

        /**
         * Turning edit mode off clears checkedStates and selectedIndexes, resets the counter and
         * sets the title to 0. The flag is then stored, and notifyDataSetChanged makes the rows
         * rebind with checkboxes shown or hidden. The method returns the value it was given.
         */
        public Boolean setEditMode(Boolean enabled) {
            DeviceViewHolder holder = new DeviceViewHolder();
            View convert = inflater.inflate(R.layout.list_item_remote_main, null);
            holder.checkBox = (CheckBox) convert.findViewById(R.id.delete_remote);
            if (!enabled) {
                checkedStates.clear();
                selectedIndexes.clear();
                selectionCounter = 0;
                updateSelectionTitle(0);
            }

            if (enabled) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            editMode = enabled;
            notifyDataSetChanged();
            return enabled;
        }

        /**
         * Relies on the holder that getView sets as the tag. Flipping the checkbox fires its
         * OnCheckedChangeListener, so the selection maps are updated there, not here.
         */
        public void toggleCheckBox(View view) {
            DeviceViewHolder holder = (DeviceViewHolder) view.getTag();
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
        }

        /**
         * Rebuilds the list in the order of the current device's remote ids and skips ids that
         * IrDataModel does not resolve, then posts EmptyStartEvent. A null remoteInfo leaves
         * everything unchanged, and the position-keyed selection maps are not touched.
         */
        public void refreshDevices(RemoteInfo remoteInfo) {
            if (remoteInfo != null) {
                ImmutableList.Builder<RemoteDevice> builder = ImmutableList.builder();
                for (String id : remoteInfo.getRemoteIds()) {
                    RemoteDevice remote = IrDataModel.getInstance().getOrLoadRemote(id);
                    if (remote != null) {
                        builder.add(remote);
                    }
                }
                devices = builder.build();
                notifyDataSetChanged();
                EventBus.post(new EmptyStartEvent());
            }
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int positon) {
            return getDevice(positon);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DeviceViewHolder holder;
            // New rows look up their child views once and keep them in a DeviceViewHolder tag;
            // recycled rows read the holder back.
            if (convertView == null) {
                holder = new DeviceViewHolder();
                convertView = inflater.inflate(R.layout.list_item_remote_main, parent, false);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_home_remote);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon_left);
                holder.titleView = (TextView) convertView.findViewById(R.id.text_title);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.device_arrow);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.delete_remote);
                convertView.setTag(holder);
            } else
                holder = (DeviceViewHolder) convertView.getTag();

            RemoteDevice remote = getDevice(position);
            DeviceType type = remote.getDeviceType();
            // Types without an addBrandStyles entry are drawn as TV, and drawing the row also
            // stores TV's code as the remote's type.
            if (!RemoteResources.addBrandStyles.containsKey(type)) {
                type = DeviceType.TV;
                remote.setType(type.code);
            }
            RemoteResources.BrandEntry entry = RemoteResources.addBrandStyles.get(type);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(entry.iconRes);

            String name = remote.getName();
            // An empty name falls back to the brand's name.
            if (TextUtils.isEmpty(name)) {
                name = remote.getBrand().getName();
            }
            holder.titleView.setText(name);

            // The checkbox carries its row position as a string tag, so the listener can tell
            // which row changed; a recycled view gets the tag of its new position.
            holder.checkBox.setTag(buildDataIndexesCopy().get(position).get("dataIndex").toString());
            // The listener is set before the setChecked calls below, so restoring a recycled row's
            // state also runs it; the containsKey guard keeps a repeated check from adding a
            // second entry.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int position = Integer.parseInt(buttonView.getTag().toString());
                    if (isChecked) {
                        // For example, checking row 3 and then row 1 from empty stores
                        // selectedIndexes {0=3, 1=1} and leaves the counter at 2.
                        if (!checkedStates.containsKey(position)) {
                            checkedStates.put(position, isChecked);
                            selectedIndexes.put(selectionCounter, position);
                            selectedDevices.put(position, devices.get(position));
                            selectionCounter++;
                        }
                    } else {
                        checkedStates.remove(position);
                        selectedDevices.remove(position);
                        // Finds the counter key whose value is this position (the last match if
                        // there are several) and removes that one entry.
                        int idx = -1;
                        for (Integer index : selectedIndexes.keySet()) {
                            idx = position == selectedIndexes.get(index) ? index : idx;
                        }
                        if (idx != -1) {
                            selectedIndexes.remove(idx);
                        }
                    }

                    updateSelectionTitle(checkedStates.size());
                }
            });

            // In edit mode the checkbox replaces the arrow, and its state comes from
            // checkedStates, with unchecked as the default.
            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.GONE);
                if (checkedStates != null && checkedStates.containsKey(position)) {
                    holder.checkBox.setChecked(checkedStates.get(position));
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setFocusable(false);
                holder.arrowView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Holds one row's child views as that row's tag, so getView and toggleCheckBox can reach them
     * without findViewById.
     */
    private static class DeviceViewHolder {
        TextView titleView;
        ImageView iconView;
        LinearLayout itemLayout;
        CheckBox checkBox;
        ImageView arrowView;
    }
}
