/*
 * Home screen activity that hosts HomeFragment. onCreate turns the backdoor off but still
 * registers a listener: key code 127 opens an input dialog prefilled with the stored gateway
 * password, and a four-character entry is saved and announced with EmptyCtrlEvent2. onStart asks
 * the user to turn Bluetooth on when an adapter exists but is disabled.
 */
package com.meizu.router.home;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;

import com.meizu.router.lib.base.BaseFragment;
import com.meizu.router.lib.base.BaseFragmentActivity;
import com.meizu.router.lib.event.EmptyCtrlEvent2;
import com.meizu.router.lib.net.DensityUtil;
import com.meizu.router.lib.net.DialogUtil;
import com.meizu.router.lib.net.EventBus;
import com.meizu.router.lib.net.Preferences;

public class HomeMainActivity extends BaseFragmentActivity {

    @Override
    protected BaseFragment createFragment(Intent intent) {
        return new HomeFragment();
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setBackdoorEnabled(false);
        setBackdoorListener(new BackdoorListener() {
            @Override
            public boolean onBackdoorKey(int keyCode) {
                if (127 == keyCode) {
                    DialogUtil.showInputDialog(HomeMainActivity.this, "修改组网口令", null,
                            Preferences.getInstance().getGatewayPassword(), null,
                            new DialogUtil.InputCallback() {
                                @Override
                                public void onInput(CharSequence input) {
                                    // Entries of any other length are dropped without notice, and
                                    // the stored password stays as it was.
                                    if (input.length() == 4) {
                                        Preferences.getInstance().setGatewayPassword(input.toString());
                                        EventBus.post(new EmptyCtrlEvent2());
                                    }
                                }
                            }, 4);
                    // Returning true marks the key as handled; every other key returns false.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        BluetoothAdapter adapter = DensityUtil.getBluetoothAdapter(this);
        // The system enable-Bluetooth prompt is requested with code 775. A device without an
        // adapter, or with Bluetooth already on, is skipped.
        if (null != adapter && !adapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 775);
        }
    }
}
