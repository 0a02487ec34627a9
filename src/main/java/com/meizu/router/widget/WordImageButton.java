/*
 * Writes the button's content description as centred white text with a black shadow over its
 * normal image. onMeasure grows the view so the text plus padding fits, and word() turns a null
 * description into an empty string.
 */
package com.meizu.router.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button, for a tap target whose art is a plain placeholder: it writes its
 * android:contentDescription over its image, so the button says what it does.
 */
public class WordImageButton extends ImageButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        // Text size and shadow radius scale with density, so at density 2 the text is 28 px tall.
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The larger of the image's measured size and the text's needed size is kept, and
        // resolveSize then holds it within the parent's measure spec.
        int width = (int) paint.measureText(word()) + getPaddingLeft() + getPaddingRight();
        int height = (int) paint.getFontSpacing() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(getMeasuredWidth(), width), widthMeasureSpec),
                resolveSize(Math.max(getMeasuredHeight(), height), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paint.ascent() is negative, so this centres the text box vertically: a height of 100
        // with ascent -13 and descent 3 gives a baseline at 55.
        canvas.drawText(word(), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }

    private String word() {
        return getContentDescription() == null ? "" : getContentDescription().toString();
    }
}
