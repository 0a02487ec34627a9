/*
 * A circular progress ring that draws a background circle, a colored progress arc and optional
 * text in the middle. Colors, widths, text size, maximum, text flags and draw style come from
 * styled attributes. onDraw shows either a whole percentage or, when percent mode is off and a
 * total size is known, size text, then draws the arc as an open stroke (style 0) or a filled wedge
 * (style 1). setProgress clamps and requests a redraw from any thread.
 */
package com.meizu.router.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.meijia.R;

/**
 * 圆形滚动条
 */
public class RoundProgressBar extends View {
	private Paint paint;
	private int roundColor;						// 圆环的颜色
	private float roundWidth;					// 圆环的宽度
	private int progressColor;					// 圆环进度的颜色
	private float strokeOffset;					// 圆环宽度的偏移量
	private int textColor;  					// 中间的进度百分比的字符串的颜色
	private float textSize;							// 中间的进度百分比的字符串的字体
	private int max = 100;							// 进度的最大值
	private int progress;							// 当前进度  
	private boolean showText;						// 是否显示中间的进度
	private boolean showPercent;					// 是否显示百分比
	private final RectF arcRect = new RectF(); 		// 圆形的外接矩形
	private int drawStyle;							//绘图类型
	private long totalSize;      					//下载文件的总大小
	private long downloadedSize;					//已下载多少
	private Context context;

	
	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context =context;
		showPercent = true;							
		paint = new Paint(); //获取画笔
		// Attributes are read by index into the RoundProgressBar styleable array, so the indices
		// follow its declared order; the second argument of each call is the value used when the
		// attribute is absent.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(0, -65536);//圆环颜色
		progressColor = a.getColor(1, 0xFF00FF00); //进度颜色
		textColor = a.getColor(4, -1);  // 进度文字颜色
		textSize = a.getDimension(5, 15.0F); //进度文字大小
		roundWidth = a.getDimension(2, 5.0F);  //圆环宽度
		strokeOffset = a.getDimension(3, 0.0F);  
		max = a.getInteger(6, 100);   //最大进度值
		showText = a.getBoolean(7, true); //进度文字是否显示
		showPercent = a.getBoolean(8, true);
		drawStyle = a.getInt(9, 0); //绘图类型(空心和实心)
		a.recycle();
	}

	public int getTextColor() {
		return textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public synchronized int getmMax() {
		return max;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both center coordinates come from the width, and the radius keeps the stroke inside it:
		// width 200 and ring width 10 give center 100 and radius 95.
		int centerY = getWidth() / 2;
		int radius = (int) (centerY - roundWidth / 2.0F);

		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE); //外层空心圆
		paint.setStrokeWidth(roundWidth);
		paint.setAntiAlias(true);
		canvas.drawCircle(centerY, centerY, radius, paint);
		paint.setStrokeWidth(0.0F);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);

		if (showPercent) {
			// Progress 37 of max 200 gives (int) 18.5 = 18%, and a 0% result draws no text.
			int percent = (int) ((progress / (float) max) * 100.0F);
			float textWidth = paint.measureText(percent + "%");
			if (showText && percent != 0 && drawStyle == 0)
				canvas.drawText(percent + "%", centerY - textWidth / 2.0F, centerY + textSize / 2.0F, paint);
		}else if(totalSize != 0){
		  	paint.setTextSize(textSize);
            String surplusSizeString = Formatter.formatShortFileSize(context,(totalSize-downloadedSize));
            float width = paint.measureText(String.format(context.getResources().getString(R.string.surplus_size), surplusSizeString));
			if (showText && !TextUtils.isEmpty(surplusSizeString) && drawStyle == 0)
				canvas.drawText(String.format(context.getResources().getString(R.string.surplus_size), surplusSizeString), centerY - width / 2.0F, centerY + textSize / 3.0F, paint);
		    paint.setTextSize(textSize*0.7f);
			paint.setColor(textColor);
		    String sizeString = Formatter.formatShortFileSize(context,totalSize);
		    float width1 = paint.measureText(String.format(context.getResources().getString(R.string.surplus_size), sizeString));
			if (showText && !TextUtils.isEmpty(surplusSizeString) && drawStyle == 0)
				canvas.drawText(String.format(context.getResources().getString(R.string.surplus_size), sizeString), centerY - width1 / 2.0F, centerY + textSize *1.2f, paint);
		}

		// The arc is drawn strokeOffset wider than the ring, and its rectangle is inset by half
		// that offset on each side.
		paint.setStrokeWidth(roundWidth + strokeOffset);
		paint.setColor(progressColor);
		arcRect.set(centerY - radius + strokeOffset / 2.0F, centerY - radius + strokeOffset / 2.0F, centerY + radius
				- strokeOffset / 2.0F, centerY + radius - strokeOffset / 2.0F);

		switch (drawStyle) {
		case 0: //空心
			paint.setStyle(Paint.Style.STROKE); 
			// The sweep uses integer math: 37 × 360 / 200 = 66 degrees; it starts at 3 o'clock in
			// percent mode and at 6 o'clock otherwise, and max 0 gives no sweep.
			canvas.drawArc(arcRect, showPercent ? 0.0F : 90.0F, max == 0 ? 0 : progress * 360 / max, false, paint);//当前进度
			break;
		case 1: //实心
			// Fills a wedge through the center; draw styles other than 0 and 1 draw no arc.
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (progress != 0 && max != 0)
				canvas.drawArc(arcRect, 0.0F, progress * 360 / max, true, paint);
			break;
		}
	}
	
	/**
	 * Negative values throw, values above max are clamped to max, and postInvalidate lets this be
	 * called from a worker thread.
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}

	}
	public void setTextColor(int color) {
		textColor = color;
	}

	public void setTextSize(float size) {
		textSize = size;
	}

	/**
	 * The new max takes effect at the next draw; setProgress then clamps against it.
	 */
	public synchronized void setmMax(int maxProgress) {
		if (maxProgress < 0)
			throw new IllegalArgumentException("max not less than 0");
		max = maxProgress;
	}
}
