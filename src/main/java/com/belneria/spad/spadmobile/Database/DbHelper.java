/*
 * Opens the app's SQLite database through OrmLite and hands out data access objects for its model
 * tables. The constructor names the file, the schema version and a prebuilt table config resource.
 * OrmLite then calls onCreate for a new database, or onUpgrade when the stored version is lower,
 * and these create tables or alter columns. Each getter builds its DAO on first use and keeps it
 * in a field. close releases the connection and empties those fields, so later getters rebuild the
 * DAOs. Each deleteAll method empties one table but keeps its structure.
 */
package com.belneria.spad.spadmobile.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.belneria.spad.spadmobile.R;

import java.sql.SQLException;

/**
 * Database Helper
 */

public class DbHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Name of the SQLite file in the app's database directory; changing it points the helper at a
     * new, empty database.
     */
    private static final String DATABASE_NAME = "spad_mobile_smarthome.db";
    /**
     * Schema version stored in the database file; when a file holds a lower number, onUpgrade runs
     * with that number as oldVer. Raise this together with a new oldVer < N block in onUpgrade
     * whenever a model gains a column or table.
     */
    private static final int DATABASE_VERSION = 11;

    // DAO objects, created lazily and cleared on close
    private Dao<Floor, Integer> floorDao = null;
    private Dao<Room, Integer> roomDao = null;
    private Dao<RoomComponent, Integer> roomComponentDao = null;
    private Dao<Scenario, Integer> scenarioDao = null;
    private Dao<Notification, String> notificationDao = null;
    private Dao<CallLog, Integer> callLogDao = null;
    private Dao<Message, Integer> messageDao = null;
    private Dao<Service, Integer> serviceDao = null;
    private Dao<ServiceWorkHour, Integer> serviceWorkHourDao = null;
    private Dao<ServiceAppointmentRequest, Integer> serviceAppointmentRequestDao = null;
    private Dao<ServiceReceipt, Integer> serviceReceiptDao = null;
    private Dao<ServiceSubType, Integer> serviceSubTypeDao = null;
    /**
     * The same tables wrapped in OrmLite's RuntimeExceptionDao, whose methods rethrow SQLException
     * as an unchecked RuntimeException, so callers need no try/catch.
     */
    private RuntimeExceptionDao<Floor, Integer> floorRuntimeDao = null;
    private RuntimeExceptionDao<Room, Integer> roomRuntimeDao = null;
    private RuntimeExceptionDao<RoomComponent, Integer> roomComponentRuntimeDao = null;
    private RuntimeExceptionDao<Scenario, Integer> scenarioRuntimeDao = null;
    private RuntimeExceptionDao<Notification, String> notificationRuntimeDao = null;
    private RuntimeExceptionDao<CallLog, Integer> callLogRuntimeDao = null;
    private RuntimeExceptionDao<Message, Integer> messageRuntimeDao = null;
    private RuntimeExceptionDao<Contact, Integer> contactRuntimeDao = null;
    private RuntimeExceptionDao<ServiceWorkHour, Integer> serviceWorkHourRuntimeDao = null;
    private RuntimeExceptionDao<Service, Integer> serviceRuntimeDao = null;
    private RuntimeExceptionDao<ServiceAppointmentRequest, Integer> serviceAppointmentRequestRuntimeDao = null;
    private RuntimeExceptionDao<ServiceReceipt, Integer> serviceReceiptRuntimeDao = null;
    private RuntimeExceptionDao<ServiceSubType, Integer> serviceSubTypeRuntimeDao = null;
    private RuntimeExceptionDao<Media, Integer> mediaRuntimeDao = null;

    /**
     * Log tag used only by the version line in onUpgrade; the other log calls use the class name
     * as their tag.
     */
    private final String TAG = "SPM_DbHelper";

    public DbHelper(Context context) {
        // Null selects the default cursor factory. R.raw.ormlite_config is the table config
        // written by DatabaseConfigUtil, so OrmLite builds DAOs from that file instead of reading
        // annotations at runtime, and the file must be regenerated when model fields change.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            Log.i(DbHelper.class.getName(), "onCreate");
            TableUtils.createTable(connectionSource, Room.class);
            TableUtils.createTable(connectionSource, RoomComponent.class);
            TableUtils.createTable(connectionSource, Scenario.class);
            TableUtils.createTable(connectionSource, Notification.class);
            TableUtils.createTable(connectionSource, CallLog.class);
            TableUtils.createTable(connectionSource, Message.class);
            TableUtils.createTable(connectionSource, Contact.class);
            TableUtils.createTable(connectionSource, Service.class);
            TableUtils.createTable(connectionSource, ServiceWorkHour.class);
            TableUtils.createTable(connectionSource, ServiceAppointmentRequest.class);
            TableUtils.createTable(connectionSource, ServiceReceipt.class);
            TableUtils.createTable(connectionSource, ServiceSubType.class);
            TableUtils.createTable(connectionSource, Media.class);
            TableUtils.createTable(connectionSource, Floor.class);
        } catch (SQLException e) {
            Log.e(DbHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            Log.e(TAG, "oldVersion : " + oldVer + " - newVersion : " + newVer);
            // Uses == because only version 1 files lack the calllog table; version 2 files already
            // have it, and creating it a second time would fail.
            if (oldVer == 1) {
                TableUtils.createTable(connectionSource, CallLog.class);
            }

            if (oldVer < 3) {
                TableUtils.createTable(connectionSource, Message.class);
                TableUtils.createTable(connectionSource, Contact.class);
                TableUtils.createTable(connectionSource, Service.class);
                TableUtils.createTable(connectionSource, ServiceWorkHour.class);
                TableUtils.createTable(connectionSource, ServiceAppointmentRequest.class);
                TableUtils.createTable(connectionSource, ServiceReceipt.class);
                TableUtils.createTable(connectionSource, ServiceSubType.class);
            }
            if (oldVer < 4) {
                TableUtils.createTable(connectionSource, Media.class);
                // New columns are added with no default, so rows already stored read back as null
                // or 0 for these fields. The column names match RoomComponent's field names, which
                // OrmLite uses as column names.
                sqLiteDatabase.execSQL("ALTER TABLE roomcomponent ADD COLUMN source text");
            }
            if (oldVer < 5) {
                sqLiteDatabase.execSQL("ALTER TABLE roomcomponent ADD COLUMN iconIndex int");
                sqLiteDatabase.execSQL("ALTER TABLE scenario ADD COLUMN iconIndex int");
                sqLiteDatabase.execSQL("ALTER TABLE room ADD COLUMN image text");
            }
            if (oldVer < 6) {
                sqLiteDatabase.execSQL("ALTER TABLE calllog ADD COLUMN image blob");
            }
            if (oldVer < 9) {
                // Drops the notification table and recreates it from the current Notification
                // model, so notifications stored before version 9 are lost, not migrated.
                sqLiteDatabase.execSQL("DROP TABLE notification");
                TableUtils.createTable(connectionSource, Notification.class);
            }
            if (oldVer < 10) {
                try {
                    // Runs through the Floor DAO's raw execution instead of sqLiteDatabase. Its
                    // SQLException is printed and swallowed here, so a failure in this step leaves
                    // the column out but lets the remaining steps run.
                    getFloorDao().executeRaw("ALTER TABLE 'floor' ADD COLUMN adminId INTEGER;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (oldVer < 11) {
                // Adds the three address columns that RoomComponent maps as groupaddress,
                // feedbackgroupaddress and secondgroupaddress.
                sqLiteDatabase.execSQL("ALTER TABLE roomcomponent ADD COLUMN groupaddress text");
                sqLiteDatabase.execSQL("ALTER TABLE roomcomponent ADD COLUMN feedbackgroupaddress text");
                sqLiteDatabase.execSQL("ALTER TABLE roomcomponent ADD COLUMN secondgroupaddress text");
            }
        } catch (Exception e) {
            // A failure in any step not caught above is logged and rethrown unchecked, so opening
            // the database fails, no later step runs and the stored version is not raised.
            Log.e(DbHelper.class.getName(), "Can't update databases", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the Floor DAO on the first call and caches it; later calls return the cached object
     * until close clears it. Throws SQLException if OrmLite cannot build the DAO.
     */
    public Dao<Floor, Integer> getFloorDao() throws SQLException {
        if(floorDao == null)
        {
            floorDao = getDao(Floor.class);
        }
        return floorDao;
    }

    public Dao<Room, Integer> getRoomDao() throws SQLException {
        if(roomDao == null)
        {
            roomDao = getDao(Room.class);
        }
        return roomDao;
    }

    public Dao<RoomComponent, Integer> getRoomComponentDao() throws SQLException {
        if(roomComponentDao == null)
        {
            roomComponentDao = getDao(RoomComponent.class);
        }
        return roomComponentDao;
    }

    public Dao<Scenario, Integer> getScenarioDao() throws SQLException {
        if(scenarioDao == null)
        {
            scenarioDao = getDao(Scenario.class);
        }
        return scenarioDao;
    }

    public Dao<Notification, String> getNotificationDao() throws SQLException {
        if(notificationDao == null)
        {
            notificationDao = getDao(Notification.class);
        }
        return notificationDao;
    }

    /**
     * Unchecked counterpart of getFloorDao, held in its own field and cached the same way,
     * separate from floorDao.
     */
    public RuntimeExceptionDao<Floor, Integer> getFloorRuntimeDao() {
        if(floorRuntimeDao == null)
        {
            floorRuntimeDao = getRuntimeExceptionDao(Floor.class);
        }
        return floorRuntimeDao;
    }

    public RuntimeExceptionDao<Room, Integer> getRoomRuntimeDao() {
        if(roomRuntimeDao == null)
        {
            roomRuntimeDao = getRuntimeExceptionDao(Room.class);
        }
        return roomRuntimeDao;
    }

    public RuntimeExceptionDao<RoomComponent, Integer> getRoomComponentRuntimeDao() {
        if(roomComponentRuntimeDao == null)
        {
            roomComponentRuntimeDao = getRuntimeExceptionDao(RoomComponent.class);
        }
        return roomComponentRuntimeDao;
    }

    public RuntimeExceptionDao<Scenario, Integer> getScenarioRuntimeDao() {
        if(scenarioRuntimeDao == null)
        {
            scenarioRuntimeDao = getRuntimeExceptionDao(Scenario.class);
        }
        return scenarioRuntimeDao;
    }

    /**
     * Notification rows are keyed by a String id, while the other tables here use Integer keys.
     */
    public RuntimeExceptionDao<Notification, String> getNotificationRuntimeDao() {
        if(notificationRuntimeDao == null)
        {
            notificationRuntimeDao = getRuntimeExceptionDao(Notification.class);
        }
        return notificationRuntimeDao;
    }

    public RuntimeExceptionDao<Message, Integer> getMessageRuntimeDao() {
        if(messageRuntimeDao == null)
        {
            messageRuntimeDao = getRuntimeExceptionDao(Message.class);
        }
        return messageRuntimeDao;
    }

    public RuntimeExceptionDao<Contact, Integer> getContactRuntimeDao() {
        if(contactRuntimeDao == null)
        {
            contactRuntimeDao = getRuntimeExceptionDao(Contact.class);
        }
        return contactRuntimeDao;
    }

    /**
     * Both checked and unchecked CallLog DAOs are offered; use this one where the caller wants to
     * handle SQLException itself.
     */
    public Dao<CallLog, Integer> getCallLogDao() throws SQLException {
        if(callLogDao == null)
        {
            callLogDao = getDao(CallLog.class);
        }
        return callLogDao;
    }

    public RuntimeExceptionDao<CallLog, Integer> getCallLogRuntimeDao() {
        if(callLogRuntimeDao == null)
        {
            callLogRuntimeDao = getRuntimeExceptionDao(CallLog.class);
        }
        return callLogRuntimeDao;
    }

    public RuntimeExceptionDao<Service, Integer> getServiceRuntimeDao() {
        if(serviceRuntimeDao == null)
        {
            serviceRuntimeDao = getRuntimeExceptionDao(Service.class);
        }
        return serviceRuntimeDao;
    }

    public RuntimeExceptionDao<ServiceWorkHour, Integer> getServiceWorkHourRuntimeDao() {
        if (serviceWorkHourRuntimeDao == null) {
            serviceWorkHourRuntimeDao = getRuntimeExceptionDao(ServiceWorkHour.class);
        }
        return serviceWorkHourRuntimeDao;
    }

    public RuntimeExceptionDao<ServiceAppointmentRequest, Integer> getServiceAppointmentRequestRuntimeDao() {
        if (serviceAppointmentRequestRuntimeDao == null) {
            serviceAppointmentRequestRuntimeDao = getRuntimeExceptionDao(ServiceAppointmentRequest.class);
        }
        return serviceAppointmentRequestRuntimeDao;
    }

    public RuntimeExceptionDao<ServiceReceipt, Integer> getServiceReceiptRuntimeDao() {
        if (serviceReceiptRuntimeDao == null) {
            serviceReceiptRuntimeDao = getRuntimeExceptionDao(ServiceReceipt.class);
        }
        return serviceReceiptRuntimeDao;
    }

    public RuntimeExceptionDao<ServiceSubType, Integer> getServiceSubTypeRuntimeDao() {
        if (serviceSubTypeRuntimeDao == null) {
            serviceSubTypeRuntimeDao = getRuntimeExceptionDao(ServiceSubType.class);
        }
        return serviceSubTypeRuntimeDao;
    }

    public RuntimeExceptionDao<Media, Integer> getMediaRuntimeDao() {
        if(mediaRuntimeDao == null)
        {
            mediaRuntimeDao = getRuntimeExceptionDao(Media.class);
        }
        return mediaRuntimeDao;
    }

    /**
     * Empties the floor table with TableUtils.clearTable and keeps the table and its columns. An
     * SQLException is only printed, so callers cannot tell whether rows were removed. The other
     * deleteAll methods follow the same pattern for their own tables.
     */
    public void deleteAllFloors() {
        try {
            TableUtils.clearTable(getConnectionSource(), Floor.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears rooms without touching the roomcomponent table, so components that hold a room number
     * stay unless deleteAllRoomComponents is also called.
     */
    public void deleteAllRooms() {
        try {
            TableUtils.clearTable(getConnectionSource(), Room.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllRoomComponents() {
        try {
            TableUtils.clearTable(getConnectionSource(), RoomComponent.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllScenarios() {
        try {
            TableUtils.clearTable(getConnectionSource(), Scenario.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllNotifications() {
        try {
            TableUtils.clearTable(getConnectionSource(), Notification.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllCallLog() {
        try {
            TableUtils.clearTable(getConnectionSource(), CallLog.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllServices() {
        try {
            TableUtils.clearTable(getConnectionSource(), Service.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllServiceWorkHours() {
        try {
            TableUtils.clearTable(getConnectionSource(), ServiceWorkHour.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllServiceSubTypes() {
        try {
            TableUtils.clearTable(getConnectionSource(), ServiceSubType.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllServiceAppointmentRequests() {
        try {
            TableUtils.clearTable(getConnectionSource(), ServiceAppointmentRequest.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllServiceReceipts() {
        try {
            TableUtils.clearTable(getConnectionSource(), ServiceReceipt.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllMessage() {
        try {
            TableUtils.clearTable(getConnectionSource(), Message.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllContact() {
        try {
            TableUtils.clearTable(getConnectionSource(), Contact.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllMedia() {
        try {
            TableUtils.clearTable(getConnectionSource(), Media.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        super.close();
        floorDao = null;
        floorRuntimeDao = null;
        roomDao = null;
        roomRuntimeDao = null;
        roomComponentDao = null;
        roomComponentRuntimeDao = null;
        scenarioDao = null;
        scenarioRuntimeDao = null;
        notificationDao = null;
        notificationRuntimeDao = null;
        callLogDao = null;
        callLogRuntimeDao = null;
        messageDao = null;
        messageRuntimeDao = null;
        contactRuntimeDao = null;
        serviceWorkHourDao = null;
        serviceWorkHourRuntimeDao = null;
        serviceDao = null;
        serviceRuntimeDao = null;
        serviceAppointmentRequestDao = null;
        serviceAppointmentRequestRuntimeDao = null;
        serviceReceiptDao = null;
        serviceReceiptRuntimeDao = null;
        serviceSubTypeDao = null;
        serviceSubTypeRuntimeDao = null;
        mediaRuntimeDao = null;
    }
}
