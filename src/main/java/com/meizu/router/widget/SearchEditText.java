/*
 * An EditText that shows a clear icon at its right end while it has focus and text, and empties
 * itself when that icon area is tapped. initClearIcon takes the XML right drawable or a default,
 * hides it and registers the view as its own focus and text listener; those callbacks toggle the
 * icon, and onTouchEvent checks taps.
 */
package com.meizu.router.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.meizu.meijia.R;

//自带clear按钮的搜索框
public class SearchEditText extends EditText implements View.OnFocusChangeListener, TextWatcher{
	private Drawable clearIcon;
	
	public SearchEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
        initClearIcon();
    }
    
    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClearIcon();
    }
    
	public void initClearIcon() {
		// Index 2 of the compound drawables is the right one.
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(R.drawable.btn_tips_close);
		}
		//设定区域范围
		clearIcon.setBounds(-20, 0, clearIcon.getIntrinsicWidth() + 20, clearIcon.getIntrinsicHeight() + 20);
		//默认设置不可见
		setClearIconVisible(false);
		//设置焦点变化的监听
		setOnFocusChangeListener(this);
		//设置输入框里面内容发生改变的监听
		addTextChangedListener(this);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	/**
	 * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	/**
	 * 当输入框里面内容发生变化的时候回调的方法
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shows the icon whenever there is text, even without focus, such as after setText on an
		// unfocused field.
		setClearIconVisible(s.length() > 0);
	}
	
	/**
	 * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
	 * @param visible
	 */
	protected void setClearIconVisible(boolean visible) {
		// The left, top and bottom drawables are kept as they are.
		Drawable right = visible ? clearIcon : null;
		setCompoundDrawables(getCompoundDrawables()[0],
			getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}
	
	/**
	 * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件
	 * 
	 * 当我们按下的位置在 EditText的宽度 - 图标到控件右边的间距 - 图标的宽度
	 * 和
	 * EditText的宽度 - 图标到控件右边的间距之间我们就算点击了图标，
	 * 竖直方向就没有考虑
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCompoundDrawables()[2] != null) {
			boolean tappedX = false;
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// With width 600, right padding 16 and a 40 px icon, a release between x 524 and
				// 584 clears the text.
				tappedX = event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth() - 20) && event.getX() < (getWidth() - getPaddingRight());
				if (tappedX) {
					setText("");
				}
			}
		}
		// Passes every event on, so normal cursor and focus handling still happens.
		return super.onTouchEvent(event);
	}
}
