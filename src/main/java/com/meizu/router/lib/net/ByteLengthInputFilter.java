/*
 * Limits a text field to a maximum number of UTF-8 bytes rather than characters. The filter counts
 * the bytes of the text kept on either side of the replaced range, then trims the incoming source
 * so the whole fits, cutting only between characters.
 */
package com.meizu.router.lib.net;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

public class ByteLengthInputFilter implements InputFilter {

	private final int maxBytes;

	public ByteLengthInputFilter(int maxBytes) {
		this.maxBytes = maxBytes;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		CharSequence d1 = dest.subSequence(0, dstart);
		CharSequence d2 = dest.subSequence(dend, dest.length());
		
		int destbytes = 0;
		destbytes += TextUtils.isEmpty(d1) ? 0 : d1.toString().getBytes(StandardCharsets.UTF_8).length;
		destbytes += TextUtils.isEmpty(d2) ? 0 : d2.toString().getBytes(StandardCharsets.UTF_8).length;

		// Bytes left for the insertion; zero or less rejects it by returning an empty string.
		int newbytes = maxBytes - destbytes;
		CharSequence result;
		if (newbytes <= 0) {
			result = "";
		} else {
			// Every char encodes to at least one byte, so keeping at most newbytes chars is a
			// first cut that may still be too long.
			int endOffset = start + newbytes < end ? start + newbytes : end;
			result = source.subSequence(start, endOffset);
			byte[] sourcebytes = result.toString().getBytes(StandardCharsets.UTF_8);
			
			// Example with newbytes 4 and "a中文" (7 bytes): index 3 is a continuation byte, so the
			// loop stops at 中's lead byte at 1. Because 1 equals newbytes minus 3 and it is a
			// three-byte lead, 中 fits and bytes 0 to 3 are kept.
			if (sourcebytes.length > newbytes) {
				int posOffset = newbytes - 1;
				// step back over UTF-8 continuation bytes (10xxxxxx)
				while (posOffset >= 0 && 0x80 == (sourcebytes[posOffset] & 0xC0)) {
					posOffset--;
				}
				if (posOffset < 0) {
					result = ""; // this should never have occurred
				} else {
					// keep the last character only if its whole byte sequence fits
					if (posOffset == newbytes - 1 && 0 == (sourcebytes[posOffset] & 0x80) ||
						posOffset == newbytes - 2 && 0xC0 == (sourcebytes[posOffset] & 0xE0) ||
						posOffset == newbytes - 3 && 0xE0 == (sourcebytes[posOffset] & 0xF0) ||
						posOffset == newbytes - 4 && 0xF0 == (sourcebytes[posOffset] & 0xF8) ||
						posOffset == newbytes - 5 && 0xF8 == (sourcebytes[posOffset] & 0xFC) ||
						posOffset == newbytes - 6 && 0xFC == (sourcebytes[posOffset] & 0xFE)) {
						posOffset = newbytes - 1;
					} else {
						posOffset--;
					}
					if (posOffset < 0) {
						result = "";
					} else {
						// Decoding the kept bytes gives the number of source chars to keep.
						int endOffset2 = start + new String(sourcebytes, 0, posOffset + 1, StandardCharsets.UTF_8).length();
						result = source.subSequence(start, endOffset2); 
					}
				}
			}
		}
		return result;
	}

}
