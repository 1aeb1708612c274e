/*
 * Runs two checks against the database DbHelper opens in a Robolectric app. One stores a service
 * with a work hour and a sub type, then reads them back by the serviceid and oltpid columns. The
 * other writes a database at schema version 5 under DbHelper's file name and lets DbHelper upgrade
 * it. Each test closes its helper at the end.
 */
package com.belneria.spad.spadmobile.Database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DbHelperTest {

    @Test
    public void serviceIsReadBackWithItsSubTypesAndWorkHours() throws SQLException {
        DbHelper dbHelper = new DbHelper(RuntimeEnvironment.getApplication());
        Service service = new Service();
        service.setServiceid(7);
        service.setTitle("Laundry");
        service.setUnit("kg");
        service.setAppointmentRequired(true);
        // A byte array, so the image column is checked to round-trip binary data unchanged.
        service.setImage(new byte[]{1, 2, 3});
        dbHelper.getServiceRuntimeDao().create(service);
        ServiceWorkHour hour = new ServiceWorkHour();
        // Uses the service's id as it stands after create, so the work hour points at the stored
        // row.
        hour.setServiceid(service.getId());
        hour.setWeekDay(Calendar.MONDAY);
        hour.setStartHour(9);
        hour.setEndHour(17);
        dbHelper.getServiceWorkHourRuntimeDao().create(hour);
        ServiceSubType subType = new ServiceSubType();
        subType.setServiceid(service.getId());
        subType.setOltpId(3);
        subType.setTitle("Express");
        dbHelper.getServiceSubTypeRuntimeDao().create(subType);

        // The queries of ConciergeManager.GetService, ServiceNew and GetServiceRequests.
        Service stored = dbHelper.getServiceRuntimeDao().queryBuilder().where().eq("serviceid", 7).queryForFirst();
        assertEquals("Laundry", stored.getTitle());
        assertTrue(stored.isAppointmentRequired());
        assertArrayEquals(new byte[]{1, 2, 3}, stored.getImage());
        List<ServiceWorkHour> hours = dbHelper.getServiceWorkHourRuntimeDao().queryBuilder().where().eq("serviceid", stored.getId()).query();
        assertEquals(1, hours.size());
        assertEquals(Calendar.MONDAY, hours.get(0).getWeekDay());
        assertEquals(17, hours.get(0).getEndHour());
        assertEquals("Express", dbHelper.getServiceSubTypeRuntimeDao().queryBuilder().where().eq("serviceid", stored.getId()).queryForFirst().getTitle());
        // Looks the sub type up by its own oltpid as well as by its service.
        assertEquals("Express", dbHelper.getServiceSubTypeRuntimeDao().queryBuilder().where().eq("oltpid", 3).queryForFirst().getTitle());
        dbHelper.close();
    }

    @Test
    public void version5DatabaseUpgradesToCurrent() throws SQLException {
        Context context = RuntimeEnvironment.getApplication();
        // The file name must be the one DbHelper opens, or DbHelper would create a fresh database
        // and no upgrade would run.
        SQLiteOpenHelper version5 = new SQLiteOpenHelper(context, "spad_mobile_smarthome.db", null, 5) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables changed by a later step, as they stood at version 5.
                db.execSQL("CREATE TABLE roomcomponent (id INTEGER, room INTEGER, type INTEGER, name VARCHAR, value FLOAT, "
                        + "oltpid INTEGER PRIMARY KEY AUTOINCREMENT, `index` INTEGER, moduleindex INTEGER, favorite BOOLEAN, "
                        + "source text, iconIndex int)");
                // calllog has no image column here, so the later create with an image works only
                // if the upgrade adds one.
                db.execSQL("CREATE TABLE calllog (id INTEGER PRIMARY KEY AUTOINCREMENT, callerId VARCHAR, callerName VARCHAR, "
                        + "date VARCHAR, type INTEGER, status INTEGER)");
                // `index` is quoted with backticks because INDEX is an SQL keyword.
                db.execSQL("CREATE TABLE floor (id INTEGER PRIMARY KEY AUTOINCREMENT, floorName VARCHAR, `index` INTEGER)");
                db.execSQL("CREATE TABLE notification (id INTEGER PRIMARY KEY AUTOINCREMENT, header VARCHAR)");
                // Only id, room and name are set, so the other columns of this old row are null.
                db.execSQL("INSERT INTO roomcomponent (id, room, name) VALUES (?, ?, ?)", new Object[]{12, 1, "Lamp"});
                // The other tables are as the entities define them now.
                ConnectionSource connectionSource = new AndroidConnectionSource(db);
                try {
                    for (Class<?> table : new Class<?>[]{Room.class, Scenario.class, Message.class, Contact.class, Service.class,
                            ServiceWorkHour.class, ServiceAppointmentRequest.class, ServiceReceipt.class, ServiceSubType.class, Media.class}) {
                        // TableUtils builds these tables from the current entity annotations.
                        TableUtils.createTable(connectionSource, table);
                    }
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Opening the database runs onCreate and stamps version 5; closing it lets DbHelper open
        // the same file and run its own upgrade.
        version5.getWritableDatabase();
        version5.close();

        DbHelper dbHelper = new DbHelper(context);
        // The file now reports version 11, so the upgrade from 5 has run.
        assertEquals(11, dbHelper.getWritableDatabase().getVersion());
        RoomComponent lamp = dbHelper.getRoomComponentRuntimeDao().queryForAll().get(0);
        assertEquals("Lamp", lamp.getName());
        // groupaddress does not exist at version 5, so the kept row reads it as null after the
        // upgrade.
        assertNull(lamp.getGroupaddress());
        CallLog callLog = new CallLog();
        callLog.setImage(new byte[]{4, 5});
        dbHelper.getCallLogRuntimeDao().create(callLog);
        assertArrayEquals(new byte[]{4, 5}, dbHelper.getCallLogRuntimeDao().queryForAll().get(0).getImage());
        Floor floor = new Floor();
        floor.setAdminId(3);
        dbHelper.getFloorRuntimeDao().create(floor);
        // floor had no adminId column at version 5; storing and reading back 3 shows the upgrade
        // added it.
        assertEquals(3, dbHelper.getFloorRuntimeDao().queryForAll().get(0).getAdminId());
        dbHelper.close();
    }
}
