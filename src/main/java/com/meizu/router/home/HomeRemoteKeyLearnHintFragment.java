/*
 * Runs one infrared learning session for a single key of a stored remote. onResume asks the
 * current device to start learning, and onPause asks it to stop. Learned code arrives as an
 * IRLearnCodeModelEvent, is attached to the remote's key of the chosen type and reveals a confirm
 * button. Confirming sends the key back through the device, and the IRSendAckEvent then lets the
 * user keep the key or discard it. Both the back key and declining the test dialog end in
 * discardLearnedKey.
 */
package com.meizu.router.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.common.collect.ImmutableList;
import com.meizu.meijia.R;
import com.meizu.meijia.irc.IRUtils;
import com.meizu.meijia.irc.IrDataModel;
import com.meizu.meijia.irc.KeyCode;
import com.meizu.meijia.irc.RemoteDevice;
import com.meizu.meijia.irc.RemoteKey;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.constant.Answer;
import com.meizu.router.lib.event.EmptyRouterEvent;
import com.meizu.router.lib.event.IRLearnCodeModelEvent;
import com.meizu.router.lib.event.IRLearnStartCtrlEvent;
import com.meizu.router.lib.event.IRLearnStopCtrlEvent;
import com.meizu.router.lib.event.IRSendAckEvent;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.remote.RemoteResources;
import com.tiqiaa.remote.entity.Infrared;

import java.util.Arrays;

public class HomeRemoteKeyLearnHintFragment extends BaseFragment {

  @Bind(R.id.tv_key_hint)
  TextView mKeyLearnHint;
  @Bind(R.id.remoteConfirmKey)
  Button mConfirmKey;

  /**
   * True from onResume until the first empty learn result, which then closes the screen.
   */
  private boolean waitingLearn;

  private RemoteDevice remote;
  private String remoteId;
  /**
   * Set by any learn result, empty or not, and cleared on resume; discardLearnedKey only changes
   * the remote when it is true.
   */
  private boolean hasLearned;
  private RemoteKey learnedKey = null;

  private KeyCode keyType;

  @Override
  protected View createContentView(LayoutInflater inflater, ViewGroup container) {
    return inflater.inflate(R.layout.fragment_home_remote_learn_hint, container, false);
  }

  @Override
  protected void onViewCreated(View view) {
    super.onViewCreated(view);
    // The key label is looked up in RemoteResources.tvKeyTexts by keyType, which onCreate has
    // already set.
    mKeyLearnHint.setText(getString(R.string.home_remote_tv_learn_hint,
        getString(RemoteResources.tvKeyTexts.get(keyType))));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    Bundle bundle = getArguments();
    remoteId = bundle.getString("remoteId");
    // keyType is rebuilt from the numeric code that newInstance stored.
    keyType = KeyCode.fromCode(bundle.getInt("keyType"));
  }

  @Override public void onResume() {
    super.onResume();
    TitleBarLayout titleBarLayout = getTitleBar();
    titleBarLayout.setTitleBackground(192);
    titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
    titleBarLayout.setTitleText(getString(R.string.home_remote_key_learn));
    titleBarLayout.setTitleEndButtonDrawable(null);
    titleBarLayout.setTitleEndButtonVisibility(View.INVISIBLE);
    // This start request pairs with the stop request posted in onPause().
    EventBus.post(new IRLearnStartCtrlEvent(
        DeviceManager.getInstance().getCurrentDeviceId()));
    // Each resume starts a fresh session: learning is expected again and no result has been
    // counted yet.
    waitingLearn = true;
    hasLearned = false;
  }

  @Override public void onPause() {
    super.onPause();
    EventBus.post(new IRLearnStopCtrlEvent(DeviceManager.getInstance().getCurrentDeviceId()));
  }

  public void onEventMainThread(EmptyRouterEvent e) {
    discardLearnedKey();
  }

  public void onEventMainThread(IRLearnCodeModelEvent e) {
    if (Log.DEBUG) {
      Log.RemoteLog.debug("HomeRemoteKeyLearnHintFragment", "onEvent" + e);
    }
    hasLearned = true;
    byte[] data = e.code;
    if (data != null && data.length > 0) {
      // Got key data.
      remote = IrDataModel.getInstance().getOrLoadRemote(remoteId);
      RemoteKey[] keys = remote.getKeys();
      // An existing key of this type is reused, so relearning replaces its code instead of adding
      // a duplicate key.
      for (RemoteKey key : keys) {
        if (key.getKeyCode() == keyType) {
          learnedKey = key;
          break;
        }
      }
      if (learnedKey == null) {
        learnedKey = new RemoteKey(keyType);
        // Otherwise the array grows by one and the new key is placed last; for example, three keys
        // become four, with the new key at index 3.
        keys = Arrays.copyOf(keys, keys.length + 1);
        keys[keys.length - 1] = learnedKey;
      }
      final Infrared infrared = new Infrared();
      infrared.setData(data);
      // The key gets exactly one infrared entry holding the raw bytes, replacing any entries it
      // had before.
      learnedKey.setInfrareds(ImmutableList.of(infrared));
      // Writing the array back is what adds a new key to the remote; an existing key was already
      // changed in place.
      remote.setKeys(keys);
      mConfirmKey.setVisibility(View.VISIBLE);
      ToastUtil.show(getActivity(), getString(R.string.remote_learn_success));
    } else {
      // Empty data ends the session only once; clearing waitingLearn makes later empty events do
      // nothing until onResume() runs again.
      if (waitingLearn) {
        waitingLearn = false;
        getFragmentManager().popBackStack();
        ToastUtil.showLong(getActivity(), getString(R.string.remote_learn_fail));
      }
    }
  }

  @OnClick(R.id.remoteConfirmKey) void onKeyConfirm() {
    // Sends the learned key through the current device so the user can check that the appliance
    // responds.
    IRUtils.sendKey(DeviceManager.getInstance().getCurrentDeviceId(), remote, learnedKey, false, -1);

    // Wait for ack.
    mConfirmKey.setEnabled(false);
  }

  public void onEventMainThread(IRSendAckEvent e) {
    if (Log.DEBUG) {
      Log.RemoteLog.debug("HomeRemoteKeyLearnHintFragment",
          "onEvent: " + e);
    }
    // The button is enabled again whatever the answer was.
    mConfirmKey.setEnabled(true);
    if (e.ack == Answer.YES) {
      // On a positive ack the user is asked whether the appliance responded: confirming leaves and
      // keeps the key, while cancelling discards it.
      DialogUtil.showConfirmDialog(getActivity(),
          getString(R.string.home_remote_check_confirm_hint),
          getString(R.string.home_remote_check_without_ack),
          getString(R.string.home_remote_check_with_ack),
          new DialogUtil.DialogListener() {
            @Override public void onClick(View dlg) {
              getFragmentManager().popBackStack();
            }
          }, new DialogUtil.DialogCancelListener() {
            @Override public void onCancel(View dlg) {
              discardLearnedKey();
            }
          });
    } else {
      ToastUtil.show(getActivity(), R.string.
          home_remote_learn_send_key_failure_hint);
    }
  }

  private void discardLearnedKey() {
    if (hasLearned) {
      // The key is found again in the remote reloaded from IrDataModel rather than taken from the
      // learnedKey field.
      remote = IrDataModel.getInstance().getOrLoadRemote(remoteId);
      final RemoteKey[] oldKeys = remote.getKeys();
      for (RemoteKey key : oldKeys) {
        if (key.getKeyCode() == keyType) {
          learnedKey = key;
          break;
        }
      }
      // Invalidate the key learned in this session.
      learnedKey.getKey().setType(-1);
      remote.setKeys(oldKeys);
    }

    // The screen is closed whether or not anything was learned.
    getFragmentManager().popBackStack();
  }

  public static HomeRemoteKeyLearnHintFragment newInstance(
      int keyType, String remoteId1) {
    Bundle args = new Bundle();
    args.putInt("keyType", keyType);
    args.putString("remoteId", remoteId1);
    HomeRemoteKeyLearnHintFragment fragment = new HomeRemoteKeyLearnHintFragment();
    fragment.setArguments(args);
    return fragment;
  }

}
