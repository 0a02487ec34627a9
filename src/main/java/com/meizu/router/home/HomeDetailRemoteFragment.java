/*
 * Lists the infrared remotes stored on the current RemoteInfo hub. A tapped row opens a control
 * screen, the add button opens a type picker and a long press enters a multi-select delete mode.
 * All methods read the shared current device from DeviceManager. The title bar either shows the
 * device name or a connecting spinner, and a delayed handler message 0 sends the user back if the
 * signal is still not good after 30 s. EventBus events on the main thread redraw the title, reload
 * the list and show firmware or battery dialogs. Edit state lives both in the fragment's editMode
 * and in DeviceAdapter's selection maps, and the two are switched together.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.common.collect.ImmutableList;
import com.meizu.meijia.R;
import com.meizu.meijia.irc.DeviceType;
import com.meizu.meijia.irc.IRUtils;
import com.meizu.meijia.irc.IrDataModel;
import com.meizu.meijia.irc.RemoteDevice;
import com.meizu.router.lib.device.FirmwareInfo;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RemoteInfo;
import com.meizu.router.lib.event.EmptyNoticeEvent;
import com.meizu.router.lib.event.EmptyStartEvent;
import com.meizu.router.lib.event.HomeRemoteTitleRenewCtrlEvent;
import com.meizu.router.lib.event.IRDisconnectWithBleCtrlEvent;
import com.meizu.router.lib.event.IRFirmwareDownloadEvent;
import com.meizu.router.lib.event.IRModelChangeEvent;
import com.meizu.router.lib.event.TripleTextCtrlEvent;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.Preferences;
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

public class HomeDetailRemoteFragment extends HomeDetailAbsFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * The order here is the row order of TypeAdapter, so row i of the add dialog creates
     * supportedTypes.get(i); for example row 2 adds a FAN remote.
     */
    static final List<DeviceType> supportedTypes = ImmutableList.of(DeviceType.TV, DeviceType.AIR, DeviceType.FAN, DeviceType.STB, DeviceType.OTT_BOX);

    /**
     * These four fields are filled by the generated ViewBinder's bind and cleared by its unbind.
     */
    @Bind(R.id.remoteListView)
    ListView mListView;
    @Bind(R.id.remoteBottomBarView)
    BottomBarView mBottomBarView;
    @Bind(R.id.remoteBottomDeleteView)
    BottomBarView mBottomDeleteView;
    @Bind(R.id.remoteDelete)
    FrameLayout mBottomDeleteLayout;


    /**
     * Rebuilt by showAddDeviceDialog only when no dialog exists or the last one is no longer
     * showing.
     */
    private Dialog addDeviceDialog;
    private ViewPager guidePager;
    /**
     * Set by showUserGuide. The confirm button on the third guide page and the firmware confirm
     * action dismiss it.
     */
    private Dialog guideDialog;
    /**
     * The three guide pages, built once per view creation and shared by GuidePagerAdapter.
     */
    private List<View> guideViews;
    private TypeAdapter typeAdapter;
    private DeviceAdapter deviceAdapter;
    /**
     * Set true in onCreate and cleared the first time onResume shows the guide, so the guide
     * appears at most once per fragment instance.
     */
    private boolean firstResume;
    /**
     * The fragment-level edit flag. It is set by onItemLongClick and cleared by the cancel and
     * delete actions, alongside DeviceAdapter's own flag.
     */
    private boolean editMode = false;
    /**
     * True means the next press of the title end button selects every row, and false means it
     * deselects them.
     */
    private boolean allSelected = true;
    /**
     * Created in onCreate on the main looper. It only carries the connection timeout message 0.
     */
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_remote_list, container, false);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        // The third page's confirm button turns the guide preference off, so later onResume calls
        // skip showUserGuide, and it dismisses the dialog that showUserGuide stored.
        ImmutableList.Builder<View> viewListCollector = ImmutableList.builder();
        View guide_layout_first = LayoutInflater.from(getActivity()).inflate(R.layout.home_remote_user_guide_first_layout, null);
        View guide_layout_second = LayoutInflater.from(getActivity()).inflate(R.layout.home_remote_user_guide_second_layout, null);
        View guide_layout_third = LayoutInflater.from(getActivity()).inflate(R.layout.home_remote_user_guide_third_layout, null);
        View userGuideConfirm = ButterKnife.findById(guide_layout_third, R.id.guideConfirm);
        userGuideConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.getInstance().setUserGuideEnabled(false);
                guideDialog.dismiss();
            }
        });
        viewListCollector.add(guide_layout_first);
        viewListCollector.add(guide_layout_second);
        viewListCollector.add(guide_layout_third);
        guideViews = viewListCollector.build();
        // The bottom bar has a single add item, which is handled by addClickListener.
        mBottomBarView.edit().addItem(R.string.remote_add, R.drawable.btn_add_remote, addClickListener).commit();
        mBottomBarView.setVisibility(View.VISIBLE);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // The adapter starts empty. Rows appear only when refresh is called from onResume or
        // onDeviceChanged.
        deviceAdapter = new DeviceAdapter(getActivity());
        mListView.setAdapter(deviceAdapter);
    }

    @Override
    protected void onDeviceChanged(HomeDevice device) {
        super.onDeviceChanged(device);
        // The id is set first and the device is then read back from DeviceManager, so the title
        // and list use the manager's current instance. The adapter is null-checked because it only
        // exists after onViewCreated.
        if (device instanceof RemoteInfo) {
            DeviceManager.getInstance().setCurrentDeviceId(device.getDeviceId());
            RemoteInfo remoteInfo = (RemoteInfo) DeviceManager.getInstance().getCurrentDevice();
            updateTitleBar(remoteInfo);
            if (deviceAdapter != null) {
                deviceAdapter.refresh(remoteInfo);
            }
        }
    }

    /**
     * Shows the number of selected remotes in the title bar.
     */
    public void updateSelectedCount(int count) {

        // The method returns without effect when there is no title bar or the fragment is not
        // attached, since getString needs an attached fragment. For example, count 3 is formatted
        // into the selected-count string resource.
        TitleBarLayout titleBarLayout = getTitleBarLayout();
        if (titleBarLayout == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        titleBarLayout.setTitleBackground(0xc0);
        titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBarLayout.setTitleText(getString(R.string.home_remote_selected_delete_device, new Object[]{count}));
    }

    /**
     * Caches one row's child views. getView stores it as the row view's tag, and toggleChecked
     * reads it back.
     */
    private static class ViewHolder {
        ImageView icon, arrow;
        TextView title;
        CheckBox checkBox;
        LinearLayout container;
    }

    private final View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Adding is only allowed while the current remote hub reports a good signal; otherwise
            // a waiting toast is shown.
            RemoteInfo remoteInfo = (RemoteInfo) DeviceManager.getInstance().getCurrentDevice();
            if (remoteInfo == null || !remoteInfo.isSignalGood()) {
                ToastUtil.showWithDuration(getActivity(), getString(R.string.home_remote_connect_waiting), Toast.LENGTH_SHORT);
                return;
            }
            showAddDeviceDialog();
        }
    };

    private void showAddDeviceDialog() {
        // The guard stops a second dialog from stacking when the button is tapped while one is
        // already showing. Each new dialog also gets a fresh TypeAdapter.
        if (addDeviceDialog == null || !addDeviceDialog.isShowing()) {
            addDeviceDialog = BottomDialog.create(getActivity(), R.string.home_remote_cancel, getResources().getColor(R.color.window_background_color_dark_blue), DensityUtil.pxToSp(getActivity(), getResources().getDimension(R.dimen.home_remote_bottomDialog_text_size)), -1);
            addDeviceDialog.setContentView(R.layout.dialog_remote_bottom_list);
            ListView listView = (ListView) addDeviceDialog.getWindow().findViewById(R.id.remote_bottom_list);
            typeAdapter = new TypeAdapter(getActivity());
            listView.setAdapter(typeAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int i, long l) {
                    addDeviceDialog.dismiss();
                    // The row index maps straight into supportedTypes. The intent carries a
                    // snapshot of the current device plus the type's code.
                    DeviceType deviceType = typeAdapter.getType(i);
                    Intent intent = new Intent(getActivity(), HomeRemoteAddDeviceActivity.class);
                    intent.putExtra("device", DeviceManager.getInstance().getCurrentDevice().getSnapshot());
                    intent.putExtra("type", deviceType.code);
                    startActivity(intent);
                }
            });
            addDeviceDialog.show();
        }
    }

    private void hideDeleteBar() {

        // INVISIBLE keeps the bar's layout space. The posted event is received by this fragment's
        // own onEventMainThread, which redraws the normal title via updateTitleBar.
        mBottomDeleteLayout.setVisibility(View.INVISIBLE);
        EventBus.post(new HomeRemoteTitleRenewCtrlEvent(false));
    }

    private final View.OnClickListener moreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startFragment(new HomeRemoteMoreFragment());
        }
    };

    View.OnClickListener favoriteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each tap flips the follow state in HomeFollowDb and swaps the star drawable to
            // match. A new follow records the id, name, first address, type and the current time.
            RemoteInfo remoteInfo = (RemoteInfo) DeviceManager.getInstance().getCurrentDevice();
            if (remoteInfo != null) {
                TitleBarLayout mTitleBarLayout = getTitleBarLayout();
                if (HomeFollowDb.isFollowed(remoteInfo.getDeviceId(), getActivity())) {
                    HomeFollowDb.removeFollow(remoteInfo.getDeviceId(), getActivity());
                    mTitleBarLayout.setTitleRightButtonDrawable(getResources().getDrawable(R.drawable.btn_star_disable));
                } else {
                    DeviceRecord deviceRecord = new DeviceRecord(remoteInfo.getDeviceId(), remoteInfo.getName(), remoteInfo.getFirstAddress(), remoteInfo.getType(), System.currentTimeMillis(), false);
                    HomeFollowDb.saveFollow(deviceRecord, getActivity());
                    mTitleBarLayout.setTitleRightButtonDrawable(getResources().getDrawable(R.drawable.btn_star));
                }
            }
        }
    };

    /**
     * Pages come from guideViews. getCount gives the page count, isViewFromObject matches a page by
     * identity, instantiateItem adds a page, and destroyItem removes one.
     */
    class GuidePagerAdapter extends android.support.v4.view.PagerAdapter {


        @Override
        public int getCount() {
            return guideViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {

            return view == o;
        }

        /**
         * This is the View-based instantiateItem overload, and the page is added through
         * addGuidePage.
         */
        @Override
        public Object instantiateItem(View view, int position) {

            return addGuidePage(view, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page is removed by its position without the modulo that addGuidePage applies.
            container.removeView(guideViews.get(position));

        }

        public View addGuidePage(View container, int position) {

            // A View can have only one parent, so the page is first detached from any earlier
            // pager; otherwise addView would throw IllegalStateException. The modulo wraps
            // positions: with three pages, position 4 gives page 1.
            if (guideViews.get(position % guideViews.size()).getParent() != null) {
                ((ViewPager) guideViews.get(position % guideViews.size()).getParent()).removeView(guideViews.get(position % guideViews.size()));
            }

            // A failure in addView is only logged, and the page is still returned as the item
            // object.
            try {

                ((ViewPager) container).addView(guideViews.get(position % guideViews.size()), 0);
            } catch (Exception e) {

                Log.infoLogger.error(HomeDetailRemoteFragment.class.getSimpleName(), "viewPager instantiateItem exception");
            }

            return guideViews.get(position % guideViews.size());
        }

    }

    private Dialog showUserGuide(Context context) {
        // The dialog is full screen and cannot be cancelled by back or an outside touch. Only the
        // guide confirm button or the firmware confirm action closes it.
        guideDialog = new Dialog(context, R.style.BlurLayoutStyle);
        View userGuide = LayoutInflater.from(context).inflate(R.layout.home_remote_air_user_guide_layout, null);
        RelativeLayout userGuideLayout = ButterKnife.findById(userGuide, R.id.userGuideLayout);
        guidePager = ButterKnife.findById(userGuide, R.id.RemoteHomeUserGuide);
        guidePager.setAdapter(new GuidePagerAdapter());
        guideDialog.setContentView(userGuideLayout);
        guideDialog.setCancelable(false);
        guideDialog.setCanceledOnTouchOutside(false);
        Window window = guideDialog.getWindow();
        android.view.WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        guideDialog.show();
        return guideDialog;
    }

    private final Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // What 0 means: the 30 s timeout sent from onResume() fired before the signal became
                // good. It acts only if isAdded() holds and a current device id exists. It then
                // disconnects that device and navigates back.
                case 0:
                    String deviceId = DeviceManager.getInstance().getCurrentDeviceId();
                    if (isAdded() && deviceId != null) {
                        ToastUtil.show(getActivity(), getString(R.string.home_remote_conn_timeout));
                        EventBus.post(new IRDisconnectWithBleCtrlEvent(deviceId));
                        getNavigator().goBack();
                    }
                    break;
            }
            // Returning true marks every message as handled, including what values other than 0,
            // which are ignored.
            return true;
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstResume = true;
        // Using the main looper means the timeout callback runs on the UI thread, where it may
        // touch views and navigation.
        handler = new Handler(Looper.getMainLooper(), handlerCallback);
    }

    /**
     * The title is drawn in one of two states. With a good signal the name, the more button and
     * the follow button are shown and the pending timeout is removed. Otherwise a spinning loading
     * icon and the connecting text are shown, with the end and right buttons hidden.
     */
    private void updateTitleBar(RemoteInfo remoteInfo) {

        TitleBarLayout mTitleBarLayout = getTitleBarLayout();
        if (mTitleBarLayout == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        mTitleBarLayout.setTitleBackground(0xc0);
        mTitleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        mTitleBarLayout.setTitleEndButtonDrawable(R.drawable.title_icon_more_selector);
        mTitleBarLayout.setTitleRightButtonText(getString(R.string.home_device_follow));
        mTitleBarLayout.setTitleEndButtonOnClickListener(moreClickListener);
        // The star reflects the stored follow state, and a null device shows it as not followed.
        if (remoteInfo != null && HomeFollowDb.isFollowed(remoteInfo.getDeviceId(), getActivity())) {
            mTitleBarLayout.setTitleRightButtonDrawable(getResources().getDrawable(R.drawable.btn_star));
        } else {
            mTitleBarLayout.setTitleRightButtonDrawable(getResources().getDrawable(R.drawable.btn_star_disable));
        }
        mTitleBarLayout.setTitleRightButtonOnClickListener(favoriteClickListener);
        String titleText;
        // The handler is null before onCreate, so this branch then falls to the connecting state
        // even when the signal is good.
        if (handler != null && remoteInfo != null && remoteInfo.isSignalGood()) {
            // Removing message 0 here is the only place the 30 s timeout is cancelled.
            handler.removeMessages(0);
            String deviceName = remoteInfo.getName();
            mTitleBarLayout.setTitleLeftButtonVisibility(View.INVISIBLE);
            mTitleBarLayout.setTitleEndButtonVisibility(View.VISIBLE);
            mTitleBarLayout.setTitleRightButtonVisibility(View.VISIBLE);
            mTitleBarLayout.setTitleStartButtonText(null);
            mTitleBarLayout.stopTitleLeftButtonAnim();
            mTitleBarLayout.setTitleEndButtonText(getString(R.string.remote_more));
            titleText = "" + deviceName;
        } else {
            mTitleBarLayout.setTitleLeftButtonVisibility(View.VISIBLE);
            mTitleBarLayout.setTitleLeftButtonDrawable(getResources().getDrawable(R.drawable.title_loading), true);
            mTitleBarLayout.setTitleLeftButtonAnim(getActivity());
            mTitleBarLayout.setTitleEndButtonVisibility(View.GONE);
            mTitleBarLayout.setTitleRightButtonVisibility(View.GONE);
            titleText = getString(R.string.home_remote_device_connecting);
        }
        mTitleBarLayout.setTitleText(titleText);
    }

    @Override
    public void onResume() {
        super.onResume();


        RemoteInfo remoteInfo = (RemoteInfo) DeviceManager.getInstance().getCurrentDevice();
        if (remoteInfo != null) {
            // 30s connection timeout, cancelled in updateTitleBar once the signal is good
            if (!remoteInfo.isSignalGood()) {
                // If the signal never becomes good, message 0 fires after 30 s and navigates back.
                handler.sendEmptyMessageDelayed(0, 30 * 1000);
            }
            updateTitleBar(remoteInfo);
            // The guide needs both the preference still enabled and the first resume since
            // onCreate.
            if (Preferences.getInstance().isUserGuideEnabled() && firstResume) {
                firstResume = false;
                showUserGuide(getActivity());
            }
        }
        // The delete bar is hidden on every resume.
        mBottomDeleteLayout.setVisibility(View.INVISIBLE);
        // A null device leaves the list as it was, because refresh ignores null.
        deviceAdapter.refresh(remoteInfo);
    }


    private void showFirmwareUpdateDialog(final FirmwareInfo info) {
        // Confirming closes any open guide dialog, clears the update hint and opens the firmware
        // update screen with the downloaded file path.
        DialogUtil.showUpdateDialog(getActivity(), info.getTitle(), getString(R.string.home_remote_update_version_firmVersion),
                info.getVersion(), info.getDescription(), new DialogUtil.DialogListener() {
                    @Override
                    public void onConfirm(View view) {
                        if (guideDialog != null) {
                            guideDialog.dismiss();
                        }
                        Preferences.getInstance().setFirmwareUpdateHint(false);
                        HomeRemoteUpdateFirmwareFragment updateFirmwareFragment = HomeRemoteUpdateFirmwareFragment.newInstance(info.getFilePath());
                        startFragment(updateFirmwareFragment);
                    }
                });

    }

    /**
     * Any title-renew event, whatever it carries, redraws the normal title for the current device.
     * This is how hideDeleteBar restores the title after edit mode.
     */
    public void onEventMainThread(HomeRemoteTitleRenewCtrlEvent mHomeRemoteTitleRenewCtrlEvent) {

        RemoteInfo info = (RemoteInfo) DeviceManager.getInstance().getCurrentDevice();
        if (info != null) {

            updateTitleBar(info);
        }
    }

    public void onEventMainThread(IRFirmwareDownloadEvent mIRFirmwareDownloadEvent) {
        if (Log.enabled) {
            Log.infoLogger.debug(HomeDetailRemoteFragment.class.getSimpleName(), "onEvent: " + mIRFirmwareDownloadEvent);
        }
        // The update hint is stored as true only when the event carries firmware info, and a null
        // info clears it.
        if (mIRFirmwareDownloadEvent.info != null) {
            showFirmwareUpdateDialog(mIRFirmwareDownloadEvent.info);
            Preferences.getInstance().setFirmwareUpdateHint(true);
        } else {
            Preferences.getInstance().setFirmwareUpdateHint(false);
        }
    }

    /**
     * A model change re-runs onDeviceChanged with the fragment's device, which reloads the title
     * and the list.
     */
    public void onEventMainThread(IRModelChangeEvent mIRModelChangeEvent) {
        if (Log.enabled) {
            Log.eventLogger.debug(HomeDetailRemoteFragment.class.getSimpleName(), "onEvent: " + mIRModelChangeEvent);
        }
        onDeviceChanged((RemoteInfo) getDevice());
    }

    public void onEventMainThread(EmptyNoticeEvent mEmptyNoticeEvent) {

        // Shows the low-battery hint dialog with the signal warning icon whenever this event
        // arrives.
        DialogUtil.showHintDialog(getActivity(), R.drawable.home_remote_signal_warn_icon, getString(R.string.home_remote_low_battery_hint));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Taps need a good signal. In normal mode a tap opens a control screen, and in edit mode
        // it flips the row's checkbox.
        RemoteInfo remoteInfo = (RemoteInfo) DeviceManager.getInstance().getCurrentDevice();
        if (remoteInfo != null && remoteInfo.isSignalGood()) {
            if (!editMode) {
                mBottomDeleteLayout.setVisibility(View.INVISIBLE);
                String deviceId = remoteInfo.getDeviceId();
                String remoteId = deviceAdapter.getDevice(i).getId();
                RemoteDevice device = IrDataModel.getInstance().getOrLoadRemote(remoteId);
                // Non-custom ids always use the generic control fragment. Custom ids use the
                // learned air-conditioner screen only when the loaded remote is AIR.
                if (!IRUtils.isCustomRemoteId(remoteId)) {
                    startFragment(HomeRemoteCtrlAbsFragment.createControlFragment
                            (deviceId, remoteId, deviceAdapter.getDevice(i).getDeviceType(), i, false));

                } else {
                    if (DeviceType.AIR == device.getDeviceType()) {
                        startFragment(HomeRemoteAirLearnCtrlFragment.newInstance(deviceId, remoteId, false));
                    } else {
                        startFragment(HomeRemoteCtrlAbsFragment.createControlFragment
                                (deviceId, remoteId, deviceAdapter.getDevice(i).getDeviceType(), i, false));
                    }
                }
            } else {
                // The checkbox's own listener, set in getView, updates the selection maps.
                deviceAdapter.toggleChecked(view);
            }
        } else {
            ToastUtil.showWithDuration(getActivity(), getString(R.string.home_remote_connect_waiting), Toast.LENGTH_SHORT);
        }
    }

    /**
     * device adapter
     */

    public class DeviceAdapter extends BaseAdapter {

        /**
         * Replaced as a whole by refresh, and row i of the list is devices.get(i).
         */
        private List<RemoteDevice> devices;

        private LayoutInflater inflater;
        private boolean editMode = false;
        /**
         * store item view checked
         */
        private Map<Integer, Boolean> checkedPositions = new HashMap<Integer, Boolean>();
        /**
         * store map position to adapter position
         */
        private Map<Integer, Integer> positionMap = new HashMap<Integer, Integer>();
        /**
         * start next valid offset of map
         */
        private int nextSlot;

        /**
         * A scratch list that deleteSelected fills and clears within a single call.
         */
        private List<String> deletedIds = new ArrayList<>();
        /**
         * Maps row index to device and is kept in step with checkedPositions by the checkbox
         * listener.
         */
        private Map<Integer, RemoteDevice> checkedDevices = new HashMap<Integer, RemoteDevice>();

        public DeviceAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            devices = ImmutableList.of();
            createDataIndexList();
        }

        /**
         * Initialization HashMap collection to collect data of Index
         */
        private List<HashMap<String, Object>> createDataIndexList() {
            // Entry i holds "dataIndex" = i, one entry for each current device.
            List<HashMap<String, Object>> appInfoList = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < devices.size(); i++) {
                HashMap<String, Object> mHashMap = new HashMap<String, Object>();
                mHashMap.put("dataIndex", i);
                appInfoList.add(mHashMap);
            }
            return appInfoList;
        }

        /**
         * Initialization HashMap collection to collect copy  data of Index
         */
        private List<HashMap<String, Object>> createDataIndexCopy() {
            // Builds the same row-index list; getView turns entry i into the string tag of row i,
            // for example "3" for row 3.
            List<HashMap<String, Object>> appInfoList = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < devices.size(); i++) {
                HashMap<String, Object> mHashMap = new HashMap<String, Object>();
                mHashMap.put("dataIndex", i);
                appInfoList.add(mHashMap);
            }
            return appInfoList;
        }

        /**
         * delete remote by position
         */
        private void deleteSelected(RemoteInfo info) {
            // The ids are copied, so removing from them leaves info's own list untouched. Every
            // value in positionMap must be a valid row index into devices, or get throws
            // IndexOutOfBoundsException.
            List<String> ids = new ArrayList<String>(info.getRemoteIds());
            for (Integer key : positionMap.keySet()) {
                String id = devices.get(positionMap.get(key)).getId();
                deletedIds.add(id);
                // Each removed id has its state set to 0 before the remaining ids are saved (an
                // IRSyncDataCtrlEvent would upload the remote to the hub's list again).
                Preferences.getInstance().setRemoteState(id, 0);
            }
            // removeAll drops every occurrence of each deleted id from the copy.
            ids.removeAll(deletedIds);
            // The remaining ids are sent as JSON under the remote_ids key for this hub. The local
            // list is not rebuilt here.
            EventBus.post(new TripleTextCtrlEvent(info.getDeviceId(), "remote_ids", RemoteInfo.toJson(ids)));
            // All selection state is reset, and nextSlot returns to 0 so the next check starts at
            // slot 0.
            deletedIds.clear();
            checkedPositions.clear();
            positionMap.clear();
            checkedDevices.clear();
            nextSlot = 0;
        }

        /**
         * Select all
         */
        private void selectAll() {

            // Each row is mapped to a slot of the same number. For example, three devices give
            // {0:0, 1:1, 2:2} with nextSlot 3, and the title shows 3.
            positionMap.clear();
            for (int i = 0; i < devices.size(); i++) {
                checkedPositions.put(i, true);
                positionMap.put(i, i);
            }
            // Setting nextSlot to the row count makes later checks use new slots instead of
            // overwriting these.
            nextSlot = devices.size();
            updateSelectedCount(checkedPositions.size());
        }

        /**
         * none choice
         */
        private void deselectAll() {

            // Clears the slot map and the checked rows, then shows the resulting count in the
            // title. nextSlot keeps its value.
            positionMap.clear();
            for (int i = 0; i < devices.size(); i++) {
                checkedPositions.clear();
            }
            updateSelectedCount(checkedPositions.size());
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside the current list.
         */
        public RemoteDevice getDevice(int position) {
            return devices.get(position);
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int i) {
            return getDevice(i);
        }

        /**
         * The row position doubles as the item id.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * switch edit and unedited mode
         */
        public Boolean setEditMode(Boolean edit) {
            ViewHolder holder = new ViewHolder();
            View mView = inflater.inflate(R.layout.list_item_remote_main, null);
            holder.checkBox = (CheckBox) mView.findViewById(R.id.delete_remote);
            // Leaving edit mode drops every selection, resets the slot counter and shows a count
            // of 0.
            if (!edit) {
                checkedPositions.clear();
                positionMap.clear();
                nextSlot = 0;
                updateSelectedCount(0);
            }
            if (edit) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            // getView reads this flag, and notifyDataSetChanged makes every visible row redraw its
            // checkbox and arrow.
            editMode = edit;
            notifyDataSetChanged();
            return edit;
        }

        /**
         * Requires a view built by getView, whose tag is a ViewHolder.
         */
        public void toggleChecked(View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // Flipping the checkbox fires its OnCheckedChangeListener, which updates the
            // selection.
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
        }

        public void refresh(RemoteInfo remoteInfo) {
            // A null device leaves the list unchanged.
            if (remoteInfo != null) {

                ImmutableList.Builder<RemoteDevice> viewListCollector = ImmutableList.builder();
                List<String> remoteIds = remoteInfo.getRemoteIds();
                // Rows follow the hub's id order, and ids for which getOrLoadRemote returns null
                // are skipped.
                for (String remoteId : remoteIds) {
                    RemoteDevice device = IrDataModel.getInstance().getOrLoadRemote(remoteId);
                    if (device != null) {
                        viewListCollector.add(device);
                    }
                }
                devices = viewListCollector.build();
                notifyDataSetChanged();
                // EmptyStartEvent is posted after every non-null refresh.
                EventBus.post(new EmptyStartEvent());
            }
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled row reuses its holder from the tag, and a new row inflates the layout and
            // stores a fresh holder.
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.list_item_remote_main, viewGroup, false);
                holder.container = (LinearLayout) view.findViewById(R.id.item_home_remote);
                holder.icon = (ImageView) view.findViewById(R.id.icon_left);
                holder.title = (TextView) view.findViewById(R.id.text_title);
                holder.arrow = (ImageView) view.findViewById(R.id.device_arrow);
                holder.checkBox = (CheckBox) view.findViewById(R.id.delete_remote);
                view.setTag(holder);
            }
            RemoteDevice device = getDevice(i);
            DeviceType deviceType = device.getDeviceType();
            // A type with no style entry is shown as TV, and the TV code is written back into the
            // device so later reads see TV.
            if (!RemoteResources.addBrandStyles.containsKey(deviceType)) {
                deviceType = DeviceType.TV;
                device.setType(deviceType.code);
            }
            RemoteResources.BrandEntry brandEntry = RemoteResources.addBrandStyles.get(deviceType);

            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(brandEntry.iconRes);
            String name = device.getName();
            // An empty or null name falls back to the brand's display name.
            holder.title.setText(TextUtils.isEmpty(name) ? device.getBrand().getDisplayName() : name);

            // The row index is stored as a string tag so that the shared listener below can read
            // its own row back.
            holder.checkBox.setTag(createDataIndexCopy().get(i).get("dataIndex").toString());
            // A new listener replaces the old one on each bind, so a recycled checkbox always
            // reports the row it now shows.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    int position = Integer.parseInt(buttonView.getTag().toString());
                    if (isChecked) {
                        // Slots are given out in check order. For example, checking row 2 and then
                        // row 0 gives positionMap {0:2, 1:0} and nextSlot 2. The containsKey guard
                        // stops a repeated check event from taking a second slot.
                        if (!checkedPositions.containsKey(position)) {
                            checkedPositions.put(position, isChecked);
                            positionMap.put(nextSlot, position);
                            checkedDevices.put(position, devices.get(position));
                            nextSlot++;
                        }
                    } else {
                        // Unchecking row 2 in that example finds slot 0 and removes it, leaving
                        // {1:0}. nextSlot stays at 2.
                        checkedPositions.remove(position);
                        checkedDevices.remove(position);
                        // The loop keeps the last slot whose value equals the row, and -1 means no
                        // slot held it.
                        int removerIndex = -1;
                        for (Integer key : positionMap.keySet()) {
                            removerIndex = position == positionMap.get(key) ? key : removerIndex;
                        }
                        if (removerIndex != -1) {
                            positionMap.remove(removerIndex);
                        }
                    }
                    // The title count is the number of checked rows, not nextSlot.
                    updateSelectedCount(checkedPositions.size());
                }
            });
            // The listener is attached before setChecked, so restoring a row's state fires it for
            // that same row. The guard above keeps a restored check from adding a duplicate slot.
            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
                if (checkedPositions != null && checkedPositions.containsKey(i)) {
                    holder.checkBox.setChecked(checkedPositions.get(i).booleanValue());
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else {
                // Outside edit mode the checkbox is hidden, and the arrow shows the row can be
                // opened.
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setFocusable(false);
                holder.arrow.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

    /**
     * longClick into edit mode
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Edit mode starts only when the current device has a bit set in the 0x480000 mask of its
        // high flags; otherwise the waiting toast is shown.
        HomeDevice device = DeviceManager.getInstance().getCurrentDevice();

        if (device != null) {
            if ((device.getHighFlags() & 0x480000) != 0) {
                editMode = true;
                deviceAdapter.setEditMode(editMode);
                setEditMode(editMode);
            } else {
                ToastUtil.showWithDuration(getActivity(), getString(R.string.home_remote_connect_waiting), Toast.LENGTH_SHORT);
            }
        }
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    private void setEditMode(final Boolean editMode) {

        // Read once here and captured by the delete action, so the delete uses the device that was
        // current when edit mode began.
        final RemoteInfo remoteInfo = (RemoteInfo) DeviceManager.getInstance().getCurrentDevice();
        if (editMode) {

            // Without a title bar or while detached, the method returns early, before the delete
            // bar is shown and before the list is rebound.
            final TitleBarLayout titleBarLayout = getTitleBarLayout();
            if (titleBarLayout == null) {
                return;
            }
            if (!isAdded()) {
                return;
            }
            titleBarLayout.setTitleBackground(0xc0);
            titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
            titleBarLayout.setTitleEndButtonText(getString(R.string.home_remote_device_all_choice));
            allSelected = true;
            titleBarLayout.setTitleEndButtonDrawable(null);
            titleBarLayout.setTitleRightButtonVisibility(View.GONE);
            titleBarLayout.setTitleText(getString(R.string.home_remote_selected_delete_device_with_zero));
            titleBarLayout.setTitleStartButtonDrawable(null);
            titleBarLayout.setTitleStartButtonText(getString(R.string.home_remote_cancel));
            // Each press alternates select-all and deselect-all and swaps the button label to the
            // opposite action.
            titleBarLayout.setTitleEndButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                    mListView.setAdapter(deviceAdapter);
                }
            });

            // Here editMode is the captured parameter, which is true, so !editMode turns the
            // adapter's edit mode off and clears its selection.
            titleBarLayout.setTitleStartButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeDetailRemoteFragment.this.editMode = false;
                    deviceAdapter.setEditMode(!editMode);
                    deviceAdapter.notifyDataSetChanged();
                    mListView.setAdapter(deviceAdapter);
                    // hideDeleteBar hides the bar and posts the title-renew event that restores
                    // the normal title.
                    hideDeleteBar();
                }
            });

            mBottomDeleteLayout.setVisibility(View.VISIBLE);
            mBottomDeleteLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_enter));
            // The delete action removes the selected ids, leaves edit mode in both the adapter and
            // the fragment, and slides the bar out.
            mBottomDeleteView.edit().addItem(R.string.home_remote_delete,
                    R.drawable.delete_device_mark, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HomeDetailRemoteFragment.this.editMode = false;
                            // deleteSelected has to run before setEditMode(false), because that
                            // call clears the selection maps that deleteSelected reads.
                            deviceAdapter.deleteSelected(remoteInfo);
                            deviceAdapter.setEditMode(!editMode);
                            setEditMode(!editMode);
                            mBottomDeleteLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_exit));
                            mBottomDeleteLayout.setVisibility(View.INVISIBLE);
                        }
                    }).commit();
        } else {
            hideDeleteBar();
        }
        // Setting the adapter again after the notify makes the ListView rebuild all of its rows.
        deviceAdapter.notifyDataSetChanged();
        mListView.setAdapter(deviceAdapter);
    }

    /**
     * TypeAdapter
     */
    static class TypeAdapter extends BaseAdapter {

        /**
         * One row is created per entry in supportedTypes, in the same order.
         */
        private final LayoutInflater inflater;

        public TypeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public DeviceType getType(int position) {
            return supportedTypes.get(position);
        }

        @Override
        public int getCount() {
            return supportedTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return getType(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ItemViews holder;

            if (view == null) {
                view = inflater.inflate(R.layout.list_item_remote_more_line, viewGroup, false);
                holder = new ItemViews(view, 1, 1);
                view.setTag(holder);
            } else {
                holder = (ItemViews) view.getTag();
            }
            DeviceType type = getType(position);
            // Every type in supportedTypes needs an entry in addBrandStyles, because a missing
            // entry gives a null brandEntry.
            RemoteResources.BrandEntry brandEntry = RemoteResources.addBrandStyles.get(type);
            holder.icon.setImageResource(brandEntry.addIconRes);
            holder.title.setText(brandEntry.titleRes);
            return view;
        }
    }


}
