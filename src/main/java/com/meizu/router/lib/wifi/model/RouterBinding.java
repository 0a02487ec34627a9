/*
 * Holds a router's name and id as mutable public strings set by the constructor. It extends
 * FlagHolder and declares itself Parcelable, with describeContents returning 0.
 */
package com.meizu.router.lib.wifi.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.meizu.router.lib.base.FlagHolder;

public class RouterBinding extends FlagHolder implements Parcelable{


    //路由器名
    public String routerName;

    public String routerId;

    public RouterBinding(String routerName, String routerId) {
        this.routerName = routerName;
        this.routerId = routerId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}
