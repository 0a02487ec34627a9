/*
 * Pairs a RouterBinding, held in the field named errorCode, with a message string; both are fixed
 * at construction.
 */
package com.meizu.router.lib.wifi.request;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.lib.wifi.model.RouterBinding;

public class RouterBindRequest implements Marker {

    public final RouterBinding errorCode;
    public final String message;

    public RouterBindRequest(RouterBinding errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }


}
