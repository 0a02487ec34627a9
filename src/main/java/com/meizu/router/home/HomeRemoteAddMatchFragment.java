/*
 * Steps the user through finding the infrared code set that drives their appliance. onResume
 * starts matchRemote, whose result from IRUtils.exactMatchRemotes fills remotes; the user then
 * sends the current candidate's first key or its power key and answers whether the device reacted.
 * A yes adds that key's mark to okMarks and requeries, and a no adds it to wrongMarks and moves to
 * the next candidate, requerying once the list runs out. Every request carries all marks and
 * failed keys gathered so far, and a single returned candidate ends the flow on the done screen.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.meizu.meijia.R;
import com.meizu.meijia.irc.BrandItem;
import com.meizu.meijia.irc.DeviceType;
import com.meizu.meijia.irc.IRUtils;
import com.meizu.meijia.irc.KeyCode;
import com.meizu.meijia.irc.RemoteDevice;
import com.meizu.meijia.irc.RemoteKey;
import com.meizu.router.lib.constant.Answer;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RemoteInfo;
import com.meizu.router.lib.event.EmptyRouterEvent;
import com.meizu.router.lib.event.IRSendAckEvent;
import com.meizu.router.lib.event.NetworkTypeCtrlEvent;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.remote.RemoteResources;
import com.tiqiaa.remote.entity.Infrared;
import com.tiqiaa.remote.entity.MatchPage;

import java.util.ArrayList;
import java.util.List;

public class HomeRemoteAddMatchFragment extends RouterBaseFragment {
    @Bind(R.id.homeRemoteCtrlHint)
    TextView mCtrlHintText;
    @Bind(R.id.homeRemoteAirCheckIndicatorTextView)
    TextView mIndicatorTextView;
    @Bind(R.id.homeRemoteCheckKeyImageView)
    ImageView mKeyImageView;
    @Bind(R.id.homeRemoteCheckKeyTextView)
    TextView mKeyTextView;
    @Bind(R.id.homeRemoteSendMark)
    ImageView mSendKeyMark;
    @Bind(R.id.tv_check_warn_ble_disconnect)
    TextView tvBleWarn;
    @Bind(R.id.homeRemotePower)
    ImageView mKeyPower;
    @Bind(R.id.tv_match_warn_net_disconnect)
    TextView mDisconnectToNetHint;
    @Bind(R.id.homeRemoteResponseButton)
    LinearLayout mResponseButtonSet;

    /**
     * powerHintShown is false while updateKeyView has put the power button on screen;
     * powerHintPending arms the next non-power key shown to reveal and animate it.
     */
    private boolean powerHintShown = true;
    private boolean powerHintPending = true;
    /**
     * Power key of the current candidate, set by findPowerKey; it keeps its previous value when
     * the current candidate has no POWER key.
     */
    private RemoteKey powerKey;

    /**
     * Fades the power button in from transparent while sliding it up from 100 pixels below its
     * place, both over 500 ms; the set is built with true so both parts share one interpolator.
     */
    public void playPowerAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(500);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 100, 0);
        translateAnimation.setDuration(500);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        mKeyPower.setAnimation(animationSet);
    }

    /**
     * 上下文
     */
    private long brandId;
    private String brandName;
    private int applianceType;

    /**
     * 匹配结果
     */
    private final MatchPage matchPage = new MatchPage();
    /**
     * Candidates from the last successful match, indexed by currentIndex and cleared before each
     * non-error result is handled.
     */
    private final List<RemoteDevice> remotes = new ArrayList<RemoteDevice>();
    /**
     * These lists are handed to matchPage on every request, so each request carries every answer
     * given so far.
     */
    private final List<MatchPage.IRMark> okMarks = new ArrayList<MatchPage.IRMark>();
    private final List<MatchPage.IRMark> wrongMarks = new ArrayList<MatchPage.IRMark>();
    private final List<Integer> failedKeys = new ArrayList<Integer>();

    /**
     * 界面状态
     */
    private int currentIndex;
    private boolean powerKeyPressed;
    /**
     * Set when the user rejected the last candidate in the list; appendRemotes then skips one
     * position in the fresh list.
     */
    private boolean keyListExhausted = false;
    /**
     * Set in onPause so the next onResume, when online, leaves the screen instead of starting
     * another match.
     */
    private boolean paused = false;
    private boolean internetWarnPending = true;

    private Dialog waitDialog;
    private List<RemoteDevice> savedRemotes = new ArrayList<RemoteDevice>();
    private int savedIndex;

    /**
     * matchPage is filled before the early return, so it is current even when no request is made;
     * for air conditioners or a detached fragment only the wait dialog is closed.
     */
    private void matchRemote() {
        // 填写请求匹配遥控的BrandId
        matchPage.setBrand_id(brandId);
        // 电器类型
        matchPage.setAppliance_type(applianceType);
        // 已经匹配过的按键
        matchPage.setFailedKeys(failedKeys);
        // 不能响应的按键标记
        matchPage.setWrongMarks(wrongMarks);
        // 设备可以响应的按键标记
        matchPage.setOkMarks(okMarks);
        if (!isAdded() || applianceType == DeviceType.AIR.code) {
            dismissWaitDialog();
            return;
        }
        // The callback re-enables the key button that the answer handlers disabled. On error the
        // wait dialog closes and the flow leaves to a done or error screen; otherwise the list is
        // rebuilt from the result.
        IRUtils.exactMatchRemotes(matchPage, new IRUtils.ResultCallback<List<RemoteDevice>>() {
            @Override
            public void onResult(String error, final List<RemoteDevice> remoteDevices) {
                if (mKeyImageView != null) {
                    mKeyImageView.setEnabled(true);
                }
                if (error != null) {
                    final int errorCode = DensityUtil.parseErrorCode(error);
                    // Only parsed code 6001 with candidates already in hand accepts the current
                    // one as the match; any other error, or 6001 with an empty list, opens the
                    // error screen for this type and brand.
                    if (errorCode == 6001) {
                        if (remotes != null && remotes.size() > 0) {
                            showDone(remotes.get(currentIndex));
                        } else {
                            showFragment(HomeRemoteAddMatchErrorFragment.newInstance(applianceType,
                                    brandName));
                        }
                    } else {
                        // 获取数据返回结果失败
                        Log.error.print("HomeRemoteAddMatchFragment", "getSearchRemoteKey: " + "error=" + error);
                        showFragment(HomeRemoteAddMatchErrorFragment.newInstance(applianceType,
                                brandName));
                    }
                    dismissWaitDialog();
                    return;
                }
                remotes.clear();
                currentIndex = 0;
                if (remoteDevices != null && remoteDevices.size() > 0) {
                    dismissWaitDialog();
                    // One candidate is taken as the match; two or more fill the list through
                    // appendRemotes, with currentIndex already reset to 0.
                    if (remoteDevices.size() == 1) {
                        currentIndex = 0;
                        showDone(remoteDevices.get(currentIndex));
                    } else {
                        appendRemotes(remoteDevices);
                    }
                } else {
                    // With no candidate, the key the request asked about is recorded as failed,
                    // rejected marks and the list are reset, and the request repeats at once with
                    // the longer failedKeys while the wait dialog stays up.
                    failedKeys.add(matchPage.getNext_key());
                    wrongMarks.clear();
                    remotes.clear();
                    currentIndex = 0;
                    keyListExhausted = false;
                    matchRemote();
                }
            }
        });
    }

    /**
     * Passes a one-based position and the total, e.g. currentIndex 0 with 4 candidates gives 1 and
     * 4.
     */
    private void updateIndicator() {
        mIndicatorTextView.setText(getFormattedString(R.string.home_remote_check_indicator,
                currentIndex + 1, remotes.size()));
    }

    /**
     * The first key of the current candidate is the one the user tests; null when there is no
     * current candidate or it has no keys.
     */
    private RemoteKey getCurrentKey() {
        RemoteKey result = null;
        RemoteDevice remote = getCurrentRemote();
        if (remote != null) {
            RemoteKey[] keys = remote.getKeys();
            if (keys.length >= 1) {
                result = keys[0];
            }
        }
        return result;
    }

    private void findPowerKey() {
        RemoteDevice remote = getCurrentRemote();
        if (remote != null) {
            RemoteKey[] keys = remote.getKeys();
            for (RemoteKey key : keys) {
                if (key.getKeyCode() == KeyCode.POWER) {
                    powerKey = key;
                    return;
                }
            }
        }
    }

    /**
     * Bounds-checks currentIndex, so an empty list or an index past the end yields null instead of
     * throwing.
     */
    private RemoteDevice getCurrentRemote() {
        return currentIndex >= 0 && currentIndex < remotes.size() ? remotes.get(currentIndex) : null;
    }

    /**
     * Replaces waitDialog with a new progress dialog made cancelable after creation, so the user
     * can close it while a match runs.
     */
    private void showWaitDialog() {
        waitDialog = DialogUtil.showProgressDialog(getContext(), getStringRes(R.string.home_remote_wait_message), false);
        waitDialog.setCancelable(true);
    }

    /**
     * The three argument keys written here are read back in onCreate and must match there.
     */
    public static HomeRemoteAddMatchFragment newInstance(
            DeviceType applianceType, BrandItem brand) {
        final Bundle args = new Bundle();
        args.putLong("brand_id", brand.getId());
        args.putInt("type", applianceType.code);
        args.putString("brand_name", brand.getName());
        final HomeRemoteAddMatchFragment fragment = new HomeRemoteAddMatchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the match mark from the key's first infrared entry; returns null when the key has no
     * infrared entries.
     */
    private static MatchPage.IRMark buildMark(RemoteKey key) {
        MatchPage.IRMark mark = null;
        List<Infrared> infrareds = key.getKey().getInfrareds();
        if (infrareds != null && !infrareds.isEmpty()) {
            Infrared ir = infrareds.get(0);
            mark = new MatchPage.IRMark();
            mark.setIr_mark(ir.getIr_mark());
            mark.setKey_type(ir.getKey_type());
        }
        return mark;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater,
                                ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_remote_match, container, false);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // The title for the appliance type comes from RemoteResources and is inserted into the
        // check hint message.
        String title = getStringRes(RemoteResources.remoteTitleTexts.get(applianceType));
        mCtrlHintText.setText(getFormattedString(R.string.home_remote_check_message, title));
    }

    @Override
    public void onConnectionStateChanged(NetworkTypeCtrlEvent.NetworkType networkType) {
        super.onConnectionStateChanged(networkType);
        // Only OFFLINE shows the network warning; every other network type hides it.
        if (NetworkTypeCtrlEvent.NetworkType.OFFLINE == networkType) {
            mDisconnectToNetHint.setVisibility(View.VISIBLE);
        } else {
            mDisconnectToNetHint.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onBleStateChanged(HomeDevice device) {
        if (device == null) {
            return;
        }
        // The BLE warning is hidden, keeping its layout space, only when remote info exists and
        // reports a good signal; a null device leaves it as it is.
        RemoteInfo info = ((RemoteInfo) DeviceManager.getInstance().getRemoteInfo());
        if (info != null && info.isSignalGood()) {
            tvBleWarn.setVisibility(View.INVISIBLE);
        } else {
            tvBleWarn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnabled(true);
        // Lists are cleared and the context is read from the arguments newInstance stored.
        okMarks.clear();
        remotes.clear();
        final Bundle args = getArgs();
        applianceType = args.getInt("type");
        brandId = args.getLong("brand_id");
        brandName = args.getString("brand_name");
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleBarLayout mTitleBarLayout = getTitleBarLayout();
        mTitleBarLayout.setTitleBackground(0xc0);
        mTitleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        mTitleBarLayout.setVisibility(View.VISIBLE);
        mTitleBarLayout.setTitleEndButtonVisibility(View.INVISIBLE);
        mTitleBarLayout.setTitleStartButtonDrawable(null);
        mTitleBarLayout.applyTitleStyle();
        mTitleBarLayout.setTitleText(getStringRes(R.string.remote_check_title));
        // Offline, the warning and a dialog whose button leaves the screen appear once, guarded by
        // internetWarnPending; online after a pause the screen is left; otherwise matching starts
        // with the wait dialog up.
        if (!DensityUtil.isNetworkConnected(getContext())) {
            if (internetWarnPending) {
                internetWarnPending = false;
                mDisconnectToNetHint.setVisibility(View.VISIBLE);
                DialogUtil.showHintDialog(getContext(),
                        getStringRes(R.string.home_remote_without_internet_hint_content),
                        new DialogUtil.DialogListener() {
                            @Override
                            public void onClick(View v) {
                                getHostActivity().goBack();
                            }
                        });
            }
        } else if (paused) {
            getHostActivity().goBack();
        } else {
            showWaitDialog();
            matchRemote();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * An EmptyRouterEvent, such as the one HomeRemoteAddSceneActivity posts on a back press, makes
     * this screen leave.
     */
    public void onEventMainThread(EmptyRouterEvent event) {
        getHostActivity().goBack();
    }

    @Override
    public void onEventMainThread(IRSendAckEvent event) {
        if (Log.enabled) {
            Log.info.log("HomeRemoteAddMatchFragment", "onEvent: " + event);
        }
        // A confirmed send turns the sending lamp off and shows the answer buttons only for a
        // non-power key on a non-air appliance, so a power key send never asks for an answer.
        if (event.ack == Answer.YES) {
            mSendKeyMark.setImageResource(R.drawable.icon_pilot_lamp_off);
            if (!powerKeyPressed && applianceType != DeviceType.AIR.code) {
                mResponseButtonSet.setVisibility(View.VISIBLE);
            }
        } else {
            ToastUtil.show(getToastContext(), R.string.home_remote_fail_to_send_key);
        }
    }

    @OnClick(R.id.homeRemoteCheckKeyImageView)
    void onKeyClick() {
        if (Log.enabled) {
            Log.debug.log("HomeRemoteAddMatchFragment", "onKeyClick: index=" + currentIndex);
        }
        // powerKeyPressed records which button sent, so the ack handler knows whether to ask for
        // an answer.
        powerKeyPressed = false;
        beforeKeySend();
        mSendKeyMark.setImageResource(R.drawable.icon_pilot_lamp_on);
        IRUtils.sendKey(DeviceManager.getInstance().getCurrentDeviceId(),getCurrentRemote(), getCurrentKey(), false, -1);
    }

    @OnClick(R.id.homeRemotePower)
    void onPowerKey() {
        powerKeyPressed = true;
        beforeKeySend();
        mSendKeyMark.setImageResource(R.drawable.icon_pilot_lamp_on);
        // Sends powerKey as set by findPowerKey; the lamp turns on now and off when the ack event
        // arrives.
        IRUtils.sendKey(DeviceManager.getInstance().getCurrentDeviceId(),getCurrentRemote(), powerKey, false, -1);
    }

    @OnClick(R.id.homeRemoteCheckWithResponseTextView)
    void onWithResponse() {
        // The key button stays disabled until the next match callback re-enables it.
        mKeyImageView.setEnabled(false);// 禁用按键
        // savedRemotes refers to the same list object as remotes, not a copy.
        savedRemotes = remotes;
        savedIndex = currentIndex;
        RemoteKey key = getCurrentKey();
        // A yes with a testable key adds its mark to okMarks, discards rejected marks and
        // requeries; a candidate with no keys is accepted as the match.
        if (key != null) {
            okMarks.add(buildMark(key));
            wrongMarks.clear();
            showWaitDialog();
            matchRemote();
            keyListExhausted = false;
            mResponseButtonSet.setVisibility(View.GONE);
        } else {
            showDone(getCurrentRemote());
        }
    }

    @OnClick(R.id.homeRemoteCheckWithoutResponseTextView)
    void onWithoutResponse() {
        mKeyImageView.setEnabled(false);// 禁用按键
        if (Log.enabled) {
            Log.info.log("HomeRemoteAddMatchFragment", "onWithoutResponse: index=" + currentIndex);
        }
        mResponseButtonSet.setVisibility(View.GONE);
        // If updateKeyView revealed the power button, it is hidden and re-armed so the next
        // non-power key shown reveals and animates it again.
        if (!powerHintShown) {
            mKeyPower.setVisibility(View.INVISIBLE);
            powerHintShown = true;
            powerHintPending = true;
        }
        RemoteKey key = getCurrentKey();
        if (key != null) {
            wrongMarks.add(buildMark(key));
        }
        // Moves to the next candidate; past the end, keyListExhausted is set and a new match is
        // requested.
        if (!selectRemote(currentIndex + 1)) {
            // 没有下一个遥控, 重新请求匹配
            keyListExhausted = true;
            showWaitDialog();
            matchRemote();
        } else {
            updateIndicator();
        }
    }

    /**
     * Out-of-range indexes leave currentIndex and the views unchanged and return false.
     */
    private boolean selectRemote(int newIndex) {
        if (newIndex >= 0 && newIndex < remotes.size()) {
            currentIndex = newIndex;
            updateKeyView(getCurrentKey());
            findPowerKey();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The caller cleared remotes and reset currentIndex to 0, so with three new candidates and
     * keyListExhausted set, selectRemote(1) shows the second and the indicator gets 2 and 3;
     * otherwise the first is shown. Nothing is drawn when the fragment is detached.
     */
    private void appendRemotes(List<RemoteDevice> newRemotes) {
        remotes.addAll(newRemotes);
        if (isAdded()) {
            if (!keyListExhausted) {
                selectRemote(currentIndex);
            } else {
                selectRemote(currentIndex + 1);
            }
            updateIndicator();
        }
    }

    private void showDone(RemoteDevice remote) {
        HomeRemoteAddDoneFragment fragment = HomeRemoteAddDoneFragment.newInstance(remote.getId());
        showFragment(fragment);
    }

    private void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * A null key clears the text, disables the button and shows the power selector image;
     * otherwise the style is looked up by the key's display name, and a missing entry or a zero
     * resource falls back to empty text and the air_check_bg image.
     */
    private void updateKeyView(RemoteKey keyName) {
        if (keyName == null) {
            mKeyTextView.setText(null);
            mKeyImageView.setEnabled(false);
            mKeyImageView.setImageResource(R.drawable.home_remote_check_power_selector);
            return;
        }
        String name = keyName.getDisplayName();
        RemoteResources.KeyEntry entry = RemoteResources.tvKeyStyles.get(KeyCode.fromName(name));
        if (entry != null) {
            if (entry.textRes == 0) {
                mKeyTextView.setText("");
            } else {
                mKeyTextView.setText(getStringRes(entry.textRes));
            }
            if (entry.iconRes == 0) {
                mKeyImageView.setImageResource(R.drawable.air_check_bg);
            } else {
                mKeyImageView.setImageResource(entry.iconRes);
            }
            mKeyImageView.setEnabled(true);
            // The first non-power key shown while powerHintPending is set reveals the power button
            // with its animation, then clears the flag so later keys do not replay it.
            if (keyName.getKeyCode() != KeyCode.POWER && powerHintPending) {
                mKeyPower.setVisibility(View.VISIBLE);
                playPowerAnimation();
                powerHintPending = false;
                powerHintShown = false;
            }
        } else {
            mKeyTextView.setText("");
            mKeyImageView.setImageResource(R.drawable.air_check_bg);
            mKeyImageView.setEnabled(true);
            if (keyName.getKeyCode() != KeyCode.POWER && powerHintPending) {
                mKeyPower.setVisibility(View.VISIBLE);
                playPowerAnimation();
                powerHintPending = false;
                powerHintShown = false;
            }
        }
    }
}
