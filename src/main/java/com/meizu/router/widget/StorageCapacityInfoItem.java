/*
 * A compound list item that inflates a row layout into itself and shows an icon, a name and a
 * formatted size. The icon background and the name text come from its styled attributes at indexes
 * 0 and 1. The size is set later through setmSizeTextView.
 */
package com.meizu.router.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.meijia.R;

public class StorageCapacityInfoItem extends LinearLayout {
	private View itemView;
	private ImageView iconView;
	private TextView nameView;
	private TextView sizeView;
	private Context context;

	public StorageCapacityInfoItem(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Only this constructor inflates the layout and looks up the child views.
	 */
	public StorageCapacityInfoItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		itemView = LayoutInflater.from(context).inflate(R.layout.widget_storagecapacity_info_item, this, true);
		iconView = (ImageView) itemView.findViewById(R.id.iconImageView);
		nameView = (TextView) itemView.findViewById(R.id.nameTextView);
		sizeView = (TextView) itemView.findViewById(R.id.sizeTextView);
		TypedArray tr = context.obtainStyledAttributes(attrs, R.styleable.StorageCapacityInfoItem);
		iconView.setBackgroundResource(tr.getResourceId(0, 0));
		nameView.setText(tr.getResourceId(1, 0));
		tr.recycle();
	}

	public StorageCapacityInfoItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * size is inserted into the type_file_size format string. sizeView is only assigned by the
	 * two-argument constructor, so this call needs an item built from XML.
	 */
	public void setmSizeTextView(String size) {
		sizeView.setText(context.getString(R.string.type_file_size, size));
	}
}
