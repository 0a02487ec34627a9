/*
 * Shows one switch for the router's status LED and exchanges requests and replies through
 * EventBus. Queries post a SimpleError and changes post an ExtendedError, both carrying the
 * router's device id, behind a progress dialog. A BindRequest reply sets the switch from its
 * password field, and an ErrorCode reply for one of the LED codes shows a toast; either one closes
 * the dialog.
 */
package com.meizu.router.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.SwitchButton;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.lib.wifi.request.BindRequest;
import com.meizu.router.lib.wifi.request.ErrorCode;
import com.meizu.router.lib.wifi.request.ExtendedError;
import com.meizu.router.lib.wifi.request.SimpleError;

public class LedStatusFragment extends BaseFragment
{
    SwitchButton switchButton = null;
    Dialog progressDialog = null;
    /**
     * Rebuilt from the snapshot in newInstance; the cast means the snapshot must describe a
     * RouterDevice.
     */
    private RouterDevice router;

    public static LedStatusFragment newInstance(HomeDevice.DeviceSnapshot snapshot)
    {
        LedStatusFragment fragment = new LedStatusFragment();
        fragment.router = (RouterDevice)HomeDevice.fromSnapshot(snapshot);
        return fragment;
    }

    /**
     * The parameter carries "on" or "off"; "on" picks the opening message and any other value the
     * closing one before the request is posted.
     */
    private void setLedStatus(String password)
    {
        if (TextUtils.equals(password, "on"))
            progressDialog = DialogUtil.showProgress(getActivity(), getString(R.string.settings_opening_status_led), false);
        else
            progressDialog = DialogUtil.showProgress(getActivity(), getString(R.string.settings_closing_status_led), false);

        EventBus.post(new ExtendedError(router.getDeviceId(), password));
    }

    private void queryLedStatus(boolean queryDialog)
    {
        if (queryDialog)
        {
            progressDialog = DialogUtil.showProgress(getActivity(), getString(R.string.settings_querying_led_status), false);
        }

        // Posts a SimpleError with the device id as the query; the answer arrives later through
        // onEventMainThread.
        EventBus.post(new SimpleError(router.getDeviceId()));
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(R.layout.fragment_led_status_setting, container , false);
    }

    @Override
    public void initView(View view)
    {
        super.initView(view);

        switchButton = (SwitchButton) view.findViewById(R.id.switchButton);
        // The switch starts checked and the listener is attached afterwards, so this initial state
        // posts no request.
        switchButton.setCheckedUpdate(true);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Each user toggle posts a change right away, "on" when checked and "off"
                // otherwise.
                setLedStatus(isChecked ? "on" : "off");
            }
        });

        queryLedStatus(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        TitleBarLayout title = getTitleBar();
        title.setTitleBackground(192);
        title.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        title.setTitleText(getString(R.string.settings_led_status));
    }

    /**
     * A BindRequest reply closes the dialog and checks the switch only when its password field is
     * exactly "on".
     */
    public void onEventMainThread(BindRequest request)
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.cancel();
        }

        switchButton.setCheckedUpdate(TextUtils.equals(request.password, "on"));
    }

    /**
     * Only the three LED codes show a toast and close the dialog; any other code returns early and
     * leaves the dialog open.
     */
    public void onEventMainThread(ErrorCode error)
    {
        if (error.code == ErrorCode.ERROR_SET_LED_STATUS_SUCCESS.code)
        {
            ToastUtil.show(getActivity(), R.string.settings_set_led_status_success);
        }
        else if (error.code == ErrorCode.ERROR_SET_LED_STATUS_FAILED.code)
        {
            ToastUtil.showLong(getActivity(), R.string.settings_set_led_status_failed);
        }
        else if (error.code == ErrorCode.ERROR_GET_LED_STATUS_FAILED.code)
        {
            ToastUtil.showLong(getActivity(), R.string.settings_get_led_status_failed);
        }
        else
        {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.cancel();
        }
    }
}
