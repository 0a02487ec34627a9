/*
 * Supplies the row views for the bulb widget's list. The factory copies the type-768 devices from
 * DeviceManager when it is built and again in onDataSetChanged, which the provider triggers
 * through notifyAppWidgetViewDataChanged. Each row shows the device name or id, an on/off look
 * taken from its switch attribute, a pending label on the row whose index equals the code from the
 * adapter intent, and a fill-in intent carrying its index for the provider's row-tap handler.
 */
package com.meizu.router.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.meizu.meijia.R;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.net.Log;

import java.util.ArrayList;

public class HomeWidgetBulbService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each factory gets the adapter intent, and with it the extra_code of the redraw that
        // bound it.
        return new HomeWidgetBulbFactory(getApplicationContext(), intent);
    }

    public static class HomeWidgetBulbFactory implements RemoteViewsFactory {
        /**
         * Row order must match the provider's own getDevicesByType(768) list, since a tapped row
         * is resolved by its index alone.
         */
        private ArrayList<HomeDevice> items = new ArrayList<HomeDevice>();
        private Context context;
        /**
         * List index to mark as pending, or -1 for none; fixed for the factory's life.
         */
        private int code;

        public HomeWidgetBulbFactory(Context context, Intent intent) {
            if (Log.DEBUG) Log.logger.debug("HomeWidgetBulbService", "HomeWidgetBulbFactory");
            this.context = context;
            code = intent.getIntExtra("extra_code", -1);
            items.clear();
            items.addAll(DeviceManager.getInstance().getDevicesByType(768));
        }

        @Override
        public int getCount() {
            if (Log.DEBUG) Log.logger.debug("HomeWidgetBulbService", "getCount");
            return items.size();
        }

        @Override
        public long getItemId(int index) {
            if (Log.DEBUG) Log.logger.debug("HomeWidgetBulbService", "getItemId");
            // Ids are simply positions in the list.
            return index;
        }

        @Override
        public RemoteViews getLoadingView() {
            if (Log.DEBUG) Log.logger.debug("HomeWidgetBulbService", "getLoadingView");
            // Null lets the host show its default loading view.
            return null;
        }

        @Override
        public RemoteViews getViewAt(int index) {
            if (Log.DEBUG) Log.logger.debug("HomeWidgetBulbService", "getViewAt" + index);
            RemoteViews row = null;

            // Out of range, for example index 4 after the list shrank to 3 entries, yields no row.
            if (index < 0 || index >= getCount()) {
                return row;
            }

            HomeDevice device = items.get(index);
            // Anything other than true in the switch attribute counts as off.
            boolean isOpen = Boolean.parseBoolean(device.getAttr("switch"));
            // Bulb rows use the socket row layout; only the icon drawables differ.
            row = new RemoteViews(context.getPackageName(), R.layout.home_widget_socket_list_layout);
            // Falls back to the device id when the name is null or empty.
            if (TextUtils.isEmpty(device.getName())) {
                row.setTextViewText(R.id.nameTextView, device.getDeviceId());
            } else {
                row.setTextViewText(R.id.nameTextView, device.getName());
            }
            Log.logger.debug("HomeWidgetBulbService", "mCode" + code);
            if (isOpen) {
                row.setImageViewResource(R.id.iconImageView, R.drawable.home_device_bulb_solid_highlight);
                row.setImageViewResource(R.id.switchImageView, R.drawable.btn_on);

                row.setTextViewText(R.id.switchTextView, context.getString(R.string.home_device_open));
                row.setTextColor(R.id.switchTextView, context.getResources().getColor(android.R.color.white));

                row.setTextViewText(R.id.stateTextView, context.getString(R.string.home_device_opened));
                // With code 2, only row 2 replaces the opened label with the pending one.
                if (code == index) {
                    row.setTextViewText(R.id.stateTextView, context.getString(R.string.home_device_opening_state));
                }
            } else {
                row.setImageViewResource(R.id.iconImageView, R.drawable.home_device_bulb_solid_dark);
                row.setImageViewResource(R.id.switchImageView, R.drawable.btn_off);

                row.setTextViewText(R.id.switchTextView, context.getString(R.string.home_device_close));
                row.setTextColor(R.id.switchTextView, context.getResources().getColor(R.color.home_text_color_orage));

                row.setTextViewText(R.id.stateTextView, context.getString(R.string.home_device_closed));
                if (code == index) {
                    row.setTextViewText(R.id.stateTextView, context.getString(R.string.home_device_closing_state));
                }
            }
            Intent clickIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("extra_item", index);
            clickIntent.putExtras(bundle);
            // Merged into the provider's template on tap, so the broadcast carries extra_item set
            // to this index.
            row.setOnClickFillInIntent(R.id.switchLayout, clickIntent);
            return row;
        }

        @Override
        public int getViewTypeCount() {
            if (Log.DEBUG) Log.logger.debug("HomeWidgetBulbService", "getViewTypeCount");
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            if (Log.DEBUG) Log.logger.debug("HomeWidgetBulbService", "hasStableIds");
            return true;
        }

        @Override
        public void onCreate() {
            if (Log.DEBUG) Log.logger.debug("HomeWidgetBulbService", "onCreate");
        }

        @Override
        public void onDataSetChanged() {
            if (Log.DEBUG) Log.logger.debug("HomeWidgetBulbService", "onDataSetChanged");
            // Reloads the rows from DeviceManager; code is not refreshed here and changes only
            // with a new factory.
            items.clear();
            items.addAll(DeviceManager.getInstance().getDevicesByType(768));
        }

        @Override
        public void onDestroy() {
            if (Log.DEBUG) Log.logger.debug("HomeWidgetBulbService", "onDestroy");
        }
    }
}
