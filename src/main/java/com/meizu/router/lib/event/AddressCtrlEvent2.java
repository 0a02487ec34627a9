/*
 * Control-side address event passing its address unchanged to AddressEvent.
 */
package com.meizu.router.lib.event;

public class AddressCtrlEvent2 extends AddressEvent {
    public AddressCtrlEvent2(String address) {
        super(address);
    }
}
