/*
 * Holds one timer entry (an id, an 8-bit flag set, start and end times in milliseconds, and
 * enabled and active switches) and carries it across Android Parcels. A new timer's end defaults
 * to 25 hours after its start. The Parcel constructor and writeToParcel must read and write the
 * same fields in the same order.
 */
package com.meizu.router.lib.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.meizu.router.lib.base.Snapshot;
import com.meizu.router.lib.net.DateUtil;
import com.meizu.router.lib.net.Log;

public class HomeTimer extends Snapshot implements Parcelable {
	/**
	 * Rebuilds timers from a Parcel through the private constructor, which reads the fields in the
	 * order writeToParcel writes them.
	 */
	public static final Creator<HomeTimer> CREATOR = new Creator<HomeTimer>() {
		@Override
		public HomeTimer createFromParcel(Parcel source) {
			return new HomeTimer(source);
		}

		@Override
		public HomeTimer[] newArray(int size) {
			return new HomeTimer[size];
		}
	};

	private int id;
	private int flags;
	private long startTime;
	private long endTime;
	private long reserved;
	/**
	 * Starts true, so newly created timers are enabled, while active starts false.
	 */
	private boolean enabled = true;
	private boolean active;

	public HomeTimer(int id) {
		// Uses the current wall-clock time as the start, so the default end falls 25 hours from
		// now.
		this(id, 190, System.currentTimeMillis());
	}

	public HomeTimer(int id, int flags, long startTime) {
		this.id = id;
		// Only the low 8 bits are kept, so 0x1FF becomes 0xFF and flags stay within 0 to 255.
		this.flags = flags & 0xff;
		this.startTime = startTime;
		// 25 * 3600 * 1000 is 90,000,000 ms, which fits in int arithmetic before it is added to
		// the long start.
		this.endTime = this.startTime + 25 * 3600 * 1000;//25 hours , default
	}

	/**
	 * Reads in exactly writeToParcel's order (int, int, three longs, two bytes), so a change on
	 * one side must be mirrored on the other.
	 */
	private HomeTimer(Parcel source) {
		id = source.readInt();
		flags = source.readInt();
		startTime = source.readLong();
		endTime = source.readLong();
		reserved = source.readLong();
		enabled = source.readByte() != 0;
		active = (source.readByte() != 0);
	}

	/**
	 * Copies every field, including reserved and active, and re-masks flags to 8 bits.
	 */
	public HomeTimer(HomeTimer src) {
		id = src.id;
		flags = src.flags & 0xff;
		startTime = src.startTime;
		endTime = src.endTime;
		reserved = src.reserved;
		enabled = src.enabled;
		active = src.active;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isActive() {
		return active;
	}

	public int getId() {
		return id;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		if (Log.DEBUG) {
			Log.logger.d("HomeTimerData", "setFlags: flags=" + Integer.toBinaryString(flags));
		}
		// Bits above the lowest 8 are dropped after logging, so the log can show bits that the
		// timer does not keep.
		this.flags = flags & 0xff;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		if (Log.DEBUG) {
			Log.logger.d("HomeTimerData", "setStartTime: startTime=" + DateUtil.formatTime(startTime));
		}
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		if (Log.DEBUG) {
			Log.logger.d("HomeTimerData", "setEndTime: endTime=" + DateUtil.formatTime(endTime));
		}
		this.endTime = endTime;
	}

	public void setEnabled(boolean isEnabled) {
		enabled = isEnabled;
	}

	public void setActive(boolean isActive) {
		active = isActive;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		// Leaves out reserved, enabled and active, and prints flags in binary, so 5 shows as 101.
		return "SmartHomeTimer{" +
				"id=" + id +
				", flags=" + Integer.toBinaryString(flags) +
				", startTime=" + startTime +
				", endTime=" + endTime +
				'}';
	}

	/**
	 * The flags parameter holds Parcelable's write flags and shadows the field, so this.flags is
	 * needed for the timer's own flag set.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(this.flags);
		dest.writeLong(startTime);
		dest.writeLong(endTime);
		dest.writeLong(reserved);
		dest.writeByte((byte) (enabled ? 1 : 0));
		dest.writeByte((byte) (active ? 1 : 0));
	}
}
