/*
 * Shows an infrared TV remote as two swipeable pages: navigation, volume and channel keys on one
 * page, and digit keys on the other. onCreate reads the remote id from the arguments and loads the
 * RemoteDevice. onViewCreated inflates the pages, wires the buttons and fills the pager.
 * refreshKeyStates, run on resume and on status change, enables only the buttons whose key codes
 * the remote has, and collects the remaining keys for the "more" dialog. Clicks, long-press
 * repeats and dialog picks all go through sendKey, which uses the tvId from Preferences and lights
 * the acknowledge lamp until the base class reports the send done.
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
 * A single onClick handles every button on both pages by switching on the view id. onItemClick
 * serves the grid in the "more" dialog.
 */
public class HomeRemoteTVRightCtrlFragment extends RouterBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private IrregularButton volumeUpButton;
    private IrregularButton volumeDownButton;
    private IrregularButton channelUpButton;
    private IrregularButton channelDownButton;

    private IrregularButton okButton;
    private IrregularButton leftButton;
    private IrregularButton rightButton;
    private IrregularButton upButton;
    private IrregularButton bottomButton;
    private ImageButton backButton;
    private ImageButton powerButton;
    private ImageButton muteButton;
    private ImageButton menuButton;
    private ImageButton sourceButton;
    private ImageButton moreButton;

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
    private ImageButton digitReviewButton;

    /**
     * Recreated on each showMoreKeysDialog call. onItemClick reads keys from it, so it always
     * belongs to the most recently shown dialog.
     */
    private HomeRemoteCtrlAbsFragment.FanKeyAdapter moreKeyAdapter;
    /**
     * Replaced on every show. The dialog's back button dismisses whichever dialog this field holds
     * at click time.
     */
    private Dialog moreKeyDialog;
    @Bind(R.id.tv_remote_key_viewpager)
    ViewPager mViewPager;
    /**
     * Page order is fixed in onViewCreated: index 0 is the control-key page and index 1 is the
     * digit page.
     */
    private List<View> pageViews;
    @Bind(R.id.remote_send_key_ack)
    ImageView mSendKeyAck;

    /**
     * Taken from the "remote_id" argument in onCreate. It is the key for both the remote lookup
     * and the per-remote tvId.
     */
    private String remoteId;
    /**
     * Loaded once in onCreate. refreshKeyStates, hasKey and sendKeyOnDevice all read its key
     * array.
     */
    private RemoteDevice remote;
    /**
     * Stays 0 until the first loadTvId call in onResume. Every key send passes this value on.
     */
    private int tvId;
    /**
     * Starts empty and is recomputed by refreshKeyStates, so the "more" button and dialog reflect
     * the last refresh.
     */
    private List<RemoteKey> moreKeys = new ArrayList<RemoteKey>();

    /**
     * Read per remoteId, so remoteId must be set first. Reloaded on each onResume() and on
     * EmptyResetEvent, so later sends pick up a changed value.
     */
    private void loadTvId() {
        tvId = Preferences.getInstance().getTvId(remoteId);
    }

    /**
     * Needs remote to be loaded and every button field set by onViewCreated. When the remote has a
     * code, the button gets its image and is enabled. When it lacks the code, the button is only
     * disabled and keeps its current image. moreKeys is rebuilt first so that the "more" button
     * check at the end sees the current list.
     */
    private void refreshKeyStates() {
        moreKeys = getSupportedKeys(remote);
        if (hasKey(remote, KeyCode.MUTE)) {
            muteButton.setImageResource(R.drawable.remote_tv_key_mute);
            muteButton.setEnabled(true);
        } else {
            muteButton.setEnabled(false);
        }
        if (hasKey(remote, KeyCode.POWER)) {
            powerButton.setImageResource(R.drawable.remote_tv_key_power);
            powerButton.setEnabled(true);
        } else {
            powerButton.setEnabled(false);
        }
        if (hasKey(remote, KeyCode.MENU_OK)) {
            okButton.setImageResource(R.drawable.remote_tv_key_ok);
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
        if (hasKey(remote, KeyCode.MENU_LEFT)) {
            leftButton.setImageResource(R.drawable.remote_tv_key_left);
            leftButton.setEnabled(true);
        } else {
            leftButton.setEnabled(false);
        }
        if (hasKey(remote, KeyCode.MENU_RIGHT)) {
            rightButton.setImageResource(R.drawable.remote_tv_key_right);
            rightButton.setEnabled(true);
        } else {
            rightButton.setEnabled(false);
        }
        if (hasKey(remote, KeyCode.MENU_UP)) {
            upButton.setImageResource(R.drawable.remote_tv_key_up);
            upButton.setEnabled(true);
        } else {
            upButton.setEnabled(false);
        }
        if (hasKey(remote, KeyCode.MENU_DOWN)) {
            bottomButton.setImageResource(R.drawable.remote_tv_key_down);
            bottomButton.setEnabled(true);
        } else {
            bottomButton.setEnabled(false);
        }
        if (hasKey(remote, KeyCode.MENU)) {
            menuButton.setImageResource(R.drawable.remote_tv_key_menu);
            menuButton.setEnabled(true);
        } else {
            menuButton.setEnabled(false);
        }
        // Either code is enough to enable back. onClick sends BACK when it exists and falls back
        // to MENU_EXIT.
        if (hasKey(remote, KeyCode.BACK) || hasKey(remote, KeyCode.MENU_EXIT)) {
            backButton.setImageResource(R.drawable.remote_tv_key_back);
            backButton.setEnabled(true);
        } else {
            backButton.setEnabled(false);
        }
        if (hasKey(remote, KeyCode.SIGNAL)) {
            sourceButton.setImageResource(R.drawable.remote_tv_key_source);
            sourceButton.setEnabled(true);
        } else {
            sourceButton.setEnabled(false);
        }
        if (hasKey(remote, KeyCode.VOL_UP)) {
            volumeUpButton.setImageResource(R.drawable.remote_tv_vol_add_selector);
            volumeUpButton.setEnabled(true);
        } else {
            volumeUpButton.setEnabled(false);
        }
        if (hasKey(remote, KeyCode.VOL_DOWN)) {
            volumeDownButton.setImageResource(R.drawable.remote_tv_vol_sub_selector);
            volumeDownButton.setEnabled(true);
        } else {
            volumeDownButton.setEnabled(false);
        }
        if (hasKey(remote, KeyCode.CHANNEL_UP)) {
            channelUpButton.setImageResource(R.drawable.remote_tv_channel_add_selector);
            channelUpButton.setEnabled(true);
        } else {
            channelUpButton.setEnabled(false);
        }
        if (hasKey(remote, KeyCode.CHANNEL_DOWN)) {
            channelDownButton.setImageResource(R.drawable.remote_tv_channel_sub_selector);
            channelDownButton.setEnabled(true);
        } else {
            channelDownButton.setEnabled(false);
        }
        if (hasKey(remote, KeyCode.NUM_1)) {
            digitOneButton.setImageResource(R.drawable.remote_tv_key_num1);
            digitOneButton.setEnabled(true);
        } else {
            digitOneButton.setEnabled(false);
        }
        if (hasKey(remote, KeyCode.NUM_2)) {
            digitTwoButton.setImageResource(R.drawable.remote_tv_key_num2);
            digitTwoButton.setEnabled(true);
        } else {
            digitTwoButton.setEnabled(false);
        }
        if (hasKey(remote, KeyCode.NUM_3)) {
            digitThreeButton.setImageResource(R.drawable.remote_tv_key_num3);
            digitThreeButton.setEnabled(true);
        } else {
            digitThreeButton.setEnabled(false);
        }
        if (hasKey(remote, KeyCode.NUM_4)) {
            digitFourButton.setImageResource(R.drawable.remote_tv_key_num4);
            digitFourButton.setEnabled(true);
        } else {
            digitFourButton.setEnabled(false);
        }
        if (hasKey(remote, KeyCode.NUM_5)) {
            digitFiveButton.setImageResource(R.drawable.remote_tv_key_num5);
            digitFiveButton.setEnabled(true);
        } else {
            digitFiveButton.setEnabled(false);
        }
        if (hasKey(remote, KeyCode.NUM_6)) {
            digitSixButton.setImageResource(R.drawable.remote_tv_key_num6);
            digitSixButton.setEnabled(true);
        } else {
            digitSixButton.setEnabled(false);
        }
        if (hasKey(remote, KeyCode.NUM_7)) {
            digitSevenButton.setImageResource(R.drawable.remote_tv_key_num7);
            digitSevenButton.setEnabled(true);
        } else {
            digitSevenButton.setEnabled(false);
        }
        if (hasKey(remote, KeyCode.NUM_8)) {
            digitEightButton.setImageResource(R.drawable.remote_tv_key_num8);
            digitEightButton.setEnabled(true);
        } else {
            digitEightButton.setEnabled(false);
        }
        if (hasKey(remote, KeyCode.NUM_9)) {
            digitNineButton.setImageResource(R.drawable.remote_tv_key_num9);
            digitNineButton.setEnabled(true);
        } else {
            digitNineButton.setEnabled(false);
        }
        if (hasKey(remote, KeyCode.NUM_0)) {
            digitZeroButton.setImageResource(R.drawable.remote_tv_key_num0);
            digitZeroButton.setEnabled(true);
        } else {
            digitZeroButton.setEnabled(false);
        }
        if (hasKey(remote, KeyCode.LOOK_BACK)) {
            digitReviewButton.setImageResource(R.drawable.remote_tv_key_lookback);
            digitReviewButton.setEnabled(true);
        } else {
            digitReviewButton.setEnabled(false);
        }
        // The "more" button is enabled only when at least one key is left over after the common
        // codes are removed.
        if (moreKeys.size() > 0) {
            moreButton.setImageResource(R.drawable.tv_key_more_selector);
            moreButton.setEnabled(true);
        } else {
            moreButton.setEnabled(false);
        }
    }

    /**
     * Turns each name in the tv_common_key string array into a KeyCode through KeyCode.fromName,
     * keeping the array's order. It reads resources, so the fragment must be attached to a
     * context.
     */
    private List<KeyCode> getCommonKeys() {
        List<KeyCode> keyCodes = new ArrayList<KeyCode>();
        String[] commonKeys = getResources().getStringArray(R.array.tv_common_key);
        for (String key : commonKeys) {
            KeyCode keyCode = KeyCode.fromName(key);
            keyCodes.add(keyCode);
        }
        return keyCodes;
    }

    /**
     * Stores the id under "remote_id", which onCreate reads back. Creating the fragment without
     * these arguments leaves getArguments() null when onCreate runs.
     */
    public static HomeRemoteTVRightCtrlFragment newInstance(String remoteId) {
        Bundle args = new Bundle();
        args.putString("remote_id", remoteId);

        HomeRemoteTVRightCtrlFragment f = new HomeRemoteTVRightCtrlFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Collects keys for the more dialog. With n common codes, count rises by one per non-matching
     * entry, and the key is added once if count reaches n after all entries were checked. A match,
     * or a display name of exactly one space, sets count to n+1 and ends the scan, so that key is
     * skipped.
     */
    private List<RemoteKey> getSupportedKeys(RemoteDevice remote) {
        List<RemoteKey> keys = new ArrayList<RemoteKey>();
        // The common list is read from resources again on every call, so each refreshKeyStates
        // pays for one array lookup.
        List<KeyCode> commonKeys = getCommonKeys();
        for(RemoteKey key : remote.getKeys()) {
            int count = 0;
            for(int i = 0; i < commonKeys.size(); i++) {
                // Example with three common codes: a key that matches none of them climbs to count
                // 3 and is kept. A key that matches the second code jumps to count 4 and is
                // dropped.
                if (key.getDisplayName().equals(" ") || key.getKeyCode() == commonKeys.get(i)) {
                    count = commonKeys.size() + 1;
                    break;
                } else {
                    count++;
                }
            }
            // When the common array is empty, the loop never runs and count stays 0, which equals
            // the size. Every key whose display name is not a single space is then kept.
            if (commonKeys.size() == count && !key.getDisplayName().equals(" ")) {
                keys.add(key);
            }
        }
        return keys;
    }

    /**
     * Builds a new dialog on every call, containing a back button and a grid of the given keys.
     * Grid taps come back to this fragment's onItemClick.
     */
    private void showMoreKeysDialog(Context context, List<RemoteKey> moreKeys) {
        moreKeyDialog = new Dialog(context, R.style.mDialog);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.home_remote_ctrl_more_button_layout, null);
        Button backBtn = (Button) view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreKeyDialog.dismiss();
            }
        });
        GridView moreKeyView = (GridView) view.findViewById(R.id.moreKeyView);
        moreKeyAdapter = new HomeRemoteCtrlAbsFragment.FanKeyAdapter(getActivity(), moreKeys);
        moreKeyView.setAdapter(moreKeyAdapter);
        moreKeyView.setOnItemClickListener(this);
        moreKeyDialog.setContentView(view);
        moreKeyDialog.setCancelable(true); // 可以用“返回键”取消
        // A tap outside the dialog also dismisses it, in addition to the back key and the back
        // button.
        moreKeyDialog.setCanceledOnTouchOutside(true);
        Window window = moreKeyDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // The dialog width is the display width in pixels minus DensityUtil.dp2px(context, 60), so
        // the side margin scales with screen density.
        lp.width = dm.widthPixels - DensityUtil.dp2px(context, 60.0F);
        // The layout params are written back to the window before show(), so the new width takes
        // effect when the dialog first appears.
        moreKeyDialog.getWindow().setAttributes(lp);
        moreKeyDialog.show();
    }

    /**
     * Uses the tvId field as it stands, that is, the value from the most recent loadTvId call.
     */
    private void sendKey(KeyCode keyCode) {
        sendKeyOnDevice(keyCode, tvId);
    }

    /**
     * The lamp is switched on before the search, whether or not the remote has a key with this
     * code. Only the first key whose code matches is sent. onSendKeyAckChanged(true) switches the
     * lamp off again.
     */
    private void sendKeyOnDevice(KeyCode keyCode, int tvId) {
        startSendKeyAck();
        mSendKeyAck.setImageResource(R.drawable.icon_pilot_lamp_on);
        for(RemoteKey key : remote.getKeys()) {
            if (key != null && key.getKeyCode() == keyCode) {
                IRUtils.sendKey(DeviceManager.getInstance().getCurrentDeviceId(), remote, key, false, -1, tvId);
                break;
            }
        }
    }

    /**
     * Linear scan that stops at the first key with the same code. An empty key array gives false.
     */
    private boolean hasKey(RemoteDevice remote, KeyCode keyCode) {
        boolean found = false;
        final RemoteKey[] keys = remote.getKeys();
        for (RemoteKey key : keys) {
            if (keyCode == key.getKeyCode()) {
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_remote_tv, container, false);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);

        // The order in which pages are added here sets their order in the pager.
        final ImmutableList.Builder<View> pageListCollector = ImmutableList.builder();

        // Both pages are inflated without a parent. The pager adapter attaches them to its
        // container when each page is created.
        View rightCtrlView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_remote_tv_right_key, null);
        View digitKeyView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_remote_tv_digit_right, null);

        pageListCollector.add(rightCtrlView);
        pageListCollector.add(digitKeyView);

        pageViews = pageListCollector.build();

        // Buttons are looked up inside the inflated page views, not the fragment's root view,
        // because the pages are not part of the fragment's hierarchy yet.
        volumeUpButton = (IrregularButton) ButterKnife.findById(rightCtrlView, R.id.ib_volume_up);
        volumeDownButton = (IrregularButton) ButterKnife.findById(rightCtrlView, R.id.ib_volume_down);
        channelUpButton = (IrregularButton) ButterKnife.findById(rightCtrlView, R.id.ib_channel_up);
        channelDownButton = (IrregularButton) ButterKnife.findById(rightCtrlView, R.id.ib_channel_down);
        okButton = (IrregularButton) ButterKnife.findById(rightCtrlView, R.id.btn_tv_ok);
        leftButton = (IrregularButton) ButterKnife.findById(rightCtrlView, R.id.btn_tv_left);
        rightButton = (IrregularButton) ButterKnife.findById(rightCtrlView, R.id.btn_tv_right);
        upButton = (IrregularButton)ButterKnife.findById(rightCtrlView, R.id.btn_tv_up);
        bottomButton = (IrregularButton)ButterKnife.findById(rightCtrlView, R.id.btn_tv_bottom);
        backButton = (ImageButton)ButterKnife.findById(rightCtrlView, R.id.tv_back);
        powerButton = (ImageButton)ButterKnife.findById(rightCtrlView, R.id.tv_switch);
        muteButton = (ImageButton)ButterKnife.findById(rightCtrlView, R.id.tv_mute);
        menuButton = (ImageButton)ButterKnife.findById(rightCtrlView, R.id.tv_menu);
        sourceButton = (ImageButton)ButterKnife.findById(rightCtrlView, R.id.tv_source);
        moreButton = (ImageButton) ButterKnife.findById(rightCtrlView, R.id.tv_more);

        digitOneButton = (ImageButton) ButterKnife.findById(digitKeyView, R.id.tv_digit_one);
        digitTwoButton = (ImageButton) ButterKnife.findById(digitKeyView, R.id.tv_digit_two);
        digitThreeButton = (ImageButton) ButterKnife.findById(digitKeyView, R.id.tv_digit_three);
        digitFourButton = (ImageButton) ButterKnife.findById(digitKeyView, R.id.tv_digit_four);
        digitFiveButton = (ImageButton) ButterKnife.findById(digitKeyView, R.id.tv_digit_five);
        digitSixButton = (ImageButton) ButterKnife.findById(digitKeyView, R.id.tv_digit_six);
        digitSevenButton = (ImageButton) ButterKnife.findById(digitKeyView, R.id.tv_digit_seven);
        digitEightButton = (ImageButton) ButterKnife.findById(digitKeyView, R.id.tv_digit_eight);
        digitNineButton = (ImageButton) ButterKnife.findById(digitKeyView, R.id.tv_digit_nine);
        digitZeroButton = (ImageButton) ButterKnife.findById(digitKeyView, R.id.tv_digit_zero);
        digitReviewButton = (ImageButton) ButterKnife.findById(digitKeyView, R.id.tv_digit_review);

        // Volume, channel and the four direction keys get repeat listeners for long presses. OK
        // and the image buttons only respond to clicks.
        volumeUpButton.setOnClickListener(this);
        volumeUpButton.setLongClickRepeatListener(volumeUpRepeat);
        volumeDownButton.setOnClickListener(this);
        volumeDownButton.setLongClickRepeatListener(volumeDownRepeat);
        channelUpButton.setOnClickListener(this);
        channelUpButton.setLongClickRepeatListener(channelUpRepeat);
        channelDownButton.setOnClickListener(this);
        channelDownButton.setLongClickRepeatListener(channelDownRepeat);
        okButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        leftButton.setLongClickRepeatListener(menuLeftRepeat);
        rightButton.setOnClickListener(this);
        rightButton.setLongClickRepeatListener(menuRightRepeat);
        upButton.setOnClickListener(this);
        upButton.setLongClickRepeatListener(menuUpRepeat);
        bottomButton.setOnClickListener(this);
        bottomButton.setLongClickRepeatListener(menuDownRepeat);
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
        digitReviewButton.setOnClickListener(this);

        // mViewPager is set by the @Bind binding, so that binding must be done before this line.
        // The adapter is set last, after every button on both pages is wired.
        mViewPager.setAdapter(new RemoteKeyPagerAdapter(pageViews));
    }

    @Override
    protected void onStatusChanged(HomeDevice device) {
        super.onStatusChanged(device);
        refreshKeyStates();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remoteId = getArguments().getString("remote_id");
        remote = IrDataModel.getInstance().getOrLoadRemote(remoteId);
    }

    @Override
    protected void onSendKeyAckChanged(boolean done) {
        super.onSendKeyAckChanged(done);
        if (done) {
            mSendKeyAck.setImageResource(R.drawable.icon_pilot_lamp_off);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshKeyStates();
        loadTvId();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tv_ok:
                sendKey(KeyCode.MENU_OK);
                break;
            case R.id.btn_tv_left:
                sendKey(KeyCode.MENU_LEFT);
                break;
            case R.id.btn_tv_right:
                sendKey(KeyCode.MENU_RIGHT);
                break;
            case R.id.btn_tv_up:
                sendKey(KeyCode.MENU_UP);
                break;
            case R.id.btn_tv_bottom:
                sendKey(KeyCode.MENU_DOWN);
                break;
            case R.id.tv_back:
                // Prefers BACK when the remote has it, which matches the rule that enables the
                // back button.
                if (hasKey(remote, KeyCode.BACK)) {
                    sendKey(KeyCode.BACK);
                } else {
                    sendKey(KeyCode.MENU_EXIT);
                }
                break;
            case R.id.tv_switch:
                sendKey(KeyCode.POWER);
                break;
            // The dialog lists moreKeys as computed by the last refreshKeyStates run.
            case R.id.tv_more:
                showMoreKeysDialog(getActivity(), moreKeys);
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
            case R.id.tv_digit_zero:
                sendKey(KeyCode.NUM_0);
                break;
            case R.id.tv_digit_review:
                sendKey(KeyCode.LOOK_BACK);
                break;
        }
    }

    /**
     * Reloads tvId when an EmptyResetEvent arrives, so later sends use the stored value.
     */
    public void onEventMainThread(EmptyResetEvent event) {
        loadTvId();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes into the adapter created by the latest showMoreKeysDialog, the same
        // list the tapped grid displays.
        RemoteKey key = (RemoteKey)moreKeyAdapter.getItem(position);
        sendKey(key.getKeyCode());
    }

    /**
     * Each onRepeat call during a long press sends one more key, with the same code a single click
     * sends.
     */
    private IrregularButton.LongClickRepeatListener volumeUpRepeat = new IrregularButton.LongClickRepeatListener() {
        @Override
        public void onRepeat() {
            sendKey(KeyCode.VOL_UP);
        }
    };

    private IrregularButton.LongClickRepeatListener volumeDownRepeat = new IrregularButton.LongClickRepeatListener() {
        @Override
        public void onRepeat() {
            sendKey(KeyCode.VOL_DOWN);
        }
    };

    private IrregularButton.LongClickRepeatListener channelUpRepeat = new IrregularButton.LongClickRepeatListener() {
        @Override
        public void onRepeat() {
            sendKey(KeyCode.CHANNEL_UP);
        }
    };

    private IrregularButton.LongClickRepeatListener channelDownRepeat = new IrregularButton.LongClickRepeatListener() {
        @Override
        public void onRepeat() {
            sendKey(KeyCode.CHANNEL_DOWN);
        }
    };

    private IrregularButton.LongClickRepeatListener menuLeftRepeat = new IrregularButton.LongClickRepeatListener() {
        @Override
        public void onRepeat() {
            sendKey(KeyCode.MENU_LEFT);
        }
    };

    private IrregularButton.LongClickRepeatListener menuRightRepeat = new IrregularButton.LongClickRepeatListener() {
        @Override
        public void onRepeat() {
            sendKey(KeyCode.MENU_RIGHT);
        }
    };

    private IrregularButton.LongClickRepeatListener menuUpRepeat = new IrregularButton.LongClickRepeatListener() {
        @Override
        public void onRepeat() {
            sendKey(KeyCode.MENU_UP);
        }
    };

    private IrregularButton.LongClickRepeatListener menuDownRepeat = new IrregularButton.LongClickRepeatListener() {
        @Override
        public void onRepeat() {
            sendKey(KeyCode.MENU_DOWN);
        }
    };

    /**
     * Pages over a fixed list of already inflated views. Each view is the page object itself, so
     * isViewFromObject is a plain identity check.
     */
    static class RemoteKeyPagerAdapter extends PagerAdapter {
        private List<View> views;

        public RemoteKeyPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view instance is attached every time its page is created, because the pages
            // are never recreated.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view at this position but keeps it in the list, so the pager can attach
            // it again later.
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
