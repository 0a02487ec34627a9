/*
 * A password field with a show/hide check box, inflated from a light-background layout. The
 * attribute constructor inflates the layout into this view and calls initViews, which finds the
 * EditText and CheckBox and makes the box switch the field between plain and masked text. Callers
 * read or set the text, may swap in another EditText, and can cap its length through setMaxLength.
 */
package com.meizu.router.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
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
 * 浅色背景的密码控制器
 */
public class PswInputLightBgView extends LinearLayout {

	private View rootView;
	private EditText edtPwd;
	private CheckBox pswToggle;

	public PswInputLightBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rootView = LayoutInflater.from(context).inflate(
				R.layout.psw_input_light_bg_layout, this, true);
		initViews();
	}

	/**
	 * Inflates nothing and never calls initViews, so the fields stay null.
	 */
	public PswInputLightBgView(Context context) {
		super(context);

	}

	/**
	 * The listener is attached before setChecked(true), so if the box starts unchecked, that
	 * change runs the listener and the password begins visible.
	 */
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

						PswInputLightBgView.this.edtPwd.postInvalidate();
						Editable text = PswInputLightBgView.this.edtPwd.getText();
						// Puts the cursor after the last character once the display mode has
						// changed.
						Selection.setSelection(text, text.length());
					}
				});
		this.pswToggle.setChecked(true);
	}

	public EditText getEdtPwd() {
		return edtPwd;
	}

	public String getPwd() {
		return edtPwd.getText().toString();
	}

	/**
	 * The toggle listener reads this field on every change, so after a swap it acts on the new
	 * EditText.
	 */
	public void setEdtPwd(EditText editText) {
		this.edtPwd = editText;
	}

	/**
	 * Replaces the first LengthFilter or appends one, keeping every other filter; for example [A,
	 * LengthFilter(8)] with 16 becomes [A, LengthFilter(16)], and [A] becomes [A,
	 * LengthFilter(16)].
	 */
	public void setMaxLength(int maxLength) {
		InputFilter[] 	filters = this.edtPwd.getFilters();

		if ((filters == null) || (filters.length <= 0)) {
			filters = new InputFilter[] { new InputFilter.LengthFilter(maxLength) }; 
		} else {
			int i = 0;
			while ( true) {
				// i ends as -1 when the scan finds no LengthFilter.
				if (i >= filters.length) {
					i = -1;
					break;
				}

				if (filters[i] instanceof InputFilter.LengthFilter) {
					break;
				}

				i++;
			}
			if ((i >= 0) && (i < filters.length)) {
				filters[i] = new InputFilter.LengthFilter(maxLength);
			} else {
                InputFilter[] newFilters = new InputFilter[1 + filters.length];
                System.arraycopy(filters, 0, newFilters, 0, filters.length);
                newFilters[filters.length] = new InputFilter.LengthFilter(maxLength);
                filters = newFilters;
            }
		}

		this.edtPwd.setFilters(filters);
	}

	public void setPwd(String password) {
		this.edtPwd.setText(password);
	}
}
