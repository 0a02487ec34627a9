/*
 * Shows the timers of one plug device, sorted by id, and lets the user add, edit and bulk-delete
 * them. A tap opens HomeTimerSettingFragment for an existing timer, and the add button does the
 * same for a new timer with a free id. A long press starts selection mode, tracked by both
 * selectedTimers and checkedStateMap; the title end button then shows a count or select-all, and
 * the bottom bar switches from add to delete. Deletion sends the selected ids as a bitmask in a
 * CodedCtrlEvent, a HomeErrorEvent reports the outcome, and an EmptyScanEvent reloads the device
 * and rebuilds the list.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.ble.BleMeshDevice;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.HomeTimer;
import com.meizu.router.lib.device.PlugData;
import com.meizu.router.lib.event.EmptyScanEvent;
import com.meizu.router.lib.event.CodedCtrlEvent;
import com.meizu.router.lib.event.HomeErrorEvent;
import com.meizu.router.lib.event.HomeSetTimerCtrlEvent;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.BottomBarView;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.lib.widget.ToggleButton;
import com.meizu.router.lib.wifi.ble.WifiBleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeTimerFragment extends BaseFragment {
    /**
     * Device whose timers are shown. It is built from the "device_data" argument in onCreate and
     * replaced on EmptyScanEvent. It must be set before onViewCreated, which dereferences it.
     */
    private PlugData timerDevice;

    private LinearLayout tipsLayout;
    private ListView timerListView;
    /**
     * Timers in id order; list positions index into this list.
     */
    private List<HomeTimer> timers;
    private TimerListAdapter timerAdapter;
    /**
     * Checked flag per timer id, handed to TimerListAdapter to draw the check boxes; rebuilt
     * whenever the selection resets.
     */
    private HashMap<Integer, Boolean> checkedStateMap;
    /**
     * Timers chosen for deletion. While it is non-empty, a tap toggles a row instead of opening
     * the settings screen.
     */
    private List<HomeTimer> selectedTimers;

    private Dialog loadingDialog = null;
    /**
     * Fallback that closes the loading dialog after the delay set in showLoading, if no event has
     * closed it first.
     */
    private Runnable dismissLoadingRunnable = new Runnable() {
        @Override
        public void run()
        {
            loadingDialog.dismiss();
            if (null != dismissLoadingRunnable) {
                getHandler().removeCallbacks(dismissLoadingRunnable);
            }
        }
    };

    /**
     * Orders timers by ascending id, so ids 3, 0, 7 are listed as 0, 3, 7.
     */
    class TimerComparator implements java.util.Comparator {
        public int compare(Object a, Object b) {
            HomeTimer timera=(HomeTimer)a;
            HomeTimer timerb=(HomeTimer)b;
            if(timera.getId() > timerb.getId()){
                return 1;
            }else{
                return -1;
            }
        }
    }

    public static HomeTimerFragment newInstance(HomeDevice.DeviceSnapshot device) {
        HomeTimerFragment homeTimerFragment = new HomeTimerFragment();
        Bundle dataSet = new Bundle();
        dataSet.putParcelable("device_data",device);
        homeTimerFragment.setArguments(dataSet);
        return homeTimerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_timer,container, false);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        TitleBarLayout titleBar = getTitleBar();
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setTitleBackground(192);
        titleBar.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBar.setTitleEndButtonOnClickListener(selectAllClickListener);
        tipsLayout = (LinearLayout) view.findViewById(R.id.tipsLayout);
        // The screen opens in add mode, with the add item in the bottom bar.
        updateBottomBar(0);

        selectedTimers = new ArrayList<HomeTimer>();
        checkedStateMap = new HashMap<Integer, Boolean>();
        timers = timerDevice.getTimers();
        java.util.Collections.sort(timers, new TimerComparator());
        timerListView = (ListView)view.findViewById(R.id.listView);
        timerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In selection mode a tap swaps the row's switch for its check box and toggles
                // that timer.
                if ( selectedTimers.size() > 0 ) {
                    CheckBox checkBox = (CheckBox)view.findViewById(R.id.itemCheckbox);
                    ToggleButton itemTimerSwitchButton = (ToggleButton) view.findViewById(R.id.itemTimerSwitchButton);
                    itemTimerSwitchButton.setVisibility(View.GONE);
                    checkBox.setVisibility(View.VISIBLE);
                    toggleItemChecked(checkBox, position);
                } else {
                    Log.logger.log("HomeTimerFragment", "mDevice getTimerCount" + timerDevice.getTimerCount());
                    // Positions past the timer list are ignored.
                    if (position < timers.size()) {
                        HomeTimer timer = timers.get(position);
                        openTimerSetting(timer, timerDevice.getDeviceId());
                    }
                }
            }
        });
        timerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press switches the bottom bar to delete and toggles the pressed row, so
                // it both enters selection mode and selects one timer. Returning true consumes the
                // press, so no click follows it.
                updateBottomBar(1);
                CheckBox checkBox = (CheckBox)view.findViewById(R.id.itemCheckbox);
                ToggleButton itemTimerSwitchButton = (ToggleButton) view.findViewById(R.id.itemTimerSwitchButton);
                itemTimerSwitchButton.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
                toggleItemChecked(checkBox, position);
                return true;
            }
        });

        // With no timers, the tips layout is shown in place of the list.
        if ( timerDevice.getTimerCount() > 0 ) {
            tipsLayout.setVisibility(View.GONE);
            timerListView.setVisibility(View.VISIBLE);
        } else {
            tipsLayout.setVisibility(View.VISIBLE);
            timerListView.setVisibility(View.GONE);
        }

        timerAdapter = new TimerListAdapter(getActivity(),timerDevice.getDeviceId(), timers);
        timerAdapter.setCheckedStates(checkedStateMap);
        timerListView.setAdapter(timerAdapter);

        // The loading dialog stays until an EmptyScanEvent or HomeErrorEvent closes it, or the
        // 12-second fallback fires.
        showLoading(R.string.device_detail_loading);
    }


    //显示Loading Dialog
    public void showLoading(final int resId) {
        // Removing and re-posting restarts the fallback on each call, so the 12000 ms count from
        // the latest call.
        if (null != dismissLoadingRunnable) {
            getHandler().removeCallbacks(dismissLoadingRunnable);
            getHandler().postDelayed(dismissLoadingRunnable, 12000);
        }

        loadingDialog = DialogUtil.showProgress(getActivity(), getString(resId), false, true);
    }

    /**
     * Flips one timer between selected and unselected, keeping selectedTimers, checkedStateMap and
     * the title end button in step. With 3 timers, selecting them one by one shows "1", then "2",
     * then the select-all text. Deselecting back to zero restores the add bar and hides the
     * button.
     */
    private void toggleItemChecked(CheckBox checkBox, int position){
        if ( position < timers.size() ) {
            HomeTimer timer = timers.get(position);
            // Whether the timer is already in selectedTimers decides the direction of the toggle.
            if ( ! selectedTimers.contains(timer) ) {
                checkBox.setChecked(true);
                checkedStateMap.put(timer.getId(), true);
                timerAdapter.setCheckedStates(checkedStateMap);

                selectedTimers.add(timer);
                getTitleBar().setTitleEndButtonText(String.valueOf(selectedTimers.size()));
                getTitleBar().setTitleEndButtonDrawable(getResources().getDrawable(R.drawable.icon_round_white));
                getTitleBar().setTitleEndButtonTextColor(getResources().getColor(R.color.window_background_color_dark_blue));

                getTitleBar().setTitleEndButtonOnClickListener(selectAllClickListener);
                getTitleBar().setTitleEndButtonVisibility(View.VISIBLE);
                if ( selectedTimers.size() == timerDevice.getTimerCount() ) {
                    getTitleBar().setTitleEndButtonText(getResources().getString(R.string.router_select_all));
                } else {
                    getTitleBar().setTitleEndButtonText(String.valueOf(selectedTimers.size()));
                }

            } else {
                checkBox.setChecked(false);
                checkedStateMap.put(timer.getId(), false);
                timerAdapter.setCheckedStates(checkedStateMap);
                selectedTimers.remove(timer);

                getTitleBar().setTitleEndButtonText(String.valueOf(selectedTimers.size()));
                if ( selectedTimers.size() == 0 ) {
                    updateBottomBar(0);
                    getTitleBar().setTitleEndButtonVisibility(View.GONE);
                }
            }
            timerAdapter.notifyDataSetChanged();
        }
    }

    View.OnClickListener addTimerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Adding stops at 15 timers, the number of ids allocateTimer can hand out (0 to 14).
            if (timerDevice.getTimerCount() < 15) {
                HomeTimer timer = allocateTimer(timers);
                if ( timer != null ) {
                    openTimerSetting(timer, timerDevice.getDeviceId());
                }
            } else {
                ToastUtil.showText(getActivity(),getString(R.string.home_device_timer_limit));
            }
        }
    };

    /**
     * Replaces the list with the timer editor for the given timer and device id, on the back stack
     * so that back returns here.
     */
    protected void openTimerSetting(HomeTimer timer, String deviceId) {
        HomeTimerSettingFragment timerSettingFragment = HomeTimerSettingFragment.newInstance(timer, deviceId);
        if ( timerSettingFragment != null ) {
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, timerSettingFragment, "HomeTimerSettingFragment")
                    .addToBackStack("HomeTimerSettingFragment").commit();
        }
    }

    View.OnClickListener deleteTimersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The loading dialog opens before the request is sent. The selection is kept, so a
            // success code can remove exactly those timers.
            HomeTimerFragment.this.showLoading(R.string.util_deleting);

            int mask = selectionMask(selectedTimers);
            EventBus.send(new CodedCtrlEvent(HomeTimerFragment.this.timerDevice.getDeviceId(), mask));
        }
    };

    /**
     * Sets the bit for each timer's id; ids 0, 2 and 3 give 1 + 4 + 8 = 13. A null or empty list
     * gives 0.
     */
    private int selectionMask(List<HomeTimer> timers) {
        int selectionMask = 0;
        if ( timers != null ) {
            for (int i=0; i<timers.size(); i++) {
                selectionMask |= 1 << timers.get(i).getId();
            }
        }
        return selectionMask;
    }

    /**
     * Returns a new timer with the lowest id in 0 to 14 that no timer uses, with start and end
     * time set to 0x00ff. It returns null when all 15 ids are taken. With used ids 0, 1 and 3 the
     * mask is 11, so bit 2 is the first clear bit and id 2 is chosen.
     */
    private HomeTimer allocateTimer(List<HomeTimer> timers) {
        // 获取已使用的定时器位值
        int selectionMask = 0;
        selectionMask = selectionMask(timers);

        // 分配未使用的定时器
        HomeTimer newTimer = null;
        for ( int id=0; id<15; id++ ) {
            if ( 0 == ( selectionMask & ( 1 << id ) ) ) {
                newTimer = new HomeTimer(id);
                newTimer.setStartTime(0x00ff);
                newTimer.setEndTime(0x00ff);

                break;
            }
        }

        return newTimer;
    }

    /**
     * 0 shows the add item and 1 the delete item; any other value leaves the bar unchanged.
     */
    private void updateBottomBar(int delete) {
        BottomBarView bottomBarView = getBottomBar();
        if ( 0 == delete ) {
            bottomBarView.edit().addItem(R.string.home_device_timer_add, R.drawable.btn_new, addTimerClickListener).apply();
            bottomBarView.setVisibility(View.VISIBLE);
        } else if ( 1 == delete ) {
            bottomBarView.edit().addItem(R.string.util_delete, R.drawable.btn_del, deleteTimersClickListener).apply();
            bottomBarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selects every timer when fewer than all are selected; otherwise it clears the selection. It
     * walks timerDevice.getTimers() up to getTimerCount, so the two must agree in size.
     */
    View.OnClickListener selectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ( selectedTimers.size() < timerDevice.getTimerCount() ) {
                for (int i=0; i<timerDevice.getTimerCount(); i++) {
                    HomeTimer timer = timerDevice.getTimers().get(i);
                    if ( ! selectedTimers.contains(timer) ) {
                        checkedStateMap.put(timer.getId(), true);
                        selectedTimers.add(timer);
                    }
                }
                getTitleBar().setTitleEndButtonText(getResources().getString(R.string.router_select_all));
            } else {
                resetSelection(false);
            }
            timerAdapter.setCheckedStates(checkedStateMap);
            timerAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Marks every remaining timer unchecked and returns to add mode with the end button hidden.
     * With remove true, the selected timers are first taken out of the device's list, which is how
     * a confirmed delete reaches the display.
     */
    private void resetSelection(boolean remove) {
        if ( remove ) {
            timerDevice.getTimers().removeAll(selectedTimers);
        }
        selectedTimers.clear();
        checkedStateMap.clear();
        for ( HomeTimer timer : timerDevice.getTimers() ) {
            checkedStateMap.put(timer.getId(), false);
        }

        // When the adapter does not exist yet, only the map is rebuilt.
        if ( timerAdapter != null ) {
            timerAdapter.setCheckedStates(checkedStateMap);
            timerAdapter.notifyDataSetChanged();
        }

        updateBottomBar(0);
        getTitleBar().setTitleEndButtonVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The snapshot must rebuild into a PlugData, or the cast fails; without a snapshot,
        // timerDevice stays null.
        HomeDevice.DeviceSnapshot snapshot = getArguments().getParcelable("device_data");
        if ( snapshot != null ) {
            timerDevice = (PlugData)HomeDevice.fromSnapshot(snapshot);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        BottomBarView bottomBarView = getBottomBar();
        bottomBarView.setVisibility(View.VISIBLE);

        TitleBarLayout titleBar = getTitleBar();
        titleBar.setTitleText(getString(R.string.home_device_timer));
        // Each resume returns to add mode with the end button hidden, while selectedTimers is left
        // as it is.
        updateBottomBar(0);
        titleBar.setTitleEndButtonVisibility(View.GONE);

        // Sends HomeSetTimerCtrlEvent for this device on every resume; the EmptyScanEvent handler
        // is where reloaded timers are applied.
        EventBus.send(new HomeSetTimerCtrlEvent(timerDevice.getDeviceId()));
    }

    /**
     * Closes the loading dialog for any error code. One handled code shows a delete-failure toast.
     * The other removes the selected timers and shows the tips layout if none remain. Any other
     * code only closes the dialog.
     */
    public void onEventMainThread(HomeErrorEvent event) {
        if (Log.enabled) Log.logger.log("HomeTimerFragment", "HomeErrorEvent: " + event);
        if ( loadingDialog != null ) {
            loadingDialog.dismiss();
        }

        switch (event.code) {
            case 352658726:
                ToastUtil.showTextRes(getActivity(),R.string.util_delete_failure);
                break;

            case 352658725:
                resetSelection(true);
                if ( timerDevice.getTimerCount() == 0 ) {
                    timerListView.setVisibility(View.GONE);
                    tipsLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }


    /**
     * Cancels the fallback, closes the dialog and drops any selection, then reloads the device by
     * id and rebuilds the list. When no device is found, the previous timers stay on screen.
     */
    public void onEventMainThread(EmptyScanEvent event) {
        if (null != dismissLoadingRunnable) {
            getHandler().removeCallbacks(dismissLoadingRunnable);
        }

        DialogUtil.dismiss(loadingDialog);
        checkedStateMap.clear();
        if (!selectedTimers.isEmpty()) {
            selectedTimers.clear();
            updateBottomBar(0);
            getTitleBar().setTitleEndButtonVisibility(View.GONE);
        }
        // The device is reloaded by the same id, from the mesh registry in mesh mode and from
        // WifiBleManager otherwise.
        PlugData refreshed;
        if(Preferences.getInstance().isMeshMode()){
            refreshed = BleMeshDevice.forAddress(timerDevice.getDeviceId());
        } else {
            refreshed = WifiBleManager.getInstance().findMeshDevice(timerDevice.getDeviceId());
        }

        if ( refreshed != null ) {
            timerDevice = refreshed;
            if (Log.enabled) Log.logger.log("HomeTimerFragment", "BleHomeGetTimerCtrlEvent count=" + timerDevice.getTimerCount());
            if (timerDevice.getTimerCount() > 0) {
                timers = timerDevice.getTimers();
                java.util.Collections.sort(timers, new TimerComparator());
                timerListView.setVisibility(View.VISIBLE);
                tipsLayout.setVisibility(View.GONE);

                // checkedStateMap was cleared above, so each timer is entered here as unchecked.
                for (int i=0; i<timerDevice.getTimerCount(); i++) {
                    HomeTimer timer = timers.get(i);
                    if ( ! checkedStateMap.containsKey(timer.getId()) ) {
                        checkedStateMap.put(timer.getId(), false);
                    }
                }
                // A new adapter replaces the old one so that it holds the reloaded timers list.
                timerAdapter = new TimerListAdapter(getActivity(),timerDevice.getDeviceId(), timers);
                timerAdapter.setCheckedStates(checkedStateMap);
                timerListView.setAdapter(timerAdapter);
                timerAdapter.notifyDataSetChanged();
            } else {
                timerListView.setVisibility(View.GONE);
                tipsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

}
