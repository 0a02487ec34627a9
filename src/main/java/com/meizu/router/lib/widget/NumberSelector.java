/*
 * A vertical wheel picker that draws its own rows of numbers or labels and lets the user pick one
 * by dragging or flinging. Layout splits the measured height into one row per wheel slot, and
 * onDraw paints the rows, fading and shrinking them as they move away from the centre. Touch
 * moves, fling steps and snap-back steps all pass through scrollBy, which shifts mSelectorIndices
 * a row at a time and updates the value. When a fling ends, adjustScrollWheel snaps the wheel so a
 * row sits at the centre. Range setters rebuild the index window and the text cache, and decide
 * whether the wheel wraps around.
 */
package com.meizu.router.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.router.lib.AppResources;
import com.meizu.router.lib.net.Log;

import java.text.DecimalFormatSymbols;
import java.util.Formatter;
import java.util.Locale;

public class NumberSelector extends LinearLayout {
	/**
	 * Formats values as at least two digits, so 5 becomes "05". One Formatter writes into a reused
	 * builder, and the Formatter is rebuilt only when the default locale's zero digit changes.
	 */
	private static class TwoDigitFormatter implements NumberFormatter {
		final StringBuilder builder = new StringBuilder();

		char zeroDigit;

		Formatter formatter;

		final Object[] args = new Object[1];

		TwoDigitFormatter() {
			updateLocale(Locale.getDefault());
		}

		private void updateLocale(Locale locale) {
			formatter = createFormatter(locale);
			zeroDigit = getZeroDigit2(locale);
		}

		private static char getZeroDigit2(Locale locale) {
			return new DecimalFormatSymbols(locale).getZeroDigit();
		}

		private Formatter createFormatter(Locale locale) {
			return new Formatter(builder, locale);
		}

		@Override
		public String format(int value) {
			final Locale currentLocale = Locale.getDefault();
			if (zeroDigit != getZeroDigit2(currentLocale)) {
				updateLocale(currentLocale);
			}
			args[0] = value;
			// The builder is shared with the Formatter, so it must be emptied first or the new
			// text would be appended to the previous result.
			builder.delete(0, builder.length());
			formatter.format("%02d", args);
			// Formatter.toString returns the builder's contents as a new String.
			return formatter.toString();
		}
	}

	public static final String TAG = NumberSelector.class.getSimpleName();

	/**
	 * One shared instance is handed out by getTwoDigitFormatter.
	 */
	private static final TwoDigitFormatter DEFAULT_FORMATTER = new TwoDigitFormatter();

	// 滚动状态
	private static final int SCROLL_STATE_IDLE = 0;
	/**
	 * Set once a drag passes the touch slop; while in this state each move event scrolls the
	 * wheel.
	 */
	private static final int SCROLL_STATE_TOUCH_SCROLL = 1;
	/**
	 * Set while mFlingScroller drives the wheel; onFlingFinished moves back to idle.
	 */
	private static final int SCROLL_STATE_FLING = 2;

	/**
	 * 单次滑动的值个数。默认 1。
	 */
	private int mStep;

	/**
	 * 选择框是否可重复。
	 */
	private boolean mWrapSelectorWheel;

	/**
	 * 选择框最小值
	 */
	private int mMinValue;

	/**
	 * 选择框最大值
	 */
	private int mMaxValue;

	/**
	 * 最后选中值，是一个纯数字范围 [MinValue, MaxValue]
	 */
	private int mValue;

	/**
	 * 自定义label 数组。
	 */
	private String[] mDisplayedValues;

	/**
	 * 自定义label数组的format
	 */
	private NumberFormatter mFormatter;

	/**
	 * 最大宽度
	 */
	private int mMaxWidth;

	/**
	 * A value of -1 means no minimum, both here and for the other size limits read in the
	 * constructor.
	 */
	private int mMinHeight;

	/**
	 * 最大高度
	 */
	private int mMaxHeight;

	/**
	 * 最小宽度
	 */
	private int mMinWidth;

	/**
	 * True only when no maximum width was configured; computeMaxWidth then derives mMaxWidth from
	 * the text.
	 */
	private boolean mComputeMaxWidth;

	/**
	 * 值改变时回调
	 */
	private OnValueChangeListener mOnValueChangedListener;

	/**
	 * 选择器滚动状态改变回调
	 */
	private OnScrollListener mOnScrollListener;

	/**
	 * 记录按下事件的Y坐标
	 */
	private float mLastDownEventY;

	/**
	 * 记录按下事件的时间
	 */
	private long mLastDownEventTime;

	/**
	 * 记录最后触摸事件的Y坐标
	 */
	private float mLastMotionY;

	/**
	 * Cleared on each down event; while it is true, onTouchEvent ignores move events.
	 */
	private boolean mIgnoreMoveEvents;

	/**
	 * 滚动状态，默认静止不滚动
	 */
	private int mScrollState;

	/**
	 * 滚动帮助类
	 */
	private final FlingScroller mFlingScroller;

	/**
	 * Runs the short snap scroll started by adjustScrollWheel, using a decelerating interpolator.
	 */
	private final FlingScroller mAdjustScroller;

	/**
	 * 选择框中显示的条目个数
	 */
	private final int wheelItemCount;

	/**
	 * 获取<code>wheelItemCount</code> count
	 * 
	 * @return wheel item count
	 * */
	public final int getElectorWheeItemCount() {
		return wheelItemCount;
	}
	/**
	 * 最小滑动速度
	 */
	private int mMinimumFlingVelocity;

	/**
	 * 最大滑动速度
	 */
	private int mMaximumFlingVelocity;

	/**
	 * 滑动速度跟踪
	 */
	private VelocityTracker mVelocityTracker;

	/**
	 * 记录上一次滚动帮助类滚动到的位置。
	 */
	private int mPreviousScrollerY;

	/**
	 * 选择框中每条线的高度
	 */
	private int mItemHeight;

	/**
	 * 选择框中每条线的高度的中间量。
	 */
	private int mHalfItemHeight;

	/**
	 * top和bottom选择线的位置
	 */
	private int mTopSelectionDividerTop;
	private int mBottomSelectionDividerBottom;

	// 两条选择线之间的距离
	private int mSelectionDividersDistance;

	/**
	 * 触摸检测距离，如果滚动距离在此距离内，那么认为是点击事件
	 */
	private int mTouchSlop;

	/**
	 * 选择器中间位置
	 */
	private int mCenterY;
	/**
	 * Maps a value to its display text. It is cleared whenever the index window is rebuilt, and
	 * out-of-range values map to "".
	 */
	private final SparseArray<String> mSelectorIndexToStringCache = new SparseArray<String>();

	/**
	 * 标准大小， 未滚动时Y坐标
	 */
	private int mInitialScrollOffset = Integer.MIN_VALUE;

	/**
	 * 当前Y坐标
	 */
	private int mCurrentScrollOffset;

	/**
	 * 实际显示字符宽度
	 */
	private float mMaxWidthSpan = 102f;

	/**
	 * Always true here, so the measure, layout and draw paths of this class replace the
	 * LinearLayout ones.
	 */
	private final boolean mCustomDraw;

	// 选择数据group中的实际索引
	private final int[] mSelectorIndices;

	// 选择框中间位置的索引
	private final int mSelectorMiddleIndex;
	private final Drawable mSelectionDivider;
	// 标准布局时选择线的高度
	private final int mSelectionDividerHeight;

	private final Paint mPaint;

	/**
	 * 显示文字的文字最小大小
	 */
	private float mMinTextSize = 42f;

	/**
	 * 当前选中字体大小
	 */
	private int mSelectTextSize;

	/**
	 * 计算过的字体
	 */
	private float mAdjustedTextSize;

	private float mTextScaleFactor = 1f;

	private final int mSolidColor;

	/**
	 * Reused in onDraw to measure text bounds without allocating a Rect for every row.
	 */
	private Rect mTempRect = new Rect();

	@Override
	public int getSolidColor() {
		return mSolidColor;
	}

	private int mCenterColor, mEdgeColor;

	public NumberSelector(Context context) {
		this(context, null);
	}

	public NumberSelector(Context context, AttributeSet attrs) {
		this(context, attrs, AppResources.Attrs.numberPickerStyle);
	}

	/**
	 * Reads styled attributes with defaults: a 50 px selected text size, five wheel rows, a 2 dp
	 * divider and 48 dp between dividers. It fails if a configured minimum exceeds the matching
	 * maximum. The index array is sized to the row count, and the middle slot is count / 2, so
	 * five rows give slot 2.
	 */
	public NumberSelector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs,
				AppResources.StyleableAttrs.NumberSelector, defStyle, 0);

		mStep = 1;

		mCustomDraw = true;
		mSolidColor = array.getColor(
				AppResources.StyleableAttrs.NumberSelector_numberSolidColor, 0);
		mSelectTextSize = array.getDimensionPixelSize(
				AppResources.StyleableAttrs.NumberSelector_numberSelectTextSize, 50);// 字体大小默认50
		wheelItemCount = array.getInteger(
				AppResources.StyleableAttrs.NumberSelector_numberSelectorWheelItemCount, 5);// 默认5个
		mSelectorIndices = new int[wheelItemCount];// 循环选择容器
		mSelectorMiddleIndex = wheelItemCount / 2;// 中间位置
		mSelectionDivider = array
				.getDrawable(AppResources.StyleableAttrs.NumberSelector_numberSelectionDivider);// Selection Divider

		int defSelectionThickness = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
						.getDisplayMetrics());
		mSelectionDividerHeight = array
				.getDimensionPixelSize(
						AppResources.StyleableAttrs.NumberSelector_numberSelectionDividerHeight,
						defSelectionThickness);

		int defSelectionPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 48,
				getResources().getDisplayMetrics());
		mSelectionDividersDistance = array
				.getDimensionPixelSize(
						AppResources.StyleableAttrs.NumberSelector_numberSelectionDividersDistance,
						defSelectionPadding);

		mMinHeight = array.getDimensionPixelSize(
				AppResources.StyleableAttrs.NumberSelector_numberInternalMinHeight,
				-1);
		mMaxHeight = array.getDimensionPixelSize(
				AppResources.StyleableAttrs.NumberSelector_numberInternalMaxHeight,
				-1);
		if (mMinHeight != -1 && mMaxHeight != -1 && mMinHeight > mMaxHeight) {
			throw new IllegalArgumentException("minHeight > maxHeight");
		}

		mMinWidth = array
				.getDimensionPixelSize(
						AppResources.StyleableAttrs.NumberSelector_numberInternalMinWidth,
						-1);
		mMaxWidth = array
				.getDimensionPixelSize(
						AppResources.StyleableAttrs.NumberSelector_numberInternalMaxWidth,
						-1);

		if (mMinWidth != -1 && mMaxWidth != -1 && mMinWidth > mMaxWidth) {
			throw new IllegalArgumentException("minWidth > maxWidth");
		}

		// 如果没有指定最大宽度，需要计算数字的最大宽度。
		mComputeMaxWidth = (mMaxWidth == -1);
		mCenterColor = array.getColor(AppResources.StyleableAttrs.NumberSelector_number_center_color,
				getResources().getColor(AppResources.Colors.text_center_color));
		mEdgeColor = array.getColor(AppResources.StyleableAttrs.NumberSelector_number_edge_color,
				getResources().getColor(AppResources.Colors.text_edge_color));
		array.recycle();

		setWillNotDraw(!mCustomDraw);

		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinimumFlingVelocity = vc.getScaledMinimumFlingVelocity();
		// Flings use only half of the platform's maximum velocity.
		mMaximumFlingVelocity = vc.getScaledMaximumFlingVelocity() / 2;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStrokeCap(Paint.Cap.BUTT);
		mPaint = paint;

		// Drives flings; computeScroll reads it before the adjust scroller.
		mFlingScroller = new FlingScroller(getContext(), null, true);

		mAdjustScroller = new FlingScroller(getContext(),
				new DecelerateInterpolator(2.5f));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
				setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
			}
		}
	}

	/**
	 * Caps a measure spec at maxSize, where -1 leaves it unchanged. For example, AT_MOST 500 with
	 * a max of 300 becomes EXACTLY 300, UNSPECIFIED becomes EXACTLY 300, and EXACTLY is kept as
	 * is.
	 */
	private int adjustMeasureSpec(int measureSpec, int maxSize) {
		if (maxSize == -1) {
			return measureSpec;
		}

		int size = MeasureSpec.getSize(measureSpec);
		int mode = MeasureSpec.getMode(measureSpec);

		switch (mode) {
		case MeasureSpec.EXACTLY:
			return measureSpec;

		case MeasureSpec.AT_MOST:
			return MeasureSpec.makeMeasureSpec(Math.min(size, maxSize),
					MeasureSpec.EXACTLY);

		case MeasureSpec.UNSPECIFIED:
			return MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.EXACTLY);

		default:
			throw new IllegalArgumentException("Unknown measure mode: " + mode);
		}
	}

	/**
	 * Returns size for UNSPECIFIED and the spec size for EXACTLY. For AT_MOST it keeps size unless
	 * the spec is smaller, and then returns the spec size with MEASURED_STATE_TOO_SMALL set. It
	 * also ORs in the state bits of the child.
	 */
	public static int resolveSizeAndState(int size, int measureSpec,
			int childMeasuredState) {
		int result = size;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		switch (specMode) {
		case MeasureSpec.UNSPECIFIED:
			result = size;
			break;
		case MeasureSpec.AT_MOST:
			if (specSize < size) {
				result = specSize | View.MEASURED_STATE_TOO_SMALL;
			}
			break;
		case MeasureSpec.EXACTLY:
			result = specSize;
			break;
		}
		return result | (childMeasuredState & View.MEASURED_STATE_MASK);
	}

	/**
	 * Without labels, the width is the widest of the ten digits times the digit count of
	 * mMaxValue, so a max of 59 gives two widths of the widest digit. With labels, the widest
	 * label wins. The result is never below mMinWidth.
	 */
	private void computeMaxWidth() {
		if (!mComputeMaxWidth) {
			return;
		}
		int maxTextWidth = 0;
		if (mDisplayedValues == null) {
			float maxDigitWidth = 0;
			for (int i = 0; i <= 9; i++) {
				final float digitWidth = mPaint.measureText(formatNumber(i));
				if (digitWidth > maxDigitWidth) {
					maxDigitWidth = digitWidth;
				}
			}
			int numberOfDigits = 0;
			int current = mMaxValue;
			// A max of 0 gives zero digits, so the width then comes from mMinWidth.
			while (current > 0) {
				numberOfDigits++;
				current = current / 10;
			}
			maxTextWidth = (int) (numberOfDigits * maxDigitWidth);
		} else {
			final int valueCount = mDisplayedValues.length;
			for (int i = 0; i < valueCount; i++) {
				final float textWidth = mPaint.measureText(mDisplayedValues[i]);
				if (textWidth > maxTextWidth) {
					maxTextWidth = (int) textWidth;
				}
			}
		}
		if (mMaxWidth != maxTextWidth) {
			if (maxTextWidth > mMinWidth) {
				mMaxWidth = maxTextWidth;
			} else {
				mMaxWidth = mMinWidth;
			}
			invalidate();
		}
	}

	/**
	 * Listeners hear only real state transitions, because a repeated state returns early.
	 */
	private void setScrollState(int scrollState) {
		if (mScrollState == scrollState) {
			return;
		}
		mScrollState = scrollState;
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChange(this, scrollState);
		}
	}

	/**
	 * The value either wraps into range or is clamped to [min, max]. The wheel window is then
	 * rebuilt around the new value, so any shifted indices are replaced.
	 */
	private void setValueInternal(int current, boolean notifyChange) {
		if (mValue == current) {
			return;
		}
		// Wrap around the values if we go past the start or end
		if (mWrapSelectorWheel) {
			current = getWrappedSelectorIndex(current);
		} else {
			current = Math.min(Math.max(current, mMinValue), mMaxValue);
		}
		int previous = mValue;
		mValue = current;
		if (notifyChange) {
			notifyValueChanged(previous, current);
		}
		initializeSelectorWheel();
		invalidate();
	}

	public boolean dispatchTouchEvent(MotionEvent event) {

		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Only the end of a fling snaps the wheel and goes idle. The end of the snap scroll itself
	 * needs no further step.
	 */
	private void onFlingFinished(FlingScroller scroller) {
		if (scroller == mFlingScroller) {
			adjustScrollWheel();
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	/**
	 * Moves every slot one place toward the start, then fills the last slot with one more than the
	 * old last value. For example, [3,4,5,6,7] becomes [4,5,6,7,8]. With wrapping, going past max
	 * gives min; without it the new value may be out of range and then caches "".
	 */
	private void shiftIndicesUp(int[] indices) {
		for (int i = 0; i < indices.length - 1; i++) {
			indices[i] = indices[i + 1];
		}
		int nextIndex = indices[indices.length - 2] + 1;
		if (mWrapSelectorWheel && nextIndex > mMaxValue) {
			nextIndex = mMinValue;
		}
		indices[indices.length - 1] = nextIndex;
		ensureCachedText(nextIndex);
	}

	/**
	 * When a minimum is set, asks for the larger of the minimum and the measured size and resolves
	 * it against the original spec.
	 */
	private int resolveMinimumSize(int minSize, int measuredSize,
			int measureSpec) {
		if (minSize != -1) {
			final int desiredWidth = Math.max(minSize, measuredSize);
			return resolveSizeAndState(desiredWidth, measureSpec, 0);
		} else {
			return measuredSize;
		}
	}

	/**
	 * Centres the window on the current value, spacing slots by mStep. Value 10, step 1 and five
	 * slots give 8, 9, 10, 11, 12. It also clears and refills the text cache for those values.
	 */
	private void initializeSelectorWheel() {
		mSelectorIndexToStringCache.clear();
		int[] selectorIndices = mSelectorIndices;
		int current = getValue();
		for (int i = 0; i < mSelectorIndices.length; i++) {
			int selectorIndex = current + (i - mSelectorMiddleIndex) * mStep;
			if (mWrapSelectorWheel) {
				selectorIndex = getWrappedSelectorIndex(selectorIndex);
			}
			selectorIndices[i] = selectorIndex;
			ensureCachedText(selectorIndices[i]);
		}
	}

	/**
	 * A downward fling (positive velocity) starts at 0 and grows. An upward fling starts at
	 * Integer.MAX_VALUE and shrinks, so it has room to decrease. Resetting mPreviousScrollerY to 0
	 * makes computeScroll take the scroller's start Y as its base.
	 */
	private void flingScroller(int velocityY) {
		mPreviousScrollerY = 0;

		if (velocityY > 0) {
			mFlingScroller.fling(0, 0, 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
		} else {
			mFlingScroller.fling(0, Integer.MAX_VALUE, 0, velocityY, 0, 0, 0,
					Integer.MAX_VALUE);
		}

		invalidate();
	}

	private void notifyValueChanged(int previous, int current) {
		if (mOnValueChangedListener != null) {
			// The listener gets mValue as the new value, and setValueInternal has already stored
			// the wrapped or clamped result there.
			mOnValueChangedListener.onValueChange(this, previous, mValue);
		}
	}

	/**
	 * Mirror of shiftIndicesUp: slots move toward the end and slot 0 gets one less than the old
	 * first value. With wrapping, going below min gives max.
	 */
	private void shiftIndicesDown(int[] indices) {
		for (int i = indices.length - 1; i > 0; i--) {
			indices[i] = indices[i - 1];
		}
		int nextIndex = indices[1] - 1;
		if (mWrapSelectorWheel && nextIndex < mMinValue) {
			nextIndex = mMaxValue;
		}
		indices[0] = nextIndex;
		ensureCachedText(nextIndex);
	}

	/**
	 * With min 0, max 59 and step 1: 60 becomes (0 + 1 % 59) - 1 = 0, 61 becomes 1, and -1 becomes
	 * (59 - 1 % 59) + 1 = 59. Values already in range are returned unchanged.
	 */
	private int getWrappedSelectorIndex(int selectorIndex) {
		if (selectorIndex > mMaxValue) {
			selectorIndex = (mMinValue + (selectorIndex - mMaxValue)
					% (mMaxValue - mMinValue)) - mStep;
		} else if (selectorIndex < mMinValue) {
			selectorIndex = (mMaxValue - (mMinValue - selectorIndex)
					% (mMaxValue - mMinValue)) + mStep;
		}
		return selectorIndex;
	}

	/**
	 * Called from onLayout when the bounds change. With a measured height of 500 and five rows,
	 * each row is 100 px and the half row is 50. The divider gap becomes 125, the centre is 250,
	 * and the initial offset is 250 - 100 * 2 = 50, which puts the first row at y 50 and the
	 * middle row at the centre.
	 */
	private void computeDimensions() {
		int measuredHeight = getMeasuredHeight();
		int minorSize = getMeasuredWidth();

		// Integer division, so a selected size of 50 gives 12.
		mMinTextSize = mSelectTextSize / 4;

		mAdjustedTextSize = measureTextSize(mMinTextSize);

		initializeSelectorWheel();
		int[] selectorIndices = mSelectorIndices;
		int totalTextSize = (int) (mSelectTextSize + 4 * mAdjustedTextSize);
		mItemHeight = measuredHeight / selectorIndices.length;
		mHalfItemHeight = mItemHeight / 2;
		mSelectionDividersDistance = (int) (mItemHeight * 1.25);
		mCenterY = (getBottom() - getTop()) / 2;
		mInitialScrollOffset = mCenterY
				- (mItemHeight * mSelectorMiddleIndex);
		mCurrentScrollOffset = mInitialScrollOffset;
		// Pixels of text size lost per pixel of distance from the centre, so a row one full row
		// away is drawn at mAdjustedTextSize.
		mTextScaleFactor = (mSelectTextSize - mAdjustedTextSize) / mItemHeight;
	}

	private void enableFadingEdge() {
		setVerticalFadingEdgeEnabled(true);
	}

	/**
	 * Each value is formatted only once until the cache is next cleared. Labels are indexed from
	 * mMinValue, so value min + 2 shows label 2.
	 */
	private void ensureCachedText(int index) {
		SparseArray<String> cache = mSelectorIndexToStringCache;
		String text = cache.get(index);
		if (text != null) {
			return;
		}
		if (index < mMinValue || index > mMaxValue) {
			text = "";
		} else {
			if (mDisplayedValues != null) {
				int displayedValueIndex = index - mMinValue;
				text = mDisplayedValues[displayedValueIndex];
			} else {
				text = formatValue(index);
			}
		}
		cache.put(index, text);
	}

	private String formatValue(int value) {
		// Uses the custom formatter when one is set, otherwise the plain locale decimal form.
		return (mFormatter != null) ? mFormatter.format(value) : formatNumber(value);
	}

	protected float getBottomFadingEdgeStrength() {
		return 0.9f;
	}

	public String[] getDisplayedValues() {
		return mDisplayedValues;
	}

	public int getMaxValue() {
		return mMaxValue;
	}

	public int getMinValue() {
		return mMinValue;
	}

	public int getValue() {
		return mValue;
	}

	public String getValueString() {
		return formatValue(getValue());
	}

	/**
	 * 获取选择框是否可重复。
	 * @return {@link #mWrapSelectorWheel}
	 */
	public boolean getWrapSelectorWheel() {
		return mWrapSelectorWheel;
	}

	protected float getTopFadingEdgeStrength() {
		return 0.9f;
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Rows are drawn from mCurrentScrollOffset downward, one row height apart. The distance of
	 * each row from the centre, capped at one row, sets its text size and, for the middle slot
	 * only, its alpha. Other rows keep the full alpha of the edge colour.
	 */
	protected void onDraw(Canvas canvas) {
		if (!mCustomDraw) {
			super.onDraw(canvas);
			return;
		}

		float xx = (getRight() - getLeft()) / 2;
		float yValue = mCurrentScrollOffset;
		// draw the selector wheel
		int[] selectorIndices = mSelectorIndices;
		for (int i = 0; i < selectorIndices.length; i++) {
			int selectorIndex = selectorIndices[i];
			String scrollSelectorValue = mSelectorIndexToStringCache
					.get(selectorIndex);
			int dd = (int) Math.abs(yValue - mCenterY);
			if (dd > mItemHeight) {
				dd = mItemHeight;
			}
			// 选中值的属性
			if (mSelectorMiddleIndex == i) {
				mPaint.setColor(mCenterColor);
				// 透明度属性
				int ff = 255 - ((dd * 240) / mItemHeight);
				mPaint.setAlpha(ff);
			} else {
				mPaint.setColor(mEdgeColor);
			}
			// 缩放属性
			float des = mSelectTextSize - (dd * mTextScaleFactor);
			mPaint.setTextSize(des);
			int typeface = Typeface.NORMAL;
			Typeface tf = Typeface.create(Typeface.DEFAULT, typeface);
			mPaint.setTypeface(tf);
			mPaint.getTextBounds(scrollSelectorValue, 0, scrollSelectorValue.length(), mTempRect);
			// Text is centred horizontally through CENTER alignment and placed vertically by
			// adding half the text's bounds height to the row's y.
			canvas.drawText(scrollSelectorValue, xx, yValue + mTempRect.height() / 2, mPaint);
			yValue += mItemHeight;
		}
		// selection dividers
		if (mSelectionDivider != null) {
			int bottomOfTopDivider = mTopSelectionDividerTop + mSelectionDividerHeight;
			mSelectionDivider.setBounds(0, mTopSelectionDividerTop, getWidth(), bottomOfTopDivider);
			mSelectionDivider.draw(canvas);
			int topOfBottomDivider = mBottomSelectionDividerBottom - mSelectionDividerHeight;
			mSelectionDivider.setBounds(0, topOfBottomDivider, getWidth(), mBottomSelectionDividerBottom);
			mSelectionDivider.draw(canvas);
		}
	}

	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		event.setClassName(NumberSelector.class.getName());
		event.setScrollable(true);
		// Scroll position is reported as the value's distance from min times the row height, and
		// the maximum uses the whole range.
		event.setScrollY((mValue - mMinValue) * mItemHeight);
		event.setMaxScrollY((mMaxValue - mMinValue) * mItemHeight);
	}

	/**
	 * Only the down event is intercepted, so the rest of the gesture goes to onTouchEvent. The
	 * parent is told not to take the gesture, and any running scroll is stopped; only a stopped
	 * fling changes the state back to idle.
	 */
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mCustomDraw || !isEnabled()) {
			return false;
		}
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			mLastMotionY = mLastDownEventY = event.getY();
			mLastDownEventTime = event.getEventTime();
			mIgnoreMoveEvents = false;
			getParent().requestDisallowInterceptTouchEvent(true);

			if (!mFlingScroller.isFinished()) {

				mFlingScroller.setFinished(true);
				mAdjustScroller.setFinished(true);
				setScrollState(SCROLL_STATE_IDLE);
			} else if (!mAdjustScroller.isFinished()) {

				mFlingScroller.setFinished(true);
				mAdjustScroller.setFinished(true);
			}
			return true;
		}
		}
		return false;
	}

	/**
	 * Row geometry and divider positions are recomputed only when the bounds change. The dividers
	 * are centred around the gap: with height 500, gap 125 and thickness 2, the top divider starts
	 * at 187 - 2 = 185 and the bottom one ends at 185 + 4 + 125 = 314.
	 */
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (!mCustomDraw) {
			super.onLayout(changed, left, top, right, bottom);
			return;
		}
		int msrdWdth = getMeasuredWidth();
		int msrdHght = getMeasuredHeight();
		mMaxWidthSpan = msrdWdth / 4;

		if (changed) {
			computeDimensions();
			enableFadingEdge();
			mTopSelectionDividerTop = (getHeight() - mSelectionDividersDistance)
					/ 2 - mSelectionDividerHeight;
			mBottomSelectionDividerBottom = mTopSelectionDividerTop
					+ (2 * mSelectionDividerHeight) + mSelectionDividersDistance;
		}
	}

	/**
	 * Measures with the spec capped by the maximum sizes, then raises the result to the minimum
	 * sizes against the original specs.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!mCustomDraw) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		final int newWidthMeasureSpec = adjustMeasureSpec(widthMeasureSpec, mMaxWidth);
		final int newHeightMeasureSpec = adjustMeasureSpec(heightMeasureSpec, mMaxHeight);
		super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
		final int widthSize = resolveMinimumSize(mMinWidth,
				getMeasuredWidth(), widthMeasureSpec);
		final int heightSize = resolveMinimumSize(mMinHeight,
				getMeasuredHeight(), heightMeasureSpec);
		setMeasuredDimension(widthSize, heightSize);

	}

	/**
	 * A move must first travel more than the touch slop from the down point before scrolling
	 * starts. After that, each move scrolls by its change since the previous move. On release the
	 * wheel flings if the speed is above the minimum, and otherwise snaps to the nearest row.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || !mCustomDraw) {
			return false;
		}

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (!mIgnoreMoveEvents) {
				float currentMoveY = event.getY();
				if (mScrollState != SCROLL_STATE_TOUCH_SCROLL) {
					int deltaDownY = (int) Math.abs(currentMoveY
							- mLastDownEventY);
					if (deltaDownY > mTouchSlop) {
						setScrollState(SCROLL_STATE_TOUCH_SCROLL);
					}
				} else {
					int deltaMoveY = (int) (currentMoveY - mLastMotionY);
					scrollBy(0, deltaMoveY);
					invalidate();
				}
				// Updated even on the move that crosses the slop, so the first scroll step is
				// measured from that point and not from the down event.
				mLastMotionY = currentMoveY;
			}
			break;
		case MotionEvent.ACTION_UP: {
			VelocityTracker velocityTracker = mVelocityTracker;
			// Velocity is in pixels per second, capped at half the platform maximum.
			velocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
			int initialVelocity = (int) velocityTracker.getYVelocity();
			if (Math.abs(initialVelocity) > mMinimumFlingVelocity) {
				flingScroller(initialVelocity);
				setScrollState(SCROLL_STATE_FLING);
			} else {

				int eventY = (int) event.getY();
				int deltaMoveY = (int) Math.abs(eventY - mLastDownEventY);
				long deltaTime = event.getEventTime() - mLastDownEventTime;
				long timeout = ViewConfiguration.getTapTimeout();
				adjustScrollWheel();
				setScrollState(SCROLL_STATE_IDLE);
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			adjustScrollWheel();
			setScrollState(SCROLL_STATE_IDLE);
			// The tracker is released at the end of each gesture, and the next event obtains a new
			// one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	public boolean dispatchTrackballEvent(MotionEvent event) {
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		return super.dispatchTrackballEvent(event);
	}

	/**
	 * Without wrapping, scrolling past either end resets the offset and stops. Otherwise each half
	 * row of travel moves the window one row. For example, with 100 px rows a drag of +70 passes
	 * the 50 px half, so the offset drops by 100 to -30 and the value goes down by one.
	 */
	@Override
	public void scrollBy(int x, int y) {
		int[] selectorIndices = mSelectorIndices;
		if (!mWrapSelectorWheel && y > 0 && selectorIndices[mSelectorMiddleIndex] <= mMinValue) {
			mCurrentScrollOffset = mInitialScrollOffset;
			return;
		}
		if (!mWrapSelectorWheel && y < 0 && selectorIndices[mSelectorMiddleIndex] >= mMaxValue) {
			mCurrentScrollOffset = mInitialScrollOffset;
			return;
		}
		mCurrentScrollOffset += y;
		while (mCurrentScrollOffset - mInitialScrollOffset > mHalfItemHeight) {
			mCurrentScrollOffset -= mItemHeight;
			shiftIndicesDown(selectorIndices);
			// Notifies listeners and rebuilds the window around the new middle value.
			setValueInternal(selectorIndices[mSelectorMiddleIndex], true);
			if (!mWrapSelectorWheel && selectorIndices[mSelectorMiddleIndex] <= mMinValue) {
				mCurrentScrollOffset = mInitialScrollOffset;
			}
		}

		while (mCurrentScrollOffset - mInitialScrollOffset < -mHalfItemHeight) {
			mCurrentScrollOffset += mItemHeight;
			shiftIndicesUp(selectorIndices);
			setValueInternal(selectorIndices[mSelectorMiddleIndex], true);
			if (!mWrapSelectorWheel && selectorIndices[mSelectorMiddleIndex] >= mMaxValue) {
				mCurrentScrollOffset = mInitialScrollOffset;
			}
		}
	}

	/**
	 * Compares the array by reference, so changing entries inside the same array does not refresh
	 * the wheel. Labels must cover every value from min to max.
	 */
	public void setDisplayedValues(String[] displayedValues) {
		if (mDisplayedValues == displayedValues) {
			return;
		}
		mDisplayedValues = displayedValues;
		initializeSelectorWheel();

		computeMaxWidth();
	}

	/**
	 * 设置Formatter
	 * @param formatter
	 * */
	public void setFormatter(NumberFormatter formatter) {
		if (formatter == mFormatter) {
			return;
		}
		mFormatter = formatter;
		initializeSelectorWheel();
	}

	public void setMaxValue(int maxValue) {
		if (mMaxValue != maxValue) {
			if (maxValue < 0) {
				throw new IllegalArgumentException("maxValue must be >= 0");
			}
			mMaxValue = maxValue;
			if (mMaxValue < mValue) {
				mValue = mMaxValue;
			}
			// Asks for wrapping when the range holds more steps than wheel slots. For 0 to 59 with
			// five slots, 59 > 5 turns it on.
			setWrapSelectorWheel((mMaxValue - mMinValue) / mStep > mSelectorIndices.length);
			initializeSelectorWheel();
			computeMaxWidth();
			invalidate();
		}
	}

	public void setMinValue(int minValue) {
		if (mMinValue != minValue) {
			if (minValue < 0) {
				throw new IllegalArgumentException("minValue must be >= 0");
			}
			mMinValue = minValue;
			if (mMinValue > mValue) {
				mValue = mMinValue;
			}
			setWrapSelectorWheel((mMaxValue - mMinValue) / mStep > mSelectorIndices.length);
			initializeSelectorWheel();
			computeMaxWidth();
			invalidate();
		}
	}

	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	public void setOnValueChangedListener(OnValueChangeListener l) {
		mOnValueChangedListener = l;
	}

	/**
	 * 设置每次滑动值数量
	 * @param step
	 * */
	public void setStep(int step) {
		mStep = step;
	}

	/**
	 * 设置选中值，不触发 {@link OnValueChangeListener}事件
	 * @param value
	 */
	public void setValue(int value) {
		setValueInternal(value, false);
	}

	/**
	 * 设置是否可重复
	 * @param wrapSelectorWheel
	 * */
	public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
		final boolean allowWrapAround = (mMaxValue - mMinValue) / mStep >= mSelectorIndices.length;
		if ((!wrapSelectorWheel || allowWrapAround)
				&& wrapSelectorWheel != mWrapSelectorWheel) {
			mWrapSelectorWheel = wrapSelectorWheel;
		}
	}

	/**
	 * Scrolls the offset back to the initial position, or on to the next row when the error is
	 * over a third of a row. With 100 px rows, deltaY 20 scrolls back 20, while deltaY 40 becomes
	 * -60, which carries the wheel across the next half-row boundary so that row lands at the
	 * centre. Returns whether a snap scroll started.
	 */
	private boolean adjustScrollWheel() {
		boolean adjusted = false;
		int deltaY = mInitialScrollOffset - mCurrentScrollOffset;
		Log.AppLog.log(TAG,
				"ensureScrollWheelAdjusted mInitialScrollOffset = "
						+ mInitialScrollOffset + ", mCurrentScrollOffset = "
						+ mCurrentScrollOffset + ", deltaY = " + deltaY);

		if (deltaY != 0) {
			mPreviousScrollerY = 0;
			if (Math.abs(deltaY) > mItemHeight / 3) {
				deltaY += ((deltaY > 0) ? -mItemHeight : mItemHeight);
			}

			mAdjustScroller.startScroll(0, 0, 0, deltaY, 600);
			invalidate();
			adjusted = true;
		}
		return adjusted;
	}

	private static String formatNumber(int value) {
		return String.format(Locale.getDefault(), "%d", value);
	}

	/**
	 * 取得默认格式化时间, 格式 “00”
	 * */
	public static final NumberFormatter getTwoDigitFormatter() {
		return DEFAULT_FORMATTER;
	}

	/**
	 * TextView.setTextSize treats the number as scaled pixels, so this returns that size converted
	 * to pixels for the current display.
	 */
	float measureTextSize(float textSize) {
		TextView tv = new TextView(getContext());
		tv.setTextSize(textSize);
		return tv.getTextSize();
	}

	/**
	 * Advances whichever scroller is running, checking the fling scroller first, and feeds the
	 * change in Y since the last frame to scrollBy. When that scroller finishes, control passes to
	 * onFlingFinished; until then each frame requests another redraw.
	 */
	@Override
	public void computeScroll() {
		FlingScroller scroller = mFlingScroller;
		if (scroller.isFinished()) {
			scroller = mAdjustScroller;
			if (scroller.isFinished()) {
				return;
			}
		}
		scroller.computeScrollOffset();
		int currentScrollerY = scroller.getCurrY();
		if (mPreviousScrollerY == 0) {
			mPreviousScrollerY = scroller.getStartY();
		}
		scrollBy(0, currentScrollerY - mPreviousScrollerY);
		mPreviousScrollerY = currentScrollerY;
		if (scroller.isFinished()) {
			onFlingFinished(scroller);
		} else {
			invalidate();
		}
	}

	public interface NumberFormatter {
		/**
		 * 将数值格式化为字符串
		 * */
		String format(int value);
	}

	public interface OnScrollListener {
		/**
		 * 滚动状态改变时触发
		 * @param picker Selector对象
		 * @param scrollState 当前滚动状态
		 * */
		void onScrollStateChange(NumberSelector picker, int scrollState);
	}

	public interface OnValueChangeListener {
		/**
		 * picker值改变时触发
		 * @param picker Selector对象
		 * @param oldVal 更改前值
		 * @param newVal 更改后值
		 * */
		void onValueChange(NumberSelector picker, int oldVal, int newVal);
	}
}
