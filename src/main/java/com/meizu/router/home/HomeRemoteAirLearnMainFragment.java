/*
 * Screen for the remote learning flow of an air-conditioner remote: it lists the remote's learned
 * non-power keys, sends a tapped key over the device connection, and asks the user whether the
 * unit responded. onResume builds the adapter, whose loadKeys fills learnedKeys from the stored
 * remote and pads learnedFlags so row p uses both lists at index p. A row tap records
 * selectedIndex and clears ackReceived; the later IRSendAckEvent reads both to mark the row
 * learned or delete its key. The power button sends a power code and sets ackReceived so its ack
 * skips the dialog. The save button checks for keys and a good signal, then a rename dialog names
 * and stores the remote and reports it to the host.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.meizu.router.lib.constant.Answer;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RemoteInfo;
import com.meizu.router.lib.event.TripleTextCtrlEvent;
import com.meizu.router.lib.event.EmptyRouterEvent;
import com.meizu.router.lib.event.IRSendAckEvent;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.remote.RemoteResources;
import com.tiqiaa.remote.entity.AirWindAmount;

import java.util.ArrayList;
import java.util.List;

/**
 * Learned keys and their status live in the IrDataModel entry for remoteId; this fragment reloads
 * them from there instead of keeping its own copy.
 */
public class HomeRemoteAirLearnMainFragment extends RouterBaseFragment implements AdapterView.OnItemClickListener{
    @Bind(R.id.lv_air_learn_result)
    ListView mLvLearnResult;
    @Bind(R.id.tv_air_learn_warn_ble_disconnect)
    TextView mTvBleWarn;
    @Bind(R.id.home_remote_air_learn_description)
    TextView mTvDescription;
    @Bind(R.id.home_remote_learn_airTemp_display)
    TextView mTvAirTemp;
    @Bind(R.id.air_learn_display)//红外学习显示区域
    LinearLayout mllDisplay;
    @Bind(R.id.home_remote_learn_air_windAmount_display)//风力显示区域
    ImageView mAirWindAmountResult;
    @Bind(R.id.remote_learn_send_key_ack)//发送状态指示灯
            ImageView mAirSendKeyAck;
    /**
     * 遥控器ID
     */
    private String remoteId;
    /**
     * False after a list row is sent and true after the power key is sent; the ack handler shows
     * the confirmation dialog only while it is false.
     */
    private boolean ackReceived;
    private RemoteLearnAirAdapter adapter;
    /**
     * Row of the most recently sent list item; the ack dialog uses it to set that row's flag or to
     * remove that row's key.
     */
    private int selectedIndex;
    private Dialog renameDialog;

    /**
     * 记录已学习的key列表（不含关机键）
     */
    private List<RemoteKey> learnedKeys;
    /**
     * Kept index-aligned with learnedKeys; it may hold more entries than there are rows, but
     * loadKeys never lets it hold fewer.
     */
    private List<Boolean> learnedFlags;//记录列表中各项是否已学习
    private Dialog loadingDialog;

    /**
     * The id is stored under "remote_id", the same key onCreate reads, so the fragment must be
     * created through this method.
     */
    public static HomeRemoteAirLearnMainFragment newInstance(String remoteId) {
        Bundle bundle = new Bundle();
        bundle.putString("remote_id", remoteId);
        HomeRemoteAirLearnMainFragment fragment = new HomeRemoteAirLearnMainFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Starts with 31 entries. loadKeys adds more when the list has more rows.
     */
    private void initLearnedFlags(){
        learnedFlags = new ArrayList<>();
        for (int i = 0; i <= 30; i++) {
            learnedFlags.add(false);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remoteId = getArguments().getString("remote_id");
        // The guide dialog is raised on every creation, before the view exists, and stays until
        // its button is pressed.
        HomeRemoteAirLearnMainFragment.this.showBlurDialog(getActivity());
        initLearnedFlags();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_remote_air_learn_main_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleBarLayout titleBar = getTitleBar();
        titleBar.setTitleBackground(0xC0);
        titleBar.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBar.setTitleText(getString(R.string.home_remote_key_learn));
        titleBar.setTitleEndButtonText(getString(R.string.remote_learn_save));
        titleBar.setTitleEndButtonTextColor(getResources().getColor(R.color.window_background_color_dark_blue));
        titleBar.setTitleEndButtonDrawable(getResources().getDrawable(R.drawable.icon_save));
        titleBar.setTitleEndButtonVisibility(View.VISIBLE);
        titleBar.setTitleEndButtonOnClickListener(saveClickListener);
        // A new adapter is built on each resume, so keys added to the remote while the add-mode
        // fragment was in front show up on return.
        adapter = new RemoteLearnAirAdapter(getActivity());
        adapter.loadKeys();
        mLvLearnResult.setAdapter(adapter);
        mLvLearnResult.setOnItemClickListener(this);
    }

    /**
     * Asks before leaving; only the confirm button navigates back, and the negative button just
     * closes the dialog.
     */
    public void onEventMainThread(EmptyRouterEvent event) {
        DialogUtil.showConfirmDialog(getActivity(), getString(R.string.home_remote_back_hint),
                getString(R.string.home_remote_back_hint_no),
                getString(R.string.home_remote_back_hint_confirm),
                new DialogUtil.DialogListener() {
                    @Override
                    public void onClick(View v) {
                        getNavigator().goBack();
                    }
                },
                new DialogUtil.NegativeListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }
        );
    }

    @Override
    public void onEventMainThread(IRSendAckEvent event) {
        if (Log.DEBUG) {
            Log.logger.log("HomeRemoteAirLearnMainFragment", "onEvent: " + event);
        }
        if (event.ack == Answer.YES) {//发送成功的确认
            if (!ackReceived) {//发送的是列表中的学习项时，让用户确认空调是否响应
                DialogUtil.showConfirmDialog(getActivity(), getString(R.string.home_remote_check_confirm_hint),
                        getString(R.string.home_remote_check_without_ack),
                        getString(R.string.home_remote_check_with_ack),
                        new DialogUtil.DialogListener() {
                            @Override
                            public void onClick(View v) {
                                learnedFlags.set(selectedIndex, true);
                                adapter.notifyDataSetChanged();
                            }
                        },
                        new DialogUtil.NegativeListener() {
                            @Override
                            public void onClick(View v) {
                                //没有成功，则删除列表中相应的key及标志
                                List<RemoteKey> modifedKeys = new ArrayList<RemoteKey>();
                                // The remaining key list is rebuilt from the model's array so the
                                // unanswered key can be dropped and written back with setKeys.
                                RemoteDevice remoteDevice = IrDataModel.getInstance().getOrLoadRemote(remoteId);
                                RemoteKey[] keys = remoteDevice.getKeys();
                                for (RemoteKey key : keys) {
                                    modifedKeys.add(key);
                                }
                                // The flag and the key are removed together. The key is the
                                // row's entry in learnedKeys. The adapter is
                                // then rebuilt because every later row shifts up by one.
                                learnedFlags.remove(selectedIndex);
                                modifedKeys.remove(learnedKeys.get(selectedIndex));
                                remoteDevice.setKeys(modifedKeys);
                                // loadKeys on the new adapter reloads learnedKeys from the updated
                                // remote, so the deleted key's row disappears.
                                adapter = new RemoteLearnAirAdapter(getActivity());
                                adapter.loadKeys();
                                mLvLearnResult.setAdapter(adapter);
                            }
                        }
                );
            }

            // Any positive ack turns the send lamp off, whether or not the confirmation dialog was
            // shown.
            mAirSendKeyAck.setImageResource(R.drawable.icon_pilot_lamp_off_blue_background);


        } else {
            // On a negative ack only a toast is shown, so the lamp keeps the on state set when the
            // key was sent.
            ToastUtil.show(getActivity(), R.string.home_remote_learn_send_key_failure_hint);
        }
    }

    private void showLoadingDialog() {
        // A new progress dialog is created only when none exists or the previous one is no longer
        // showing.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = DialogUtil.showProgressDialog(getActivity(), getString(R.string.device_detail_setting), false);
        }
    }

    private void refreshBleWarning() {
        // The current device is cast to RemoteInfo; a null device or a weak signal both show the
        // warning.
        RemoteInfo remoteInfo = (RemoteInfo) DeviceManager.getInstance().getCurrentDevice();
        if (remoteInfo != null && remoteInfo.isSignalGood()) {
            mTvBleWarn.setVisibility(View.INVISIBLE);
        } else {
            mTvBleWarn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStateChanged(HomeDevice currentDevice) {
        super.onStateChanged(currentDevice);
        // The warning is reevaluated on every device state change so it tracks the signal.
        refreshBleWarning();
    }

    @OnClick(R.id.btn_air_learn_add)
    void addAirMode() {
        // The hint fragment is started with KeyCode.UNKNOWN's code and this remote's id; its
        // results reach this list through the model when onResume reloads the keys.
        startFragment(HomeRemoteAirLearnHintFragment.newInstance(KeyCode.UNKNOWN.code, remoteId));
    }

    @OnClick(R.id.btn_air_learn_powerOff)//按下关机按钮时发送 关机按钮 的编码
    void airLearnPowerOff() {
        //选择开关机编码，取最后一个关机键
        RemoteDevice  remoteDevice = IrDataModel.getInstance().getOrLoadRemote(remoteId);
        RemoteKey powerKey =  null;
        for (RemoteKey key:remoteDevice.getKeys() ) {
            if (key.getKeyCode() == KeyCode.POWER){
                powerKey = key;
            }
        }

        // With no stored power key, a new key holding only the POWER code is sent instead.
        if (powerKey == null){
            powerKey = new RemoteKey(KeyCode.POWER);
        }
        //发送
        IRUtils.sendKey(DeviceManager.getInstance().getConnection(), remoteDevice,powerKey, false, -1);

        onKeySent();
        // Set so the ack for this send only switches the lamp off; the power key has no row, so
        // selectedIndex must not be touched by the confirmation dialog.
        ackReceived = true;

        mAirSendKeyAck.setImageResource(R.drawable.icon_pilot_lamp_on_blue_background);
        // The mode details belong to list rows, so they are hidden and the wind image shows the
        // power-off state.
        mllDisplay.setVisibility(View.INVISIBLE);
        mAirWindAmountResult.setImageResource(R.drawable.air_power_off);
    }

    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getCount counts only non-power keys, so a remote holding just a power key is refused
            // here with the "no data" toast.
            if (adapter.getCount() > 0) {//列表中有学习到的按键时才保存
                RemoteInfo remoteInfo = (RemoteInfo) DeviceManager.getInstance().getCurrentDevice();
                if (remoteInfo != null && remoteInfo.isSignalGood()) {//设备连接BLE成功
                    showRenameDialog();
                } else {
                    ToastUtil.show(getActivity(), getString(R.string.home_remote_learn_save_hint));
                }
            } else {
                ToastUtil.show(getActivity(), getString(R.string.home_remote_learn_save_without_data_hint));//没有学到任何新按键信息
            }
        }
    };

    private void showRenameDialog() {
        renameDialog = DialogUtil.showInputDialog(getActivity(),
                getString(R.string.text_rename_tv),//对话框标题
                null,//在文本输入框中显示的文字
                getString(R.string.text_rename_tv_hint),//文本输入框的提示
                new DialogUtil.OnInputListener() {
                    @Override
                    public void onInput(CharSequence text) {
                        // An empty name is rejected with a toast and nothing is saved.
                        if (TextUtils.isEmpty(text)) {
                            ToastUtil.showLong(getActivity(), R.string.settings_ssid_name_length_limit);
                        } else {
                            RemoteDevice remoteDevice = IrDataModel.getInstance().getOrLoadRemote(remoteId);
                            // Unlike the adapter count, this length includes power keys.
                            int keysSize = remoteDevice.getKeys().length;
                            if (keysSize <= 0) {//如果未学到任何的键位编码，不做保存
                                ToastUtil.showLong(getActivity(), getString(R.string.home_remote_learn_success_hint));
                            } else {
                                // A duplicate name returns before the name is set or anything is
                                // saved.
                                if (isRemoteNameUsed(remoteId, text.toString())) {//用户设置的遥控名称有重名
                                    ToastUtil.show(getActivity(), getString(R.string.home_remote_add_device_same_name));
                                    return;
                                }
                                remoteDevice.setName(text.toString());//设置遥控名字
                                IrDataModel.getInstance().saveById(remoteId);//保存遥控数据更新
                                RemoteInfo remoteInfo = (RemoteInfo) DeviceManager.getInstance().getCurrentDevice();//获取当前设备
                                if (remoteInfo != null) {
                                    List<String> remoteIds = remoteInfo.getRemoteIds();
                                    // The id is appended to a copy of the device's list and posted
                                    // only when absent, so saving the same remote twice does not
                                    // add it twice.
                                    if (!remoteIds.contains(remoteId)) {
                                        List<String> newRemoteIds = new ArrayList<>(remoteIds);
                                        newRemoteIds.add(remoteId);
                                        EventBus.post(new TripleTextCtrlEvent(remoteInfo.getDeviceId(),
                                                "remote_ids", RemoteInfo.toJson(newRemoteIds)));//将当前遥控器ID添加到设备的遥控列表
                                    }
                                }
                                DialogUtil.dismiss(renameDialog);//关闭保存遥控按钮命名对话框
                                showLoadingDialog();
                                DialogUtil.dismiss(loadingDialog);
                                // The host is told about the saved remote only after the model has
                                // been saved and the device list update posted.
                                getHost().onRemoteSaved();
                            }
                        }
                    }
                });
    }

    //显示的自定义对话框，引导用户开始遥控学习
    private Dialog showBlurDialog(final Context context) {
        // The dialog is built from the mask view inside the inflated layout; the window size is
        // set to -1 (MATCH_PARENT) in both directions so the mask covers the screen.
        final Dialog dialog = new Dialog(context, R.style.BlurLayoutStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.home_remote_air_learn_main_blur_layout, null);
        RelativeLayout maskView = (RelativeLayout) view.findViewById(R.id.rl_mask_view);
        Button btn = (Button) view.findViewById(R.id.btn_remote_learn_hasOpen);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setContentView(maskView);
        // Neither the back key nor an outside touch closes the guide; only its button cancels it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = -1;
        params.height = -1;
        window.setAttributes(params);
        dialog.show();
        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // loadKeys pads learnedFlags to at least the row count, so every list position has a flag
        // here.
        if (learnedFlags.get(position)) {//点击的空调模式之前已经有学到了，就不发送该模式的红外编码
            ToastUtil.show(getActivity(),getString(R.string.home_remote_learn_air_learned));
        } else {
            selectedIndex = position;//记录选中的列表位置
            // Clearing the flag makes the coming ack show the "did the unit respond" dialog for
            // this row.
            ackReceived = false;
            RemoteDevice remoteDevice = IrDataModel.getInstance().getOrLoadRemote(remoteId);
            // Row p maps to learnedKeys[p], the keys other than power.
            RemoteKey key =  learnedKeys.get(selectedIndex);//列表项对应的按键
            // The key's display name encodes the air state; temperature, mode, wind direction and
            // wind amount for the display below come from parsing it.
            AirStateCode air = AirStateCode.parse(key.getDisplayName());//按键编码解析对象
            IRUtils.sendKey(DeviceManager.getInstance().getConnection(), remoteDevice, key, false, -1);//发送选中的按键
            //展示按键编码的状态
            mAirSendKeyAck.setImageResource(R.drawable.icon_pilot_lamp_on_blue_background);
            mllDisplay.setVisibility(View.VISIBLE);
            //空调温度显示
            mTvAirTemp.setText(getString(R.string.home_remote_air_learn_temp, air.getTemp().value()));
            //学习结果描述
            mTvDescription.setText(getString(R.string.home_remote_air_wind_description,
                    getString(RemoteResources.acModeStyles.get(air.getMode()).textRes),//空调模式描述
                    getString(RemoteResources.windDirectionTexts.get(air.getWindDirection())),//风向
                    getString(RemoteResources.windAmountTexts.get(air.getWindAmount()))));//风量
            //风量结果AirWindAmount
            if (air.getWindAmount() == AirWindAmount.LEVEL_1) {
                mAirWindAmountResult.setImageResource(R.drawable.air_wind_power_small);
            } else if (air.getWindAmount() == AirWindAmount.LEVEL_2){
                mAirWindAmountResult.setImageResource(R.drawable.air_wind_power_mid);
            }else {
                mAirWindAmountResult.setImageResource(R.drawable.air_wind_power_big);
            }
            onKeySent();
        }
    }

    /**
     * Reads and writes the outer fragment's learnedKeys and learnedFlags, so row p is
     * learnedKeys.get(p) with status learnedFlags.get(p).
     */
    public class RemoteLearnAirAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public RemoteLearnAirAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void loadKeys() {//将关机键以外的按键编码加入list中
            RemoteDevice remoteDevice = IrDataModel.getInstance().getOrLoadRemote(remoteId);
            RemoteKey[] keys = remoteDevice.getKeys();
            // The existing list instance is cleared and reused instead of being replaced.
            if (learnedKeys != null) {
                learnedKeys.clear();
            } else {
                learnedKeys = new ArrayList<>(keys.length);
            }
            for (RemoteKey key : keys) {
                if (key.getKeyCode() != KeyCode.POWER){
                    learnedKeys.add(key);
                }
            }
            // Flags are only ever added here: for example 35 non-power keys with 31 flags adds 4
            // false entries, while 20 keys leaves all 31 flags in place.
            while (learnedFlags.size() < learnedKeys.size()) {
                learnedFlags.add(false);
            }
        }

        @Override
        public int getCount() {
            return learnedKeys.size();
        }

        @Override
        public Object getItem(int position) {
            return learnedKeys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is not reused.
            convertView = inflater.inflate(R.layout.list_item_air_remote_learn,
                    parent, false);
            ImageView igRemoteIcon = (ImageView) convertView.findViewById(R.id.ig_air_learn_mode);
            TextView tvRemoteTemp = (TextView) convertView.findViewById(R.id.tv_air_learn_temp);
            TextView tvRemoteDescribtion = (TextView) convertView.findViewById(R.id.tv_air_learn_result);
            ImageView ivSuccessMark = (ImageView) convertView.findViewById(R.id.air_learn_success_mark);
            RemoteKey remoteKey = learnedKeys.get(position);
            // A null key or an empty display name leaves the row as freshly inflated, with no
            // icon, text or mark.
            if (remoteKey != null && !TextUtils.isEmpty(remoteKey.getDisplayName())) {
                AirStateCode air = AirStateCode.parse(remoteKey.getDisplayName());//得到该按键的空调编码状态
                igRemoteIcon.setImageResource(RemoteResources.acModeIcons.get(air.getMode()));//图标
                tvRemoteTemp.setText(getString(R.string.home_remote_air_temp, air.getTemp().value()));//温度描述
                tvRemoteDescribtion.setText(getString(R.string.home_remote_air_learn_description,
                        getString(RemoteResources.windAmountTexts.get(air.getWindAmount())),//风量描述
                        getString(RemoteResources.windDirectionTexts.get(air.getWindDirection()))));//风向描述
                // The check mark is only ever set; since each call inflates a fresh view, a mark
                // cannot carry over from another row.
                if (learnedFlags != null && learnedFlags.get(position)) {//如果该项已学习，显示打钩图标
                    ivSuccessMark.setImageResource(R.drawable.item_list_confirm_selected);
                }
            }
            return convertView;
        }
    }
}
