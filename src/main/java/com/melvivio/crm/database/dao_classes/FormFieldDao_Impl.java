/*
 * Writes, reads and deletes form field rows in form_field_save_table. Inserts go through one
 * EntityInsertionAdapter that binds all eight columns. Each delete has its own
 * SharedSQLiteStatement, which is acquired, bound, run inside a transaction and then released. The
 * two reads bind a slug into a pooled RoomSQLiteQuery, and the shared query method turns the
 * cursor into FormFieldEntity objects. Each write runs in its own transaction, so an exception
 * rolls it back, and the slug, name and position filters use LIKE rather than =.
 */
package com.melvivio.crm.database.dao_classes;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvivio.crm.database.entity.FormFieldEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * FormFieldDao over form_field_save_table, written by hand in the form of Room's generated code
 * (no annotation processor runs in this build). A null id is inserted as NULL, so SQLite gives the
 * row a new rowid, which saveFormInDatabase returns.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FormFieldDao_Impl implements FormFieldDao {
  // The database that every statement runs against; each write below is wrapped in its
  // beginTransaction and endTransaction.
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every saveFormInDatabase call.
  private final EntityInsertionAdapter<FormFieldEntity> __insertionAdapterOfFormFieldEntity;

  // A SharedSQLiteStatement reuses its compiled statement between calls, but only once release has
  // handed it back.
  private final SharedSQLiteStatement __preparedStmtOfDeleteTable;

  // The three filtered deletes below get their parameters at call time and run through
  // executeUpdateDelete.
  private final SharedSQLiteStatement __preparedStmtOfDeleteFieldBySlugAndPosition;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFieldBySlug;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFieldBySlugAndKey;

  // Only the SQL holders are created here; each statement is compiled the first time it is
  // acquired or used for an insert.
  public FormFieldDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFormFieldEntity = new EntityInsertionAdapter<FormFieldEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT: a row that breaks a constraint, such as an id already stored, makes the
        // insert throw, and the transaction in saveFormInDatabase then ends without being marked
        // successful.
        return "INSERT OR ABORT INTO `form_field_save_table` (`name`,`slug`,`position`,`id`,`customLabel`,`isSelected`,`showingrid`,`fieldshowinApp`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FormFieldEntity value) {
        // name, slug and customLabel are bound as they come, with no null branch like the one id
        // has; parameter numbers follow the column list of the INSERT.
        stmt.bindString(1, value.getName());
        stmt.bindString(2, value.getSlug());
        stmt.bindLong(3, value.getPosition());
        // A set id is written as given, so inserting the same id twice hits the abort described
        // above.
        if (value.getId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getId());
        }
        stmt.bindString(5, value.getCustomLabel());
        // Booleans are stored as 1 or 0, and query reads any non-zero value back as true.
        stmt.bindLong(6, value.isSelected() ? 1 : 0);
        stmt.bindLong(7, value.getShowingrid() ? 1 : 0);
        stmt.bindLong(8, value.getFieldshowinApp() ? 1 : 0);
      }
    };
    this.__preparedStmtOfDeleteTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "Delete from form_field_save_table";
      }
    };
    this.__preparedStmtOfDeleteFieldBySlugAndPosition = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // LIKE compares as text, so a position bound as the number 3 matches a stored 3. In the
        // slug, % and _ act as wildcards, and ASCII letters match regardless of case.
        return "DELETE FROM form_field_save_table WHERE slug LIKE ? AND position LIKE ? ";
      }
    };
    this.__preparedStmtOfDeleteFieldBySlug = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM form_field_save_table WHERE slug LIKE ?  ";
      }
    };
    this.__preparedStmtOfDeleteFieldBySlugAndKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM form_field_save_table WHERE slug LIKE ?  AND name LIKE ?";
      }
    };
  }

  // A null becomes NULL. With NULL on the right of LIKE the test is NULL, so a null slug or key
  // matches no row: reads return an empty list and deletes remove nothing.
  private static void bindString(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void deleteTable() {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction so the same compiled statement can be handed out again;
      // while it is held, the next acquire compiles a new one.
      __preparedStmtOfDeleteTable.release(_stmt);
    }
  }

  @Override
  public long saveFormInDatabase(final FormFieldEntity message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the rowid of the inserted row. If the insert throws, nothing is
      // returned and the finally block ends the transaction without committing.
      final long _result = __insertionAdapterOfFormFieldEntity.insertAndReturnId(message);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FormFieldEntity> getAllFormSlugViseWithoutNone(final String slugName) {
    // Rows named 'No Text', in any ASCII case, are left out; both reads sort by position, lowest
    // first.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM form_field_save_table WHERE slug LIKE ? AND name NOT LIKE 'No Text' ORDER By position ASC", 1);
    bindString(_statement, 1, slugName);
    return query(_statement);
  }

  @Override
  public List<FormFieldEntity> getAllFormSlugViseWithNone(final String slugName) {
    // Like the read above, but the 'No Text' rows are kept.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(" SELECT * FROM form_field_save_table WHERE slug LIKE ? ORDER By position ASC", 1);
    bindString(_statement, 1, slugName);
    return query(_statement);
  }

  @Override
  public int deleteFieldBySlugAndPosition(final String slugName, final int fieldPos) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFieldBySlugAndPosition.acquire();
    bindString(_stmt, 1, slugName);
    _stmt.bindLong(2, fieldPos);
    return executeUpdateDelete(__preparedStmtOfDeleteFieldBySlugAndPosition, _stmt);
  }

  @Override
  public int deleteFieldBySlug(final String slugName) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFieldBySlug.acquire();
    bindString(_stmt, 1, slugName);
    return executeUpdateDelete(__preparedStmtOfDeleteFieldBySlug, _stmt);
  }

  @Override
  public int deleteFieldBySlugAndKey(final String slugName, final String fieldKey) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFieldBySlugAndKey.acquire();
    bindString(_stmt, 1, slugName);
    bindString(_stmt, 2, fieldKey);
    return executeUpdateDelete(__preparedStmtOfDeleteFieldBySlugAndKey, _stmt);
  }

  // Used by all three filtered deletes. It runs the already bound statement in a transaction and
  // returns the number of rows removed, which is 0 when none matched. _stmt must come from
  // _shared's acquire, since it is released back there.
  private int executeUpdateDelete(final SharedSQLiteStatement _shared, final SupportSQLiteStatement _stmt) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      _shared.release(_stmt);
    }
  }

  private List<FormFieldEntity> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first; null means no cancellation signal is
    // passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up by name once, before the loop, and the lookup throws if the
      // column is absent, so the column order of SELECT * does not matter.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCustomLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "customLabel");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final int _cursorIndexOfShowingrid = CursorUtil.getColumnIndexOrThrow(_cursor, "showingrid");
      final int _cursorIndexOfFieldshowinApp = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldshowinApp");
      // The list is sized from the row count so it does not grow while it fills.
      final List<FormFieldEntity> _result = new ArrayList<FormFieldEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FormFieldEntity _item = new FormFieldEntity();
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setSlug(_cursor.getString(_cursorIndexOfSlug));
        _item.setPosition(_cursor.getInt(_cursorIndexOfPosition));
        // id is the only column read as nullable, so a NULL id gives a null Long rather than 0.
        _item.setId(_cursor.isNull(_cursorIndexOfId) ? null : _cursor.getLong(_cursorIndexOfId));
        _item.setCustomLabel(_cursor.getString(_cursorIndexOfCustomLabel));
        _item.setSelected(_cursor.getInt(_cursorIndexOfIsSelected) != 0);
        _item.setShowingrid(_cursor.getInt(_cursorIndexOfShowingrid) != 0);
        _item.setFieldshowinApp(_cursor.getInt(_cursorIndexOfFieldshowinApp) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed and the query returned to Room's pool even when mapping throws.
      _statement.release();
    }
  }
}
