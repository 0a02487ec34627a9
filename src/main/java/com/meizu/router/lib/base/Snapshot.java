package com.meizu.router.lib.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

public class Snapshot {

    public static abstract class ParcelableBase implements Parcelable{

        public ParcelableBase() {}

        public ParcelableBase(Parcel in) {}

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {}
    }

    /** 子类需覆盖此函数，返回自身的不可变副本 */
    public ParcelableBase asImmutable() {
        return toParcelable();
    }

    /** Subclasses override asImmutable under this name or toSnapshot(). */
    public ParcelableBase toParcelable() {
        return toSnapshot();
    }

    public ParcelableBase toSnapshot() {
        // Reached only when a subclass overrides none of the three; toImmutableList then fails
        // on that element.
        throw new AssertionError("Not implement asImmutable()");
    }

    public static <T extends ParcelableBase> List<T> toImmutableList(Collection<? extends Snapshot> snapshots) {
        // Null or empty input returns ImmutableList.of() without calling asImmutable on anything.
        if(snapshots != null && !snapshots.isEmpty()) {
            ImmutableList.Builder<T> ic = ImmutableList.builder();
            for(Snapshot snapshot : snapshots) {
                ic.add((T) snapshot.asImmutable());
            }
            return ic.build();
        } else {
            return ImmutableList.of();
        }
    }
}
