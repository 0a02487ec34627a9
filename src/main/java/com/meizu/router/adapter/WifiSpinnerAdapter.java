/*
 * Backs a spinner listing nearby routers, sorted by SSID without regard to case, with a compact
 * view for the chosen entry and a fuller drop-down row for each choice. The constructor and
 * updateList both copy or merge entries, sort them, drop stale or unnamed ones and clamp the
 * selection, so every list change follows that order. Entries are matched across updates by MAC
 * and refreshed in place, while new ones are appended before sorting. The selection is held as a
 * position, and selectByMac looks one up by MAC.
 */
package com.meizu.router.adapter;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.meizu.meijia.R;
import com.meizu.router.lib.wifi.model.MasterRouterInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class WifiSpinnerAdapter extends BaseAdapter {

    private Context context;
    /**
     * A single shared comparator; its constructor is private, so this is the only instance.
     */
    public static final SsidComparator ssidComparator = new SsidComparator();
    private List<MasterRouterInfo> wifiList = new LinkedList<>();
    /**
     * Starts at 0, so setSelectedIndex in the constructor only notifies observers when the clamped
     * value differs from 0.
     */
    private int selectedIndex;

    public WifiSpinnerAdapter(Context context, List<MasterRouterInfo> wifiList, int selectedIndex) {
        this.context = context;
        // The caller's list is copied, so later changes to it do not reach the adapter; a null or
        // empty list leaves the adapter empty.
        if (wifiList != null && !wifiList.isEmpty()) {
            this.wifiList.addAll(wifiList);
            Collections.sort(this.wifiList, ssidComparator);
        }
        removeExpired();
        setSelectedIndex(selectedIndex);
    }

    // Drops entries without an SSID or seen more than a minute ago
    private void removeExpired() {
        Iterator<MasterRouterInfo> iterator = this.wifiList.iterator();
        long now = SystemClock.elapsedRealtime();
        while (iterator.hasNext()) {
            MasterRouterInfo wifi = iterator.next();
            // Timestamps are compared against elapsedRealtime, so they have to come from the same
            // clock; for example, seen at 10000 with now 75000 gives 65000, which is more than
            // 60000, so the entry is removed.
            if (TextUtils.isEmpty(wifi.getSsid()) || (now - wifi.getTimestamp() > 60000L)) {
                iterator.remove();
            }
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Chooses one of five levels from getRssi using the bounds 10, 35, 60 and 85, and uses the
     * unlock set only when the encryption type contains NONE in any case; for example, rssi 50 on
     * an encrypted network is below 60 but not below 35, giving icon_wifi_2.
     */
    public int getSignalIcon(MasterRouterInfo wifi) {
        int icon;
        int rank = wifi.getRssi();
        if(!wifi.getEncryptionType().toUpperCase().contains("NONE")){
            if (rank < 10) {
                icon = R.drawable.icon_wifi_0;
            } else if (rank < 35) {
                icon = R.drawable.icon_wifi_1;
            } else if (rank < 60) {
                icon = R.drawable.icon_wifi_2;
            } else if (rank < 85) {
                icon = R.drawable.icon_wifi_3;
            } else {
                icon = R.drawable.icon_wifi_4;
            }
        } else {
            if (rank < 10) {
                icon = R.drawable.icon_wifi_unlock_0;
            } else if (rank < 35) {
                icon = R.drawable.icon_wifi_unlock_1;
            } else if (rank < 60) {
                icon = R.drawable.icon_wifi_unlock_2;
            } else if (rank < 85) {
                icon = R.drawable.icon_wifi_unlock_3;
            } else {
                icon = R.drawable.icon_wifi_unlock_4;
            }
        }
        return icon;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Clamps into the list's range; for an empty list the index first becomes 0 and then size
        // minus one, so it ends at -1.
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        if (selectedIndex >= wifiList.size()) {
            selectedIndex = wifiList.size() - 1;
        }
        if (this.selectedIndex != selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }
    }

    /**
     * If no entry has the MAC, the current index is kept and only clamped again.
     */
    public void selectByMac(String selectedMac) {
        int index = this.selectedIndex;
        for (int i = 0; i < this.wifiList.size(); i++) {
            if (TextUtils.equals(selectedMac, wifiList.get(i).getMac())) {
                index = i;
                break;
            }
        }
        setSelectedIndex(index);
    }

    /**
     * For each existing entry, every entry with the same MAC is merged into it with updateFrom and
     * removed from newList, so the caller's list is changed and afterwards holds only unmatched
     * entries. These are appended and the whole list is re-sorted. The selection is kept as a
     * position, so after sorting or expiry it may name a different router.
     */
    public void updateList(List<MasterRouterInfo> newList) {
        if (newList != null && !newList.isEmpty()) {
            for (MasterRouterInfo oldWifi : wifiList) {
                Iterator<MasterRouterInfo> iterator = newList.iterator();
                while (iterator.hasNext()) {
                    MasterRouterInfo newWifi = iterator.next();
                    if (TextUtils.equals(oldWifi.getMac(), newWifi.getMac())) {
                        oldWifi.updateFrom(newWifi);
                        iterator.remove();
                    }
                }
            }
            if (!newList.isEmpty()) {
                this.wifiList.addAll(newList);
            }
            Collections.sort(this.wifiList, ssidComparator);
        }
        removeExpired();
        setSelectedIndex(selectedIndex);
        // setSelectedIndex notifies only when the index changes, so this call makes sure merged
        // data and new order are always redrawn.
        notifyDataSetChanged();
    }

    public MasterRouterInfo getWifi(int position) {
        MasterRouterInfo wifi = null;
        // Returns null for a position outside the list instead of throwing, which also covers
        // getItem.
        if (position >= 0 && position < wifiList.size()) {
            wifi = wifiList.get(position);
        }
        return wifi;
    }

    @Override
    public int getCount() {
        return wifiList.size();
    }

    @Override
    public Object getItem(int position) {
        return getWifi(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WifiUpItemHolder holder;
        if (convertView == null) {
            holder = new WifiUpItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.wifi_spinner_up_item, parent, false);
            holder.signalView = (ImageView) convertView.findViewById(R.id.signal);
            holder.ssidView = (TextView) convertView.findViewById(R.id.ssid);
            holder.stateView = (TextView) convertView.findViewById(R.id.state);
            convertView.setTag(holder);
        } else {
            holder = (WifiUpItemHolder) convertView.getTag();
        }
        // The state view is always hidden in the compact view.
        holder.stateView.setVisibility(View.GONE);
        holder.ssidView.setText(wifiList.get(position).getSsid());
        holder.signalView.setImageResource(getSignalIcon(wifiList.get(position)));
        return convertView;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        WifiDropDownHolder holder;
        if (convertView == null) {
            holder = new WifiDropDownHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.searched_router_spinner_dropdown_item, parent, false);
            holder.rssiView = (ImageView) convertView.findViewById(R.id.rssi);
            holder.ssidView = (TextView) convertView.findViewById(R.id.ssid);
            holder.macView = (TextView) convertView.findViewById(R.id.mac);
            holder.typeView = (TextView) convertView.findViewById(R.id.type);
            holder.radioView = (ImageView) convertView.findViewById(R.id.radio);
            convertView.setTag(holder);
        } else {
            holder = (WifiDropDownHolder) convertView.getTag();
        }
        holder.ssidView.setText(wifiList.get(position).getSsid());
        holder.macView.setText(wifiList.get(position).getMac());
        holder.typeView.setText(wifiList.get(position).getType());
        // Only the selected row shows its marker; the others are made invisible instead of gone,
        // so they keep their space.
        if (getSelectedIndex() == position) {
            holder.radioView.setVisibility(View.VISIBLE);
        } else {
            holder.radioView.setVisibility(View.INVISIBLE);
        }
        holder.rssiView.setImageResource(getSignalIcon(wifiList.get(position)));
        return convertView;
    }

    static class WifiUpItemHolder {
        ImageView signalView;
        TextView ssidView;
        TextView stateView;
    }

    static class WifiDropDownHolder {
        ImageView rssiView;
        ImageView  radioView;
        TextView ssidView;
        TextView macView;
        TextView typeView;
    }

    /**
     * Raw Comparator, so compare casts both arguments; anything other than a MasterRouterInfo
     * causes a ClassCastException.
     */
    public static class SsidComparator implements Comparator {

        private SsidComparator() {
        }

        public int compareBySsid(MasterRouterInfo wl, MasterRouterInfo wr) {
            if (wl == wr) {
                return 0;
            }
            // Null entries sort before any non-null entry.
            if (wl == null) {
                return -1;
            }
            if (wr == null) {
                return 1;
            }
            // Case-insensitive, so "Home" and "home" compare equal, and Collections.sort, being
            // stable, keeps their existing order. A null SSID sorts as an empty one.
            return String.CASE_INSENSITIVE_ORDER.compare(Strings.nullToEmpty(wl.getSsid()), Strings.nullToEmpty(wr.getSsid()));
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareBySsid((MasterRouterInfo) lhs, (MasterRouterInfo) rhs);
        }

    }

}
