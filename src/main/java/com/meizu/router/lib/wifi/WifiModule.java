/*
 * Adapts RouterClient's singleton to CommandTransport, passing each device id and byte array
 * unchanged to sendBtCommand and returning its Observable.
 */
package com.meizu.router.lib.wifi;

import android.content.Context;

import com.meizu.router.lib.transport.CommandTransport;

import rx.Observable;

public class WifiModule implements CommandTransport {

	private final RouterClient backend;

	public WifiModule(Context context) {
		backend = RouterClient.getInstance();
	}

	@Override
    public Observable<Boolean> send(final String deviceId, final byte[] data){
        return backend.sendBtCommand(deviceId, data);
	}
}
