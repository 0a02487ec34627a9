/*
 * Shared base for the infrared remote-control screens. A static factory picks the concrete
 * fragment class for a device type and packs the hub id, remote id, grid position and shortcut
 * flag into arguments, and onCreate reads these back. On resume the fragment subscribes to the hub
 * through DeviceManager, asks for the hub's device list and merges the result into its cached
 * RemoteInfo. Later device-list events and IR model change events lead to onDeviceChanged, which
 * retitles the bar and refreshes the remote grid. The title bar's end button opens a bottom sheet
 * of extra actions, and subclasses get hooks for rename, scene mode and code-send acknowledgement,
 * plus helpers for vibration, signal display and the remote grid.
 */
package com.meizu.router.home;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.meizu.meijia.R;
import com.meizu.meijia.irc.DeviceType;
import com.meizu.meijia.irc.IRUtils;
import com.meizu.meijia.irc.IrDataModel;
import com.meizu.meijia.irc.RemoteDevice;
import com.meizu.meijia.irc.RemoteKey;
import com.meizu.router.lib.base.AppContext;
import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.constant.Answer;
import com.meizu.router.lib.constant.BuildChannel;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RemoteInfo;
import com.meizu.router.lib.event.EmptyRouterEvent;
import com.meizu.router.lib.event.HomeGetDeviceListCtrlEvent;
import com.meizu.router.lib.event.HomeGetDeviceListModelEvent;
import com.meizu.router.lib.event.IRModelChangeEvent;
import com.meizu.router.lib.event.IRSendAckEvent;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.lib.net.ToastUtil;
import com.meizu.router.lib.widget.BottomDialog;
import com.meizu.router.lib.widget.TitleBarLayout;
import com.meizu.router.remote.RemoteKeyLabels;
import com.meizu.router.remote.RemoteResources;
import com.meizu.router.user.FeedBackActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Abstract, so only the per-type subclasses listed in fragmentByType are created;
 * createControlFragment builds them by reflection.
 */
public abstract class HomeRemoteCtrlAbsFragment extends BaseFragment{

	/**
	 * Maps a device type to the fragment that controls it; TV, set-top box and OTT box share the
	 * TV screen, and a type missing here makes createControlFragment return null.
	 */
	private static final Map<DeviceType,Class<? extends HomeRemoteCtrlAbsFragment>> fragmentByType = ImmutableMap.<DeviceType,Class<? extends HomeRemoteCtrlAbsFragment>>builder()
			.put(DeviceType.AIR, HomeRemoteAirCtrlFragment.class)
			.put(DeviceType.TV, HomeRemoteTVCtrlFragment.class)
			.put(DeviceType.STB, HomeRemoteTVCtrlFragment.class)
			.put(DeviceType.OTT_BOX,HomeRemoteTVCtrlFragment.class)
			.put(DeviceType.FAN, HomeRemoteFanCtrlFragment.class)
			.build();
	
	/**
	 * Launcher icon for each device type, looked up by addToHomeScreen when it builds a shortcut.
	 */
	private static final Map<DeviceType,Integer> shortcutIconByType = ImmutableMap.<DeviceType,Integer>builder()
			.put(DeviceType.TV, R.drawable.tv_shortcut)
			.put(DeviceType.AIR, R.drawable.ac_shortcut)
			.put(DeviceType.FAN, R.drawable.fans_shortcut)
			.put(DeviceType.STB, R.drawable.tv_box_shortcut)
			.put(DeviceType.OTT_BOX, R.drawable.select_ott_box)
			.build();

	/**
	 * Hub device this remote belongs to; built from the device_id argument in onCreate and merged
	 * with DeviceManager's data by updateDevice.
	 */
	private RemoteInfo device;
	/**
	 * Id of the IR remote on screen; getRemote resolves it through IrDataModel on each use.
	 */
	protected String remoteId;
	/**
	 * Grid position of this remote, highlighted by setupRemoteGrid; when the screen is opened from
	 * the grid it is the tapped position.
	 */
	protected int selectedItem;
	/**
	 * Set when the screen was opened from a home-screen shortcut; it decides whether an
	 * EmptyRouterEvent closes the whole page or only pops this fragment.
	 */
	private boolean shortcutMode;
	
	private RemoteListAdapter remoteListAdapter;
	private Dialog progressDialog;
	private Dialog renameDialog;
	private Dialog bottomDialog;
	private Vibrator vibrator;
	/**
	 * Menu entries shown in the bottom sheet, as string ids; refilled on each showMoreDialog and
	 * read by its click listener, so list positions map to entries here.
	 */
	private List<Integer> moreMenuItems = new ArrayList<Integer>();
	/**
	 * Every menu entry in display order; the scene mode entry must stay first, because
	 * buildMoreMenuItems removes it by index 0.
	 */
	private final static int remoteMoreMenuItems[] = {R.string.remote_home_more_air_scene_mode,
				R.string.remote_home_more_saveEnergy,R.string.remote_home_more_addToScreen,R.string.remote_home_more_modifyName,R.string.remote_home_more_feedback };
	/**
	 * Refills moreMenuItems in place and returns that same list, so the adapter and the click
	 * handler index one list; for example a TV remote's five entries become four, starting with
	 * energy saving.
	 */
	private List<Integer> buildMoreMenuItems() {
		moreMenuItems.clear();
			for (int i = 0; i < remoteMoreMenuItems.length; i++) {
				moreMenuItems.add(i, remoteMoreMenuItems[i]);
			}
			// the scene mode entry is only offered for non-custom air conditioner remotes
			if( getRemote().getDeviceType() != DeviceType.AIR 
					|| IRUtils.isCustomRemoteId(remoteId)){
				moreMenuItems.remove(0);
			}
			return moreMenuItems;
		}
	
	private void showProgressDialog(){
		// A new progress dialog is created only when none is showing, so repeated calls do not
		// create a second one while the first is up.
		if(progressDialog == null || !progressDialog.isShowing()){
			progressDialog = DialogUtil.createProgressDialog(getActivity(),
					getString(R.string.device_detail_setting),false);
		}
	}
	
	/**
	 * Builds the control fragment for a device type, or returns null when the type has no mapped
	 * class or instantiation fails; device_id, remote_id, selected_item and shortcut are the keys
	 * onCreate reads back, and the type is stored as its numeric code.
	 */
	public static HomeRemoteCtrlAbsFragment createControlFragment(String deviceId, String remoteId, DeviceType type, int selectedItem, boolean shortcutMode) {
		Class<? extends HomeRemoteCtrlAbsFragment> c = fragmentByType.get(type);
		if (c == null) {
			Log.appLog.error("HomeRemoteCtrlAbsFragment", "newInstance: No class for " + type);
			return null;
		}
		
		HomeRemoteCtrlAbsFragment fragment;
		try {
			// Class.newInstance needs an accessible no-argument constructor on the subclass; any
			// exception is logged and turned into null.
			fragment = c.newInstance();
		} catch (Exception e) {
			Log.appLog.error("HomeRemoteCtrlAbsFragment", "newInstance: error=" + e.toString());
			return null;
		}
			
		Bundle args = new Bundle();
		args.putString("device_id", deviceId);
		args.putString("remote_id", remoteId);
		args.putInt("type", type.code);
		args.putInt("selected_item", selectedItem);
		args.putBoolean("shortcut", shortcutMode);
		fragment.setArguments(args);
			
		return fragment;
	}
	
	/**
	 * Merges a hub snapshot from DeviceManager into the cached RemoteInfo. A null snapshot is
	 * ignored. With no cached copy the snapshot is copied and counts as a change; otherwise
	 * applyFrom reports whether anything differed. onDeviceChanged runs only on a change and gets
	 * the merged object before it is stored, so a freshly copied object is not yet visible through
	 * getDevice during that call.
	 */
	private void updateDevice(HomeDevice device){
		if(device == null){
			return;
		}
		RemoteInfo data = this.device;
		boolean changed = false;
		if(data == null){
			changed = true;
			data = (RemoteInfo) HomeDevice.copyOf(device);
		} else{
			changed = data.applyFrom(device);
		}
		if(changed){
			onDeviceChanged(data);
		}
		this.device = data;
	}
	
	/** The remote's name, or its brand's where it was saved with none (as the subclasses title it). */
	private String getRemoteTitle() {
		String name = getRemote().getName();
		return TextUtils.isEmpty(name) ? getRemote().getBrand().getName() : name;
	}

	/**
	 * Called after hub data changes and on every IR model change; overrides should call super to
	 * keep the title and remote grid current, and the grid is refreshed only once setupRemoteGrid
	 * has created its adapter.
	 */
	protected void onDeviceChanged(HomeDevice device) {
		if(Log.enabled){
			Log.verboseLog.debug("HomeRemoteCtrlAbsFragment", "onDeviceChanged: " + device);
		}

		TitleBarLayout titleLayout = getTitleBar();
		if(titleLayout != null && device != null){
			titleLayout.setTitleText(getRemoteTitle());
		}
		if(device instanceof RemoteInfo) {
			RemoteInfo remoteData = (RemoteInfo) device;
			if (remoteListAdapter != null) {
				remoteListAdapter.loadDeviceRemotes(remoteData);
			}
		}
	}
	
	/**
	 * Looks up views in the bottom sheet's window, so it works only after showMoreDialog has
	 * created bottomDialog and set its content view.
	 */
	private View findViewById(int resId){
		return bottomDialog.getWindow().findViewById(resId);
	}
	
	/**
	 * Builds a new bottom sheet on every call; the content view is set after show, and views are
	 * then looked up in the dialog's window. Dismissing the sheet also dismisses any progress
	 * dialog.
	 */
	public void showMoreDialog(){
		bottomDialog = 
				BottomDialog.create(getActivity() ,R.string.home_remote_cancel,
				getResources().getColor(R.color.window_background_color_dark_blue),
				DensityUtil.pxToDp(getActivity(),getResources().getDimension(R.dimen.home_remote_bottomDialog_text_size)),-1);
		bottomDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				DialogUtil.dismiss(progressDialog);
			}
		});
		bottomDialog.show();
		bottomDialog.setContentView(R.layout.dialog_remote_tv_more);
		
		ListView moreListView = (ListView)findViewById(R.id.remote_tv_more_list);
		TvMoreAdapter adapter = new TvMoreAdapter(getActivity(),buildMoreMenuItems());
		moreListView.setAdapter(adapter);
		moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The switch keys on the string id rather than the position, so removing the scene
				// mode entry does not shift the cases.
				switch (moreMenuItems.get(position)) {
				case R.string.remote_home_more_addToScreen:
					RemoteDevice remoteDevice = 
							IrDataModel.getInstance().getOrLoadRemote(remoteId);
					addToHomeScreen(remoteDevice);
					ToastUtil.show(getActivity(), getString(R.string.home_remote_add_to_screen));
					break;
				case R.string.remote_home_more_modifyName:
					String origionName = getRemote().getName();
					if(TextUtils.isEmpty(origionName)){
						origionName = getRemote().getBrand().getName();
					}
					// The input is prefilled with the shown title. An empty name, or one already
					// shown by a same-type remote on this hub, only raises an error toast; the
					// input dialog is dismissed here only after a successful save.
					renameDialog = DialogUtil.createInputDialog(
							getActivity(),
							getString(R.string.text_rename_tv), origionName,
							null, new DialogUtil.DialogListener() {
								@Override
								public void onConfirm(CharSequence input) {
									String name = input.toString();
									if(TextUtils.isEmpty(name)) {
										ToastUtil.showError(getActivity(), R.string.settings_ssid_name_length_limit);
									} else if(isNameDuplicate(remoteId, name)) {
										ToastUtil.showError(getActivity(), getString(R.string.home_remote_add_device_same_name));
									} else{
										// The new name is saved through IrDataModel before
										// onRenamed lets the subclass update its views.
										IrDataModel.getInstance().getOrLoadRemote(remoteId).setName(name);
										IrDataModel.getInstance().saveById(remoteId);
										DialogUtil.dismiss(renameDialog);
										showProgressDialog();
										onRenamed(name);
										DialogUtil.dismiss(progressDialog);
									}
								}
							});
					break;
				case R.string.remote_home_more_air_scene_mode:
					onSceneModeSelected();
					break;
				case R.string.remote_home_more_feedback:
					Intent intent = new Intent(getActivity(), FeedBackActivity.class);
					startActivity(intent);
					break;
				case R.string.remote_home_more_saveEnergy:
					HomeRemoteEnergyConservationModeFragment mFragment = 
							HomeRemoteEnergyConservationModeFragment.newInstance(remoteId);
					startFragment(mFragment);
					break;
				default:
					break;
				}
				
				// Every choice, including ones that open another screen, closes the sheet.
				bottomDialog.dismiss();
			}
		});
		
	}
	
	/**
	 * Hook run after a rename has been saved; the base does nothing.
	 */
	protected void onRenamed(String name){
		//do nothing
	}
	
	/**
	 * Hook for the scene mode entry, which buildMoreMenuItems offers only for non-custom air
	 * conditioner remotes.
	 */
	protected void onSceneModeSelected(){
		//do nothing
	}
	
	/**
	 * Reports whether another remote on this hub with the same device type already shows the given
	 * name, using its brand name when it has none; the comparison is case-sensitive. The remote
	 * being renamed is skipped, so keeping its own name passes. For example, giving a TV remote
	 * the name of an air conditioner remote is allowed, and with no cached hub data the answer is
	 * false.
	 */
	protected boolean isNameDuplicate(String remoteId, String name){
		RemoteDevice remote = IrDataModel.getInstance().getOrLoadRemote(remoteId);
		DeviceType targetType = remote.getDeviceType();
		if(device != null){
			for(String id: device.getRemoteIds()){
				if(!id.equals(remoteId)){
					remote = IrDataModel.getInstance().getOrLoadRemote(id);
					if(targetType==remote.getDeviceType()){
						String remoteName = remote.getName();
						if(TextUtils.isEmpty(remoteName)){
							remoteName = remote.getBrand().getName();
						}
						if(name.equals(remoteName)){
							return true;
						}
					}
				}
			}
		}
		return false;
	}	
	
	/**
	 * Reads back the arguments written by createControlFragment, so getArguments must be non-null.
	 * The device is built from its id alone, which gives onResume an id to subscribe with before
	 * DeviceManager supplies the hub's data.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		device = (RemoteInfo) HomeDevice.create(getArguments().getString("device_id"), 1024);
		remoteId = getArguments().getString("remote_id");
		selectedItem = getArguments().getInt("selected_item");
		shortcutMode = getArguments().getBoolean("shortcut");
		
		// Obtained once here and used by vibrateIfEnabled.
		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	/**
	 * Subscribes to the hub, requests a fresh device list and merges what DeviceManager already
	 * holds, so the screen is current without waiting for an event. The title bar is then reset
	 * for this screen, with the end button opening the bottom sheet.
	 */
	@Override
	public void onResume() {
		super.onResume();
		DeviceManager.getInstance().subscribe(device.getDeviceId());
		EventBus.post(new HomeGetDeviceListCtrlEvent(device.getDeviceId()));
		// The hub as the list already holds it: the list is posted again only when it changes.
		HomeGetDeviceListModelEvent last = EventBus.getSticky(HomeGetDeviceListModelEvent.class);
		if (last != null) DeviceManager.getInstance().updated(last.devices);
		updateDevice(DeviceManager.getInstance().getDevice(device.getDeviceId()));
		
		TitleBarLayout titleLayout = getTitleBar();
		titleLayout.setTitleEndButtonVisibility(View.INVISIBLE);
		titleLayout.setTitleBackground(0xC0);
		titleLayout.setTitleGravity(TitleBarLayout.TITLE_GRAVITY_CENTER);
		titleLayout.resetTitle();
		titleLayout.setTitleEndButtonDrawable(R.drawable.title_icon_more_selector);
		titleLayout.setTitleEndButtonVisibility(View.VISIBLE);
		titleLayout.setTitleEndButtonOnClickListener(titleEndClickListener);
		
		if(device != null){
			titleLayout.setTitleText(getRemoteTitle());
		}
	}

	
	public void onEventMainThread(HomeGetDeviceListModelEvent event) {
		if(Log.enabled){
			Log.infoLog.debug("HomeRemoteCtrlAbsFragment", "onEvent: " + event);
		}
		
		// A merge runs only when the event changes DeviceManager's state, so an identical list
		// does not re-run onDeviceChanged.
		if(device != null && DeviceManager.getInstance().updated(event.devices)){
			updateDevice(DeviceManager.getInstance().getDevice(device.getDeviceId()));
		}
	}

	public void onEventMainThread(IRModelChangeEvent event) {
		if(Log.enabled){
			Log.verboseLog.debug("HomeRemoteCtrlAbsFragment", "onEvent: " + event);
		}
		
		// Re-runs onDeviceChanged with the cached hub data without checking for a change, so the
		// title and grid pick up names from the IR model.
		onDeviceChanged(device);
	}
	
	public void onEventMainThread(IRSendAckEvent event) {
		if(Log.enabled){
			Log.infoLog.debug("HomeRemoteCtrlAbsFragment", "onEvent: " + event);
		}
		
		// The result toast appears only with logging on in the alpha build channel; each
		// acknowledgement reaches onCodeSent, which gets true only for Answer.YES.
		if(Log.enabled && AppContext.getInstance().getChannel() == BuildChannel.ALPHA) {
			if(event.ack == Answer.YES) {
				ToastUtil.show(getActivity(), "发码成功 " + event.message);
			} else {
				ToastUtil.showError(getActivity(), "发码失败 " + event.message);
			}
		}
		
		onCodeSent(event.ack == Answer.YES);
	}
	
	/**
	 * Hook for send acknowledgements; the base ignores them.
	 */
	protected void onCodeSent(boolean received) {}
	
	public void onEventMainThread(EmptyRouterEvent event){
		// A screen opened from a shortcut closes its whole page, and otherwise only this fragment
		// is popped.
		if(shortcutMode){
			getBaseActivity().closePage();
		}else{
			getFragmentManager().popBackStack();
		}
	}

	private final View.OnClickListener titleEndClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// isAdded keeps a late click from opening the sheet once the fragment is detached and
			// getActivity would be null.
			if(isAdded()){
				showMoreDialog();
			}
		}	
	};
	
	/**
	 * Adapter for extra fan keys, nested as static so it holds no reference to the fragment; each
	 * row shows a fixed background and a label.
	 */
	public static class FanKeyAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		private List<RemoteKey> keys;
		
		public FanKeyAdapter(Context context,List<RemoteKey> keys){
			this.inflater = LayoutInflater.from(context);
			this.keys = keys;
		}

		@Override
		public int getCount() {
			return keys.size();
		}

		@Override
		public Object getItem(int position) {
			return keys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row through its tag holder. A key whose code has an entry in
		 * RemoteKeyLabels shows that string resource; any other key shows its own display name.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FanKeyViewHolder holder;
			if(convertView==null){
				holder = new FanKeyViewHolder();
				convertView = inflater.inflate(R.layout.item_fan_more_key_list, parent, false);
				holder.icon = (ImageView)convertView.findViewById(R.id.homeRemoteFanMoreKeyBg);
				holder.nameText = (TextView)convertView.findViewById(R.id.homeRemoteFanKeyName);
				convertView.setTag(holder);
			} else{
				holder = (FanKeyViewHolder)convertView.getTag();
			}
			holder.icon.setImageResource(R.drawable.home_remote_fan_special_key_bg);
			if(RemoteKeyLabels.keyLabelIds.get(keys.get(position).getKeyCode()) !=null){
				 holder.nameText.setText(RemoteKeyLabels.keyLabelIds.get(keys.get(position).getKeyCode()));
			}else{
				holder.nameText.setText(keys.get(position).getDisplayName());
			}
			return convertView;
		}
	}
	
	/**
	 * Holds a fan row's views so recycled rows skip findViewById.
	 */
	static class FanKeyViewHolder{
		TextView nameText;
		ImageView icon;
	}
	
	/**
	 * Hub data as last merged by updateDevice.
	 */
	protected final RemoteInfo getDevice() {
		return device;
	}
	
	/**
	 * Looks the remote up in IrDataModel on every call instead of caching it.
	 */
	protected final RemoteDevice getRemote(){
		return IrDataModel.getInstance().getOrLoadRemote(remoteId);
	}
	
	/**
	 * Adapter for the bottom sheet. Items are string resource ids, so setText resolves each one,
	 * and a null list shows no rows.
	 */
	public class TvMoreAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private List<Integer> items;
		
		public TvMoreAdapter(Context context, List<Integer> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}
		
		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TvMoreViewHolder holder;
			if(convertView == null){
				holder = new TvMoreViewHolder();
				convertView = inflater.inflate(R.layout.list_item_remote_tv_more, parent,false);
				holder.textView = (TextView)convertView.findViewById(R.id.list_text_tv_more);
				convertView.setTag(holder);
			}else{
				holder = (TvMoreViewHolder)convertView.getTag();
			}
			holder.textView.setText(items.get(position));
			return convertView;
		}
		public final class TvMoreViewHolder {
			TextView textView;
		}
	}
	
	/**
	 * Adapter for the grid of this hub's remotes; it starts with an empty list until
	 * loadDeviceRemotes runs, and selectedPosition -1 highlights nothing.
	 */
	public class RemoteListAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private List<RemoteDevice> remotes;
		private int selectedPosition = -1;
		public RemoteListAdapter(Context context){
			this.inflater = LayoutInflater.from(context);
			remotes = ImmutableList.of();
		}
		
		public void setSelectedPosition(int selected){
			this.selectedPosition = selected;
		}
		
		/**
		 * Rebuilds the list from the hub's remote ids in order, skipping ids IrDataModel cannot
		 * resolve, then refreshes the grid; a skipped id shifts later positions down by one, and a
		 * null device keeps the current list.
		 */
		public void loadDeviceRemotes(RemoteInfo device){
			if(device != null){
				ImmutableList.Builder<RemoteDevice> builder = ImmutableList.builder();
				for(String id: device.getRemoteIds()){
					RemoteDevice remote = IrDataModel.getInstance().getOrLoadRemote(id);
					if(remote != null){
						builder.add(remote);
					}
				}
				remotes = builder.build();
				notifyDataSetChanged();
			}
		}
		
		public RemoteDevice getRemote(int position) {
			return remotes.get(position);
		}
		
		
		@Override
		public int getCount() {
			return remotes.size();
		}

		@Override
		public Object getItem(int position) {
			return remotes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RemoteItemViewHolder holder;
			if(convertView == null){
				holder = new RemoteItemViewHolder();
				convertView = inflater.inflate(R.layout.list_item_remote_downloaded_layout, parent,false);
				holder.typeIcon = (ImageView)convertView.findViewById(R.id.remoteTypeIcon);
				holder.nameText = (TextView)convertView.findViewById(R.id.remoteName);
				convertView.setTag(holder);
			}else{
				holder = (RemoteItemViewHolder)convertView.getTag();
			}
			// The selected position shows the type's iconRes and the others show addIconRes; a
			// type with no brandStyles entry leaves the icon as it is.
			RemoteDevice remote = getRemote(position);
			DeviceType type = remote.getDeviceType();
			RemoteResources.BrandEntry remoteStyle = RemoteResources.brandStyles.get(type);
			if(remoteStyle != null) {
				if(selectedPosition == position){
					holder.typeIcon.setImageResource(remoteStyle.iconRes);
				} else{
					holder.typeIcon.setImageResource(remoteStyle.addIconRes);
				}
			}
			// Unnamed remotes show their brand name, as elsewhere in this class.
			String name = remote.getName();
			if(TextUtils.isEmpty(name)){
				name = remote.getBrand().getName();
			}
			holder.nameText.setText(name);
			return convertView;
		}
		public final class RemoteItemViewHolder {
			TextView nameText;
			ImageView typeIcon;
		}
	}
	
	/**
	 * The pattern {0, 100} with repeat -1 starts at once, vibrates for 100 ms and does not repeat;
	 * nothing happens when vibration is off in Preferences.
	 */
	protected final void vibrateIfEnabled() {
		Preferences prefs = Preferences.getInstance();
		if(prefs.isVibrateEnabled()) {
			vibrator.vibrate(new long[] { 0, 100 }, -1);
		}
	}
	
	/**
	 * Shows the view only while the signal is not good; INVISIBLE keeps its layout space.
	 */
	protected void updateVisibility(RemoteInfo info,View view){
		if(info.isSignalGood()){
			view.setVisibility(View.INVISIBLE);
		}else{
			view.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Attaches a new adapter filled from the cached hub data and highlights selectedItem. Tapping
	 * a remote starts the control screen for that remote and passes the tapped position so the
	 * next screen highlights it; custom air conditioner remotes open the learning screen instead.
	 */
	protected void setupRemoteGrid(GridView view){
		remoteListAdapter = new RemoteListAdapter(getActivity());
		view.setAdapter(remoteListAdapter);
		remoteListAdapter.loadDeviceRemotes(device);
		remoteListAdapter.setSelectedPosition(selectedItem);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				remoteListAdapter.setSelectedPosition(position);
				remoteListAdapter.notifyDataSetChanged();
				// This screen is popped before the next one starts, so switching remotes replaces
				// it rather than stacking screens.
				getFragmentManager().popBackStack();
				String deviceId = getDevice().getDeviceId();
				String remoteId = remoteListAdapter.getRemote(position).getId();
				RemoteDevice remote = IrDataModel.getInstance().getOrLoadRemote(remoteId);
				if(IRUtils.isCustomRemoteId(remoteId)){
					if(DeviceType.AIR == remote.getDeviceType()){
						HomeRemoteAirLearnCtrlFragment fragment = HomeRemoteAirLearnCtrlFragment.newInstance(deviceId, remoteId, false);
						startFragment(fragment);
					} else{
						DeviceType type = remoteListAdapter.getRemote(position).getDeviceType();
						HomeRemoteCtrlAbsFragment fragment = HomeRemoteCtrlAbsFragment.createControlFragment(deviceId, remoteId, type, position, false);
						startFragment(fragment);
					}
				} else{
					DeviceType type = remoteListAdapter.getRemote(position).getDeviceType();
					HomeRemoteCtrlAbsFragment fragment = HomeRemoteCtrlAbsFragment.createControlFragment(deviceId, remoteId, type, position, false);
					startFragment(fragment);
				}
			}
		});
	}
	
	/**
	 * Opens the add-done screen for this remote.
	 */
	public final View.OnClickListener addDoneClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			HomeRemoteAddDoneFragment addDoneFragment =HomeRemoteAddDoneFragment.newInstance(remoteId); 
			startFragment(addDoneFragment);
		
		}
	};
	
	/**
	 * Builds a launcher shortcut that reopens HomeDetailActivity with this hub and remote,
	 * broadcasts INSTALL_SHORTCUT with the remote's shown name and its type's icon, then brings
	 * the home screen forward; a null remote does nothing.
	 */
	final void addToHomeScreen(RemoteDevice remote) {
		if(remote != null) {
			Intent addDeviceIntent = new Intent(getBaseActivity(), HomeDetailActivity.class);
			addDeviceIntent.putExtra("device_id", device.getDeviceId());
			addDeviceIntent.putExtra("device_type", device.getType());
			addDeviceIntent.putExtra("remote_id", remoteId);
			addDeviceIntent.putExtra("remote_type", remote.getType());
	        // NEW_TASK lets the shortcut start the activity from the launcher, and CLEAR_TOP
	        // reuses an existing instance by clearing the activities above it.
	        addDeviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        addDeviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        
	        Intent intent = new Intent();
	        DeviceType deviceType = remote.getDeviceType();
	        String name = remote.getName();
			if(TextUtils.isEmpty(name)){
				name = remote.getBrand().getName();
			}
	        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getBaseActivity(), shortcutIconByType.get(deviceType)));
	        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, addDeviceIntent);
	        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
	        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
	        getActivity().sendBroadcast(intent);
	        
	        // return to the launcher so the new shortcut is visible
	        Intent it = new Intent(Intent.ACTION_MAIN);
	        it.addCategory(Intent.CATEGORY_HOME);
	        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	        startActivity(it);
		}
	}
}
