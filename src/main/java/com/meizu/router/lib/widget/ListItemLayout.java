/*
 * Lays out a list row whose start, end, top and bottom slots each take an optional text and image,
 * with an optional checkbox, and paints a horizontal progress bar. The constructor reads the slot
 * values, the progress drawable and its padding from XML attributes into fields. onFinishInflate
 * then builds an ItemViews from the inflated children and pushes each stored value through its
 * setter. Each setter saves its value and, when the slot's view exists, shows it or hides it with
 * GONE for a null image or empty text. Checkable calls go to the checkbox, and onDraw sizes the
 * bar from progress over max.
 */
package com.meizu.router.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.meizu.router.lib.AppResources;

public class ListItemLayout extends FrameLayout implements Checkable {
	private CharSequence startText;
	private CharSequence endText;
	private CharSequence topText;
	private CharSequence bottomText;
	private Drawable startImage;
	private Drawable endImage;
	private Drawable topImage;
	private Drawable bottomImage;
	
	private ItemViews views;
	/**
	 * Each side is -1 when its attribute is absent; onDraw treats a negative left or right as 0,
	 * and a negative top anchors the bar to the bottom edge instead.
	 */
	private final Rect progressPadding;
	private Drawable progressImage;
	/**
	 * The drawn fraction is progress / max; both are raw values with no range checks here.
	 */
	private float progress;
	private float max;
	
	public ListItemLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ListItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray attrsArray = context.obtainStyledAttributes(attrs, AppResources.StyleableAttrs.ListItemAppearance);
		startText = attrsArray.getString(AppResources.StyleableAttrs.ListItemAppearance_mzszTextStart);
		endText = attrsArray.getString(AppResources.StyleableAttrs.ListItemAppearance_mzszTextEnd);
		topText = attrsArray.getString(AppResources.StyleableAttrs.ListItemAppearance_mzszTextTop);
		bottomText = attrsArray.getString(AppResources.StyleableAttrs.ListItemAppearance_mzszTextBottom);
		startImage = attrsArray.getDrawable(AppResources.StyleableAttrs.ListItemAppearance_mzszIconStart);
		endImage = attrsArray.getDrawable(AppResources.StyleableAttrs.ListItemAppearance_mzszIconEnd);
		topImage = attrsArray.getDrawable(AppResources.StyleableAttrs.ListItemAppearance_mzszIconTop);
		bottomImage = attrsArray.getDrawable(AppResources.StyleableAttrs.ListItemAppearance_mzszIconBottom);
		progressImage = attrsArray.getDrawable(AppResources.StyleableAttrs.ListItemAppearance_mzszProgressImage);
		
		// The -1 default marks a side as unset, which onDraw reads as described on
		// progressPadding.
		int progressPaddingLeft = attrsArray.getDimensionPixelSize(AppResources.StyleableAttrs.ListItemAppearance_mzszProgressPaddingLeft, -1);
		int progressPaddingTop = attrsArray.getDimensionPixelSize(AppResources.StyleableAttrs.ListItemAppearance_mzszProgressPaddingTop, -1);
		int progressPaddingRight = attrsArray.getDimensionPixelSize(AppResources.StyleableAttrs.ListItemAppearance_mzszProgressPaddingRight, -1);
		int progressPaddingBottom = attrsArray.getDimensionPixelSize(AppResources.StyleableAttrs.ListItemAppearance_mzszProgressPaddingBottom, -1);
		progressPadding = new Rect(progressPaddingLeft, progressPaddingTop, progressPaddingRight, progressPaddingBottom);
		// Recycle only after every attribute has been read, since the TypedArray must not be used
		// afterwards.
		attrsArray.recycle();
		// A layout skips onDraw unless told otherwise, and onDraw paints the progress bar.
		setWillNotDraw(false);
	}

	@Override
	public boolean isChecked() {
		// A row without a checkbox always reports unchecked.
		if (views.checkBox != null) {
			return views.checkBox.isChecked();
		}
		return false;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With max at or below zero nothing is drawn, which also keeps the division by max below
		// from dividing by zero.
		if (progressImage == null || max <= 0) {
			return;
		}
		
		int left = Math.max(0, progressPadding.left);
		int right = getWidth() - Math.max(0, progressPadding.right);
		int top;
		int bottom;
		// A top padding of 0 or more pins the bar that far below the top, with the drawable's
		// intrinsic height.
		if (progressPadding.top >= 0) {
			top = progressPadding.top;
			bottom = top + progressImage.getIntrinsicHeight();
		} else {
			// Here the bar sits above the bottom edge, inset by the bottom padding or by nothing
			// if that is negative.
			bottom = getHeight() - Math.max(0, progressPadding.bottom);
			top = bottom - progressImage.getIntrinsicHeight();
		}
		// Example: width 200, left and right padding 10, progress 25 of 100 gives bounds from 10
		// to 180 * 25 / 100 + 10 = 55; a negative progress matches neither branch and draws
		// nothing.
		if (progress >= 0 && progress < max) {
			progressImage.setBounds(left, top, (int)((right - left) * progress / max + left), bottom);
			progressImage.draw(canvas);
		} else if (progress >= max) {
			progressImage.setBounds(left, top, right, bottom);
			progressImage.draw(canvas);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children only exist once inflation has finished, so views is first assigned here and the
		// setters need this call to have run.
		views = new ItemViews(this, 0, 0);
		// Replays the attribute values through the setters so each slot's view gets its content
		// and visibility.
		setStartText(startText);
		setStartImage(startImage);
		setEndText(endText);
		setEndImage(endImage);
		setTopText(topText);
		setTopImage(topImage);
		setBottomText(bottomText);
		setBottomImage(bottomImage);
	}

	public void setBottomImage(Drawable bottomImage) {
		this.bottomImage = bottomImage;
		// When the slot has no view the value is only stored.
		if (views.bottomImageView != null) {
			views.bottomImageView.setImageDrawable(bottomImage);
			views.bottomImageView.setVisibility(bottomImage != null ? View.VISIBLE : View.GONE);
		}
	}

	public void setBottomText(CharSequence bottomText) {
		this.bottomText = bottomText;
		if (views.bottomTextView != null) {
			views.bottomTextView.setText(this.bottomText);
			views.bottomTextView.setVisibility(TextUtils.isEmpty(bottomText) ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void setChecked(boolean checked) {
		if (views.checkBox != null) {
			views.checkBox.setChecked(checked);
			// Setting the checked state also makes the checkbox visible.
			views.checkBox.setVisibility(View.VISIBLE);
		}
	}

	public void setDot(boolean isDot) {
		// Only a DotCheckBox supports the dot mode; any other checkbox ignores the call.
		if (views.checkBox != null && views.checkBox instanceof DotCheckBox) {
			((DotCheckBox)views.checkBox).setDot(isDot);
		}
	}
	
	public void setEndImage(Drawable endImage) {
		this.endImage = endImage;
		if (views.endImageView != null) {
			views.endImageView.setImageDrawable(endImage);
			views.endImageView.setVisibility(endImage != null ? View.VISIBLE : View.GONE);
		}
	}

	public void setEndText(CharSequence endText) {
		this.endText = endText;
		if (views.endTextView != null) {
			views.endTextView.setText(endText);
			views.endTextView.setVisibility(TextUtils.isEmpty(endText) ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Only stores the value; it takes effect on the next onDraw.
	 */
	public void setMax(float max) {
		this.max = max;
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		// Requires the inflated row to contain a checkbox, since views.checkBox is dereferenced
		// directly.
		this.views.checkBox.setOnCheckedChangeListener(listener);
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public void setProgressState(int[] stateList) {
		// Requires a progress drawable from the attributes; for a state list drawable the given
		// states select which item is painted.
		this.progressImage.setState(stateList);
	}

	public void setStartImage(Drawable startImage) {
		this.startImage = startImage;
		if (views.startImageView != null) {
			views.startImageView.setImageDrawable(startImage);
			views.startImageView.setVisibility(startImage != null ? View.VISIBLE : View.GONE);
		}
	}

	public void setStartText(CharSequence startText) {
		this.startText = startText;
		if (views.startTextView != null) {
			views.startTextView.setText(startText);
			views.startTextView.setVisibility(TextUtils.isEmpty(startText) ? View.GONE : View.VISIBLE);
		}
	}

	public void setTopImage(Drawable topImage) {
		this.topImage = topImage;
		if (views.topImageView != null) {
			views.topImageView.setImageDrawable(topImage);
			views.topImageView.setVisibility(topImage != null ? View.VISIBLE : View.GONE);
		}
	}

	public void setTopText(CharSequence topText) {
		this.topText = topText;
		if (views.topTextView != null) {
			views.topTextView.setText(topText);
			views.topTextView.setVisibility(TextUtils.isEmpty(topText) ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void toggle() {
		if (views.checkBox != null) {
			views.checkBox.toggle();
			// As with setChecked, toggling reveals the checkbox.
			views.checkBox.setVisibility(View.VISIBLE);
		}
	}
}
