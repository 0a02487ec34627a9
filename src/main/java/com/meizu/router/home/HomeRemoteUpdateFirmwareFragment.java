/*
 * Shows the progress of a firmware update for the current remote device. newInstance stores a file
 * path in the arguments, onCreate reads it back, and onViewCreated posts an OtaStartCtrlEvent with
 * the current device id and that path. Progress then arrives as UpdateRemoteFirmwareProgressEvent
 * on the main thread. Non-negative values move the progress bar, and negative values are status
 * codes that close the screen. onResume hides the title bar and its buttons for the length of the
 * update.
 */
package com.meizu.router.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.meizu.meijia.R;
import com.meizu.router.lib.event.EmptyRouterEvent;
import com.meizu.router.lib.event.OtaStartCtrlEvent;
import com.meizu.router.lib.event.UpdateRemoteFirmwareProgressEvent;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.widget.UpdateProgressBar;

public class HomeRemoteUpdateFirmwareFragment extends HomeBaseFragment {
    /**
     * Read from the arguments in onCreate, so it is set before onViewCreated posts it.
     */
    private String filePath;

    /**
     * Stores the path under the "file_path" key, the same key onCreate reads back.
     */
    public static HomeRemoteUpdateFirmwareFragment newInstance(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("file_path", path);
        HomeRemoteUpdateFirmwareFragment fragment = new HomeRemoteUpdateFirmwareFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Bind(R.id.updateProgress)
    UpdateProgressBar mProgress;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_remote_firmware_update, container, false);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // Posts the start request with the current device's id and the stored path; the replies
        // are handled in onEventMainThread.
        EventBus.post(new OtaStartCtrlEvent(DeviceManager.getInstance().getCurrentDeviceId(), filePath));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        // A path missing from the arguments leaves filePath null, and that null is what the start
        // event carries.
        filePath = bundle.getString("file_path");
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleBarLayout titleBarLayout = getTitleBarLayout();
        if (titleBarLayout != null) {
            titleBarLayout.setTitleBackground(192);
            titleBarLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
            titleBarLayout.setTitleText(null);
            // The title bar is reset and then hidden along with its end and left buttons, so no
            // navigation is offered while the update runs.
            titleBarLayout.setVisibility(View.GONE);
            titleBarLayout.setTitleEndButtonVisibility(View.GONE);
            titleBarLayout.setTitleLeftButtonVisibility(View.GONE);
        }
    }


    /**
     * Only logs the event, and only when logging is enabled.
     */
    public void onEventMainThread(EmptyRouterEvent event) {
        if(Log.ENABLED){
            Log.DEVICE.log("HomeRemoteUpdateFirmwareFragment", "event: " + event);
        }
    }

    /**
     * Any negative value closes the screen through getFragmentManager().popBackStack() after its
     * message. Unlisted negative codes close it with no message. Codes -15 and -19 also clear the new-firmware flag, and -19
     * then hands the reboot to the host activity. Non-negative values go straight to the progress
     * bar.
     */
    public void onEventMainThread(UpdateRemoteFirmwareProgressEvent event) {
        if (Log.ENABLED){
            Log.DEVICE.log("HomeRemoteUpdateFirmwareFragment", "event :" + event);
        }
        // negative values are error codes, others are the progress
        if(event.progress<0){
            switch (event.progress){
                case -16:
                    ToastUtil.show(getActivity(), getString(R.string.home_remote_update_err_failed_read));
                    break;
                case -15:
                    ToastUtil.show(getActivity(), getString(R.string.home_remote_update_err_same_image));
                    Preferences.getInstance().setHasNewRemoteFirmware(false);
                    break;
                case -17:
                    ToastUtil.show(getActivity(), getString(R.string.home_remote_update_err_unknown));
                    break;
                case -18:
                    ToastUtil.show(getActivity(), getString(R.string.home_remote_update_err_written));
                    break;
                case -19:
                    ToastUtil.show(getActivity(), getString(R.string.home_remote_update_err_reboot));
                    Preferences.getInstance().setHasNewRemoteFirmware(false);
                    getHostActivity().handleRemoteReboot();
                    break;
                default:
                    break;
            }
            // Pops after the toast, and for -19 after the reboot is handed to the host activity,
            // so those steps still run while the fragment is attached.
            getFragmentManager().popBackStack();
        }else {
            // The value goes to the bar unchanged, with no scaling or clamping here; for example,
            // 40 is set as 40.
            mProgress.setProgress(event.progress);
        }
    }

}
