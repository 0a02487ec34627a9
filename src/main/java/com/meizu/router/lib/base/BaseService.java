package com.meizu.router.lib.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service base; a started service needs no binder, so binding returns null unless a subclass
 * overrides onBind.
 */
public abstract class BaseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
