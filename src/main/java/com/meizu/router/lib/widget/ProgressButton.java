/*
 * A button that can paint a horizontal progress fill behind its normal content. Two drawables from
 * styled attributes fill the whole button: the "undone" one is drawn in full, then the "done" one
 * is clipped to the progress fraction of the width. Both drawables' minimum sizes raise the
 * suggested minimum size, so either one fits.
 */
package com.meizu.router.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.meizu.router.lib.AppResources;

public class ProgressButton extends Button {
	private boolean showProgress;
	private float progress;
    private Drawable progressDoneDrawable;
    private Drawable progressUndoneDrawable;
	
	public ProgressButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableAttrs.ProgressButton);
		progressDoneDrawable = a.getDrawable(AppResources.StyleableAttrs.ProgressButton_progressDone);
		progressUndoneDrawable = a.getDrawable(AppResources.StyleableAttrs.ProgressButton_progressUndone);
		// The TypedArray is recycled once both drawables have been read.
		a.recycle();
	}
	
	@Override
	public int getSuggestedMinimumHeight() {
		int value = super.getSuggestedMinimumHeight();
		
		// Each drawable that is present can only raise the minimum, never lower it below the
		// button's own.
		if(progressDoneDrawable != null) {
			value = Math.max(value, progressDoneDrawable.getMinimumHeight());
		}
		if(progressUndoneDrawable != null) {
			value = Math.max(value, progressUndoneDrawable.getMinimumHeight());
		}
		
		return value;
	}

	@Override
	protected int getSuggestedMinimumWidth() {
		int value = super.getSuggestedMinimumWidth();
		
		if(progressDoneDrawable != null) {
			value = Math.max(value, progressDoneDrawable.getMinimumWidth());
		}
		if(progressUndoneDrawable != null) {
			value = Math.max(value, progressUndoneDrawable.getMinimumWidth());
		}
		
		return value;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The fill is drawn only when showProgress is on and both drawables are set; otherwise the
		// button draws as usual.
		if(showProgress && progressDoneDrawable != null && progressUndoneDrawable != null) {
		  canvas.save();
		  int width = getWidth();
		  int height = getHeight();
		  progressUndoneDrawable.setBounds(0, 0, width, height);
		  progressDoneDrawable.setBounds(0, 0, width, height);
		  progressUndoneDrawable.draw(canvas);
		  // Only the done drawable is clipped, to progress percent of the width. For example,
		  // progress 40 on a 200-pixel button shows done over the left 80 pixels and undone over
		  // the rest.
		  canvas.clipRect(0f, 0f, width*(progress/100f), height);
		  progressDoneDrawable.draw(canvas);
		  canvas.restore();
		}
		// Called after the fill so the button's own text is painted over it.
		super.onDraw(canvas);
	}

	/**
	 * Does not invalidate, so a new drawable appears on the next redraw.
	 */
	public void setProgressDoneDrawable(Drawable progressDoneDrawable) {
		this.progressDoneDrawable = progressDoneDrawable;
	}

	public void setProgressUndoneDrawable(Drawable progressUndoneDrawable) {
		this.progressUndoneDrawable = progressUndoneDrawable;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
		invalidate();
	}

	/** A percentage, 0 to 100. */
	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

}
