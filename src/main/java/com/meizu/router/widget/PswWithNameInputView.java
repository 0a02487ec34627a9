/*
 * A password field with a show/hide check box and a label text view. The attribute constructor
 * inflates the layout, then initViews wires the box so checked shows the text and unchecked masks
 * it, then initNameView finds the label. Callers set the label by resource or string, read or set
 * the password, and can limit which characters the field accepts.
 */
package com.meizu.router.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.meijia.R;

/**
 * 带名字的密码控制器
 */
public class PswWithNameInputView extends LinearLayout {

	private View rootView;
	private EditText edtPwd;
	private CheckBox pswToggle;
	private TextView nameText; 

	public PswWithNameInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rootView = LayoutInflater.from(context).inflate(
				R.layout.psw_with_name_input_layout, this, true);
		initViews();
		initNameView();
	}

	/**
	 * Inflates nothing, so the field, box and label stay null.
	 */
	public PswWithNameInputView(Context context) {
		super(context);

	}
	private void initNameView() {
		nameText = (TextView) rootView.findViewById(R.id.txtName);
	}
	
	protected void initViews() {
		this.edtPwd = ((EditText) this.rootView.findViewById(R.id.edtPwd));
		this.pswToggle = ((CheckBox) this.rootView
				.findViewById(R.id.pswToggle));
		this.pswToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							edtPwd
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						} else {
                            edtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }

						PswWithNameInputView.this.edtPwd.postInvalidate();
						Editable text = PswWithNameInputView.this.edtPwd.getText();
						Selection.setSelection(text, text.length());
					}
				});
		// Set after the listener, so a change to checked makes the password visible at start.
		this.pswToggle.setChecked(true);
	}

	public EditText getEdtPwd() {
		return edtPwd;
	}

	public String getPwd() {
		return edtPwd.getText().toString();
	}

	public TextView getPwdName() {
		return nameText;
	}
	
	/**
	 * A null or empty digits string leaves the current key listener in place; otherwise only the
	 * listed characters can be typed, e.g. "0123456789" allows digits only.
	 */
	public void setDigits(String digits){
		if(TextUtils.isEmpty(digits)) {
			return;
		}
		edtPwd.setKeyListener(DigitsKeyListener.getInstance(digits));
	}
	
	public void setEdtPwd(EditText editText) {
		this.edtPwd = editText;
	}


	public void setPwd(String password) {
		this.edtPwd.setText(password);
	}

	/**
	 * Takes a string resource id, not literal text.
	 */
	public void setPwdName(int resId) {
		nameText.setText(resId);
	}
	public void setPwdName(String name){
		nameText.setText(name);
	}
}
