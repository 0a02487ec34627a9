/*
 * Carries an UpdateInfo over the event bus; UpdateManager posts one each time a check finds an
 * available update.
 */
package com.meizu.router.event;

import com.meizu.router.lib.base.Marker;
import com.meizu.router.update.UpdateInfo;

public class UpdateInfoEvent implements Marker {

    public final UpdateInfo updateInfo;

    public UpdateInfoEvent(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }
}
