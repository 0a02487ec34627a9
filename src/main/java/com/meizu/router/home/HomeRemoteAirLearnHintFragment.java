/*
 * Runs one infrared learning round for a key of a remote. onResume posts a start-learning event
 * for the current device and onPause posts the matching stop, so learning is active only while the
 * screen is in front. A learned code arrives as an IRLearnCodeModelEvent: for the power key it is
 * stored on the remote and the confirm button appears, otherwise this screen is replaced by the
 * mode screen with the raw code. Confirm sends the stored key, and the send acknowledgement picks
 * between a dialog and a failure toast; remote and learnKey carry state from the code event to
 * those later steps.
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
import com.tiqiaa.remote.entity.Infrared;

import java.util.Arrays;

public class HomeRemoteAirLearnHintFragment extends BaseFragment {
    private String remoteId;
    private KeyCode keyType;
    /**
     * Set on each resume and cleared by the first empty code event, so the failure pop and toast
     * happen at most once per resume.
     */
    private boolean waitingResult;
    /**
     * Cleared on each resume; when true, finishKeyLearn reloads the remote and resets the matching
     * key's type before leaving.
     */
    private boolean needsRefresh;
    private RemoteDevice remote;
    /**
     * Key that holds the learned code; null until a power-key code arrives, then read by
     * onKeyConfirm.
     */
    private RemoteKey learnKey = null;

    @Bind(R.id.air_key_hint)
    TextView mRemoteKeyHint;

    @Bind(R.id.air_remote_Confirm_Key)
    Button mConfirmKey;

    /**
     * The "keyType" and "remoteId" keys here must match the ones read back in onCreate().
     */
    public static HomeRemoteAirLearnHintFragment newInstance(int keyType, String remoteId) {
        Bundle bundle = new Bundle();
        bundle.putInt("keyType", keyType);
        bundle.putString("remoteId", remoteId);
        HomeRemoteAirLearnHintFragment fragment = new HomeRemoteAirLearnHintFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_remote_air_learn_hint, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        remoteId = bundle.getString("remoteId");
        // keyType is stored as a KeyCode; the UNKNOWN value switches the hint text in onResume().
        keyType = KeyCode.fromCode(bundle.getInt("keyType"));
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleBarLayout titleBar = getTitleBar();
        titleBar.setTitleBackground(0xc0);
        titleBar.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBar.setTitleText(getString(R.string.home_remote_key_learn));
        titleBar.setTitleEndButtonDrawable(null);
        titleBar.setTitleEndButtonVisibility(View.INVISIBLE);
        // Only UNKNOWN swaps the hint to the mode-learning text; other key types keep the layout's
        // text.
        if(keyType == KeyCode.UNKNOWN) {
            mRemoteKeyHint.setText(R.string.home_remote_air_mode_learn_hint);
        }
        // Starts learning on the current device; onPause() posts the matching stop event. Re-arms the
        // one-shot failure report.
        EventBus.post(new IRLearnStartCtrlEvent(DeviceManager.getInstance().getCurrentDeviceId()));
        waitingResult = true;
        needsRefresh = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.post(new IRLearnStopCtrlEvent(DeviceManager.getInstance().getCurrentDeviceId()));
    }

    @OnClick(R.id.air_remote_Confirm_Key)
    void onKeyConfirm() {
        // Sends the key stored by the code event; the button stays disabled until an
        // IRSendAckEvent re-enables it.
        IRUtils.sendKey(DeviceManager.getInstance().getCurrentDeviceId(),remote,learnKey,false,-1);
        mConfirmKey.setEnabled(false);
    }

    /**
     * An EmptyRouterEvent ends the screen the same way the dialog's cancel button does.
     */
    public void onEventMainThread(EmptyRouterEvent event) {
        finishKeyLearn();
    }

    public void onEventMainThread(IRLearnCodeModelEvent event) {
        if (Log.DEBUG)
            Log.LOGGER.debug("HomeRemoteAirLearnHintFragment", "onEvent" + event);
        byte[] code = event.code;
        // A null or empty code counts as a failed learn; a non-empty one is handled by key type.
        if (code != null && code.length > 0) {
            if (keyType == KeyCode.POWER) {
                // The remote is reloaded for each code and its keys searched for the first one
                // with the power key code.
                remote = IrDataModel.getInstance().getOrLoadRemote(remoteId);
                RemoteKey[] keys = remote.getKeys();
                for (RemoteKey key : keys) {
                    if (key.getKeyCode() == keyType) {
                        learnKey = key;
                        break;
                    }
                }
                // With no power key on the remote, a new key goes last in a copy one longer, e.g.
                // 5 keys become 6, and setKeys stores that array.
                if (learnKey == null) {
                    learnKey = new RemoteKey(keyType);
                    keys = Arrays.copyOf(keys, keys.length + 1);
                    keys[keys.length - 1] = learnKey;
                }
                Infrared infrared = new Infrared();
                infrared.setData(code);
                // The learned bytes replace the key's infrareds with a single-entry list.
                learnKey.setInfrareds(ImmutableList.of(infrared));
                remote.setKeys(keys);
                mConfirmKey.setVisibility(View.VISIBLE);
            } else {
                // The pop removes this screen before the mode screen starts with the raw code.
                getFragmentManager().popBackStack();
                startFragment(HomeRemoteAirLearnModeFragment.newInstance(remoteId, code));
            }
            if (keyType == KeyCode.POWER) ToastUtil.show(getActivity(), getString(R.string.remote_learn_success));
        } else if (waitingResult) {
            waitingResult = false;
            getFragmentManager().popBackStack();
            ToastUtil.showError(getActivity(), getString(R.string.remote_learn_fail));
        }
    }

    public void onEventMainThread(IRSendAckEvent event) {
        if (Log.DEBUG)
            Log.LOGGER.debug("HomeRemoteAirLearnHintFragment", "onEvent: " + event);

        // Any ack, YES or not, re-enables the button that onKeyConfirm disabled.
        mConfirmKey.setEnabled(true);
        // On YES the dialog either opens the main learning screen for this remote or ends learning
        // through finishKeyLearn.
        if(event.ack == Answer.YES) {
           DialogUtil.showDialog(getActivity(),getString(R.string.home_remote_check_confirm_hint),
                    getString(R.string.home_remote_check_without_ack),
                    getString(R.string.home_remote_check_with_ack),
                    new DialogUtil.DialogListener() {
                        @Override
                        public void onClick(View v) {
                            startFragment(HomeRemoteAirLearnMainFragment.newInstance(remoteId));
                        }
                    }, new DialogUtil.CancelListener() {
                        @Override
                        public void onClick(View v) {
                            finishKeyLearn();
                        }
                    });
        } else
            ToastUtil.show(getActivity(), R.string.home_remote_learn_send_key_failure_hint);
    }

    private void finishKeyLearn() {
        // When set, the first key matching keyType in the reloaded remote has its inner type set
        // to -1 before the pop.
        if(needsRefresh) {
            remote = IrDataModel.getInstance().getOrLoadRemote(remoteId);
            for(RemoteKey key :remote.getKeys()) {
                if (key.getKeyCode() == keyType) {
                    learnKey = key;
                    break;
                }
            }
            learnKey.getKey().setType(-1);
        }
        // Pops this screen whether or not a refresh ran.
        getFragmentManager().popBackStack();
    }
}
