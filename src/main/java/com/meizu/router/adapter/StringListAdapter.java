/*
 * Shows a string array as a single-choice list in which each row pairs its text with a radio
 * button, and only the row whose position equals the selected index is checked. Views are recycled
 * through a holder stored in the view's tag, and setting the selection triggers a redraw.
 */
package com.meizu.router.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meizu.meijia.R;

import java.util.Arrays;
import java.util.List;

public class StringListAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;
    private int selectedIndex;

    public StringListAdapter(Context context, String[] items, int selectedIndex) {
        this.context = context;
        // Arrays.asList wraps the array without copying, so later writes to the caller's array
        // show up in the list.
        this.items = Arrays.asList(items);
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * No range check: a negative or too large index simply leaves no row checked.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StringChoiceHolder holder;
        // Only a newly inflated row builds a holder; a recycled view carries its holder in the
        // tag, so the casts below always match.
        if (convertView == null) {
            holder = new StringChoiceHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_single, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.radio);
            convertView.setTag(holder);
        } else {
            holder = (StringChoiceHolder) convertView.getTag();
        }
        holder.titleView.setText(items.get(position));
        // Checked state is set on both paths, since a reused view can still hold the state of the
        // row it showed before.
        if (getSelectedIndex() == position) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }
        return convertView;
    }

    class StringChoiceHolder {
        TextView titleView;
        RadioButton radioButton;
    }

}
