/*
 * Sizes a SlidingDrawer to fit its handle, a fixed offset and its content. Along the sliding axis,
 * the content gets whatever the parent's size leaves after the handle and the offset.
 */
package com.meizu.router.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

public class DownToUpSlidingDrawer extends SlidingDrawer{

	private boolean vertical;
	private int topOffset;
	
	public DownToUpSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both values are read from the android namespace of the layout XML. An orientation of 1,
		// which is also the default when the attribute is absent, means vertical and any other
		// value means horizontal; a missing topOffset counts as 0.
		int orientation = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation", 1);
		topOffset = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "topOffset", 0);
		vertical = (orientation == 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		View handle = getHandle();
		View content = getContent();
		// The handle is measured first because its size is subtracted from the space offered to
		// the content.
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);

		if (vertical)
		{
			// For example, an 800 px height spec, a 60 px handle and a 20 px offset offer the
			// content 720 px in the parent's mode, so content that takes it all gives 60 + 20 +
			// 720 = 800.
			int height = heightSpecSize - handle.getMeasuredHeight() - this.topOffset;
			content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, heightSpecMode));
			heightSpecSize = handle.getMeasuredHeight() + this.topOffset + content.getMeasuredHeight();
			widthSpecSize = content.getMeasuredWidth();
			// Across the sliding axis the drawer is as wide as the wider of the content and the
			// handle; the horizontal branch mirrors this with width and height swapped.
			if (handle.getMeasuredWidth() > widthSpecSize)
				widthSpecSize = handle.getMeasuredWidth();
		} 
		else 
		{
			int width = widthSpecSize - handle.getMeasuredWidth() - this.topOffset;
			getContent().measure(MeasureSpec.makeMeasureSpec(width, widthSpecMode), heightMeasureSpec);
			widthSpecSize = handle.getMeasuredWidth() + this.topOffset + content.getMeasuredWidth();
			heightSpecSize = content.getMeasuredHeight();
			if (handle.getMeasuredHeight() > heightSpecSize)
				heightSpecSize = handle.getMeasuredHeight();
		}

		setMeasuredDimension(widthSpecSize, heightSpecSize);
	}

}
