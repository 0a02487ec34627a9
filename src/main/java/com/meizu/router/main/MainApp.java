/*
 * Application class that, beyond the AppContext setup, starts LocalManagerService in the main
 * process and saves the remote-control data whenever data is saved. It also sets up logging and
 * crash reporting at startup.
 */
package com.meizu.router.main;

import android.content.Intent;

import com.meizu.meijia.irc.AirRemoteStates;
import com.meizu.meijia.irc.IrDataModel;
import com.meizu.router.lib.base.AppContext;
import com.meizu.router.lib.constant.BuildChannel;
import com.meizu.router.service.LocalManagerService;
import com.tencent.bugly.crashreport.CrashReport;
import com.tiqiaa.icontrol.util.LogUtil;

public class MainApp extends AppContext {

    @Override
    protected void initMainProcess() {
        super.initMainProcess();

        startService(new Intent(this, LocalManagerService.class));
    }

    @Override
    protected void saveData() {
        super.saveData();

        // Saved after super.saveData: the air remote states are flushed first, then all IR data.
        AirRemoteStates.getInstance().flush();
        IrDataModel.getInstance().saveAll();
    }
    @Override
    public void onCreate() {
        super.onCreate();

        // Release builds switch off all LogUtil output; other channels keep it on.
        if (getBuildChannel() == BuildChannel.RELEASE) {
            LogUtil.setAllLogOff();
        }
        
        // Crash reporting starts on every channel, with its debug mode off.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }
}
