/*
 * Lets the user pick a Wi-Fi channel for one band of a router and save it. Arguments from
 * newInstance are read in onCreate, initView picks the channel list from the band and model, and
 * onResume loads the current channel once and preselects it. Saving turns the chosen entry into a
 * channel number; on the LAN router it first asks the user to confirm a reboot, and after success
 * the client disconnects from the router and Wi-Fi and navigates back.
 */
package com.meizu.router.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.meizu.meijia.R;
import com.meizu.router.adapter.StringListAdapter;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.NetworkUtils;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.lib.wifi.RouterClient;
import com.meizu.router.remote.DialogUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class WifiChannelFragment extends BaseFragment implements View.OnClickListener
{
    private String deviceId;
    private String bandType;
    private String model;
    private ListView channelList;
    private StringListAdapter channelAdapter;
    private Button saveButton;
    /**
     * Entry 0 maps to channel 0; every later entry must be a number's text because it is parsed
     * with Integer.parseInt when saving.
     */
    private String[] channelNames;
    private boolean channelLoaded;
    /**
     * Index into channelNames of the channel reported by the router; stays 0 until a reply sets
     * it.
     */
    private int selectedChannel;
    private Dialog progressDialog = null;

    /**
     * These bundle keys must match the ones read back in onCreate(). bandType is compared against the
     * exact strings "5G" and "2.4G" elsewhere.
     */
    public static WifiChannelFragment newInstance(String bandType, String deviceId, String model)
    {
        Bundle bundle = new Bundle();
        bundle.putString("type", bandType);
        bundle.putString("device", deviceId);
        bundle.putString("model", model);
        WifiChannelFragment fragment = new WifiChannelFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(R.layout.fragment_channel_detail_choice, container , false);
    }

    @Override
    public void initView(View view)
    {
        super.initView(view);

        // 5G uses one of two arrays depending on whether the model is exactly "R13"; any other
        // band, null included, uses the 2.4G list.
        if (TextUtils.equals(bandType,"5G"))
        {
            if (TextUtils.equals(model,"R13"))
                channelNames = getResources().getStringArray(R.array.wifi_five_channel);
            else
                channelNames = getResources().getStringArray(R.array.wifi_five_new_channel);
        }
        else
        {
            channelNames = getResources().getStringArray(R.array.wifi_channel);
        }

        channelList = (ListView)view.findViewById(R.id.listView);
        // -1 starts the list with nothing selected; taps only move the selection, and nothing is
        // sent until Save is pressed.
        channelAdapter = new StringListAdapter(getActivity(), channelNames, -1);
        channelList.setAdapter(channelAdapter);
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                channelAdapter.setSelectedIndex(position);
            }
        });

        saveButton = (Button)view.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        // Runs before initView, so bandType and model are already set when the channel array is
        // chosen.
        Bundle bundle = getArguments();
        deviceId = bundle.getString("device");
        bandType = bundle.getString("type");
        model = bundle.getString("model");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        TitleBarLayout title = getTitleBar();
        title.setTitleBackground(64);
        title.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        // Only the exact string "2.4G" gets the 2.4G title; every other band value shows the 5G
        // title.
        if (TextUtils.equals(bandType, "2.4G"))
            title.setTitleText(getResources().getString(R.string.settings_2g_channel));
        else
            title.setTitleText(getResources().getString(R.string.settings_5g_channel));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The flag is set before the request is sent and never cleared, so the channel is fetched
        // once per fragment, even when that fetch fails.
        if (!channelLoaded)
        {
            // No progress dialog is shown while the activity is finishing; the callbacks check for
            // null before dismissing.
            if (!getActivity().isFinishing())
            {
                progressDialog = DialogUtil.showProgress(getActivity(), getString(R.string.settings_get_channel), false);
            }

            channelLoaded = true;
            RouterClient.getInstance().getWirelessChannel(deviceId, bandType).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>()
            {
                @Override
                public void call(String channel)
                {
                    if (progressDialog != null)
                        DialogUtils.dismissDialog(progressDialog);

                    // "0" selects entry 0. Any other reply is matched by text from index 1 on; for
                    // example, if channelNames[3] is "11", a reply of "11" selects index 3. A
                    // reply that matches no entry leaves selectedChannel at its earlier value.
                    if (!TextUtils.equals(channel, "0"))
                    {
                        for (int i = 1; i < channelNames.length; i++)
                        {
                            if (TextUtils.equals(channel, channelNames[i]))
                            {
                                selectedChannel = i;
                                break;
                            }
                        }
                    }
                    else
                    {
                        selectedChannel = 0;
                    }

                    channelAdapter.setSelectedIndex(selectedChannel);
                }
            }, new Action1<Throwable>()
            {
                @Override
                public void call(Throwable throwable)
                {
                    if (progressDialog != null)
                        DialogUtils.dismissDialog(progressDialog);
                    ToastUtil.showLong(getActivity(), R.string.settings_get_channel_failed);
                }
            });
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == saveButton)
        {
            int index = 0;
            boolean lowerChannel = true;

            // Nothing is selected yet, so Save does nothing.
            if (channelAdapter.getSelectedIndex() < 0)
                return;

            // Entry 0 sends channel 0 and never adds the lower-channel warning.
            if (channelAdapter.getSelectedIndex() == 0)
            {
                lowerChannel = false;
                index = 0;
            }
            else
            {
                // entries up to index 8 get the lower channel warning
                lowerChannel = channelAdapter.getSelectedIndex() <= 8;
                // For example, a selected entry at index 3 reading "11" sends channel 11 with the
                // warning, while an entry past index 8 sends its number without it.
                index = Integer.parseInt(channelNames[channelAdapter.getSelectedIndex()]);
            }

            // Only the LAN router gets the reboot confirmation; for any other device the channel
            // is sent right away without rebooting.
            if (RouterClient.getInstance().isLanRouterById(deviceId))
            {
                String message = getString(R.string.settings_wifi_reboot_prompt);
                if (lowerChannel)
                {
                    message = message + getString(R.string.settings_lower_channel_warn);
                }

                final int channel = index;
                DialogUtils.showConfirmDialog(getActivity(), R.drawable.dialog_router_reboot, R.string.settings_set_channel_title, message, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Only the positive button sends the channel; cancelling leaves the router
                        // unchanged.
                        if (DialogInterface.BUTTON_POSITIVE == which)
                            setChannel(true, channel);
                    }
                });
            }
            else
            {
                setChannel(false, index);
            }
        }
    }

    /**
     * Sends the channel for this band behind a progress dialog. A false result only closes the
     * dialog with no toast; true shows success and, when reboot is set, drops the router
     * connection and Wi-Fi and leaves the page. An error shows the failure toast.
     */
    private void setChannel(final boolean reboot, final int channel)
    {
        progressDialog = DialogUtil.showProgress(getActivity(), getString(R.string.router_handle_process), false);
        RouterClient.getInstance().setWirelessChannel(deviceId, bandType, channel).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>()
        {
            @Override
            public void call(Boolean result)
            {
                DialogUtils.dismissDialog(progressDialog);

                if (result==false)
                    return;

                ToastUtil.show(getActivity(),R.string.settings_set_channel_successfully);
                if (reboot)
                {
                    // The router restarts its radio after the change, so the client disconnects
                    // before navigating back.
                    RouterClient.getInstance().disconnectRouter(deviceId);
                    NetworkUtils.disconnectWifi(getActivity());
                    getNavigator().goBack();
                }
            }
        }, new Action1<Throwable>()
        {
            @Override
            public void call(Throwable throwable)
            {
                DialogUtils.dismissDialog(progressDialog);
                ToastUtil.show(getActivity(), R.string.settings_set_channel_failed);
            }
        });
    }
}
