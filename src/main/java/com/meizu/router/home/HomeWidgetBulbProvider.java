/*
 * Drives a home-screen widget that lists type-768 devices with an on/off switch per row.
 * updateWidgets builds the widget from DeviceManager: a tip when the list is empty, otherwise a
 * list backed by HomeWidgetBulbService, plus an app-launch tap area and a row-tap template.
 * onReceive handles those taps, either toggling a device through a TripleTextCtrlEvent or opening
 * WelcomeActivity. onUpdate stores the context, redraws and subscribes one instance to the
 * EventBus, whose device-list and error events cause further redraws. onDisabled drops that
 * subscription.
 */
package com.meizu.router.home;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.meijia.R;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.event.HomeErrorEvent;
import com.meizu.router.lib.event.HomeGetDeviceListCtrlEvent;
import com.meizu.router.lib.event.HomeGetDeviceListModelEvent;
import com.meizu.router.lib.event.TripleTextCtrlEvent;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.main.WelcomeActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class HomeWidgetBulbProvider extends AppWidgetProvider {
    /**
     * Snapshot of the type-768 devices, refilled on each onReceive so that a tapped row index is
     * looked up in the same order the list service uses.
     */
    private ArrayList<HomeDevice> items = new ArrayList<HomeDevice>();
    /**
     * Set in onUpdate before the instance is registered, and read by the EventBus handlers, which
     * get no context of their own.
     */
    private Context context;
    /**
     * The instance currently subscribed to the EventBus; onUpdate swaps it for the newest instance
     * so the previous one stops receiving events.
     */
    private static HomeWidgetBulbProvider registered;

    /**
     * Redraws every placed widget of this provider. code is the list index to mark as pending in
     * the row views, or -1 for none; it reaches the list service through the adapter intent.
     */
    private void updateWidgets(Context context, int code) {
        // Requests a fresh device list on every redraw, while this redraw itself uses what
        // DeviceManager holds now.
        EventBus.post(new HomeGetDeviceListCtrlEvent(null));
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, HomeWidgetBulbProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

        // 768 is the device type shown by this widget
        int count = DeviceManager.getInstance().getDevicesByType(768).size();
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.home_widget_bulb_layout);
        // No devices: show the tip text and hide the list rather than binding an empty adapter.
        if (count == 0) {
            views.setViewVisibility(R.id.tipsTextView, View.VISIBLE);
            views.setViewVisibility(R.id.list, View.GONE);
        } else {
            views.setViewVisibility(R.id.tipsTextView, View.GONE);
            views.setViewVisibility(R.id.list, View.VISIBLE);

            Intent intent = new Intent(context, HomeWidgetBulbService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds);
            // The factory reads this as its code, and the row at that index gets the pending
            // label.
            intent.putExtra("extra_code", code);

            // Unique data keeps intents with different extras apart
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            // Intent equality ignores extras, so without the data line an adapter intent carrying
            // code 3 would match one carrying -1 and the old factory would be reused.
            views.setRemoteAdapter(R.id.list, intent);
        }

        // A tap on the icon area broadcasts straight to this provider with data widgetclick:<view
        // id>, which onReceive parses back to launch the app.
        PendingIntent pendingIntent = createClickIntent(context, R.id.iconLayout);
        views.setOnClickPendingIntent(R.id.iconLayout, pendingIntent);

        // Its own action: with the outlet widget's, a tap would reach both providers and toggle
        // the row at the same index in both lists.
        Intent intentClick = new Intent("com.meizu.meijia.bulb.action.click.item");
        // Template for row taps; each row's fill-in intent adds its index under extra_item.
        // Request code 200 with FLAG_UPDATE_CURRENT reuses one PendingIntent across redraws.
        PendingIntent pendingIntentClick = PendingIntent.getBroadcast(context, 200, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setPendingIntentTemplate(R.id.list, pendingIntentClick);

        appWidgetManager.updateAppWidget(appWidgetIds, views);
        // Pushes the new views first, then makes the list service call onDataSetChanged so the
        // rows reload from DeviceManager.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list);

        if (Log.DEBUG) Log.logger.debug("HomeDeviceWidgetBulbProvider", "onDisabled widget" + DeviceManager.getInstance().getDevicesByType(768).size());
    }

    /**
     * Builds an explicit broadcast to this provider keyed by view id in the data Uri; the distinct
     * data gives each view id its own PendingIntent even with request code 0.
     */
    private PendingIntent createClickIntent(Context context, int click) {
        Intent intentOpenClick = new Intent();
        intentOpenClick.setClass(context, HomeWidgetBulbProvider.class);
        intentOpenClick.setData(Uri.parse("widgetclick:" + click));
        return PendingIntent.getBroadcast(context, 0, intentOpenClick, 0);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        if (Log.DEBUG) Log.logger.debug("HomeDeviceWidgetBulbProvider", "onDeleted widget");
        EventBus.unregister(this);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last widget is removed: unsubscribes whichever instance onUpdate
        // registered and clears the reference.
        if (registered != null) EventBus.unregister(registered);
        registered = null;
        if (Log.DEBUG) Log.logger.debug("HomeDeviceWidgetBulbProvider", "onDisabled widget");

    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        if (Log.DEBUG) Log.logger.debug("HomeDeviceWidgetBulbProvider", "onEnabled widget");
    }

    /**
     * Redraws with the event's code as the marked row index.
     */
    public void onEventMainThread(HomeErrorEvent event) {
        if (Log.DEBUG) Log.logger.debug("HomeDeviceWidgetBulbProvider", "mCode HomeErrorEvent: " + event);
        updateWidgets(context, event.code);
    }

    public void onEventMainThread(HomeGetDeviceListModelEvent event) {
        if (Log.DEBUG) Log.logger.debug("HomeDeviceWidgetBulbProvider", "mCode homeModelHomeGetDeviceListModelEvent" + event.devices);
        // Redraws only when updateDevices returns true; otherwise the widget stays as drawn.
        if (DeviceManager.getInstance().updateDevices(event.devices))
            updateWidgets(context, -1);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent != null) {
            // The list as it is now (the host may hand every broadcast to one instance).
            items.clear();
            items.addAll(DeviceManager.getInstance().getDevicesByType(768));

            Uri uri = intent.getData();
            // Stays -1 when the broadcast has no data, which matches no view id and falls to the
            // default case.
            int id = -1;
            if(uri!=null) {
                // For widgetclick:<id> the scheme-specific part is the digits of the view id.
                id = Integer.parseInt(uri.getSchemeSpecificPart());
            }

            if (TextUtils.equals("com.meizu.meijia.bulb.action.click.item", intent.getAction())) {
                Bundle bundle = intent.getExtras();
                // A missing or out-of-range extra_item, for example 5 when only 3 devices remain,
                // skips the toggle and falls through to the view-id switch.
                int index = bundle != null ? bundle.getInt("extra_item", -1) : -1;
                if (index >= 0 && index < items.size()) {
                    HomeDevice device = items.get(index);
                    // The switch attribute is a string; anything other than true (ignoring case)
                    // parses as off, so the command then sends true.
                    boolean isOpen = Boolean.parseBoolean(device.getAttr("switch"));
                    // Redraws with this index first so the tapped row shows its pending label,
                    // then sends the inverted switch value for that device.
                    updateWidgets(context, index);
                    EventBus.send(new TripleTextCtrlEvent(device.getDeviceId(), "switch", String.valueOf(!isOpen)));
                    return;
                }
            }

            switch (id) {
                case R.id.iconLayout:
                    Intent intentWelcome = new Intent(context, WelcomeActivity.class);
                    // Required to start an activity from a receiver's non-activity context.
                    intentWelcome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentWelcome);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        if (Log.DEBUG) Log.logger.debug("HomeDeviceWidgetBulbProvider", "onUpdate widget：" + Arrays.toString(appWidgetIds));
        // Captured before registering so that the event handlers have a context to redraw with.
        this.context=context;
        updateWidgets(context, -1);
        // Unsubscribes the previous instance before subscribing this one, keeping a single
        // subscriber.
        if (registered != null) EventBus.unregister(registered);
        registered = this;
        EventBus.register(this);
    }

}
