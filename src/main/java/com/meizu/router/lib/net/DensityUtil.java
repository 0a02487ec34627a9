package com.meizu.router.lib.net;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen units, lenient number parsing, text checks, network state and soft-input helpers.
 */
public class DensityUtil {

	// ---- dimensions ----

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dp2px(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static int dipToPx(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static int dip2px(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static int pxToDp(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int pxToSp(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static Point getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	// ---- parsing ----

	/**
	 * Null, empty or non-numeric text gives 0. A decimal such as "23.5" is truncated to 23.
	 */
	public static int parseInt(String value) {
		if (TextUtils.isEmpty(value)) {
			return 0;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return (int) parseFloat(value);
		}
	}

	public static int toInt(String value) {
		return parseInt(value);
	}

	public static int parseValue(String value) {
		return parseInt(value);
	}

	/**
	 * Null, empty or non-numeric text gives 0.
	 */
	public static float parseFloat(String value) {
		if (TextUtils.isEmpty(value)) {
			return 0f;
		}
		try {
			return Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	public static float toFloat(String value) {
		return parseFloat(value);
	}

	private static final Pattern NUMBER_PATTERN = Pattern.compile("-?\\d+");

	/**
	 * Takes the first whole number in the text, so "6001" and "error 6001: no match" both give
	 * 6001. Text without a number gives -1.
	 */
	public static int parseErrorCode(String error) {
		if (error != null) {
			Matcher m = NUMBER_PATTERN.matcher(error);
			if (m.find()) {
				try {
					return Integer.parseInt(m.group());
				} catch (NumberFormatException e) {
					return -1;
				}
			}
		}
		return -1;
	}

	/**
	 * Compares dotted versions part by part as numbers, so "9.0.16011220" is above "9.0.2". A
	 * missing or non-numeric part counts as 0, and null counts as "".
	 */
	public static int compareVersion(String v1, String v2) {
		String[] p1 = v1 == null ? new String[0] : v1.trim().split("\\.");
		String[] p2 = v2 == null ? new String[0] : v2.trim().split("\\.");
		int n = Math.max(p1.length, p2.length);
		for (int i = 0; i < n; i++) {
			long a = i < p1.length ? parseLong(p1[i]) : 0;
			long b = i < p2.length ? parseLong(p2[i]) : 0;
			if (a != b) {
				return a < b ? -1 : 1;
			}
		}
		return 0;
	}

	private static long parseLong(String part) {
		Matcher m = NUMBER_PATTERN.matcher(part);
		return m.lookingAt() ? Long.parseLong(m.group()) : 0;
	}

	// ---- text checks ----

	/**
	 * The router rejects the single quote in names, SSIDs and passwords.
	 */
	public static boolean containsIllegalChars(CharSequence text) {
		return text != null && TextUtils.indexOf(text, '\'') >= 0;
	}

	public static boolean containsIllegalChar(CharSequence text) {
		return containsIllegalChars(text);
	}

	public static boolean hasIllegalChars(CharSequence text) {
		return containsIllegalChars(text);
	}

	public static boolean hasInvalidChars(CharSequence text) {
		return containsIllegalChars(text);
	}

	public static boolean containsFilteredChars(CharSequence text) {
		return containsIllegalChars(text);
	}

	/**
	 * An 11-digit mainland mobile number starting with 1.
	 */
	public static boolean isPhoneNumber(String text) {
		return text != null && text.matches("1\\d{10}");
	}

	public static boolean isNotEmpty(String text) {
		return !TextUtils.isEmpty(text);
	}

	public static boolean contains(int[] values, int value) {
		for (int v : values) {
			if (v == value) {
				return true;
			}
		}
		return false;
	}

	public static <T> boolean contains(T[] values, T value) {
		for (T v : values) {
			if (v == null ? value == null : v.equals(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * False when either range runs past its array.
	 */
	public static boolean regionEquals(byte[] a, int aOffset, byte[] b, int bOffset, int length) {
		if (a == null || b == null || aOffset < 0 || bOffset < 0 || aOffset + length > a.length
				|| bOffset + length > b.length) {
			return false;
		}
		for (int i = 0; i < length; i++) {
			if (a[aOffset + i] != b[bOffset + i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Bytes in B, KB, MB, GB or TB (1024 steps); shortForm keeps one decimal instead of two.
	 * For example 1536 gives "1.5KB" in short form.
	 */
	public static String formatSize(long size, boolean shortForm) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		if (unit == 0) {
			return size + units[0];
		}
		return String.format(Locale.US, shortForm ? "%.1f%s" : "%.2f%s", value, units[unit]);
	}

	public static String formatSize(long size) {
		return formatSize(size, false);
	}

	/**
	 * The public download folder, or null when external storage is not mounted or the folder
	 * can't be made.
	 */
	public static File getStorageDir() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		return dir != null && (dir.isDirectory() || dir.mkdirs()) ? dir : null;
	}

	// ---- network ----

	public static BluetoothAdapter getBluetoothAdapter(Context context) {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		return manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * The active network, or null when there is none.
	 */
	public static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager != null ? manager.getActiveNetworkInfo() : null;
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isConnected(Context context) {
		return isNetworkConnected(context);
	}

	public static boolean isNetworkAvailable(Context context) {
		return isNetworkConnected(context);
	}

	/**
	 * True when the active network is Wi-Fi, that is the phone can be on the router's LAN.
	 */
	public static boolean isLocalNetwork(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The Wi-Fi DHCP gateway as a dotted address, or null without Wi-Fi DHCP info.
	 */
	public static String getGatewayHost(Context context) {
		return NetworkUtils.getGatewayAddress(context);
	}

	/**
	 * DhcpInfo addresses are little-endian: 0x0101A8C0 gives "192.168.1.1".
	 */
	public static String intToIp(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	/**
	 * The phone's Wi-Fi MAC in upper case, or null when Wi-Fi is unavailable.
	 */
	public static String getLocalMac(Context context) {
		WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager != null ? manager.getConnectionInfo() : null;
		String mac = info != null ? info.getMacAddress() : null;
		return mac != null ? mac.toUpperCase(Locale.US) : null;
	}

	/**
	 * The Android id, or "" when the system has none.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null ? id : "";
	}

	// ---- input and window ----

	public static void showKeyboard(View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void prepareInput(View view) {
		showKeyboard(view);
	}

	/**
	 * Waits 300 ms, so the view is laid out and attached before the keyboard is asked for.
	 */
	public static void showSoftInput(final View view, Handler handler) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showKeyboard(view);
			}
		}, 300);
	}

	public static void setInputType(TextView view, int inputType) {
		view.setInputType(inputType);
	}

	public static void setTranslucentStatus(Window window, boolean translucent) {
		if (translucent) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	public static void setWindowStyle(Window window, boolean translucent) {
		setTranslucentStatus(window, translucent);
	}
}
