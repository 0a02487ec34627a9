/*
 * The same password field with a show/hide check box as the light-background variant, inflated
 * from its own layout. The attribute constructor inflates it and wires the box so that checked
 * shows the text and unchecked masks it; callers read, set or replace the EditText.
 */
package com.meizu.router.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.meizu.meijia.R;

/**
 * 密码控制器
 */
public class PswInputView extends LinearLayout {
	View rootView;
	EditText edtPwd;
	CheckBox pswToggle;

	public PswInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rootView = LayoutInflater.from(context).inflate(R.layout.psw_input_layout, this, true);
		initViews();
	}

	/**
	 * Skips inflation and initViews, leaving all three fields null.
	 */
	public PswInputView(Context context) {
		super(context);
	}

	protected void initViews() {
		edtPwd = (EditText) rootView.findViewById(R.id.edtPwd);
		pswToggle = ((CheckBox) rootView.findViewById(R.id.pswToggle));
		pswToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean bChecked) {
				if (bChecked)
					PswInputView.this.edtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				else
					PswInputView.this.edtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

				PswInputView.this.edtPwd.postInvalidate();
				Editable text = PswInputView.this.edtPwd.getText();
				Selection.setSelection(text, text.length());
			}
		});
		// Runs after the listener is set, so a change to checked shows the password from the
		// start.
		pswToggle.setChecked(true);
	}

	public EditText getEdtPwd() {
		return edtPwd;
	}

    public String getPwd(){
        return edtPwd.getText().toString();
    }

	/**
	 * The toggle listener reads this field each time, so it then acts on the given EditText.
	 */
	public void setEdtPwd(EditText editText) {
		edtPwd = editText;
	}

	public void setPwd(String password) {
		edtPwd.setText(password);
	}
}
