/*
 * Shows a record tab for one device, and it keeps the no-record tips visible with the expandable
 * list hidden. On every resume it posts a scene-record request for its address. Its one event
 * handler only logs EmptyCtrlEvent, so nothing here changes the view after it is built.
 */
package com.meizu.router.home;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.meijia.R;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.event.EmptyCtrlEvent;
import com.meizu.router.lib.event.HomeSceneRecordCtrlEvent;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;

import java.util.List;
import java.util.TreeMap;

public class HomeSceneRecordFragment extends BaseFragment {
	
	private ExpandableListView recordListView;
	private String address;
	
	private LinearLayout tipsLayout;

	private SparseArray<String> groupNames = new SparseArray();
	private TreeMap<String, List<DeviceRecord>> records = new TreeMap();

	/**
	 * onCreate reads the address from these arguments.
	 */
	public static HomeSceneRecordFragment newInstance(String addr) {
		HomeSceneRecordFragment frag = new HomeSceneRecordFragment();
		final Bundle args = new Bundle();
		args.putString("address", addr);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(
				R.layout.fragment_home_scene_record, container, false);
	}

	@Override
	public void onContentViewCreated(View view) {
		super.onContentViewCreated(view);
		this.tipsLayout = (LinearLayout) view.findViewById(R.id.tipsLayout);
		ImageView tipsImage = (ImageView) view.findViewById(R.id.tipsImageView);
		tipsImage.setImageResource(R.drawable.icon_use_record);
		TextView tipsText = (TextView) view.findViewById(R.id.tipsTextView);
		tipsText.setText(getString(R.string.home_scene_no_record));		
		// The tips start visible and the list starts gone, and no code here swaps them.
		tipsLayout.setVisibility(View.VISIBLE);
		recordListView = (ExpandableListView) view.findViewById(R.id.list);
		recordListView.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		this.address = getArguments().getString(
				"address");
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Posted on every resume, not only the first, with the address from the arguments.
		EventBus.post(new HomeSceneRecordCtrlEvent(address));
	}

	View.OnClickListener emptyClickListener = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};

	/**
	 * Logs the event only when debug logging is on.
	 */
	public void onEventMainThread(EmptyCtrlEvent event) {
		if (Log.DEBUG) {
			Log.logger.debug("HomeSceneRecordFragment", "HomeGetDoorSensorLogModelCtrlEvent: " + event);
		}
	}
}
