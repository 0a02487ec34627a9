/*
 * Shows a two-page infrared TV remote whose buttons send the key codes of one stored remote
 * device. onCreate loads the device by the id passed through newInstance, and onViewCreated
 * inflates the key page and the digit page into the pager and wires every button to this fragment.
 * onResume enables only the buttons whose key code the device has, then reads the per-remote code
 * from preferences. Clicks, long-press repeats and picks in the extra-keys dialog all go through
 * sendKey, which lights the send lamp and transmits the first matching key through IRUtils. Keys
 * that match none of the common codes listed in a string-array resource are gathered for the more
 * button's dialog grid.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.common.collect.ImmutableList;
import com.meizu.meijia.R;
import com.meizu.meijia.irc.IRUtils;
import com.meizu.meijia.irc.IrDataModel;
import com.meizu.meijia.irc.KeyCode;
import com.meizu.meijia.irc.RemoteDevice;
import com.meizu.meijia.irc.RemoteKey;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.event.EmptyResetEvent;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.widget.IrregularButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every button and as the item-click listener for the extra-keys
 * grid, so onClick dispatches by view id and onItemClick by grid position.
 */
public class HomeRemoteTVLeftCtrlFragment extends RouterBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The pager holds the two button pages built in onViewCreated, not views from this fragment's
     * own layout.
     */
    @Bind(R.id.tv_remote_key_viewpager) ViewPager mViewPager;
    /**
     * Send lamp: sendKeyWithCode switches it on, and onVisibilityChanged switches it off each time
     * the fragment becomes visible.
     */
    @Bind(R.id.remote_send_key_ack) ImageView mSendKeyAck;
    /**
     * Page 0 is the key layout and page 1 the digit layout; the list cannot change once built.
     */
    private List<View> pageViews;

    /**
     * Found in the key page. The volume, channel and arrow buttons also get repeat listeners; the
     * OK button does not.
     */
    private IrregularButton volumeUpButton;
    private IrregularButton volumeDownButton;
    private IrregularButton channelUpButton;
    private IrregularButton channelDownButton;
    private IrregularButton okButton;
    private IrregularButton leftButton;
    private IrregularButton rightButton;
    private IrregularButton upButton;
    private IrregularButton downButton;
    private ImageButton backButton;
    private ImageButton powerButton;
    private ImageButton muteButton;
    private ImageButton menuButton;
    private ImageButton sourceButton;
    private ImageButton moreButton;

    /**
     * Digit-page buttons; each one sends its matching key code and is enabled only if the remote
     * has that code.
     */
    private ImageButton digitOneButton;
    private ImageButton digitTwoButton;
    private ImageButton digitThreeButton;
    private ImageButton digitFourButton;
    private ImageButton digitFiveButton;
    private ImageButton digitSixButton;
    private ImageButton digitSevenButton;
    private ImageButton digitEightButton;
    private ImageButton digitNineButton;
    private ImageButton digitZeroButton;
    private ImageButton reviewButton;

    /**
     * Keys of the remote that match no common key. It starts empty so the more button has a list
     * before the first refresh replaces it.
     */
    private List<RemoteKey> extraKeys = new ArrayList<>();
    /**
     * Loaded in onCreate and then read without a null check by refreshKeyButtons, hasKey and
     * sendKeyWithCode.
     */
    private RemoteDevice remoteControl;
    private String remoteId;
    /**
     * Replaced by a new dialog on each more-button click; the back button inside it dismisses
     * whichever dialog is current.
     */
    private Dialog moreKeysDialog;
    /**
     * Set together with each new dialog; onItemClick maps a grid position back to a key through
     * it.
     */
    private HomeRemoteCtrlAbsFragment.FanKeyAdapter moreKeysAdapter;
    /**
     * Per-remote value from preferences, passed with every send; it stays 0 until loadRemoteCode
     * first runs in onResume.
     */
    private int remoteCode;

    /**
     * Each repeat listener resends one fixed key code whenever its IrregularButton reports a
     * repeat during a long press.
     */
    private IrregularButton.LongClickRepeatListener volumeUpRepeat = new IrregularButton.LongClickRepeatListener() {
        @Override public void onRepeat() {
            sendKey(KeyCode.VOL_UP);
        }
    };

    private IrregularButton.LongClickRepeatListener volumeDownRepeat = new IrregularButton.LongClickRepeatListener() {
        @Override public void onRepeat() {
            sendKey(KeyCode.VOL_DOWN);
        }
    };

    private IrregularButton.LongClickRepeatListener channelUpRepeat = new IrregularButton.LongClickRepeatListener() {
        @Override public void onRepeat() {
            sendKey(KeyCode.CHANNEL_UP);
        }
    };

    private IrregularButton.LongClickRepeatListener channelDownRepeat = new IrregularButton.LongClickRepeatListener() {
        @Override public void onRepeat() {
            sendKey(KeyCode.CHANNEL_DOWN);
        }
    };

    private IrregularButton.LongClickRepeatListener leftRepeat = new IrregularButton.LongClickRepeatListener() {
        @Override public void onRepeat() {
            sendKey(KeyCode.MENU_LEFT);
        }
    };

    private IrregularButton.LongClickRepeatListener rightRepeat = new IrregularButton.LongClickRepeatListener() {
        @Override public void onRepeat() {
            sendKey(KeyCode.MENU_RIGHT);
        }
    };

    private IrregularButton.LongClickRepeatListener upRepeat = new IrregularButton.LongClickRepeatListener() {
        @Override public void onRepeat() {
            sendKey(KeyCode.MENU_UP);
        }
    };

    private IrregularButton.LongClickRepeatListener downRepeat = new IrregularButton.LongClickRepeatListener() {
        @Override public void onRepeat() {
            sendKey(KeyCode.MENU_DOWN);
        }
    };

    /**
     * Also run when an EmptyResetEvent arrives, so the stored code is read again after that event.
     */
    private void loadRemoteCode() {
        remoteCode = Preferences.getInstance().getRemoteCode(remoteId);
    }

    /**
     * For each button, sets its image and enables it only if the remote has the matching key code.
     * A missing code only disables the button, which keeps its current image. This must run after
     * onViewCreated has found the buttons, otherwise they are still null.
     */
    private void refreshKeyButtons() {
        // Recomputed on every refresh so the more button and its dialog follow the remote's
        // current key list.
        extraKeys = collectExtraKeys(remoteControl);

        if (hasKey(remoteControl, KeyCode.MUTE)) {
            muteButton.setImageResource(R.drawable.remote_tv_key_mute);
            muteButton.setEnabled(true);
        } else {
            muteButton.setEnabled(false);
        }

        if (hasKey(remoteControl, KeyCode.POWER)) {
            powerButton.setImageResource(R.drawable.remote_tv_key_power);
            powerButton.setEnabled(true);
        } else {
            powerButton.setEnabled(false);
        }

        if (hasKey(remoteControl, KeyCode.MENU_OK)) {
            okButton.setImageResource(R.drawable.remote_tv_key_ok);
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }

        if (hasKey(remoteControl, KeyCode.MENU_LEFT)) {
            leftButton.setImageResource(R.drawable.remote_tv_key_left);
            leftButton.setEnabled(true);
        } else {
            leftButton.setEnabled(false);
        }

        if (hasKey(remoteControl, KeyCode.MENU_RIGHT)) {
            rightButton.setImageResource(R.drawable.remote_tv_key_right);
            rightButton.setEnabled(true);
        } else {
            rightButton.setEnabled(false);
        }

        if (hasKey(remoteControl, KeyCode.MENU_UP)) {
            upButton.setImageResource(R.drawable.remote_tv_key_up);
            upButton.setEnabled(true);
        } else {
            upButton.setEnabled(false);
        }

        if (hasKey(remoteControl, KeyCode.MENU_DOWN)) {
            downButton.setImageResource(R.drawable.remote_tv_key_down);
            downButton.setEnabled(true);
        } else {
            downButton.setEnabled(false);
        }

        if (hasKey(remoteControl, KeyCode.MENU)) {
            menuButton.setImageResource(R.drawable.remote_tv_key_menu);
            menuButton.setEnabled(true);
        } else {
            menuButton.setEnabled(false);
        }

        // Back is usable with either code; onClick prefers BACK and falls back to MENU_EXIT.
        if (hasKey(remoteControl, KeyCode.BACK) || hasKey(remoteControl, KeyCode.MENU_EXIT)) {
            backButton.setImageResource(R.drawable.remote_tv_key_back);
            backButton.setEnabled(true);
        } else {
            backButton.setEnabled(false);
        }

        if (hasKey(remoteControl, KeyCode.SIGNAL)) {
            sourceButton.setImageResource(R.drawable.remote_tv_key_source);
            sourceButton.setEnabled(true);
        } else {
            sourceButton.setEnabled(false);
        }

        if (hasKey(remoteControl, KeyCode.VOL_UP)) {
            volumeUpButton.setImageResource(R.drawable.remote_tv_vol_add_selector);
            volumeUpButton.setEnabled(true);
        } else {
            volumeUpButton.setEnabled(false);
        }

        if (hasKey(remoteControl, KeyCode.VOL_DOWN)) {
            volumeDownButton.setImageResource(R.drawable.remote_tv_vol_sub_selector);
            volumeDownButton.setEnabled(true);
        } else {
            volumeDownButton.setEnabled(false);
        }

        if (hasKey(remoteControl, KeyCode.CHANNEL_UP)) {
            channelUpButton.setImageResource(R.drawable.remote_tv_channel_add_selector);
            channelUpButton.setEnabled(true);
        } else {
            channelUpButton.setEnabled(false);
        }

        if (hasKey(remoteControl, KeyCode.CHANNEL_DOWN)) {
            channelDownButton.setImageResource(R.drawable.remote_tv_channel_sub_selector);
            channelDownButton.setEnabled(true);
        } else {
            channelDownButton.setEnabled(false);
        }

        if (hasKey(remoteControl, KeyCode.NUM_1)) {
            digitOneButton.setImageResource(R.drawable.remote_tv_key_num1);
            digitOneButton.setEnabled(true);
        } else {
            digitOneButton.setEnabled(false);
        }

        if (hasKey(remoteControl, KeyCode.NUM_2)) {
            digitTwoButton.setImageResource(R.drawable.remote_tv_key_num2);
            digitTwoButton.setEnabled(true);
        } else {
            digitTwoButton.setEnabled(false);
        }

        if (hasKey(remoteControl, KeyCode.NUM_3)) {
            digitThreeButton.setImageResource(R.drawable.remote_tv_key_num3);
            digitThreeButton.setEnabled(true);
        } else {
            digitThreeButton.setEnabled(false);
        }

        if (hasKey(remoteControl, KeyCode.NUM_4)) {
            digitFourButton.setImageResource(R.drawable.remote_tv_key_num4);
            digitFourButton.setEnabled(true);
        } else {
            digitFourButton.setEnabled(false);
        }

        if (hasKey(remoteControl, KeyCode.NUM_5)) {
            digitFiveButton.setImageResource(R.drawable.remote_tv_key_num5);
            digitFiveButton.setEnabled(true);
        } else {
            digitFiveButton.setEnabled(false);
        }

        if (hasKey(remoteControl, KeyCode.NUM_6)) {
            digitSixButton.setImageResource(R.drawable.remote_tv_key_num6);
            digitSixButton.setEnabled(true);
        } else {
            digitSixButton.setEnabled(false);
        }

        if (hasKey(remoteControl, KeyCode.NUM_7)) {
            digitSevenButton.setImageResource(R.drawable.remote_tv_key_num7);
            digitSevenButton.setEnabled(true);
        } else {
            digitSevenButton.setEnabled(false);
        }

        if (hasKey(remoteControl, KeyCode.NUM_8)) {
            digitEightButton.setImageResource(R.drawable.remote_tv_key_num8);
            digitEightButton.setEnabled(true);
        } else {
            digitEightButton.setEnabled(false);
        }

        if (hasKey(remoteControl, KeyCode.NUM_9)) {
            digitNineButton.setImageResource(R.drawable.remote_tv_key_num9);
            digitNineButton.setEnabled(true);
        } else {
            digitNineButton.setEnabled(false);
        }

        if (hasKey(remoteControl, KeyCode.NUM_0)) {
            digitZeroButton.setImageResource(R.drawable.remote_tv_key_num0);
            digitZeroButton.setEnabled(true);
        } else {
            digitZeroButton.setEnabled(false);
        }

        if (hasKey(remoteControl, KeyCode.LOOK_BACK)) {
            reviewButton.setImageResource(R.drawable.remote_tv_key_lookback);
            reviewButton.setEnabled(true);
        } else {
            reviewButton.setEnabled(false);
        }

        // The more button is enabled only when at least one key fell outside the common list.
        if (extraKeys.size() > 0) {
            moreButton.setImageResource(R.drawable.tv_key_more_selector);
            moreButton.setEnabled(true);
        } else {
            moreButton.setEnabled(false);
        }
    }

    /**
     * Maps each name in the tv_common_key string array to a KeyCode, keeping the array's order;
     * collectExtraKeys compares each key against this list.
     */
    private List<KeyCode> getCommonKeys() {
        List<KeyCode> keyCodes = new ArrayList<KeyCode>();
        String[] arrays = getResources().getStringArray(R.array.tv_common_key);
        for (String key : arrays) {
            keyCodes.add(KeyCode.fromName(key));
        }
        return keyCodes;
    }

    /**
     * Stores the id under remote_id, the same key onCreate reads back, so the fragment must be
     * created through this factory for onCreate to find it.
     */
    public static HomeRemoteTVLeftCtrlFragment newInstance(String remoteId) {
        Bundle args = new Bundle();
        args.putString("remote_id", remoteId);

        HomeRemoteTVLeftCtrlFragment f = new HomeRemoteTVLeftCtrlFragment();
        f.setArguments(args);

        return f;
    }

    /**
     * Returns the remote's keys, in device order, that differ from every common key. Example: with
     * common keys POWER, MUTE and VOL_UP, a key coded MENU with a normal display name gets three
     * misses, equal to the list size, and is added. A key coded MUTE is pushed above three and
     * skipped. With fewer than two common keys nothing is added at all.
     */
    private List<RemoteKey> collectExtraKeys(RemoteDevice remote) {
        List<RemoteKey> keys = new ArrayList<RemoteKey>();

        List<KeyCode> commonKeys = getCommonKeys();
        for (RemoteKey key : remote.getKeys()) {
            // counts the common keys this key differs from
            int misses = 0;

            for (int i = 0; i < commonKeys.size(); i++) {
                if (!key.getDisplayName().equals(" ") && key.getKeyCode() != commonKeys.get(i)) {
                    misses++;
                } else {
                    // A display name of a single space, or a code equal to this common key, sets
                    // the count above the list size. From there the count only grows, so the add
                    // threshold is never reached.
                    misses = commonKeys.size() + 1;
                }
            }
            // A key is added once all comparisons are done and the miss count equals the
            // common-key count, that is, it matches none and its display name is not a single
            // space.
            if (commonKeys.size() > 1 && commonKeys.size() == misses) {
                keys.add(key);
            }
        }

        return keys;
    }

    /**
     * Builds a new dialog on each call, showing the keys in a grid whose item clicks come back to
     * onItemClick. Back press or a touch outside closes it.
     */
    private void showMoreKeysDialog(Context context, List<RemoteKey> keys) {
        moreKeysDialog = new Dialog(context, R.style.mDialog);
        View moreView = LayoutInflater.from(context).inflate(R.layout.home_remote_ctrl_more_button_layout, null);
        Button backBtn = (Button) moreView.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moreKeysDialog.dismiss();
            }
        });

        GridView moreView2 = (GridView) moreView.findViewById(R.id.moreKeyView);
        moreKeysAdapter = new HomeRemoteCtrlAbsFragment.FanKeyAdapter(getActivity(), keys);
        moreView2.setAdapter(moreKeysAdapter);
        moreView2.setOnItemClickListener(this);

        moreKeysDialog.setContentView(moreView);
        moreKeysDialog.setCancelable(true);
        moreKeysDialog.setCanceledOnTouchOutside(true);

        //控制 dialog显示大小
        Window dialogWindow = moreKeysDialog.getWindow();
        // Only the width is changed; the other window attributes keep the values from the dialog
        // style.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        DisplayMetrics d = new DisplayMetrics();
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        m.getDefaultDisplay().getMetrics(d);
        // The width is the screen width less 60dp. For example, on a 1080-pixel-wide screen where
        // 60dp converts to 180 pixels, the dialog is 900 pixels wide.
        lp.width = d.widthPixels - DensityUtil.dp2px(context, 60.0F); //宽度;

        // The attributes are applied before show so the dialog opens at that width.
        dialogWindow.setAttributes(lp);
        moreKeysDialog.show();
    }

    /**
     * Every button, repeat and dialog pick sends through here, using the code last loaded from
     * preferences.
     */
    private void sendKey(KeyCode keyCode) {
        sendKeyWithCode(keyCode, remoteCode);
    }

    /**
     * beforeSendKey and the lamp change happen even when the remote has no key with this code; in
     * that case nothing is transmitted. Null entries are skipped and only the first matching key
     * is sent.
     */
    private void sendKeyWithCode(KeyCode keyCode, int remoteCode) {
        beforeSendKey();
        mSendKeyAck.setImageResource(R.drawable.icon_pilot_lamp_on);
        for (RemoteKey key : remoteControl.getKeys()) {
            if (key == null)
                continue;

            if (key.getKeyCode() == keyCode) {
                // The current device id is read at each send, so every transmission targets
                // whichever device is current at that moment.
                IRUtils.sendKey(DeviceManager.getInstance().getCurrentDeviceId(), remoteControl, key, false, -1, remoteCode);
                break;
            }
        }
    }

    /**
     * Linear scan that returns true at the first key with the code; an empty key list gives false.
     */
    private boolean hasKey(RemoteDevice remote, KeyCode keyCode) {
        for (RemoteKey key : remote.getKeys()) {
            if (keyCode == key.getKeyCode()) {
                return true;
            }
        }
        return false;
    }

    @Override protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_remote_tv, container, false);
    }

    /**
     * Looks up each button by hand in its own page view, since those pages are not part of the
     * bound layout. The pager adapter is set last, after every listener is in place.
     */
    @Override protected void onViewCreated(View v) {
        super.onViewCreated(v);

        ImmutableList.Builder<View> viewListBuilder = ImmutableList.builder();
        // Both pages are inflated with no parent; the pager adapter attaches each one when it
        // instantiates that page.
        View mKeyLayout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_remote_tv_left_key, null);
        View mDigitLayout = LayoutInflater.from(getActivity()).inflate(R.layout
                .fragment_home_remote_tv_digit_left, null);
        viewListBuilder.add(mKeyLayout);
        viewListBuilder.add(mDigitLayout);
        // Built once here; KeyPagerAdapter keeps this same list for the fragment's view lifetime.
        pageViews = viewListBuilder.build();

        volumeUpButton = ButterKnife.findById(mKeyLayout, R.id.ib_volume_up);
        volumeDownButton = ButterKnife.findById(mKeyLayout, R.id.ib_volume_down);
        channelUpButton = ButterKnife.findById(mKeyLayout, R.id.ib_channel_up);
        channelDownButton = ButterKnife.findById(mKeyLayout, R.id.ib_channel_down);
        okButton = ButterKnife.findById(mKeyLayout, R.id.btn_tv_ok);
        leftButton = ButterKnife.findById(mKeyLayout, R.id.btn_tv_left);
        rightButton = ButterKnife.findById(mKeyLayout, R.id.btn_tv_right);
        upButton = ButterKnife.findById(mKeyLayout, R.id.btn_tv_up);
        downButton = ButterKnife.findById(mKeyLayout, R.id.btn_tv_bottom);
        backButton = ButterKnife.findById(mKeyLayout, R.id.tv_back);
        powerButton = ButterKnife.findById(mKeyLayout, R.id.tv_switch);
        muteButton = ButterKnife.findById(mKeyLayout, R.id.tv_mute);

        menuButton = ButterKnife.findById(mKeyLayout, R.id.tv_menu);
        sourceButton = ButterKnife.findById(mKeyLayout, R.id.tv_source);
        moreButton = ButterKnife.findById(mKeyLayout, R.id.tv_more);

        digitOneButton = ButterKnife.findById(mDigitLayout, R.id.tv_digit_one);
        digitTwoButton = ButterKnife.findById(mDigitLayout, R.id.tv_digit_two);
        digitThreeButton = ButterKnife.findById(mDigitLayout, R.id.tv_digit_three);
        digitFourButton = ButterKnife.findById(mDigitLayout, R.id.tv_digit_four);
        digitFiveButton = ButterKnife.findById(mDigitLayout, R.id.tv_digit_five);
        digitSixButton = ButterKnife.findById(mDigitLayout, R.id.tv_digit_six);
        digitSevenButton = ButterKnife.findById(mDigitLayout, R.id.tv_digit_seven);
        digitEightButton = ButterKnife.findById(mDigitLayout, R.id.tv_digit_eight);
        digitNineButton = ButterKnife.findById(mDigitLayout, R.id.tv_digit_nine);
        digitZeroButton = ButterKnife.findById(mDigitLayout, R.id.tv_digit_zero);
        reviewButton = ButterKnife.findById(mDigitLayout, R.id.tv_digit_review);

        volumeUpButton.setOnClickListener(this);
        volumeUpButton.setLongClickRepeatListener(volumeUpRepeat);

        volumeDownButton.setOnClickListener(this);
        volumeDownButton.setLongClickRepeatListener(volumeDownRepeat);

        channelUpButton.setOnClickListener(this);
        channelUpButton.setLongClickRepeatListener(channelUpRepeat);

        channelDownButton.setOnClickListener(this);
        channelDownButton.setLongClickRepeatListener(channelDownRepeat);

        // OK gets no repeat listener, unlike the other eight IrregularButtons.
        okButton.setOnClickListener(this);

        leftButton.setOnClickListener(this);
        leftButton.setLongClickRepeatListener(leftRepeat);

        rightButton.setOnClickListener(this);
        rightButton.setLongClickRepeatListener(rightRepeat);

        upButton.setOnClickListener(this);
        upButton.setLongClickRepeatListener(upRepeat);

        downButton.setOnClickListener(this);
        downButton.setLongClickRepeatListener(downRepeat);

        backButton.setOnClickListener(this);
        powerButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        sourceButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        digitOneButton.setOnClickListener(this);
        digitTwoButton.setOnClickListener(this);
        digitThreeButton.setOnClickListener(this);
        digitFourButton.setOnClickListener(this);
        digitFiveButton.setOnClickListener(this);
        digitSixButton.setOnClickListener(this);
        digitSevenButton.setOnClickListener(this);
        digitEightButton.setOnClickListener(this);
        digitNineButton.setOnClickListener(this);
        digitZeroButton.setOnClickListener(this);
        reviewButton.setOnClickListener(this);

        mViewPager.setAdapter(new KeyPagerAdapter(pageViews));
    }

    /**
     * Refreshes the button states whenever the base class reports a device state change.
     */
    @Override protected void onStateChanged(HomeDevice device) {
        super.onStateChanged(device);

        refreshKeyButtons();
    }

    /**
     * Loads the remote before any view exists, so refreshKeyButtons already has it in onResume.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remoteId = getArguments().getString("remote_id");
        remoteControl = IrDataModel.getInstance().getOrLoadRemote(remoteId);
    }

    /**
     * Resets the lamp to off when the fragment becomes visible; only a send turns it back on.
     */
    @Override protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        if (visible) {
            mSendKeyAck.setImageResource(R.drawable.icon_pilot_lamp_off);
        }
    }

    /**
     * The refresh runs before the code load. Both repeat on every resume, so the enabled keys and
     * the code follow any change made while the fragment was paused.
     */
    @Override public void onResume() {
        super.onResume();
        refreshKeyButtons();
        loadRemoteCode();
    }

    /**
     * Maps each button id to one key code. The more button opens the dialog instead of sending,
     * and any other id does nothing.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_digit_one:
                sendKey(KeyCode.NUM_1);
                break;
            case R.id.tv_digit_two:
                sendKey(KeyCode.NUM_2);
                break;
            case R.id.tv_digit_three:
                sendKey(KeyCode.NUM_3);
                break;
            case R.id.tv_digit_four:
                sendKey(KeyCode.NUM_4);
                break;
            case R.id.tv_digit_five:
                sendKey(KeyCode.NUM_5);
                break;
            case R.id.tv_digit_six:
                sendKey(KeyCode.NUM_6);
                break;
            case R.id.tv_digit_seven:
                sendKey(KeyCode.NUM_7);
                break;
            case R.id.tv_digit_eight:
                sendKey(KeyCode.NUM_8);
                break;
            case R.id.tv_digit_nine:
                sendKey(KeyCode.NUM_9);
                break;
            case R.id.tv_digit_review: // 回看
                sendKey(KeyCode.LOOK_BACK);
                break;
            case R.id.tv_digit_zero:
                sendKey(KeyCode.NUM_0);
                break;
            case R.id.ib_volume_up:
                sendKey(KeyCode.VOL_UP);
                break;
            case R.id.ib_volume_down:
                sendKey(KeyCode.VOL_DOWN);
                break;
            case R.id.ib_channel_up:
                sendKey(KeyCode.CHANNEL_UP);
                break;
            case R.id.ib_channel_down:
                sendKey(KeyCode.CHANNEL_DOWN);
                break;
            case R.id.btn_tv_up:
                sendKey(KeyCode.MENU_UP);
                break;
            case R.id.btn_tv_bottom:
                sendKey(KeyCode.MENU_DOWN);
                break;
            case R.id.btn_tv_left:
                sendKey(KeyCode.MENU_LEFT);
                break;
            case R.id.btn_tv_right:
                sendKey(KeyCode.MENU_RIGHT);
                break;
            case R.id.btn_tv_ok:
                sendKey(KeyCode.MENU_OK);
                break;
            case R.id.tv_back:
                // Chosen at click time: BACK if the remote has it, otherwise MENU_EXIT. The button
                // is enabled only when one of the two exists.
                if (hasKey(remoteControl, KeyCode.BACK)) {
                    sendKey(KeyCode.BACK);
                } else {
                    sendKey(KeyCode.MENU_EXIT);
                }
                break;
            case R.id.tv_switch:
                sendKey(KeyCode.POWER);
                break;
            case R.id.tv_more:
                // Passes the list from the latest refresh, so the dialog shows the keys found at
                // the last resume or state change.
                showMoreKeysDialog(getActivity(), extraKeys);
                break;
            case R.id.tv_source:
                sendKey(KeyCode.SIGNAL);
                break;
            case R.id.tv_menu:
                sendKey(KeyCode.MENU);
                break;
            case R.id.tv_mute:
                sendKey(KeyCode.MUTE);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the remote code again when an EmptyResetEvent arrives, so later sends use the new
     * value.
     */
    public void onEventMainThread(EmptyResetEvent event) {
        loadRemoteCode();
    }

    /**
     * The position indexes the adapter of the most recently shown dialog. The item is cast to
     * RemoteKey and its code is sent like any button press.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RemoteKey key = (RemoteKey) moreKeysAdapter.getItem(position);
        sendKey(key.getKeyCode());
    }

    /**
     * Serves a fixed list of page views; each page's key object is the view itself, which
     * isViewFromObject relies on.
     */
    class KeyPagerAdapter extends PagerAdapter {

        private List<View> views;

        public KeyPagerAdapter(List<View> views) {
            super();
            this.views = views;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the already-inflated view instead of creating one, so the same view instance is
            // reused each time the page returns.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes by position from the same list, which matches the view that instantiateItem
            // added.
            container.removeView(views.get(position));

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity check, which works because instantiateItem returned the view as its key.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            // Two here: the key page and the digit page.
            return views.size();
        }
    }

}
