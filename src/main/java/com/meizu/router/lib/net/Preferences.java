package com.meizu.router.lib.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meizu.router.lib.base.AppContext;
import com.meizu.router.lib.event.SettingChangedEvent;

/**
 * The app's settings, kept in one SharedPreferences file. Several call sites name the same setting
 * differently; each such name is a one-line alias of the setting's main accessor. Per-remote
 * values are stored under the key followed by the remote id.
 */
public class Preferences {

	private static final String NAME = "preferences";

	/**
	 * HomeManager reacts to a SettingChangedEvent with this key by pushing the new mesh password.
	 */
	private static final String KEY_PASSWORD = "home_password";
	private static final String KEY_PRIORITY = "home_priority";

	/**
	 * The mesh network password is 4 characters. The mesh cannot be joined without one, so a
	 * default stands until the user sets another.
	 */
	private static final String DEFAULT_PASSWORD = "1234";

	private static final String KEY_LOGGED_IN = "logged_in";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_CONNECT_NETWORK = "connect_network";
	private static final String KEY_STATUS_BAR = "status_bar";
	private static final String KEY_NEW_PROTOCOL = "new_protocol";
	private static final String KEY_DETAIL_REFRESH = "detail_refresh";
	private static final String KEY_NEED_REFRESH = "need_refresh";
	private static final String KEY_VIBRATE = "vibrate";
	private static final String KEY_USER_GUIDE = "user_guide";
	private static final String KEY_TV_CTRL_SIDE = "tv_ctrl_side";
	private static final String KEY_REMOTE_FIRMWARE_UPDATE = "remote_firmware_update";
	private static final String KEY_UPGRADE_VERSION = "upgrade_version_";
	private static final String KEY_SIGNAL = "signal_";
	private static final String KEY_SCENE_MODE = "scene_mode_";

	private static Preferences instance;

	private final SharedPreferences prefs;

	private Preferences(Context context) {
		prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static synchronized Preferences getInstance() {
		if (instance == null) {
			instance = new Preferences(AppContext.getContext());
		}
		return instance;
	}

	public static Preferences get() {
		return getInstance();
	}

	// Account

	public boolean isLoggedIn() {
		return prefs.getBoolean(KEY_LOGGED_IN, false);
	}

	public void setLoggedIn(boolean loggedIn) {
		prefs.edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
	}

	/**
	 * The id of the signed-in account, or -1 when none is stored.
	 */
	public int getUserId() {
		return prefs.getInt(KEY_USER_ID, -1);
	}

	public void setUserId(int userId) {
		prefs.edit().putInt(KEY_USER_ID, userId).apply();
	}

	// Network and mesh

	/**
	 * "ble", "wifi" or empty when never chosen.
	 */
	public String getConnectNetwork() {
		return prefs.getString(KEY_CONNECT_NETWORK, "");
	}

	public void setConnectNetwork(String network) {
		prefs.edit().putString(KEY_CONNECT_NETWORK, network).apply();
	}

	public String getNetworkPassword() {
		return prefs.getString(KEY_PASSWORD, DEFAULT_PASSWORD);
	}

	/**
	 * Stores the mesh password and, when it changed, posts SettingChangedEvent("home_password").
	 */
	public void setNetworkPassword(String password) {
		if (!TextUtils.equals(password, getNetworkPassword())) {
			prefs.edit().putString(KEY_PASSWORD, password).apply();
			EventBus.post(SettingChangedEvent.of(KEY_PASSWORD));
		}
	}

	public String getPassword() {
		return getNetworkPassword();
	}

	public void setPassword(String password) {
		setNetworkPassword(password);
	}

	public String getGatewayPassword() {
		return getNetworkPassword();
	}

	public void setGatewayPassword(String password) {
		setNetworkPassword(password);
	}

	public int getPriority() {
		return prefs.getInt(KEY_PRIORITY, 0);
	}

	/**
	 * True when devices are reached through the phone's own Bluetooth (BleMeshManager), false
	 * while a router relays the mesh (WifiBleManager). Mesh mode and remote mode (away from any
	 * relaying router) are the same setting, which WifiBleManager sets.
	 */
	public boolean isNewProtocol() {
		return prefs.getBoolean(KEY_NEW_PROTOCOL, true);
	}

	public boolean isMeshMode() {
		return isNewProtocol();
	}

	public boolean isRemoteMode() {
		return isNewProtocol();
	}

	public void setRemoteMode(boolean remoteMode) {
		prefs.edit().putBoolean(KEY_NEW_PROTOCOL, remoteMode).apply();
	}

	/**
	 * Whether a device detail screen may ask for fresh detail data. It is set while a detail
	 * screen shows, cleared while it edits, and cleared when the mesh manager stops.
	 */
	public boolean isDetailRefreshEnabled() {
		return prefs.getBoolean(KEY_DETAIL_REFRESH, true);
	}

	public void setRefreshEnabled(boolean enabled) {
		prefs.edit().putBoolean(KEY_DETAIL_REFRESH, enabled).apply();
	}

	public boolean isEnabled() {
		return isDetailRefreshEnabled();
	}

	public void setEnabled(boolean enabled) {
		setRefreshEnabled(enabled);
	}

	public void setInDetail(boolean inDetail) {
		setRefreshEnabled(inDetail);
	}

	/**
	 * Cleared when a scene or door-sensor setting screen opens.
	 */
	public void setNeedRefresh(boolean needRefresh) {
		prefs.edit().putBoolean(KEY_NEED_REFRESH, needRefresh).apply();
	}

	public void setFlag(boolean flag) {
		setNeedRefresh(flag);
	}

	// Router firmware

	/**
	 * The firmware version a router is upgrading to, or null when no upgrade is running.
	 */
	public String getUpgradeVersion(String deviceId) {
		return prefs.getString(KEY_UPGRADE_VERSION + deviceId, null);
	}

	public void setUpgradeVersion(String deviceId, String version) {
		prefs.edit().putString(KEY_UPGRADE_VERSION + deviceId, version).apply();
	}

	// App

	/**
	 * The ongoing notification while the app runs.
	 */
	public boolean isNotificationEnabled() {
		return prefs.getBoolean(KEY_STATUS_BAR, false);
	}

	public void setStatusBarEnabled(boolean enabled) {
		prefs.edit().putBoolean(KEY_STATUS_BAR, enabled).apply();
	}

	// Infrared remotes

	public boolean isVibrateEnabled() {
		return prefs.getBoolean(KEY_VIBRATE, true);
	}

	public void setVibrateEnabled(boolean enabled) {
		prefs.edit().putBoolean(KEY_VIBRATE, enabled).apply();
	}

	/**
	 * The remote guide shows until the user has seen it once.
	 */
	public boolean isUserGuideEnabled() {
		return prefs.getBoolean(KEY_USER_GUIDE, true);
	}

	public void setUserGuideEnabled(boolean enabled) {
		prefs.edit().putBoolean(KEY_USER_GUIDE, enabled).apply();
	}

	/**
	 * "left" or "right": the TV pad shown first. Null until chosen.
	 */
	public String getTvCtrlSide() {
		return prefs.getString(KEY_TV_CTRL_SIDE, null);
	}

	public void setTvCtrlSide(String side) {
		prefs.edit().putString(KEY_TV_CTRL_SIDE, side).apply();
	}

	/**
	 * Whether new firmware for the infrared hub is waiting. One setting under four names.
	 */
	public boolean hasUpdate() {
		return prefs.getBoolean(KEY_REMOTE_FIRMWARE_UPDATE, false);
	}

	public void setHasUpdate(boolean hasUpdate) {
		prefs.edit().putBoolean(KEY_REMOTE_FIRMWARE_UPDATE, hasUpdate).apply();
	}

	public void setFirmwareUpdateHint(boolean hint) {
		setHasUpdate(hint);
	}

	public void setHasNewRemoteFirmware(boolean hasNew) {
		setHasUpdate(hasNew);
	}

	/**
	 * The energy-saving signal level of a remote, 1 to 4, or 0 when not set. It is the last
	 * argument of every key a remote sends, and it travels with the remote in synced data, so
	 * each screen reads it under its own name.
	 */
	public int getSaveModeSignal(String remoteId) {
		return prefs.getInt(KEY_SIGNAL + remoteId, 0);
	}

	public void setSaveModeSignal(String remoteId, int signal) {
		prefs.edit().putInt(KEY_SIGNAL + remoteId, signal).apply();
	}

	public int getWhichSignal(String remoteId) {
		return getSaveModeSignal(remoteId);
	}

	public void setWhichSignal(String remoteId, int signal) {
		setSaveModeSignal(remoteId, signal);
	}

	public void setRemoteState(String remoteId, int signal) {
		setSaveModeSignal(remoteId, signal);
	}

	public int getRemoteIndex(String remoteId) {
		return getSaveModeSignal(remoteId);
	}

	public int getRemoteCode(String remoteId) {
		return getSaveModeSignal(remoteId);
	}

	public int getRemoteTypeId(String remoteId) {
		return getSaveModeSignal(remoteId);
	}

	public int getRemoteId2(String remoteId) {
		return getSaveModeSignal(remoteId);
	}

	public int getTvId(String remoteId) {
		return getSaveModeSignal(remoteId);
	}

	/**
	 * Whether an air conditioner remote is in scene mode.
	 */
	public boolean isSceneMode(String remoteId) {
		return prefs.getBoolean(KEY_SCENE_MODE + remoteId, false);
	}

	public void setSceneMode(String remoteId, boolean sceneMode) {
		prefs.edit().putBoolean(KEY_SCENE_MODE + remoteId, sceneMode).apply();
	}
}
