/*
 * Describes a remote device of type 1024 keyed by its MAC. It stores a version number, a list of
 * remote ids as a JSON array string and a password as hex text, all as attributes. The static
 * helpers convert between the id list and JSON.
 */
package com.meizu.router.lib.device;

import com.google.common.collect.ImmutableList;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.meizu.router.lib.constant.Choice;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.HexUtil;

import java.util.ArrayList;
import java.util.List;

public final class RemoteInfo extends HomeDevice {
	public RemoteInfo(CharSequence mac) {
		super(mac);

		setType(1024);
		addAddress(mac.toString());
	}

	public boolean saveRemoteVersion(int version, Choice choice) {
		// The Choice argument is passed unchanged to setAttrWithMode.
		return setAttrWithMode("remote_ver", String.valueOf(version), choice);
	}

	public boolean saveRemoteIds(List<String> remoteIds, Choice choice) {
		return setAttrWithMode("remote_ids", toJson(remoteIds), choice);
	}

	public boolean savePassword(byte[] password) {
		// The byte password is stored as hex text, and getPassword returns that text, not the
		// original bytes.
		return setAttr("password", HexUtil.toHexString(password));
	}

	public int getRemoteVer() {
		return DensityUtil.parseInt(getAttr("remote_ver"));
	}

	public List<String> getRemoteIds() {
		return fromJson2(getAttr("remote_ids"));
	}

	public String getPassword() {
		return getAttr("password");
	}

	public boolean isSignalGood() {
		// Needs at least one of the 0x480000 bits set in the high flags and an IR RSSI above -90;
		// an RSSI of exactly -90 counts as not good.
		return ((getHighFlags() & 0x480000) != 0) && getIrRssi() > -90;
	}

	public static String toJson(List<String> list) {
		// A null list is written as an empty JSON array.
		return JSON.toJSONString(list == null ? ImmutableList.of() : list);
	}

	public static List<String> fromJson2(String str) {
		JSONArray array = JSON.parseArray(str);
		// If parsing yields no array, ImmutableList.of() is returned in place of null.
		if (array == null) {
			return ImmutableList.of();
		}
		int size = array.size();
		List<String> list = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			// Each element is read through getString, so the result is a list of strings in array
			// order.
			list.add(array.getString(i));
		}
		return list;
	}
}
