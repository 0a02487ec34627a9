/*
 * Shows one switch for the Wi-Fi enhance mode and talks to the router through EventBus instead of
 * direct calls. A query posts a SpeedRequest and a change posts a TokenRequest carrying "enhance"
 * or "normal", each behind a progress dialog. Replies come back as CodeRequest, which sets the
 * switch, or as ErrorCode, which shows a toast; both close the progress dialog.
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
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.SwitchButton;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.lib.wifi.request.CodeRequest;
import com.meizu.router.lib.wifi.request.ErrorCode;
import com.meizu.router.lib.wifi.request.SpeedRequest;
import com.meizu.router.lib.wifi.request.TokenRequest;

public class EnhanceModeFragment extends BaseFragment
{
    SwitchButton switchButton = null;
    /**
     * Holds only the most recently shown dialog; both query and set overwrite it, and the event
     * handlers cancel whichever one is current.
     */
    Dialog progressDialog = null;

    private void setEnhanceMode(String token)
    {
        progressDialog = DialogUtil.showProgress(getActivity(), getString(R.string.settings_wifi_switching_enhance_mode), false);
        EventBus.post(new TokenRequest(token));
    }

    private void queryEnhanceMode(boolean queryDialog)
    {
        if (queryDialog)
        {
            progressDialog = DialogUtil.showProgress(getActivity(), getString(R.string.settings_wifi_querying_enhance_mode), false);
        }
        EventBus.post(new SpeedRequest());
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(R.layout.fragment_enhance_mode_setting, container , false);
    }

    @Override
    public void initView(View view)
    {
        super.initView(view);

        switchButton = (SwitchButton) view.findViewById(R.id.switchButton);
        // The initial checked state is set before the listener is attached, so it does not post a
        // set request.
        switchButton.setCheckedUpdate(true);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Each user toggle posts a TokenRequest right away, with "enhance" when checked
                // and "normal" otherwise.
                setEnhanceMode(isChecked ? "enhance" : "normal");
            }
        });

        // The current mode is queried as soon as the view exists, with a blocking progress dialog.
        queryEnhanceMode(true);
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
        title.setTitleText(getString(R.string.settings_wifi_enhance_mode));
    }

    /**
     * Any CodeRequest reply closes the dialog and checks the switch only when its token is exactly
     * "enhance"; every other token unchecks it.
     */
    public void onEventMainThread(CodeRequest request)
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.cancel();
        }

        switchButton.setCheckedUpdate(TextUtils.equals(request.token, "enhance"));
    }

    /**
     * Only the three enhance-mode codes are handled; any other ErrorCode returns early, so the
     * dialog stays open for a reply meant for this page.
     */
    public void onEventMainThread(ErrorCode error)
    {
        if (error.code == ErrorCode.ERROR_SET_ENHANCE_MODE_SUCCESS.code)
        {
            ToastUtil.show(getActivity(), R.string.settings_set_enhance_mode_success);
        }
        else if (error.code == ErrorCode.ERROR_SET_ENHANCE_MODE_FAILED.code)
        {
            ToastUtil.showLong(getActivity(), R.string.settings_set_enhance_mode_failed);
        }
        else if (error.code == ErrorCode.ERROR_GET_ENHANCE_MODE_FAILED.code)
        {
            ToastUtil.showLong(getActivity(), R.string.settings_get_enhance_mode_failed);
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
