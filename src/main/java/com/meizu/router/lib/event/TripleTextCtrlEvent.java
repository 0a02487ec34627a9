package com.meizu.router.lib.event;

/**
 * The one "set a device attribute" request. HomeManager relays it to the mesh, and IrManager takes
 * it for IR hubs; each ignores devices that are not its own.
 */
public class TripleTextCtrlEvent extends TripleTextEvent {
    public TripleTextCtrlEvent(String address, String key, String value) {
        super(address, key, value);
    }
}
