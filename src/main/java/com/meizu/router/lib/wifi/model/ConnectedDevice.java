/*
 * Tracks one device attached to the router. The outer class is a mutable record that setters fill
 * in, and the nested Snapshot is an immutable copy of a device's values that can be written to an
 * Android Parcel. toSnapshot and createSnapshot build a Snapshot from the outer fields. Three
 * boolean settings share one int as bits 1, 2 and 4, and all of them are written through
 * updateFlags. Snapshot writes and reads its fields in one fixed order after its base class's
 * data, so the writing and reading sides must always change together.
 */
package com.meizu.router.lib.wifi.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.common.base.Objects;
import com.meizu.router.lib.net.RouterTypes;

public class ConnectedDevice extends com.meizu.router.lib.base.Snapshot {
    public static class Snapshot extends ParcelableBase {
        /**
         * Android calls CREATOR to rebuild Snapshots from a Parcel. The two interface methods only
         * delegate to readSnapshot and newSnapshotArray, which call the parcel constructor and
         * allocate an empty array.
         */
        public static final Parcelable.Creator<Snapshot> CREATOR = new Parcelable.Creator<Snapshot>() {
            public ConnectedDevice.Snapshot readSnapshot(Parcel p) {
                return new ConnectedDevice.Snapshot(p);
            }

            public ConnectedDevice.Snapshot[] newSnapshotArray(int s) {
                return new ConnectedDevice.Snapshot[s];
            }

            @Override
            public ConnectedDevice.Snapshot createFromParcel(Parcel in) {
                return this.readSnapshot(in);
            }

            @Override
            public ConnectedDevice.Snapshot[] newArray(int size) {
                return this.newSnapshotArray(size);
            }
        };
        /**
         * May be null; in a parcel a null band is carried as the index -1.
         */
        public final RouterTypes.WifiBand connectionType;
        public final String mac;
        public final String name;
        public final String ip;
        public final int deviceFlags;
        public final long onlineSecond;
        public final long speedDownload;
        public final long speedUpload;
        public final long trafficUpload;
        public final long trafficDownload;
        public final long limitDownload;
        public final long limitUpload;



        /**
         * Parameter order differs from field order: trafficDownload comes before trafficUpload,
         * and limitDownload before limitUpload. Callers passing positional longs must follow this
         * signature, not the field list.
         */
        public Snapshot(String mac, String ip, String name, RouterTypes.WifiBand connectionType, int flags, long onlineSecond, long speedDownload,long speedUpload, long trafficDownload,long trafficUpload, long limitDownload,long limitUpload) {
            this.mac = mac;
            this.ip = ip;
            this.name = name;
            this.connectionType = connectionType;
            this.deviceFlags = flags;
            this.onlineSecond = onlineSecond;
            this.speedDownload = speedDownload;
            this.speedUpload = speedUpload;
            this.trafficUpload = trafficUpload;
            this.trafficDownload = trafficDownload;
            this.limitDownload = limitDownload;
            this.limitUpload = limitUpload;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them, after super(p) has consumed
         * the base class's part. A single mismatch would shift every later value onto the wrong
         * field.
         */
        protected Snapshot(Parcel p) {
            super(p);
            this.mac = p.readString();
            this.name = p.readString();
            this.ip = p.readString();
            this.deviceFlags = p.readInt();
            int connectionTypeIndex = p.readInt();
            RouterTypes.WifiBand[] connectionTypes = RouterTypes.WifiBand.values();
            // The band travels as its enum ordinal, with -1 meaning null. For example, an index of
            // 1 maps back to WifiBand.values()[1]. Ordinals follow declaration order, so
            // reordering WifiBand constants changes how earlier parcels are read. An index outside
            // the array throws ArrayIndexOutOfBoundsException.
            this.connectionType = connectionTypeIndex == -1 ? null : connectionTypes[connectionTypeIndex];
            this.onlineSecond = p.readLong();
            this.speedDownload = p.readLong();
            this.speedUpload = p.readLong();
            this.trafficDownload = p.readLong();
            this.trafficUpload = p.readLong();
            this.limitDownload = p.readLong();
            this.limitUpload = p.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Base class data goes first, mirroring super(p) in the parcel constructor.
            super.writeToParcel(out, flags);
            out.writeString(this.mac);
            out.writeString(this.name);
            out.writeString(this.ip);
            out.writeInt(this.deviceFlags);
            // Writes -1 for a null band, the marker that the reading constructor turns back into
            // null.
            out.writeInt(this.connectionType == null ? -1 : this.connectionType.ordinal());
            out.writeLong(this.onlineSecond);
            out.writeLong(this.speedDownload);
            out.writeLong(this.speedUpload);
            out.writeLong(this.trafficDownload);
            out.writeLong(this.trafficUpload);
            out.writeLong(this.limitDownload);
            out.writeLong(this.limitUpload);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (!(o instanceof ConnectedDevice.Snapshot)) {
                return false;
            } else {
                ConnectedDevice.Snapshot other = (ConnectedDevice.Snapshot)o;
                // Compares all twelve fields. Objects.equal treats two null strings or two null
                // bands as equal, and boxed numbers compare by value.
                return Objects.equal(Integer.valueOf(this.deviceFlags), Integer.valueOf(other.deviceFlags)) && Objects.equal(Long.valueOf(this.onlineSecond), Long.valueOf(other.onlineSecond)) && Objects.equal(Long.valueOf(this.speedDownload), Long.valueOf(other.speedDownload)) && Objects.equal(Long.valueOf(this.speedUpload), Long.valueOf(other.speedUpload)) && Objects.equal(Long.valueOf(this.trafficDownload), Long.valueOf(other.trafficDownload)) && Objects.equal(Long.valueOf(this.trafficUpload), Long.valueOf(other.trafficUpload)) && Objects.equal(Long.valueOf(this.limitDownload), Long.valueOf(other.limitDownload)) && Objects.equal(Long.valueOf(this.limitUpload), Long.valueOf(other.limitUpload)) && Objects.equal(this.mac, other.mac) && Objects.equal(this.name, other.name) && Objects.equal(this.ip, other.ip) && Objects.equal(this.connectionType, other.connectionType);
            }
        }

        @Override
        public int hashCode() {
            // Hashes the same twelve fields that equals compares, so equal snapshots always get
            // equal hashes.
            return Objects.hashCode(new Object[]{this.mac, this.name, this.ip, Integer.valueOf(this.deviceFlags), this.connectionType, Long.valueOf(this.onlineSecond),Long.valueOf(this.speedDownload), Long.valueOf(this.speedUpload), Long.valueOf(this.trafficDownload), Long.valueOf(this.trafficUpload), Long.valueOf(this.limitDownload), Long.valueOf(this.limitUpload)});
        }

        @Override
        public String toString() {
            return "Immutable{connectionType=" + this.connectionType + ", mac=\'" + this.mac + '\'' + ", name=\'" + this.name + '\'' + ", ip=\'" + this.ip + '\'' + ", deviceFlags=" + this.deviceFlags + ", onlineSecond=" + this.onlineSecond + ", speedDownload=" + this.speedDownload + ", speedUpload=" + this.speedUpload + ", trafficDownload=" + this.trafficDownload + ", trafficUpload=" + this.trafficUpload + ", limitDownload=" + this.limitDownload + ", limitUpload=" + this.limitUpload + '}';
        }
    }

    private String name;
    private String mac;
    private String ip;
    private RouterTypes.WifiBand connectionType;
    private long speedDownload;
    /**
     * Bits 1, 2 and 4 are set or cleared by setFirstFlag, setSecondFlag and setThirdFlag.
     */
    private int flags;
    /**
     * Milliseconds from System.currentTimeMillis at construction, unless setConnectTime replaces
     * it.
     */
    private long connectTime;
    private long trafficUpload;
    private long trafficDownload;
    private long onlineSecond;



    public ConnectedDevice(CharSequence macAddress) {
        // The MAC is upper-cased once here, so getMac and equals always see a single case. A null
        // argument fails with NullPointerException on toString().
        this.mac = macAddress.toString().toUpperCase();
        this.connectTime = System.currentTimeMillis();
        // speedDownload and onlineSecond start at -1, while the other longs start at 0. Readers
        // should expect -1 until setSpeedDownload or setOnlineSecond runs.
        this.speedDownload = -1;
        this.onlineSecond = -1;
    }

    // Replaces the bits selected by mask with the corresponding bits of value
    private void updateFlags(int value, int mask) {
        // Example: flags 0b101 with value 0 and mask 4 gives 0b101 & ~0b100 = 0b001, then OR 0
        // leaves 0b001. Only bit 4 was cleared.
        this.flags = this.flags & ~mask | value & mask;
    }

    @Override
    public ParcelableBase toSnapshot() {
        // Returns the nested ConnectedDevice.Snapshot, typed as its ParcelableBase supertype.
        return this.createSnapshot();
    }

    public void setConnectTime(long time) {
        connectTime = time;
    }

    public void setConnectionType(RouterTypes.WifiBand connectionType) {
        this.connectionType = connectionType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFirstFlag(boolean value) {
        // Sets or clears bit 1 only, leaving bits 2 and 4 unchanged.
        this.updateFlags(value ? 1 : 0, 1);
    }

    public Snapshot createSnapshot() {
        return new Snapshot(this.mac, this.ip, this.name, this.connectionType, this.flags, this.connectTime, this.onlineSecond, 0L,this.speedDownload,0L,this.trafficDownload,this.trafficUpload);
    }

    public void setOnlineSecond(long onlineSecond) {
        this.onlineSecond = onlineSecond;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setSecondFlag(boolean value) {
        this.updateFlags(value ? 2 : 0, 2);
    }

    public String getName() {
        return this.name;
    }

    public void setSpeedDownload(long speedDownload) {
        this.speedDownload = speedDownload;
    }

    public void setThirdFlag(boolean value) {
        this.updateFlags(value ? 4 : 0, 4);
    }

    public RouterTypes.WifiBand getConnectionType() {
        return this.connectionType;
    }

    public void setTrafficDownload(long trafficDownload) {
        this.trafficDownload = trafficDownload;
    }

    public long getConnectTime() {
        return this.connectTime;
    }

    public void setTrafficUpload(long trafficUpload) {
        this.trafficUpload = trafficUpload;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof ConnectedDevice)) {
            return false;
        } else {
            ConnectedDevice that = (ConnectedDevice) o;
            // Compares ten fields, including connectTime, so two records for the same MAC created
            // at different moments are unequal. Every field can change through setters, so
            // mutating an object held in a hash-based collection makes it unreachable there.
            return Objects.equal(Integer.valueOf(this.flags), Integer.valueOf(that.flags)) && Objects.equal(Long.valueOf(this.connectTime), Long.valueOf(that.connectTime)) && Objects.equal(Long.valueOf(this.onlineSecond), Long.valueOf(that.onlineSecond)) && Objects.equal(Long.valueOf(this.speedDownload), Long.valueOf(that.speedDownload)) && Objects.equal(Long.valueOf(this.trafficDownload), Long.valueOf(that.trafficDownload)) && Objects.equal(Long.valueOf(this.trafficUpload), Long.valueOf(that.trafficUpload)) && Objects.equal(this.name, that.name) && Objects.equal(this.ip, that.ip) && Objects.equal(this.connectionType, that.connectionType) && Objects.equal(this.mac, that.mac);
        }
    }

    public boolean isFirstFlag() {
        return (this.flags & 1) != 0;
    }

    public boolean isThirdFlag() {
        return (this.flags & 4) != 0;
    }

    public long getOnlineSecond() {
        return onlineSecond;
    }

    @Override
    public int hashCode() {
        // Uses the same ten fields as equals, keeping equal objects' hashes equal.
        return Objects.hashCode(new Object[]{this.name, this.ip, Integer.valueOf(this.flags), this.connectionType, Long.valueOf(this.connectTime), Long.valueOf(this.onlineSecond), Long.valueOf(this.speedDownload), Long.valueOf(this.trafficDownload), Long.valueOf(this.trafficUpload), this.mac});
    }

    public long getSpeedDownload() {
        return speedDownload;
    }

    public String getMac() {
        return mac;
    }

    public long getTrafficDownload() {
        return trafficDownload;
    }

    public long getTrafficUpload() {
        return trafficUpload;
    }

    @Override
    public String toString() {
        // Prints only name, MAC and IP, so two unequal records can print alike.
        return "ConnectedDeviceInfo{name=\'" + this.name + '\'' + ", MAC=\'" + this.mac + '\'' + ", IP=\'" + this.ip + '\'' + '}';
    }
}
