/*
 * Owns the single SQLite connection opened through LorvivelDatabaseHelper, and the table handlers
 * here route their inserts, updates, deletes and queries through it. Each operation first rejects
 * the call with a logged error when the database failed to open or is read-only. It then runs
 * under one static writeLock, so work from different threads never interleaves. Multi-row
 * operations wrap their writes in a transaction that commits only when every step finished without
 * an exception. Errors are logged and turned into a default return such as 0 or null rather than
 * thrown. The instance is created under instanceLock and cleared by deleteDatabase, after which
 * the next getInstance opens a fresh database.
 */
package com.lorvivel.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.device.Device;

import java.util.List;

import com.lorvivel.android.object.Action;
import com.lorvivel.android.object.Argument;
import com.lorvivel.android.object.Constraint;
import com.lorvivel.android.object.DeviceEvent;
import com.lorvivel.android.object.DeviceTrigger;

public class DatabaseHandler {
    /**
     * Stays null when openDatabase fails; every operation checks it and rejects the call.
     */
    private SQLiteDatabase database;
    private static DatabaseHandler instance = null;
    private Logger logger;
    /**
     * Static, so all handler instances, including one kept by a caller after deleteDatabase,
     * serialize their database work, reads included.
     */
    private static final Object writeLock = new Object();
    /**
     * Guards only the creation and clearing of instance, separately from writeLock.
     */
    private static final Object instanceLock = new Object();

    private DatabaseHandler(@NonNull Context context) {
        this(context, null);
    }

    /**
     * A non-null helper replaces the default LorvivelDatabaseHelper.
     */
    private DatabaseHandler(@NonNull Context context, LorvivelDatabaseHelper helper) {
        // The logger is set before openDatabase because that method's catch block logs through it.
        logger = Logger.getInstance(context.getApplicationContext());
        openDatabase(context, helper);
    }

    /**
     * The context is used only on the first call; later calls return the existing handler whatever
     * context they pass.
     */
    public static DatabaseHandler getInstance(@NonNull Context context) {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new DatabaseHandler(context);
            }

            return instance;
        }
    }

    /**
     * Removes the lorvivel.db file and clears instance, so the next getInstance builds a new
     * handler and opens the database again through the helper.
     */
    public void deleteDatabase(Context context) {
        synchronized (instanceLock) {
            context.deleteDatabase("lorvivel.db");
            instance = null;
        }
    }

    private void openDatabase(Context context, LorvivelDatabaseHelper test) {
        try {
            // getWritableDatabase opens or creates the database through the helper. An
            // SQLException leaves database null, after which every call is rejected.
            LorvivelDatabaseHelper helper = test != null ? test : new LorvivelDatabaseHelper(context.getApplicationContext());
            database = helper.getWritableDatabase();
        } catch (SQLException e) {
            logger.logException(Logger.Level.ERROR, Logger.Category.DATABASE, "DatabaseHandler", "DatabaseHandler()", e);
        }
    }

    public long insert(String tableName, ContentValues contentValues) {
        // Stays 0 when the call is rejected or throws. SQLiteDatabase.insert itself returns -1
        // when the row cannot be written, so callers can see 0, -1 or the new row id.
        long rowId = 0;
        if (database == null || database.isReadOnly()) {
            Log.e("DatabaseHandler", "Data base is null on DatabaseHandler, insert() call is rejected.");
        } else {
            synchronized (writeLock) {
                try {
                    rowId = database.insert(tableName, null, contentValues);
                } catch (Exception e) {
                    logger.logException(Logger.Level.ERROR, Logger.Category.DATABASE, "DatabaseHandler", "insert()", e);
                }
            }
        }
        return rowId;
    }

    public void batchInsert(TableBatch batch) {
        if (database == null || database.isReadOnly()) {
            Log.e("DatabaseHandler", "Data base is null on DatabaseHandler, batchInsert() call is rejected.");
        } else {
            synchronized (writeLock) {
                try {
                    database.beginTransaction();
                    List<ContentValues> contentValuesList = batch.getContentValues();
                    String tableName = batch.getTableName();
                    int size = contentValuesList.size();
                    for (int i = 0; i < size; i++) {
                        // Null entries are skipped rather than inserted.
                        if (contentValuesList.get(i) != null)
                            database.insert(tableName, null, contentValuesList.get(i));
                    }
                    // Reached only when no exception was thrown. A failed insert returns -1
                    // without throwing, so that row is simply missing while the others still
                    // commit.
                    database.setTransactionSuccessful();
                } catch (Exception ex) {
                    logger.logException(Logger.Level.ERROR, Logger.Category.DATABASE, "DatabaseHandler", "batchInsert()", ex);
                } finally {
                    // inTransaction covers the case where beginTransaction itself threw.
                    // endTransaction commits when the transaction was marked successful and rolls
                    // back otherwise.
                    if (database != null && database.inTransaction()) {
                        database.endTransaction();
                    }
                }
            }
        }
    }

    /**
     * Like batchInsert but across several tables in a single transaction, so all tables commit or
     * none do. Null entries are not skipped here.
     */
    void batchInsertTables(List<TableBatch> tablesBatchList) {
        if (database == null || database.isReadOnly()) {
            Log.e("DatabaseHandler", "Data base is null or readOnly on DatabaseHandler on DatabaseHandler, batchInsert() call is rejected.");
            return;
        }


        synchronized (writeLock) {
            // A null list is checked only after taking the lock, and the method returns without
            // starting a transaction.
            if (tablesBatchList == null) {
                return;
            }

            int listSize = tablesBatchList.size();
            try {
                database.beginTransaction();
                for (int i = 0; i < listSize; i++) {
                    List<ContentValues> list = tablesBatchList.get(i).getContentValues();
                    String tableName = tablesBatchList.get(i).getTableName();
                    int size = list.size();
                    for (int j = 0; j < size; j++) {
                        database.insert(tableName, null, list.get(j));
                    }
                }
                // An exception in any table rolls back the rows of every table in the list.
                database.setTransactionSuccessful();
            } catch (Exception ex) {
                logger.logException(Logger.Level.ERROR, Logger.Category.DATABASE, "DatabaseHandler", "batchInsert()", ex);
            } finally {
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
            }
        }
    }

    /**
     * Returns the number of rows changed, which is 0 when the call is rejected, nothing matched or
     * an exception was caught.
     */
    public int update(String tableName, ContentValues values, String selection, String[] selectionArgs) {
        int updateRawNumber = 0;
        if (database == null || database.isReadOnly()) {
            Log.e("DatabaseHandler", "Data base is null or readOnly on DatabaseHandler on DatabaseHandler, update() call is rejected.");
        } else {
            synchronized (writeLock) {
                try {
                    updateRawNumber = database.update(tableName, values, selection, selectionArgs);
                } catch (Exception e) {
                    logger.logException(Logger.Level.ERROR, Logger.Category.DATABASE, "DatabaseHandler", "update()", e);
                }
            }
        }
        return updateRawNumber;
    }

    /**
     * A null whereClause deletes every row of the table. The count is logged and returned, and it
     * is 0 on rejection or failure.
     */
    public int delete(String tableName, String whereClause, String[] whereArgs) {
        int deletedRowNumber = 0;
        if (database == null || database.isReadOnly()) {
            Log.e("DatabaseHandler", "Data base is null or readOnly on DatabaseHandler on DatabaseHandler, insert() call is rejected.");
        } else {
            synchronized (writeLock) {
                try {
                    deletedRowNumber = database.delete(tableName, whereClause, whereArgs);
                    logger.log(Logger.Level.DEBUG, Logger.Category.DATABASE, Logger.Type.STORAGE, "DatabaseHandler", "delete()", deletedRowNumber + " rows were deleted from " + tableName);
                } catch (Exception e) {
                    logger.logException(Logger.Level.ERROR, Logger.Category.DATABASE, "DatabaseHandler", "delete()", e);
                }
            }
        }
        return deletedRowNumber;
    }

    /**
     * Empties each named table in one transaction, so an exception on any table rolls all of them
     * back. A null list is rejected; an empty list commits an empty transaction.
     */
    void deleteTables(List<String> tablesName) {
        if (tablesName == null || database == null || database.isReadOnly()) {
            Log.e("DatabaseHandler", "tablesName list is empty or readOnly on DatabaseHandler, deleteTables() call is rejected.");
            return;
        }

        synchronized (writeLock) {
            try {
                database.beginTransaction();
                int size = tablesName.size();
                for (int i = 0; i < size; i++) {
                    database.delete(tablesName.get(i), null, null);
                }
                database.setTransactionSuccessful();
            } catch (Exception ex) {
                logger.logException(Logger.Level.ERROR, Logger.Category.DATABASE, "DatabaseHandler", "deleteTables()", ex);
            } finally {
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
            }
        }
    }

    /**
     * The caller owns the returned cursor and must close it; null means the call was rejected or
     * failed. A read-only database is rejected here too, so in that state queries fail along with
     * writes.
     */
    public Cursor query(String tableName, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        Cursor cursor = null;

        if (database == null || database.isReadOnly()) {
            Log.e("DatabaseHandler", "Data base is null or readOnly on DatabaseHandler, query() call is rejected.");
        } else {
            synchronized (writeLock) {
                try {
                    // The query runs inside a transaction under writeLock, and the cursor is
                    // handed back after that transaction has ended.
                    database.beginTransaction();
                    cursor = database.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                    database.setTransactionSuccessful();
                } catch (Exception ex) {
                    logger.logException(Logger.Level.ERROR, Logger.Category.DATABASE, "DatabaseHandler", "query()", ex);
                } finally {
                    if (database != null && database.inTransaction()) {
                        database.endTransaction();
                    }
                }
            }
        }

        return cursor;
    }

    /**
     * Counts all rows of the table through DatabaseUtils and returns 0 on rejection or failure.
     */
    long queryNumEntries(String tableName) {
        long recordsCount = 0;

        if (database == null || database.isReadOnly()) {
            Log.e("DatabaseHandler", "Data base is null or readOnly on DatabaseHandler, queryNumEntries() call is rejected.");
        } else {
            synchronized (writeLock) {
                try {
                    database.beginTransaction();
                    recordsCount = DatabaseUtils.queryNumEntries(database, tableName);
                    database.setTransactionSuccessful();
                } catch (Exception ex) {
                    logger.logException(Logger.Level.ERROR, Logger.Category.DATABASE, "DatabaseHandler", "queryNumEntries()", ex);
                } finally {
                    if (database != null && database.inTransaction()) {
                        database.endTransaction();
                    }
                }
            }
        }

        return recordsCount;
    }

    /**
     * Writes a device and its nested actions, events and triggers, each with its arguments and
     * constraints, in one transaction, so a failure anywhere rolls the whole device back.
     */
    void insertDevice(String deviceTableName, Device device) {
        if (device == null || database == null || database.isReadOnly()) {
            Log.e("DatabaseHandler", "Data base is null or readOnly on DatabaseHandler, insertDevice() call is rejected.");
            return;
        }
        if (TextUtils.isEmpty(deviceTableName)) {
            Log.e("DatabaseHandler", "TableName is empty on DatabaseHandler, insertDevice() call is rejected.");
            return;
        }


        synchronized (writeLock) {
            try {
                database.beginTransaction();
                // The device row's own id is not read back; children are linked through
                // device.getId() instead.
                database.insert(deviceTableName, null, DeviceTableHandler.deviceToValues(device));
                for (Action action : device.actions) {
                    // The row id returned by each parent insert is cast to int and becomes the
                    // foreign id of its children. An action stored as row 7 gets args carrying 7,
                    // and an arg stored as row 12 gets constraints carrying 12. A failed insert
                    // returns -1, and its children are then written with -1.
                    int actionId = (int) database.insert("deice_actions", null, DeviceTableHandler.actionToValues(action, device.getId()));
                    for (Argument arg : action.arguments) {
                        int argId = (int) database.insert("args", null, DeviceTableHandler.argToValues(arg, actionId));
                        for (Constraint constraint : arg.constraints) {
                            database.insert("constraints", null, DeviceTableHandler.constraintToValues(constraint, argId));
                        }
                    }
                }
                // Event and trigger arguments go to the same args table as action arguments, keyed
                // only by the parent row id.
                for (DeviceEvent event : device.events) {
                    int eventId = (int) database.insert("device_events", null, DeviceTableHandler.eventToValues(event, device.getId()));
                    for (Argument arg : event.arguments) {
                        int argId = (int) database.insert("args", null, DeviceTableHandler.argToValues(arg, eventId));
                        for (Constraint constraint : arg.constraints) {
                            database.insert("constraints", null, DeviceTableHandler.constraintToValues(constraint, argId));
                        }
                    }
                }
                for (DeviceTrigger trigger : device.triggers) {
                    int triggerId = (int) database.insert("device_triggers", null, DeviceTableHandler.triggerToValues(trigger, device.getId()));
                    for (Argument arg : trigger.arguments) {
                        int argId = (int) database.insert("args", null, DeviceTableHandler.argToValues(arg, triggerId));
                        for (Constraint constraint : arg.constraints) {
                            database.insert("constraints", null, DeviceTableHandler.constraintToValues(constraint, argId));
                        }
                    }
                }
                // Reached only when every nested loop finished. A null actions, events, triggers,
                // arguments or constraints list throws inside the try, which is logged and rolls
                // the device back.
                database.setTransactionSuccessful();
            } catch (Exception ex) {
                logger.logException(Logger.Level.ERROR, Logger.Category.DATABASE, "DatabaseHandler", "insertDevice()", ex);
            } finally {
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Closes the connection when the handler is garbage collected.
        if (database != null) {
            database.close();
            database = null;
        }
        super.finalize();
    }
}
