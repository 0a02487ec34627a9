package com.meizu.router.lib.net;

/**
 * The app's logging. Callers test one of the flags before building a message, then write through
 * one of the named loggers. All flags come from the one switch below, and all loggers write to
 * android.util.Log with the tag the caller passes; the logger names only sort the call sites.
 */
public final class Log {

	/**
	 * The one switch. On for now; a release build turns every flag below off together.
	 */
	private static final boolean LOGGING = true;

	public static final boolean enabled = LOGGING;
	public static final boolean ENABLED = LOGGING;
	public static final boolean DEBUG = LOGGING;
	public static final boolean DBG = LOGGING;

	/**
	 * Writes to android.util.Log. d, debug, print, log and trace write at DEBUG, info at INFO,
	 * w and warn at WARN, e, error, printException and logError at ERROR.
	 */
	public static final class Logger {

		Logger() {
		}

		public void d(String tag, String msg) {
			android.util.Log.d(tag, msg);
		}

		public void debug(String tag, String msg) {
			android.util.Log.d(tag, msg);
		}

		public void debug(String tag, String msg, Throwable tr) {
			android.util.Log.d(tag, msg, tr);
		}

		public void print(String tag, String msg) {
			android.util.Log.d(tag, msg);
		}

		public void print(String tag, String msg, Throwable tr) {
			android.util.Log.d(tag, msg, tr);
		}

		public void log(String tag, String msg) {
			android.util.Log.d(tag, msg);
		}

		public void log(String tag, String msg, Throwable tr) {
			android.util.Log.d(tag, msg, tr);
		}

		public void logMessage(String tag, String msg) {
			android.util.Log.d(tag, msg);
		}

		public void trace(String tag, String msg) {
			android.util.Log.d(tag, msg);
		}

		public void trace(String tag, String msg, Throwable tr) {
			android.util.Log.d(tag, msg, tr);
		}

		public void info(String tag, String msg) {
			android.util.Log.i(tag, msg);
		}

		public void w(String tag, String msg) {
			android.util.Log.w(tag, msg);
		}

		public void warn(String tag, String msg) {
			android.util.Log.w(tag, msg);
		}

		public void warn(String tag, String msg, Throwable tr) {
			android.util.Log.w(tag, msg, tr);
		}

		public void e(String tag, String msg) {
			android.util.Log.e(tag, msg);
		}

		public void e(String tag, String msg, Throwable tr) {
			android.util.Log.e(tag, msg, tr);
		}

		public void error(String tag, String msg) {
			android.util.Log.e(tag, msg);
		}

		public void error(String tag, String msg, Throwable tr) {
			android.util.Log.e(tag, msg, tr);
		}

		public void printException(String tag, String msg, Throwable tr) {
			android.util.Log.e(tag, msg, tr);
		}

		public void logError(String tag, String msg, Throwable tr) {
			android.util.Log.e(tag, msg, tr);
		}
	}

	private static final Logger LOG = new Logger();

	// App and general
	public static final Logger AppLog = LOG;
	public static final Logger appLog = LOG;
	public static final Logger appLogger = LOG;
	public static final Logger APP = LOG;
	public static final Logger general = LOG;
	public static final Logger instance = LOG;
	public static final Logger logger = LOG;
	public static final Logger LOGGER = LOG;
	public static final Logger printer = LOG;
	public static final Logger DEFAULT = LOG;
	public static final Logger defaultLog = LOG;

	// Debug, verbose and trace
	public static final Logger debug = LOG;
	public static final Logger Debug = LOG;
	public static final Logger DebugLog = LOG;
	public static final Logger debugLog = LOG;
	public static final Logger debugLogger = LOG;
	public static final Logger verbose = LOG;
	public static final Logger verboseLog = LOG;
	public static final Logger traceLog = LOG;
	public static final Logger tracer = LOG;

	// Info
	public static final Logger info = LOG;
	public static final Logger Info = LOG;
	public static final Logger infoLog = LOG;
	public static final Logger infoLogger = LOG;

	// Errors
	public static final Logger error = LOG;
	public static final Logger errorLog = LOG;
	public static final Logger errorLogger = LOG;
	public static final Logger ERROR_LOG = LOG;

	// Areas
	public static final Logger DATABASE = LOG;
	public static final Logger DEVICE = LOG;
	public static final Logger DeviceLog = LOG;
	public static final Logger EventLog = LOG;
	public static final Logger EVENT_LOG = LOG;
	public static final Logger eventLogger = LOG;
	public static final Logger FIRMWARE = LOG;
	public static final Logger HOME = LOG;
	public static final Logger LIST = LOG;
	public static final Logger LoginLog = LOG;
	public static final Logger network = LOG;
	public static final Logger RemoteLog = LOG;
	public static final Logger SCAN = LOG;
	public static final Logger UiLog = LOG;

	private Log() {
	}
}
