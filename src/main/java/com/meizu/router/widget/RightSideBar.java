/*
 * A vertical strip of 28 index labels, an arrow, A to Z and #, drawn in equal slots. Each touch
 * maps its y position to a slot; when the slot changes, the listener gets that label and an
 * optional dialog TextView shows it, and lifting the finger clears the background and hides the
 * dialog.
 */
package com.meizu.router.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.meizu.meijia.R;

/**
 * 右侧选择控制列表
 */
public class RightSideBar extends View {
	private OnTouchingLetterChangedListener touchListener;

    public static String[] sideBarLetters = new String[] { "↑", "A", "B", "C",
            "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
    private int selectedIndex = -1;
    private Paint paint = new Paint();
    
    private TextView dialogText;
    
    public RightSideBar(Context context) {
    	super(context);
    }

    public RightSideBar(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }

    public RightSideBar(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
    	final int action = event.getAction();
		final float y = event.getY();
		final int oldSelectedIndex = selectedIndex;
		final OnTouchingLetterChangedListener listener = touchListener;
		// The y position scales to a slot: with height 560 and 28 labels, y = 100 gives 100 / 560
		// × 28 = 5, which is "E".
		final int selectedIndex = (int) (y / getHeight() * sideBarLetters.length);
		switch (action) {
		// Every action except ACTION_UP lands here, so down and move both set the bar background
		// and may select a label.
		default:
			setBackgroundResource(R.drawable.bg_rightsidebar);
			this.selectedIndex = -1;
			if (oldSelectedIndex != selectedIndex) {
				// Indices outside 0 to 27, such as 28 from a touch at the bottom edge, are
				// ignored.
				if (selectedIndex >= 0 && selectedIndex < sideBarLetters.length) {
					if (listener != null)
						listener.onTouchingLetterChanged(sideBarLetters[selectedIndex]);
					if (dialogText != null) {
						dialogText.setText(sideBarLetters[selectedIndex]);
						dialogText.setVisibility(View.VISIBLE);
					}
					this.selectedIndex = selectedIndex;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			setBackgroundDrawable(new ColorDrawable(0x00000000));
			invalidate();
			if (dialogText != null)
				dialogText.setVisibility(View.INVISIBLE);
			break;
		}
		// Consumes every event so the bar keeps receiving the rest of the gesture.
		return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	final int height = getHeight();// 获取对应高度
        final int width = getWidth();// 获取对应宽度
        // Integer division: a 560 px bar gives 20 px per slot, and any remainder is left blank at
        // the bottom.
        final int singleHeight = height / sideBarLetters.length;// 获取每一个字母的高度

        for (int i = 0; i < sideBarLetters.length; i++) {
            paint.setColor(Color.parseColor("#63a8eb"));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            // 30 px, or less where the bar is too short for 30 px a letter.
            paint.setTextSize(Math.min(30, singleHeight));
            float xPos = width / 2 - paint.measureText(sideBarLetters[i]) / 2;
            // The baseline sits at the bottom of slot i, so label 0 is drawn at y = 20 in a 20 px
            // slot.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(sideBarLetters[i], xPos, yPos, paint);
            // The reset clears color, typeface and size, which is why they are set again at the
            // top of each pass.
            paint.reset();// 重置画笔
        }
    }
    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		touchListener = listener;
	}

	public void setmTextDialog(TextView textView) {
		dialogText = textView;
	}
	public static interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

}
