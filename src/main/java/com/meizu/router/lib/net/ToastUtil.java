/*
 * Every overload funnels into show(context, text, duration): string ids are first turned into text
 * with getText, and the other names fix the duration to short or long. That method then either
 * makes the toast at once, when the caller is already on the main looper, or posts the same work
 * to a handler bound to the main looper.
 */
package com.meizu.router.lib.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts by string id or by text. Callers on other threads (onEventAsync handlers) are served on
 * the main thread. A null context shows nothing.
 */
public class ToastUtil {

	/**
	 * Created once, when the class loads, on the main looper, so a runnable posted from any thread
	 * runs on the main thread.
	 */
	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	public static void show(final Context context, final CharSequence text, final int duration) {
		if (context == null) {
			return;
		}
		// Comparing loopers tells whether the caller is on the main thread; a worker thread
		// without a looper gets null from myLooper and takes the post branch.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
		} else {
			// The runnable captures context, text and duration, and the toast appears only after
			// the main thread finishes its current work.
			MAIN_HANDLER.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, duration).show();
				}
			});
		}
	}

	public static void show(Context context, int resId, int duration) {
		// This needs its own null check because getText runs before the text overload's check; the
		// resource lookup happens on the calling thread, not the main one.
		if (context != null) {
			show(context, context.getText(resId), duration);
		}
	}

	/**
	 * Toast.LENGTH_SHORT is the default that most names below fall back to.
	 */
	public static void show(Context context, CharSequence text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, int resId) {
		show(context, resId, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, CharSequence text) {
		show(context, text);
	}

	public static void showToast(Context context, int resId) {
		show(context, resId);
	}

	public static void showToast(Context context, int resId, int duration) {
		show(context, resId, duration);
	}

	/**
	 * Only the showLong names and their showLongToast aliases use Toast.LENGTH_LONG; the error,
	 * warning and success names still show short.
	 */
	public static void showLong(Context context, CharSequence text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	public static void showLong(Context context, int resId) {
		show(context, resId, Toast.LENGTH_LONG);
	}

	public static void showLongToast(Context context, CharSequence text) {
		showLong(context, text);
	}

	public static void showLongToast(Context context, int resId) {
		showLong(context, resId);
	}

	public static void showShort(Context context, int resId) {
		show(context, resId);
	}

	public static void showError(Context context, CharSequence text) {
		show(context, text);
	}

	public static void showError(Context context, int resId) {
		show(context, resId);
	}

	public static void showErrorToast(Context context, CharSequence text) {
		show(context, text);
	}

	public static void showErrorToast(Context context, int resId) {
		show(context, resId);
	}

	public static void showWarning(Context context, int resId) {
		show(context, resId);
	}

	public static void showSuccess(Context context, int resId) {
		show(context, resId);
	}

	public static void showRes(Context context, int resId) {
		show(context, resId);
	}

	public static void showResource(Context context, int resId) {
		show(context, resId);
	}

	public static void showTextRes(Context context, int resId) {
		show(context, resId);
	}

	public static void showToastRes(Context context, int resId) {
		show(context, resId);
	}

	public static void showToastById(Context context, int resId) {
		show(context, resId);
	}

	public static void showText(Context context, CharSequence text) {
		show(context, text);
	}

	public static void showText(Context context, CharSequence text, int duration) {
		show(context, text, duration);
	}

	public static void showToastMessage(Context context, CharSequence text) {
		show(context, text);
	}

	public static void showWithDuration(Context context, CharSequence text, int duration) {
		show(context, text, duration);
	}

	public static void showToastWithDuration(Context context, int resId, int duration) {
		show(context, resId, duration);
	}
}
