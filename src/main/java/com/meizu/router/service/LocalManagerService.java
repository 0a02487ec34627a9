/*
 * Drives BLE scanning and background helper work from application lifecycle events received over
 * EventBus. onCreate starts the router and home managers, registers with the bus and replays the
 * sticky create and start events. Start brings up the helpers, a BLE scan and a 5 s device list
 * tick. A stop event holds a partial wake lock and schedules the real teardown 180 s later; a
 * start event inside that window only cancels the pending teardown. Scans end by themselves after
 * 15 s, and new unforced scans are throttled to one per 30 s. Helper and scan state changes take
 * the service lock.
 */
package com.meizu.router.service;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;

import com.meizu.meijia.irc.IRUtils;
import com.meizu.meijia.irc.IrManager;
import com.meizu.router.lib.base.AppContext;
import com.meizu.router.lib.base.BaseService;
import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.constant.BuildChannel;
import com.meizu.router.lib.constant.Confirmation;
import com.meizu.router.lib.device.HomeDevice;
import com.meizu.router.lib.device.HomeManager;
import com.meizu.router.lib.event.ApplicationStopCtrlEvent;
import com.meizu.router.lib.event.BleScanCtrlEvent;
import com.meizu.router.lib.event.BleScanModelEvent;
import com.meizu.router.lib.event.HomeGetDeviceListCtrlEvent;
import com.meizu.router.lib.event.OnApplicationCreateCtrlEvent;
import com.meizu.router.lib.event.OnApplicationDestroyCtrlEvent;
import com.meizu.router.lib.event.OnApplicationStartCtrlEvent;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Log;
import com.meizu.router.lib.wifi.RouterClient;
import com.meizu.router.lib.wifi.ble.BleMeshManager;
import com.meizu.router.lib.wifi.ble.WifiBleManager;
import com.meizu.router.update.UpdateManager;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * handleMessage runs on the looper of the thread that built handler in onCreate, which for a
 * service is the main thread.
 */
public final class LocalManagerService extends BaseService implements Handler.Callback {
	/**
	 * Held only between an ApplicationStopCtrlEvent and either the delayed stop or the next start.
	 * It is null otherwise.
	 */
	private PowerManager.WakeLock wakeLock;
	private Handler handler;
	/**
	 * This and the next helper are null when the build channel's level exceeds all three enabling
	 * categories; every use checks for null.
	 */
	private BleMeshManager wifiHelper;
	private WifiBleManager scanHelper;
	/**
	 * Non-null exactly while the app counts as started, so it serves as the flag that stops start
	 * and stop from running twice.
	 */
	private Subscription tickSubscription;
	/**
	 * elapsedRealtime of the last successful scan start. Its initial 0 lets the first unforced
	 * request pass once the device has been up 30 s.
	 */
	private volatile long scanStartTime;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothAdapter.LeScanCallback leScanCallback;
	
	private RouterClient wifiManager;
	private HomeManager deviceManager;
	/**
	 * Non-null only when the channel level allows category 1024 and an adapter exists.
	 */
	private IrManager bleHelper;
	private volatile boolean scanning;


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void initScanners() {
		BuildChannel buildChannel = AppContext.getInstance().getBuildChannel();

		// IR support is created only when the channel's level does not exceed that of device
		// category 1024.
		if (buildChannel.level <= HomeDevice.categoryOf(1024).level) {
			bleHelper = new IrManager();
		} else {
			bleHelper = null;
		}

		// Meeting any one of the three category levels is enough. This is the same test that
		// creates scanHelper in onApplicationCreate.
		if(buildChannel.level <= HomeDevice.categoryOf(512).level
				|| buildChannel.level <= HomeDevice.categoryOf(768).level
				|| buildChannel.level <= HomeDevice.categoryOf(1280).level){
			wifiHelper = BleMeshManager.getInstance(bluetoothAdapter);
		}else {
			wifiHelper = null;
		}
		
		// Each advertisement is forwarded as a BleScanModelEvent carrying device, signal strength
		// and raw record.
		leScanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                EventBus.post(new BleScanModelEvent(device, rssi, scanRecord), false);
            }
		};
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void scanLeDevice(final boolean enable) {
		// Returns early when the scan is already in the requested state, so repeated requests do
		// not restart the scan or its 15 s timer.
		if (bluetoothAdapter == null || scanning == enable) {
			return;
		}

		// Clears any pending auto-stop first, so a stop request cancels it as well.
		handler.removeMessages(WHAT_STOP_SCAN);
		
		if (Log.enabled) {
			Log.debugLog.debug(TAG, "scanLeDeviceLocked: " + enable);
		}
		
		// Enabling while Bluetooth is off falls into the else branch, which clears scanning and
		// calls stopLeScan.
		if (enable && bluetoothAdapter.isEnabled()) {

			// The auto-stop is armed even if startLeScan fails. It then asks to stop a scan that
			// is already false, and the early return ignores it.
			handler.sendEmptyMessageDelayed(WHAT_STOP_SCAN, 15000);
			if (bluetoothAdapter.startLeScan(leScanCallback)) {
				scanning = true;
				// Recorded for the 30 s throttle in onEvent(BleScanCtrlEvent).
				scanStartTime = SystemClock.elapsedRealtime();
			}
		} else {
			scanning = false;
			bluetoothAdapter.stopLeScan(leScanCallback);
		}
	}
	
	private void onApplicationCreate() {
		if (Log.enabled) {
			Log.debugLog.debug(TAG, "onApplicationCreate:");
		}
		  
		// Helpers are reset and rebuilt under the same lock that start and stop take, so neither
		// runs while the set is being rebuilt.
		synchronized (this) {
			scanHelper = null;
			bleHelper = null;
			wifiHelper = null;
			leScanCallback = null;
			
			BuildChannel buildChannel = AppContext.getInstance().getBuildChannel();
			if(buildChannel.level <= HomeDevice.categoryOf(512).level
				|| buildChannel.level <= HomeDevice.categoryOf(768).level
				|| buildChannel.level <= HomeDevice.categoryOf(1280).level) {
				scanHelper = WifiBleManager.getInstance();
			}

			// With no adapter, initScanners is skipped and bleHelper, wifiHelper and
			// leScanCallback stay null.
			if (bluetoothAdapter != null) {
				initScanners();
			}

		}
	}

	private void onApplicationDestroy() {
		if (Log.enabled) {
			Log.debugLog.debug(TAG, "onApplicationDestroy:");
		}

		synchronized (this) {
			// Depends on the two message codes being consecutive, so the loop removes both pending
			// messages.
			for (int msg = WHAT_STOP_SCAN; msg <= WHAT_APPLICATION_STOP; ++msg) {
				handler.removeMessages(msg);
			}
		}
	}
	
	private void onApplicationStart() {
		if (Log.enabled) {
			Log.debugLog.debug(TAG, "onApplicationStart:");
		}
		
		synchronized (this) {
            // A second start while the tick is running does nothing.
            if (tickSubscription == null) {
                // result is true only if every present helper started. It is only logged and does
                // not stop the rest of the start.
                boolean result = true;
                if (wifiHelper != null) result = wifiHelper.onStart();
                if (scanHelper != null) result &= scanHelper.onStart();
                if (bleHelper != null) result &= bleHelper.onStart();
                if (Log.enabled) {
                    Log.appLog.info(TAG, "onApplicationStart: Initialize BLE: ok=" + result);
                }
                scanLeDevice(true);

                wifiManager.onForeground();
                // Re-post the device list request every 5 seconds, keeping the last requested address
                tickSubscription = Observable.interval(0, 5, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long tick) {
                        HomeGetDeviceListCtrlEvent preEvent = EventBus.getSticky(HomeGetDeviceListCtrlEvent.class);
                        EventBus.postSticky(new HomeGetDeviceListCtrlEvent(preEvent != null ? preEvent.address : null));
                    }
                });
            }
		}
	}
	
	private void onApplicationStop() {
		if (Log.enabled) {
			Log.debugLog.debug(TAG, "onApplicationStop:");
		}
		
		// Released before the started check, so a stop with no running tick still drops the wake
		// lock.
		releaseWakeLock();
		
		synchronized (this) {
            // Teardown happens only for a started app. Unsubscribing first ends the device list
            // ticks before the helpers stop.
            if (tickSubscription != null) {
                tickSubscription.unsubscribe();
                tickSubscription = null;
        
                wifiManager.onBackground();
                scanLeDevice(false);
                if (wifiHelper != null) wifiHelper.onStop();
                if (scanHelper != null) scanHelper.onStop();
                if (bleHelper != null) bleHelper.onStop();
            }
		}
	}
	
	private void acquireWakeLock() {
		synchronized (this) {
			// One lock at a time: further stop events within the grace period reuse the lock
			// already held.
			if (wakeLock == null) {
				if (Log.enabled) {
					Log.debugLog.debug(TAG, "acquireWakeLock:");
				}
			    
			    // A partial wake lock keeps the CPU running with the screen off, so the delayed
			    // stop can fire on time.
			    wakeLock = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			    if (wakeLock != null) {
			    	wakeLock.acquire();
			    }
			}
		}
	}
	
	private void releaseWakeLock() {
		synchronized (this) {
			if (wakeLock != null) {
				if (Log.enabled) {
					Log.debugLog.debug(TAG, "releaseWakeLock:");
				}
				wakeLock.release();
				wakeLock = null;
			}
		}
	}

	
	/**
	 * Scan changes go through the bus as this event, so each one passes the pending-stop check in
	 * onEventAsync.
	 */
	static final class OnScanLeDeviceEvent implements Marker {
		final boolean scan;
		
		OnScanLeDeviceEvent(boolean scan) {
			this.scan = scan;
		}
		
		@Override
		public String toString() {
			return "OnScanLeDeviceEvent{scan=" + scan + "}";
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Arrives 15 s after a scan starts and requests the stop through the bus rather than
		// calling scanLeDevice directly.
		case WHAT_STOP_SCAN:
			EventBus.post(new OnScanLeDeviceEvent(false));
			return true;
			
		case WHAT_APPLICATION_STOP:
			onApplicationStop();
			return true;
		}
		// Unknown codes are logged in hex. Returning false lets the Handler fall back to its own
		// handling.
		Log.appLog.warn(TAG,
				"handleMessage: Unknown msg=" + Integer.toHexString(msg.what));
		return false;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		IRUtils.init(this);
		handler = new Handler(this);
		// May be null; every scan path checks for it.
		bluetoothAdapter = DensityUtil.getBluetoothAdapter(this);
		
		wifiManager = RouterClient.getInstance();
		deviceManager = HomeManager.getInstance();
		// These managers live as long as the service and are stopped only in onDestroy, not on app
		// stop.
		wifiManager.onStart();
		deviceManager.onStart();
		
		EventBus.register(this);
		// The application create and start events were posted sticky before this service existed:
		// they are replayed in that order (registerSticky would deliver them in any order).
		if (EventBus.getSticky(OnApplicationCreateCtrlEvent.class) != null) onApplicationCreate();
		if (EventBus.getSticky(OnApplicationStartCtrlEvent.class) != null) onApplicationStart();

		UpdateManager.getInstance().checkUpdate();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	    // Tears down at once. Any delayed stop that fires later finds tickSubscription null and
	    // does nothing.
	    onApplicationStop();
		EventBus.unregister(this);
		wifiManager.onStop();
		deviceManager.onStop();
	}

	public void onEvent(BleScanCtrlEvent event) {
		if (Log.enabled) {
			Log.debugLog.debug(TAG, "onEvent: " + event);
		}
		
		// Example: a scan that started at 100000 ms blocks unforced requests until elapsedRealtime
		// reaches 130000 ms. A forced request skips this check.
		if (event.force == Confirmation.YES ||
				(scanStartTime + 30000L <= SystemClock.elapsedRealtime())) {
			EventBus.post(new OnScanLeDeviceEvent(true));
		}
	}
	
	public void onEvent(OnApplicationCreateCtrlEvent event) {
		if (Log.enabled) {
			Log.debugLog.debug(TAG, "onEvent: " + event);
		}
        onApplicationCreate();
	}

	public void onEvent(OnApplicationDestroyCtrlEvent event) {
		if (Log.enabled) {
			Log.debugLog.debug(TAG, "onEvent: " + event);
		}
		// A pending delayed stop is run now, before onApplicationDestroy removes its message;
		// otherwise that teardown would never happen.
		if (handler.hasMessages(WHAT_APPLICATION_STOP)) {
			onApplicationStop();
		}
        onApplicationDestroy();
	}
	
	public void onEvent(OnApplicationStartCtrlEvent event) {
		if (Log.enabled) {
			Log.debugLog.debug(TAG, "onEvent: " + event);
		}
		releaseWakeLock();
		// Returning within the 180 s grace period only cancels the pending stop. The helpers, scan
		// and tick were never stopped, so start is not repeated.
		if (handler.hasMessages(WHAT_APPLICATION_STOP)) {
			handler.removeMessages(WHAT_APPLICATION_STOP);
		} else {
			onApplicationStart();
		}
	}
	
	
	public void onEvent(ApplicationStopCtrlEvent event) {
		if (Log.enabled) {
			Log.debugLog.debug(TAG, "onEvent: " + event);
		}
		
		acquireWakeLock();
		// Removing the message first restarts the window on each stop event. For example, stops at
		// 0 s and 60 s lead to a teardown at 240 s.
		handler.removeMessages(WHAT_APPLICATION_STOP);
		handler.sendEmptyMessageDelayed(WHAT_APPLICATION_STOP, 180000L);
	}

	public void onEventAsync(OnScanLeDeviceEvent event) {
		if (Log.enabled) {
			Log.debugLog.debug(TAG, "onEvent: " + event);
		}
		synchronized (this) {
            // Scan requests are ignored while a stop is pending. This also drops the 15 s
            // auto-stop, leaving the scan to end through onApplicationStop.
            if (!handler.hasMessages(WHAT_APPLICATION_STOP)) {
                scanLeDevice(event.scan);
            }
		}
	}
	
	private static final String TAG = "LocalManagerService";
	/**
	 * Only the spacing of these codes matters: onApplicationDestroy loops from this value through
	 * WHAT_APPLICATION_STOP.
	 */
	private static final int WHAT_STOP_SCAN = 0x15091100;
	private static final int WHAT_APPLICATION_STOP = WHAT_STOP_SCAN + 1;

}
