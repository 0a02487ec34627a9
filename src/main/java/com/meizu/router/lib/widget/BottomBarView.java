package com.meizu.router.lib.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal bar of tabs or action items. Tabs come from a TabBuilder, items from an Editor;
 * either replaces what the bar showed before. A click runs only the clicked view's own listener;
 * onItemChanged is fired by setCurrentItem alone.
 */
public class BottomBarView extends LinearLayout {

    public interface OnItemChangeListener {
        void onItemChanged(int position);
    }

    private OnItemChangeListener onItemChangeListener;
    private final List<View> itemViews = new ArrayList<>();

    public BottomBarView(Context context) {
        this(context, null);
    }

    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        onItemChangeListener = listener;
    }

    /** Marks the item at position as selected and tells the listener, even when it already was. */
    public void setCurrentItem(int position) {
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setSelected(i == position);
        }
        if (onItemChangeListener != null) {
            onItemChangeListener.onItemChanged(position);
        }
    }

    /** Dividers between items: 1 px wide in this colour; setShowDividers turns them on. */
    public void setDividerPaintColor(int color) {
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(color);
        divider.setSize(1, 1);
        setDividerDrawable(divider);
    }

    public TabBuilder newTabBuilder() {
        return new TabBuilder();
    }

    public View getTabView(TabBuilder builder, int index) {
        return builder.tabViews.get(index);
    }

    private void showItems(List<View> views) {
        removeAllViews();
        itemViews.clear();
        itemViews.addAll(views);
        for (View view : views) {
            addView(view);
        }
    }

    /**
     * Tabs inflated from a layout that holds an ImageView for the icon and a TextView for the
     * title.
     */
    public class TabBuilder {
        private final List<View> tabViews = new ArrayList<>();

        public TabBuilder addTab(int layoutRes, String title, int iconRes, View.OnClickListener listener) {
            View tabView = LayoutInflater.from(getContext()).inflate(layoutRes, BottomBarView.this, false);
            ImageView iconView = findChild(tabView, ImageView.class);
            if (iconView != null) {
                iconView.setImageResource(iconRes);
            }
            TextView titleView = findChild(tabView, TextView.class);
            if (titleView != null) {
                titleView.setText(title);
            }
            tabView.setOnClickListener(listener);
            tabViews.add(tabView);
            return this;
        }

        public void build() {
            showItems(tabViews);
        }
    }

    /** Action items: an icon above its text, sharing the width evenly. */
    public class Editor {
        private final List<View> views = new ArrayList<>();

        public Editor addItem(int titleRes, int iconRes, View.OnClickListener listener) {
            TextView itemView = new TextView(getContext());
            itemView.setGravity(Gravity.CENTER);
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            itemView.setText(titleRes);
            itemView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
            itemView.setOnClickListener(listener);
            itemView.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            views.add(itemView);
            return this;
        }

        public void commit() {
            showItems(views);
        }

        public void apply() {
            commit();
        }
    }

    /** Starts a new set of items; commit replaces the current ones. */
    public Editor edit() {
        return new Editor();
    }

    public Editor reset() {
        return edit();
    }

    private static <T extends View> T findChild(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T child = findChild(group.getChildAt(i), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }
}
