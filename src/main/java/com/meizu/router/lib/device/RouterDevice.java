/*
 * Represents a router keyed by device id and typed 256. Its identity and network details are kept
 * as attributes, while a local name, an address cache and two retry and refresh deadlines are
 * plain fields. The cache and the deadlines use the monotonic elapsedRealtime clock; cache access
 * is synchronized on the instance, but the deadlines are not. getDisplayName and the label methods
 * turn stored attributes into display text, and equality and hashing depend only on the device id.
 */
package com.meizu.router.lib.device;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.meizu.router.lib.AppResources;

public final class RouterDevice extends HomeDevice {
	// Lifetime of the cached address, 10 minutes
	private static final long CACHE_TIMEOUT = 10 * 60 * 1000;

	// Expiry time of the cached address.
	private long cacheExpireTime;
	// The address cached.
	private String cachedAddress;
	private String localName;
	/**
	 * Deadlines in elapsedRealtime milliseconds; both stay 0 until resetTimers runs, so both
	 * checks report due before then.
	 */
	private long refreshTime;
	private long retryTime;

	public RouterDevice(String deviceId) {
		super(deviceId);

		setType(256);
	}

	/**
	 * Each argument is stored under the attribute named in its call below; pwd goes to
	 * bt_password, not to password.
	 */
	public RouterDevice(String deviceId, String sn, String name, String ssid_2g, String ssid_5g, String firmwareVer, String deviceModel, String ip, String wanType, String mac_2g, String mac_5g, String mac_reop, String user, String pwd) {
		super(deviceId);

		setType(256);
		setAttr("sn", sn);
		setAttr("name", name);
		setAttr("ssid_2g", ssid_2g);
		setAttr("ssid_5g", ssid_5g);
		setAttr("firmware_version", firmwareVer);
		setAttr("device_model", deviceModel);
		setAttr("ip", ip);
		setAttr("wan_type", wanType);
		setAttr("mac_2g", mac_2g);
		setAttr("mac_5g", mac_5g);
		setAttr("mac_repeater", mac_reop);
		setAttr("user", user);
		setAttr("bt_password", pwd);
	}

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	public String getCachedAddress() {
		synchronized (this) {
			// At or after the deadline the cache counts as expired; before the first set the
			// deadline is 0, so null is returned.
			if (SystemClock.elapsedRealtime() >= cacheExpireTime) {
				return null;
			}
			return cachedAddress;
		}
	}

	public void setCachedAddress(String cachedAddress) {
		synchronized (this) {
			this.cachedAddress = cachedAddress;
			// Each set restarts the ten-minute lifetime, even when the address is unchanged.
			cacheExpireTime = SystemClock.elapsedRealtime() + CACHE_TIMEOUT;
		}
	}

	public void resetTimers() {
		final long now = SystemClock.elapsedRealtime();
		// Retry comes due 15 s from now and refresh 7 min from now, so at 100,000 ms the deadlines
		// are 115,000 and 520,000.
		retryTime = now + 15 * 1000;
		refreshTime = now + 7 * 60 * 1000;
	}

	public boolean isRetryDue() {
		// Due only strictly after the deadline, so an equal time is not yet due.
		return retryTime < SystemClock.elapsedRealtime();
	}

	public boolean isRefreshDue() {
		return refreshTime < SystemClock.elapsedRealtime();
	}

	public String getDisplayName() {
		// Takes the first non-empty value among the name, ssid_2g, ssid_5g and sn attributes, and
		// can still return empty or null if all four are.
		String displayName = getName();
		if (TextUtils.isEmpty(displayName)) {
			displayName = getSsid2g();
		}
		if (TextUtils.isEmpty(displayName)) {
			displayName = getSsid5g();
		}
		if (TextUtils.isEmpty(displayName)) {
			displayName = getSn();
		}
		return displayName;
	}

	public String getModeLabel(Context context) {
		String mode;
		// Four known model codes map to localized strings, and any other model is returned as
		// stored.
		switch (getDeviceModel()) {
			case "R13S":
				mode = context.getString(AppResources.string.router_info_mode_r13);
				break;
			case "R13":
				mode = context.getString(AppResources.string.router_info_mode_r13pro);
				break;
			case "R18":
				mode = context.getString(AppResources.string.router_info_mode_r18);
				break;
			case "R18S":
				mode = context.getString(AppResources.string.router_info_mode_r18s);
				break;
			default:
				mode = getDeviceModel();
				break;
		}
		return mode;
	}

	public String getWanTypeLabel(Context context) {
		// Stays null for any WAN type outside the four cases below.
		String lable = null;
		switch (getWanType()) {
			case "dhcp":
				lable = context.getString(AppResources.string.router_info_wan_type_dhcp);
				break;
			case "pppoe":
				lable = context.getString(AppResources.string.router_info_wan_type_pppoe);
				break;
			case "apclient":
				lable = context.getString(AppResources.string.router_info_wan_type_apclient);
				break;
			case "static":
				lable = context.getString(AppResources.string.router_info_wan_type_static);
				break;
		}
		return lable;
	}

	public void setSn(String sn) {
		setAttr("sn", sn);
	}

	public String getSn() {
		return getAttr("sn");
	}

	public String getSsid2g() {
		return getAttr("ssid_2g");
	}

	public String getSsid5g() {
		return getAttr("ssid_5g");
	}

	public String getMac2g() {
		return getAttr("mac_2g");
	}

	public String getMac5g() {
		return getAttr("mac_5g");
	}

	public String getWanType() {
		return getAttr("wan_type");
	}

	public String getIp() {
		return getAttr("ip");
	}

	public void setIp(String ip) {
		setAttr("ip", ip);
	}

	public String getUser() {
		return getAttr("user");
	}

	/**
	 * Writes the password attribute, which is separate from the bt_password attribute set by the
	 * long constructor.
	 */
	public void setPassword(String pwd) {
		setAttr("password", pwd);
	}

	public String getPassword() {
		return getAttr("password");
	}

	public void setMqttPublishTopic(String topic) {
		setAttr("mqtt_publishtopic", topic);
	}

	public String getMqttPublishTopic() {
		return getAttr("mqtt_publishtopic");
	}

	public void setMqttSubscribeTopic(String topic) {
		setAttr("mqtt_subscribetopic", topic);
	}

	public String getMqttSubscribeTopic() {
		return getAttr("mqtt_subscribetopic");
	}

	public void setDeviceBinding(boolean isDeviceBinding) {
		setAttr("device_binding", String.valueOf(isDeviceBinding));
	}

	public boolean isDeviceBinding() {
		return Boolean.valueOf(getAttr("device_binding"));
	}

	@Override
	public int hashCode() {
		// Matches equals: both use only the device id, so two instances with the same id are equal
		// whatever their other attributes are.
		return getDeviceId().hashCode();
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o instanceof RouterDevice && TextUtils.equals(getDeviceId(), ((RouterDevice)o).getDeviceId());
	}

	@Override
	public String toString() {
		return "RouterDevice{" +
				"id=" + getDeviceId() +
				", sn=" + getSn() +
				'}';
	}

	public enum NetworkType {
		LAN, WAN, OFFLINE
	}
}
