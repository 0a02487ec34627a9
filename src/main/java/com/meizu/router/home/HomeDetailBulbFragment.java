/*
 * Shows one bulb device and sends its controls: the switch button, a brightness seek bar, rename,
 * unbind, follow, scene and timer entries. User actions post TripleTextCtrlEvent or
 * HomeRemoveDeviceCtrlEvent on the EventBus. Results come back through
 * onEventMainThread(HomeErrorEvent), and device reports through onDeviceChanged, which reconciles
 * the seek bar and switch with what the device says. Brightness sends are throttled by
 * brightnessSendable, lastSentBrightness and lastSendTime, and a delayed runnable sends the final
 * value once the user pauses. Switch presses stay locked by switchClickable until a switch result
 * or a matching device report arrives, and refresh in Preferences is turned off while a rename or
 * unbind is pending.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.PlugData;
import com.meizu.router.lib.device.Scene;
import com.meizu.router.lib.event.HomeErrorEvent;
import com.meizu.router.lib.event.HomeRemoveDeviceCtrlEvent;
import com.meizu.router.lib.event.HomeSetCurrentTimerCtrlEvent;
import com.meizu.router.lib.event.TripleTextCtrlEvent;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.HexUtil;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.user.FeedBackActivity;
import com.meizu.router.widget.MenuDialog;

import java.util.ArrayList;

/**
 * Relies on inherited getHandler, getTitleBarLayout and getPageController, and overrides the
 * onDeviceChanged and onEventMainThread hooks it is driven by.
 */
public class HomeDetailBulbFragment extends HomeDetailAbsFragment implements View.OnClickListener {

    private ImageView switchImageView;
    private ImageView triangleImageView;
    private ImageView loadingImageView;
    private RelativeLayout operationLayout;
    private TextView temperatureTextView;
    private TextView bulbBrightnessTextView;
    private LinearLayout discoveredLayout;
    private SeekBar brightnessSeekBar;
    private ImageView bulbApertureImageView;
    /**
     * Set by onDeviceChanged. onViewCreated reads it without a null check, so a device must
     * already have been delivered when the views are built.
     */
    private PlugData bulbDevice;
    /**
     * Latest level chosen by dragging, read by sendBrightnessRunnable when it fires.
     */
    private int brightness;
    private MenuDialog menuDialog;
    /**
     * Last known switch state as the text "true" or "false". When empty, refreshSwitch and the
     * switch click fill it from bulbDevice; onResume clears it so the next device report sets it
     * again.
     */
    private String switchState;
    /**
     * State asked for by the last switch click. onDeviceChanged compares each report against it,
     * and a 352658700 result for "switch" copies it into switchState.
     */
    private String pendingSwitchState;
    /**
     * Held until a "name" result with code 352658700 arrives, then written to the title, the
     * device and the history record.
     */
    private String pendingName;
    private Dialog loadingDialog;
    private Dialog renameDialog;
    /**
     * Turns refresh back on when the rename or unbind dialog closes with no request waiting, as
     * when it is cancelled. A request turns it back on with its result.
     */
    private final DialogInterface.OnDismissListener resumeRefresh = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                Preferences.getInstance().setRefreshEnabled(true);
            }
        }
    };
    /**
     * Counts device reports that did not show pendingSwitchState. It is reset on a match, once it
     * passes 10, and on every result event.
     */
    private int retryCount = 0;
    /**
     * Counts consecutive device reports whose brightness differs from the seek bar; on the fourth
     * one the bar's value is sent again.
     */
    private int sameProgressCount = 0;
    /**
     * Last level posted. Drag sends are compared with it, and the delayed runnable sends only when
     * brightness differs from it.
     */
    private int lastSentBrightness;

    private boolean switchClickable = true;
    /**
     * Set false by each throttled send and set true again only in onEventMainThread. Until then
     * the drag path and the delayed runnable hold back.
     */
    private boolean brightnessSendable = true;
    private boolean firstBind = true;

    /**
     * Uses SystemClock.elapsedRealtime, which is monotonic, so wall-clock changes do not disturb
     * the 100 ms spacing.
     */
    private long lastSendTime = 0;
    /**
     * Sends the latest dragged level after the bar has been still for 500 ms. It sends only if
     * brightnessSendable is true, the level differs from lastSentBrightness and the level is above
     * 0.
     */
    private Runnable sendBrightnessRunnable = new Runnable() {
        @Override
        public void run() {
            if (bulbDevice != null) {
                if (brightnessSendable) {
                    if (lastSentBrightness != brightness) {
                        if (brightness > 0) {
                            brightnessSendable = false;
                            lastSentBrightness = brightness;
                            lastSendTime = SystemClock.elapsedRealtime();
                            EventBus.post(new TripleTextCtrlEvent(bulbDevice.getDeviceId(), "brightness", String.valueOf(brightness)));
                        }
                        if (sendBrightnessRunnable != null) {
                            // Drops any copy of this runnable still queued, so a level that was
                            // just sent is not queued again.
                            getHandler().removeCallbacks(sendBrightnessRunnable);
                        }
                    }
                }
            }
        }
    };

    View.OnClickListener showMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showMenu();
        }
    };

    /**
     * Toggles the follow state in HomeFollowDb and swaps the star icon. A new follow record stores
     * the current name, address, type, time and switch state.
     */
    View.OnClickListener favoriteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TitleBarLayout titleBarLayout = getTitleBarLayout();
            if (HomeFollowDb.isFollowed(bulbDevice.getDeviceId(), getActivity())) {
                HomeFollowDb.removeFollow(bulbDevice.getDeviceId(), getActivity());
                titleBarLayout.setTitleRightButtonDrawable(getResources().getDrawable(R.drawable.btn_star_disable));
            } else {
                DeviceRecord record = new DeviceRecord(bulbDevice.getDeviceId(), bulbDevice.getName(), bulbDevice.getFirstAddress(), bulbDevice.getType(), System.currentTimeMillis(), bulbDevice.isSwitchOn());
                HomeFollowDb.saveFollow(record, getActivity());
                titleBarLayout.setTitleRightButtonDrawable(getResources().getDrawable(R.drawable.btn_star));
            }
        }
    };


    /**
     * Turns drags into throttled brightness commands and keeps the aperture alpha and the
     * brightness text in step with the bar.
     */
    private SeekBar.OnSeekBarChangeListener brightnessChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Zero is shown and sent as 1, so the bulb is never asked for level 0. The same clamp
            // is used in onStopTrackingTouch and atLeastOne.
            if (progress == 0) {
                progress = 1;
            }
            // Only drags post commands. Programmatic setProgress calls in onDeviceChanged and
            // onResume() update just the visuals.
            if (fromUser) {
                brightness = progress;
                if (sendBrightnessRunnable != null) {
                    getHandler().removeCallbacks(sendBrightnessRunnable);
                    // Each change pushes the delayed send another 500 ms out, so it fires only
                    // after a pause. For example, moves at 0, 200 and 400 ms schedule it for 900
                    // ms.
                    getHandler().postDelayed(sendBrightnessRunnable, 500);
                }
                if (bulbDevice != null && brightnessSendable) {
                    // 与上次发送的亮度差值大于 2,
                    // 或者亮度不同并且距上次发送已超过 100ms 时发送
                    if ((Math.abs(progress - lastSentBrightness) > 2)
                            || (progress != lastSentBrightness && SystemClock.elapsedRealtime() - lastSendTime > 100)) {
                        if (Log.enabled)
                            Log.logger.debug("HomeDetailBulbFragment", "onProgressChanged: " + progress);
                        brightnessSendable = false;
                        lastSentBrightness = progress;
                        lastSendTime = SystemClock.elapsedRealtime();
                        EventBus.post(new TripleTextCtrlEvent(bulbDevice.getDeviceId(), "brightness", String.valueOf(progress)));
                    }
                }
            }
            // Runs for both user and programmatic changes, so a setProgress from onDeviceChanged
            // or onResume also redraws the aperture and the text.
            bulbApertureImageView.setAlpha(progressToAlpha(progress));
            bulbApertureImageView.invalidate();
            bulbBrightnessTextView.setText(HexUtil.formatHighlight(getActivity(), R.string.home_lamp_brightness, String.valueOf(progress), R.color.home_text_color_white, getResources().getDimension(R.dimen.home_text_big_size)));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Starting the clock at touch-down means a small move within the first 100 ms must
            // differ by more than 2 to send; otherwise it waits for the delayed send.
            lastSendTime = SystemClock.elapsedRealtime();
            if (sendBrightnessRunnable != null) {
                getHandler().removeCallbacks(sendBrightnessRunnable);
                getHandler().postDelayed(sendBrightnessRunnable, 500);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            if (sendBrightnessRunnable != null) {
                // Cancels the delayed send because release sends the final value itself.
                getHandler().removeCallbacks(sendBrightnessRunnable);
            }
            if (progress == 0) {
                progress = 1;
            }
            if (bulbDevice != null) {
                // Release sends even while brightnessSendable is false, so the last position
                // always reaches the device.
                brightnessSendable = false;
                lastSentBrightness = progress;
                EventBus.post(new TripleTextCtrlEvent(bulbDevice.getDeviceId(), "brightness", String.valueOf(progress)));
            }
            bulbApertureImageView.setAlpha(progressToAlpha(progress));
            bulbApertureImageView.invalidate();
            bulbBrightnessTextView.setText(HexUtil.formatHighlight(getActivity(), R.string.home_lamp_brightness, String.valueOf(progress), R.color.home_text_color_white, getResources().getDimension(R.dimen.home_text_big_size)));
        }
    };

    /**
     * Builds a new MenuDialog on each call and routes all five entries to onClick, which dismisses
     * whichever menuDialog was shown last.
     */
    private void showMenu() {
        menuDialog = new MenuDialog();
        menuDialog.show(getActivity(), R.layout.dialog_menu_layout);
        View menuView = menuDialog.getContentView();
        TextView modifyNameTextView = (TextView) menuView.findViewById(R.id.modifyNameTextView);
        TextView releaseBoundTextView = (TextView) menuView.findViewById(R.id.releaseBoundTextView);
        TextView feedbackTextView = (TextView) menuView.findViewById(R.id.feedbackTextView);
        TextView moreInfoTextView = (TextView) menuView.findViewById(R.id.moreInfoTextView);
        TextView cancelTextView = (TextView) menuView.findViewById(R.id.cancelTextView);
        modifyNameTextView.setOnClickListener(this);
        releaseBoundTextView.setOnClickListener(this);
        feedbackTextView.setOnClickListener(this);
        moreInfoTextView.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);
    }

    private void showRenameDialog() {
        if (bulbDevice != null) {
            String defaultName = bulbDevice.getName();
            renameDialog = DialogUtil.showEditDialog(getActivity(), getString(R.string.util_rename), defaultName, getString(R.string.util_hint), new DialogUtil.DialogListener() {
                @Override
                public void onTextConfirmed(CharSequence charSequence) {
                    // An empty or filtered name only shows a toast and leaves the dialog open. A
                    // valid name shows the wait dialog, stores pendingName and posts a "name"
                    // command.
                    if (TextUtils.isEmpty(charSequence)) {
                        ToastUtil.showWarning(getActivity(), R.string.util_rename_null_error);
                    } else if (DensityUtil.containsFilteredChars(charSequence.toString())) {
                        ToastUtil.show(getActivity(), getResources().getString(R.string.util_filter));
                    } else {
                        if (bulbDevice != null) {
                            showWaitDialog(R.string.home_device_renaming);
                            pendingName = charSequence.toString();
                            EventBus.post(new TripleTextCtrlEvent(bulbDevice.getDeviceId(), "name", charSequence.toString()));
                            // Dismissed after showWaitDialog, so resumeRefresh sees the loading
                            // dialog showing and leaves refresh off until the name result turns it
                            // on.
                            DialogUtil.dismiss(renameDialog);
                        } else {
                            ToastUtil.showWarning(getActivity(), R.string.util_rename_null_error);
                            DialogUtil.dismiss(renameDialog);
                        }
                    }
                }
            });
            renameDialog.setOnDismissListener(resumeRefresh);
        }
    }

    private void showLoading() {
        if (loadingImageView != null) {
            loadingImageView.setVisibility(View.VISIBLE);
            loadingImageView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_animation));
        }
    }

    private void hideLoading() {
        if (loadingImageView != null) {
            loadingImageView.clearAnimation();
            loadingImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a level to an image alpha. For example, 1 gives 12; 50 gives 132 (122.5 truncated to
     * 122, plus 10); 100 gives 255.
     */
    private int progressToAlpha(int progress) {
        return (int) (progress * 2.45f) + 10;
    }

    private void showWaitDialog(int resId) {
        // Replaces loadingDialog, which onDeviceChanged and onEventMainThread dismiss and
        // resumeRefresh checks.
        loadingDialog = DialogUtil.showProgressDialog(getActivity(), getString(resId), false, true);
    }

    private void setBrightnessEnabled(boolean enabled) {
        if (brightnessSeekBar != null) {
            brightnessSeekBar.setEnabled(enabled);
        }
    }

    /**
     * Keeps device levels of 0 or below at 1, matching the clamp the seek bar listener applies.
     */
    private int atLeastOne(int newBrightness) {
        return Math.max(newBrightness, 1);
    }

    /**
     * Always stops the loading spinner first. It then draws on or off from switchState, filling
     * that from bulbDevice if empty, and enables the seek bar only when on.
     */
    public void refreshSwitch() {
        hideLoading();
        if (bulbDevice != null) {
            if (TextUtils.isEmpty(switchState)) {
                switchState = String.valueOf(bulbDevice.isSwitchOn());
            }
            boolean isSwitchOn = Boolean.valueOf(switchState);
            if (isSwitchOn) {
                setBrightnessEnabled(true);
                switchImageView.setImageResource(R.drawable.home_btn_on);
                triangleImageView.setImageResource(R.drawable.ic_triangle_blue);
                getTitleBarLayout().setTitleBackground(0xC0);
            } else {
                setBrightnessEnabled(false);
                switchImageView.setImageResource(R.drawable.home_btn_off);
                triangleImageView.setImageResource(R.drawable.ic_triangle_deep_blue);
                getTitleBarLayout().setTitleBackground(0x180);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_device_detail, container, false);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        TitleBarLayout titleBarLayout = getTitleBarLayout();
        titleBarLayout.setTitleRightButtonVisibility(View.VISIBLE);
        titleBarLayout.setTitleRightButtonText(getString(R.string.home_device_follow));
        titleBarLayout.setTitleEndButtonOnClickListener(showMenuListener);
        titleBarLayout.setTitleRightButtonOnClickListener(favoriteListener);
        // The star starts from the stored follow state of this device.
        if (HomeFollowDb.isFollowed(bulbDevice.getDeviceId(), getActivity())) {
            titleBarLayout.setTitleRightButtonDrawable(getResources().getDrawable(R.drawable.btn_star));
        } else {
            titleBarLayout.setTitleRightButtonDrawable(getResources().getDrawable(R.drawable.btn_star_disable));
        }
        switchImageView = (ImageView) view.findViewById(R.id.switchImageView);
        switchImageView.setOnClickListener(this);
        LinearLayout sceneLayout = (LinearLayout) view.findViewById(R.id.sceneLayout);
        sceneLayout.setOnClickListener(this);
        LinearLayout timerLayout = (LinearLayout) view.findViewById(R.id.timerLayout);
        timerLayout.setOnClickListener(this);
        triangleImageView = (ImageView) view.findViewById(R.id.triangleImageView);
        triangleImageView.setImageResource(R.drawable.ic_triangle_blue);
        loadingImageView = (ImageView) view.findViewById(R.id.loadingImageView);
        operationLayout = (RelativeLayout) view.findViewById(R.id.operationLayout);
        temperatureTextView = (TextView) view.findViewById(R.id.temperatureTextView);
        discoveredLayout = (LinearLayout) view.findViewById(R.id.discoveredLayout);
        brightnessSeekBar = (SeekBar) view.findViewById(R.id.brightnessSeekBar);
        brightnessSeekBar.setOnSeekBarChangeListener(brightnessChangeListener);
        bulbBrightnessTextView = (TextView) view.findViewById(R.id.bulbBrightnessTextView);
        // Text and aperture start at level 1 until onDeviceChanged sets the bar from the device.
        bulbBrightnessTextView.setText(HexUtil.formatHighlight(getActivity(), R.string.home_lamp_brightness, String.valueOf(1), R.color.home_text_color_white, getResources().getDimension(R.dimen.home_text_big_size)));
        bulbApertureImageView = (ImageView) view.findViewById(R.id.bulbApertureImageView);
        bulbApertureImageView.setAlpha(progressToAlpha(1));
        bulbApertureImageView.invalidate();
        temperatureTextView.setText(getString(R.string.home_lamp_temperature,
                HexUtil.formatValue(String.valueOf(bulbDevice.getTemperature()), false)));
        // Now that discoveredLayout exists, the early return in onDeviceChanged no longer applies,
        // so this call fills the views from the device already held.
        onDeviceChanged(bulbDevice);
    }

    @Override
    protected void onDeviceChanged(HomeDevice device) {
        super.onDeviceChanged(device);
        try {
            bulbDevice = (PlugData) device;
            // From onCreate, before the views: onViewCreated shows it.
            if (discoveredLayout == null) {
                return;
            }
            discoveredLayout.setVisibility(View.GONE);
            operationLayout.setVisibility(View.VISIBLE);
            int newBrightness = bulbDevice.getBrightness();
            // Only the first report with views in place moves the bar. Later reports leave the
            // user's position and only count mismatches.
            if (firstBind) {
                brightnessSeekBar.setProgress(atLeastOne(newBrightness));
                firstBind = false;
            }
            int sentProgress = brightnessSeekBar.getProgress();
            if (sentProgress == 0) {
                sentProgress = 1;
            }
            // Example: the bar is at 60 and the device reports 40 four times. The count goes 1, 2,
            // 3, 4, and at 4 the value 60 is posted again and the count resets.
            if (newBrightness != sentProgress) {
                sameProgressCount++;
            } else {
                sameProgressCount = 0;
            }
            if (sameProgressCount > 3) {
                lastSentBrightness = sentProgress;
                sameProgressCount = 0;
                EventBus.post(new TripleTextCtrlEvent(bulbDevice.getDeviceId(),
                        "brightness", String.valueOf(lastSentBrightness)));
            }

            temperatureTextView.setText(getString(R.string.home_lamp_temperature,
                    HexUtil.formatValue(String.valueOf(bulbDevice.getTemperature()), false)));
            String newState = String.valueOf(bulbDevice.isSwitchOn());
            // The first report after onResume clears switchState sets it and redraws.
            if (TextUtils.isEmpty(switchState)) {
                switchState = newState;
                refreshSwitch();
            }
            // Taken when the device shows the requested state, or after more than ten reports in a
            // row without it. Either way the switch is unlocked, redrawn and the wait dialog
            // closed.
            if (TextUtils.equals(pendingSwitchState, newState) || retryCount > 10) {
                switchClickable = true;
                retryCount = 0;
                refreshSwitch();
                DialogUtil.dismiss(loadingDialog);
            } else {
                retryCount++;
            }

            // Falls back to the device's first address when it has no name.
            if (!TextUtils.isEmpty(bulbDevice.getName())) {
                getTitleBarLayout().setTitleText(bulbDevice.getName());
            } else {
                getTitleBarLayout().setTitleText(bulbDevice.getFirstAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bulbDevice != null) {
            refreshSwitch();
            if (bulbDevice.getType() == 768) {
                brightnessSeekBar.setProgress(atLeastOne(bulbDevice.getBrightness()));
            }
            switchState = null;
            EventBus.post(new HomeSetCurrentTimerCtrlEvent(bulbDevice.getDeviceId()));
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Handles both the menu entries and the page's own switch, scene and timer views,
        // dispatching on the view id.
        switch (view.getId()) {
            case R.id.modifyNameTextView:
                // Refresh stays off while a rename or unbind is pending. onEventMainThread turns
                // it back on for a "name" result or the two unbind codes, and resumeRefresh when
                // the dialog closes with nothing sent.
                Preferences.getInstance().setRefreshEnabled(false);
                menuDialog.dismiss();
                showRenameDialog();
                break;
            case R.id.releaseBoundTextView:
                menuDialog.dismiss();
                Preferences.getInstance().setRefreshEnabled(false);
                // Refresh goes off before the confirm dialog. Confirming shows the wait dialog and
                // posts HomeRemoveDeviceCtrlEvent, whose result arrives as one of the first two
                // codes in onEventMainThread.
                DialogUtil.showConfirmDialog(getActivity(), getString(R.string.util_prompt_title), getString(R.string.home_device_release_bound_confirm), new DialogUtil.ConfirmListener() {
                    @Override
                    public void onConfirm(View view) {
                        if (bulbDevice != null) {
                            showWaitDialog(R.string.home_manager_unbinding);
                            EventBus.post(new HomeRemoveDeviceCtrlEvent(bulbDevice.getDeviceId()));
                        } else {
                            ToastUtil.show(getActivity(), R.string.home_manager_unbind_failure);
                        }
                    }
                }).setOnDismissListener(resumeRefresh);
                break;
            case R.id.feedbackTextView:
                menuDialog.dismiss();
                intent = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.moreInfoTextView:
                menuDialog.dismiss();
                intent = new Intent(getActivity(), HomeMoreInfoActivity.class);
                intent.putExtra("device_id", bulbDevice.getDeviceId());
                intent.putExtra("device_type", bulbDevice.getType());
                getActivity().startActivity(intent);
                break;
            case R.id.cancelTextView:
                menuDialog.dismiss();
                break;
            case R.id.switchImageView:
                // Ignored while a previous press is unsettled. The spinner runs until
                // refreshSwitch hides it.
                if (bulbDevice != null && switchClickable) {
                    showLoading();
                    if (TextUtils.isEmpty(switchState)) {
                        switchState = String.valueOf(bulbDevice.isSwitchOn());
                    }
                    switchClickable = false;
                    // Asks for the opposite of the last known state. For example, switchState
                    // "true" sends "false".
                    boolean isSwitchOn = !Boolean.valueOf(switchState);
                    pendingSwitchState = String.valueOf(isSwitchOn);
                    EventBus.post(new TripleTextCtrlEvent(bulbDevice.getDeviceId(),
                            "switch", pendingSwitchState));
                }
                break;
            case R.id.sceneLayout:
                // Scene 0 is given the device's current brightness before it is handed to the
                // scene editor, together with every device of type 1280 under "door_sensor".
                Scene scene = bulbDevice.getOrCreateScene(0);
                scene.setBrightness(bulbDevice.getBrightness());
                intent = new Intent(getActivity(), HomeSceneSettingActivity.class);
                intent.putExtra("scene", scene);
                intent.putExtra("address", bulbDevice.getFirstAddress());
                intent.putExtra("type", bulbDevice.getType());
                intent.putParcelableArrayListExtra("door_sensor",
                        new ArrayList<>(HomeDevice.toImmutableList(DeviceManager.getInstance().getDevicesByType(1280))));
                getActivity().startActivity(intent);
                break;
            case R.id.timerLayout:
                intent = new Intent(getActivity(), HomeTimerActivity.class);
                // The timer screen receives a snapshot of the device rather than the live object.
                intent.putExtra("device_data", bulbDevice.getSnapshot());
                getActivity().startActivity(intent);
                break;
        }
    }

    @Override
    public void onEventMainThread(HomeErrorEvent event) {
        if (Log.enabled)
            Log.logger.debug("HomeDetailBulbFragment", "HomeSetDeviceAttributeErrorEvent" + event.toString());
        super.onEventMainThread(event);
        brightnessSendable = true;
        retryCount = 0;
        DialogUtil.dismiss(loadingDialog);
        switch (event.code) {
            // Both 352658691 and 352658692 turn refresh back on and leave the page; they differ
            // only in the toast.
            case 352658691:
                Preferences.getInstance().setRefreshEnabled(true);
                ToastUtil.show(getActivity(), R.string.home_manager_unbind_success);
                getPageController().back();
                break;
            case 352658692:
                Preferences.getInstance().setRefreshEnabled(true);
                ToastUtil.show(getActivity(), R.string.home_manager_unbind_failure);
                getPageController().back();
                break;
            case 352658700:
                // A 352658700 result for "switch" makes the requested state the known one;
                // refreshSwitch below then draws it.
                if (TextUtils.equals(event.attribute, "switch")) {
                    switchState = pendingSwitchState;
                }
                break;
            case 352658701:
                // A 352658701 result for "switch" only shows a toast. switchState keeps the old
                // value, so the redraw below shows the old state.
                if (TextUtils.equals(event.attribute, "switch")) {
                    ToastUtil.show(getActivity(), R.string.home_device_operation_failure);
                }
                break;
        }

        // event.attribute must not be null: a switch on a null String throws NullPointerException.
        switch (event.attribute) {
            // Refresh turns back on for any name result. Only code 352658700 applies pendingName
            // to the title, the device and the history record.
            case "name":
                Preferences.getInstance().setRefreshEnabled(true);
                if (event.code == 352658700) {
                    getTitleBarLayout().setTitleText(pendingName);
                    bulbDevice.setName(pendingName);
                    DeviceRecord record = new DeviceRecord(bulbDevice.getDeviceId(), bulbDevice.getName(), bulbDevice.getFirstAddress(), bulbDevice.getType(), System.currentTimeMillis());
                    HistoryRecorder.save(record, getActivity());
                } else {
                    ToastUtil.show(getActivity(), R.string.home_device_modify_name_failure);
                }
                break;
            // Unlocks the switch and redraws it for any switch result, whatever its code.
            case "switch":
                switchClickable = true;
                refreshSwitch();
                break;
        }
    }
}
