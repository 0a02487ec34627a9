// Stand-in for the IR SDK's remote helpers (outside code not served by any registry).
package com.tiqiaa.icontrol.util;

import com.etek.ircore.LearnDecode;
import com.tiqiaa.remote.entity.AirPower;
import com.tiqiaa.remote.entity.AirRemoteState;
import com.tiqiaa.remote.entity.Infrared;
import com.tiqiaa.remote.entity.Key;
import com.tiqiaa.remote.entity.Remote;

import java.util.List;

/**
 * Classifies remotes and builds the send code of a key (the LearnDecode format). Generated codes
 * are pulse-distance frames on a 38 kHz carrier: a 9000/4500 µs header, then each byte LSB first,
 * a 560 µs mark followed by a 560 µs space for 0 or 1690 µs for 1, and a closing 560 µs mark. The
 * first two bytes are an address taken from the remote id.
 */
public final class RemoteUtils {

    /** DeviceType.AIR's code. */
    private static final int TYPE_AIR = 2;

    private RemoteUtils() {}

    /**
     * A multi-state air-conditioner remote sends the whole state with every key: it is an AIR
     * remote whose keys include POWER, MODE, TEMP_UP and TEMP_DOWN. Learned air-conditioner
     * remotes name their keys by state instead and do not count.
     */
    public static boolean isMultiAirRemote(Remote remote) {
        if (remote == null || remote.getType() != TYPE_AIR) {
            return false;
        }
        return findKey(remote, Key.POWER) != null && findKey(remote, Key.MODE) != null
                && findKey(remote, Key.TEMP_UP) != null && findKey(remote, Key.TEMP_DOWN) != null;
    }

    /**
     * The code to send for key on remote. For a multi-state air-conditioner remote with a state,
     * a frame of the whole state and the key (apply the key to the state first, with
     * AirRemoteState.applyKey). Otherwise the stored code of the key, or of the remote's key of
     * the same type; failing that, a frame of the remote's address and the key type. Returns null
     * for a key without type and without a stored code.
     */
    public static byte[] buildCode(Remote remote, Key key, AirRemoteState state) {
        if (remote == null || key == null) {
            return null;
        }
        final int address = address(remote.getId());
        final int type = key.getType();
        if (state != null && isMultiAirRemote(remote)) {
            final byte[] bytes = new byte[8];
            bytes[0] = (byte) address;
            bytes[1] = (byte) (address >> 8);
            bytes[2] = (byte) ((state.getPower() == AirPower.POWER_ON ? 1 : 0)
                    | (state.getMode().value() << 1) | (state.getWind_amount().ordinal() << 4));
            bytes[3] = (byte) ((state.getTemp().value() - 16) | (state.getWind_direction().ordinal() << 4));
            bytes[4] = (byte) Math.min(255, state.getTime() / 10);
            bytes[5] = (byte) type;
            bytes[6] = (byte) (type >> 8);
            bytes[7] = checksum(bytes, 7);
            return frame(bytes);
        }
        byte[] stored = storedCode(key);
        if (stored == null && type != -1) {
            stored = storedCode(findKey(remote, type));
        }
        if (stored != null) {
            return stored;
        }
        if (type < 0) {
            return null;
        }
        final byte[] bytes = new byte[5];
        bytes[0] = (byte) address;
        bytes[1] = (byte) (address >> 8);
        bytes[2] = (byte) type;
        bytes[3] = (byte) (type >> 8);
        bytes[4] = checksum(bytes, 4);
        return frame(bytes);
    }

    private static Key findKey(Remote remote, int type) {
        final List<Key> keys = remote.getKeys();
        if (keys != null) {
            for (Key key : keys) {
                if (key != null && key.getType() == type) {
                    return key;
                }
            }
        }
        return null;
    }

    private static byte[] storedCode(Key key) {
        final List<Infrared> infrareds = key == null ? null : key.getInfrareds();
        if (infrareds != null) {
            for (Infrared infrared : infrareds) {
                if (infrared != null && infrared.getData() != null && infrared.getData().length > 0) {
                    return infrared.getData();
                }
            }
        }
        return null;
    }

    private static int address(String remoteId) {
        final int hash = remoteId == null ? 0 : remoteId.hashCode();
        return (hash ^ (hash >>> 16)) & 0xFFFF;
    }

    private static byte checksum(byte[] bytes, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += bytes[i] & 0xFF;
        }
        return (byte) sum;
    }

    private static byte[] frame(byte[] bytes) {
        final int[] pulses = new int[2 + bytes.length * 16 + 1];
        int p = 0;
        pulses[p++] = 9000;
        pulses[p++] = 4500;
        for (byte b : bytes) {
            for (int bit = 0; bit < 8; bit++) {
                pulses[p++] = 560;
                pulses[p++] = ((b >> bit) & 1) != 0 ? 1690 : 560;
            }
        }
        pulses[p] = 560;
        return LearnDecode.encode(38, pulses);
    }
}
