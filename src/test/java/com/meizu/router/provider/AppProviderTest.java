/*
 * Queries each table URI built by DeviceUri.getTableUri through the application's ContentResolver.
 * Six table names must each give a non-null cursor, and a name outside them must make the query
 * throw IllegalArgumentException.
 */
package com.meizu.router.provider;

import android.content.ContentResolver;
import android.database.Cursor;

import com.meizu.router.lib.database.DeviceUri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;

/** The manifest's provider answers for each of its six tables, and only for those. */
@RunWith(RobolectricTestRunner.class)
public class AppProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void allSixTablesExist() {
        for (String table : new String[] {"devices", "settings", "home_record_table", "home_follow_table",
                "ir_scene_record_table", "ir_model"}) {
            Cursor cursor = resolver.query(DeviceUri.getTableUri(table), null, null, null, null);
            // The table name is the failure message, so a failed run names the table that gave no
            // cursor.
            assertNotNull(table, cursor);
            cursor.close();
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownTableIsRejected() {
        // The result is never read: the test passes only if this call throws the exception
        // declared on the annotation.
        resolver.query(DeviceUri.getTableUri("router_detail"), null, null, null, null);
    }
}
