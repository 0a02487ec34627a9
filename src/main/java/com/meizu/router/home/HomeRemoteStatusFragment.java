/*
 * Resolves a Scene to the IR remote it drives, one of that remote's keys and their display names.
 * The type argument picks which Scene fields hold the data: 1 reads the remote id from the
 * description and the key index from the start hour, 0 reads both from the note and the start
 * minute, and any other value resolves nothing. An EmptyRouterEvent is passed to the onDeviceReady
 * hook.
 */
package com.meizu.router.home;

import android.os.Bundle;
import android.text.TextUtils;

import com.meizu.meijia.irc.IrDataModel;
import com.meizu.meijia.irc.RemoteDevice;
import com.meizu.meijia.irc.RemoteKey;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.RemoteInfo;
import com.meizu.router.lib.device.Scene;
import com.meizu.router.lib.event.EmptyRouterEvent;
import com.meizu.router.remote.RemoteKeyLabels;

public class HomeRemoteStatusFragment extends HomeBaseFragment{
	
	public RemoteInfo getCurrentDevice() {
		HomeDevice device = DeviceManager.getInstance().getCurrent();
		// Null when DeviceManager has no current device; otherwise the current device is cast to
		// RemoteInfo.
		return device == null ? null : (RemoteInfo) device;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
	}
	
	public void onEventMainThread(EmptyRouterEvent event){
		onDeviceReady();
	}
	
	/**
	 * Returns null when the chosen field is empty.
	 */
	public RemoteDevice getRemoteOfDevice(Scene scene ,int type){
		RemoteDevice device = null;
		String deviceId = null;
		if(1 == type){
			deviceId = scene.getDescription();
		} else if(0 == type){
			deviceId = scene.getNote();
		}
		if(!TextUtils.isEmpty(deviceId)){
			device = IrDataModel.getInstance().getOrLoadRemote(deviceId);
		}
		return device;
	}
	
	public String getRemoteName(Scene scene,int type){
		RemoteDevice remoteDevice = getRemoteOfDevice(scene,type);
		// A single space is returned when no remote resolves.
		String name = " ";
		if(remoteDevice != null){
			name = remoteDevice.getName();
			if(TextUtils.isEmpty(name)){
				name = remoteDevice.getBrand().getName();
			}
		}
		return name;
	}
	
	public RemoteKey getRemoteKey(Scene scene,int type){
		RemoteDevice remoteDevice = getRemoteOfDevice(scene,type);
		if(remoteDevice != null){
			RemoteKey[] remoteKeys = remoteDevice.getKeys();
			int code = -1;
			if(1 == type){
				code = scene.getStartHour();
			} else if(0 == type){
				code = scene.getStartMinute();
			}
			// The index must fall within the key array; for example, start hour 3 on a remote with
			// 3 keys gives null.
			if(code>=0 && remoteKeys.length>code){
				return remoteKeys[code];
			}
		}
		return null;
	}
	
	public String getRemoteKeyName(Scene scene,int type){
		RemoteKey remoteKey = getRemoteKey(scene,type);
		String name = " ";
		if(remoteKey != null ){
			// A key code listed in RemoteKeyLabels is shown through its string resource; any other
			// key uses its own display name.
			if(RemoteKeyLabels.keyLabelIds.get(remoteKey.getKeyCode()) != null){
				name = getString(RemoteKeyLabels.keyLabelIds.get(remoteKey.getKeyCode()));
			} else {
				name = remoteKey.getDisplayName();
			}
		}
		return name;
	}
	
	/**
	 * Hook for subclasses; the base does nothing.
	 */
	public void onDeviceReady() {
		//do nothing
	}
	
}
