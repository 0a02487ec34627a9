/*
 * Draws a round gauge: a ring, tick marks, number labels, a pointer and a centre reading, all
 * placed around the view's centre on a clockwise arc from startAngle to startAngle + sweepAngle.
 * setDialFormat must supply the scale first, because onDraw draws nothing while dialNumbers is
 * null. Values map to angles piecewise linearly, and each pair of neighbouring scale numbers gets
 * an equal share of the sweep. setCurrentNumber jumps the pointer when no animation is running.
 * setAnimateCurrentNumber instead sets a target that runAnimation moves toward under lock; that
 * loop sleeps 16 ms per tick and redraws with postInvalidate, so it can run off the UI thread.
 */
package com.meizu.router.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

public class DialView extends View {
	
	/**
	 * Display density, used to scale stroke widths and text sizes to pixels.
	 */
	private float density;
	
	private Paint paint = new Paint();
	
	/**
	 * Holds the smaller of the view's width and height. onDraw moves the origin by half of this
	 * value, and every drawn size is a fraction of it below 0.5.
	 */
	private int radius;
	
	// 刻度盘表盘, 顺时针方向由小增大
	private int[] dialNumbers;
	
	// 表盘显示读数字符串
	private String currentText;
	
	// 刻度盘单位字符串
	private String dialUnit;
	
	// 当前指针指向的角度, 单位: 度
	private int currentAngle;
	
	// 刻度盘初始角度(钟表指针位置角度), 单位: 度
	private int startAngle;
	
	// 刻度盘指针扫过角度, 单位: 度
	private int sweepAngle;
	
	//钟表指针
	private Path pointerPath = new Path();
	
	// 钟表刻度
	private RectF tickRect = new RectF();
	
	/**
	 * Keeps the animation loop going. setAnimateCurrentNumber acts only while it is set, and
	 * setCurrentNumber acts only while it is clear.
	 */
	private boolean animRunning;
	
	/**
	 * True while the pointer still has to travel to targetAngle. While it is false, the loop only
	 * sleeps.
	 */
	private boolean animMoving;
	
	/**
	 * When set, the loop ends as soon as the pointer reaches its target instead of idling.
	 */
	private boolean stopWhenIdle;
	
	// 每次动画指针拨动距离
	private int animStep;
	
	// 动画目标角度
	private int targetAngle;
	
	/**
	 * Set when a new target arrives, so the loop recomputes animStep once from the new distance.
	 */
	private boolean stepPending;
	
	/**
	 * Guards targetAngle, stepPending, animMoving and the stepping of currentAngle between callers
	 * of setAnimateCurrentNumber and the loop.
	 */
	private Object lock = new Object();
	
	public DialView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Converts an angle back into a scale value. Each segment spans sweepAngle / (n - 1) whole
	 * degrees. With the default 135/270 range and numbers {0, 10, 20, 30}, steps is 90. Angle 180
	 * then gives steped 45, integ 0 and remain 45, so the result is 0 + 45/90 * 10 = 5. Angles in
	 * or past the last segment return the last number.
	 */
	private float angleToNumber(int angle) {
		int steps = sweepAngle / (dialNumbers.length - 1);
		int steped = angle - startAngle;
		int integ = steped / steps;
		int remain = steped % steps;
		float result;
		if (integ >= dialNumbers.length - 1) {
			result = dialNumbers[dialNumbers.length - 1];
		} else {
			float left = dialNumbers[integ];
			result = left + (float) remain / (float) steps * (dialNumbers[integ + 1] - dialNumbers[integ]);
		}
		return result;
	}

	/**
	 * Finds the half-open segment that holds the number, then interpolates inside it. With {0, 10,
	 * 20, 30} and the default range, 15 stops at index 2 and maps to 135 + 90 + 5/10 * 90 = 270.
	 * The last value, 30, matches no segment, so index reaches the length and the end angle 405 is
	 * returned.
	 */
	private int numberToAngle(float number) {
		int steps = sweepAngle / (dialNumbers.length - 1);
		int index = 1;
		while (index < dialNumbers.length && 
				!(number >= dialNumbers[index - 1] && number < dialNumbers[index])) {
			index++;
		}
		int result;
		if (index == dialNumbers.length) {
			result = startAngle + sweepAngle;
		} else {
			float integ = startAngle + (index - 1) * steps;
			float remain = number - dialNumbers[index - 1];
			result = (int) (integ + remain / (dialNumbers[index] - dialNumbers[index - 1]) * steps);
		}
		return result;
	}
	
	/**
	 * Because canvas y points down, angles grow clockwise on screen. The result is an offset from
	 * the dial centre that onDraw sets as the origin.
	 */
	private int polarX(int angle, float radius) {
		return (int) (radius * Math.cos(Math.PI * angle / 180.0));
	}

	private int polarY(int angle, float radius) {
		return (int) (radius * Math.sin(Math.PI * angle / 180.0));
	}
	
	/**
	 * The default start of 135 and sweep of 270 leave a 90-degree gap centred at the bottom, which
	 * is 90 degrees in canvas terms.
	 */
	private void init() {
		this.density = this.getResources().getDisplayMetrics().density;
		// 设置表盘默认角度
		this.setAngleRange(135, 270);
		
	}
	
	/**
	 * On each new target the step becomes 1 + distance / 30 degrees, so a 90-degree move advances
	 * 4 degrees per 16 ms tick and arrives in about 23 ticks. Any overshoot is clamped to the
	 * target. When the pointer arrives, the loop either idles or, with stopWhenIdle, redraws and
	 * returns.
	 */
	protected void runAnimation() {
		while (animRunning) {
			if (animMoving) {
				synchronized (lock) {
					if (stepPending) {
						int diff = Math.abs(targetAngle - currentAngle);
						animStep = (int) (1 + diff / 30f);
						stepPending = false;
					}
					if (currentAngle < targetAngle) {
						currentAngle += animStep;
						if (currentAngle > targetAngle) {
							currentAngle = targetAngle;
						}
					} else if (currentAngle > targetAngle){
						currentAngle -= animStep;
						if (currentAngle < targetAngle) {
							currentAngle = targetAngle;
						}
					} else {
						animMoving = false;
						if (stopWhenIdle) {
							animRunning = false;
							postInvalidate();
							return;
						}
					}
				}
				postInvalidate();
			}
			// Returning through stopWhenIdle skips the lines below. The reading is rounded to one
			// decimal here only when animRunning is cleared elsewhere; for example 5.26 becomes 53
			// / 10 = 5.3.
			if (animRunning) {
				try {
					Thread.sleep(16);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
		}
		// 更新当前表盘显示字符串, 取一位小数
		currentText = String.valueOf((float) Math.round(angleToNumber(currentAngle) * 10) / 10);
		postInvalidate();
	}
	
	// angleStart: 刻度尺起始刻度的在钟表指针坐标系中的起始位置，一般为135，即左下方45度位置
	// angleSweep: 刻度尺占用角度，一般为270度
	public void setAngleRange(int angleStart, int angleSweep) {
		// Resets both the current and the target angle to the start, so the pointer rests at the
		// lowest value with no animation pending.
		this.startAngle = angleStart;
		this.sweepAngle = angleSweep;
		
		// 当前指针角度
		this.currentAngle = this.startAngle;
		this.targetAngle = this.currentAngle;
	}

	/**
	 * Draws the ring, the scale arc, and 2n - 1 ticks, each rotated half a segment from the
	 * previous one. Even steps draw long ticks at scale numbers and odd steps draw short ticks
	 * between them. With 4 numbers and a sweep of 270, 7 ticks sit 45 degrees apart. save and
	 * restore undo the rotations before the labels are drawn.
	 */
	protected void drawTicks(Canvas canvas) {
		canvas.save();
		float w = 5f * density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(w);
		canvas.drawCircle(0f, 0f, 0.45f * radius, paint);
		float dr = 0.4f * radius;
		canvas.drawArc(new RectF(-dr, -dr, dr, dr), startAngle, sweepAngle, false, paint);
		paint.setStyle(Paint.Style.FILL);
		float degrees = (float) sweepAngle / (dialNumbers.length - 1) / 2;
		float left = 0.4f * radius - 1f * w / 2;
		float md = 0.42f * radius;
		float bd = 0.43f * radius;
		canvas.rotate(startAngle);
		for (int i = 0; i < dialNumbers.length * 2 - 1; i++) {
			if (i % 2 == 0) {
				tickRect.set(left, -w / 2, bd, w / 2);
			} else {
				tickRect.set(left, -w / 2, md, w / 2);
			}
			canvas.drawRoundRect(tickRect, 0.4f * w, 0.4f * w, paint);
			canvas.rotate(degrees);
		}
		canvas.restore();
	}

	/**
	 * The pointer is a thin triangle along the positive x axis, from 0.04 to 0.3 of radius.
	 * drawPointer aims it by rotating the canvas, so the path does not depend on the value.
	 */
	protected void buildPointer(int w, int h) {
		this.radius = Math.min(w, h);
		// 指针路径
		pointerPath.reset();
		pointerPath.moveTo(0.3f * radius, 0f);
		pointerPath.lineTo((float) 0.04 * radius, (float) 0.02 * radius);
		pointerPath.lineTo((float) 0.04 * radius, (float) -0.02 * radius);
		pointerPath.lineTo(0.3f * radius, 0f);
	}

	/**
	 * Each label sits at the angle of its own value. Shifting it down by 0.4 of the text size
	 * brings the baseline-drawn text near that point.
	 */
	protected void drawLabels(Canvas canvas) {
		float textRadius = 0.34f * radius;
		float textSize = 20 * density;
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < dialNumbers.length; i++) {
			int angle = numberToAngle(dialNumbers[i]);
			canvas.drawText(String.valueOf(dialNumbers[i]), 
							polarX(angle, textRadius),
							polarY(angle, textRadius) + textSize * 0.4f, 
							paint);
		}
	}

	protected void drawPointer(Canvas canvas) {
		canvas.save();
		canvas.rotate(currentAngle);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(pointerPath, paint);
		canvas.drawCircle(0f, 0f, 0.05f * radius, paint);
		canvas.restore();
	}

	/**
	 * The reading is drawn below the centre at 2.5 text sizes, and the unit at 3.5 text sizes in a
	 * font 0.8 as large.
	 */
	protected void drawCenterText(Canvas canvas) {
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		
		float textSize = 30 * density;
		paint.setTextSize(textSize);
		canvas.drawText(currentText, 0f, 2.5f * textSize, paint);
		paint.setTextSize(0.8f * textSize);
		canvas.drawText(dialUnit, 0.f, 3.5f * textSize, paint);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (dialNumbers != null) {
			//平移坐标系，原点到View中心
			canvas.translate(radius / 2, radius / 2);
			
			// 绘制刻度盘
			drawTicks(canvas);
			
			// 表盘标注文字
			drawLabels(canvas);
			
			// 表盘指针
			drawPointer(canvas);
			
			// 中央显示文字
			drawCenterText(canvas);
		}
	}
	
	/**
	 * Width and height are 0 before the first layout, so radius and the pointer path are built
	 * only once an earlier layout has given a size. Until then radius stays 0, and every drawn
	 * size is 0.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getWidth();
		int height = getHeight();
		if (width != 0 && height != 0) {
			buildPointer(width, height);
		}
	}
	
	/**
	 * Clamps the value into the scale range. Only when the target angle changes does it show the
	 * new value as text at once and hand the target to the loop; the pointer then catches up over
	 * the following ticks.
	 */
	public void setAnimateCurrentNumber(float value) {
		if (!animRunning || dialNumbers == null) {
			return;
		}
		if (value < dialNumbers[0]) {
			value = (float) dialNumbers[0];
		} else if (value > dialNumbers[dialNumbers.length - 1]) {
			value = (float) dialNumbers[dialNumbers.length - 1];
		}
		int destAngle = numberToAngle(value);
		synchronized (lock) {
			if (destAngle != targetAngle) {
				currentText = String.valueOf(value);
				targetAngle = destAngle;
				stepPending = true;
				animMoving = true;
			}
		}
	}
	
	/**
	 * Sets the pointer angle directly. The call is ignored while animRunning is set, leaving the
	 * pointer to the loop.
	 */
	public void setCurrentNumber(float value) {
		if (animRunning || dialNumbers == null) {
			return;
		}
		if (value < dialNumbers[0]) {
			value = (float) dialNumbers[0];
		} else if (value > dialNumbers[dialNumbers.length - 1]) {
			value = (float) dialNumbers[dialNumbers.length - 1];
		}
		currentText = String.valueOf(value);
		currentAngle = numberToAngle(value);
		postInvalidate();
	}
	
	/**
	 * Requires at least two strictly increasing numbers, because the angle math divides by length
	 * - 1 and by each segment's width. The array is copied, so later changes by the caller do not
	 * reach the dial. The text resets to the first number, but the pointer angle stays where it
	 * is.
	 */
	public void setDialFormat(int[] numbers) {
		if (numbers == null || numbers.length < 2) {
			throw new RuntimeException("dial numbers shouldn't be null and has at least 2 items");
		}
		for (int i = 1; i < numbers.length; i++) {
			if (numbers[i - 1] >= numbers[i]) {
				throw new RuntimeException("dial numbers should be increased strictly");
			}
		}
		this.dialNumbers = Arrays.copyOf(numbers, numbers.length);
		currentText = String.valueOf(dialNumbers[0]);
	}
	
	public void setDialUnit(String unit) {
		this.dialUnit = unit;
	}
	
	/**
	 * Wraps runAnimation so the loop can be handed to a thread.
	 */
	private Runnable animationTask = new Runnable() {
		@Override
		public void run() {
			runAnimation();
		}
	};
}
