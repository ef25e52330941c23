/*
 * Saves, lists and clears permission rows in permission_table, each one a slugKey paired with a
 * slugValue. savePermissionsInDb and deleteTable each run in their own transaction, so a failure
 * leaves the table unchanged. Both reads go through query, which maps the cursor into
 * PermissionEntity objects and closes it. getParticularPermission filters slugKey with LIKE and
 * returns a list, because several rows can match.
 */
package com.melvivio.crm.database.dao_classes;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvivio.crm.database.entity.PermissionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * PermissionDao over permission_table, written by hand in the form of Room's generated code (no
 * annotation processor runs in this build). The key is autoGenerate, so an id of 0 or null is
 * inserted as NULL and SQLite assigns one.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PermissionDao_Impl implements PermissionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PermissionEntity> __insertionAdapterOfPermissionEntity;

  // Removes every row; deleteTable acquires it before each use and releases it afterwards.
  private final SharedSQLiteStatement __preparedStmtOfDeleteTable;

  public PermissionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPermissionEntity = new EntityInsertionAdapter<PermissionEntity>(__db) {
      @Override
      public String createQuery() {
        // Any id other than null or 0 is inserted as given. If that id is already stored, INSERT
        // OR ABORT throws and the transaction in savePermissionsInDb is rolled back.
        return "INSERT OR ABORT INTO `permission_table` (`id`,`slugKey`,`slugValue`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PermissionEntity value) {
        // Each nullable field binds NULL rather than unboxing or binding a null value.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getSlugKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSlugKey());
        }
        if (value.getSlugValue() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSlugValue());
        }
      }
    };
    this.__preparedStmtOfDeleteTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "Delete from permission_table";
      }
    };
  }

  @Override
  public void deleteTable() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTable.release(_stmt);
    }
  }

  @Override
  public void savePermissionsInDb(final PermissionEntity message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert discards the new rowid, so the caller does not learn which id was assigned.
      __insertionAdapterOfPermissionEntity.insert(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PermissionEntity> getAllPermissions() {
    // The query has no parameters, so it is acquired with 0 arguments, and with no ORDER BY the
    // rows come back in no fixed order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from permission_table", 0);
    return query(_statement);
  }

  @Override
  public List<PermissionEntity> getParticularPermission(final String value) {
    // LIKE ignores ASCII case and treats % and _ in value as wildcards. A null value binds NULL,
    // which matches nothing, so the list comes back empty.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM permission_table WHERE slugKey LIKE ?", 1);
    if (value == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, value);
    }
    return query(_statement);
  }

  private List<PermissionEntity> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // The cursor is not copied into memory first, and no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSlugKey = CursorUtil.getColumnIndexOrThrow(_cursor, "slugKey");
      final int _cursorIndexOfSlugValue = CursorUtil.getColumnIndexOrThrow(_cursor, "slugValue");
      final List<PermissionEntity> _result = new ArrayList<PermissionEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PermissionEntity _item = new PermissionEntity();
        // id is read as an Integer and stays null for a NULL column.
        _item.setId(_cursor.isNull(_cursorIndexOfId) ? null : _cursor.getInt(_cursorIndexOfId));
        _item.setSlugKey(_cursor.getString(_cursorIndexOfSlugKey));
        _item.setSlugValue(_cursor.getString(_cursorIndexOfSlugValue));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
