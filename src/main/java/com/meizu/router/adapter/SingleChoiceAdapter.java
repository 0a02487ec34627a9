/*
 * Lists a fixed array of labels, each row showing its label beside a radio button that is checked
 * only for the row at the selected index. Rows reuse recycled views through a holder kept in the
 * view's tag, and changing the selection redraws the list.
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

public class SingleChoiceAdapter extends BaseAdapter {

    private Context context;
    private String[] labels;
    private int selectedIndex;

    public SingleChoiceAdapter(Context context, String[] labels, int selectedIndex) {
        this.context = context;
        this.labels = labels;
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Any int is accepted without checks; an index outside the labels leaves every radio button
     * unchecked.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SingleChoiceHolder holder;
        // Inflates the row and looks up its title and radio views only for a new row; a recycled
        // row gets the same holder back from its tag, so the lookups run once per view.
        if (convertView == null) {
            holder = new SingleChoiceHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_single, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.radio);
            convertView.setTag(holder);
        } else {
            holder = (SingleChoiceHolder) convertView.getTag();
        }
        holder.titleView.setText(labels[position]);
        // Both branches set the state because a recycled view may still be checked from the
        // position it showed before.
        if (getSelectedIndex() == position) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }
        return convertView;
    }

    static class SingleChoiceHolder {
        TextView titleView;
        RadioButton radioButton;
    }

}
