/*
 * Shows a circular firmware image centred in the view. Once progress is above zero, it also draws
 * a stroked ring over the image's edge and a label with the percentage below it. The ring starts
 * at 12 o'clock and sweeps clockwise in proportion to progress out of maxProgress. Attributes are
 * read before the paints are built because the stroke width and colour feed initResources.
 */
package com.meizu.router.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.meijia.R;

public class UpdateProgressBar extends View {
	private Bitmap bitmap;
	private Paint arcPaint, bitmapPaint, textPaint;
	private float strokeWidth;
	private float radius, arcRadius;
	private int centerX, centerY;
	private int arcColor;
	private int maxProgress = 100;
	private int progress;

	public UpdateProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
		initResources();
	}

	private void initResources() {
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_firmware_update);
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		radius = bitmap.getWidth() / 2; // 圆形图片的半径
		// Pulls the ring in by half the stroke so the stroke's outer edge meets the image edge. A
		// 200 px wide image with a 10 px stroke gives radius 100 and arcRadius 95, so the stroke
		// covers 90 to 100.
		arcRadius = radius - strokeWidth / 2;
		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		arcPaint.setColor(arcColor);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(strokeWidth);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.parseColor("#D3E6F9"));
		textPaint.setStyle(Paint.Style.FILL);
		// This call runs after setColor and decides the final text colour, opaque white.
		textPaint.setARGB(255, 255, 255, 255);
		// Text size scales with the image; for example, radius 100 gives 20 px text.
		textPaint.setTextSize(radius / 5);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UploadProgressView, 0, 0);
		strokeWidth = a.getDimension(1, 10f);
		arcColor = a.getColor(3, 0xFFD3E6F9);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;
		int left = centerX - bitmap.getWidth() / 2;
		int top = centerY - bitmap.getHeight() / 2;
		canvas.drawBitmap(bitmap, left, top, bitmapPaint);
		if (progress > 0) {
			RectF oval = new RectF();
			oval.left = centerX - arcRadius;
			oval.top = centerY - arcRadius;
			oval.right = centerX - arcRadius + arcRadius * 2;
			oval.bottom = centerY - arcRadius + arcRadius * 2;
			// Example: progress 25 of 100 sweeps 90 degrees, a quarter ring.
			float sweep = 360 * ((float) progress / (float) maxProgress);
			canvas.drawArc(oval, -90f, sweep, false, arcPaint);
			String msg = "升级中... " + progress + " %";
			float measure = textPaint.measureText(msg, 0, msg.length());
			// The label is centred horizontally; its baseline sits below the image bottom by a
			// third of the text width.
			canvas.drawText(msg, centerX - measure / 2, centerY + bitmap.getHeight() / 2 + measure / 3, textPaint);
		}
	}

	/**
	 * 设置进度
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		// postInvalidate requests the redraw through the UI thread, so progress may be set from
		// another thread.
		postInvalidate();
	}
}
