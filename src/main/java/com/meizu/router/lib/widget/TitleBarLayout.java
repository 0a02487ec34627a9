/*
 * Builds a title bar in code: an inner bar holds a full-width title, with the start and left
 * buttons in a group at the start edge and the right and end buttons in a group at the end edge.
 * applyTitleStyle derives the bar colour, title gravity and text colour from the style flags, the
 * gravity setting and any background drawable. The back arrow reads that text colour each time it
 * draws. onMeasure pads the title clear of the button groups, and title clicks feed a counter that
 * is offered to a listener.
 */
package com.meizu.router.lib.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.router.lib.AppResources;

import com.meizu.router.lib.base.BaseFragmentActivity;

/**
 * Shared title bar: start and left buttons, a title, then right and end buttons. The views are
 * built here in code. The style colour and any background drawable sit on an inner bar, so
 * setBackground(null) on this view leaves them alone.
 */
public class TitleBarLayout extends FrameLayout {

    /** setTitleBackground flags: 256 picks the dark style, 512 a transparent bar; others are light. */
    private static final int STYLE_DARK = 256;
    /**
     * Checked before the dark flag, so 256 | 512 gives a transparent bar.
     */
    public static final int STYLE_TRANSPARENT = 512;
    /** setTitleGravity value that centres the title; any other value puts it at the start. */
    public static final int TITLE_GRAVITY_CENTER = 8192;

    private static final int COLOR_LIGHT_BACKGROUND = 0xfff7f7f7;
    private static final int COLOR_DARK_BACKGROUND = 0xff1f3a5f;
    private static final int COLOR_DARK_TEXT = 0xff333333;

    /** Title clicks further apart than this start a new backdoor count. */
    private static final long BACKDOOR_CLICK_INTERVAL = 600L;

    private final FrameLayout barView;
    private final TextView titleView;
    private final LinearLayout startGroup;
    private final LinearLayout endGroup;
    private final TextView startButton;
    private final ImageView leftButton;
    private final TextView rightButton;
    private final TextView endButton;
    /**
     * A single arrow instance, shown by the start button and reused when
     * setTitleStartButtonDrawable gets null.
     */
    private final Drawable backDrawable;

    private int titleFlags;
    /**
     * When set, it replaces the style colour on the bar until setTitleBackground clears it.
     */
    private Drawable titleBackgroundDrawable;
    private int titleGravity = TITLE_GRAVITY_CENTER;
    /**
     * Written by applyTitleStyle and read by BackDrawable each time it draws.
     */
    private int textColor = COLOR_DARK_TEXT;

    private View.OnClickListener startButtonListener;
    private BaseFragmentActivity.BackdoorListener backdoorListener;
    /**
     * These two fields hold the click series across onTitleClick calls.
     */
    private int backdoorClicks;
    private long lastTitleClickTime;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 48 dp, used only as the width of the left button.
        int buttonWidth = dp(48);

        barView = new FrameLayout(context);
        addView(barView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleClick();
            }
        });
        // The title fills the whole bar, and the groups added after it lie on top of it; onMeasure
        // pads the text clear of them.
        barView.addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        startGroup = new LinearLayout(context);
        startGroup.setGravity(Gravity.CENTER_VERTICAL);
        barView.addView(startGroup, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));

        endGroup = new LinearLayout(context);
        endGroup.setGravity(Gravity.CENTER_VERTICAL);
        barView.addView(endGroup, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));

        // An arrow 12 dp wide, drawn with a 2 dp stroke.
        backDrawable = new BackDrawable(dp(12), dp(2));
        startButton = newButton(context);
        startButton.setId(AppResources.Id.titleStartButton);
        startButton.setCompoundDrawablesWithIntrinsicBounds(backDrawable, null, null, null);
        // Without a listener of its own the start button goes back.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startButtonListener != null) {
                    startButtonListener.onClick(v);
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        startGroup.addView(startButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        leftButton = new ImageView(context);
        leftButton.setId(AppResources.Id.titleLeftButton);
        leftButton.setScaleType(ImageView.ScaleType.CENTER);
        // Hidden at first, like the right and end buttons; only the start button shows by default.
        leftButton.setVisibility(View.GONE);
        startGroup.addView(leftButton, new LinearLayout.LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT));

        rightButton = newButton(context);
        rightButton.setId(AppResources.Id.titleRightButton);
        rightButton.setVisibility(View.GONE);
        endGroup.addView(rightButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        endButton = newButton(context);
        endButton.setId(AppResources.Id.titleEndButton);
        endButton.setVisibility(View.GONE);
        endGroup.addView(endButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        // Runs last, because it sets colours on the views made above.
        applyTitleStyle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The title keeps clear of the wider group of shown buttons on both sides, so it stays
        // centred; a title too long for that room takes the room each group leaves on its side.
        int start = startGroup.getMeasuredWidth();
        int end = endGroup.getMeasuredWidth();
        int left = Math.max(start, end);
        int right = left;
        // With a width of 1080 px, a start group of 144 and an end group of 288, both sides pad
        // 288 and leave 504 px. A title measuring 600 then falls back to paddings of 144 and 288,
        // which leave 648.
        if (titleView.getPaint().measureText(String.valueOf(titleView.getText())) > getMeasuredWidth() - 2 * left) {
            left = start;
            right = end;
        }
        // The second pass is needed for the title to be measured within its new padding; when the
        // padding is unchanged, the first pass already stands.
        if (titleView.getPaddingLeft() != left || titleView.getPaddingRight() != right) {
            titleView.setPadding(left, 0, right, 0);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private TextView newButton(Context context) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        // At least 48 dp wide, with 12 dp side padding and 4 dp between the icon and the text.
        button.setMinWidth(dp(48));
        button.setPadding(dp(12), 0, dp(12), 0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setCompoundDrawablePadding(dp(4));
        return button;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Counts title clicks that follow each other closely and offers each count to the listener;
     * a listener that handles the count starts the next series from zero.
     */
    private void onTitleClick() {
        long now = SystemClock.elapsedRealtime();
        // With the 600 ms gap, clicks at 0, 400 and 900 ms count 1, 2 and 3; a click at 1600 ms
        // starts again at 1.
        if (now - lastTitleClickTime > BACKDOOR_CLICK_INTERVAL) {
            backdoorClicks = 0;
        }
        lastTitleClickTime = now;
        backdoorClicks++;
        if (backdoorListener != null && backdoorListener.onBackdoorKey(backdoorClicks)) {
            backdoorClicks = 0;
        }
    }

    public void setOnBackdoorListener(BaseFragmentActivity.BackdoorListener listener) {
        backdoorListener = listener;
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    /** Picks the bar colour and text colours from the style flags and applies them at once. */
    public void setTitleBackground(int flags) {
        titleFlags = flags;
        // Drops any drawable so the flag colour shows.
        titleBackgroundDrawable = null;
        applyTitleStyle();
    }

    /** Shows the drawable over the style colour until the next setTitleBackground. */
    public void setTitleBackgroundDrawable(Drawable drawable) {
        titleBackgroundDrawable = drawable;
        // Applied at once, without touching the text colours. null leaves the bar with no
        // background until the next applyTitleStyle paints the style colour.
        barView.setBackground(drawable);
    }

    public void setTitleGravity(int gravity) {
        titleGravity = gravity;
        applyTitleStyle();
    }

    /**
     * Applies the current style flags and gravity again: bar colour, title gravity and the text
     * colour of every button (a colour set through setTitleEndButtonTextColor is reset).
     */
    public void applyTitleStyle() {
        int background;
        // Other bits in flags are ignored; with neither flag set, the light style applies.
        if ((titleFlags & STYLE_TRANSPARENT) != 0) {
            background = Color.TRANSPARENT;
            textColor = COLOR_DARK_TEXT;
        } else if ((titleFlags & STYLE_DARK) != 0) {
            background = COLOR_DARK_BACKGROUND;
            textColor = Color.WHITE;
        } else {
            background = COLOR_LIGHT_BACKGROUND;
            textColor = COLOR_DARK_TEXT;
        }
        // A background drawable takes the place of the colour, but the text colours still follow
        // the flags.
        if (titleBackgroundDrawable != null) {
            barView.setBackground(titleBackgroundDrawable);
        } else {
            barView.setBackgroundColor(background);
        }
        // Only the exact value 8192 centres the title; any other value puts it at the start,
        // vertically centred.
        titleView.setGravity(titleGravity == TITLE_GRAVITY_CENTER ? Gravity.CENTER
                : Gravity.START | Gravity.CENTER_VERTICAL);
        titleView.setTextColor(textColor);
        startButton.setTextColor(textColor);
        rightButton.setTextColor(textColor);
        endButton.setTextColor(textColor);
        // The arrow takes textColor only when it draws, so it is invalidated to repaint in the new
        // colour. The left button is an image and gets no colour.
        backDrawable.invalidateSelf();
    }

    /**
     * This method and the five after it only call applyTitleStyle; none of them changes text,
     * buttons or listeners.
     */
    public void refresh() {
        applyTitleStyle();
    }

    public void refreshLayout() {
        applyTitleStyle();
    }

    public void updateTitleLayout() {
        applyTitleStyle();
    }

    public void reset() {
        applyTitleStyle();
    }

    public void resetTitle() {
        applyTitleStyle();
    }

    public void refreshTitle() {
        applyTitleStyle();
    }

    // start button

    public void setTitleStartButtonVisibility(int visibility) {
        startButton.setVisibility(visibility);
    }

    public void setTitleStartButtonText(CharSequence text) {
        startButton.setText(text);
    }

    /** null brings back the default back arrow. */
    public void setTitleStartButtonDrawable(Drawable drawable) {
        startButton.setCompoundDrawablesWithIntrinsicBounds(drawable != null ? drawable : backDrawable, null, null, null);
    }

    public void setTitleStartButtonDrawable(int resId) {
        // Resources throws if resId names no drawable.
        setTitleStartButtonDrawable(getResources().getDrawable(resId));
    }

    /** null brings back the default action, going back. */
    public void setTitleStartButtonOnClickListener(View.OnClickListener listener) {
        // Read at click time by the start button's own listener, so it can change while the bar is
        // shown.
        startButtonListener = listener;
    }

    // left button: an image beside the start button, e.g. a spinning progress mark

    public void setTitleLeftButtonVisibility(int visibility) {
        leftButton.setVisibility(visibility);
    }

    public void setTitleLeftButtonDrawable(Drawable drawable, boolean show) {
        leftButton.setImageDrawable(drawable);
        // Passing false leaves the current visibility as it is; it does not hide the button.
        if (show) {
            leftButton.setVisibility(View.VISIBLE);
        }
    }

    /** Spins the left button until stopTitleLeftButtonAnim. */
    public void setTitleLeftButtonAnim(Context context) {
        // One full turn about the image centre per second at even speed, repeated until cleared; a
        // new call replaces a running spin.
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000L);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        leftButton.startAnimation(animation);
    }

    public void stopTitleLeftButtonAnim() {
        // Stops the spin and shows the image unrotated.
        leftButton.clearAnimation();
    }

    // right button: beside the end button

    /** A hidden right button (INVISIBLE too) leaves its room to the title. */
    public void setTitleRightButtonVisibility(int visibility) {
        rightButton.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    public void setTitleRightButtonText(CharSequence text) {
        rightButton.setText(text);
    }

    public void setTitleRightButtonDrawable(Drawable drawable) {
        rightButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setTitleRightButtonOnClickListener(View.OnClickListener listener) {
        // Set straight on the button, so unlike the start button it has no default action.
        rightButton.setOnClickListener(listener);
    }

    // end button

    public void setTitleEndButtonVisibility(int visibility) {
        endButton.setVisibility(visibility);
    }

    public void setTitleEndButtonText(CharSequence text) {
        endButton.setText(text);
    }

    public void setTitleEndButtonTextColor(int color) {
        endButton.setTextColor(color);
    }

    public void setTitleEndButtonDrawable(Drawable drawable) {
        // The icon sits at the start of the text; null removes it.
        endButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setTitleEndButtonDrawable(int resId) {
        setTitleEndButtonDrawable(getResources().getDrawable(resId));
    }

    public void setTitleEndButtonOnClickListener(View.OnClickListener listener) {
        endButton.setOnClickListener(listener);
    }

    /**
     * Left-pointing arrow drawn in the current text colour.
     */
    private class BackDrawable extends Drawable {
        private final int size;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        BackDrawable(int size, int strokeWidth) {
            this.size = size;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // Insetting by the stroke width keeps the round caps inside the bounds.
            float inset = paint.getStrokeWidth();
            path.reset();
            path.moveTo(b.left + b.width() * 0.75f, b.top + inset);
            // At 12 dp and a density of 2, the bounds are 24 × 36 px and the stroke is 4 px, so
            // the points are (18, 4), (6, 18) and (18, 32).
            path.lineTo(b.left + b.width() * 0.25f, b.centerY());
            path.lineTo(b.left + b.width() * 0.75f, b.bottom - inset);
            // Reading the outer textColor here makes the arrow follow the bar style without a
            // setter of its own.
            paint.setColor(textColor);
            canvas.drawPath(path, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            // Half again as tall as it is wide: 12 dp by 18 dp.
            return size * 3 / 2;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
