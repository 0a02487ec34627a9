/*
 * An ImageView that ignores a touch-down landing on a pixel whose color equals a configured
 * transparent color, and that repeatedly calls a listener while held after a long click. The down
 * point is mapped from view to bitmap coordinates to read that pixel. A long click starts a
 * background thread that polls the pressed state and posts messages to a handler, which calls the
 * listener on the thread that created the view.
 */
package com.meizu.router.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.meizu.meijia.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class IrregularButton extends ImageView{
	/**
	 * Read from styled attribute index 0, defaulting to the platform's transparent color; a
	 * touched pixel must equal it exactly to be ignored.
	 */
	private int transparentColor;
	private int viewWidth = -1;
	private int viewHeight = -1;
	private Bitmap bitmap;
	float scaleX;
	float scaleY;
	private long repeatInterval;
	private ButtonHandler handler;
	private static class ButtonHandler extends Handler {
	    /**
	     * Held weakly so that a queued message does not keep the button alive; once the button is
	     * collected, messages are ignored.
	     */
	    private WeakReference<IrregularButton> btn;

	    ButtonHandler(IrregularButton p) {
	        btn = new WeakReference<IrregularButton>(p);
	    }

	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        IrregularButton pb = btn.get();
	        if (pb != null && pb.listener != null) {
	            pb.listener.onRepeat();
	        }
	    }
	}
	private class LongPressRepeater implements Runnable {
        private int pressCount;

        @SuppressWarnings("synthetic-access")
        public void run() {
            // Polls five times per interval and posts on every fifth tick. With the default 500
            // ms, it sleeps 100 ms per tick and fires about every 500 ms until the button stops
            // being pressed.
            while (isPressed()) {
                pressCount += 1;
                if (pressCount % 5 == 0) {
                    handler.sendEmptyMessage(1);
                }
                SystemClock.sleep(repeatInterval / 5L);
            }
        }
    }
	private LongClickRepeatListener listener;
	public IrregularButton(Context context) {
		this(context, null);
	}
	
	public IrregularButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public IrregularButton(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.IrregularButton);
		transparentColor = a.getColor(0, getResources().getColor(android.R.color.transparent));
		a.recycle();
		setupListeners();
	}
	
	private void setupListeners() {
		handler = new ButtonHandler(this);
        // Each long click starts a new repeater thread, and returning true marks the long click as
        // consumed.
        this.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                (new Thread(new LongPressRepeater())).start();
                return true;
            }
        });
    }
	
	public void setRepeatListener(LongClickRepeatListener listener, long interval) {
        this.listener = listener;
        repeatInterval = interval;
    }
	
	public void setLongClickRepeatListener(LongClickRepeatListener listener) {
        setRepeatListener(listener, 500L);
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result=false;
		int action = event.getAction();
		if(action == MotionEvent.ACTION_DOWN){
			// The bitmap and scale are worked out on the first down that finds an image and kept for
			// later touches.
			if(bitmap==null||viewWidth==-1||viewHeight==-1){
				Drawable drawable = this.getDrawable();
				if (drawable instanceof BitmapDrawable) {
					bitmap = ((BitmapDrawable) drawable).getBitmap();
				}else if (drawable instanceof StateListDrawable){
					StateListDrawable stateListDrawable = (StateListDrawable)drawable;
					try {
						// getStateCount and getStateDrawable are called by reflection. With more
						// than one state, the bitmap of the currently shown state is used;
						// otherwise the first state's bitmap is used. Any failure, including a
						// state that is not a BitmapDrawable, is printed and leaves bitmap null.
						Method method = StateListDrawable.class.getMethod("getStateCount");
						Integer stateCount = (Integer) method.invoke(stateListDrawable);
						if(stateCount>1){
							bitmap = ((BitmapDrawable)stateListDrawable.getCurrent()).getBitmap();
						}else{
							Method m = StateListDrawable.class.getMethod("getStateDrawable", int.class);
							Drawable d =  (Drawable) m.invoke(stateListDrawable, 0);
							bitmap = ((BitmapDrawable)d).getBitmap();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				viewWidth = this.getWidth();
				viewHeight = this.getHeight();
				if (bitmap != null) {
					// The scale is view size over bitmap size: a 200 px wide view showing a 100 px
					// bitmap gives 2, so a touch at x = 150 reads bitmap column 75.
					scaleX = (float)viewWidth/(float)bitmap.getWidth();
					scaleY = (float)viewHeight/(float)bitmap.getHeight();
				}
			}
			float eventX = event.getX();
			float eventY = event.getY();
			int px = (int)(eventX/scaleX);
			int py = (int)(eventY/scaleY);
			// Returning false on the down also leaves the rest of that gesture unhandled by this
			// view.
			if(bitmap==null||px < 0 ||py < 0 || px >= bitmap.getWidth() || py >= bitmap.getHeight())
				return false;
			int touchColor = bitmap.getPixel(px, py);
			if (touchColor == transparentColor){
				result = false;
			}else{
				result = super.onTouchEvent(event);
			}
		}else{
			// Only the down is filtered; moves and the up go straight to ImageView.
			result=super.onTouchEvent(event);
		}
		return result;
	}
	
	public interface LongClickRepeatListener {
        public void onRepeat();
    }

}
