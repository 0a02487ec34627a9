/*
 * Shows a remote control for a fan whose buttons send key codes through IRUtils.sendKey, taking
 * the key object from the current remote's key list. updateButtonStates enables each button only
 * when the remote has its key, and a dialog grid offers every remaining key except power, swing
 * and wind speed. onResume refreshes the warning, title and buttons, sets the drawer listeners,
 * and only then reads remoteId4 from Preferences; every send passes that index. Each send lights
 * the acknowledgement lamp, and onCodeSent turns it off only when the send reports success.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.meizu.meijia.R;
import com.meizu.meijia.irc.IRUtils;
import com.meizu.meijia.irc.KeyCode;
import com.meizu.meijia.irc.RemoteDevice;
import com.meizu.meijia.irc.RemoteKey;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RemoteInfo;
import com.meizu.router.lib.event.EmptyResetEvent;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.widget.DownToUpSlidingDrawer;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own item click listener for the more-keys grid and its own open and close
 * listener for the fan drawer; remoteId, getRemote and setupRemoteGrid come from the parent class.
 */
public class HomeRemoteFanCtrlFragment extends HomeRemoteCtrlAbsFragment
                implements AdapterView.OnItemClickListener, SlidingDrawer.OnDrawerCloseListener,
                SlidingDrawer.OnDrawerOpenListener {

    /**
     * These fields are filled by the view binder and nulled by its unbind, so they are only valid
     * between those calls.
     */
    @Bind(R.id.iv_home_remote_fan_wind_power)
    ImageView windAmountBlade;
    @Bind(R.id.btn_fan_power)
    TextView btnFanPower;
    @Bind(R.id.btn_home_remote_fan_swing)
    TextView btnFanSwing;
    @Bind(R.id.btn_home_remote_fan_wind_power)
    TextView btnFanWindAmount;
    @Bind(R.id.btn_home_remote_fan_more)
    TextView btnFanMore;
    @Bind(R.id.btn_home_remote_fan_time)
    TextView btnFanTime;
    @Bind(R.id.home_remote_fan_more_layout)
    LinearLayout fanMoreLayout;
    @Bind(R.id.home_remote_fan_time_layout)
    LinearLayout fanTimeLayout;

    @Bind(R.id.tv_warn_ble_disconnect)
    TextView tvWarn;

    @Bind(R.id.fanSlidingDrawerLayout)DownToUpSlidingDrawer mFanDrawer;
    @Bind(R.id.fanHandleIcon)ImageButton mFanDrawerHandle;
    @Bind(R.id.fanDrawerRemoteChoice) GridView mFanDrawerChoiceLayout;
    @Bind(R.id.remote_send_key_ack) ImageView mSendKeyAck;

    /**
     * A new dialog replaces this on every open of the more menu; the back button dismisses
     * whichever is current.
     */
    private Dialog moreKeysDialog;
    /**
     * Recreated with each dialog; onItemClick resolves positions against it, so clicks map to the
     * list shown most recently.
     */
    private FanKeyAdapter keyAdapter;
    /**
     * Index read from Preferences for remoteId. It is passed as the last argument of every send.
     * It stays 0 until buildMoreMenuItems first runs, at the end of onResume().
     */
    private int remoteId4;

    /**
     * Despite its name this only reloads remoteId4 for the current remoteId; it runs on resume and
     * on each EmptyResetEvent.
     */
    private void buildMoreMenuItems() {
        remoteId4 = Preferences.getInstance().getRemoteIndex(remoteId);
    }

    /**
     * Sets up the title bar rather than any dialog: the title falls back to the brand name when
     * the remote's name is empty, and nothing happens when there is no title bar.
     */
    private void showProgressDialog() {
        TitleBarLayout titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setTitleBackground(0xc0);
            titleBar.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
            String remoteName = getRemote().getName();
            titleBar.setTitleText(TextUtils.isEmpty(remoteName)? getRemote().getBrand().getName() : remoteName);
            titleBar.setTitleRightButtonVisibility(View.INVISIBLE);
        }
    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the caller is the one that adds the view to container.
        return inflater.inflate(R.layout.fragment_home_remote_fan_ctrl,container,false);
   }

    /**
     * Loads a fresh animation on each call and starts it on the blade, replacing any spin still
     * running; the 2000 ms duration overrides whatever the resource sets.
     */
    private void rotateWindBlade() {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fan_rotate_anim);
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        anim.setDuration(2000);
        anim.setInterpolator(interpolator);
        windAmountBlade.startAnimation(anim);
    }

    @Override
    protected void setupViews(View parent) {
        super.setupViews(parent);
        // 自定义遥控器只显示定时按键
        if (IRUtils.isCustomRemoteId(remoteId)) {
            fanMoreLayout.setVisibility(View.GONE);
            fanTimeLayout.setVisibility(View.VISIBLE);
        } else {
            fanMoreLayout.setVisibility(View.VISIBLE);
            fanTimeLayout.setVisibility(View.GONE);
        }

        setupRemoteGrid(mFanDrawerChoiceLayout);
    }

    @Override
    protected void onDeviceChanged(HomeDevice device) {
        // The warning is refreshed only when the device is a RemoteInfo, but the title and buttons
        // are refreshed for any device.
        super.onDeviceChanged(device);
        if (device instanceof RemoteInfo) {
            updateVisibility((RemoteInfo)device, tvWarn);
        }
        showProgressDialog();
        updateButtonStates();
    }

    @Override
    protected void onRenamed(String name) {
        super.onRenamed(name);
        TitleBarLayout titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setTitleText(name);
        }
    }

    /**
     * Each button is enabled only when supportsKey finds its code. When a key is missing only the
     * time button swaps to a not-available background, and the others keep their last background
     * while disabled. For example, a remote with POWER, WIND_VELOCITY and AIR_TIME gives a more
     * list of [AIR_TIME], so more is enabled and swing is disabled.
     */
    private void updateButtonStates() {
        RemoteDevice remote = getRemote();
        if (supportsKey(remote, KeyCode.POWER)) {
            btnFanPower.setBackgroundResource(R.drawable.home_remote_fan_power_selector);
            btnFanPower.setEnabled(true);
        } else {
            btnFanPower.setEnabled(false);
        }

        if (supportsKey(remote, KeyCode.HEAD_SHAKING)) {
            btnFanSwing.setBackgroundResource(R.drawable.home_remote_fan_swing_selector);
            btnFanSwing.setEnabled(true);
        } else {
            btnFanSwing.setEnabled(false);
        }

        if (supportsKey(remote, KeyCode.WIND_VELOCITY)) {
            btnFanWindAmount.setBackgroundResource(R.drawable.home_remote_fan_wind_velocity_selector);
            btnFanWindAmount.setEnabled(true);
        } else {
            btnFanWindAmount.setEnabled(false);

        }

        // 直接根据type改变按钮状态并赋值
        if (supportsKey(remote, KeyCode.AIR_TIME)) {
            btnFanTime.setBackgroundResource(R.drawable.home_remote_fan_time_selector);
            btnFanTime.setEnabled(true);
        } else {
            btnFanTime.setBackgroundResource(R.drawable.home_remote_time_not_available);
            btnFanTime.setEnabled(false);
        }

        if (!getMoreKeys(remote).isEmpty()) {
            btnFanMore.setBackgroundResource(R.drawable.home_remote_fan_more_selector);
            btnFanMore.setEnabled(true);
        } else {
            btnFanMore.setEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCodeSent(boolean isOK) {
        super.onCodeSent(isOK);
        if (isOK) {
            mSendKeyAck.setImageResource(R.drawable.icon_pilot_lamp_off_blue_background);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When no device is set yet, the warning is left until onDeviceChanged runs.
        if (getDevice() != null)
            updateVisibility(getDevice(), tvWarn);
        showProgressDialog();
        updateButtonStates();
        // Setting the listeners again on every resume replaces the earlier ones, so the callbacks
        // do not pile up.
        mFanDrawer.setOnDrawerOpenListener(this);
        mFanDrawer.setOnDrawerCloseListener(this);
        buildMoreMenuItems();
    }

    @Override
    public void onDrawerClosed() {
        // The bound handle is null after unbind. In that case it is looked up again through
        // getActivity() when isAdded() returns true, and cached back into the field.
        if (mFanDrawerHandle != null)
            mFanDrawerHandle.setImageResource(R.drawable.icon_switch);
        else if (isAdded()) {
            mFanDrawerHandle = (ImageButton) getActivity().findViewById(R.id.fanHandleIcon);
            mFanDrawerHandle.setImageResource(R.drawable.icon_switch);
        }
    }

    @Override
    public void onDrawerOpened() {
        if (mFanDrawerHandle != null)
            mFanDrawerHandle.setImageResource(R.drawable.icon_switch_on);
        else if (isAdded()) {
            mFanDrawerHandle = (ImageButton) getActivity().findViewById(R.id.fanHandleIcon);
            mFanDrawerHandle.setImageResource(R.drawable.icon_switch_on);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EmptyResetEvent e) {
        buildMoreMenuItems();
    }

    @Override
    public void onItemClick(AdapterView<?> view, View v, int position, long id) {
        sendKey(((RemoteKey) keyAdapter.getItem(position)).getKeyCode(),remoteId4);
    }

    @OnClick(R.id.btn_home_remote_fan_more)
    void openFanMoreButton() {
        RemoteDevice remote = getRemote();
        showMoreKeysDialog(getActivity(),getMoreKeys(remote));
    }

    @OnClick(R.id.btn_fan_power)
    void sendFanPower() {
        sendKey(KeyCode.POWER,remoteId4);
        rotateWindBlade();
    }

    @OnClick(R.id.btn_home_remote_fan_swing)
    void sendFanSwing() {
        sendKey(KeyCode.HEAD_SHAKING,remoteId4);
    }

    @OnClick(R.id.btn_home_remote_fan_wind_power)
    void sendFanWindPower() {
        sendKey(KeyCode.WIND_VELOCITY,remoteId4);
        rotateWindBlade();
    }

    @OnClick(R.id.btn_home_remote_fan_time)
    void sendFanTime() {
        sendKey(KeyCode.AIR_TIME,remoteId4);
    }

    private void showMoreKeysDialog(Context context, List<RemoteKey> keys) {

        moreKeysDialog = new Dialog(context, R.style.mDialog);
        View keysLayout = LayoutInflater.from(context).inflate(
                R.layout.home_remote_ctrl_more_button_layout, null);

        Button backBtn = (Button)keysLayout.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moreKeysDialog.dismiss();
            }
        });

        GridView moreKeyView = (GridView) keysLayout.findViewById(R.id.moreKeyView);
        keyAdapter = new FanKeyAdapter(getActivity(), keys);

        moreKeyView.setAdapter(keyAdapter);
        moreKeyView.setOnItemClickListener(this);

        moreKeysDialog.setContentView(keysLayout);
        moreKeysDialog.setCancelable(true);
        moreKeysDialog.setCanceledOnTouchOutside(true);

        // The width is set on the window's attributes before show(): the screen width minus 60 dp
        // in pixels, e.g. a 1080 px screen where 60 dp is 180 px gives 900.
        WindowManager.LayoutParams params = moreKeysDialog.getWindow().getAttributes();

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        params.width = dm.widthPixels - DensityUtil.dpToPx(context, 60.0F);

        moreKeysDialog.show();
    }

    /**
     * Takes the first non-null key in the remote's list whose code matches. With a null or UNKNOWN
     * code, or no match, a new RemoteKey built from the code is sent instead. The remote parameter
     * is the remoteId4 index and goes last, while the first argument is the current remote id from
     * DeviceManager. Each send lights the lamp and may vibrate.
     */
    private void sendKey(KeyCode code, int remote) {
        RemoteKey keyFound = null;

        if (code != null && code != KeyCode.UNKNOWN) {
            for (RemoteKey key : getRemote().getKeys()) {
                if (key != null && key.getKeyCode() == code) {
                    keyFound = key;
                    break;
                }
            }
        }

        if (keyFound == null) {
            keyFound = new RemoteKey(code);
        }

        IRUtils.sendKey(DeviceManager.getInstance().getCurrentRemoteId(), getRemote(), keyFound, false, -1, remote);
        mSendKeyAck.setImageResource(R.drawable.icon_pilot_lamp_on_blue_background);
        vibrateIfEnabled();
    }

    /**
     * Returns true at the first key whose code is identical to keyCode, and false for an empty key
     * list.
     */
    private boolean supportsKey(RemoteDevice remote, KeyCode keyCode) {
        for (RemoteKey key : remote.getKeys()) {
            if (keyCode == key.getKeyCode()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the remote's order and any duplicates and drops only the three codes with their own
     * buttons; AIR_TIME is kept, so it shows both here and on the time button. E.g. [POWER,
     * HEAD_SHAKING, AIR_TIME, MODE] gives [AIR_TIME, MODE].
     */
    private List<RemoteKey> getMoreKeys(RemoteDevice remote) {
        List<RemoteKey> moreKeys = new ArrayList<RemoteKey>();
        for (RemoteKey key : remote.getKeys()) {
            // 去除开关、摇头和风速三个按键
            if (key.getKeyCode() != KeyCode.POWER
                    && key.getKeyCode() != KeyCode.HEAD_SHAKING
                    && key.getKeyCode() != KeyCode.WIND_VELOCITY) {
                moreKeys.add(key);
            }
        }
        return moreKeys;
    }

}
