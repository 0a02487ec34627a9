/*
 * Lets the user teach a new fan remote its keys through the current infrared device. onCreate
 * either creates a new remote record for that device or reloads one by the id kept in the saved
 * state. Each learn button pushes a HomeRemoteKeyLearnHintFragment for one key code, and onResume
 * repaints the buttons from the keys the remote now holds. The signal state reported through
 * onDeviceChanged turns the warning text and the key buttons on or off. Saving asks for a name,
 * stores the remote, adds its id to the device's remote list through a control event and closes
 * the activity.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.meizu.meijia.R;
import com.meizu.meijia.irc.IrDataModel;
import com.meizu.meijia.irc.KeyCode;
import com.meizu.meijia.irc.RemoteDevice;
import com.meizu.meijia.irc.RemoteKey;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RemoteInfo;
import com.meizu.router.lib.event.EmptyRouterEvent;
import com.meizu.router.lib.event.TripleTextCtrlEvent;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.widget.DownToUpSlidingDrawer;

import java.util.ArrayList;
import java.util.List;

public class HomeRemoteFanLearnFragment extends HomeRemoteBaseFragment {

  @Bind(R.id.tv_warn_ble_disconnect)
  TextView tvWarn;
  @Bind(R.id.fanSlidingDrawerLayout)
  DownToUpSlidingDrawer mSlidingDrawer;
  @Bind(R.id.btn_fan_power)
  TextView btnFanLearnPower;
  @Bind(R.id.btn_home_remote_fan_swing)
  TextView btnFanLearnSwing;
  @Bind(R.id.btn_home_remote_fan_wind_power)
  TextView btnFanLearnWindAmount;
  @Bind(R.id.btn_home_remote_fan_more)
  TextView btnFanLearnMore;
  @Bind(R.id.btn_home_remote_fan_time)
  TextView btnFanLearnTime;
  @Bind(R.id.home_remote_fan_more_layout)
  LinearLayout fanMoreLayout;
  @Bind(R.id.home_remote_fan_time_layout)
  LinearLayout fanTimeLayout;

  /**
   * remote and remoteId refer to the same record in IrDataModel; only remoteId survives
   * recreation, through onSaveInstanceState.
   */
  private RemoteDevice remote;
  private String remoteId;

  private int remoteType;

  /**
   * Set by hasKey once any checked key is found; the back handler reads it to decide whether
   * leaving needs confirmation.
   */
  private boolean keyLearned;

  private Dialog renameDialog;
  private Dialog waitDialog;

  @Override
  protected View createContentView(LayoutInflater inflater, ViewGroup container) {
    return inflater.inflate(R.layout.fragment_home_remote_fan_ctrl, container, false);
  }

  @Override
  protected void onViewCreated(final View view) {
    super.onViewCreated(view);
    // The drawer and the more panel are hidden and the timer panel is shown, so the screen starts
    // with only the learnable keys visible.
    mSlidingDrawer.setVisibility(View.GONE);
    fanMoreLayout.setVisibility(View.GONE);
    fanTimeLayout.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onDeviceChanged(HomeDevice device) {
    super.onDeviceChanged(device);
    updateConnectionState();
  }

  private void updateConnectionState() {
    // The cast assumes the current device is a RemoteInfo; a null device is treated like a bad
    // signal, which shows the warning and disables the buttons.
    RemoteInfo remoteInfo = (RemoteInfo) DeviceManager.getInstance().getCurrentDevice();
    if (remoteInfo != null && remoteInfo.isSignalGood()) {
      tvWarn.setVisibility(View.INVISIBLE);
      enableKeyButtons();
    } else {
      tvWarn.setVisibility(View.VISIBLE);
      disableKeyButtons();
    }
  }

  private void enableKeyButtons() {
    btnFanLearnPower.setEnabled(true);
    btnFanLearnSwing.setEnabled(true);
    btnFanLearnWindAmount.setEnabled(true);
  }

  /**
   * The timer button is not touched by either this helper or enableKeyButtons, so its enabled
   * state does not follow the signal.
   */
  private void disableKeyButtons() {
    btnFanLearnPower.setEnabled(false);
    btnFanLearnSwing.setEnabled(false);
    btnFanLearnWindAmount.setEnabled(false);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    remoteType = getArguments().getInt("remote_type");
    // A null state means a first start, so a new remote is created. On recreation the saved id is
    // reloaded instead, so rotating the screen does not create a second remote.
    if (savedInstanceState == null) {
      createRemote();
    } else {
      remoteId = savedInstanceState.getString("remote_id");
      remote = IrDataModel.getInstance().getOrLoadRemote(remoteId);
      if (remote != null) {
        remote.setType(remoteType);
      }
    }
  }

  private void createRemote() {
    RemoteInfo remoteInfo = (RemoteInfo) DeviceManager.getInstance().getCurrentDevice();
    // createRemote may return null; remote and remoteId then stay null, and hasKey treats a null
    // remote as holding no keys.
    remote = IrDataModel.getInstance().createRemote(remoteInfo);
    if (remote != null) {
      remoteId = remote.getId();
      remote.setType(remoteType);
    } else {
      Log.AppLog.error("HomeRemoteFanLearnFragment",
          "onCreate: Fail to create remote");
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only the id is saved; onCreate reloads the remote itself from IrDataModel and applies
    // remote_type again.
    outState.putString("remote_id", remoteId);
  }

  @Override public void onResume() {
    super.onResume();
    setupTitleBar();
    // Runs on every resume, including the return from the hint fragment, so a key that was just
    // learned shows its active background at once.
    updateKeyButtons();
  }

  private void setupTitleBar() {
    TitleBarLayout titleBarLayout = getTitleBar();
    if (titleBarLayout != null) {
      titleBarLayout.setTitleBackground(192);
      titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
      titleBarLayout.setTitleText(getString(R.string.home_remote_fan_learn));
      titleBarLayout.setTitleEndButtonText(getString(R.string.remote_learn_save));
      titleBarLayout
          .setTitleEndButtonTextColor(getResources().getColor(R.color.window_background_color_dark_blue));
      titleBarLayout
          .setTitleEndButtonDrawable(getResources().getDrawable(R.drawable.icon_save));
      titleBarLayout.setTitleEndButtonVisibility(View.VISIBLE);
      titleBarLayout.setTitleEndButtonOnClickListener(saveClickListener);
    }
  }

  /**
   * Saving needs a good signal; otherwise the user gets a toast and nothing is stored.
   */
  private final View.OnClickListener saveClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      RemoteInfo remoteInfo = (RemoteInfo) DeviceManager.getInstance().getCurrentDevice();
      if (remoteInfo != null && remoteInfo.isSignalGood()) {
        showRenameDialog();
      } else {
        ToastUtil.show(getActivity(), getString(R.string.home_remote_learn_save_hint));
      }
    }
  };

  public void showRenameDialog() {
    renameDialog = DialogUtil.showInputDialog(getActivity(), getString(R.string.text_rename_tv), null,
        getString(R.string.text_rename_tv_hint), new DialogUtil.OnInputListener() {
          @Override public void onInput(CharSequence input) {
            if (TextUtils.isEmpty(input)) {
              ToastUtil.showLong(getActivity(), R.string.settings_ssid_name_length_limit);
              return;
            }

            final RemoteDevice remote =
                IrDataModel.getInstance().getOrLoadRemote(remoteId);
            // A remote with no learned keys is not saved: the user is shown a hint and the method
            // returns without storing anything.
            if (remote.getKeys().length <= 0) {
              ToastUtil.showLong(getActivity(), getString(R.string.home_remote_learn_success_hint));
              return;
            } else {
              // If hasSameName reports a match for the entered name, the save is aborted before
              // the name is applied.
              boolean hasSameDeviceName = hasSameName(remoteId, input.toString());
              if (hasSameDeviceName) {
                ToastUtil.show(getActivity(), getString(R.string.home_remote_add_device_same_name));
                return;
              }

              IrDataModel.getInstance().getOrLoadRemote(remoteId).setName(input.toString());

              // saveById runs after setName, so the stored record carries the new name.
              IrDataModel.getInstance().saveById(remoteId);

              RemoteInfo remoteInfo = (RemoteInfo) DeviceManager.getInstance().getCurrentDevice();
              if (remoteInfo != null) {
                List<String> remoteIds = remoteInfo.getRemoteIds();
                // The id is added only once. The list is copied, extended and sent as JSON under
                // remote_ids in a TripleTextCtrlEvent, while the list object returned by the
                // device is not modified here. For example, ids [a, b] plus a new c posts [a, b,
                // c].
                if (!remoteIds.contains(remoteId)) {
                  remoteIds = new ArrayList<String>(remoteIds);
                  remoteIds.add(remoteId);

                  EventBus.post(new TripleTextCtrlEvent(remoteInfo.getDeviceId(),
                      "remote_ids", RemoteInfo.toJson(remoteIds)));
                }
              }
              // The dialogs are dismissed before the host activity is closed, which ends the
              // learning flow.
              DialogUtil.dismiss(renameDialog);
              showWaitDialog();
              DialogUtil.dismiss(waitDialog);
              getHostActivity().close();
            }
          }
        }
    );
  }

  private void showWaitDialog() {
    // A new progress dialog is created only when none is showing, so repeated calls do not stack
    // dialogs.
    if (waitDialog == null || !waitDialog.isShowing()) {
      waitDialog =
          DialogUtil.showProgressDialog(getActivity(), getString(R.string.device_detail_setting), false);
    }
  }

  private void startKeyLearn(KeyCode keyType, String remoteId) {
    // The hint fragment receives only the numeric key code and the remote id through its
    // arguments, and it loads the remote itself.
    startFragment(HomeRemoteKeyLearnHintFragment.newInstance(keyType.code, remoteId));
  }

  /**
   * HomeRemoteLearnActivity posts this event on the back key. When a key has been learned, leaving
   * needs confirmation, and cancelling keeps the user on this screen; otherwise the back stack is
   * popped at once.
   */
  public void onEventMainThread(EmptyRouterEvent e) {
    if (keyLearned) {
      DialogUtil.showConfirmDialog(getActivity(), getString(R.string.home_remote_back_hint),
          getString(R.string.home_remote_back_hint_no),
          getString(R.string.home_remote_back_hint_confirm),
          new DialogUtil.DialogListener() {
            @Override public void onClick(View dlg) {
              getFragmentManager().popBackStack();
            }
          }, new DialogUtil.DialogCancelListener() {
            @Override public void onCancel(View dlg) {
            }
          });
    } else {
      getFragmentManager().popBackStack();
    }
  }

  /**
   * A linear scan that compares key codes by identity; a null remote yields false. Finding a key
   * also sets keyLearned as a side effect.
   */
  private boolean hasKey(RemoteDevice remote, KeyCode keyType) {
    if (remote == null) {
      return false;
    }
    for (RemoteKey remoteKey : remote.getKeys()) {
      if (keyType == remoteKey.getKeyCode()) {
        keyLearned = true;
        return true;
      }
    }
    return false;
  }

  private void updateKeyButtons() {
    // Each learned key gets its active selector background and each missing key a not-available
    // image. For example, a remote that holds only POWER shows the power selector and three
    // not-available images.
    if (hasKey(remote, KeyCode.POWER)) {
      btnFanLearnPower.setBackgroundResource(R.drawable.home_remote_fan_power_selector);
    } else {
      btnFanLearnPower.setBackgroundResource(R.drawable.on_not_available);
    }
    if (hasKey(remote, KeyCode.HEAD_SHAKING)) {
      btnFanLearnSwing.setBackgroundResource(R.drawable.home_remote_fan_swing_selector);
    } else {
      btnFanLearnSwing.setBackgroundResource(R.drawable.rotate_not_available);
    }
    if (hasKey(remote, KeyCode.WIND_VELOCITY)) {
      btnFanLearnWindAmount.setBackgroundResource(R.drawable.home_remote_fan_wind_velocity_selector);
    } else {
      btnFanLearnWindAmount.setBackgroundResource(R.drawable.wind_not_available);
    }
    if (hasKey(remote, KeyCode.AIR_TIME)) {
      btnFanLearnTime.setBackgroundResource(R.drawable.home_remote_fan_time_selector);
    } else {
      btnFanLearnTime.setBackgroundResource(R.drawable.home_remote_time_not_available);
    }
  }

  /**
   * Each learn button maps to one KeyCode: power to POWER, swing to HEAD_SHAKING, wind to
   * WIND_VELOCITY and timer to AIR_TIME.
   */
  @OnClick(R.id.btn_fan_power)
  void learnFanPower() {
    startKeyLearn(KeyCode.POWER, remoteId);
  }

  @OnClick(R.id.btn_home_remote_fan_swing)
  void learnFanSwing() {
    startKeyLearn(KeyCode.HEAD_SHAKING, remoteId);
  }

  @OnClick(R.id.btn_home_remote_fan_wind_power)
  void learnFanWindPower() {
    startKeyLearn(KeyCode.WIND_VELOCITY, remoteId);
  }

  @OnClick(R.id.btn_home_remote_fan_time)
  void learnFanTime() {
    startKeyLearn(KeyCode.AIR_TIME, remoteId);
  }

  /**
   * remote_type is read back from the arguments in onCreate().
   */
  public static HomeRemoteFanLearnFragment newInstance(int remoteType) {
    Bundle args = new Bundle();
    args.putInt("remote_type", remoteType);
    HomeRemoteFanLearnFragment fragment = new HomeRemoteFanLearnFragment();
    fragment.setArguments(args);
    return fragment;
  }

}
