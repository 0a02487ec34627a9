/*
 * Notice-side model event passing its model unchanged to ModelEvent.
 */
package com.meizu.router.lib.event;

public class ModelNoticeEvent extends ModelEvent {
    public ModelNoticeEvent(String model) {
        super(model);
    }
}
