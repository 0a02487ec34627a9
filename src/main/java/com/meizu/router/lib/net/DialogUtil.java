package com.meizu.router.lib.net;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import com.meizu.router.lib.AppResources;

import java.util.Locale;

/**
 * Progress, confirm, hint, input and time dialogs. Every helper shows its dialog before returning
 * it, so callers keep the result only to dismiss it later.
 */
public class DialogUtil {

	/**
	 * Positive-button and input callbacks. Callers override whichever method fits: a button
	 * dialog calls onConfirm(View), which falls through to onClick(View); an input dialog calls
	 * onConfirm(CharSequence), which falls through to onTextConfirmed(CharSequence).
	 */
	public interface DialogListener {

		default void onClick(View view) {
		}

		default void onConfirm(View view) {
			onClick(view);
		}

		default void onConfirm(CharSequence text) {
			onTextConfirmed(text);
		}

		default void onTextConfirmed(CharSequence text) {
		}
	}

	public interface ConfirmListener extends DialogListener {
	}

	/**
	 * Input callback. The dialog stays open after onInput, so the caller dismisses it once the
	 * text is accepted.
	 */
	public interface InputListener extends DialogListener {

		void onInput(CharSequence input);

		@Override
		default void onTextConfirmed(CharSequence text) {
			onInput(text);
		}
	}

	public interface OnInputListener extends InputListener {
	}

	public interface InputCallback extends InputListener {
	}

	/**
	 * Negative-button callback: onCancel(View), which falls through to onClick(View).
	 */
	public interface CancelListener {

		default void onClick(View view) {
		}

		default void onCancel(View view) {
			onClick(view);
		}
	}

	public interface NegativeListener extends CancelListener {
	}

	public interface DialogCancelListener extends CancelListener {
	}

	/**
	 * time[0] is the hour and time[1] the minute, both two digits.
	 */
	public interface TimeSetListener {
		void onTimeSet(String[] time);
	}

	/**
	 * Does nothing for null or for a dialog that is not showing.
	 */
	public static void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public static void dismiss(Dialog dialog) {
		dismissDialog(dialog);
	}

	// ---- progress ----

	public static Dialog showProgressDialog(Context context, String message, boolean cancelable) {
		return showProgressDialog(context, message, cancelable, true);
	}

	/**
	 * The dialog is never closed by an outside touch; cancelable only decides the back key.
	 */
	public static Dialog showProgressDialog(Context context, String message, boolean cancelable,
			boolean indeterminate) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	public static Dialog showLoadingDialog(Context context, String message, boolean cancelable) {
		return showProgressDialog(context, message, cancelable);
	}

	public static Dialog showProgress(Context context, String message, boolean cancelable) {
		return showProgressDialog(context, message, cancelable);
	}

	public static Dialog showProgress(Context context, String message, boolean cancelable, boolean indeterminate) {
		return showProgressDialog(context, message, cancelable, indeterminate);
	}

	public static Dialog showLoading(Context context, String message, boolean cancelable, boolean indeterminate) {
		return showProgressDialog(context, message, cancelable, indeterminate);
	}

	public static Dialog showWaitDialog(Context context, String message, boolean cancelable) {
		return showProgressDialog(context, message, cancelable);
	}

	public static Dialog createProgressDialog(Context context, String message, boolean cancelable) {
		return showProgressDialog(context, message, cancelable);
	}

	public static Dialog createProgressDialog(Context context, String message, boolean cancelable, boolean indeterminate) {
		return showProgressDialog(context, message, cancelable, indeterminate);
	}

	public static Dialog showDialog(Context context, String message, boolean cancelable, boolean indeterminate) {
		return showProgressDialog(context, message, cancelable, indeterminate);
	}

	// ---- confirm ----

	/**
	 * A null title shows the message alone. The listener, when non-null, gets the OK button;
	 * cancel, back and outside touches just close the dialog.
	 */
	public static Dialog showConfirmDialog(Context context, String title, String message, DialogListener listener) {
		return buildDialog(context, title, message, null, null, listener, null);
	}

	public static Dialog showConfirm(Context context, String title, String message, DialogListener listener) {
		return showConfirmDialog(context, title, message, listener);
	}

	/**
	 * A question with two labelled buttons: positiveText calls the listener, negativeText the
	 * cancel listener.
	 */
	public static Dialog showConfirmDialog(Context context, String message, String negativeText, String positiveText,
			DialogListener listener, CancelListener cancelListener) {
		return buildDialog(context, null, message, negativeText, positiveText, listener, cancelListener);
	}

	public static Dialog showDialog(Context context, String message, String negativeText, String positiveText,
			DialogListener listener, CancelListener cancelListener) {
		return showConfirmDialog(context, message, negativeText, positiveText, listener, cancelListener);
	}

	/**
	 * Null button texts fall back to 取消 and 确定.
	 */
	public static Dialog showDialog(Context context, String title, String message, String negativeText,
			String positiveText, DialogListener listener) {
		return buildDialog(context, title, message, negativeText, positiveText, listener, null);
	}

	/**
	 * The app update prompt: title, then text, content and detail on their own lines.
	 */
	public static Dialog showConfirmDialog(Context context, String title, String text, String content, String detail,
			DialogListener listener) {
		return showUpdateDialog(context, title, text, content, detail, listener);
	}

	/**
	 * Empty lines are left out of the message. The listener gets the update button.
	 */
	public static Dialog showUpdateDialog(Context context, String title, String text, String version, String content,
			DialogListener listener) {
		StringBuilder message = new StringBuilder();
		for (String line : new String[] { text, version, content }) {
			if (!TextUtils.isEmpty(line)) {
				if (message.length() > 0) {
					message.append('\n');
				}
				message.append(line);
			}
		}
		return buildDialog(context, title, message.toString(), null, "更新", listener, null);
	}

	public static Dialog showAppUpdateDialog(Context context, String title, String text, String content, String version,
			DialogListener listener) {
		return showUpdateDialog(context, title, text, version, content, listener);
	}

	// ---- hints (one button) ----

	public static Dialog showMessageDialog(Context context, String message, DialogListener listener) {
		return buildHintDialog(context, 0, null, message, "确定", listener);
	}

	public static Dialog showTipsDialog(Context context, String message, DialogListener listener) {
		return showMessageDialog(context, message, listener);
	}

	public static Dialog showHintDialog(Context context, String message, DialogListener listener) {
		return showMessageDialog(context, message, listener);
	}

	public static Dialog showHintDialog(Context context, int iconId, String message) {
		return buildHintDialog(context, iconId, null, message, "知道了", null);
	}

	public static Dialog showHint(Context context, int iconId, String message) {
		return showHintDialog(context, iconId, message);
	}

	public static Dialog showAlertDialog(Context context, int iconId, int titleId, int messageId, int buttonId,
			DialogListener listener) {
		return buildHintDialog(context, iconId, context.getString(titleId), context.getString(messageId),
				context.getString(buttonId), listener);
	}

	// ---- input ----

	public static Dialog showInputDialog(Context context, String title, String text, String hint,
			DialogListener listener) {
		return showInputDialog(context, title, null, text, hint, listener, 0);
	}

	public static Dialog showEditDialog(Context context, String title, String text, String hint,
			DialogListener listener) {
		return showInputDialog(context, title, text, hint, listener);
	}

	public static Dialog createInputDialog(Context context, String title, String text, String hint,
			DialogListener listener) {
		return showInputDialog(context, title, text, hint, listener);
	}

	/**
	 * OK passes the field's text to listener.onConfirm(CharSequence) and leaves the dialog open:
	 * the caller dismisses it once the text is accepted. Cancel and back close it. A maxLength
	 * above 0 limits the field.
	 */
	public static Dialog showInputDialog(Context context, String title, String message, String text, String hint,
			final DialogListener listener, int maxLength) {
		final EditText edit = new EditText(context);
		edit.setId(AppResources.Id.dialogInput);
		edit.setSingleLine(true);
		if (maxLength > 0) {
			edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		}
		edit.setHint(hint);
		if (text != null) {
			edit.setText(text);
			edit.setSelection(edit.getText().length());
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setView(edit)
				.setPositiveButton("确定", null)
				.setNegativeButton("取消", null);
		if (title != null) {
			builder.setTitle(title);
		}
		if (message != null) {
			builder.setMessage(message);
		}
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Set after show, since the button exists only then; this listener replaces the one that
		// would dismiss the dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onConfirm(edit.getText());
				}
			}
		});
		return dialog;
	}

	// ---- time ----

	public static Dialog showTimePickerDialog(Context context, int hour, int minute, final TimeSetListener listener) {
		TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
				if (listener != null) {
					listener.onTimeSet(new String[] { String.format(Locale.US, "%02d", hourOfDay),
							String.format(Locale.US, "%02d", minuteOfHour) });
				}
			}
		}, hour, minute, true);
		dialog.show();
		return dialog;
	}

	// ---- builders ----

	private static Dialog buildDialog(Context context, String title, String message, String negativeText,
			String positiveText, final DialogListener listener, final CancelListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setPositiveButton(positiveText != null ? positiveText : "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onConfirm(((AlertDialog) dialog).getButton(which));
				}
			}
		});
		builder.setNegativeButton(negativeText != null ? negativeText : "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (cancelListener != null) {
					cancelListener.onCancel(((AlertDialog) dialog).getButton(which));
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}

	private static Dialog buildHintDialog(Context context, int iconId, String title, String message, String buttonText,
			final DialogListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
		if (iconId != 0) {
			builder.setIcon(iconId);
		}
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onConfirm(((AlertDialog) dialog).getButton(which));
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
}
