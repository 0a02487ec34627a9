/*
 * Builds a full-width dialog pinned to the bottom of the window, with a frame for caller content
 * above a centred row that cancels the dialog. The constructor installs that layout once through
 * the superclass, and the overridden setContentView methods only swap what sits inside the frame.
 * The constructor is private, so create is the only way to get one.
 */
package com.meizu.router.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Sheet at the bottom of the screen with a cancel row under its content. setContentView fills
 * the content part only, so the cancel row stays when a caller swaps the content.
 */
public class BottomDialog extends Dialog {

    private final FrameLayout contentFrame;

    private BottomDialog(Context context, int cancelRes, int background, float textSize, int textColor) {
        super(context);
        // Called before any content is set, because a window accepts feature requests only until
        // then.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(background);
        contentFrame = new FrameLayout(context);
        root.addView(contentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView cancel = new TextView(context);
        cancel.setText(cancelRes);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        cancel.setTextColor(textColor);
        cancel.setGravity(Gravity.CENTER);
        // The vertical padding equals the text size in pixels: 16 sp at a scaled density of 3
        // gives 48 px above and 48 px below the label.
        int padding = (int) (textSize * context.getResources().getDisplayMetrics().scaledDensity);
        cancel.setPadding(0, padding, 0, padding);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() runs any cancel listener and then dismisses the dialog.
                cancel();
            }
        });
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // This goes to Dialog's own setContentView, because the overrides below would put root
        // inside its own contentFrame.
        super.setContentView(root);
        Window window = getWindow();
        // The window background repeats the root colour. Full width with wrap-content height then
        // stretches the sheet edge to edge at the bottom.
        window.setBackgroundDrawable(new ColorDrawable(background));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * textSize is in sp; the cancel row shows cancelRes in textColor on the background colour.
     */
    public static Dialog create(Context context, int cancelRes, int background, float textSize, int textColor) {
        return new BottomDialog(context, cancelRes, background, textSize, textColor);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Old content is removed first, so each call replaces the content rather than adding to
        // it. With attachToRoot true, the inflated layout is added to contentFrame.
        contentFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResID, contentFrame, true);
    }

    @Override
    public void setContentView(View view) {
        contentFrame.removeAllViews();
        contentFrame.addView(view);
    }
}
