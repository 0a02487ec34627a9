// Stand-in for the IR chip library's learned-signal decoder (outside code not served by any registry).
package com.etek.ircore;

import java.util.Arrays;

/**
 * Turns the IR hub's learn dump into the send code the hub plays back, and builds send codes from
 * pulse lists.
 * <p>
 * Learn dump: byte 0 is the carrier in kHz (20..100), then LE16 durations in microseconds, a mark
 * first, then marks and spaces in turn. The signal ends at the first zero duration or at the end of
 * the buffer; every byte after that end must be zero.
 * <p>
 * Send code: byte 0 the carrier in kHz, byte 1 the number k (1..15) of distinct durations, then
 * those k durations as LE16 microseconds in ascending order, then the pulse count n as LE16, then
 * one 4-bit index into that table per pulse, high nibble first (a zero nibble pads an odd n).
 */
public final class LearnDecode {

    private static final int MIN_CARRIER = 20;
    private static final int MAX_CARRIER = 100;
    /** Shorter pulses are noise, not a signal. */
    private static final int MIN_DURATION = 50;
    /** A signal has at least four mark and space pairs. */
    private static final int MIN_PULSES = 8;
    private static final int MAX_TABLE = 15;

    private LearnDecode() {}

    /**
     * Returns null for a dump that is not a signal: a bad carrier, a pulse shorter than 50 µs,
     * fewer than 8 pulses, bytes after the end, or more than 15 distinct durations.
     */
    public static byte[] getET4007LearnCode(byte[] raw) {
        if (raw == null || raw.length < 1 + 2 * MIN_PULSES) {
            return null;
        }
        final int carrier = raw[0] & 0xFF;
        int[] pulses = new int[(raw.length - 1) / 2];
        int n = 0;
        int i = 1;
        for (; i + 1 < raw.length; i += 2) {
            final int duration = (raw[i] & 0xFF) | ((raw[i + 1] & 0xFF) << 8);
            if (duration == 0) {
                break;
            }
            if (duration < MIN_DURATION) {
                return null;
            }
            pulses[n++] = duration;
        }
        for (; i < raw.length; i++) {
            if (raw[i] != 0) {
                return null;
            }
        }
        if (n < MIN_PULSES) {
            return null;
        }
        return encode(carrier, Arrays.copyOf(pulses, n));
    }

    /**
     * Durations within a quarter of the shortest one of their group share one table entry, their
     * mean. Returns null when the carrier or a duration is out of range or more than 15 groups
     * remain.
     */
    public static byte[] encode(int carrierKHz, int[] pulses) {
        if (carrierKHz < MIN_CARRIER || carrierKHz > MAX_CARRIER || pulses == null
                || pulses.length == 0 || pulses.length > 0xFFFF) {
            return null;
        }
        final int[] sorted = pulses.clone();
        Arrays.sort(sorted);
        if (sorted[0] < MIN_DURATION || sorted[sorted.length - 1] > 0xFFFF) {
            return null;
        }
        final int[] base = new int[MAX_TABLE];
        final long[] sum = new long[MAX_TABLE];
        final int[] count = new int[MAX_TABLE];
        int k = 0;
        for (int duration : sorted) {
            if (k > 0 && duration <= base[k - 1] + base[k - 1] / 4) {
                sum[k - 1] += duration;
                count[k - 1]++;
            } else {
                if (k == MAX_TABLE) {
                    return null;
                }
                base[k] = duration;
                sum[k] = duration;
                count[k] = 1;
                k++;
            }
        }

        final int n = pulses.length;
        final byte[] code = new byte[2 + 2 * k + 2 + (n + 1) / 2];
        int pos = 0;
        code[pos++] = (byte) carrierKHz;
        code[pos++] = (byte) k;
        for (int j = 0; j < k; j++) {
            final int mean = (int) (sum[j] / count[j]);
            code[pos++] = (byte) mean;
            code[pos++] = (byte) (mean >> 8);
        }
        code[pos++] = (byte) n;
        code[pos++] = (byte) (n >> 8);
        for (int p = 0; p < n; p++) {
            // The group of a pulse is the last one whose shortest duration is not above it.
            int index = k - 1;
            while (base[index] > pulses[p]) {
                index--;
            }
            code[pos + p / 2] |= (byte) (p % 2 == 0 ? index << 4 : index);
        }
        return code;
    }
}
