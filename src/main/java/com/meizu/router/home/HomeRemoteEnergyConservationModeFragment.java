/*
 * Runs a test that finds which of four signal stages a remote's target device responds to, and
 * saves that stage for the remote. The check button sends the stage's key through sendStageKey and
 * sendKey. The user then answers with the response or no-response button: a response stores
 * currentStage and posts a sync event, while no response moves on to the next stage until all four
 * have failed. currentStage, signalLearned and needsRetry are the shared state that lets the one
 * check button mean send, OK or retry. The toggle and the reset button both return the view to the
 * untested state through resetToNotSetState.
 */
package com.meizu.router.home;

import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.meizu.meijia.R;
import com.meizu.meijia.irc.AirRemoteStates;
import com.meizu.meijia.irc.DeviceType;
import com.meizu.meijia.irc.IRUtils;
import com.meizu.meijia.irc.IrDataModel;
import com.meizu.meijia.irc.KeyCode;
import com.meizu.meijia.irc.RemoteDevice;
import com.meizu.meijia.irc.RemoteKey;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.lib.event.EmptyResetEvent;
import com.meizu.router.lib.event.IRSyncDataCtrlEvent;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.lib.widget.ToggleButton;
import com.tiqiaa.remote.entity.AirPower;
import com.tiqiaa.remote.entity.AirRemoteState;

/**
 * Walks the user through testing up to four signal stages of a remote. The first stage the user
 * confirms is stored per remote in Preferences and posted as an IRSyncDataCtrlEvent. Turning the
 * toggle off stores 0.
 */
public class HomeRemoteEnergyConservationModeFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener{
    /**
     * Create the fragment only through this method, since onCreate reads remoteId from the
     * arguments bundle and getArguments() would otherwise be null.
     */
    public static HomeRemoteEnergyConservationModeFragment newInstance(String remoteId) {
        HomeRemoteEnergyConservationModeFragment f = new HomeRemoteEnergyConservationModeFragment();
        Bundle args = new Bundle();
        args.putString(remoteIdArgKey, remoteId);
        f.setArguments(args);
        return f;
    }
    private static String remoteIdArgKey = "remote_id";
    /**
     * Passed as the index argument of IRUtils.sendKey for every stage key.
     */
    private static int noIndex = -1;
    /**
     * Stage numbers are also the values stored in Preferences and sent in IRSyncDataCtrlEvent. The
     * screen treats any other stored value, such as the 0 written when the toggle is turned off,
     * as not set.
     */
    private static int stageFirst = 1;
    private static int stageSecond = 2;
    private static int stageThird = 3;
    private static int stageFourth = 4;
    private String remoteId;

    @Bind(R.id.saveModeSignalText)  TextView signalCtrlText;
    @Bind(R.id.saveModeToggleButton) ToggleButton saveModeToggleBtn;
    @Bind(R.id.saveModeSetLayout) LinearLayout saveModeSetLayout;
    @Bind(R.id.saveModeSignalDisplay) ImageView signalDisplayImage;
    @Bind(R.id.saveModeCheckBtn) Button checkSignalBtn;
    @Bind(R.id.saveModeResetBtn) Button signalResetBtn;
    @Bind(R.id.signalResponseSet) LinearLayout signalResponseSet;
    @Bind(R.id.saveModeFinishView) LinearLayout saveModeFinishView;
    @Bind(R.id.saveModeCheckErrorView) LinearLayout saveModeCheckErrorView;
    private boolean needsRetry;//no stage got a response; the next click starts over from the first stage
    private boolean signalLearned;//a stage got a response and was saved
    private int currentStage = 1;//stage being tested, from 1 to 4; past 4 once the last one failed

    private RemoteDevice getRemoteDevice(){
        return IrDataModel.getInstance().getOrLoadRemote(remoteId);
    }
    private AirRemoteState getRemoteAirState(){
        return AirRemoteStates.getInstance().getState(remoteId);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.home_remote_ctrl_energy_conservation_mode_layout, container, false);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // A stored value from 1 to 4 means a stage was saved earlier, so the reset button replaces
        // the check button. Any other value shows a check button that stays disabled until the
        // toggle is turned on. For example, a stored 3 shows the third-stage text and image with
        // only the reset button visible.
        int saveModeSignal = Preferences.getInstance().getSaveModeSignal(remoteId);
        if(saveModeSignal >= stageFirst && saveModeSignal <= stageFourth){
            checkSignalBtn.setVisibility(View.GONE);
            signalResetBtn.setVisibility(View.VISIBLE);
        }else{
            checkSignalBtn.setVisibility(View.VISIBLE);
            checkSignalBtn.setTextColor(getResources().getColor(R.color.list_item_text_color_bottom));
            checkSignalBtn.setEnabled(false);
            signalResetBtn.setVisibility(View.GONE);
        }
        saveModeToggleBtn.setOnCheckedChangeListener(this);
        if(saveModeSignal == stageFirst){
            signalCtrlText.setText(getString(R.string.home_remote_save_mode_signal_first));
            signalDisplayImage.setImageResource(R.drawable.save_mode_signal_first);
        }else if(saveModeSignal == stageSecond){
            signalCtrlText.setText(getString(R.string.home_remote_save_mode_signal_second));
            signalDisplayImage.setImageResource(R.drawable.save_mode_signal_second);
        }else if(saveModeSignal == stageThird){
            signalCtrlText.setText(getString(R.string.home_remote_save_mode_signal_third));
            signalDisplayImage.setImageResource(R.drawable.save_mode_signal_third);
        }else if(saveModeSignal == stageFourth){
            signalCtrlText.setText(getString(R.string.home_remote_save_mode_signal_forth));
            signalDisplayImage.setImageResource(R.drawable.save_mode_signal_forth);
        }else{
            // With no stage stored, the toggle is shown off, and the text and image keep their
            // layout defaults.
            saveModeToggleBtn.setChecked(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        remoteId = getArguments().getString(remoteIdArgKey);
        // "vibrator" is the service name behind Context.VIBRATOR_SERVICE. sendKey uses this
        // vibrator after each key when vibration is enabled in Preferences.
        vibrator = (Vibrator) getActivity().getSystemService("vibrator");
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleBarLayout titleBarLayout = this.getTitleBar();
        if (titleBarLayout != null) {
            titleBarLayout.setTitleBackground(0xc0);
            titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
            titleBarLayout.setTitleText(getString(R.string.home_remote_save_mode));
            titleBarLayout.setVisibility(View.VISIBLE);
            titleBarLayout.refresh();
            titleBarLayout.setTitleEndButtonVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning the toggle on only enables the check button; nothing is stored until a stage
        // gets a response.
        if(isChecked){
            checkSignalBtn.setTextColor(getResources().getColor(R.color.list_item_text_color_top));
            checkSignalBtn.setEnabled(true);
        }else{
            // resetToNotSetState enables the check button, so it is disabled again afterwards.
            // Then 0 is stored for this remote and posted in a sync event, followed by an
            // EmptyResetEvent.
            resetToNotSetState();
            checkSignalBtn.setTextColor(getResources().getColor(R.color.list_item_text_color_bottom));
            checkSignalBtn.setEnabled(false);
            signalCtrlText.setText(R.string.home_device_not_setting);
            Preferences.getInstance().setSaveModeSignal(remoteId, 0);
            EventBus.post(new IRSyncDataCtrlEvent(DeviceManager.getInstance().getCurrentDeviceId(), remoteId, 0));
            EventBus.post(new EmptyResetEvent());
        }
    }

    /**
     * Restores the view state for a fresh test from stage 1 and clears signalLearned and
     * needsRetry. The stored signal is left as it is.
     */
    private void resetToNotSetState(){
        signalCtrlText.setText(R.string.home_device_not_setting);
        saveModeSetLayout.setVisibility(View.VISIBLE);
        signalDisplayImage.setVisibility(View.VISIBLE);
        signalDisplayImage.setImageResource(R.drawable.save_mode_remote_signal_close);
        saveModeCheckErrorView.setVisibility(View.GONE);
        signalResponseSet.setVisibility(View.GONE);
        checkSignalBtn.setVisibility(View.VISIBLE);
        checkSignalBtn.setText(R.string.home_remote_check_confirm_key);
        checkSignalBtn.setTextColor(getResources().getColor(R.color.list_item_text_color_top));
        checkSignalBtn.setEnabled(true);
        signalResetBtn.setVisibility(View.GONE);
        currentStage = 1;
        signalLearned = false;
        needsRetry = false;
    }

    /**
     * Leaves this screen by popping the back stack when an EmptyRouterEvent is delivered.
     */
    public void onEventMainThread(com.meizu.router.lib.event.EmptyRouterEvent eventReset){
        getFragmentManager().popBackStack();
    }

    private void sendStageKey(int stage){
        RemoteDevice remoteDevice = getRemoteDevice();
        DeviceType deviceType = remoteDevice.getDeviceType();
        // The key depends on the target type: custom remotes and fans get POWER, air conditioners
        // get WIND_AMOUNT, TVs and set-top and OTT boxes get VOL_UP, and everything else gets
        // POWER. The stage is passed along with the key unchanged.
        if(IRUtils.isCustomRemoteId(remoteId) || DeviceType.FAN == deviceType){//custom remote or fan, send power key
            sendKey(KeyCode.POWER, stage);
        }else if(DeviceType.AIR == deviceType){
            // Only the cached air state object is changed here; no separate power key is sent
            // before the wind key.
            if(getRemoteAirState().getPower() == AirPower.POWER_OFF){
                getRemoteAirState().setPower(AirPower.POWER_ON);
            }
            sendKey(KeyCode.WIND_AMOUNT, stage);
        }else if(DeviceType.TV == deviceType || DeviceType.STB == deviceType || DeviceType.OTT_BOX == deviceType){//TV||STB||OTT_BOX, send vol+ key
            sendKey(KeyCode.VOL_UP, stage);
        }else{
            sendKey(KeyCode.POWER, stage);
        }
    }
    private Vibrator vibrator;
    /**
     * Uses the remote's own key with the matching code when one exists, taking the first match. If
     * code is null or UNKNOWN, or no key matches, a new RemoteKey built from code is sent instead.
     */
    private void sendKey(KeyCode code,int stage) {
        RemoteDevice remote =IrDataModel.getInstance().getOrLoadRemote(remoteId);
        RemoteKey key = null;
        if (code != null && code != KeyCode.UNKNOWN) {
            for (RemoteKey k : remote.getKeys()) {
                if (k != null && k.getKeyCode() == code) {
                    key = k;
                    break;
                }
            }
        }
        if (key == null) {
            key = new RemoteKey(code);
        }
        IRUtils.sendKey(DeviceManager.getInstance().getHelper(), remote, key, false, noIndex, stage);
        // The pattern {0, 100} with repeat -1 vibrates once for 100 ms with no initial delay.
        if(Preferences.getInstance().isVibrateEnabled()) {vibrator.vibrate(new long[]{0, 100}, -1);}
    }

    @OnClick(R.id.saveModeCheckBtn)
    void onSaveModeBtn(){
        // While no stage is learned, the button sends the current stage's key and hides itself
        // behind the response buttons. Once a stage is learned, the button reads OK and closes the
        // screen after posting an EmptyResetEvent.
        if(!signalLearned){
            if(currentStage == stageFirst){
                signalDisplayImage.setImageResource(R.drawable.save_mode_signal_first);
                signalCtrlText.setText(getString(R.string.home_remote_save_mode_signal_first));
                sendStageKey(1);
            }else if(currentStage == stageSecond){
                signalDisplayImage.setImageResource(R.drawable.save_mode_signal_second);
                signalCtrlText.setText(getString(R.string.home_remote_save_mode_signal_second));
                sendStageKey(2);
            }else if(currentStage == stageThird){
                signalDisplayImage.setImageResource(R.drawable.save_mode_signal_third);
                signalCtrlText.setText(getString(R.string.home_remote_save_mode_signal_third));
                sendStageKey(3);
            }else if(currentStage == stageFourth){
                signalCtrlText.setText(getString(R.string.home_remote_save_mode_signal_forth));
                signalDisplayImage.setImageResource(R.drawable.save_mode_signal_forth);
                sendStageKey(4);
            }
            signalResponseSet.setVisibility(View.VISIBLE);
            checkSignalBtn.setVisibility(View.GONE);
        }else{
            EventBus.post(new com.meizu.router.lib.event.EmptyResetEvent());
            getFragmentManager().popBackStack();
        }
        // This must run after the branch above. Once all four stages have failed, currentStage is
        // 5, so no key is sent and the visibility changes made above are undone, leaving a fresh
        // test at stage 1.
        if(needsRetry){
            resetToNotSetState();
            needsRetry = false;
        }
    }

    @OnClick(R.id.saveModeResetBtn)
    void onSignalReset(){
        // Clears the test view but keeps the stored stage, which changes only on a new response or
        // on turning the toggle off.
        resetToNotSetState();
    }

    @OnClick(R.id.saveModeWithResponse)
    void onSignalWithResponse(){
        // Stores and posts currentStage: for example, if stage 1 got no response and stage 2 did,
        // the value 2 is written and sent.
        String deviceId = DeviceManager.getInstance().getCurrentDeviceId();
        if(currentStage == stageFirst){
            Preferences.getInstance().setSaveModeSignal(remoteId, 1);
            EventBus.post(new IRSyncDataCtrlEvent(deviceId, remoteId, 1));
        }else if(currentStage == stageSecond){
            Preferences.getInstance().setSaveModeSignal(remoteId, 2);
            EventBus.post(new IRSyncDataCtrlEvent(deviceId, remoteId, 2));
        }else if(currentStage == stageThird){
            Preferences.getInstance().setSaveModeSignal(remoteId, 3);
            EventBus.post(new IRSyncDataCtrlEvent(deviceId, remoteId, 3));
        }else if(currentStage == stageFourth){
            Preferences.getInstance().setSaveModeSignal(remoteId, 4);
            EventBus.post(new IRSyncDataCtrlEvent(deviceId, remoteId, 4));
        }
        signalDisplayImage.setVisibility(View.GONE);
        signalResponseSet.setVisibility(View.GONE);
        checkSignalBtn.setVisibility(View.VISIBLE);
        checkSignalBtn.setText(getString(R.string.util_common_ok));
        saveModeSetLayout.setVisibility(View.GONE);
        saveModeFinishView.setVisibility(View.VISIBLE);
        // signalLearned makes the next click on the check button, now labeled OK, close the screen
        // instead of sending a key.
        signalLearned = true;
        needsRetry = false;
    }

    @OnClick(R.id.saveModeWithoutResponse)
    void onSignalWithoutResponse(){
        signalDisplayImage.setImageResource(R.drawable.save_mode_remote_signal_close);
        // Example: no response at stage 2 makes currentStage 3 and shows the check button again to
        // send stage 3. No response at stage 4 makes it 5, which shows the error view and the
        // retry label.
        currentStage ++;
        signalLearned = false;
        if(currentStage <= stageFourth){
            signalResponseSet.setVisibility(View.GONE);
            checkSignalBtn.setVisibility(View.VISIBLE);
            needsRetry = false;
        }else{
            // needsRetry makes the next check click reset to stage 1 through resetToNotSetState.
            needsRetry = true;
            saveModeCheckErrorView.setVisibility(View.VISIBLE);
            signalDisplayImage.setVisibility(View.GONE);
            signalResponseSet.setVisibility(View.GONE);
            checkSignalBtn.setVisibility(View.VISIBLE);
            checkSignalBtn.setText(getString(R.string.home_remote_save_mode_retry));
            saveModeSetLayout.setVisibility(View.GONE);
        }
    }
}
