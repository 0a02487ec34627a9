package com.meizu.router.lib.net;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Input filter for dotted IPv4 addresses, built like MacAddressFilter.
 */
public class IpAddressFilter implements InputFilter {

	private static final String OCTET = "(25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])";

	public static final Pattern IP_PATTERN = Pattern
			.compile("^" + OCTET + "(\\." + OCTET + "){3}$");

	/**
	 * Accepts any prefix of an address: up to four groups of one to three digits, for example
	 * "192", "192." and "192.168.1".
	 */
	private static final Pattern PARTIAL_IP_PATTERN = Pattern
			.compile("^[0-9]{1,3}(\\.([0-9]{1,3}(\\.([0-9]{1,3}(\\.([0-9]{1,3})?)?)?)?)?)?");

	public IpAddressFilter() {
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
			int dend) {
		// An insertion is kept only if the whole resulting text is still a partial address;
		// deletions pass unchecked.
		if (end > start) {
			String s = dest.toString();
			String filled = s.substring(0, dstart) + source.subSequence(start, end) + s.substring(dend);
			return PARTIAL_IP_PATTERN.matcher(filled).matches() ? null : "";
		}
		return null;
	}
}
