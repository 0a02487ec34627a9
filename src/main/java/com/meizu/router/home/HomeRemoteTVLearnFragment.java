/*
 * Runs a screen where the user teaches a new infrared TV remote its keys, one button at a time,
 * and then saves it under a name. onCreate creates the remote record, or on re-creation reloads it
 * by the saved id. initView inflates two pager pages of key buttons, and onResume repaints each
 * key as learned or not and enables the keys only while the current device reports a good signal.
 * A tap on a key opens a per-key learning hint screen. Saving checks the name, persists the
 * remote, adds its id to the device's remote list and notifies the host.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.common.collect.ImmutableList;
import com.meizu.meijia.R;
import com.meizu.meijia.irc.IrDataModel;
import com.meizu.meijia.irc.KeyCode;
import com.meizu.meijia.irc.RemoteDevice;
import com.meizu.meijia.irc.RemoteKey;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RemoteInfo;
import com.meizu.router.lib.event.TripleTextCtrlEvent;
import com.meizu.router.lib.event.EmptyRouterEvent;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.remote.RemoteResources;
import com.meizu.router.widget.IrregularButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Every key button on both pages shares this fragment as its click listener, and onClick routes
 * each one by view id.
 */
public class HomeRemoteTVLearnFragment extends RouterBaseFragment implements View.OnClickListener{

    @Bind(R.id.tv_remote_key_viewpager)
    ViewPager mViewPager;
    @Bind(R.id.tv_warn_ble_disconnect)
    TextView tvWarn;

    /**
     * The remote being learned; it may be null if creation failed in createRemote.
     */
    private RemoteDevice remote;
    /**
     * The key used to reload the remote from IrDataModel, kept across re-creation through
     * onSaveInstanceState and onCreate.
     */
    private String remoteId;
    /**
     * The two pager pages, built once in initView and reused by PageAdapter.
     */
    private List<View> pageViews;
    private Dialog renameDialog;
    private Dialog loadingDialog;
    /**
     * Read from the "remote_type" argument in onCreate; it is applied to the remote and used to
     * pick the title text.
     */
    private int remoteType;
    /**
     * Only hasKey sets this, to true, and nothing in the file resets it; onEventMainThread reads
     * it to decide whether to ask before leaving.
     */
    private boolean hasUnsavedChanges;

    //page1
    private IrregularButton btnVolumeUp;
    private IrregularButton btnVolumeDown;
    private IrregularButton btnChannelUp;
    private IrregularButton btnChannelDown;
    private IrregularButton btnOk;
    private IrregularButton btnLeft;
    private IrregularButton btnRight;
    private IrregularButton btnUp;
    private IrregularButton btnDown;
    private ImageButton btnBack;
    private ImageButton btnPower;
    private ImageButton btnMute;
    private ImageButton btnMenu;
    private ImageButton btnSource;

    //page2
    private ImageButton btnDigitOne;
    private ImageButton btnDigitTwo;
    private ImageButton btnDigitThree;
    private ImageButton btnDigitFour;
    private ImageButton btnDigitFive;
    private ImageButton btnDigitSix;
    private ImageButton btnDigitSeven;
    private ImageButton btnDigitEight;
    private ImageButton btnDigitNine;
    private ImageButton btnDigitZero;
    private ImageButton btnDigitReview;

    //save button listener
    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The current device is cast to RemoteInfo, so this screen assumes the selected device
            // is a remote controller; a null device falls to the toast branch.
            RemoteInfo remoteInfo = (RemoteInfo)DeviceManager.getInstance().getCurrentDevice();
            if (remoteInfo != null && remoteInfo.isSignalGood()) {
                showRenameDialog();
            } else {
                ToastUtil.showToast(getActivity(), getString(R.string.home_remote_learn_save_hint));
            }
        }
    };

    /**
     * The type goes into the arguments bundle, so it survives re-creation and is read back in
     * onCreate.
     */
    public static HomeRemoteTVLearnFragment newInstance(int remoteType) {
        Bundle args = new Bundle();
        args.putInt("remote_type", remoteType);
        HomeRemoteTVLearnFragment fragment = new HomeRemoteTVLearnFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Asks IrDataModel for a new remote tied to the current device. On success it records the id
     * and type. On failure remote and remoteId stay unset and only an error is logged.
     */
    private void createRemote() {
        RemoteInfo remoteInfo = (RemoteInfo) DeviceManager.getInstance().getCurrentDevice();
        remote = IrDataModel.getInstance().createRemote(remoteInfo);
        if (remote != null) {
            remoteId = remote.getId();
            remote.setType(remoteType);
        } else {
            Log.AppLog.error(HomeRemoteTVLearnFragment.class.getSimpleName(), "onCreate: Fail to create remote");
        }
    }

    /**
     * Shows the disconnect warning and disables all 25 key buttons when there is no current device
     * or its signal is not good, and does the reverse otherwise. It touches the buttons, so it
     * must run after initView.
     */
    private void updateConnectionState() {
        RemoteInfo remoteInfo = (RemoteInfo)DeviceManager.getInstance().getCurrentDevice();
        if (remoteInfo != null && remoteInfo.isSignalGood()) {
            tvWarn.setVisibility(View.INVISIBLE);
            enableKeys();
        } else {
            tvWarn.setVisibility(View.VISIBLE);
            disableKeys();
        }
    }

    /**
     * Enables the 14 first-page keys and then the 11 digit-page keys; disableKeys mirrors this
     * list, and both must change together when a key is added.
     */
    private void enableKeys() {
        btnVolumeUp.setEnabled(true);
        btnVolumeDown.setEnabled(true);
        btnChannelUp.setEnabled(true);
        btnChannelDown.setEnabled(true);
        btnOk.setEnabled(true);
        btnLeft.setEnabled(true);
        btnRight.setEnabled(true);
        btnUp.setEnabled(true);
        btnDown.setEnabled(true);
        btnBack.setEnabled(true);
        btnPower.setEnabled(true);
        btnMute.setEnabled(true);
        btnMenu.setEnabled(true);
        btnSource.setEnabled(true);

        btnDigitOne.setEnabled(true);
        btnDigitTwo.setEnabled(true);
        btnDigitThree.setEnabled(true);
        btnDigitFour.setEnabled(true);
        btnDigitFive.setEnabled(true);
        btnDigitSix.setEnabled(true);
        btnDigitSeven.setEnabled(true);
        btnDigitEight.setEnabled(true);
        btnDigitNine.setEnabled(true);
        btnDigitZero.setEnabled(true);
        btnDigitReview.setEnabled(true);
    }

    private void disableKeys() {
        btnVolumeUp.setEnabled(false);
        btnVolumeDown.setEnabled(false);
        btnChannelUp.setEnabled(false);
        btnChannelDown.setEnabled(false);
        btnOk.setEnabled(false);
        btnLeft.setEnabled(false);
        btnRight.setEnabled(false);
        btnUp.setEnabled(false);
        btnDown.setEnabled(false);
        btnBack.setEnabled(false);
        btnPower.setEnabled(false);
        btnMute.setEnabled(false);
        btnMenu.setEnabled(false);
        btnSource.setEnabled(false);

        btnDigitOne.setEnabled(false);
        btnDigitTwo.setEnabled(false);
        btnDigitThree.setEnabled(false);
        btnDigitFour.setEnabled(false);
        btnDigitFive.setEnabled(false);
        btnDigitSix.setEnabled(false);
        btnDigitSeven.setEnabled(false);
        btnDigitEight.setEnabled(false);
        btnDigitNine.setEnabled(false);
        btnDigitZero.setEnabled(false);
        btnDigitReview.setEnabled(false);
    }

    /**
     * Configures the shared title bar each time the screen resumes, because the bar belongs to the
     * host and other screens may have changed it. A missing bar is skipped.
     */
    private void setupTitleBar() {
        TitleBarLayout layout = getTitleBar();
        if (layout != null) {
            layout.setTitleBackground(0xC0);
            layout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
            // remoteType is used as the lookup key into remoteTitleTexts to get the type's name,
            // which fills the format string.
            layout.setTitleText(getString(R.string.home_remote_tv_learn, getString(RemoteResources.remoteTitleTexts.get(remoteType))));
            layout.setTitleRightButtonVisibility(View.INVISIBLE);
            layout.setTitleEndButtonText(getString(R.string.remote_learn_save));
            layout.setTitleEndButtonTextColor(getResources().getColor(R.color.window_background_color_dark_blue));
            layout.setTitleEndButtonDrawable(getResources().getDrawable(R.drawable.icon_save));
            layout.setTitleEndButtonVisibility(View.VISIBLE);
            // The end button is the screen's save action.
            layout.setTitleEndButtonOnClickListener(saveClickListener);
        }
    }

    /**
     * Creates a new progress dialog only when none exists or the previous one is no longer
     * showing, so repeated calls do not stack dialogs.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = DialogUtil.showProgressDialog(getActivity(), getString(R.string.device_detail_setting), false);
        }
    }

    /**
     * Opens the learning hint screen for one key, passing the key's numeric code and the remote id
     * so that screen can work on the same record.
     */
    private void showLearnHint(KeyCode key, String remoteId) {
        HomeRemoteKeyLearnHintFragment f = HomeRemoteKeyLearnHintFragment.newInstance(key.code, remoteId);
        showFragment(f);
    }

    /**
     * Linearly scans the remote's learned keys for one whose key code is the same KeyCode
     * constant, compared by reference. A null remote counts as having no keys.
     */
    private boolean hasKey(RemoteDevice remote, KeyCode code) {
        if (remote == null) {
            return false;
        }
        RemoteKey[] keys = remote.getKeys();
        boolean hasKey = false;
        for (RemoteKey key : keys) {
            if (code == key.getKeyCode()) {
                // A match also sets hasUnsavedChanges, so it becomes true as soon as
                // updateKeyImages finds any learned key.
                hasUnsavedChanges = true;
                hasKey = true;
                break;
            }
        }
        return hasKey;
    }

    /**
     * For each of the 25 keys, picks the normal drawable if the remote already has that key and
     * the disabled-looking drawable otherwise. For example, once POWER is learned the switch
     * button shows remote_tv_key_power instead of tv_switch_disable. It runs on every onResume, so
     * the images follow the remote's current key set.
     */
    private void updateKeyImages() {
        if (hasKey(remote, KeyCode.MUTE)) {
            btnMute.setImageResource(R.drawable.remote_tv_key_mute);
        } else {
            btnMute.setImageResource(R.drawable.tv_key_mute_disable);
        }
        if (hasKey(remote, KeyCode.POWER)) {
            btnPower.setImageResource(R.drawable.remote_tv_key_power);
        } else {
            btnPower.setImageResource(R.drawable.tv_switch_disable);
        }
        if (hasKey(remote, KeyCode.MENU_OK)) {
            btnOk.setImageResource(R.drawable.remote_tv_key_ok);
        } else {
            btnOk.setImageResource(R.drawable.tv_ok_not_available);
        }
        if (hasKey(remote, KeyCode.MENU_LEFT)) {
            btnLeft.setImageResource(R.drawable.remote_tv_key_left);
        } else {
            btnLeft.setImageResource(R.drawable.tv_left_not_available);
        }
        if (hasKey(remote, KeyCode.MENU_RIGHT)) {
            btnRight.setImageResource(R.drawable.remote_tv_key_right);
        } else {
            btnRight.setImageResource(R.drawable.tv_right_not_available);
        }
        if (hasKey(remote, KeyCode.MENU_UP)) {
            btnUp.setImageResource(R.drawable.remote_tv_key_up);
        } else {
            btnUp.setImageResource(R.drawable.tv_up_not_available);
        }
        if (hasKey(remote, KeyCode.MENU_DOWN)) {
            btnDown.setImageResource(R.drawable.remote_tv_key_down);
        } else {
            btnDown.setImageResource(R.drawable.tv_down_not_available);
        }
        if (hasKey(remote, KeyCode.MENU)) {
            btnMenu.setImageResource(R.drawable.remote_tv_key_menu);
        } else {
            btnMenu.setImageResource(R.drawable.tv_key_menu_disable);
        }
        if (hasKey(remote, KeyCode.BACK)) {
            btnBack.setImageResource(R.drawable.remote_tv_key_back);
        } else {
            btnBack.setImageResource(R.drawable.tv_key_back_disable);
        }
        if (hasKey(remote, KeyCode.SIGNAL)) {
            btnSource.setImageResource(R.drawable.remote_tv_key_source);
        } else {
            btnSource.setImageResource(R.drawable.tv_key_source_disable);
        }
        if (hasKey(remote, KeyCode.VOL_UP)) {
            btnVolumeUp.setImageResource(R.drawable.remote_tv_vol_add_selector);
        } else {
            btnVolumeUp.setImageResource(R.drawable.icon_vol_add_disable);
        }
        if (hasKey(remote, KeyCode.VOL_DOWN)) {
            btnVolumeDown.setImageResource(R.drawable.remote_tv_vol_sub_selector);
        } else {
            btnVolumeDown.setImageResource(R.drawable.icon_vol_sub_disable);
        }
        if (hasKey(remote, KeyCode.CHANNEL_UP)) {
            btnChannelUp.setImageResource(R.drawable.remote_tv_channel_add_selector);
        } else {
            btnChannelUp.setImageResource(R.drawable.icon_channel_add_disable);
        }
        if (hasKey(remote, KeyCode.CHANNEL_DOWN)) {
            btnChannelDown.setImageResource(R.drawable.remote_tv_channel_sub_selector);
        } else {
            btnChannelDown.setImageResource(R.drawable.icon_channel_sub_disable);
        }
        if (hasKey(remote, KeyCode.NUM_1)) {
            btnDigitOne.setImageResource(R.drawable.remote_tv_key_num1);
        } else {
            btnDigitOne.setImageResource(R.drawable.tv_1_not_available);
        }
        if (hasKey(remote, KeyCode.NUM_2)) {
            btnDigitTwo.setImageResource(R.drawable.remote_tv_key_num2);
        } else {
            btnDigitTwo.setImageResource(R.drawable.tv_2_not_available);
        }
        if (hasKey(remote, KeyCode.NUM_3)) {
            btnDigitThree.setImageResource(R.drawable.remote_tv_key_num3);
        } else {
            btnDigitThree.setImageResource(R.drawable.tv_3_not_available);
        }
        if (hasKey(remote, KeyCode.NUM_4)) {
            btnDigitFour.setImageResource(R.drawable.remote_tv_key_num4);
        } else {
            btnDigitFour.setImageResource(R.drawable.tv_4_not_available);
        }
        if (hasKey(remote, KeyCode.NUM_5)) {
            btnDigitFive.setImageResource(R.drawable.remote_tv_key_num5);
        } else {
            btnDigitFive.setImageResource(R.drawable.tv_5_not_available);
        }
        if (hasKey(remote, KeyCode.NUM_6)) {
            btnDigitSix.setImageResource(R.drawable.remote_tv_key_num6);
        } else {
            btnDigitSix.setImageResource(R.drawable.tv_6_not_available);
        }
        if (hasKey(remote, KeyCode.NUM_7)) {
            btnDigitSeven.setImageResource(R.drawable.remote_tv_key_num7);
        } else {
            btnDigitSeven.setImageResource(R.drawable.tv_7_not_available);
        }
        if (hasKey(remote, KeyCode.NUM_8)) {
            btnDigitEight.setImageResource(R.drawable.remote_tv_key_num8);
        } else {
            btnDigitEight.setImageResource(R.drawable.tv_8_not_available);
        }
        if (hasKey(remote, KeyCode.NUM_9)) {
            btnDigitNine.setImageResource(R.drawable.remote_tv_key_num9);
        } else {
            btnDigitNine.setImageResource(R.drawable.tv_9_not_available);
        }
        if (hasKey(remote, KeyCode.NUM_0)) {
            btnDigitZero.setImageResource(R.drawable.remote_tv_key_num0);
        } else {
            btnDigitZero.setImageResource(R.drawable.tv_0_not_available);
        }
        if (hasKey(remote, KeyCode.LOOK_BACK)) {
            btnDigitReview.setImageResource(R.drawable.remote_tv_key_lookback);
        } else {
            btnDigitReview.setImageResource(R.drawable.tv_review_not_available);
        }
    }

    /**
     * Shows a name input dialog and saves only when all checks pass. An empty name, a remote with
     * no keys, or a name that findRemote reports as taken each shows a toast and leaves the dialog
     * logic without saving.
     */
    public void showRenameDialog() {
        renameDialog = DialogUtil.showInputDialog(getActivity(), getString(R.string.text_rename_tv), null, getString(R.string.text_rename_tv_hint),
                new DialogUtil.InputListener() {
                    @Override
                    public void onInput(CharSequence charSequence) {
                        if (TextUtils.isEmpty(charSequence)) {
                            ToastUtil.showToastById(getActivity(), R.string.settings_ssid_name_length_limit);
                        } else {
                            // The remote is reloaded by id here rather than read from the field,
                            // so the check uses what IrDataModel currently holds for that id.
                            RemoteDevice remote = IrDataModel.getInstance().getOrLoadRemote(remoteId);
                            RemoteKey[] keys = remote.getKeys();
                            // A remote with zero learned keys is not saved; the user only gets a
                            // hint toast.
                            if (keys.length<=0) {
                                ToastUtil.showToastMessage(getActivity(), getString(R.string.home_remote_learn_success_hint));

                            } else {
                                if (findRemote(remoteId, charSequence.toString())) {
                                    ToastUtil.showToast(getActivity(), getString(R.string.home_remote_add_device_same_name));
                                } else {
                                    // The name is set on the model's instance for this id before
                                    // saveById, so the saved record carries the new name.
                                    IrDataModel.getInstance().getOrLoadRemote(remoteId).setName(charSequence.toString());
                                    IrDataModel.getInstance().saveById(remoteId);

                                    RemoteInfo remoteInfo = (RemoteInfo)DeviceManager.getInstance().getCurrentDevice();
                                    if (remoteInfo != null) {
                                        // The id list is only extended when the remote is new to
                                        // this device, so saving the same remote twice does not
                                        // add a duplicate id.
                                        List<String> ids = remoteInfo.getRemoteIds();
                                        if (!ids.contains(remoteId)) {
                                            // The list is copied before adding, so the device's
                                            // own list object is not changed here; the new list
                                            // travels only in the event.
                                            ids = new ArrayList<>(ids);
                                            ids.add(remoteId);
                                            // Posts the whole updated id list as JSON under the
                                            // "remote_ids" key for the device, for example ["a"]
                                            // becoming ["a","<remoteId>"].
                                            EventBus.post(new TripleTextCtrlEvent(remoteInfo.getDeviceId(), "remote_ids", RemoteInfo.toJson(ids)));
                                        }
                                    }

                                    // After saving, the rename dialog closes and the host's
                                    // onRemoteSaved is called to move on.
                                    DialogUtil.dismiss(renameDialog);
                                    showLoadingDialog();
                                    DialogUtil.dismiss(loadingDialog);
                                    getHost().onRemoteSaved();
                                }
                            }
                        }
                    }
                });

    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_remote_tv, container, false);
    }

    /**
     * Inflates the two pager pages, looks up every key button on its own page, wires all of them
     * to this fragment's onClick, and sets the pager adapter. Page 0 holds volume, channel,
     * direction, OK, back, power, mute, menu and source; page 1 holds the ten digits and the
     * review key.
     */
    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        // ImmutableList fixes the page set at two, matching what PageAdapter reports from
        // getCount.
        ImmutableList.Builder<View> pagerViews = ImmutableList.builder();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View rightKey = inflater.inflate(R.layout.fragment_home_remote_tv_right_key, null);
        View learnDigit = inflater.inflate(R.layout.fragment_home_remote_tv_learn_digit, null);
        pagerViews.add(rightKey);
        pagerViews.add(learnDigit);
        // The buttons are searched for in the page views, not in rootView, because those pages are
        // not attached to the fragment layout until the pager adds them.
        pageViews = pagerViews.build();
        //init page1
        btnVolumeUp = (IrregularButton) ButterKnife.findById(rightKey, R.id.ib_volume_up);
        btnVolumeDown = (IrregularButton) ButterKnife.findById(rightKey, R.id.ib_volume_down);
        btnChannelUp = (IrregularButton) ButterKnife.findById(rightKey, R.id.ib_channel_up);
        btnChannelDown = (IrregularButton) ButterKnife.findById(rightKey, R.id.ib_channel_down);
        btnOk = (IrregularButton) ButterKnife.findById(rightKey, R.id.btn_tv_ok);
        btnLeft = (IrregularButton) ButterKnife.findById(rightKey, R.id.btn_tv_left);
        btnRight = (IrregularButton) ButterKnife.findById(rightKey, R.id.btn_tv_right);
        btnUp = (IrregularButton) ButterKnife.findById(rightKey, R.id.btn_tv_up);
        btnDown = (IrregularButton) ButterKnife.findById(rightKey, R.id.btn_tv_bottom);
        btnBack = (ImageButton) ButterKnife.findById(rightKey, R.id.tv_back);
        btnPower = (ImageButton) ButterKnife.findById(rightKey, R.id.tv_switch);
        btnMute = (ImageButton) ButterKnife.findById(rightKey, R.id.tv_mute);
        btnMenu = (ImageButton) ButterKnife.findById(rightKey, R.id.tv_menu);
        btnSource = (ImageButton) ButterKnife.findById(rightKey, R.id.tv_source);

        //init page2
        btnDigitOne = (ImageButton) ButterKnife.findById(learnDigit, R.id.tv_learn_digit_one);
        btnDigitTwo = (ImageButton) ButterKnife.findById(learnDigit, R.id.tv_learn_digit_two);
        btnDigitThree = (ImageButton) ButterKnife.findById(learnDigit, R.id.tv_learn_digit_three);
        btnDigitFour = (ImageButton) ButterKnife.findById(learnDigit, R.id.tv_learn_digit_four);
        btnDigitFive = (ImageButton) ButterKnife.findById(learnDigit, R.id.tv_learn_digit_five);
        btnDigitSix = (ImageButton) ButterKnife.findById(learnDigit, R.id.tv_learn_digit_six);
        btnDigitSeven = (ImageButton) ButterKnife.findById(learnDigit, R.id.tv_learn_digit_seven);
        btnDigitEight = (ImageButton) ButterKnife.findById(learnDigit, R.id.tv_learn_digit_eight);
        btnDigitNine = (ImageButton) ButterKnife.findById(learnDigit, R.id.tv_learn_digit_nine);
        btnDigitZero = (ImageButton) ButterKnife.findById(learnDigit, R.id.tv_learn_digit_zero);
        btnDigitReview = (ImageButton) ButterKnife.findById(learnDigit, R.id.tv_learn_digit_review);

        btnVolumeUp.setOnClickListener(this);
        btnVolumeDown.setOnClickListener(this);
        btnChannelUp.setOnClickListener(this);
        btnChannelDown.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnUp.setOnClickListener(this);
        btnDown.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnPower.setOnClickListener(this);
        btnMute.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        btnSource.setOnClickListener(this);

        btnDigitOne.setOnClickListener(this);
        btnDigitTwo.setOnClickListener(this);
        btnDigitThree.setOnClickListener(this);
        btnDigitFour.setOnClickListener(this);
        btnDigitFive.setOnClickListener(this);
        btnDigitSix.setOnClickListener(this);
        btnDigitSeven.setOnClickListener(this);
        btnDigitEight.setOnClickListener(this);
        btnDigitNine.setOnClickListener(this);
        btnDigitZero.setOnClickListener(this);
        btnDigitReview.setOnClickListener(this);

        // The pager shows the same two prebuilt page views, so the button fields above stay valid
        // for the fragment's whole view life.
        mViewPager.setAdapter(new PageAdapter(pageViews));
    }

    /**
     * When the selected device or its state changes, the warning and key enabling are recomputed
     * from the new device.
     */
    @Override
    protected void onDeviceChanged(HomeDevice device) {
        super.onDeviceChanged(device);
        updateConnectionState();
    }

    /**
     * A fresh start creates a new remote; a re-creation reuses the id saved in onSaveInstanceState
     * so the learned keys are not lost to a second new record.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // getArguments is assumed non-null, which holds when the fragment is built through
        // newInstance.
        remoteType = getArguments().getInt("remote_type");
        if (state==null) {
            createRemote();
        } else {
            // The saved id may be null if creation had failed earlier; the null check below then
            // skips setting the type.
            remoteId = state.getString("remote_id");
            remote = IrDataModel.getInstance().getOrLoadRemote(remoteId);
            if (remote != null) {
                remote.setType(remoteType);
            }
        }
    }

    /**
     * Stores the remote id under "remote_id", the key onCreate reads on re-creation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("remote_id", remoteId);
    }



    /**
     * Order matters: the title is set first, then updateKeyImages, which can set
     * hasUnsavedChanges, and finally key enabling from the signal state.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupTitleBar();
        updateKeyImages();
        updateConnectionState();
    }

    /**
     * Maps each button id to the key it learns and opens that key's hint screen. For example,
     * tv_switch maps to KeyCode.POWER and tv_source maps to KeyCode.SIGNAL. Ids not listed are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_learn_digit_one:
                showLearnHint(KeyCode.NUM_1, remoteId);
                break;
            case R.id.tv_learn_digit_two:
                showLearnHint(KeyCode.NUM_2, remoteId);
                break;
            case R.id.tv_learn_digit_three:
                showLearnHint(KeyCode.NUM_3, remoteId);
                break;
            case R.id.tv_learn_digit_four:
                showLearnHint(KeyCode.NUM_4, remoteId);
                break;
            case R.id.tv_learn_digit_five:
                showLearnHint(KeyCode.NUM_5, remoteId);
                break;
            case R.id.tv_learn_digit_six:
                showLearnHint(KeyCode.NUM_6, remoteId);
                break;
            case R.id.tv_learn_digit_seven:
                showLearnHint(KeyCode.NUM_7, remoteId);
                break;
            case R.id.tv_learn_digit_eight:
                showLearnHint(KeyCode.NUM_8, remoteId);
                break;
            case R.id.tv_learn_digit_nine:
                showLearnHint(KeyCode.NUM_9, remoteId);
                break;
            case R.id.tv_learn_digit_zero:
                showLearnHint(KeyCode.NUM_0, remoteId);
                break;
            case R.id.tv_learn_digit_review:
                showLearnHint(KeyCode.LOOK_BACK, remoteId);
                break;

            case R.id.ib_volume_up:
                showLearnHint(KeyCode.VOL_UP, remoteId);
                break;
            case R.id.ib_volume_down:
                showLearnHint(KeyCode.VOL_DOWN, remoteId);
                break;
            case R.id.ib_channel_up:
                showLearnHint(KeyCode.CHANNEL_UP, remoteId);
                break;
            case R.id.ib_channel_down:
                showLearnHint(KeyCode.CHANNEL_DOWN, remoteId);
                break;
            case R.id.btn_tv_up:
                showLearnHint(KeyCode.MENU_UP, remoteId);
                break;
            case R.id.btn_tv_bottom:
                showLearnHint(KeyCode.MENU_DOWN, remoteId);
                break;
            case R.id.btn_tv_left:
                showLearnHint(KeyCode.MENU_LEFT, remoteId);
                break;
            case R.id.btn_tv_right:
                showLearnHint(KeyCode.MENU_RIGHT, remoteId);
                break;
            case R.id.btn_tv_ok:
                showLearnHint(KeyCode.MENU_OK, remoteId);
                break;
            case R.id.tv_back:
                showLearnHint(KeyCode.BACK, remoteId);
                break;
            case R.id.tv_switch:
                showLearnHint(KeyCode.POWER, remoteId);
                break;
            case R.id.tv_source:
                showLearnHint(KeyCode.SIGNAL, remoteId);
                break;
            case R.id.tv_menu:
                showLearnHint(KeyCode.MENU, remoteId);
                break;
            case R.id.tv_mute:
                showLearnHint(KeyCode.MUTE, remoteId);
                break;
        }
    }



    /**
     * With unsaved changes, the user must confirm before getFragmentManager().popBackStack() runs.
     * Cancelling does nothing and stays on this screen.
     */
    public void onEventMainThread(EmptyRouterEvent event) {
        // The flag is true only if some earlier updateKeyImages call found at least one learned
        // key, so a remote with no keys leaves without a prompt.
        if (hasUnsavedChanges) {
            DialogUtil.showConfirmDialog(getActivity(),
                    getString(R.string.home_remote_back_hint),
                    getString(R.string.home_remote_back_hint_no),
                    getString(R.string.home_remote_back_hint_confirm), new DialogUtil.DialogListener() {
                        @Override
                        public void onClick(View view) {
                            getFragmentManager().popBackStack();
                        }
                    }, new DialogUtil.CancelListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Serves a fixed list of already inflated views instead of creating pages on demand.
     */
    static class PageAdapter extends PagerAdapter {
        private List<View> views;

        public PageAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * The page view itself is returned as the page key, which is why isViewFromObject can
         * compare by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        /**
         * Only detaches the view; it stays in the list, so instantiateItem can attach the same
         * instance again with its button state and listeners intact.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }
    }

}
