/*
 * Shows the common router settings page: router name, Wi-Fi password, status LED and Wi-Fi timer,
 * all for the RouterDevice handed to newInstance. The LED state is read from RouterClient each
 * time the page starts and written back when the LED row is tapped; the switch only moves to match
 * what the router reports. Renaming goes through an input dialog whose listener validates the
 * text, sends it to the router and, on success, updates the local device and the row detail. A
 * status-bar checkbox tag drives a persistent notification posted and cancelled under id 0.
 */
package com.meizu.router.setting;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.device.HomeTimer;
import com.meizu.router.lib.device.RouterDevice;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.CommonSettingListItem;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.lib.wifi.RouterClient;
import com.meizu.router.main.MainActivity;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class CommonSettingFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    /**
     * Set only by newInstance; every request below reads its device id, so the fragment needs a
     * non-null router before any callback runs.
     */
    private RouterDevice router;
    private CommonSettingListItem routerNameItem;
    private CommonSettingListItem passwordItem;
    private CommonSettingListItem ledItem;
    private CommonSettingListItem wifiTimerItem;
    /**
     * False only until the first onStart, so the blocking progress dialog appears on the first
     * visit and later starts refresh silently.
     */
    private boolean loaded;
    /**
     * Kept so renameListener can close the input dialog once a valid name has been accepted.
     */
    private Dialog renameDialog;
    /**
     * Held so onStop can cancel a pending LED query and its progress dialog before the view goes
     * away.
     */
    private Subscription ledSubscription;
    private Dialog ledProgress;

    public static CommonSettingFragment newInstance(RouterDevice device)
    {
        CommonSettingFragment fragment = new CommonSettingFragment();
        fragment.router = device;
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(R.layout.fragment_common_settings, container , false);
    }

    @Override
    public void initView(View view)
    {
        super.initView(view);

        routerNameItem = (CommonSettingListItem)view.findViewById(R.id.settingsRouterNameItem);
        passwordItem = (CommonSettingListItem)view.findViewById(R.id.settingsPasswordItem);
        ledItem = (CommonSettingListItem)view.findViewById(R.id.settingsLedItem);
        wifiTimerItem = (CommonSettingListItem)view.findViewById(R.id.wifiTimerItem);

        routerNameItem.setOnClickListener(this);
        passwordItem.setOnClickListener(this);
        ledItem.setOnClickListener(this);
        wifiTimerItem.setOnClickListener(this);

        ledItem.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        TitleBarLayout title = getTitleBar();
        title.setTitleBackground(64);
        title.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
        title.setTitleText(getResources().getString(R.string.settings_common));

        // First start: query with a progress dialog; every later start re-queries without one so
        // returning to the page does not block the user.
        if (!loaded)
        {
            loaded = true;
            loadLedState(true);
        }
        else
        {
            loadLedState(false);
        }
    }

    @Override
    public void onStop()
    {
        // Unsubscribing first stops the query callback from touching ledItem or dismissing a
        // dialog after the page has stopped.
        if (ledSubscription != null)
        {
            ledSubscription.unsubscribe();
            ledSubscription = null;
        }
        DialogUtil.dismiss(ledProgress);
        ledProgress = null;
        super.onStop();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The detail line is only filled when a display name exists; an empty name leaves the row
        // without detail text.
        if (router != null && !TextUtils.isEmpty(router.getDisplayName()))
        {
            routerNameItem.setItemDetailVisible(View.VISIBLE);
            routerNameItem.setItemDetail(getString(R.string.common_setting_current_router_name, router.getDisplayName()));
        }
    }

    /**
     * Starts an LED status query and mirrors the result on ledItem's switch on the main thread;
     * errors are logged when logging is on and reported with a long toast. The subscription and
     * dialog are stored in fields so onStop can cancel them.
     */
    private void loadLedState(boolean showDialog)
    {
        // With showDialog false no dialog is created, so the callbacks below are handed null to
        // dismiss.
        final Dialog progress = showDialog ? DialogUtil.showProgress(getActivity(), getString(R.string.settings_querying_led_status), false) : null;
        ledProgress = progress;
        ledSubscription = RouterClient.getInstance().getLedStatus(router.getDeviceId()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>()
        {
            @Override
            public void call(Boolean status)
            {
                DialogUtil.dismiss(progress);
                if (status)
                {
                    ledItem.setSwitchButtonChecked(true);
                }
                else
                {
                    ledItem.setSwitchButtonChecked(false);
                }
            }
        }, new Action1<Throwable>()
        {
            @Override
            public void call(Throwable throwable)
            {
                if (Log.ENABLED)
                {
                    Log.logger.log("CommonSettingFragment", throwable.getMessage());
                }
                DialogUtil.dismiss(progress);
                ToastUtil.showLong(getActivity(), R.string.settings_get_led_status_failed);
            }
        });
    }

    /**
     * Asks the router to switch the LED to the given state behind a non-cancellable progress
     * dialog. The switch is set to the requested state only when the router answers true; a false
     * answer or an error leaves it as it was and shows a failure toast.
     */
    private void setLedState(final boolean enabled)
    {
        final Dialog progress = enabled ? DialogUtil.showProgress(getActivity(), getString(R.string.settings_opening_status_led), false):
                DialogUtil.showProgress(getActivity(), getString(R.string.settings_closing_status_led), false);
        RouterClient.getInstance().setLedStatus(router.getDeviceId(), enabled).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>()
        {
            @Override
            public void call(Boolean status)
            {
                DialogUtil.dismiss(progress);
                // Example: the switch is off, the user taps the row, enabled is true; a true reply
                // checks the switch, a false reply keeps it off.
                if (status)
                {
                    ledItem.setSwitchButtonChecked(enabled);
                    ToastUtil.show(getActivity(),R.string.settings_set_led_status_success);
                }
                else
                {
                    ToastUtil.show(getActivity(), R.string.settings_set_led_status_failed);
                }
            }
        }, new Action1<Throwable>()
        {
            @Override
            public void call(Throwable throwable)
            {
                DialogUtil.dismiss(progress);
                ToastUtil.show(getActivity(), R.string.settings_set_led_status_failed);
            }
        });
    }

    /**
     * Acts only on a button tagged "status_bar": the choice is saved in Preferences and the
     * ongoing notification is shown or removed to match it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        String tag = (String)buttonView.getTag();
        if (TextUtils.equals("status_bar", tag))
        {
            Preferences.getInstance().setStatusBarEnabled(isChecked);
            if (isChecked)
            {
                showNotification();
            }
            else
            {
                hideNotification();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.settingsRouterNameItem:
                // Pre-fills the input dialog with the current name when there is one; otherwise
                // the dialog opens empty with only the hint.
                if (router != null && !TextUtils.isEmpty(router.getName()))
                {
                    if (Log.ENABLED)
                    {
                        Log.logger.log("CommonSettingFragment", "showUpdateNameDialog :" + router.getName());
                    }
                    renameDialog = DialogUtil.showInputDialog(getActivity(), getString(R.string.common_setting_router_name), router.getName(), getString(R.string.device_renaming_hint), renameListener);
                }
                else
                {
                    renameDialog = DialogUtil.showInputDialog(getActivity(), getString(R.string.common_setting_router_name), null, getString(R.string.device_renaming_hint), renameListener);
                }
                break;
            case R.id.settingsPasswordItem:
                // The password page opens only when RouterClient reports this device as the LAN
                // router; otherwise a toast asks the user to connect to the bound router.
                boolean bound = RouterClient.getInstance().isLanRouterById(router.getDeviceId());
                if (bound)
                {
                    startFragment(PasswordSettingFragment.newInstance(router.getSnapshot()));
                }
                else
                {
                    ToastUtil.show(getActivity(), R.string.util_connect_bound_router);
                }
                break;
            case R.id.settingsLedItem:
                // Requests the opposite of the switch's current state; the switch itself changes
                // only after the router confirms in setLedState.
                setLedState(!ledItem.isSwitchButtonChecked());
                break;
            case R.id.wifiTimerItem:
                // Like the password page, this passes a snapshot of the router rather than the
                // RouterDevice object.
                startFragment(WifiTimerFragment.newInstance(router.getSnapshot(), new HomeTimer(1), false));
                break;
            default:
                break;
        }
    }

    /**
     * Validates the text typed in the rename dialog and, if it passes, sends it to the router.
     * Empty text and text with illegal characters only show a toast and leave the dialog open so
     * the user can correct it.
     */
    DialogUtil.OnInputListener renameListener = new DialogUtil.OnInputListener()
    {
        @Override
        public void onInput(final CharSequence name)
        {
            if (!TextUtils.isEmpty(name))
            {
                if (DensityUtil.containsIllegalChar(name))
                {
                    // The illegal-character message is formatted with a single quote as its
                    // argument.
                    String errMsg = String.format(getString(R.string.common_rename_limit), "'");
                    ToastUtil.showLong(getActivity(), errMsg);
                }
                else
                {
                    // The dialog is closed before the request, so a failed rename has to be
                    // started again from the row.
                    DialogUtil.dismiss(renameDialog);
                    RouterClient.getInstance().setRouterName(router.getDeviceId(), name.toString()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>()
                    {
                        @Override
                        public void call(Boolean result)
                        {
                            if (result)
                            {
                                // The local device name and the row detail change only after the
                                // router returns true, keeping the page in step with the router.
                                router.setName(name.toString());
                                routerNameItem.setItemDetailVisible(View.VISIBLE);
                                routerNameItem.setItemDetail(getString(R.string.common_setting_current_router_name, router.getName()));
                                ToastUtil.show(getActivity(), R.string.device_success_to_set_device);
                            }
                            else
                            {
                                ToastUtil.show(getActivity(), R.string.home_device_modify_name_failure);
                            }
                        }
                    }, new Action1<Throwable>()
                    {
                        @Override
                        public void call(Throwable throwable)
                        {
                            ToastUtil.show(getActivity(), R.string.home_device_modify_name_failure);
                        }
                    });
                }
            }
            else
            {
                ToastUtil.showLong(getActivity(), R.string.settings_ssid_name_length_limit);
            }
        }
    };

    /**
     * Builds an ongoing notification that cannot be swiped away and that opens MainActivity as a
     * launcher entry, then posts it under id 0, the same id hideNotification cancels.
     */
    public void showNotification()
    {
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // This first object only carries the icon and timestamp into the builder below; the
        // builder's result replaces it.
        Notification notification = new Notification();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.icon = R.drawable.notification_icon;
        notification.when = System.currentTimeMillis();

        Context context = getActivity().getApplicationContext();
        CharSequence contentTitle = getString(R.string.app_name);
        CharSequence contentText = getString(R.string.util_app_running);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(getActivity(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // setOngoing(true) sets the ongoing flag, and NO_CLEAR is added again after build because
        // the built notification does not inherit the flags set on the first object.
        notification = new Notification.Builder(context).setContentTitle(contentTitle).setContentText(contentText)
                .setContentIntent(PendingIntent.getActivity(getActivity(), 0, intent, 0)).setSmallIcon(notification.icon)
                .setWhen(notification.when).setOngoing(true).build();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(0, notification);
    }

    public void hideNotification()
    {
        NotificationManager notificationManager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
        {
            // Removes whatever notification was posted under id 0 by showNotification.
            notificationManager.cancel(0);
        }
    }
}
