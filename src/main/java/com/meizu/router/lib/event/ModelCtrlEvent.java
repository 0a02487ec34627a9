/*
 * Control-side model event passing its model unchanged to ModelEvent.
 */
package com.meizu.router.lib.event;

public class ModelCtrlEvent extends ModelEvent {
    public ModelCtrlEvent(String model) {
        super(model);
    }
}
