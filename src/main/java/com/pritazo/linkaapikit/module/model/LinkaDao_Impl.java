/*
 * Maps Linka objects to and from rows of linka_table through Room and implements the LinkaDao
 * operations. The constructor builds the statement adapters once per database. insert and save
 * pass arrays of objects through those adapters, each call inside its own transaction. The two
 * queries walk a cursor and copy every column back into new Linka objects. The insert and update
 * statements bind the same 35 columns in the same positional order that the readers look up by
 * name, with booleans stored as 1 or 0. Each of the four DAO methods runs Room's
 * suspending-transaction check before touching the database, and releases what it opened before
 * returning.
 */
package com.pritazo.linkaapikit.module.model;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LinkaDao_Impl implements LinkaDao {
  // Database that every adapter and query runs against. The transactions opened on it in insert
  // and save wrap the adapter calls.
  private final RoomDatabase __db;

  // Writes whole rows with INSERT OR IGNORE. A row that would break a primary-key or uniqueness
  // constraint is skipped without error, so inserting a lock that is already stored leaves the
  // stored row as it was.
  private final EntityInsertionAdapter<Linka> __insertionAdapterOfLinka;

  // Deletes rows matched on lock_mac_address alone and ignores every other field of the passed
  // object. An object whose address is null matches nothing, because a SQL comparison with NULL is
  // never true.
  private final EntityDeletionOrUpdateAdapter<Linka> __deletionAdapterOfLinka;

  // Rewrites all 35 columns of the row whose lock_mac_address equals the object's own address.
  // save uses it.
  private final EntityDeletionOrUpdateAdapter<Linka> __updateAdapterOfLinka;

  // Compiled once and then shared. It empties the whole table, with no WHERE condition.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Every adapter is built here against the same database. Each one supplies its SQL through
  // createQuery, which runs when a statement is first needed.
  public LinkaDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insertion adapter. Its createQuery fixes the column order, and its bind method fills the
    // placeholders for one object at a time.
    this.__insertionAdapterOfLinka = new EntityInsertionAdapter<Linka>(__db) {
      @Override
      protected String createQuery() {
        // Placeholder positions 1 to 35 follow this column list exactly. Adding or reordering a
        // column means renumbering every later bind call here and in the update adapter, or values
        // land in the wrong columns.
        return "INSERT OR IGNORE INTO `linka_table` (`id`,`isConnected`,`lock_address`,`lock_mac_address`,`lock_name`,`fw_version`,`pac`,`actuations`,`isLocked`,`isLocking`,`isUnlocking`,`isUnlocked`,`batteryPercent`,`lockState`,`authState`,`isRecorded`,`latitude`,`longitude`,`rssi`,`tamperStatus`,`temperature`,`timestamp_locked`,`timestamp_unlocked`,`settings_audible_locking_unlocking`,`settings_tamper_siren`,`settings_auto_unlocking`,`settings_passcode_is_set`,`api_user_id`,`access_key_admin_2`,`v2_access_key_admin_2`,`awaitsForAutoUnlocking`,`canRecordStall`,`canRecordBatteryLow`,`canRecordBatteryCriticallyLow`,`timesTryLockUnlockJam`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called once per object in the array passed to insert. It binds all 35 positions fresh each
      // time, so no value is carried over from the previous object.
      @Override
      protected void bind(SupportSQLiteStatement stmt, Linka value) {
        // The id is bound as the object carries it, so the stored value is exactly that number
        // rather than one chosen by the database.
        stmt.bindLong(1, value.id);
        final int _tmp;
        // SQLite has no boolean type, so each flag is stored as 1 for true and 0 for false. The
        // readers below treat any nonzero value as true.
        _tmp = value.isConnected ? 1 : 0;
        stmt.bindLong(2, _tmp);
        // Nullable text fields bind an explicit SQL NULL. Android's bindString rejects a null
        // value, so every string column is guarded with this check.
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
        // The int fields widen to long for bindLong. The readers narrow them back with getInt.
        stmt.bindLong(7, value.pac);
        // actuations is bound and read as a long, so it keeps its full 64-bit range.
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
        // Latitude and longitude are stored as text, not numbers. Any SQL comparison on them is
        // therefore textual: "10.5" sorts before "9.1".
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
        // temperature is the only floating-point column. bindDouble here and getDouble in the
        // readers keep its full double precision.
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
        // The two admin key columns go through their getter here and their setter when read, while
        // the other fields use direct field access. Whatever those accessors do therefore applies
        // on both save and load.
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
        // Last placeholder. The insert statement has exactly 35, so nothing follows.
        stmt.bindLong(35, value.timesTryLockUnlockJam);
      }
    };
    // Deletion adapter. Only the key column is bound, so the rest of the object has no effect on
    // which row goes.
    this.__deletionAdapterOfLinka = new EntityDeletionOrUpdateAdapter<Linka>(__db) {
      @Override
      protected String createQuery() {
        // The WHERE clause uses lock_mac_address, the same key as the update statement.
        return "DELETE FROM `linka_table` WHERE `lock_mac_address` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Linka value) {
        // A null address binds NULL, and "= NULL" matches no row, so deleting such an object
        // removes nothing.
        if (value.lock_mac_address == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.lock_mac_address);
        }
      }
    };
    // Update adapter used by save. Its bind repeats the insert binding and then appends the key
    // for the WHERE clause.
    this.__updateAdapterOfLinka = new EntityDeletionOrUpdateAdapter<Linka>(__db) {
      @Override
      protected String createQuery() {
        // UPDATE OR ABORT makes a constraint violation, for example giving a row a key value that
        // is already held where the column is unique, stop this statement and throw. Inside save
        // that exception skips setTransactionSuccessful, so every update in the batch is rolled
        // back.
        return "UPDATE OR ABORT `linka_table` SET `id` = ?,`isConnected` = ?,`lock_address` = ?,`lock_mac_address` = ?,`lock_name` = ?,`fw_version` = ?,`pac` = ?,`actuations` = ?,`isLocked` = ?,`isLocking` = ?,`isUnlocking` = ?,`isUnlocked` = ?,`batteryPercent` = ?,`lockState` = ?,`authState` = ?,`isRecorded` = ?,`latitude` = ?,`longitude` = ?,`rssi` = ?,`tamperStatus` = ?,`temperature` = ?,`timestamp_locked` = ?,`timestamp_unlocked` = ?,`settings_audible_locking_unlocking` = ?,`settings_tamper_siren` = ?,`settings_auto_unlocking` = ?,`settings_passcode_is_set` = ?,`api_user_id` = ?,`access_key_admin_2` = ?,`v2_access_key_admin_2` = ?,`awaitsForAutoUnlocking` = ?,`canRecordStall` = ?,`canRecordBatteryLow` = ?,`canRecordBatteryCriticallyLow` = ?,`timesTryLockUnlockJam` = ? WHERE `lock_mac_address` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Linka value) {
        // Positions 1 to 35 mirror the insert binding one for one, so both statements write each
        // column the same way.
        stmt.bindLong(1, value.id);
        final int _tmp;
        _tmp = value.isConnected ? 1 : 0;
        stmt.bindLong(2, _tmp);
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
        // Position 36 is the WHERE key, bound from the same field as position 4. save therefore
        // cannot change a row's lock_mac_address: it only finds rows that already hold that
        // address. With a null address it binds NULL and updates nothing.
        if (value.lock_mac_address == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.lock_mac_address);
        }
      }
    };
    // Shared statement that clears the whole table. Room hands out the compiled statement on
    // acquire and expects it back on release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No placeholders, so nothing has to be bound before execution.
        final String _query = "DELETE FROM linka_table";
        return _query;
      }
    };
  }

  // Returns an empty list because every mapped field is a primitive or a String that Room binds
  // natively, so no type converter classes are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(Linka... linkas) {
    // Room's check that this blocking call is not running inside a suspending transaction. It
    // throws if it is.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole array. Either all non-conflicting rows are written
    // together, or, if an exception escapes, none are.
    __db.beginTransaction();
    try {
      // Conflicting rows are skipped one at a time by the OR IGNORE clause and do not stop the
      // rest of the batch.
      __insertionAdapterOfLinka.insert(linkas);
      // Success is marked only after every row went through. If insert throws, this line is
      // skipped and endTransaction in the finally block rolls everything back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(Linka... linkas) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per element and adds up the affected rows. That total
      // is discarded here, so callers cannot tell whether any row matched.
      __updateAdapterOfLinka.handleMultiple(linkas);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Linka> getAllLinka() {
    final String _sql = "SELECT * from linka_table";
    // Takes a pooled query object with zero arguments. It must be given back through release in
    // the finally block, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without a cancellation signal. The cursor it returns must be closed, which
    // the finally block does even when a column lookup throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up by name once before the loop. A column missing from the
      // result throws IllegalArgumentException here instead of reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "isConnected");
      final int _cursorIndexOfLockAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_address");
      final int _cursorIndexOfLockMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_mac_address");
      final int _cursorIndexOfLockName = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_name");
      final int _cursorIndexOfFwVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "fw_version");
      final int _cursorIndexOfPac = CursorUtil.getColumnIndexOrThrow(_cursor, "pac");
      final int _cursorIndexOfActuations = CursorUtil.getColumnIndexOrThrow(_cursor, "actuations");
      final int _cursorIndexOfIsLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocked");
      final int _cursorIndexOfIsLocking = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocking");
      final int _cursorIndexOfIsUnlocking = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlocking");
      final int _cursorIndexOfIsUnlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlocked");
      final int _cursorIndexOfBatteryPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryPercent");
      final int _cursorIndexOfLockState = CursorUtil.getColumnIndexOrThrow(_cursor, "lockState");
      final int _cursorIndexOfAuthState = CursorUtil.getColumnIndexOrThrow(_cursor, "authState");
      final int _cursorIndexOfIsRecorded = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecorded");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "rssi");
      final int _cursorIndexOfTamperStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "tamperStatus");
      final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
      final int _cursorIndexOfTimestampLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp_locked");
      final int _cursorIndexOfTimestampUnlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp_unlocked");
      final int _cursorIndexOfSettingsAudibleLockingUnlocking = CursorUtil.getColumnIndexOrThrow(_cursor, "settings_audible_locking_unlocking");
      final int _cursorIndexOfSettingsTamperSiren = CursorUtil.getColumnIndexOrThrow(_cursor, "settings_tamper_siren");
      final int _cursorIndexOfSettingsAutoUnlocking = CursorUtil.getColumnIndexOrThrow(_cursor, "settings_auto_unlocking");
      final int _cursorIndexOfSettingsPasscodeIsSet = CursorUtil.getColumnIndexOrThrow(_cursor, "settings_passcode_is_set");
      final int _cursorIndexOfApiUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "api_user_id");
      final int _cursorIndexOfAccessKeyAdmin2 = CursorUtil.getColumnIndexOrThrow(_cursor, "access_key_admin_2");
      final int _cursorIndexOfV2AccessKeyAdmin2 = CursorUtil.getColumnIndexOrThrow(_cursor, "v2_access_key_admin_2");
      final int _cursorIndexOfAwaitsForAutoUnlocking = CursorUtil.getColumnIndexOrThrow(_cursor, "awaitsForAutoUnlocking");
      final int _cursorIndexOfCanRecordStall = CursorUtil.getColumnIndexOrThrow(_cursor, "canRecordStall");
      final int _cursorIndexOfCanRecordBatteryLow = CursorUtil.getColumnIndexOrThrow(_cursor, "canRecordBatteryLow");
      final int _cursorIndexOfCanRecordBatteryCriticallyLow = CursorUtil.getColumnIndexOrThrow(_cursor, "canRecordBatteryCriticallyLow");
      final int _cursorIndexOfTimesTryLockUnlockJam = CursorUtil.getColumnIndexOrThrow(_cursor, "timesTryLockUnlockJam");
      // The list is sized to the row count up front, so it does not grow while being filled.
      final List<Linka> _result = new ArrayList<Linka>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Linka _item;
        // Each row gets a new Linka from the no-argument constructor. Its fields are then assigned
        // one by one, so every mapped column overwrites whatever default the constructor set.
        _item = new Linka();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        final boolean _tmpIsConnected;
        final int _tmp;
        // Boolean columns come back as integers. Any nonzero value becomes true, so a stored 1 or
        // 2 both read as true and only 0 reads as false.
        _tmp = _cursor.getInt(_cursorIndexOfIsConnected);
        _tmpIsConnected = _tmp != 0;
        _item.isConnected = _tmpIsConnected;
        // isNull is checked before getString so that a NULL column stays null in the object.
        if (_cursor.isNull(_cursorIndexOfLockAddress)) {
          _item.lock_address = null;
        } else {
          _item.lock_address = _cursor.getString(_cursorIndexOfLockAddress);
        }
        if (_cursor.isNull(_cursorIndexOfLockMacAddress)) {
          _item.lock_mac_address = null;
        } else {
          _item.lock_mac_address = _cursor.getString(_cursorIndexOfLockMacAddress);
        }
        if (_cursor.isNull(_cursorIndexOfLockName)) {
          _item.lock_name = null;
        } else {
          _item.lock_name = _cursor.getString(_cursorIndexOfLockName);
        }
        if (_cursor.isNull(_cursorIndexOfFwVersion)) {
          _item.fw_version = null;
        } else {
          _item.fw_version = _cursor.getString(_cursorIndexOfFwVersion);
        }
        // pac, batteryPercent, lockState, authState, rssi and timesTryLockUnlockJam are read with
        // getInt. actuations and tamperStatus use getLong. Each getter must match its field's Java
        // type.
        _item.pac = _cursor.getInt(_cursorIndexOfPac);
        _item.actuations = _cursor.getLong(_cursorIndexOfActuations);
        final boolean _tmpIsLocked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsLocked);
        _tmpIsLocked = _tmp_1 != 0;
        _item.isLocked = _tmpIsLocked;
        final boolean _tmpIsLocking;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsLocking);
        _tmpIsLocking = _tmp_2 != 0;
        _item.isLocking = _tmpIsLocking;
        final boolean _tmpIsUnlocking;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsUnlocking);
        _tmpIsUnlocking = _tmp_3 != 0;
        _item.isUnlocking = _tmpIsUnlocking;
        final boolean _tmpIsUnlocked;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsUnlocked);
        _tmpIsUnlocked = _tmp_4 != 0;
        _item.isUnlocked = _tmpIsUnlocked;
        _item.batteryPercent = _cursor.getInt(_cursorIndexOfBatteryPercent);
        _item.lockState = _cursor.getInt(_cursorIndexOfLockState);
        _item.authState = _cursor.getInt(_cursorIndexOfAuthState);
        final boolean _tmpIsRecorded;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsRecorded);
        _tmpIsRecorded = _tmp_5 != 0;
        _item.isRecorded = _tmpIsRecorded;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _item.latitude = null;
        } else {
          _item.latitude = _cursor.getString(_cursorIndexOfLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _item.longitude = null;
        } else {
          _item.longitude = _cursor.getString(_cursorIndexOfLongitude);
        }
        _item.rssi = _cursor.getInt(_cursorIndexOfRssi);
        _item.tamperStatus = _cursor.getLong(_cursorIndexOfTamperStatus);
        // The double read pairs with the bindDouble on write, so the temperature round-trips
        // without loss.
        _item.temperature = _cursor.getDouble(_cursorIndexOfTemperature);
        if (_cursor.isNull(_cursorIndexOfTimestampLocked)) {
          _item.timestamp_locked = null;
        } else {
          _item.timestamp_locked = _cursor.getString(_cursorIndexOfTimestampLocked);
        }
        if (_cursor.isNull(_cursorIndexOfTimestampUnlocked)) {
          _item.timestamp_unlocked = null;
        } else {
          _item.timestamp_unlocked = _cursor.getString(_cursorIndexOfTimestampUnlocked);
        }
        final boolean _tmpSettings_audible_locking_unlocking;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSettingsAudibleLockingUnlocking);
        _tmpSettings_audible_locking_unlocking = _tmp_6 != 0;
        _item.settings_audible_locking_unlocking = _tmpSettings_audible_locking_unlocking;
        final boolean _tmpSettings_tamper_siren;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfSettingsTamperSiren);
        _tmpSettings_tamper_siren = _tmp_7 != 0;
        _item.settings_tamper_siren = _tmpSettings_tamper_siren;
        final boolean _tmpSettings_auto_unlocking;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfSettingsAutoUnlocking);
        _tmpSettings_auto_unlocking = _tmp_8 != 0;
        _item.settings_auto_unlocking = _tmpSettings_auto_unlocking;
        final boolean _tmpSettings_passcode_is_set;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfSettingsPasscodeIsSet);
        _tmpSettings_passcode_is_set = _tmp_9 != 0;
        _item.settings_passcode_is_set = _tmpSettings_passcode_is_set;
        if (_cursor.isNull(_cursorIndexOfApiUserId)) {
          _item.api_user_id = null;
        } else {
          _item.api_user_id = _cursor.getString(_cursorIndexOfApiUserId);
        }
        final String _tmpAccess_key_admin_2;
        if (_cursor.isNull(_cursorIndexOfAccessKeyAdmin2)) {
          _tmpAccess_key_admin_2 = null;
        } else {
          _tmpAccess_key_admin_2 = _cursor.getString(_cursorIndexOfAccessKeyAdmin2);
        }
        // Assigned through the setter, matching the getter the writers use for this column.
        _item.setAccess_key_admin_2(_tmpAccess_key_admin_2);
        final String _tmpV2_access_key_admin_2;
        if (_cursor.isNull(_cursorIndexOfV2AccessKeyAdmin2)) {
          _tmpV2_access_key_admin_2 = null;
        } else {
          _tmpV2_access_key_admin_2 = _cursor.getString(_cursorIndexOfV2AccessKeyAdmin2);
        }
        _item.setV2_access_key_admin_2(_tmpV2_access_key_admin_2);
        final boolean _tmpAwaitsForAutoUnlocking;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfAwaitsForAutoUnlocking);
        _tmpAwaitsForAutoUnlocking = _tmp_10 != 0;
        _item.awaitsForAutoUnlocking = _tmpAwaitsForAutoUnlocking;
        final boolean _tmpCanRecordStall;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfCanRecordStall);
        _tmpCanRecordStall = _tmp_11 != 0;
        _item.canRecordStall = _tmpCanRecordStall;
        final boolean _tmpCanRecordBatteryLow;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfCanRecordBatteryLow);
        _tmpCanRecordBatteryLow = _tmp_12 != 0;
        _item.canRecordBatteryLow = _tmpCanRecordBatteryLow;
        final boolean _tmpCanRecordBatteryCriticallyLow;
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfCanRecordBatteryCriticallyLow);
        _tmpCanRecordBatteryCriticallyLow = _tmp_13 != 0;
        _item.canRecordBatteryCriticallyLow = _tmpCanRecordBatteryCriticallyLow;
        _item.timesTryLockUnlockJam = _cursor.getInt(_cursorIndexOfTimesTryLockUnlockJam);
        _result.add(_item);
      }
      // The list holds one object per row, in cursor order.
      return _result;
    } finally {
      // The cursor is closed before the statement is released. Both are freed whether the loop
      // finished or threw.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Linka getLinkabyAddress(String adress) {
    // The match uses LIKE, not "=". In SQLite LIKE ignores case for ASCII letters, and "%" or "_"
    // inside the argument act as wildcards: passing "aa%" matches every address starting with
    // "AA". With several matches and no ORDER BY, which row comes first is not fixed.
    final String _sql = "SELECT * from linka_table WHERE lock_address LIKE?";
    // Pooled query object with exactly one argument slot, filled just below at index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL. "LIKE NULL" is never true, so the method then returns null.
    if (adress == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, adress);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same name-based column lookup as getAllLinka. A missing column throws before any row is
      // read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "isConnected");
      final int _cursorIndexOfLockAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_address");
      final int _cursorIndexOfLockMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_mac_address");
      final int _cursorIndexOfLockName = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_name");
      final int _cursorIndexOfFwVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "fw_version");
      final int _cursorIndexOfPac = CursorUtil.getColumnIndexOrThrow(_cursor, "pac");
      final int _cursorIndexOfActuations = CursorUtil.getColumnIndexOrThrow(_cursor, "actuations");
      final int _cursorIndexOfIsLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocked");
      final int _cursorIndexOfIsLocking = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocking");
      final int _cursorIndexOfIsUnlocking = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlocking");
      final int _cursorIndexOfIsUnlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlocked");
      final int _cursorIndexOfBatteryPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryPercent");
      final int _cursorIndexOfLockState = CursorUtil.getColumnIndexOrThrow(_cursor, "lockState");
      final int _cursorIndexOfAuthState = CursorUtil.getColumnIndexOrThrow(_cursor, "authState");
      final int _cursorIndexOfIsRecorded = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecorded");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "rssi");
      final int _cursorIndexOfTamperStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "tamperStatus");
      final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
      final int _cursorIndexOfTimestampLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp_locked");
      final int _cursorIndexOfTimestampUnlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp_unlocked");
      final int _cursorIndexOfSettingsAudibleLockingUnlocking = CursorUtil.getColumnIndexOrThrow(_cursor, "settings_audible_locking_unlocking");
      final int _cursorIndexOfSettingsTamperSiren = CursorUtil.getColumnIndexOrThrow(_cursor, "settings_tamper_siren");
      final int _cursorIndexOfSettingsAutoUnlocking = CursorUtil.getColumnIndexOrThrow(_cursor, "settings_auto_unlocking");
      final int _cursorIndexOfSettingsPasscodeIsSet = CursorUtil.getColumnIndexOrThrow(_cursor, "settings_passcode_is_set");
      final int _cursorIndexOfApiUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "api_user_id");
      final int _cursorIndexOfAccessKeyAdmin2 = CursorUtil.getColumnIndexOrThrow(_cursor, "access_key_admin_2");
      final int _cursorIndexOfV2AccessKeyAdmin2 = CursorUtil.getColumnIndexOrThrow(_cursor, "v2_access_key_admin_2");
      final int _cursorIndexOfAwaitsForAutoUnlocking = CursorUtil.getColumnIndexOrThrow(_cursor, "awaitsForAutoUnlocking");
      final int _cursorIndexOfCanRecordStall = CursorUtil.getColumnIndexOrThrow(_cursor, "canRecordStall");
      final int _cursorIndexOfCanRecordBatteryLow = CursorUtil.getColumnIndexOrThrow(_cursor, "canRecordBatteryLow");
      final int _cursorIndexOfCanRecordBatteryCriticallyLow = CursorUtil.getColumnIndexOrThrow(_cursor, "canRecordBatteryCriticallyLow");
      final int _cursorIndexOfTimesTryLockUnlockJam = CursorUtil.getColumnIndexOrThrow(_cursor, "timesTryLockUnlockJam");
      // Declared final and assigned on both branches, so the method returns either one filled
      // object or null.
      final Linka _result;
      // moveToFirst reads at most one row. Any further matches are ignored.
      if(_cursor.moveToFirst()) {
        // Filled field by field with the same conversions as getAllLinka: nonzero integers become
        // true and NULL text stays null.
        _result = new Linka();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        final boolean _tmpIsConnected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsConnected);
        _tmpIsConnected = _tmp != 0;
        _result.isConnected = _tmpIsConnected;
        if (_cursor.isNull(_cursorIndexOfLockAddress)) {
          _result.lock_address = null;
        } else {
          _result.lock_address = _cursor.getString(_cursorIndexOfLockAddress);
        }
        if (_cursor.isNull(_cursorIndexOfLockMacAddress)) {
          _result.lock_mac_address = null;
        } else {
          _result.lock_mac_address = _cursor.getString(_cursorIndexOfLockMacAddress);
        }
        if (_cursor.isNull(_cursorIndexOfLockName)) {
          _result.lock_name = null;
        } else {
          _result.lock_name = _cursor.getString(_cursorIndexOfLockName);
        }
        if (_cursor.isNull(_cursorIndexOfFwVersion)) {
          _result.fw_version = null;
        } else {
          _result.fw_version = _cursor.getString(_cursorIndexOfFwVersion);
        }
        _result.pac = _cursor.getInt(_cursorIndexOfPac);
        _result.actuations = _cursor.getLong(_cursorIndexOfActuations);
        final boolean _tmpIsLocked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsLocked);
        _tmpIsLocked = _tmp_1 != 0;
        _result.isLocked = _tmpIsLocked;
        final boolean _tmpIsLocking;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsLocking);
        _tmpIsLocking = _tmp_2 != 0;
        _result.isLocking = _tmpIsLocking;
        final boolean _tmpIsUnlocking;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsUnlocking);
        _tmpIsUnlocking = _tmp_3 != 0;
        _result.isUnlocking = _tmpIsUnlocking;
        final boolean _tmpIsUnlocked;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsUnlocked);
        _tmpIsUnlocked = _tmp_4 != 0;
        _result.isUnlocked = _tmpIsUnlocked;
        _result.batteryPercent = _cursor.getInt(_cursorIndexOfBatteryPercent);
        _result.lockState = _cursor.getInt(_cursorIndexOfLockState);
        _result.authState = _cursor.getInt(_cursorIndexOfAuthState);
        final boolean _tmpIsRecorded;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsRecorded);
        _tmpIsRecorded = _tmp_5 != 0;
        _result.isRecorded = _tmpIsRecorded;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _result.latitude = null;
        } else {
          _result.latitude = _cursor.getString(_cursorIndexOfLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _result.longitude = null;
        } else {
          _result.longitude = _cursor.getString(_cursorIndexOfLongitude);
        }
        _result.rssi = _cursor.getInt(_cursorIndexOfRssi);
        _result.tamperStatus = _cursor.getLong(_cursorIndexOfTamperStatus);
        _result.temperature = _cursor.getDouble(_cursorIndexOfTemperature);
        if (_cursor.isNull(_cursorIndexOfTimestampLocked)) {
          _result.timestamp_locked = null;
        } else {
          _result.timestamp_locked = _cursor.getString(_cursorIndexOfTimestampLocked);
        }
        if (_cursor.isNull(_cursorIndexOfTimestampUnlocked)) {
          _result.timestamp_unlocked = null;
        } else {
          _result.timestamp_unlocked = _cursor.getString(_cursorIndexOfTimestampUnlocked);
        }
        final boolean _tmpSettings_audible_locking_unlocking;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfSettingsAudibleLockingUnlocking);
        _tmpSettings_audible_locking_unlocking = _tmp_6 != 0;
        _result.settings_audible_locking_unlocking = _tmpSettings_audible_locking_unlocking;
        final boolean _tmpSettings_tamper_siren;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfSettingsTamperSiren);
        _tmpSettings_tamper_siren = _tmp_7 != 0;
        _result.settings_tamper_siren = _tmpSettings_tamper_siren;
        final boolean _tmpSettings_auto_unlocking;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfSettingsAutoUnlocking);
        _tmpSettings_auto_unlocking = _tmp_8 != 0;
        _result.settings_auto_unlocking = _tmpSettings_auto_unlocking;
        final boolean _tmpSettings_passcode_is_set;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfSettingsPasscodeIsSet);
        _tmpSettings_passcode_is_set = _tmp_9 != 0;
        _result.settings_passcode_is_set = _tmpSettings_passcode_is_set;
        if (_cursor.isNull(_cursorIndexOfApiUserId)) {
          _result.api_user_id = null;
        } else {
          _result.api_user_id = _cursor.getString(_cursorIndexOfApiUserId);
        }
        final String _tmpAccess_key_admin_2;
        if (_cursor.isNull(_cursorIndexOfAccessKeyAdmin2)) {
          _tmpAccess_key_admin_2 = null;
        } else {
          _tmpAccess_key_admin_2 = _cursor.getString(_cursorIndexOfAccessKeyAdmin2);
        }
        // Assigned through the setter, matching the getter used when the row was written.
        _result.setAccess_key_admin_2(_tmpAccess_key_admin_2);
        final String _tmpV2_access_key_admin_2;
        if (_cursor.isNull(_cursorIndexOfV2AccessKeyAdmin2)) {
          _tmpV2_access_key_admin_2 = null;
        } else {
          _tmpV2_access_key_admin_2 = _cursor.getString(_cursorIndexOfV2AccessKeyAdmin2);
        }
        _result.setV2_access_key_admin_2(_tmpV2_access_key_admin_2);
        final boolean _tmpAwaitsForAutoUnlocking;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfAwaitsForAutoUnlocking);
        _tmpAwaitsForAutoUnlocking = _tmp_10 != 0;
        _result.awaitsForAutoUnlocking = _tmpAwaitsForAutoUnlocking;
        final boolean _tmpCanRecordStall;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfCanRecordStall);
        _tmpCanRecordStall = _tmp_11 != 0;
        _result.canRecordStall = _tmpCanRecordStall;
        final boolean _tmpCanRecordBatteryLow;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfCanRecordBatteryLow);
        _tmpCanRecordBatteryLow = _tmp_12 != 0;
        _result.canRecordBatteryLow = _tmpCanRecordBatteryLow;
        final boolean _tmpCanRecordBatteryCriticallyLow;
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfCanRecordBatteryCriticallyLow);
        _tmpCanRecordBatteryCriticallyLow = _tmp_13 != 0;
        _result.canRecordBatteryCriticallyLow = _tmpCanRecordBatteryCriticallyLow;
        _result.timesTryLockUnlockJam = _cursor.getInt(_cursorIndexOfTimesTryLockUnlockJam);
      } else {
        // No row matched, so callers receive null and must check for it.
        _result = null;
      }
      return _result;
    } finally {
      // Runs on both the found and not-found paths, and on an exception from a column lookup.
      _cursor.close();
      _statement.release();
    }
  }
}
