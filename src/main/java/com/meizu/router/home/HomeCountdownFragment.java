/*
 * Runs a countdown screen that asks the device to switch one plug on or off once a chosen number
 * of hours and minutes has passed, keeping the on-screen timer in step with the device. Each
 * button posts a HomeSetDelayTimerCtrlEvent with a mode code, stores a Runnable in pendingAction
 * and shows a loading dialog. The success code of HomeErrorEvent runs that Runnable, so the views
 * change only after the device confirms the request. onResume asks for the current timer, and the
 * model reply restores a running or paused countdown. While it runs, tickRunnable posts message
 * 136 to TimerHandler every second, and onTick advances a progress bar that counts elapsed seconds
 * out of the total.
 */
package com.meizu.router.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.PlugData;
import com.meizu.router.lib.event.HomeErrorEvent;
import com.meizu.router.lib.event.HomeGetDelayTimerCtrlEvent;
import com.meizu.router.lib.event.HomeGetDelayTimerModelEvent;
import com.meizu.router.lib.event.HomeSetDelayTimerCtrlEvent;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.MTimePicker;
import com.meizu.router.lib.widget.TitleBarLayout;

public class HomeCountdownFragment extends BaseFragment implements View.OnClickListener {
    private TextView cancelButton;
    /**
     * The tag holds a Boolean: false while the countdown ticks and true while it is paused.
     * onClick reads it to pick the request, and startCountdown, showPausedState and the pending
     * actions set it.
     */
    private TextView controlButton;
    private StringBuilder noticeBuilder;
    private TextView noticeView;
    private ProgressBar progressBar;
    private TextView startButton;
    private MTimePicker timePicker;
    /**
     * Sent with every set request; onCreate sets it to the opposite of the plug's current switch
     * state, and toggleDelayMode flips it after a countdown finishes.
     */
    private boolean turnOn;
    private PlugData device;
    /**
     * String resource for the tail of the notice text, either the to-on or the to-off text;
     * onCreate and toggleDelayMode set it together with turnOn.
     */
    int delayStringId = 0;
    /**
     * Holds the latest dialog from showLoadingDialog, which is closed by a reply event or by
     * timeoutRunnable 12 seconds later.
     */
    private Dialog loadingDialog = null;
    TimerHandler handler;

    /**
     * startTicking calls run directly, so one tick happens at once and later ticks follow every
     * 1000 ms; removing this runnable from handler breaks the chain.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            HomeCountdownFragment.this.handler.sendEmptyMessage(136);
            if (HomeCountdownFragment.this.handler != null) {
                HomeCountdownFragment.this.handler.postDelayed(this, 1000L);
            }
        }
    };

    /**
     * Posted by showLoadingDialog so the dialog closes even if no reply event arrives.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            HomeCountdownFragment.this.loadingDialog.dismiss();
            if (HomeCountdownFragment.this.timeoutRunnable != null) {
                HomeCountdownFragment.this.getMainHandler().removeCallbacks( HomeCountdownFragment.this.timeoutRunnable);
            }
        }
    };

    /**
     * Holds the view change to apply once the device confirms the last set request. The success
     * branch of the HomeErrorEvent handler runs it; it is not cleared after running, and each new
     * request replaces it.
     */
    private Runnable pendingAction = null;

    /**
     * Called when a countdown reaches its end: it flips the direction so the next countdown
     * requests the opposite switch action, then rebuilds the notice with the new text.
     */
    private void toggleDelayMode() {
        if (delayStringId == R.string.delay_past_minutes_to_off) {
            delayStringId = R.string.delay_past_minutes_to_on;
            turnOn = true;
        } else {
            delayStringId = R.string.delay_past_minutes_to_off;
            turnOn = false;
        }
        refreshNotice();
    }

    /**
     * Shows a paused countdown from the device's reply: it stops ticks, fills the disabled picker
     * with the remaining time and sets the bar to the elapsed seconds. Arguments are minutes, so
     * total 90 and remaining 30 give picker 0:30, max 5400 and progress 3600. Tag true makes the
     * next control click restart the count.
     */
    private void showPausedState(int total, int remaining) {
        if (this.tickRunnable != null) {
            this.handler.removeCallbacks(this.tickRunnable);
        }
        this.controlButton.setTag(Boolean.valueOf(true));
        int delaySeconds = total * 60;
        int hour = remaining / 60;
        int minute = remaining % 60;
        this.timePicker.setHour(hour);
        this.timePicker.setMinute(minute);
        this.timePicker.setEnabled(false);
        this.timePicker.clearFocus();
        this.cancelButton.setVisibility(View.VISIBLE);
        this.controlButton.setVisibility(View.VISIBLE);
        this.startButton.setVisibility(View.GONE);
        // getString and getResources need the fragment attached to an activity, so the labels are
        // set only while it is added.
        if (isAdded()) {
            this.controlButton.setText(getString(R.string.delay_resume));
            this.noticeView.setTextColor(getResources().getColor(R.color.black));
        }
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressBar.setMax(delaySeconds);
        this.progressBar.setProgress(delaySeconds - remaining * 60);

    }

    /**
     * Clears the builder and rebuilds the notice from the picker's hour and minute strings plus
     * the current direction text; it does nothing while the fragment is detached.
     */
    public void refreshNotice() {
        if (isAdded()) {
            this.noticeBuilder.delete(0, this.noticeBuilder.length());
            this.noticeBuilder.append(this.timePicker.getCurrentHourString());
            this.noticeBuilder.append(getString(R.string.delay_past_hours));
            this.noticeBuilder.append(this.timePicker.getCurrentMinuteString());
            this.noticeBuilder.append(getString(this.delayStringId));
            this.noticeView.setText(this.noticeBuilder.toString());
        }
    }

    /**
     * Progress counts elapsed seconds, and once it has reached max the countdown ends instead of
     * advancing. now is raised to match the bar, and every 60th second takes one minute off the
     * picker: with max 300 and progress 119, this tick makes 120 and the picker drops a minute.
     */
    public void onTick() {
        int now = this.progressBar.getProgress();
        if (now >= this.progressBar.getMax()) {
            onCountdownEnd();
        } else {
            this.progressBar.incrementProgressBy(1);
            now++;
            if (now % 60 == 0) {
                this.timePicker.countDownMinute(false);
            }
        }
    }

    /**
     * Requests a new countdown with mode 1 and equal total and remaining minutes, so picker 1:30
     * sends 90 and 90. The views start only when the success reply runs the pending action. A 0:00
     * choice shows a warning and sends nothing.
     */
    void startDelay() {
        final int hour = this.timePicker.getHour();
        final int min = this.timePicker.getMinute();
        final int totalMinutes = hour * 60 + min;
        if (hour == 0 && min == 0) {
            ToastUtil.show(getActivity(), getString(R.string.delay_warning), Toast.LENGTH_SHORT);
            return;
        }
        pendingAction = new Runnable() {
            @Override
            public void run() {
                HomeCountdownFragment.this.startCountdown(totalMinutes, totalMinutes);
            }
        };
        HomeSetDelayTimerCtrlEvent event = new HomeSetDelayTimerCtrlEvent(this.device.getDeviceId(), 1, totalMinutes, totalMinutes, turnOn);
        if (Log.DEBUG) {
            Log.EventLog.debug( "HomeCountdownFragment", "HomeSetDelayTimerCtrlEvent : " + event.toString());
        }
        EventBus.post(event);
        showLoadingDialog( R.string.device_detail_loading);

    }

    void onCountdownEnd() {
        // Flips the direction before the reset so the notice and the next request use the opposite
        // action.
        toggleDelayMode();
        // Ticks are removed before the reset so no further message 136 reaches the emptied bar.
        if (this.tickRunnable != null) {
            this.handler.removeCallbacks( this.tickRunnable);
        }
        resetViews();
    }

    /**
     * Returns to the editable start layout: the picker is enabled at 0:00, only the start button
     * is shown, and the bar is hidden with max 0.
     */
    public void resetViews() {
        this.timePicker.setEnabled(true);
        this.timePicker.setHour(0);
        this.timePicker.setMinute(0);
        this.cancelButton.setVisibility(View.INVISIBLE);
        if (isAdded()) {
            this.noticeView.setTextColor(getResources().getColor(R.color.gray));
        }
        this.cancelButton.setVisibility(View.GONE);
        this.controlButton.setVisibility(View.GONE);
        this.startButton.setVisibility(View.VISIBLE);
        this.progressBar.setMax(0);
        this.progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends mode 0 with zero minutes. On success the ticks stop and the start layout returns; on
     * failure the running countdown stays on screen.
     */
    public void cancelDelay() {
        pendingAction = new Runnable() {
            @Override
            public void run() {
                if (HomeCountdownFragment.this.tickRunnable != null) {
                    HomeCountdownFragment.this.handler.removeCallbacks( HomeCountdownFragment.this.tickRunnable);
                }
                HomeCountdownFragment.this.resetViews();
            }
        };

        HomeSetDelayTimerCtrlEvent event = new HomeSetDelayTimerCtrlEvent(this.device.getDeviceId(),0, 0, 0, turnOn);

        EventBus.post(event);
        showLoadingDialog( R.string.device_detail_loading);
    }

    /**
     * Reached when the tag is false, which means the count is ticking. It sends mode 2 with the
     * picker's remaining minutes, and on success it stops ticks and shows the delay_resume label
     * with tag true, the same state that showPausedState sets.
     */
    void resumeDelay() {
        final int hour = this.timePicker.getHour();
        final int min = this.timePicker.getMinute();
        pendingAction = new Runnable() {
            @Override
            public void run() {
                if (HomeCountdownFragment.this.tickRunnable != null) {
                    HomeCountdownFragment.this.handler.removeCallbacks( HomeCountdownFragment.this.tickRunnable);
                }
                HomeCountdownFragment.this.controlButton.setTag(Boolean.valueOf(true));
                HomeCountdownFragment.this.controlButton.setText(HomeCountdownFragment.this.getString(R.string.delay_resume));
            }
        };

        // The bar max is in seconds, so dividing by 60 gives the total in minutes for the request:
        // max 5400 gives 90.
        int total = this.progressBar.getMax() / 60;
        HomeSetDelayTimerCtrlEvent event = new HomeSetDelayTimerCtrlEvent(this.device.getDeviceId(), 2, total, hour * 60 + min, turnOn);
        if (Log.DEBUG) {
            Log.EventLog.debug( "HomeCountdownFragment", "HomeSetDelayTimerCtrlEvent : " + event.toString());
        }
        EventBus.post(event);
        showLoadingDialog( R.string.device_detail_loading);

    }

    /**
     * Reached when the tag is true, which means the count is paused. It sends mode 1 with the
     * total and the picker's remaining minutes; on success the bar is set to the elapsed seconds,
     * ticking restarts and the button shows delay_pause again.
     */
    void runTick() {
        final int hour = this.timePicker.getHour();
        final int min = this.timePicker.getMinute();
        // The value is in seconds to match the bar: picker 0:30 gives 1800, so with max 5400 the
        // success action sets progress to 3600.
        final int remaining = hour * 3600 + min * 60;
        pendingAction = new Runnable() {
            @Override
            public void run() {
                HomeCountdownFragment.this.controlButton.setTag(Boolean.valueOf(false));
                HomeCountdownFragment.this.progressBar.setProgress(HomeCountdownFragment.this.progressBar.getMax()
                        - remaining);
                HomeCountdownFragment.this.startTicking();
                if (HomeCountdownFragment.this.isAdded()) {
                    HomeCountdownFragment.this.controlButton.setText(HomeCountdownFragment.this.getString(R.string.delay_pause));
                }
            }
        };

        int total = this.progressBar.getMax() / 60;
        HomeSetDelayTimerCtrlEvent event = new HomeSetDelayTimerCtrlEvent(this.device.getDeviceId(), 1, total, hour * 60 + min, turnOn);

        EventBus.post(event);
        showLoadingDialog( R.string.device_detail_loading);

    }

    void startTicking() {
        this.tickRunnable.run();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group) {
        return inflater.inflate(R.layout.fragment_home_timer_countdown, group, false);
    }

    /**
     * Shows a running countdown; both arguments are minutes. Any existing tick chain is removed
     * first so a second chain is not added. Tag false is set even when a non-positive value makes
     * the method return early. For example, total 90 and remaining 60 set picker 1:00, max 5400
     * and progress 1800, then ticking starts.
     */
    public void startCountdown(int total, int remaining) {
        if (this.tickRunnable != null) {
            this.handler.removeCallbacks( this.tickRunnable);
        }
        this.controlButton.setTag(Boolean.valueOf(false));
        if ((remaining <= 0) || (total <= 0)) {
            return;
        }
        int hour = remaining / 60;
        int minute = remaining % 60;
        int delaySeconds = total * 60;
        this.timePicker.setHour(hour);
        this.timePicker.setMinute(minute);
        this.timePicker.setEnabled(false);
        this.timePicker.clearFocus();
        this.cancelButton.setVisibility(View.VISIBLE);
        this.controlButton.setVisibility(View.VISIBLE);

        this.controlButton.setText(getString(R.string.delay_pause));

        this.startButton.setVisibility(View.GONE);
        this.noticeView.setTextColor(getResources().getColor(R.color.black));

        this.progressBar.setVisibility(View.VISIBLE);
        this.progressBar.setMax(delaySeconds);
        this.progressBar.setProgress(delaySeconds - remaining * 60);
        startTicking();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        TitleBarLayout titleBar = getTitleBar();
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setTitleBackground(192);
        titleBar.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        titleBar.setTitleText(getString(R.string.home_device_timer_countdown));
        this.noticeBuilder = new StringBuilder();
        this.noticeBuilder.append("00");
        this.noticeBuilder.append(getString(R.string.delay_past_hours));
        this.noticeBuilder.append("00");
        this.noticeBuilder.append(getString(this.delayStringId));
        this.noticeView = ((TextView) view.findViewById(R.id.noticeTextView));
        this.noticeView.setText(this.noticeBuilder.toString());
        this.timePicker = ((MTimePicker) view.findViewById(R.id.timePicker));
        this.timePicker.setOnTimeChangedListener( new MTimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(MTimePicker timePicker, int hour, int minute) {
                refreshNotice();
            }
        });
        this.progressBar = ((ProgressBar) view.findViewById(R.id.delayProgressBar));
        this.startButton =  ((TextView) view.findViewById(R.id.startTextView));
        this.startButton.setOnClickListener(this);
        this.cancelButton = ((TextView) view.findViewById(R.id.cancelTextView));
        this.cancelButton.setOnClickListener(this);
        this.controlButton = ((TextView) view.findViewById(R.id.controlTextView));
        this.controlButton.setOnClickListener(this);
        // Covers the wait for the timer state requested in onResume; either reply event closes it.
        showLoadingDialog(R.string.device_detail_loading);
    }

    /**
     * Each call restarts the 12-second timeout that dismisses the dialog.
     */
    public void showLoadingDialog( int resId) {
        if (this.timeoutRunnable != null) {
            this.handler.removeCallbacks(this.timeoutRunnable);
            this.handler.postDelayed(this.timeoutRunnable, 12000L);
        }
        loadingDialog = DialogUtil.showLoading(getActivity(), getString(resId), false, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created without a Looper argument, so it is bound to the thread that calls onCreate;
        // tickRunnable and timeoutRunnable are posted to it.
        this.handler = new TimerHandler();

        // The plug comes from the snapshot in the arguments. turnOn is set to the opposite of its
        // current switch state, so the countdown asks to flip it.
        HomeDevice.DeviceSnapshot ss = getArguments().getParcelable("device_data");
        if (ss != null) {
            this.device = (PlugData) HomeDevice.fromSnapshot(ss);
            this.turnOn = (!this.device.isSwitchOn());
            if (turnOn) {
                this.delayStringId = R.string.delay_past_minutes_to_on;
            } else {
                this.delayStringId = R.string.delay_past_minutes_to_off;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for the device's current timer each time the page returns; the answer arrives as
        // HomeGetDelayTimerModelEvent.
        HomeGetDelayTimerCtrlEvent event = new HomeGetDelayTimerCtrlEvent(device.getDeviceId());
        EventBus.post(event);
    }

    // Message 136 advances the countdown by one second.
    class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 136:
                    HomeCountdownFragment.this.onTick();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancelTextView:
                cancelDelay();
                break;
            case R.id.startTextView:
                startDelay();
                break;
            case R.id.controlTextView:
                // Tag false means the count is ticking, so resumeDelay sends the pause request;
                // tag true means it is paused, so runTick sends the request that restarts it.
                if (!(Boolean)controlButton.getTag()){
                    resumeDelay();
                }else {
                    runTick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reply to any set request. The timeout and the dialog are cleared first. The success code
     * then applies pendingAction, the failure code only shows a toast and leaves the views
     * unchanged, and other codes do nothing more.
     */
    public void onEventMainThread(HomeErrorEvent event) {
        if (Log.DEBUG) {
            Log.EventLog.debug( "HomeCountdownFragment", "HomeErrorEvent: " + event);
        }
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        switch (event.code){
            case 352658721: // success
                if (Log.DEBUG) {
                    Log.EventLog.debug( "HomeCountdownFragment", "delay setting success : " + event.attribute);
                }
                if (this.pendingAction != null) {
                    pendingAction.run();
                }
                break;
            case 352658722: // failure
                ToastUtil.showRes(getActivity(), R.string.delay_setting_failed);
                if (Log.DEBUG) {
                    Log.EventLog.debug( "HomeCountdownFragment", "delay setting failed : " + event.attribute);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reply to the request sent by onResume. State 1 is a running timer and state 2 a paused one,
     * both given in minutes; any other state leaves the current layout.
     */
    public void onEventMainThread(HomeGetDelayTimerModelEvent event) {
        if (Log.DEBUG) {
            Log.EventLog.debug( "HomeCountdownFragment", "HomeGetDelayTimerModelEvent: " + event);
        }
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        switch (event.state){
            case 1:
                this.startCountdown(event.delayMinute, event.remainderMinute);
                break;
            case 2:
                showPausedState(event.delayMinute, event.remainderMinute);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Drops queued ticks, tick messages and the dialog timeout so none of them run after the
        // fragment is destroyed.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

}
