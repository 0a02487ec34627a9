/*
 * Tracks home devices reported on the event bus and turns each high-level control request into one
 * of two lower-level events, chosen by viaMesh. Incoming device lists and single devices update a
 * pool of TimedDevice objects, one per address. The per-id DeviceRecord list and the scan list
 * both refer to that pool. Each update then republishes either a sorted scan list or a sticky
 * device-list model, plus the list of known ids when it changes. Records are loaded from the
 * devices table in onStart and written back in onStop and on save requests, and all mutable state
 * is guarded by one lock object.
 */
package com.meizu.router.lib.device;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.common.collect.ImmutableList;
import com.meizu.router.lib.base.AppContext;
import com.meizu.router.lib.base.BaseManager;
import com.meizu.router.lib.database.DeviceUri;
import com.meizu.router.lib.event.AddressCtrlEvent2;
import com.meizu.router.lib.event.AddressNoticeEvent;
import com.meizu.router.lib.event.BleHomeGetScenceCheckCtrlEvent;
import com.meizu.router.lib.event.CodedCtrlEvent;
import com.meizu.router.lib.event.CodedListEvent;
import com.meizu.router.lib.event.CodedTextEvent;
import com.meizu.router.lib.event.CodedValueEvent;
import com.meizu.router.lib.event.CommandTextEvent;
import com.meizu.router.lib.event.ConfigCtrlEvent;
import com.meizu.router.lib.event.DeviceConfigEvent;
import com.meizu.router.lib.event.DeviceCtrlEvent;
import com.meizu.router.lib.event.DeviceHolderEvent;
import com.meizu.router.lib.event.DeviceInfoCtrlEvent;
import com.meizu.router.lib.event.DeviceInfoNoticeEvent;
import com.meizu.router.lib.event.DeviceInfoRequestEvent;
import com.meizu.router.lib.event.DeviceInvalidEvent;
import com.meizu.router.lib.event.DeviceListCtrlEvent;
import com.meizu.router.lib.event.DeviceListFlagsEvent;
import com.meizu.router.lib.event.DeviceListHolderEvent;
import com.meizu.router.lib.event.DeviceListStateEvent;
import com.meizu.router.lib.event.DeviceListValueEvent;
import com.meizu.router.lib.event.DeviceNoticeEvent;
import com.meizu.router.lib.event.FlaggedCtrlEvent;
import com.meizu.router.lib.event.FlaggedNoticeEvent;
import com.meizu.router.lib.event.FlaggedRequestEvent;
import com.meizu.router.lib.event.HomeAddDeviceActionCtrlEvent;
import com.meizu.router.lib.event.HomeAddDeviceCtrlEvent;
import com.meizu.router.lib.event.HomeErrorEvent;
import com.meizu.router.lib.event.HomeGetDelayTimerCtrlEvent;
import com.meizu.router.lib.event.HomeGetDeviceListCtrlEvent;
import com.meizu.router.lib.event.HomeGetDeviceListModelEvent;
import com.meizu.router.lib.event.HomeGetDeviceVersionCtrlEvent;
import com.meizu.router.lib.event.HomeGetMacCtrlEvent;
import com.meizu.router.lib.event.HomeGetScanListModelEvent;
import com.meizu.router.lib.event.HomeLocalErrorEvent;
import com.meizu.router.lib.event.HomePasswordEvent;
import com.meizu.router.lib.event.HomeRebootCtrlEvent;
import com.meizu.router.lib.event.HomeRemoveDeviceCtrlEvent;
import com.meizu.router.lib.event.HomeResetCtrlEvent;
import com.meizu.router.lib.event.HomeRoundMicCtrlEvent;
import com.meizu.router.lib.event.HomeRoundMicModelEvent;
import com.meizu.router.lib.event.HomeSaveDeviceRecordEvent;
import com.meizu.router.lib.event.HomeSetCurrentTimerCtrlEvent;
import com.meizu.router.lib.event.HomeSetDelayTimerCtrlEvent;
import com.meizu.router.lib.event.HomeSetDoorSensorCtrlEvent;
import com.meizu.router.lib.event.HomeSetSceneCtrlEvent;
import com.meizu.router.lib.event.HomeSetTimerCtrlEvent;
import com.meizu.router.lib.event.HomeSetTimerDataCtrlEvent;
import com.meizu.router.lib.event.IRRemoveDeviceCtrlEvent;
import com.meizu.router.lib.event.KeyCtrlEvent;
import com.meizu.router.lib.event.LabelCtrlEvent;
import com.meizu.router.lib.event.LabelNoticeEvent;
import com.meizu.router.lib.event.MessageCtrlEvent;
import com.meizu.router.lib.event.MessageNoticeEvent;
import com.meizu.router.lib.event.ModelCtrlEvent;
import com.meizu.router.lib.event.ModelNoticeEvent;
import com.meizu.router.lib.event.NameCtrlEvent;
import com.meizu.router.lib.event.NameNoticeEvent;
import com.meizu.router.lib.event.PasswordChangeCtrlEvent;
import com.meizu.router.lib.event.PasswordChangedEvent;
import com.meizu.router.lib.event.PasswordCtrlEvent;
import com.meizu.router.lib.event.PasswordNoticeEvent;
import com.meizu.router.lib.event.RecordListChangedEvent;
import com.meizu.router.lib.event.SettingChangedEvent;
import com.meizu.router.lib.event.SettingCtrlEvent;
import com.meizu.router.lib.event.SettingNoticeEvent;
import com.meizu.router.lib.event.SimpleEvent;
import com.meizu.router.lib.event.TextCtrlEvent;
import com.meizu.router.lib.event.TimerAddressEvent;
import com.meizu.router.lib.event.TimerCtrlEvent;
import com.meizu.router.lib.event.TimerNoticeEvent;
import com.meizu.router.lib.event.TimerSettingCtrlEvent;
import com.meizu.router.lib.event.TripleTextCtrlEvent;
import com.meizu.router.lib.event.ValueCarrierEvent;
import com.meizu.router.lib.event.ValueCtrlEvent;
import com.meizu.router.lib.event.ValueNoticeEvent;
import com.meizu.router.lib.transport.MessageCallback;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.HexUtil;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.net.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class HomeManager extends BaseManager {
	/**
	 * Projection for the devices table; restoreRecords reads these two columns and saveRecords
	 * writes the same two keys.
	 */
	private static final String[] columns = {"deviceId", "details"};

	/**
	 * Guards every list and field below; handlers nest calls that take it again, which Java
	 * monitors allow because they are reentrant.
	 */
	private final Object lock = new Object();
	/**
	 * Orders by device id, not by name, so scan lists come out sorted by id.
	 */
	private final Comparator<HomeDevice> nameComparator = new Comparator<HomeDevice>() {
		@Override
		public int compare(HomeDevice lhs, HomeDevice rhs) {
			return lhs.getDeviceId().compareTo(rhs.getDeviceId());
		}
	};
	/**
	 * Scratch list rebuilt by both postScanListModel and postDeviceListModel, so it holds
	 * whichever list was posted last; the HomeRoundMicCtrlEvent handler searches it.
	 */
	private final List<HomeDevice> visibleDevices = new ArrayList<>();
	/**
	 * One TimedDevice per address, created by findOrCreateDevice; nothing in this class removes
	 * entries, so records and the scan list share these instances.
	 */
	private final List<TimedDevice> deviceCache = new ArrayList<>();
	/**
	 * Devices seen by scans; entries are added here but never removed.
	 */
	private final List<TimedDevice> scanList = new ArrayList<>();
	/**
	 * Rebuilt on each postDeviceIds and compared with lastDeviceIds, the list last sent, so an
	 * unchanged list is not announced again.
	 */
	private final List<String> deviceIds = new ArrayList<>();
	private final List<String> lastDeviceIds = new ArrayList<>();
	/**
	 * One record per id ever looked up or restored; a null cachedDevice marks a removed device
	 * whose record stays so saveRecords can delete its row.
	 */
	private final List<DeviceRecord> records = new ArrayList<>();
	/**
	 * Counts resends in processErrorEvent; it is reset only when the password setting changes.
	 */
	private int errorRetries;
	/**
	 * Last value from DeviceListValueEvent, sent with each scan list model.
	 */
	private int priority;
	/**
	 * Current password and the one before it; both go out together when a change is requested or
	 * retried.
	 */
	private String password;
	private String oldPassword;

	private static volatile HomeManager instance;

	/**
	 * Looks in the address cache rather than in records, so a device removed from records still
	 * reports its type; an unknown id gives 0.
	 */
	public int getDeviceType(String deviceId) {
		synchronized(lock) {
			for (TimedDevice device : deviceCache) {
				if (TextUtils.equals(deviceId, device.getDeviceId()))
					return device.getType();
			}
		}
		return 0;
	}

	/**
	 * Returns a copy of the first record whose device has this id and, when types is non-empty,
	 * one of those types; an empty types array accepts any type, and records with a cleared device
	 * are skipped, so a removed id gives null.
	 */
	public HomeDevice findDevice(String deviceId, int... types) {
		synchronized(lock) {
			for (DeviceRecord record : records) {
				if (record.cachedDevice == null)
					continue;
				int size = types.length;
				// Parsed as (types given and type not among them) or id differs; either one makes
				// the record a miss.
				if (size != 0 && !DensityUtil.contains(types, record.cachedDevice.getType()) ||
						!TextUtils.equals(deviceId, record.cachedDevice.getDeviceId()))
					continue;
				// A copy, so callers cannot change the instance that records and the scan list
				// share.
				return HomeDevice.copyOf(record.cachedDevice);
			}
		}
		return null;
	}

	/**
	 * Double-checked creation; the volatile field lets a thread that skips the lock still see a
	 * fully constructed instance.
	 */
	public static HomeManager getInstance() {
		if (instance == null) {
			synchronized(HomeManager.class) {
				if (instance == null) {
					instance = new HomeManager();
				}
			}
		}

		return instance;
	}

	@Override
	public boolean onStart() {
		boolean isStart = super.onStart();
		EventBus.registerSticky(this);

		// Get all device from db
		restoreRecords(context);
		password = Preferences.getInstance().getPassword();
		// Starting with oldPassword equal to password means a set retried before any change sends
		// the same value twice.
		this.oldPassword = password;
		EventBus.sendSticky(new PasswordChangedEvent(password));
		return isStart;
	}

	@Override
	public void onStop() {
		if (Log.enabled)
			Log.debug.d("HomeManager", "release:");
		// Records are written last, after this manager stops receiving events.
		EventBus.unregister(this);

		saveRecords(context);
		super.onStop();
	}

	private void savePassword(String pwd) {
		// A null or empty password is ignored, keeping the stored one.
		if (!TextUtils.isEmpty(pwd)) {
			Preferences.getInstance().setPassword(pwd);
		}
	}

	/**
	 * Returns the existing instance for an address or appends a new empty one, so every caller
	 * with the same address edits the same object.
	 */
	private TimedDevice findOrCreateDevice(String address) {
		synchronized(lock) {
			for (TimedDevice device : deviceCache) {
				if (TextUtils.equals(address, device.getDeviceId()))
					return device;
			}
			TimedDevice device = new TimedDevice(address);
			deviceCache.add(device);
			return device;
		}
	}

	private void updateScanListLocked(List<? extends HomeDevice> deviceList) {
		synchronized(lock) {
			if (Log.enabled)
				Log.debug.d("HomeManager", "updateScanListLocked: " + deviceList);
			for (HomeDevice device : deviceList) {
				// Scan results are merged into the shared instance, so flags a scan sets are also
				// seen through records by the device list.
				TimedDevice cached = findOrCreateDevice(device.getDeviceId());
				cached.applyFrom(device);
				if (!scanList.contains(cached))
					scanList.add(cached);
			}
		}
	}

	private void postScanListModel() {
		synchronized(lock) {
			visibleDevices.clear();
			for (TimedDevice device : scanList) {
				// A device whose flags are all zero stays in scanList but is left out of the
				// posted list.
				if (device.getHighFlags() != 0)
					visibleDevices.add(device);
			}

			Collections.sort(visibleDevices, nameComparator);
			if (Log.enabled)
				Log.debug.d("HomeManager", "postHomeGetScanListModelEvent: N=" + visibleDevices.size());
			EventBus.send(new HomeGetScanListModelEvent(visibleDevices, priority));
		}
	}

	/**
	 * Callers already hold the lock; mask selects the flag bits a new list may clear before its
	 * snapshots are applied.
	 */
	private void updateDeviceListLocked(List<HomeDevice.DeviceSnapshot> snapshots, int mask) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "updateDeviceListLocked: " + snapshots);
		synchronized(lock) {
			// Clear the masked flags and the low 16 bits
			for (DeviceRecord record : records) {
				if (record.cachedDevice != null) {
					int flags = record.cachedDevice.getHighFlags();
					// Example: flags 0x470005 with mask 0x70000 become 0x400005, then 0x400000
					// once the low 16 bits are dropped.
					flags &= ~mask;
					flags &= ~0xffff;
					record.cachedDevice.setHighFlags(flags);
				}
			}

			// Apply active flags
			for (HomeDevice.DeviceSnapshot snapshot : snapshots) {
				// findRecord adds a record for an id not seen before, so every snapshot ends up in
				// records.
				DeviceRecord cache = findRecord(snapshot.deviceId);
				// A record whose device was removed gets the shared instance back.
				if (cache.cachedDevice == null)
					cache.cachedDevice = findOrCreateDevice(snapshot.deviceId);
				int prev = cache.cachedDevice.getHighFlags();
				cache.cachedDevice.applySnapshot(snapshot);
				// Bits left by the clearing loop are ORed into the snapshot's flags: with 0x400000
				// left and a snapshot leaving 0x10003, the result is 0x410003. A device with zero
				// flags simply keeps the snapshot's flags.
				if (prev != 0)
					cache.cachedDevice.setHighFlags(prev | cache.cachedDevice.getHighFlags());
			}
		}
		postDeviceIds();
	}

	private void postDeviceIds() {
		ImmutableList<String> stringList;
		synchronized(lock) {
			// Only records that still hold a device count as known ids.
			deviceIds.clear();
			for (DeviceRecord record : records) {
				if (record.cachedDevice != null)
					deviceIds.add(record.deviceId);
			}
			// Returning here skips the event when the ids and their order match the last list
			// sent.
			if (deviceIds.equals(lastDeviceIds))
				return;
			lastDeviceIds.clear();
			lastDeviceIds.addAll(deviceIds);
			// An immutable copy is sent, so later rebuilds of deviceIds cannot change what
			// subscribers hold.
			stringList = ImmutableList.copyOf(deviceIds);
		}
		EventBus.send(new RecordListChangedEvent(stringList));
	}

	/**
	 * Never returns null: an unknown id gets a new record with no device, appended to records.
	 */
	private DeviceRecord findRecord(String deviceId)
	{
		DeviceRecord record;
		synchronized(lock) {
			for (Iterator iterator = records.iterator(); iterator.hasNext();) {
				record = (DeviceRecord)iterator.next();
				if (TextUtils.equals(deviceId, record.deviceId))
					return record;
			}

			record = new DeviceRecord();
			record.deviceId = deviceId;
			records.add(record);
			return record;
		}
	}

	private void restoreRecords(Context context) {
		synchronized(lock) {
			// Records are rebuilt from the table; a null cursor leaves them empty.
			records.clear();
			Cursor cursor = context.getContentResolver().query(DeviceUri.getTableUri("devices"), columns, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						int deviceIdIndex = cursor.getColumnIndex("deviceId");
						int detailsIndex = cursor.getColumnIndex("details");
						do {
							DeviceRecord record = new DeviceRecord();
							record.deviceId = cursor.getString(deviceIdIndex);
							record.cachedDevice = findOrCreateDevice(record.deviceId);
							String details = cursor.getString(detailsIndex);
							// Rows with empty details give a device that carries only its id.
							if (!TextUtils.isEmpty(details))
								record.cachedDevice.applyFrom(HomeDevice.fromJson(details));
							records.add(record);
						} while (cursor.moveToNext());
					}
				}
				finally {
					if (cursor != null)
						cursor.close();
				}
			}

			if (Log.enabled)
				Log.debug.d("HomeManager", "restoreRecords: " + records);
		}
		postDeviceIds();
	}

	/**
	 * Deletes the row of each record whose device was removed or whose id is empty, and upserts
	 * the rest: an update first, then an insert when no row matched.
	 */
	private void saveRecords(Context context) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "saveRecords: " + records);
		synchronized(lock) {
			ContentResolver resolver = context.getContentResolver();
			ContentValues values = new ContentValues(2);
			for (DeviceRecord record : records) {
				String where = "deviceId=?";
				// String.valueOf turns a null id into the text "null".
				String[] whereArgs = {String.valueOf(record.deviceId)};
				if (record.cachedDevice == null || TextUtils.isEmpty(record.deviceId)) {
					resolver.delete(DeviceUri.getTableUri("devices"), where, whereArgs);
				} else {
					// One ContentValues is reused, so it is cleared for each record.
					values.clear();
					values.put("deviceId", record.deviceId);
					values.put("details", record.cachedDevice.toJson());
					if(resolver.update(DeviceUri.getTableUri("devices"), values, where, whereArgs) <= 0)
						resolver.insert(DeviceUri.getTableUri("devices"), values);
				}
			}
		}
	}

	/**
	 * Brings each record's published deviceModel in line with its cached device, then sends a
	 * sticky model list when anything changed or no sticky list exists yet.
	 */
	private void postDeviceListModel() {
		ImmutableList<HomeDevice> modelList = null;
		synchronized(lock) {
			visibleDevices.clear();
			boolean changed = false;
			for (DeviceRecord record : records) {
				int flag;
				if (record.cachedDevice != null) {
					flag = record.cachedDevice.getHighFlags();
					if (record.deviceModel == null) {
						// The model is a separate copy, so later edits to the shared device reach
						// it only when applyFrom below reports them.
						record.deviceModel = HomeDevice.copyOf(record.cachedDevice);
						changed = true;
						if (Log.enabled) {
							Log.debug.d("HomeManager", "postHomeGetDeviceListModelEvent: create " + record.deviceModel);
						}
					} else {
						if (record.deviceModel.applyFrom(record.cachedDevice)) {
							changed = true;
							if (Log.enabled) {
								Log.debug.d("HomeManager", "postHomeGetDeviceListModelEvent: changed " + record.deviceModel);
							}
						}
					}
				} else if (record.deviceModel != null) {
					// A cleared device drops its model, which counts as a change.
					changed = true;
					if (Log.enabled) {
						Log.debug.d("HomeManager", "postHomeGetDeviceListModelEvent: removed " + record.deviceModel);
					}
					record.deviceModel = null;
					flag = 0;
				} else {
					flag = 0;
				}

				// Devices with zero high flags keep a model but are not listed.
				if (flag != 0)
					visibleDevices.add(record.deviceModel);
			}

			// When no sticky list exists, one is sent even if nothing changed, so an empty list
			// can be published.
			if (!changed && EventBus.getSticky(HomeGetDeviceListModelEvent.class) != null)
				modelList = null;
			else
				modelList = ImmutableList.copyOf(visibleDevices);
		}

		if (modelList != null) {
			if (Log.enabled)
				Log.debug.d("HomeManager", "postHomeGetDeviceListModelEvent:" + modelList);
			EventBus.sendSticky(new HomeGetDeviceListModelEvent(modelList));
		}
	}

	/**
	 * Runs under the lock so a retry reads a matching password pair.
	 */
	private void processErrorEvent(HomeErrorEvent event) {
		synchronized (lock) {
			switch (event.code) {
				case 352658710:
					Log.AppLog.warn("HomeManager", "processErrorEvent: Fail to get password from router.");
					// errorRetries values 0 through 5 pass, so at most six resends happen until a
					// password change resets the count.
					if (errorRetries <= 5) {
						++errorRetries;
						// A SimpleEvent is sent as the retry after a failed password fetch.
						EventBus.send(new SimpleEvent());
					}
					break;
				case 352658711:
					// This code is dropped without any event.
					break;
				case 352658712:
					Log.AppLog.warn("HomeManager", "processErrorEvent: Fail to set password to router.");
					if (errorRetries <= 5) {
						++errorRetries;
						// Retries the set with the same old and new pair.
						EventBus.send(new PasswordChangeCtrlEvent(oldPassword, password));
					}
					break;
				default:
					// Any other code is forwarded to other subscribers as a copy.
					EventBus.send(HomeErrorEvent.copyOf(event));
					break;
			}
		}
	}

	/**
	 * deviceModel is the copy last published in the model list; cachedDevice is the shared live
	 * instance, or null after removal.
	 */
	private static class DeviceRecord {
		String deviceId;
		TimedDevice cachedDevice;
		HomeDevice deviceModel;

		@Override
		public String toString() {
			return "DeviceRecord{" +
					"deviceId='" + deviceId + '\'' +
					'}';
		}
	}

	/**
	 * Device that stamps elapsed time whenever an update reports a change.
	 */
	private static final class TimedDevice extends HomeDevice {
		private long lastActive;
		private long lastSeen;

		public TimedDevice(String address) {
			super(address);
		}

		/**
		 * Any bit of 0x380000 sets lastActive; only otherwise does any bit of 0xc70000 set
		 * lastSeen. Example: 0x400000 stamps lastSeen, while 0x600000 stamps only lastActive.
		 * Always returns true.
		 */
		private boolean updateTimestamps() {
			int flags = getHighFlags();
			if ((0x380000 & flags) != 0)
				lastActive = currentTime();
			else if ((flags & 0xc70000) != 0)
				lastSeen = currentTime();
			return true;
		}

		private long currentTime() {
			// Time since boot, which does not jump when the wall clock is changed.
			return SystemClock.elapsedRealtime();
		}

		@Override
		public boolean applySnapshot(HomeDevice.DeviceSnapshot snapshot) {
			// Timestamps move only when the base call returns true.
			if (!super.applySnapshot(snapshot))
				return false;
			updateTimestamps();
			return true;
		}

		@Override
		public boolean applyFrom(HomeDevice other) {
			if (!super.applyFrom(other))
				return false;
			updateTimestamps();
			return true;
		}
	}

	/**
	 * Whether a device's commands go to BleMeshManager rather than through the router: in mesh
	 * mode, and for a node that only the phone's own link reports (one it has just added under its
	 * MAC, which the router's table, keyed by mesh id, does not hold).
	 */
	private boolean viaMesh(String address) {
		// Under the new protocol every device is treated as mesh, with no record lookup.
		if (Preferences.getInstance().isNewProtocol())
			return true;
		synchronized(lock) {
			// No address: any such node.
			for (DeviceRecord record : records) {
				HomeDevice device = record.cachedDevice;
				// The mask test needs bit 0x100000 set and bit 0x800000 clear: 0x140000 passes,
				// 0x900000 does not.
				if (device != null && (TextUtils.isEmpty(address) || TextUtils.equals(address, device.getDeviceId()))
						&& (device.getHighFlags() & 0x900000) == 0x100000)
					return true;
			}
		}
		return false;
	}

	/**
	 * Forwarded in both modes without a viaMesh check.
	 */
	public void onEvent(HomeAddDeviceCtrlEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		EventBus.send(new HomeAddDeviceActionCtrlEvent(event.address, event.action));
	}
	public void onEvent(CodedCtrlEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		// Like the handlers below, sends the first event when viaMesh holds and the second
		// otherwise.
		if (viaMesh(event.address)) {
			EventBus.send(new CodedValueEvent(event.address, event.timerId));
		} else {
			EventBus.send(new CodedTextEvent(event.address, event.timerId));
		}
	}
	public void onEvent(HomeGetDelayTimerCtrlEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		if (viaMesh(event.address)) {
			EventBus.send(new TextCtrlEvent(event.address));
		} else {
			EventBus.send(new CommandTextEvent(event.address));
		}
	}
	public void onEvent(HomeGetDeviceListCtrlEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		// For a specific device, findRecord (which may add an empty record) is checked; a known
		// device whose type is not a sub-type ends the request with nothing sent.
		if (!TextUtils.isEmpty(event.address)) {
			synchronized(lock) {
				DeviceRecord cache = findRecord(event.address);
				if (cache != null && cache.cachedDevice != null && !HomeDevice.isSubType(cache.cachedDevice.getType()))
					return;
			}
		}
		// The whole list is asked of both while the phone's own link holds a node the router lacks.
		boolean mesh = viaMesh(event.address);
		if (mesh) {
			EventBus.send(new KeyCtrlEvent(event.address));
		}
		// Cases: the new protocol sends only KeyCtrlEvent. Otherwise a specific non-mesh address
		// sends only ValueCarrierEvent, and a specific mesh address only KeyCtrlEvent. An empty
		// address sends ValueCarrierEvent, plus KeyCtrlEvent when some mesh-only node exists.
		if (!Preferences.getInstance().isNewProtocol() && (TextUtils.isEmpty(event.address) || !mesh)) {
			EventBus.send(new ValueCarrierEvent(event.address));
		}
	}
	public void onEvent(HomeGetDeviceVersionCtrlEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		if (viaMesh(event.address)) {
			EventBus.send(new AddressNoticeEvent(event.address));
		} else {
			EventBus.send(new AddressCtrlEvent2(event.address));
		}
	}
	public void onEvent(DeviceInfoRequestEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		// Forwarded regardless of mode.
		EventBus.send(new DeviceInfoCtrlEvent(event.address, event.key, event.value));
	}
	public void onEvent(HomeGetMacCtrlEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		// Chosen by protocol alone, because only a mesh id is given.
		if (Preferences.getInstance().isNewProtocol()) {
			EventBus.send(new ValueNoticeEvent(event.meshId));
		} else {
			EventBus.send(new ValueCtrlEvent(event.meshId));
		}
	}
	public void onEvent(BleHomeGetScenceCheckCtrlEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		if (viaMesh(event.address)) {
			EventBus.send(new NameNoticeEvent(event.address));
		} else {
			EventBus.send(new NameCtrlEvent(event.address));
		}
	}
	public void onEvent(FlaggedRequestEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		if (viaMesh(event.address)) {
			EventBus.send(new FlaggedNoticeEvent(event.address, event.chartType, event.weekly));
		} else {
			EventBus.send(new FlaggedCtrlEvent(event.address, event.chartType, event.weekly));
		}
	}
	public void onEvent(HomeSetTimerCtrlEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		if (viaMesh(event.address)) {
			EventBus.send(new LabelNoticeEvent(event.address));
		} else {
			EventBus.send(new LabelCtrlEvent(event.address));
		}
	}
	public void onEvent(HomeRebootCtrlEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		if (viaMesh(event.address)) {
			EventBus.send(new PasswordNoticeEvent(event.address));
		} else {
			EventBus.send(new PasswordCtrlEvent(event.address));
		}
	}
	public void onEvent(HomeRemoveDeviceCtrlEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		// Decided before the device is cleared, because afterwards viaMesh could no longer read
		// this record's flags.
		boolean mesh = viaMesh(event.address);

		synchronized(lock) {
			DeviceRecord cache = findRecord(event.address);
			// findRecord never returns null, so an unknown id gains an empty record; the removal
			// is not saved here.
			if (cache != null)
				cache.cachedDevice = null;
		}
		if (mesh) {
			EventBus.send(new DeviceNoticeEvent(event.address));
		} else {
			EventBus.send(new DeviceCtrlEvent(event.address));
		}
	}
	public void onEvent(HomeResetCtrlEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		if (viaMesh(event.address)) {
			EventBus.send(new ModelNoticeEvent(event.address));
		} else {
			EventBus.send(new ModelCtrlEvent(event.address));
		}
	}
	public void onEvent(HomeRoundMicCtrlEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		HomeDevice continueName = null;
		synchronized(lock) {
			float c = 0;
			// A device of the requested type (0 means any) is taken first and replaced only by a
			// strictly higher score, so with scores 0.3, 0.7, 0.7 the second device wins.
			for (HomeDevice device : visibleDevices) {
				float k = HexUtil.similarity(event.target, device.getName());
				// Best name match among devices of the requested type
				if ((event.type == 0 || event.type == device.getType()) && (continueName == null || k > c)) {
					continueName = device;
					c = k;
				}
			}
			// No match, or a best score under 0.5, sends a not-found reply and stops.
			if (continueName == null || c < 0.5f) {
				EventBus.send(new HomeRoundMicModelEvent("没有找到设备哦！"));
				return;
			}
		}

		// Runs outside the lock, on the device reference chosen above.
		switch (event.action) {
			case OPEN:
				// Type 1024 goes to the MessageCallback manager instead of a switch command.
				if (continueName.getType() == 1024) {
					AppContext.getInstance().getManager(MessageCallback.class).onMessage(continueName.getDeviceId());
				} else {
					EventBus.send(new HomeRoundMicModelEvent("正在打开" + continueName.getName()));
					// This class's own TripleTextCtrlEvent handler takes this command and picks
					// the mesh or router event.
					EventBus.send(new TripleTextCtrlEvent(continueName.getDeviceId(), "switch", String.valueOf(true)));
				}
				break;
			case CLOSE:
				EventBus.send(new HomeRoundMicModelEvent("正在关闭" + continueName.getName()));
				EventBus.send(new TripleTextCtrlEvent(continueName.getDeviceId(), "switch", String.valueOf(false)));
				break;
			case CONNECT:
				if (continueName.getType() == 1024) {
					AppContext.getInstance().getManager(MessageCallback.class).onMessage(continueName.getDeviceId());
				} else {
					// For other types only a reply is sent; no command goes out.
					EventBus.send(new HomeRoundMicModelEvent(continueName.getName() + "能力不足，连接不上啊！"));
				}
				break;
			default:
				Log.AppLog.error("HomeManager", "HomeRoundMicCtrlEvent: Unknown action=" + event.action);
				break;
		}
	}
	public void onEvent(HomeSaveDeviceRecordEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		// Writes all records at once; DeviceHolderEvent sends this event after each single-device
		// update.
		saveRecords(context);
	}
	public void onEvent(TripleTextCtrlEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		if (viaMesh(event.address)) {
			EventBus.send(new DeviceInfoNoticeEvent(event.address, event.key, event.value));
		} else {
			EventBus.send(new DeviceConfigEvent(event.address, event.key, event.value));
		}
	}
	public void onEvent(HomeSetCurrentTimerCtrlEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);

		// Both events are sent, with no viaMesh check.
		EventBus.send(new MessageNoticeEvent(event.address));
		EventBus.send(new MessageCtrlEvent(event.address));
	}
	public void onEvent(HomeSetDelayTimerCtrlEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		if (viaMesh(event.address)) {
			EventBus.send(new TimerNoticeEvent(event.address, event.state, event.delayMinute, event.remainderMinute, event.isAction));
		} else {
			EventBus.send(new TimerCtrlEvent(event.address, event.state, event.delayMinute, event.remainderMinute, event.isAction));
		}
	}
	public void onEvent(HomeSetDoorSensorCtrlEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		EventBus.send(new ConfigCtrlEvent(event.address, event.sensor, event.type, event.enabled));
	}
	public void onEvent(HomeSetSceneCtrlEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		if (viaMesh(event.address)) {
			EventBus.send(new SettingNoticeEvent(event.address, event.scene));
		} else {
			EventBus.send(new SettingCtrlEvent(event.address, event.scene));
		}
	}
	public void onEvent(HomeSetTimerDataCtrlEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		if (viaMesh(event.address)) {
			EventBus.send(new TimerAddressEvent(event.address, event.timer));
		} else {
			EventBus.send(new TimerSettingCtrlEvent(event.address, event.timer));
		}
	}
	public void onEvent(IRRemoveDeviceCtrlEvent event) {
		if (Log.enabled)
			Log.info.d("HomeManager", "IRRemoveDeviceCtrlEvent: " + event);

		synchronized(lock) {
			// Unlike the other removal handlers, the change is written at once, which deletes the
			// table row for this id; the notice is sent in every case.
			DeviceRecord cache = findRecord(event.address);
			if (cache != null) {
				cache.cachedDevice = null;
				saveRecords(context);
			}
			EventBus.send(new DeviceNoticeEvent(event.address));
		}
	}
	public void onEvent(SettingChangedEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		synchronized(lock) {
			// A priority change is only logged; the priority field is set from
			// DeviceListValueEvent.
			if (TextUtils.equals(event.key, "home_priority")) {
				if (Log.enabled)
					Log.debug.d("HomeManager", "onEvent: priority changed to " + Preferences.getInstance().getPriority());
			} else if (TextUtils.equals(event.key, "home_password")) {
				// Reset so a new password gets a full set of retries; the previous value becomes
				// oldPassword before the new one is read.
				errorRetries = 0;
				this.oldPassword = password;
				password = Preferences.getInstance().getPassword();
				EventBus.send(new PasswordChangeCtrlEvent(oldPassword, password));
				EventBus.sendSticky(new PasswordChangedEvent(password));
			}
		}
	}
	public void onEvent(HomeLocalErrorEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		processErrorEvent(event);
	}
	public void onEvent(DeviceListCtrlEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		synchronized(lock) {
			// 0x70000 | 0x30000 evaluates to 0x70000.
			updateDeviceListLocked(event.devices, 0x70000 | 0x30000);
		}
		// Posted after the lock is released.
		postDeviceListModel();
	}
	public void onEvent(HomePasswordEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		// Only preferences are written; the password fields change in onStart and on the
		// setting-changed event.
		savePassword(event.password);
	}
	public void onEvent(DeviceListHolderEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		synchronized(lock) {
			updateScanListLocked(event.devices);
		}
		postScanListModel();
	}
	public void onEvent(DeviceHolderEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		synchronized(lock) {
			// Updates the shared instance only and adds no record, so an address without a record
			// does not enter the model list.
			findOrCreateDevice(event.device.getDeviceId()).applyFrom(event.device);
		}
		postDeviceListModel();
		// Handled by this class, which then saves records.
		EventBus.send(HomeSaveDeviceRecordEvent.INSTANCE);
	}
	public void onEvent(DeviceListStateEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		// The answer to a scan (EmptyModelEvent): the devices found go to the scan list, not to
		// the device list.
		synchronized(lock) {
			updateScanListLocked(event.devices);
		}
		postScanListModel();
	}
	public void onEvent(CodedListEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		synchronized(lock) {
			// The first code clears the device of each listed id; the second adds or updates each
			// listed device and reattaches the shared instance to cleared records.
			if (event.code == 352658691) {
				if (event.items != null && !event.items.isEmpty()) {
					Iterator<HomeDevice> iterator = event.items.iterator();
					while (iterator.hasNext()) {
						findRecord(iterator.next().getDeviceId()).cachedDevice = null;
					}
				}
			} else if (event.code == 352658688 && event.items != null && !event.items.isEmpty()) {
				for (HomeDevice device : event.items) {
					DeviceRecord cache = findRecord(device.getDeviceId());
					if (cache.cachedDevice == null)
						cache.cachedDevice = findOrCreateDevice(device.getDeviceId());
					cache.cachedDevice.applyFrom(device);
				}
			}
		}
		// Neither list code matches a case in processErrorEvent, so the event is forwarded from
		// there as a copy.
		processErrorEvent(event);
	}
	public void onEvent(DeviceListFlagsEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		synchronized(lock) {
			// The event's connFlags choose which bits the new list may clear.
			updateDeviceListLocked(event.devices, event.connFlags);
		}
		postDeviceListModel();
	}
	public void onEvent(DeviceListValueEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		synchronized(lock) {
			// Stored for this and later scan list posts.
			priority = event.priority;
			updateScanListLocked(event.devices);
		}
		postScanListModel();
	}
	public void onEvent(DeviceInvalidEvent event) {
		if (Log.enabled)
			Log.debug.d("HomeManager", "onEvent: " + event);
		synchronized(lock) {
			DeviceRecord cache = findRecord(event.address);
			if (cache != null && cache.cachedDevice != null) {
				// Only clears the device; nothing is posted or saved here, so subscribers see the
				// change on the next model or id post.
				cache.cachedDevice = null;
			}
		}
	}
}
