package com.meizu.router.lib.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.a.a.b.s;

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
        // Reached only when a subclass does not override; toImmutableList then fails on that
        // element.
        throw new AssertionError("Not implement asImmutable()");
    }

    public static <T extends ParcelableBase> List<T> toImmutableList(Collection<? extends Snapshot> snapshots) {
        // Null or empty input returns s.d() without calling asImmutable on anything.
        if(snapshots != null && !snapshots.isEmpty()) {
            s.a_2 ic = s.h();
            for(Snapshot snapshot : snapshots) {
                ic.b(snapshot.asImmutable());
            }
            return ic.a();
        } else {
            return s.d();
        }
    }
}
