/*
 * Builds a settings row by inflating a layout into this LinearLayout, finding its title, detail,
 * right-hand text, arrow image and check box, and setting them up from XML attributes. The
 * constructor must call bindViews before it reads attributes, because every attribute branch and
 * public setter writes through the fields that bindViews fills. The detail and right texts are
 * hidden when their attribute gives no resource. The rightStyle integer decides which trailing
 * widget shows, and the setters change text, visibility and check state later.
 */
package com.meizu.router.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.router.lib.AppResources;

/**
 * 公共设置列表项
 */
public class CommonSettingListItem extends LinearLayout {

	/**
	 * Holds the value returned by inflate. Because attachToRoot is true, this is the item itself,
	 * and lookups search the inflated children.
	 */
	private View rootView;

	private TextView titleText;

	private TextView detailText;
	
	private TextView rightText;
	
	private ImageView arrowImage;
	
	private CheckBox switchButton;

	public CommonSettingListItem(Context context) {
		this(context, null);
	}

	public CommonSettingListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		rootView = LayoutInflater.from(context).inflate(
				AppResources.Layouts.common_settings_list_item, this, true);
		
		bindViews();
		
		// Attributes are read only after bindViews, so every view they configure already exists.
		// The array is recycled once all values have been read.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableAttrs.CommentSettingItem);
		int temp;
		
		// A resource id of 0 means the attribute is absent. In that case the title keeps whatever
		// text the layout gives it.
		temp = typedArray.getResourceId(AppResources.StyleableAttrs.CommentSettingItem_titleText, 0);
		if (temp != 0) {
			titleText.setText(temp);
		}
		
		// Missing detail text sets the view to GONE so it takes no space. setItemDetail does not
		// make it visible again; call setItemDetailVisible for that.
		temp = typedArray.getResourceId(AppResources.StyleableAttrs.CommentSettingItem_detailText, 0);
		if (temp != 0) {
			detailText.setText(temp);
		} else {
			detailText.setVisibility(View.GONE);
		}
		
		temp = typedArray.getResourceId(AppResources.StyleableAttrs.CommentSettingItem_rightText, 0);
		if (temp != 0) {
			rightText.setText(temp);
		} else {
			rightText.setVisibility(View.GONE);
		}
		
		// rightStyle defaults to 0. Values 0 and 1 both hide the arrow and the switch, 2 shows
		// only the switch, and any other value keeps the layout's own visibility. INVISIBLE still
		// reserves the widgets' space.
		temp = typedArray.getInt(AppResources.StyleableAttrs.CommentSettingItem_rightStyle, 0);
		switch (temp) {
		case 0:
			arrowImage.setVisibility(View.INVISIBLE);
			switchButton.setVisibility(View.INVISIBLE);
			break;
		case 1:
			arrowImage.setVisibility(View.INVISIBLE);
			switchButton.setVisibility(View.INVISIBLE);
			break;
		case 2:
			arrowImage.setVisibility(View.INVISIBLE);
			switchButton.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		typedArray.recycle();
	}

	private void bindViews() {
		titleText = (TextView) rootView.findViewById(AppResources.Ids.commontSettingTitle);
		detailText = (TextView) rootView.findViewById(AppResources.Ids.commontSettingDetail);
		rightText = (TextView) rootView.findViewById(AppResources.Ids.commontSettingRight);
		arrowImage = (ImageView) rootView.findViewById(AppResources.Ids.commontSettingGetInto);
		switchButton = (CheckBox) rootView.findViewById(AppResources.Ids.commontSettingSwitchButton);
	}
	
	/**
	 * Reads the check box state whether or not the box is visible.
	 */
	public boolean isSwitchButtonChecked() {
		return switchButton.isChecked();
	}
	
	public void setItemDetail(int resourceId) {
		detailText.setText(resourceId);
	}
	
	public void setItemDetail(String text) {
		detailText.setText(text);
	}

	/**
	 * Expects a View visibility constant such as View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public void setItemDetailVisible(int visible) {
		detailText.setVisibility(visible);
	}
	
	public void setItemRight(int resourceId) {
		rightText.setText(resourceId);
	}
	
	public void setItemRight(String text) {
		rightText.setText(text);
	}
	
	public void setItemTitle(int resourceId) {
		titleText.setText(resourceId);
	}
	
	public void setSwitchButtonChecked(boolean checked) {
		switchButton.setChecked(checked);
	}
	
	/**
	 * The tag is stored on the check box, not on the row, so it is what getTag returns on the view
	 * a check box listener receives.
	 */
	public void setSwitchButtonTag(String tag) {
		switchButton.setTag(tag);
	}
}
