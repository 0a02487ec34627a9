/*
 * Shows and sends the learned keys of an air-conditioner remote. onCreate reads the remote id and
 * shortcut flag from the arguments. onResume fills the title bar, builds an AirLearnKeyAdapter
 * over the remote's keys except POWER, and registers the fragment as the list-click and drawer
 * listener. Tapping a row ticks it, shows the parsed air state in the result panel and sends that
 * key over the current connection. The power button clears the selection and sends POWER instead;
 * each send lights the acknowledgement lamp, which onCodeSent turns off on success.
 */
package com.meizu.router.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.meizu.meijia.R;
import com.meizu.meijia.irc.AirStateCode;
import com.meizu.meijia.irc.IRUtils;
import com.meizu.meijia.irc.IrDataModel;
import com.meizu.meijia.irc.KeyCode;
import com.meizu.meijia.irc.RemoteDevice;
import com.meizu.meijia.irc.RemoteKey;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RemoteInfo;
import com.meizu.router.lib.event.EmptyResetEvent;
import com.meizu.router.lib.event.EmptyRouterEvent;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.remote.RemoteResources;
import com.meizu.router.widget.DownToUpSlidingDrawer;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习遥控器空调遥控控制界面
 */
public class HomeRemoteAirLearnCtrlFragment extends HomeRemoteCtrlAbsFragment implements AdapterView.OnItemClickListener, SlidingDrawer.OnDrawerCloseListener,
        SlidingDrawer.OnDrawerOpenListener {

    /**
     * These ten views are assigned by the binder's bind and reset to null by its unbind, so they
     * can be used only between those two calls.
     */
    @Bind(R.id.lv_air_learn_key_ctrl)
    ListView lvAirKeyCtrl;

    @Bind(R.id.air_learn_warn_ble_disconnect)
    TextView tvBleWarn;

    @Bind(R.id.home_remote_learn_air_windAmount_display)
    ImageView igAirLearnWindAmount;

    @Bind(R.id.home_remote_learn_airTemp_display)
    TextView tvAirLearnTemp;

    @Bind(R.id.home_remote_air_learn_display)
    TextView tvAirDisplay;

    @Bind(R.id.home_remote_air_learn_result)
    LinearLayout llAirLearnResult;

    @Bind(R.id.remote_send_key_ack)
    ImageView mSendKeyAck;

    @Bind(R.id.air_learn_slidingDrawerLayout)
    DownToUpSlidingDrawer mAirLearnDrawer;

    @Bind(R.id.air_learn_handle_icon)
    ImageButton mAirLearnDrawerHandle;

    @Bind(R.id.air_learn_drawerRemoteChoice)
    GridView mAirLearnDrawerChoiceLayout;

    /**
     * Remote id taken from the "remote_id" argument. Both the adapter and onItemClick use it to
     * load the remote through IrDataModel.
     */
    private String remoteId3;
    private AirLearnKeyAdapter keyAdapter;
    /**
     * Type read from Preferences for remoteId3 and passed to every IRUtils.sendKey call. It stays
     * 0 until buildMoreMenuItems first runs at the end of onResume.
     */
    private int remoteTypeId;
    /**
     * Chooses how an EmptyRouterEvent leaves the screen: exit the activity when true, pop the back
     * stack when false.
     */
    private boolean fromShortCut;


    /**
     * Only refreshes remoteTypeId from Preferences. It is called from onResume and again on
     * EmptyResetEvent so later sends pick up a changed type.
     */
    private void buildMoreMenuItems() {
        remoteTypeId = Preferences.getInstance().getRemoteTypeId(remoteId3);
    }

    /**
     * Sets up the title bar and does nothing when there is none. The title is the remote's name,
     * or its brand name when that name is null or empty. The right button is made INVISIBLE, so it
     * keeps its space.
     */
    private void showProgressDialog() {
        TitleBarLayout titleBarLayout = getTitleBar();
        if (titleBarLayout != null) {
            titleBarLayout.setTitleBackground(192);
            titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
            String remoteName = getRemote().getName();
            titleBarLayout.setTitleText(TextUtils.isEmpty(remoteName) ? getRemote().getBrand().getName() : remoteName);
            titleBarLayout.setTitleRightButtonVisibility(View.INVISIBLE);
        }
    }

    /**
     * onCreate() reads back the keys written here: "remote_id" and "isFromShortCut". "device_id" is
     * stored but not read in this class.
     */
    public static HomeRemoteAirLearnCtrlFragment newInstance(String deviceId, String remoteId, boolean fromShortCut) {
        Bundle bundle = new Bundle();
        bundle.putString("device_id", deviceId);
        bundle.putString("remote_id", remoteId);
        bundle.putBoolean("isFromShortCut", fromShortCut);

        HomeRemoteAirLearnCtrlFragment fragment = new HomeRemoteAirLearnCtrlFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Parses the key's display name into an AirStateCode and fills the result panel from the
     * RemoteResources maps keyed by mode, wind amount and wind direction. The panel is made
     * visible here and hidden again by sendAirPower.
     */
    private void showAirStatus(RemoteKey key) {
        AirStateCode stateCode = AirStateCode.parse(key.getDisplayName());
        llAirLearnResult.setVisibility(View.VISIBLE);
        igAirLearnWindAmount.setImageResource(RemoteResources.windAmountIcons.get(stateCode.getWindAmount()));
        tvAirLearnTemp.setText(getString(R.string.home_remote_air_learn_temp, stateCode.getTemp().value()));
        tvAirDisplay.setText(getString(R.string.home_remote_air_wind_description, getString(RemoteResources.acModeStyles.get(stateCode.getMode()).textRes),
                getString(RemoteResources.windDirectionTexts.get(stateCode.getWindDirection())),
                getString(RemoteResources.windAmountTexts.get(stateCode.getWindAmount()))));
    }

    /**
     * Looks through getRemote()'s keys for the first non-null key with this code and sends that
     * learned key. When the code is null or UNKNOWN, or no key matches, it sends a new RemoteKey
     * built from the code. For example, POWER on a remote holding [A, POWER] sends that stored
     * POWER key.
     */
    private void sendKey(KeyCode keyCode, int remoteTypeId) {
        // The lamp is switched on before sending; onCodeSent switches it off only when the send
        // succeeds.
        mSendKeyAck.setImageResource(R.drawable.icon_pilot_lamp_on_blue_background);
        RemoteKey buttonKey = null;
        if (keyCode != null && keyCode != KeyCode.UNKNOWN) {
            RemoteKey[] keys = getRemote().getKeys();
            for (RemoteKey key : keys) {
                if (key != null && key.getKeyCode() == keyCode) {
                    buttonKey = key;
                    break;
                }
            }
        }
        if (buttonKey == null) {
            buttonKey = new RemoteKey(keyCode);
        }
        IRUtils.sendKey(DeviceManager.getInstance().getCurrentConnection(), getRemote
                (), buttonKey, false, -1,remoteTypeId);
        vibrateIfEnabled();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_remote_air_learn_ctrl_layout, container, false);
    }

    @Override
    protected void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
        setupRemoteGrid(mAirLearnDrawerChoiceLayout);
    }

    @Override
    protected void onDeviceChanged(HomeDevice device) {
        super.onDeviceChanged(device);
        // Only RemoteInfo devices carry what updateVisibility needs to show or hide the disconnect
        // warning, so other device types leave it as it is.
        if (device instanceof RemoteInfo) {
            updateVisibility((RemoteInfo) device, tvBleWarn);
        }
    }

    @Override
    protected void onRenamed(String newName) {
        super.onRenamed(newName);
        TitleBarLayout titleBarLayout = getTitleBar();
        if (titleBarLayout != null) {
            titleBarLayout.setTitleText(newName);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments() must be the bundle built by newInstance; a fragment created without it
        // has no arguments to read here.
        super.onCreate(savedInstanceState);
        remoteId3 = getArguments().getString("remote_id");
        fromShortCut = getArguments().getBoolean("isFromShortCut");
    }

    @Override
    protected void onCodeSent(boolean isSuccess) {
        super.onCodeSent(isSuccess);
        // On failure the lamp stays lit, which leaves the failed send visible to the user.
        if (isSuccess) {
            mSendKeyAck.setImageResource(R.drawable.icon_pilot_lamp_off_blue_background);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDevice() != null) {
            updateVisibility(getDevice(), tvBleWarn);
        }
        showProgressDialog();
        // A new adapter is built on every resume, so the key list is reloaded and any earlier tick
        // is dropped because the selection starts at -1.
        keyAdapter = new AirLearnKeyAdapter(getActivity(), remoteId3);
        lvAirKeyCtrl.setAdapter(keyAdapter);
        lvAirKeyCtrl.setOnItemClickListener(this);
        mAirLearnDrawer.setOnDrawerOpenListener(this);
        mAirLearnDrawer.setOnDrawerCloseListener(this);
        // Runs after the listeners are set, so remoteTypeId is refreshed on each resume before the
        // next send.
        buildMoreMenuItems();

    }

    @Override
    public void onDrawerClosed() {
        if (mAirLearnDrawerHandle != null) {
            mAirLearnDrawerHandle.setImageResource(R.drawable.icon_switch);
        } else {
            mAirLearnDrawerHandle = (ImageButton) getActivity().findViewById(R.id.air_learn_handle_icon);
            mAirLearnDrawerHandle.setImageResource(R.drawable.icon_switch);
        }

    }

    @Override
    public void onDrawerOpened() {
        if (mAirLearnDrawerHandle != null) {
            mAirLearnDrawerHandle.setImageResource(R.drawable.icon_switch_on);
        } else {
            mAirLearnDrawerHandle = (ImageButton) getActivity().findViewById(R.id.air_learn_handle_icon);
            mAirLearnDrawerHandle.setImageResource(R.drawable.icon_switch_on);
        }

    }

    @Override
    public void onEventMainThread(EmptyRouterEvent event) {
        if (fromShortCut) {
            getBaseActivity().exit();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    public void onEventMainThread(EmptyResetEvent event) {
        buildMoreMenuItems();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection is stored before notifyDataSetChanged so the redraw moves the tick to the
        // tapped row.
        keyAdapter.setSelectedIndex(position);
        keyAdapter.notifyDataSetChanged();
        // Loads the remote by remoteId3 through IrDataModel for sending, instead of using
        // getRemote() as sendKey does.
        RemoteDevice learningRemote = IrDataModel.getInstance().getOrLoadRemote(remoteId3);
        // the list leaves out the power key, so the key is taken from the adapter
        RemoteKey remoteKey = (RemoteKey) keyAdapter.getItem(position);
        showAirStatus(remoteKey);
        IRUtils.sendKey(DeviceManager.getInstance().getCurrentConnection(), learningRemote, remoteKey, false, -1, remoteTypeId);
        // Here the lamp is switched on after the send call, whereas sendKey switches it on before.
        mSendKeyAck.setImageResource(R.drawable.icon_pilot_lamp_on_blue_background);
        vibrateIfEnabled();
    }

    @OnClick(R.id.home_remote_learn_air_power)
    void sendAirPower() {
        igAirLearnWindAmount.setImageResource(R.drawable.air_power_off);
        llAirLearnResult.setVisibility(View.INVISIBLE);
        keyAdapter.setSelectedIndex(-1);
        keyAdapter.notifyDataSetChanged();
        sendKey(KeyCode.POWER, remoteTypeId);

    }

    /**
     * Lists the remote's keys, skipping POWER, in their stored order. Positions index this
     * filtered list, not getKeys(): for keys [POWER, A, B] the list is [A, B] and position 0 is A.
     */
    public class AirLearnKeyAdapter extends BaseAdapter {
        private List<RemoteKey> keys;
        private LayoutInflater inflater;

        /**
         * Row that shows the tick; -1 means no row is selected.
         */
        private int selectedIndex = -1;
        private int getSelectedIndex() {
            return selectedIndex;
        }
        private void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        /**
         * Filters once at construction, so keys learned later appear only after a new adapter is
         * built in onResume.
         */
        public AirLearnKeyAdapter(Context context, String remoteId) {
            this.inflater = LayoutInflater.from(context);
            RemoteDevice remoteDevice = IrDataModel.getInstance().getOrLoadRemote(remoteId);
            RemoteKey[] keysArray = remoteDevice.getKeys();
            this.keys = new ArrayList<RemoteKey>(keysArray.length);
            for (RemoteKey key: keysArray) {
                if (key.getKeyCode() != KeyCode.POWER) {
                    this.keys.add(key);
                }
            }
        }

        @Override
        public int getCount() {
            return this.keys.size();
        }

        @Override
        public Object getItem(int position) {
            return this.keys.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, so ids are not stable across a rebuild of
            // the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AirKeyViewHolder mAirKeyVH;
            if (convertView == null) {
                mAirKeyVH = new AirKeyViewHolder();
                convertView = inflater.inflate(R.layout.list_item_air_remote_learn, parent, false);
                mAirKeyVH.icon = (ImageView) convertView.findViewById(R.id.ig_air_learn_mode);
                mAirKeyVH.tempText = (TextView) convertView.findViewById(R.id.tv_air_learn_temp);
                mAirKeyVH.resultText = (TextView) convertView.findViewById(R.id.tv_air_learn_result);
                mAirKeyVH.successMark = (ImageView) convertView.findViewById(R.id.air_learn_success_mark);
                convertView.setTag(mAirKeyVH);

            } else {
                mAirKeyVH = (AirKeyViewHolder) convertView.getTag();
            }
            RemoteKey key = this.keys.get(position);
            // When the key is null, its texts and icon are left as they were, and only the tick is
            // updated.
            if (key != null) {
                String displayName = key.getDisplayName();
                // Keys with an empty display name have no state code to parse, so their row texts
                // are cleared.
                if (!TextUtils.isEmpty(displayName)) {
                    AirStateCode stateCode = AirStateCode.parse(displayName);
                    mAirKeyVH.icon.setImageResource(RemoteResources.acModeIcons.get(stateCode.getMode()));
                    mAirKeyVH.tempText.setText(getString(R.string.home_remote_air_temp, stateCode.getTemp().value()));
                    mAirKeyVH.resultText.setText(getString(R.string.home_remote_air_learn_description,
                            getString(RemoteResources.windAmountTexts.get(stateCode.getWindAmount())), getString(RemoteResources.windDirectionTexts.get(stateCode.getWindDirection()))));

                } else {
                    mAirKeyVH.icon.setImageDrawable(null);
                    mAirKeyVH.tempText.setText("");
                    mAirKeyVH.resultText.setText("");
                }
            }
            // Only the row at selectedIndex shows the tick; with -1 every row is hidden.
            if (position == getSelectedIndex()) {
                mAirKeyVH.successMark.setVisibility(View.VISIBLE);
                mAirKeyVH.successMark.setImageResource(R.drawable.btn_tick_selected);
            } else {
                mAirKeyVH.successMark.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * Caches the four row views in the row's tag so findViewById runs once per inflated row.
         */
        private class AirKeyViewHolder {
            ImageView icon;
            TextView tempText;
            TextView resultText;
            ImageView successMark;
        }
    }

}
