/*
 * An InputFilter that accepts an edit only if the text that would result is still a MAC address
 * prefix, meaning up to six colon-separated groups of one or two hex digits, and upper-cases the
 * inserted text. It also exposes patterns for complete and rejected addresses.
 */
package com.meizu.router.lib.net;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class MacAddressFilter implements InputFilter {

	public static final Pattern MAC_PATTERN = Pattern
			.compile("^[0-9a-fA-F]{2}(:[0-9a-fA-F]{2}){5}$");

	/**
	 * Matches an odd hex digit in the second position (group bit set), all zeros or all F's; it
	 * only matches upper-case letters.
	 */
	public static final Pattern BAD_MAC_PATTERN = Pattern
			.compile("(^.[13579BDF]:.*)|(^00:00:00:00:00:00$)|(^FF:FF:FF:FF:FF:FF$)");

	/**
	 * Nested optional groups accept any partial address. Example: "A", "AB:" and "AB:C" match, but
	 * "ABC" does not.
	 */
	private static final Pattern PARTIAL_MAC_PATTERN = Pattern.compile(
			"^[0-9a-fA-F]{1,2}(:([0-9a-fA-F]{1,2}(:([0-9a-fA-F]{1,2}(:([0-9a-fA-F]{1,2}(:([0-9a-fA-F]{1,2}(:([0-9a-fA-F]{1,2})?)?)?)?)?)?)?)?)?");

	public MacAddressFilter() {
	}

	private static CharSequence upperCaseSegment(CharSequence source, int start, int end) {
		CharSequence r;
		if (start < end) {
			// Whether to upper-case is decided by the first inserted character; spans are copied
			// so styling carries over.
			if (Character.isLowerCase(source.charAt(start)) == true) {

				char[] v = new char[end - start];
				TextUtils.getChars(source, start, end, v, 0);
				String s = new String(v).toUpperCase();

				if (source instanceof Spanned) {
					SpannableString sp = new SpannableString(s);
					r = sp;
					TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
				} else {
					r = s;
				}
			} else {
				r = source.subSequence(start, end);
			}
		} else {
			r = "";
		}
		return r;
	};

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
			int dend) {

		CharSequence out = "";

		// A deletion has an empty source and returns "", so deletions are always accepted. A
		// rejected insertion also returns "", which drops it.
		if (end > start) {
			String s = dest.toString();
			// Example: dest "AB:C" with "d" typed at index 4 gives "AB:Cd", which matches, so "D"
			// is inserted.
			String filledDstRange = s.substring(0, dstart) + source.subSequence(start, end)
					+ s.substring(dend);

			out = PARTIAL_MAC_PATTERN.matcher(filledDstRange).matches() ? upperCaseSegment(source,
					start, end) : "";
		}
		return out;
	}
}
