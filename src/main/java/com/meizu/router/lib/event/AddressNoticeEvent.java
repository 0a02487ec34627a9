/*
 * Notice-side address event passing its address unchanged to AddressEvent.
 */
package com.meizu.router.lib.event;

public class AddressNoticeEvent extends AddressEvent {
    public AddressNoticeEvent(String address) {
        super(address);
    }
}
