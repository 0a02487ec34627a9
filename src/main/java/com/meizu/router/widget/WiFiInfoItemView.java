/*
 * Edits one Wi-Fi network's settings. It has an on/off switch that shows or hides the detail
 * section, an SSID field, and an encryption type picked from a single-choice dialog. Its password
 * field is hidden when the chosen type index is 1. setWifiInfo (or bindWifiInfo) fills the views
 * from a WifiInfo; getWifiInfo builds a new WifiInfo from the current view state and carries the
 * stored name value through unchanged.
 */
package com.meizu.router.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.lib.net.ByteLengthInputFilter;
import com.meizu.router.lib.widget.SwitchButton;
import com.meizu.router.lib.wifi.model.WifiInfo;
import com.meizu.router.remote.DialogUtils;

public class WiFiInfoItemView extends LinearLayout {
	private Context context;
	private View rootView;
	private LinearLayout wifiInfoLayout;
	private TextView switchTextView;
	private SwitchButton switchButton;
	private EditText nameInput = null;
	private LinearLayout encryptionLayout;
	private PswWithNameInputView passwordInput;
	private TextView encryptionTypeView;
	private View passwordDivider;
	/**
	 * Loaded during field initialization, which runs after the LinearLayout constructor, so
	 * resources are available; encryptionIndex indexes this array.
	 */
	private final String[] encryptTypes = getResources().getStringArray(R.array.wifi_encypt_type);
	private int encryptionIndex = 0;
	/**
	 * Holds the WifiInfo name passed to setWifiInfo; getWifiInfo writes it back with setName.
	 */
	private String bssid;

	public WiFiInfoItemView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor inflates the layout and wires the children; the one-argument
	 * constructor leaves every child view null.
	 */
	public WiFiInfoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.wifi_info_item, this, true);
		initViews();
	}

	private void initViews() {
		switchTextView = (TextView) rootView.findViewById(R.id.switchText);
		switchButton = (SwitchButton) rootView.findViewById(R.id.switchButton);
		// The listener refers to wifiInfoLayout, which is assigned a few lines later; this works
		// because the listener only runs on a later toggle.
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					wifiInfoLayout.setVisibility(View.VISIBLE);
				else
					wifiInfoLayout.setVisibility(View.GONE);
			}
		});
		nameInput = (EditText) rootView.findViewById(R.id.wifiName);
		// Caps the SSID with ByteLengthInputFilter at 30.
		nameInput.setFilters(new InputFilter[]{
				new ByteLengthInputFilter(30)
		});
		wifiInfoLayout = (LinearLayout) rootView.findViewById(R.id.wifiInfo);
		encryptionLayout = (LinearLayout) rootView.findViewById(R.id.wifiEncyption);
		encryptionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog opens with the current index preselected. The choice updates the
				// index, the shown type name and the password visibility in one step.
				DialogUtils.showSingleSelectDialog(context, encryptTypes, encryptionIndex, new DialogUtils.OnItemSelectListener() {
					@Override
					public void onItemSelected(final int which) {
						encryptionIndex = which;
						encryptionTypeView.setText(encryptTypes[encryptionIndex]);
						if (which == 1) {
							passwordInput.setVisibility(View.GONE);
							passwordDivider.setVisibility(View.GONE);
						} else {
							passwordInput.setVisibility(View.VISIBLE);
							passwordDivider.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		});
		encryptionTypeView = (TextView) rootView.findViewById(R.id.encyptionType);
		encryptionTypeView.setText(encryptTypes[encryptionIndex]);
		passwordDivider = rootView.findViewById(R.id.pswInputDivider);
		passwordInput = (PswWithNameInputView) rootView.findViewById(R.id.pswInputView);
		passwordInput.setDigits(context.getString(R.string.password_digits));
		// encryptionIndex is still 0 here, so the password field starts visible.
		if (encryptionIndex == 1) {
			passwordInput.setVisibility(View.GONE);
			passwordDivider.setVisibility(View.GONE);
		} else {
			passwordInput.setVisibility(View.VISIBLE);
			passwordDivider.setVisibility(View.VISIBLE);
		}
	}

	public void bindWifiInfo(String title, WifiInfo wifiInfo) {
		// The WifiInfo name goes into the bssid parameter; the title only labels the switch.
		setWifiInfo(wifiInfo.getName(), title, wifiInfo.isWifiSwitch(), wifiInfo.getSsid(), wifiInfo.getEncryptionType(), wifiInfo.getPassword());
	}

	public void setWifiInfo(String bssid, String title, boolean isSwitchOn, String ssid, int encrypType, String password) {
		this.bssid = bssid;
		switchTextView.setText(title);
		encryptionIndex = encrypType;
		// encrypType is used directly as an array index, so it must lie within encryptTypes.
		encryptionTypeView.setText(encryptTypes[encryptionIndex]);
		if (encryptionIndex == 1) {
			passwordInput.setVisibility(View.GONE);
			passwordDivider.setVisibility(View.GONE);
		} else {
			passwordInput.setVisibility(View.VISIBLE);
			passwordDivider.setVisibility(View.VISIBLE);
		}
		switchButton.setChecked(isSwitchOn);
		// Visibility is set directly here rather than relying on the checked-change listener to
		// fire.
		if (isSwitchOn)
			wifiInfoLayout.setVisibility(View.VISIBLE);
		else
			wifiInfoLayout.setVisibility(View.GONE);
		nameInput.setText(ssid);
		passwordInput.setPwd(password);
	}

	public WifiInfo getWifiInfo() {
		// Builds a fresh object on each call. The switch state is read from the button, not from
		// the layout's visibility.
		WifiInfo wifiInfo = new WifiInfo();
		wifiInfo.setName(bssid);
		wifiInfo.setEncryptionType(encryptionIndex);
		wifiInfo.setSsid(nameInput.getText().toString());
		wifiInfo.setPassword(passwordInput.getPwd());
		wifiInfo.setWifiSwitch(switchButton.isChecked());
		return wifiInfo;
	}
}
