package com.meizu.router.lib.widget;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.meijia.R;

/**
 * The views of one list row, looked up once by id and kept in the row's tag. A view the row's
 * layout does not have stays null. iconView, titleView, subtitle and subtitleView are the same
 * views as icon, title and summary under the names some callers use.
 */
public class ItemViews {
    public final ImageView icon;
    public final ImageView iconView;
    public final TextView title;
    public final TextView titleView;
    public final TextView summary;
    public final TextView subtitle;
    public final TextView subtitleView;
    public final ImageView arrow;
    public final View emptyView;
    public final TextView actionButton;
    public final TextView button;
    public final ImageView progressIcon;
    public final ImageView warnIcon;
    public final CompoundButton checkBox;
    public final ImageView startImageView;
    public final ImageView endImageView;
    public final ImageView topImageView;
    public final ImageView bottomImageView;
    public final TextView startTextView;
    public final TextView endTextView;
    public final TextView topTextView;
    public final TextView bottomTextView;

    /**
     * type and style come from the callers' row kinds; every view is found by its id, so the
     * lookups do not depend on them.
     */
    public ItemViews(View view, int type, int style) {
        icon = iconView = (ImageView) view.findViewById(R.id.icon);
        title = titleView = (TextView) view.findViewById(R.id.title);
        summary = subtitle = subtitleView = (TextView) view.findViewById(R.id.summary);
        arrow = (ImageView) view.findViewById(R.id.arrow);
        emptyView = view.findViewById(R.id.emptyView);
        actionButton = (TextView) view.findViewById(R.id.actionButton);
        button = (TextView) view.findViewById(R.id.button);
        progressIcon = (ImageView) view.findViewById(R.id.progressIcon);
        warnIcon = (ImageView) view.findViewById(R.id.warnIcon);
        checkBox = (CompoundButton) view.findViewById(R.id.checkBox);
        startImageView = (ImageView) view.findViewById(R.id.startImageView);
        endImageView = (ImageView) view.findViewById(R.id.endImageView);
        topImageView = (ImageView) view.findViewById(R.id.topImageView);
        bottomImageView = (ImageView) view.findViewById(R.id.bottomImageView);
        startTextView = (TextView) view.findViewById(R.id.startTextView);
        endTextView = (TextView) view.findViewById(R.id.endTextView);
        topTextView = (TextView) view.findViewById(R.id.topTextView);
        bottomTextView = (TextView) view.findViewById(R.id.bottomTextView);
    }
}
