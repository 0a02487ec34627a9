/*
 * Shows and edits the settings of an infrared remote device: name, address, firmware version,
 * battery, temperature and humidity, plus a vibrate preference and rename, firmware-update and
 * unbind actions. bindRemoteInfo fills the views from the inherited device. While the fragment is
 * resumed, a main-looper Handler posts an IRReadInfoCtrlEvent every 2 seconds to request fresh
 * readings. onCreate must create that handler before onResume starts the loop, and onPause and
 * onStop remove the pending message to stop it. Rename and unbind send control events and keep the
 * local followed and history records in step.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.meizu.meijia.R;
import com.meizu.meijia.irc.IrFirmwareUpdateManager;
import com.meizu.router.lib.device.FirmwareInfo;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.event.EmptyRouterEvent;
import com.meizu.router.lib.event.IRReadInfoCtrlEvent;
import com.meizu.router.lib.event.IRRemoveDeviceCtrlEvent;
import com.meizu.router.lib.event.TripleTextCtrlEvent;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.lib.widget.ToggleButton;

import java.text.DecimalFormat;

public class HomeRemoteMoreFragment extends HomeRemoteBaseFragment implements CompoundButton.OnCheckedChangeListener {
    @Bind(R.id.vibrateSwitchButton)
    ToggleButton mBtnVibrate;
    @Bind(R.id.homeRemoteRenameHint)
    TextView mTextTRename;
    @Bind(R.id.homeRemoteMacAddressHint)
    TextView mTextMacAddress;
    @Bind(R.id.homeRemoteFirmwareUpdateHint)
    TextView mTextUpdate;

    @Bind(R.id.homeRemoteBatteryHint)
    TextView mTextBattery;
    @Bind(R.id.homeRemoteTemperatureHint)
    TextView mTextTemperature;
    @Bind(R.id.homeRemoteHumidityHint)
    TextView mTextHumidity;
    @Bind(R.id.homeRemoteUpdateMark)
    ImageView mUpdateMark;

    /**
     * Message code for the polling loop. It is the only what value refreshCallback acts on, and
     * other messages are consumed without action.
     */
    private static final int REFRESH_STATUS = 0x00;

    private Dialog waitDialog;
    private Dialog loadingDialog;
    private Dialog renameDialog;

    private Handler refreshHandler;
    /**
     * Each REFRESH_STATUS message requests a device read and schedules the next one 2000 ms later,
     * so a single queued message keeps polling going every 2 s until removeMessages clears it.
     * Sending a second delayed message before removal would start a second chain running alongside
     * the first.
     */
    private final Handler.Callback refreshCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_STATUS:
                    EventBus.post(new IRReadInfoCtrlEvent(device.getDeviceId()));
                    refreshHandler.sendEmptyMessageDelayed(REFRESH_STATUS, 2000);
                    break;
            }
            return true;
        }
    };

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_remote_more, container, false);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // The saved preference is applied before the listener is attached, so restoring it does
        // not call onCheckedChanged and write the value back.
        mBtnVibrate.setCheckedImmediately(Preferences.getInstance().isVibrateEnabled());
        mBtnVibrate.setOnCheckedChangeListener(this);
    }

    @Override
    protected void bindRemoteInfo(HomeDevice device) {
        super.bindRemoteInfo(device);
        // A null device returns only after the base class has received it, and it leaves every
        // view unchanged.
        if (device == null) {
            return;
        }
        if (!TextUtils.isEmpty(device.getName())) {
            mTextTRename.setText(device.getName());
        }
        // Address, firmware version and id must all be non-empty before the rest is shown; the id
        // is read from the device field rather than from the parameter. When any of them is empty,
        // only the name label may have been updated.
        if (TextUtils.isEmpty(device.getFirstAddress()) || TextUtils.isEmpty(device.getFirmwareVersion())
                || TextUtils.isEmpty(this.device.getDeviceId())) {
            return;
        }
        mTextMacAddress.setText(device.getFirstAddress());
        mTextUpdate.setText(device.getFirmwareVersion());
        // Rewrites the followed and history records on every full bind, so their stored name and
        // timestamp follow the device.
        syncRemoteName(device.getName());
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        // Raw values are divided by 100 with integer truncation, e.g. 2356 becomes 23 and 99
        // becomes 0.
        int temperature = device.getTemperature() / 100;
        int humidity = device.getHumidity() / 100;
        // Values of zero, temperatures of 50 or more and humidity of 100 or more are treated as
        // not yet read. In that case all three labels show the checking text and a read is
        // requested at once. For example, a raw temperature of 4800 gives 48 and is shown, while
        // 5000 gives 50 and is not.
        if (temperature == 0 || humidity == 0 || temperature >= 50 || humidity >= 100) {
            mTextBattery.setText(getString(R.string.home_remote_more_checking));
            mTextTemperature.setText(getString(R.string.home_remote_more_checking));
            mTextHumidity.setText(getString(R.string.home_remote_more_checking));
            EventBus.post(new IRReadInfoCtrlEvent(this.device.getDeviceId()));
        } else {
            // Battery is formatted with one decimal by the 0.0 pattern, e.g. 3.14 becomes 3.1.
            // Temperature and humidity are passed as whole numbers.
            mTextBattery.setText(formatString(R.string.home_remote_more_battery,
                    decimalFormat.format(device.getBattery())));
            mTextTemperature.setText(formatString(R.string.home_remote_more_temperature, temperature));
            mTextHumidity.setText(formatString(R.string.home_remote_more_humidity, humidity));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler runs on the main looper, so the polling callback and the events it posts
        // start on the UI thread. The handler must exist before onResume sends the first message.
        this.refreshHandler = new Handler(Looper.getMainLooper(), refreshCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleBarLayout titleBarLayout = getTitleBar();
        if (titleBarLayout != null) {
            titleBarLayout.setTitleBackground(0xc0);
            titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
            titleBarLayout.setTitleText(getString(R.string.remote_more));
            titleBarLayout.setVisibility(View.VISIBLE);
            titleBarLayout.applyTitleStyle();
            titleBarLayout.setTitleEndButtonVisibility(View.GONE);
            titleBarLayout.setTitleLeftButtonVisibility(View.GONE);
            titleBarLayout.setTitleRightButtonVisibility(View.GONE);
        }
        // The update mark follows the stored flag each time the screen resumes. updateFirmware
        // clears that flag when the user accepts an update.
        if (Preferences.getInstance().hasUpdate()) {
            mUpdateMark.setVisibility(View.VISIBLE);
        } else {
            mUpdateMark.setVisibility(View.INVISIBLE);
        }
        // Rebinds from the current device, requests a read immediately, then starts the 2-second
        // polling loop.
        bindRemoteInfo(device);
        EventBus.post(new IRReadInfoCtrlEvent(device.getDeviceId()));
        refreshHandler.sendEmptyMessageDelayed(REFRESH_STATUS, 2000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the polling loop. onStop repeats this, which has no effect when no message is
        // pending.
        refreshHandler.removeMessages(REFRESH_STATUS);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Preferences.getInstance().setVibrateEnabled(isChecked);
    }

    /**
     * Receives EmptyRouterEvent, which HomeRemoteMoreActivity posts on Back, and turns it into a
     * host refresh.
     */
    public void onEventMainThread(EmptyRouterEvent event) {
        if (Log.DEBUG) {
            Log.logger.print("HomeRemoteMoreFragment", "event: " + event);
        }
        getCallback().refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        refreshHandler.removeMessages(REFRESH_STATUS);
    }

    @OnClick(R.id.homeRemoteRename)
    void renameRemoteName() {
        // Opens an input dialog prefilled with the current name. The dialog reference is kept so
        // the listener can dismiss it after a successful rename.
        renameDialog = DialogUtil.showInputDialog(getContext(), getString(R.string.text_rename_tv),
                device.getName(), null, new DialogUtil.InputListener() {
                    @Override
                    public void onInput(CharSequence input) {
                        // Empty input shows a toast and returns before any dismiss call, leaving
                        // the dialog open for another try.
                        if (TextUtils.isEmpty(input)) {
                            ToastUtil.showToast(getContext(), R.string.settings_ssid_name_length_limit);
                            return;
                        }
                        // The rename command is posted first. The label, the in-memory device and
                        // the stored records are then updated without waiting for any reply. The
                        // progress dialog is dismissed in the same call, so it is shown only
                        // briefly.
                        showCheckingDialog();
                        EventBus.post(new TripleTextCtrlEvent(device.getDeviceId(), "name", input.toString()));
                        mTextTRename.setText(input.toString());
                        device.setName(input.toString());
                        syncRemoteName(input.toString());
                        DialogUtil.dismissDialog(renameDialog);
                        DialogUtil.dismissDialog(loadingDialog);
                    }
                });
    }

    /*
        修改遥控器名字的同时修改已关注、历史记录的名字
     */
    private void syncRemoteName(String newName) {
        // Only an existing follow entry is rewritten, so renaming never adds a follow. The history
        // entry is saved in every case, with the current time.
        if (HomeFollowDb.isFollowed(device.getDeviceId(), getContext())) {
            HomeFollowDb.saveFollow(new DeviceRecord(device.getDeviceId(), newName, device.getFirstAddress(),
                    device.getType(), System.currentTimeMillis(), false), getContext());
        }
        HistoryRecorder.saveRecord(new DeviceRecord(device.getDeviceId(), newName, device.getFirstAddress(),
                device.getType(), System.currentTimeMillis()), getContext());
    }

    private void showCheckingDialog() {
        // Reuses a dialog that is already showing instead of stacking a second one.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = DialogUtil.showProgressDialog(getContext(),
                    getString(R.string.home_remote_update_checking), false);
        }
    }

    @OnClick(R.id.homeRemoteFirmwareUpdate)
    void updateFirmware() {
        // The wait dialog can be cancelled and is dismissed at the end of this method in both
        // branches.
        waitDialog = DialogUtil.showProgressDialog(getContext(), getString(R.string.home_remote_wait_message), false);
        waitDialog.setCancelable(true);
        // The update info is only dereferenced when the stored flag says an update exists.
        final FirmwareInfo info = IrFirmwareUpdateManager.getInstance().getUpdateInfo();
        if (Preferences.getInstance().hasUpdate()) {
            DialogUtil.showUpdateDialog(getContext(), info.getTitle(),
                    getString(R.string.home_remote_update_version_firmVersion)
                    , info.getVersion(), info.getDescription(),
                    new DialogUtil.DialogListener() {
                        @Override
                        public void onClick(View view) {
                            // Accepting clears the stored flag before opening the update screen
                            // with the firmware file path, so the update mark is hidden on the
                            // next resume.
                            Preferences.getInstance().setHasUpdate(false);
                            startFragment(HomeRemoteUpdateFirmwareFragment.newInstance(info.getFilePath()));
                        }
                    });
        } else {
            ToastUtil.showToast(getContext(), getString(R.string.home_remote_check_firmware_hint));
        }
        dismissWaitDialog();
    }

    private void dismissWaitDialog() {
        // Guards against a dialog that was never created or was already closed, e.g. one cancelled
        // by the user.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    @OnClick(R.id.remoteUnbindBtn)
    void unbindWithRemote() {
        // Sends the remove command, deletes the local follow and history entries for this device
        // when present, then closes the host screen.
        EventBus.post(new IRRemoveDeviceCtrlEvent(device.getDeviceId()));
        if (HomeFollowDb.isFollowed(device.getDeviceId(), getContext())) {
            HomeFollowDb.removeFollow(device.getDeviceId(), getContext());
        }
        if (HistoryRecorder.hasRecord(device.getDeviceId(), getContext())) {
            HistoryRecorder.removeRecord(device.getDeviceId(), getContext());
        }
        getHost().close();
    }
}
