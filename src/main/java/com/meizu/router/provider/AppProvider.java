/*
 * Sets up the app's content provider database, a file named provider.db at schema version 22, and
 * registers six table handlers with it. Each handler is built with the application context from
 * MainApp. Together they hold device, home record, settings, IR model, home follow and IR scene
 * record data.
 */
package com.meizu.router.provider;

import com.meizu.meijia.irc.IrModelDatabase;
import com.meizu.router.lib.base.AppContext;
import com.meizu.router.lib.database.DatabaseProvider;
import com.meizu.router.lib.database.DeviceTable;
import com.meizu.router.lib.database.SettingsTable;
import com.meizu.router.main.MainApp;

public class AppProvider extends DatabaseProvider {
	
	public AppProvider() {
		
		// IrSceneRecordTable's upgrade compares against this version: it rebuilds its table when
		// the old version is 21 or lower.
		super("provider.db", 22);
		
		// MainApp's instance must already exist when the provider is constructed, because every
		// table receives this context.
		final AppContext context = MainApp.getInstance();
		
		final DeviceTable deviceTable = new DeviceTable(context);
		addTable(deviceTable);
		
		final HomeRecordTable homeRecordTable = new HomeRecordTable(context);
		addTable(homeRecordTable);
		
		final SettingsTable settingsTable = new SettingsTable(context);
		addTable(settingsTable);

		final IrModelDatabase irModelDatabase = new IrModelDatabase(context);
		addTable(irModelDatabase);

		final HomeFollowTable homeFollowTable = new HomeFollowTable(context);
		addTable(homeFollowTable);

		final IrSceneRecordTable irSceneRecordTable = new IrSceneRecordTable(context);
		addTable(irSceneRecordTable);
	}
}
