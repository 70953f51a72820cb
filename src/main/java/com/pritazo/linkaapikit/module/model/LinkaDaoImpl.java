/*
 * Stores Linka lock records in the SQLite table linka_table through Room and rebuilds Linka
 * objects from its rows. The constructor prepares the insert and update adapters once, and
 * insertAll and updateAll run them inside a single transaction per call. getAll and findByAddress
 * run SELECT statements and copy every column, looked up by name, into a fresh Linka. Booleans are
 * written as 1 or 0 and read back as "not zero", and null strings become SQL NULL and come back as
 * null, so the bind code and both readers must list the same 35 columns with matching types.
 * Updates find their row by lock_mac_address, not by id.
 */
package com.pritazo.linkaapikit.module.model;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields are declared without a type argument but are used with Linka arrays, which
 * would otherwise raise unchecked-conversion warnings at each call.
 */
@SuppressWarnings("unchecked")
public final class LinkaDaoImpl implements LinkaDao {

    /**
     * Shared handle that every adapter is built on; all transactions and queries in this class go
     * through it, so the adapters and the read methods see the same database.
     */
    private final RoomDatabase database;

    /**
     * Holds the INSERT OR IGNORE adapter. Because the field is built once in the constructor,
     * every insertAll call reuses the same statement text and bind logic instead of preparing them
     * again.
     */
    private final EntityInsertionAdapter insertionAdapter;

    /**
     * Holds the UPDATE adapter used by updateAll; its statement matches rows on lock_mac_address.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * Every adapter must be created against the same database that insertAll, updateAll and the
     * queries use, because the transactions opened on that database are what make each batch
     * all-or-nothing.
     */
    public LinkaDaoImpl(RoomDatabase database) {
        this.database = database;
        // INSERT OR IGNORE means a row that would break a uniqueness constraint of the table is
        // skipped without an error and the stored row is left untouched, so insertAll cannot
        // overwrite an existing lock; changes to a stored lock have to go through updateAll.
        this.insertionAdapter = new EntityInsertionAdapter<Linka>(database) {

            @Override
            public String createQuery() {
                // The column list has 35 names and 35 placeholders; bind below fills indexes 1 to
                // 35 in exactly this order, so adding, removing or moving a column means changing
                // both places together.
                return "INSERT OR IGNORE INTO `linka_table`(`id`,`isConnected`,`lock_address`,`lock_mac_address`,`lock_name`,`fw_version`,`pac`,`actuations`,`isLocked`,`isLocking`,`isUnlocking`,`isUnlocked`,`batteryPercent`,`lockState`,`authState`,`isRecorded`,`latitude`,`longitude`,`rssi`,`tamperStatus`,`temperature`,`timestamp_locked`,`timestamp_unlocked`,`settings_audible_locking_unlocking`,`settings_tamper_siren`,`settings_auto_unlocking`,`settings_passcode_is_set`,`api_user_id`,`access_key_admin_2`,`v2_access_key_admin_2`,`awaitsForAutoUnlocking`,`canRecordStall`,`canRecordBatteryLow`,`canRecordBatteryCriticallyLow`,`timesTryLockUnlockJam`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Linka value) {
                // Index 1 is id and the remaining indexes follow the column list in createQuery
                // one by one, for example fw_version is the sixth column and is bound at index 6.
                stmt.bindLong(1, value.id);
                // SQLite has no boolean type, so each flag is stored as 1 for true and 0 for
                // false; the readers turn any non-zero value back into true.
                final int _tmp;
                _tmp = value.isConnected ? 1 : 0;
                stmt.bindLong(2, _tmp);
                // The Android statement API rejects a null string passed to bindString, so every
                // nullable text field is checked first and a null value is stored as SQL NULL
                // instead.
                if (value.lock_address == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.lock_address);
                }
                if (value.lock_mac_address == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.lock_mac_address);
                }
                if (value.lock_name == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.lock_name);
                }
                if (value.fw_version == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.fw_version);
                }
                // pac and actuations are numbers and are bound through bindLong; pac is read back
                // with getInt and actuations with getLong, so both must stay within those ranges
                // to round-trip unchanged.
                stmt.bindLong(7, value.pac);
                stmt.bindLong(8, value.actuations);
                final int _tmp_1;
                _tmp_1 = value.isLocked ? 1 : 0;
                stmt.bindLong(9, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isLocking ? 1 : 0;
                stmt.bindLong(10, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.isUnlocking ? 1 : 0;
                stmt.bindLong(11, _tmp_3);
                final int _tmp_4;
                _tmp_4 = value.isUnlocked ? 1 : 0;
                stmt.bindLong(12, _tmp_4);
                stmt.bindLong(13, value.batteryPercent);
                stmt.bindLong(14, value.lockState);
                stmt.bindLong(15, value.authState);
                final int _tmp_5;
                _tmp_5 = value.isRecorded ? 1 : 0;
                stmt.bindLong(16, _tmp_5);
                if (value.latitude == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.latitude);
                }
                if (value.longitude == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.longitude);
                }
                stmt.bindLong(19, value.rssi);
                stmt.bindLong(20, value.tamperStatus);
                // temperature is the only floating-point column and uses bindDouble; it is read
                // back with getDouble.
                stmt.bindDouble(21, value.temperature);
                if (value.timestamp_locked == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.timestamp_locked);
                }
                if (value.timestamp_unlocked == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.timestamp_unlocked);
                }
                final int _tmp_6;
                _tmp_6 = value.settings_audible_locking_unlocking ? 1 : 0;
                stmt.bindLong(24, _tmp_6);
                final int _tmp_7;
                _tmp_7 = value.settings_tamper_siren ? 1 : 0;
                stmt.bindLong(25, _tmp_7);
                final int _tmp_8;
                _tmp_8 = value.settings_auto_unlocking ? 1 : 0;
                stmt.bindLong(26, _tmp_8);
                final int _tmp_9;
                _tmp_9 = value.settings_passcode_is_set ? 1 : 0;
                stmt.bindLong(27, _tmp_9);
                if (value.api_user_id == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, value.api_user_id);
                }
                // The two access-key columns are read through getter methods rather than fields,
                // and the readers write them back through the matching setters, so any logic in
                // those accessors runs on both the save and the load path.
                if (value.getAccess_key_admin_2() == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindString(29, value.getAccess_key_admin_2());
                }
                if (value.getV2_access_key_admin_2() == null) {
                    stmt.bindNull(30);
                } else {
                    stmt.bindString(30, value.getV2_access_key_admin_2());
                }
                final int _tmp_10;
                _tmp_10 = value.awaitsForAutoUnlocking ? 1 : 0;
                stmt.bindLong(31, _tmp_10);
                final int _tmp_11;
                _tmp_11 = value.canRecordStall ? 1 : 0;
                stmt.bindLong(32, _tmp_11);
                final int _tmp_12;
                _tmp_12 = value.canRecordBatteryLow ? 1 : 0;
                stmt.bindLong(33, _tmp_12);
                final int _tmp_13;
                _tmp_13 = value.canRecordBatteryCriticallyLow ? 1 : 0;
                stmt.bindLong(34, _tmp_13);
                // Index 35 is the last placeholder; a bind index above 35 or a missing one would
                // leave the statement out of step with the column list.
                stmt.bindLong(35, value.timesTryLockUnlockJam);
            }
        };
        new EntityDeletionOrUpdateAdapter<Linka>(database) {

            @Override
            public String createQuery() {
                return "DELETE FROM `linka_table` WHERE `lock_mac_address` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Linka value) {
                if (value.lock_mac_address == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.lock_mac_address);
                }
            }
        };
        // UPDATE OR ABORT stops the current statement with an exception on a constraint violation;
        // inside updateAll that exception skips setTransactionSuccessful, so the whole batch is
        // rolled back. Rows are matched by lock_mac_address, and because "= NULL" is never true in
        // SQL, a Linka whose MAC address is null updates no row.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Linka>(database) {

            @Override
            public String createQuery() {
                // There are 36 placeholders: 35 for the SET list, in the same order as the insert
                // columns, plus one for the WHERE key.
                return "UPDATE OR ABORT `linka_table` SET `id` = ?,`isConnected` = ?,`lock_address` = ?,`lock_mac_address` = ?,`lock_name` = ?,`fw_version` = ?,`pac` = ?,`actuations` = ?,`isLocked` = ?,`isLocking` = ?,`isUnlocking` = ?,`isUnlocked` = ?,`batteryPercent` = ?,`lockState` = ?,`authState` = ?,`isRecorded` = ?,`latitude` = ?,`longitude` = ?,`rssi` = ?,`tamperStatus` = ?,`temperature` = ?,`timestamp_locked` = ?,`timestamp_unlocked` = ?,`settings_audible_locking_unlocking` = ?,`settings_tamper_siren` = ?,`settings_auto_unlocking` = ?,`settings_passcode_is_set` = ?,`api_user_id` = ?,`access_key_admin_2` = ?,`v2_access_key_admin_2` = ?,`awaitsForAutoUnlocking` = ?,`canRecordStall` = ?,`canRecordBatteryLow` = ?,`canRecordBatteryCriticallyLow` = ?,`timesTryLockUnlockJam` = ? WHERE `lock_mac_address` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Linka value) {
                // Indexes 1 to 35 repeat the insert layout exactly, so the two bind methods have
                // to be kept in step with each other and with the column list.
                stmt.bindLong(1, value.id);
                final int _tmp;
                _tmp = value.isConnected ? 1 : 0;
                stmt.bindLong(2, _tmp);
                if (value.lock_address == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.lock_address);
                }
                // Index 4 writes lock_mac_address with the same value that index 36 uses to find
                // the row, so an update can never change a lock's MAC address: the only row
                // matched already holds that value.
                if (value.lock_mac_address == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.lock_mac_address);
                }
                if (value.lock_name == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.lock_name);
                }
                if (value.fw_version == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.fw_version);
                }
                stmt.bindLong(7, value.pac);
                stmt.bindLong(8, value.actuations);
                final int _tmp_1;
                _tmp_1 = value.isLocked ? 1 : 0;
                stmt.bindLong(9, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isLocking ? 1 : 0;
                stmt.bindLong(10, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.isUnlocking ? 1 : 0;
                stmt.bindLong(11, _tmp_3);
                final int _tmp_4;
                _tmp_4 = value.isUnlocked ? 1 : 0;
                stmt.bindLong(12, _tmp_4);
                stmt.bindLong(13, value.batteryPercent);
                stmt.bindLong(14, value.lockState);
                stmt.bindLong(15, value.authState);
                final int _tmp_5;
                _tmp_5 = value.isRecorded ? 1 : 0;
                stmt.bindLong(16, _tmp_5);
                if (value.latitude == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.latitude);
                }
                if (value.longitude == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.longitude);
                }
                stmt.bindLong(19, value.rssi);
                stmt.bindLong(20, value.tamperStatus);
                stmt.bindDouble(21, value.temperature);
                if (value.timestamp_locked == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.timestamp_locked);
                }
                if (value.timestamp_unlocked == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.timestamp_unlocked);
                }
                final int _tmp_6;
                _tmp_6 = value.settings_audible_locking_unlocking ? 1 : 0;
                stmt.bindLong(24, _tmp_6);
                final int _tmp_7;
                _tmp_7 = value.settings_tamper_siren ? 1 : 0;
                stmt.bindLong(25, _tmp_7);
                final int _tmp_8;
                _tmp_8 = value.settings_auto_unlocking ? 1 : 0;
                stmt.bindLong(26, _tmp_8);
                final int _tmp_9;
                _tmp_9 = value.settings_passcode_is_set ? 1 : 0;
                stmt.bindLong(27, _tmp_9);
                if (value.api_user_id == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, value.api_user_id);
                }
                if (value.getAccess_key_admin_2() == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindString(29, value.getAccess_key_admin_2());
                }
                if (value.getV2_access_key_admin_2() == null) {
                    stmt.bindNull(30);
                } else {
                    stmt.bindString(30, value.getV2_access_key_admin_2());
                }
                final int _tmp_10;
                _tmp_10 = value.awaitsForAutoUnlocking ? 1 : 0;
                stmt.bindLong(31, _tmp_10);
                final int _tmp_11;
                _tmp_11 = value.canRecordStall ? 1 : 0;
                stmt.bindLong(32, _tmp_11);
                final int _tmp_12;
                _tmp_12 = value.canRecordBatteryLow ? 1 : 0;
                stmt.bindLong(33, _tmp_12);
                final int _tmp_13;
                _tmp_13 = value.canRecordBatteryCriticallyLow ? 1 : 0;
                stmt.bindLong(34, _tmp_13);
                stmt.bindLong(35, value.timesTryLockUnlockJam);
                // Index 36 is the WHERE key and selects the row to change; when no stored row has
                // this MAC address the update touches nothing and raises no error.
                if (value.lock_mac_address == null) {
                    stmt.bindNull(36);
                } else {
                    stmt.bindString(36, value.lock_mac_address);
                }
            }
        };
        new SharedSQLiteStatement(database) {

            @Override
            public String createQuery() {
                final String _query = "DELETE FROM linka_table";
                return _query;
            }
        };
    }

    /**
     * Inserts all given locks in one transaction, so either every row that is not ignored is
     * written or none is. An empty argument list commits an empty transaction, and a lock that
     * clashes with a stored row is skipped silently.
     */
    @Override
    public void insertAll(Linka... linka) {
        database.beginTransaction();
        try {
            // insert binds and executes the shared statement once for each element of the array,
            // in array order.
            insertionAdapter.insert(linka);
            // The success flag must be set only after every insert has returned; if an insert
            // throws, the flag is never set and endTransaction in the finally block rolls back
            // what was written.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Updates every given lock in one transaction, each matched by its lock_mac_address. A lock
     * with no matching row changes nothing and is not reported, because the count of changed rows
     * returned by handleMultiple is not used here.
     */
    @Override
    public void updateAll(Linka... linka) {
        database.beginTransaction();
        try {
            // handleMultiple runs bind and execute once per element, and a constraint error on any
            // element aborts the batch through the finally block below.
            updateAdapter.handleMultiple(linka);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Reads every row of linka_table into a new list. There is no ORDER BY, so row order is
     * whatever SQLite returns; an empty table gives an empty list, never null.
     */
    @Override
    public List<Linka> getAll() {
        final String _sql = "SELECT * from linka_table";
        // The query has no arguments, hence the count of 0; the pooled statement taken here is
        // handed back by release in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = database.query(_statement);
        try {
            // Column positions are found by name once, before the loop, so the code does not
            // depend on the column order of SELECT *; a column missing from the table makes
            // getColumnIndexOrThrow throw before any row is read.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfIsConnected = _cursor.getColumnIndexOrThrow("isConnected");
            final int _cursorIndexOfLockAddress = _cursor.getColumnIndexOrThrow("lock_address");
            final int _cursorIndexOfLockMacAddress = _cursor.getColumnIndexOrThrow("lock_mac_address");
            final int _cursorIndexOfLockName = _cursor.getColumnIndexOrThrow("lock_name");
            final int _cursorIndexOfFwVersion = _cursor.getColumnIndexOrThrow("fw_version");
            final int _cursorIndexOfPac = _cursor.getColumnIndexOrThrow("pac");
            final int _cursorIndexOfActuations = _cursor.getColumnIndexOrThrow("actuations");
            final int _cursorIndexOfIsLocked = _cursor.getColumnIndexOrThrow("isLocked");
            final int _cursorIndexOfIsLocking = _cursor.getColumnIndexOrThrow("isLocking");
            final int _cursorIndexOfIsUnlocking = _cursor.getColumnIndexOrThrow("isUnlocking");
            final int _cursorIndexOfIsUnlocked = _cursor.getColumnIndexOrThrow("isUnlocked");
            final int _cursorIndexOfBatteryPercent = _cursor.getColumnIndexOrThrow("batteryPercent");
            final int _cursorIndexOfLockState = _cursor.getColumnIndexOrThrow("lockState");
            final int _cursorIndexOfAuthState = _cursor.getColumnIndexOrThrow("authState");
            final int _cursorIndexOfIsRecorded = _cursor.getColumnIndexOrThrow("isRecorded");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            final int _cursorIndexOfRssi = _cursor.getColumnIndexOrThrow("rssi");
            final int _cursorIndexOfTamperStatus = _cursor.getColumnIndexOrThrow("tamperStatus");
            final int _cursorIndexOfTemperature = _cursor.getColumnIndexOrThrow("temperature");
            final int _cursorIndexOfTimestampLocked = _cursor.getColumnIndexOrThrow("timestamp_locked");
            final int _cursorIndexOfTimestampUnlocked = _cursor.getColumnIndexOrThrow("timestamp_unlocked");
            final int _cursorIndexOfSettingsAudibleLockingUnlocking = _cursor.getColumnIndexOrThrow("settings_audible_locking_unlocking");
            final int _cursorIndexOfSettingsTamperSiren = _cursor.getColumnIndexOrThrow("settings_tamper_siren");
            final int _cursorIndexOfSettingsAutoUnlocking = _cursor.getColumnIndexOrThrow("settings_auto_unlocking");
            final int _cursorIndexOfSettingsPasscodeIsSet = _cursor.getColumnIndexOrThrow("settings_passcode_is_set");
            final int _cursorIndexOfApiUserId = _cursor.getColumnIndexOrThrow("api_user_id");
            final int _cursorIndexOfAccessKeyAdmin2 = _cursor.getColumnIndexOrThrow("access_key_admin_2");
            final int _cursorIndexOfV2AccessKeyAdmin2 = _cursor.getColumnIndexOrThrow("v2_access_key_admin_2");
            final int _cursorIndexOfAwaitsForAutoUnlocking = _cursor.getColumnIndexOrThrow("awaitsForAutoUnlocking");
            final int _cursorIndexOfCanRecordStall = _cursor.getColumnIndexOrThrow("canRecordStall");
            final int _cursorIndexOfCanRecordBatteryLow = _cursor.getColumnIndexOrThrow("canRecordBatteryLow");
            final int _cursorIndexOfCanRecordBatteryCriticallyLow = _cursor.getColumnIndexOrThrow("canRecordBatteryCriticallyLow");
            final int _cursorIndexOfTimesTryLockUnlockJam = _cursor.getColumnIndexOrThrow("timesTryLockUnlockJam");
            // The list is sized to the cursor's row count up front so adding the rows never needs
            // to grow it.
            final List<Linka> _result = new ArrayList<Linka>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row once and
            // returns false after the last one.
            while (_cursor.moveToNext()) {
                final Linka _item;
                _item = new Linka();
                // A fresh Linka is built for each row, so no two list entries share an object.
                _item.id = _cursor.getLong(_cursorIndexOfId);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsConnected);
                // Any non-zero value reads as true, for example a stored 2 becomes true; a NULL in
                // a numeric column reads as 0 and therefore as false.
                _item.isConnected = _tmp != 0;
                // getString returns null for a SQL NULL, so null strings written by the insert or
                // update bind come back as null.
                _item.lock_address = _cursor.getString(_cursorIndexOfLockAddress);
                _item.lock_mac_address = _cursor.getString(_cursorIndexOfLockMacAddress);
                _item.lock_name = _cursor.getString(_cursorIndexOfLockName);
                _item.fw_version = _cursor.getString(_cursorIndexOfFwVersion);
                // pac is read with getInt even though it was bound with bindLong, so a stored
                // value outside the int range would come back truncated.
                _item.pac = _cursor.getInt(_cursorIndexOfPac);
                _item.actuations = _cursor.getLong(_cursorIndexOfActuations);
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsLocked);
                _item.isLocked = _tmp_1 != 0;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsLocking);
                _item.isLocking = _tmp_2 != 0;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsUnlocking);
                _item.isUnlocking = _tmp_3 != 0;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsUnlocked);
                _item.isUnlocked = _tmp_4 != 0;
                _item.batteryPercent = _cursor.getInt(_cursorIndexOfBatteryPercent);
                _item.lockState = _cursor.getInt(_cursorIndexOfLockState);
                _item.authState = _cursor.getInt(_cursorIndexOfAuthState);
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsRecorded);
                _item.isRecorded = _tmp_5 != 0;
                _item.latitude = _cursor.getString(_cursorIndexOfLatitude);
                _item.longitude = _cursor.getString(_cursorIndexOfLongitude);
                _item.rssi = _cursor.getInt(_cursorIndexOfRssi);
                // tamperStatus is read with getLong, matching the bindLong used when it is
                // written.
                _item.tamperStatus = _cursor.getLong(_cursorIndexOfTamperStatus);
                _item.temperature = _cursor.getDouble(_cursorIndexOfTemperature);
                _item.timestamp_locked = _cursor.getString(_cursorIndexOfTimestampLocked);
                _item.timestamp_unlocked = _cursor.getString(_cursorIndexOfTimestampUnlocked);
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfSettingsAudibleLockingUnlocking);
                _item.settings_audible_locking_unlocking = _tmp_6 != 0;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfSettingsTamperSiren);
                _item.settings_tamper_siren = _tmp_7 != 0;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfSettingsAutoUnlocking);
                _item.settings_auto_unlocking = _tmp_8 != 0;
                final int _tmp_9;
                _tmp_9 = _cursor.getInt(_cursorIndexOfSettingsPasscodeIsSet);
                _item.settings_passcode_is_set = _tmp_9 != 0;
                _item.api_user_id = _cursor.getString(_cursorIndexOfApiUserId);
                // The key is read into a local variable first and then passed to the setter,
                // mirroring the getter used on the write side.
                final String _tmpAccess_key_admin_2;
                _tmpAccess_key_admin_2 = _cursor.getString(_cursorIndexOfAccessKeyAdmin2);
                _item.setAccess_key_admin_2(_tmpAccess_key_admin_2);
                final String _tmpV2_access_key_admin_2;
                _tmpV2_access_key_admin_2 = _cursor.getString(_cursorIndexOfV2AccessKeyAdmin2);
                _item.setV2_access_key_admin_2(_tmpV2_access_key_admin_2);
                final int _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfAwaitsForAutoUnlocking);
                _item.awaitsForAutoUnlocking = _tmp_10 != 0;
                final int _tmp_11;
                _tmp_11 = _cursor.getInt(_cursorIndexOfCanRecordStall);
                _item.canRecordStall = _tmp_11 != 0;
                final int _tmp_12;
                _tmp_12 = _cursor.getInt(_cursorIndexOfCanRecordBatteryLow);
                _item.canRecordBatteryLow = _tmp_12 != 0;
                final int _tmp_13;
                _tmp_13 = _cursor.getInt(_cursorIndexOfCanRecordBatteryCriticallyLow);
                _item.canRecordBatteryCriticallyLow = _tmp_13 != 0;
                // timesTryLockUnlockJam is the 35th column and the last field copied before the
                // object is added to the list.
                _item.timesTryLockUnlockJam = _cursor.getInt(_cursorIndexOfTimesTryLockUnlockJam);
                _result.add(_item);
            }
            // The finally block closes the cursor and returns the statement to its pool on both
            // the normal return and any exception thrown while mapping rows.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Finds one lock whose lock_address matches the argument with SQL LIKE. The argument itself is
     * the pattern, so any % or _ it contains act as wildcards; without them SQLite's LIKE matches
     * the whole value, ignoring case for ASCII letters. With several matches only the first
     * returned row is used, and with none the result is null.
     */
    @Override
    public Linka findByAddress(String adress) {
        final String _sql = "SELECT * from linka_table WHERE lock_address LIKE?";
        // One argument slot is reserved for the LIKE pattern; the statement comes from a pool and
        // is released in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // Bind indexes are 1-based, so the single pattern goes into slot 1.
        int _argIndex = 1;
        // A null argument is bound as SQL NULL; "LIKE NULL" is never true, so the query then finds
        // no row and the method returns null.
        if (adress == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, adress);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            // Column indexes are resolved by name exactly as in getAll; the two mapping blocks
            // must stay in step whenever a column changes.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfIsConnected = _cursor.getColumnIndexOrThrow("isConnected");
            final int _cursorIndexOfLockAddress = _cursor.getColumnIndexOrThrow("lock_address");
            final int _cursorIndexOfLockMacAddress = _cursor.getColumnIndexOrThrow("lock_mac_address");
            final int _cursorIndexOfLockName = _cursor.getColumnIndexOrThrow("lock_name");
            final int _cursorIndexOfFwVersion = _cursor.getColumnIndexOrThrow("fw_version");
            final int _cursorIndexOfPac = _cursor.getColumnIndexOrThrow("pac");
            final int _cursorIndexOfActuations = _cursor.getColumnIndexOrThrow("actuations");
            final int _cursorIndexOfIsLocked = _cursor.getColumnIndexOrThrow("isLocked");
            final int _cursorIndexOfIsLocking = _cursor.getColumnIndexOrThrow("isLocking");
            final int _cursorIndexOfIsUnlocking = _cursor.getColumnIndexOrThrow("isUnlocking");
            final int _cursorIndexOfIsUnlocked = _cursor.getColumnIndexOrThrow("isUnlocked");
            final int _cursorIndexOfBatteryPercent = _cursor.getColumnIndexOrThrow("batteryPercent");
            final int _cursorIndexOfLockState = _cursor.getColumnIndexOrThrow("lockState");
            final int _cursorIndexOfAuthState = _cursor.getColumnIndexOrThrow("authState");
            final int _cursorIndexOfIsRecorded = _cursor.getColumnIndexOrThrow("isRecorded");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            final int _cursorIndexOfRssi = _cursor.getColumnIndexOrThrow("rssi");
            final int _cursorIndexOfTamperStatus = _cursor.getColumnIndexOrThrow("tamperStatus");
            final int _cursorIndexOfTemperature = _cursor.getColumnIndexOrThrow("temperature");
            final int _cursorIndexOfTimestampLocked = _cursor.getColumnIndexOrThrow("timestamp_locked");
            final int _cursorIndexOfTimestampUnlocked = _cursor.getColumnIndexOrThrow("timestamp_unlocked");
            final int _cursorIndexOfSettingsAudibleLockingUnlocking = _cursor.getColumnIndexOrThrow("settings_audible_locking_unlocking");
            final int _cursorIndexOfSettingsTamperSiren = _cursor.getColumnIndexOrThrow("settings_tamper_siren");
            final int _cursorIndexOfSettingsAutoUnlocking = _cursor.getColumnIndexOrThrow("settings_auto_unlocking");
            final int _cursorIndexOfSettingsPasscodeIsSet = _cursor.getColumnIndexOrThrow("settings_passcode_is_set");
            final int _cursorIndexOfApiUserId = _cursor.getColumnIndexOrThrow("api_user_id");
            final int _cursorIndexOfAccessKeyAdmin2 = _cursor.getColumnIndexOrThrow("access_key_admin_2");
            final int _cursorIndexOfV2AccessKeyAdmin2 = _cursor.getColumnIndexOrThrow("v2_access_key_admin_2");
            final int _cursorIndexOfAwaitsForAutoUnlocking = _cursor.getColumnIndexOrThrow("awaitsForAutoUnlocking");
            final int _cursorIndexOfCanRecordStall = _cursor.getColumnIndexOrThrow("canRecordStall");
            final int _cursorIndexOfCanRecordBatteryLow = _cursor.getColumnIndexOrThrow("canRecordBatteryLow");
            final int _cursorIndexOfCanRecordBatteryCriticallyLow = _cursor.getColumnIndexOrThrow("canRecordBatteryCriticallyLow");
            final int _cursorIndexOfTimesTryLockUnlockJam = _cursor.getColumnIndexOrThrow("timesTryLockUnlockJam");
            final Linka _result;
            // moveToFirst returns false on an empty result, which leads to the null branch; when
            // it returns true, only that first row is mapped and any later matches are ignored.
            if (_cursor.moveToFirst()) {
                _result = new Linka();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsConnected);
                // Flags are decoded the same way as in getAll: any non-zero value is true, and 0
                // or NULL is false.
                _result.isConnected = _tmp != 0;
                _result.lock_address = _cursor.getString(_cursorIndexOfLockAddress);
                _result.lock_mac_address = _cursor.getString(_cursorIndexOfLockMacAddress);
                _result.lock_name = _cursor.getString(_cursorIndexOfLockName);
                _result.fw_version = _cursor.getString(_cursorIndexOfFwVersion);
                _result.pac = _cursor.getInt(_cursorIndexOfPac);
                _result.actuations = _cursor.getLong(_cursorIndexOfActuations);
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsLocked);
                _result.isLocked = _tmp_1 != 0;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsLocking);
                _result.isLocking = _tmp_2 != 0;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsUnlocking);
                _result.isUnlocking = _tmp_3 != 0;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsUnlocked);
                _result.isUnlocked = _tmp_4 != 0;
                _result.batteryPercent = _cursor.getInt(_cursorIndexOfBatteryPercent);
                _result.lockState = _cursor.getInt(_cursorIndexOfLockState);
                _result.authState = _cursor.getInt(_cursorIndexOfAuthState);
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsRecorded);
                _result.isRecorded = _tmp_5 != 0;
                _result.latitude = _cursor.getString(_cursorIndexOfLatitude);
                _result.longitude = _cursor.getString(_cursorIndexOfLongitude);
                _result.rssi = _cursor.getInt(_cursorIndexOfRssi);
                _result.tamperStatus = _cursor.getLong(_cursorIndexOfTamperStatus);
                _result.temperature = _cursor.getDouble(_cursorIndexOfTemperature);
                _result.timestamp_locked = _cursor.getString(_cursorIndexOfTimestampLocked);
                _result.timestamp_unlocked = _cursor.getString(_cursorIndexOfTimestampUnlocked);
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfSettingsAudibleLockingUnlocking);
                _result.settings_audible_locking_unlocking = _tmp_6 != 0;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfSettingsTamperSiren);
                _result.settings_tamper_siren = _tmp_7 != 0;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfSettingsAutoUnlocking);
                _result.settings_auto_unlocking = _tmp_8 != 0;
                final int _tmp_9;
                _tmp_9 = _cursor.getInt(_cursorIndexOfSettingsPasscodeIsSet);
                _result.settings_passcode_is_set = _tmp_9 != 0;
                _result.api_user_id = _cursor.getString(_cursorIndexOfApiUserId);
                final String _tmpAccess_key_admin_2;
                _tmpAccess_key_admin_2 = _cursor.getString(_cursorIndexOfAccessKeyAdmin2);
                // The access keys go through the setters here as well, so the object returned
                // matches what getAll would build for the same row.
                _result.setAccess_key_admin_2(_tmpAccess_key_admin_2);
                final String _tmpV2_access_key_admin_2;
                _tmpV2_access_key_admin_2 = _cursor.getString(_cursorIndexOfV2AccessKeyAdmin2);
                _result.setV2_access_key_admin_2(_tmpV2_access_key_admin_2);
                final int _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfAwaitsForAutoUnlocking);
                _result.awaitsForAutoUnlocking = _tmp_10 != 0;
                final int _tmp_11;
                _tmp_11 = _cursor.getInt(_cursorIndexOfCanRecordStall);
                _result.canRecordStall = _tmp_11 != 0;
                final int _tmp_12;
                _tmp_12 = _cursor.getInt(_cursorIndexOfCanRecordBatteryLow);
                _result.canRecordBatteryLow = _tmp_12 != 0;
                final int _tmp_13;
                _tmp_13 = _cursor.getInt(_cursorIndexOfCanRecordBatteryCriticallyLow);
                _result.canRecordBatteryCriticallyLow = _tmp_13 != 0;
                _result.timesTryLockUnlockJam = _cursor.getInt(_cursorIndexOfTimesTryLockUnlockJam);
            } else {
                // Callers must handle null, which means no lock_address matched the pattern.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released on every exit, including when a
            // column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }
}
