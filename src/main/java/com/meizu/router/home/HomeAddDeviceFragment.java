/*
 * Runs the screen that adds one home device: it posts add, confirm and cancel requests on the
 * EventBus and moves through connecting, lamp-check, adding, naming and failure states as result
 * events come back. The device is rebuilt from the snapshot argument in onCreate, and onStart
 * begins the add each time the fragment starts, arming a 30-second timeout and recording the
 * attempt. The HomeErrorEvent handler reacts to result codes by resending against a retry counter,
 * switching state through showState, or re-arming a 3-second failure timer; a device list update
 * can post the success code itself through notifyAddSuccess. The state field, retryCount and
 * waitingConfirm are shared by the click handler, the event handlers and cancelAdd, which
 * onDestroy calls to post CANCEL. Naming ends with a name change request whose result event closes
 * the page.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.HomeDevice.DeviceSnapshot;
import com.meizu.router.lib.device.RemoteInfo;
import com.meizu.router.lib.event.CodedListEvent;
import com.meizu.router.lib.event.HomeAddDeviceCtrlEvent;
import com.meizu.router.lib.event.HomeAddDeviceCtrlEvent.AddDeviceAction;
import com.meizu.router.lib.event.TripleTextCtrlEvent;
import com.meizu.router.lib.event.HomeErrorEvent;
import com.meizu.router.lib.event.HomeGetDeviceListModelEvent;
import com.meizu.router.lib.event.IRDisconnectWithBleCtrlEvent;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.TitleBarLayout;

import java.nio.charset.Charset;

/**
 * 添加新设备页面
 */
public class HomeAddDeviceFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Rebuilt from the snapshot argument in onCreate and used by every request; its first address
     * targets each posted control event, and its type picks images, texts and the retry path.
     */
    private HomeDevice device;

    private ImageButton cancelButton;
    private ImageButton finishButton;
    private ImageButton reconnectionButton;
    private ImageView portImage;
    private ImageView portBgImage;
    private ImageView loadingImage;
    private ImageView socketImage;
    private EditText nameEdit;

    private TextView tipsText;
    private TextView connectionHintText;
    private TextView percentText;

    private View creviceView;

    private RelativeLayout portLayout;
    private LinearLayout connectLayout;
    private LinearLayout operationLayout;
    private LinearLayout choiceLayout;

    private Dialog progressDialog;

    private AnimationDrawable loadingAnimation;

    /**
     * Written only by showState; cancelAdd reads it, so CANCEL is posted on destroy only from
     * states 1 and 4.
     */
    private int state = 0; // 0: 连接中 1: 确认指示灯 2: 添加中 3: 修改名字 4: 失败
    /**
     * Counts resends after the retry error code; startAddDevice and the reconnect button reset it
     * to 0, and any value of 3 or more, such as the 6 set on confirm and success, makes the next
     * retry error go straight to failure.
     */
    private int retryCount = 3;
    private Handler handler;
    /**
     * Delayed message that shows the failure state; armed for 3 seconds by the retry code for type
     * 1280 and by code 352658731.
     */
    private static final int HANDLER_MSG_CON_TIMEOUT = 5;
    /**
     * Delayed message that toasts a timeout and leaves the page; armed for 30 seconds by
     * startAddDevice and removed on the success code, in onStop and in onDestroy.
     */
    private static final int HANDLER_MSG_CONN_TIMEOUT = 6;
    /**
     * Set in onViewCreated and cleared by the first success code, so the naming state is entered
     * once per view even if success arrives again, for example through notifyAddSuccess.
     */
    private boolean modifyNamePending;
    /**
     * True only after the confirm code for a type 512 device, while the user must check the lamp;
     * it makes retries and the reconnect button resend CONFIRM instead of ADD.
     */
    private Boolean waitingConfirm = false;

    /**
     * Runs on the main looper, so it can touch views; returning true marks every message as
     * handled, unknown ids included.
     */
    private final Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MSG_CON_TIMEOUT:
                    showState(4);
                    break;
                case HANDLER_MSG_CONN_TIMEOUT:
                    ToastUtil.show(getActivity(), getString(R.string.home_remote_conn_timeout));
                    getNavigator().back();
                    break;
            }
            return true;
        }
    };


    /**
     * Stores the snapshot under the key onCreate reads back; without it the fragment has no
     * device.
     */
    public static HomeAddDeviceFragment newInstance(DeviceSnapshot deviceSnapshot) {
        Bundle bundle = new Bundle();
        HomeAddDeviceFragment fragment = new HomeAddDeviceFragment();
        bundle.putParcelable("device_data", deviceSnapshot);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Starts or restarts the add: clears confirm mode, resets the retry budget to 0, shows the
     * connecting state, replaces any pending 30-second timeout with a fresh one, posts ADD and
     * adds a history entry stamped with the current time. It runs on every onStart, so returning
     * to the page repeats all of this.
     */
    private void startAddDevice() {

        waitingConfirm = false;
        retryCount = 0;

        showState(0);
        if (Log.enabled) {
            Log.debug.print("HomeAddDeviceFragment", "addDevice" + device.getFirstAddress());
        }
        handler.removeMessages(HANDLER_MSG_CONN_TIMEOUT);
        handler.sendEmptyMessageDelayed(HANDLER_MSG_CONN_TIMEOUT, 30000);
        EventBus.post(new HomeAddDeviceCtrlEvent(device.getFirstAddress(), AddDeviceAction.ADD));
        HistoryRecorder.record(new DeviceRecord(device.getDeviceId(), device.getName(), device.getFirstAddress(), device.getType(), System.currentTimeMillis()), getActivity());
    }

    /**
     * Stops the frame animation that state 0 starts; does nothing before state 0 has run or once
     * it has stopped.
     */
    private void stopLoadingAnimation() {
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
    }

    private void clearPortAnimation() {
        if (portImage != null) {
            portImage.clearAnimation();
        }
    }

    /**
     * Called from onDestroy; posts CANCEL only from the lamp-check and failure states, and sets
     * retryCount to 6 so a late retry error shows failure instead of resending.
     */
    private void cancelAdd() {

        if (state == 4 || state == 1) {
            waitingConfirm = false;
            retryCount = 6;
            EventBus.post(new HomeAddDeviceCtrlEvent(device.getFirstAddress(), AddDeviceAction.CANCEL));
        }
    }

    /**
     * Checks run in order: an empty name is refused for every type except 1024, then a name
     * DensityUtil flags as holding invalid characters is refused; only then is the progress dialog
     * shown and the change posted. Its result arrives as code 352658700 or 352658701 with the name
     * attribute.
     */
    private void submitName() {
        String newName = nameEdit.getText().toString();
        // 1024: 遥控器
        if (TextUtils.isEmpty(newName) && device.getType() != 1024) {
            ToastUtil.showRes(getActivity(), R.string.util_rename_null_error);
        } else if (DensityUtil.hasInvalidChars(newName)) {
            ToastUtil.show(getActivity(), getContext().getString(R.string.util_filter));
        } else if (device != null) {
            showProgressDialog(R.string.home_device_renaming);
            EventBus.post(new TripleTextCtrlEvent(device.getFirstAddress(), "name", newName));
        }
    }

    private void notifyAddSuccess(HomeDevice model) {
        // Only a copy that is a RemoteInfo is checked for its signal. The code posted is the same
        // one the HomeErrorEvent handler treats as success.
        Object copy = model != null ? HomeDevice.copyOf(model) : null;
        if (copy instanceof RemoteInfo && ((RemoteInfo) copy).isSignalGood()) {
            EventBus.post(CodedListEvent.getCached(352658688));
        }
    }

    /**
     * Shows nothing while the activity is finishing, leaving progressDialog at its previous value,
     * which may be null.
     */
    private void showProgressDialog(int resId) {
        if (!getActivity().isFinishing()) {
            progressDialog = DialogUtil.showProgress(getActivity(), getString(resId), false, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_add_device, container, false);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);

        // Armed here so the first success code after the view is built moves to the naming state.
        modifyNamePending = true;
        TitleBarLayout titleBarLayout = getTitleBar();
        // 标题
        titleBarLayout.setVisibility(View.VISIBLE);
        titleBarLayout.setTitleBackground(192);
        titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBarLayout.setTitleText(getString(R.string.main_add_device_to_list));

        ((TextView) view.findViewById(R.id.noTextView)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.yesTextView)).setOnClickListener(this);

        tipsText = (TextView) view.findViewById(R.id.tipsTextView);
        connectionHintText = (TextView) view.findViewById(R.id.connectionHintTextView);
        percentText = (TextView) view.findViewById(R.id.percentTextView);
        cancelButton = (ImageButton) view.findViewById(R.id.cancelTextView);
        cancelButton.setOnClickListener(this);
        finishButton = (ImageButton) view.findViewById(R.id.finishTextView);
        finishButton.setOnClickListener(this);
        reconnectionButton = (ImageButton) view.findViewById(R.id.reconnectionTextView);
        reconnectionButton.setOnClickListener(this);
        portImage = (ImageView) view.findViewById(R.id.portImageView);
        portImage.setOnClickListener(this);
        portBgImage = (ImageView) view.findViewById(R.id.portBgImageView);
        loadingImage = (ImageView) view.findViewById(R.id.loadingImageView);
        socketImage = (ImageView) view.findViewById(R.id.socketImageView);

        ((Button) view.findViewById(R.id.laterOnButton)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.confirmButton)).setOnClickListener(this);

        creviceView = view.findViewById(R.id.creviceView);
        choiceLayout = (LinearLayout) view.findViewById(R.id.choiceLayout);
        operationLayout = (LinearLayout) view.findViewById(R.id.operationLayout);
        connectLayout = (LinearLayout) view.findViewById(R.id.connectLayout);
        portLayout = (RelativeLayout) view.findViewById(R.id.portLayout);
        nameEdit = (EditText) view.findViewById(R.id.edtModifyName);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Keeps the name within 32 UTF-8 bytes by cutting the last character, wherever the
            // cursor is, then moving the cursor to the end. setText fires this watcher again, so a
            // paste that overshoots is trimmed one character per call until it fits; eleven
            // three-byte characters make 33 bytes and are cut to ten, 30 bytes.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 名称最长 32 字节
                if (nameEdit.getText().toString().getBytes(Charset.forName("UTF-8")).length > 32) {
                    String text = nameEdit.getText().toString();
                    nameEdit.setText(text.substring(0, text.length() - 1));
                    nameEdit.setSelection(nameEdit.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Lays out the whole page for the state listed at the state field: each branch records the
     * state and sets the shared layouts, texts and buttons, and values outside 0 to 4 change
     * nothing. States 1 and 2 leave the reconnect button as the previous state set it, and only
     * state 3 makes the finish button and the background image visible.
     */
    public void showState(int currentState) {

        if (currentState == 0) {
            state = 0;
            portLayout.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
            // 512: 插座 1024: 遥控器
            if (device.getType() == 512) {
                socketImage.setImageResource(R.drawable.home_device_socket);
            } else if (device.getType() == 1024) {
                socketImage.setImageResource(R.drawable.home_device_irc);
            } else {
                socketImage.setImageResource(R.drawable.home_device_bulb);
            }
            // The drawable is read back after being set so stopLoadingAnimation can stop it later;
            // the cast needs the resource to be a frame animation.
            loadingImage.setImageResource(R.anim.home_device_connecting_anim);
            loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
            loadingAnimation.start();
            if (device.getType() == 1024) {
                tipsText.setText(getString(R.string.home_device_remote_connecting));
            } else {
                tipsText.setText(getString(R.string.home_connect_unmesh_device));
            }
            connectionHintText.setVisibility(View.GONE);
            percentText.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            reconnectionButton.setVisibility(View.GONE);
            choiceLayout.setVisibility(View.GONE);
            operationLayout.setVisibility(View.GONE);
            nameEdit.setVisibility(View.GONE);
        } else if (currentState == 1) {
            state = 1;
            portLayout.setVisibility(View.VISIBLE);
            connectLayout.setVisibility(View.GONE);
            portImage.setVisibility(View.GONE);
            if (device.getType() == 512) {
                portBgImage.setImageResource(R.drawable.home_device_socket_gray);
            } else {
                portBgImage.setImageResource(R.drawable.home_device_bulb_gray);
            }
            tipsText.setText(getString(R.string.home_check_indicator_lamp));
            connectionHintText.setVisibility(View.GONE);
            percentText.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            choiceLayout.setVisibility(View.VISIBLE);
            operationLayout.setVisibility(View.GONE);
            nameEdit.setVisibility(View.GONE);
            // Neither spinner is visible while the user checks the lamp, so both animations are
            // stopped.
            stopLoadingAnimation();
            clearPortAnimation();

        } else if (currentState == 2) {
            state = 2;
            portLayout.setVisibility(View.VISIBLE);
            connectLayout.setVisibility(View.GONE);
            portImage.setVisibility(View.VISIBLE);
            portImage.setImageResource(R.drawable.home_device_loading);
            // The rotation keeps running until clearPortAnimation is called, by states 1, 3 and 4
            // or by the error handler.
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_animation);
            portImage.startAnimation(animation);
            if (device.getType() == 512) {
                portBgImage.setImageResource(R.drawable.home_device_socket_white);
            } else {
                portBgImage.setImageResource(R.drawable.home_device_bulb_white);
            }

            connectionHintText.setVisibility(View.GONE);
            tipsText.setText(getString(R.string.home_add_unmesh_device));
            percentText.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            choiceLayout.setVisibility(View.GONE);
            operationLayout.setVisibility(View.GONE);
            nameEdit.setVisibility(View.GONE);
            stopLoadingAnimation();

        } else if (currentState == 3) {

            // Only this state retitles the page.
            TitleBarLayout titleBarLayout = getTitleBar();

            // 标题
            titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
            titleBarLayout.setTitleText(getString(R.string.main_new_device_modify_name));

            state = 3;
            portLayout.setVisibility(View.VISIBLE);
            connectLayout.setVisibility(View.GONE);
            portImage.setVisibility(View.GONE);
            portBgImage.setVisibility(View.VISIBLE);
            portBgImage.setImageResource(R.drawable.home_device_success);
            tipsText.setText(getString(R.string.home_device_modify_name_tips));
            nameEdit.setVisibility(View.VISIBLE);
            percentText.setVisibility(View.GONE);
            connectionHintText.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            choiceLayout.setVisibility(View.GONE);
            operationLayout.setVisibility(View.GONE);
            finishButton.setVisibility(View.VISIBLE);
            reconnectionButton.setVisibility(View.GONE);

            // The keyboard opens at once so the name can be typed; finish or confirm then submits
            // it.
            DensityUtil.showKeyboard(nameEdit);
            stopLoadingAnimation();
            clearPortAnimation();
        } else if (currentState == 4) {
            state = 4;
            portLayout.setVisibility(View.VISIBLE);
            connectLayout.setVisibility(View.GONE);
            portImage.setVisibility(View.GONE);
            portBgImage.setImageResource(R.drawable.home_device_no_result_big);
            tipsText.setText(getString(R.string.home_connect_failure));
            // Only type 1024 gets an extra hint line under the failure text.
            if (device.getType() == 1024) {
                connectionHintText.setVisibility(View.VISIBLE);
                connectionHintText.setText(R.string.home_device_conn_failure_hint);
            } else {
                connectionHintText.setVisibility(View.GONE);
            }
            percentText.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            choiceLayout.setVisibility(View.GONE);
            operationLayout.setVisibility(View.GONE);
            reconnectionButton.setVisibility(View.VISIBLE);
            nameEdit.setVisibility(View.GONE);
            stopLoadingAnimation();
            clearPortAnimation();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // device stays null when the argument holds no snapshot.
        DeviceSnapshot deviceSnapshot = getArguments().getParcelable("device_data");

        if (deviceSnapshot != null) {
            device = HomeDevice.fromSnapshot(deviceSnapshot);
        }

        // Bound to the main looper so the timeout callback runs on the UI thread; onStop and
        // onDestroy remove its messages.
        handler = new Handler(Looper.getMainLooper(), handlerCallback);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start, including a return from another screen, restarts the add from the
        // connecting state.
        startAddDevice();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Dropping both timeouts keeps a hidden page from showing failure or navigating back; the
        // next onStart arms a new 30-second one.
        handler.removeMessages(HANDLER_MSG_CON_TIMEOUT);
        handler.removeMessages(HANDLER_MSG_CONN_TIMEOUT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelTextView:
            case R.id.noTextView:
            case R.id.laterOnButton:
                getNavigator().back();
                break;
            // The user saw the lamp: the adding state is shown before CONFIRM is posted so the
            // spinner runs while waiting.
            case R.id.yesTextView:
                showState(2);
                EventBus.post(new HomeAddDeviceCtrlEvent(device.getFirstAddress(), AddDeviceAction.CONFIRM));
                break;
            case R.id.finishTextView:
                String newName = nameEdit.getText().toString();
                // An unnamed type 1024 device with an empty field gets the default remote name.
                // Otherwise submitName posts the field's text and its progress dialog is dismissed.
                // The page closes without waiting for the result.
                if (device.getType() == 1024 && TextUtils.isEmpty(device.getName())
                        && TextUtils.isEmpty(newName)) {
                    EventBus.post(new TripleTextCtrlEvent(device.getFirstAddress(), "name", getString(R.string.home_meizu_remote)));
                } else {
                    submitName();
                    if (progressDialog != null) {
                        DialogUtil.dismiss(progressDialog);
                    }
                }
                getNavigator().back();
                break;
            // Unlike finish, this waits: the dialog stays up until a name result code closes the
            // page.
            case R.id.confirmButton:
                submitName();
                break;
            case R.id.reconnectionTextView:

                // In confirm mode this resends CONFIRM with a fresh retry budget. Type 1024
                // restarts fully. Other types resend ADD with a fresh retry budget but keep the
                // timers as they are.
                if (waitingConfirm) {
                    retryCount = 0;
                    tipsText.setText(R.string.home_add_unmesh_device);
                    showState(2);
                    EventBus.post(new HomeAddDeviceCtrlEvent(device.getFirstAddress(), AddDeviceAction.CONFIRM));
                } else {
                    if (device.getType() == 1024) {
                        startAddDevice();
                    } else {
                        retryCount = 0;
                        tipsText.setText(R.string.home_connect_unmesh_device);
                        showState(0);
                        EventBus.post(new HomeAddDeviceCtrlEvent(device.getFirstAddress(), AddDeviceAction.ADD));
                    }
                }
                break;
        }
    }

    /**
     * Dispatches on the result code and ignores codes not listed; the device type is read on each
     * event to pick the retry and timer handling.
     */
    public void onEventMainThread(HomeErrorEvent event) {
        if (Log.enabled) {
            Log.debug.print("HomeAddDeviceFragment", "onEventMainThread: " + event);
        }
        switch (event.code) {
            // Retry error: type 1024 ignores it, type 1280 restarts the 3-second failure timer,
            // and other types resend until the budget is spent. Counting from 0 it resends at 0, 1
            // and 2, so the fourth such error shows failure.
            case 352658690:
                if (device.getType() == 1024) {
                    break;
                } else if (device.getType() == 1280) {
                    handler.removeMessages(HANDLER_MSG_CON_TIMEOUT);
                    handler.sendEmptyMessageDelayed(HANDLER_MSG_CON_TIMEOUT, 3000);
                } else {
                    if (retryCount >= 3) {
                        clearPortAnimation();
                        showState(4);
                        // In confirm mode only the failure text changes; otherwise a toast is
                        // shown as well.
                        if (waitingConfirm) {
                            tipsText.setText(R.string.home_add_device_failure);
                        } else {
                            tipsText.setText(R.string.home_connect_device_failure);
                            ToastUtil.show(getActivity(), getString(R.string.home_add_device_failure));
                        }
                        break;
                    }
                    if (waitingConfirm) {
                        EventBus.post(new HomeAddDeviceCtrlEvent(device.getFirstAddress(), AddDeviceAction.CONFIRM));
                    } else {
                        EventBus.post(new HomeAddDeviceCtrlEvent(device.getFirstAddress(), AddDeviceAction.ADD));
                    }
                    retryCount++;
                }
                break;
            // Ends retrying; type 512 waits in state 1 for the user to check the lamp, and other
            // types post CONFIRM at once.
            case 352658689: // ERROR_ADD_DEVICE_CONFIRM

                if (Log.enabled) {
                    Log.debug.print("HomeAddDeviceFragment", "ERROR_ADD_DEVICE_CONFIRM");
                }

                retryCount = 6;
                if (device.getType() == 512) {
                    showState(1);
                    waitingConfirm = true;
                } else {
                    showState(2);
                    EventBus.post(new HomeAddDeviceCtrlEvent(device.getFirstAddress(), AddDeviceAction.CONFIRM));
                }
                break;
            // Clears both timeouts and opens naming only the first time; retryCount 6 makes any
            // later retry error show failure.
            case 352658688: // ERROR_ADD_DEVICE_SUCCESS

                if (Log.enabled) {
                    Log.debug.print("HomeAddDeviceFragment", "ERROR_ADD_DEVICE_SUCCESS");
                }

                clearPortAnimation();
                retryCount = 6;
                if (modifyNamePending) {
                    handler.removeMessages(HANDLER_MSG_CON_TIMEOUT);
                    handler.removeMessages(HANDLER_MSG_CONN_TIMEOUT);
                    showState(3);
                    modifyNamePending = false;
                }
                break;


            // Restarts the 3-second failure timer and posts an IRDisconnectWithBleCtrlEvent for
            // the device id.
            case 352658731:
                handler.removeMessages(HANDLER_MSG_CON_TIMEOUT);
                handler.sendEmptyMessageDelayed(HANDLER_MSG_CON_TIMEOUT, 3000);
                IRDisconnectWithBleCtrlEvent event1 = new IRDisconnectWithBleCtrlEvent(device.getDeviceId());
                EventBus.post(event1);
                break;
            // 修改名称的结果
            case 352658700:
                // Only a result for the name attribute dismisses the dialog and closes the page;
                // results for other attributes leave it up.
                if (TextUtils.equals(event.attribute, "name")) {
                    DialogUtil.dismiss(progressDialog);
                    getNavigator().back();
                }
                break;
            // Handled the same way as the code above.
            case 352658701:
                if (TextUtils.equals(event.attribute, "name")) {
                    DialogUtil.dismiss(progressDialog);
                    getNavigator().back();
                }
                break;
        }
    }

    public void onEventMainThread(HomeGetDeviceListModelEvent event) {
        if (Log.enabled) {
            Log.info.print("HomeAddDeviceFragment", "onEvent: " + event);
        }
        // Acts when the list changes what DeviceManager holds. notifyAddSuccess accepts a null
        // model when the id is not found.
        if (DeviceManager.getInstance().updateDevices(event.devices)) {
            HomeDevice model = DeviceManager.getInstance().findDevice(device.getDeviceId());
            notifyAddSuccess(model);
        }
    }

    /**
     * Removes both timeouts so no message reaches a destroyed fragment, then cancelAdd posts
     * CANCEL if the page closed in the lamp-check or failure state.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Log.enabled) {
            Log.debug.print("HomeAddDeviceFragment", "onDestroy");
        }

        handler.removeMessages(HANDLER_MSG_CON_TIMEOUT);
        handler.removeMessages(HANDLER_MSG_CONN_TIMEOUT);
        cancelAdd();
    }
}
