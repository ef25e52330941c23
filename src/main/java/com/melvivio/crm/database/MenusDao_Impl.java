/*
 * Stores the app's menu entries in one SQLite table and reads them back through the RoomDatabase
 * passed to the constructor. The insert adapter and the delete statement are prepared once there
 * and reused. Each query instead acquires its own RoomSQLiteQuery and releases it, with its
 * cursor, in finally. Writes run in their own transaction, and each method first asserts that it
 * is not inside a suspending transaction. The two lookups match a menu by href prefix and read
 * only the first matching row.
 */
package com.melvivio.crm.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvivio.crm.database.entity.MenusEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * MenusDao over menus_table, written by hand in the form of Room's generated code (no annotation
 * processor runs in this build). Each method runs the SQL of its @Query or @Insert with the
 * values bound as parameters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MenusDao_Impl implements MenusDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MenusEntity> __insertionAdapterOfMenusEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTable;

  public MenusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMenusEntity = new EntityInsertionAdapter<MenusEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a row that breaks a table constraint makes insert throw. The transaction
        // then ends without commit.
        return "INSERT OR ABORT INTO `menus_table` (`id`,`parent`,`changename`,`form`,`level`,`updateby`,`name`,`icon`,`icon_code`,`href`,`type`,`updateon`,`isSelected`,`checkModule`,`isChecked`,`showinapp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenusEntity value) {
        // Each index binds the column in that place of the INSERT's column list, so the two must
        // change together.
        bindString(stmt, 1, value.getId());
        bindString(stmt, 2, value.getParent());
        bindString(stmt, 3, value.getChangename());
        // form is nullable and is stored as SQL NULL when absent, which getAllMenus reads back as
        // null.
        if (value.getForm() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getForm());
        }
        bindString(stmt, 5, value.getLevel());
        bindString(stmt, 6, value.getUpdateby());
        bindString(stmt, 7, value.getName());
        bindString(stmt, 8, value.getIcon());
        bindString(stmt, 9, value.getIcon_code());
        bindString(stmt, 10, value.getHref());
        bindString(stmt, 11, value.getType());
        bindString(stmt, 12, value.getUpdateon());
        // isSelected has three states: NULL, 1 or 0.
        final Boolean _isSelected = value.isSelected();
        if (_isSelected == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _isSelected ? 1 : 0);
        }
        bindString(stmt, 14, value.getCheckModule());
        // These two are stored as 1 or 0, with no NULL case.
        stmt.bindLong(15, value.isChecked() ? 1 : 0);
        stmt.bindLong(16, value.getShowinapp() ? 1 : 0);
      }
    };
    this.__preparedStmtOfDeleteTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: this empties the whole table.
        return "Delete from menus_table";
      }
    };
  }

  // Null values become SQL NULL, so bindString is given only non-null text.
  private static void bindString(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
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
      // Releasing after endTransaction lets the shared statement be reused by the next call, even
      // when the delete threw.
      __preparedStmtOfDeleteTable.release(_stmt);
    }
  }

  @Override
  public void saveFileInDB(final MenusEntity message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMenusEntity.insert(message);
      __db.setTransactionSuccessful();
    } finally {
      // If insert threw, setTransactionSuccessful was skipped and this rolls the insert back.
      __db.endTransaction();
    }
  }

  @Override
  public List<MenusEntity> getAllMenus() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from menus_table", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once, before the loop. A missing column throws instead of
      // reading the wrong one.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final int _cursorIndexOfChangename = CursorUtil.getColumnIndexOrThrow(_cursor, "changename");
      final int _cursorIndexOfForm = CursorUtil.getColumnIndexOrThrow(_cursor, "form");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfUpdateby = CursorUtil.getColumnIndexOrThrow(_cursor, "updateby");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfIconCode = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_code");
      final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUpdateon = CursorUtil.getColumnIndexOrThrow(_cursor, "updateon");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final int _cursorIndexOfCheckModule = CursorUtil.getColumnIndexOrThrow(_cursor, "checkModule");
      final int _cursorIndexOfIsChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "isChecked");
      final int _cursorIndexOfShowinapp = CursorUtil.getColumnIndexOrThrow(_cursor, "showinapp");
      // The list is sized to the row count; an empty table gives an empty list, not null.
      final List<MenusEntity> _result = new ArrayList<MenusEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MenusEntity _item = new MenusEntity();
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setParent(_cursor.getString(_cursorIndexOfParent));
        _item.setChangename(_cursor.getString(_cursorIndexOfChangename));
        _item.setForm(_cursor.isNull(_cursorIndexOfForm) ? null : _cursor.getInt(_cursorIndexOfForm));
        _item.setLevel(_cursor.getString(_cursorIndexOfLevel));
        _item.setUpdateby(_cursor.getString(_cursorIndexOfUpdateby));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setIcon(_cursor.getString(_cursorIndexOfIcon));
        _item.setIcon_code(_cursor.getString(_cursorIndexOfIconCode));
        _item.setHref(_cursor.getString(_cursorIndexOfHref));
        _item.setType(_cursor.getString(_cursorIndexOfType));
        _item.setUpdateon(_cursor.getString(_cursorIndexOfUpdateon));
        // NULL, 0 and nonzero map back to null, false and true, matching how bind stored them.
        _item.setSelected(_cursor.isNull(_cursorIndexOfIsSelected) ? null : _cursor.getInt(_cursorIndexOfIsSelected) != 0);
        _item.setCheckModule(_cursor.getString(_cursorIndexOfCheckModule));
        // Any nonzero value reads as true.
        _item.setChecked(_cursor.getInt(_cursorIndexOfIsChecked) != 0);
        _item.setShowinapp(_cursor.getInt(_cursorIndexOfShowinapp) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean isAddButtonVisible(final String id) {
    // The bound id plus '%' makes a prefix match. For example, "leads" matches href "leads" and
    // "leads/list". SQLite's LIKE ignores ASCII case by default, and % or _ inside the id act as
    // wildcards. A null id matches nothing, giving false.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT form FROM menus_table WHERE href LIKE ? || '%' ", 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      // With no ORDER BY, when several hrefs share the prefix the row read here is whichever
      // SQLite returns first. A NULL form reads as 0 and gives false.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0) != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getLabelName(final String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT changename FROM menus_table WHERE href LIKE ? || '%'", 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // No match, or a NULL changename, gives null.
      if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
