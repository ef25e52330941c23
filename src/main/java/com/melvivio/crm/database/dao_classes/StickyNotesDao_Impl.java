/*
 * Keeps sticky notes in sticky_notes, keyed by a text id that the caller supplies; the insert
 * binds that id like any other column. Insert, update and delete each use their own adapter and
 * each run in their own transaction. bindNote fills the six columns in the order that both the
 * INSERT and the UPDATE list them. Both reads go through query, which reads every column as a
 * String, and getParticularNotes narrows the resulting list to one note or null.
 */
package com.melvivio.crm.database.dao_classes;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvivio.crm.database.entity.NotesEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * StickyNotesDao over sticky_notes, written by hand in the form of Room's generated code (no
 * annotation processor runs in this build). update and delete match the row by its id.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StickyNotesDao_Impl implements StickyNotesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<NotesEntity> __insertionAdapterOfNotesEntity;

  // Removes the row whose id equals the note's id; the note's other fields are not used.
  private final EntityDeletionOrUpdateAdapter<NotesEntity> __deletionAdapterOfNotesEntity;

  // Rewrites all six columns of the row that has the note's id.
  private final EntityDeletionOrUpdateAdapter<NotesEntity> __updateAdapterOfNotesEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTable;

  public StickyNotesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotesEntity = new EntityInsertionAdapter<NotesEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT: a note whose id is already stored makes the insert throw, and
        // saveNotesInDb then rolls back.
        return "INSERT OR ABORT INTO `sticky_notes` (`id`,`color`,`title`,`value`,`cdate`,`session`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotesEntity value) {
        bindNote(stmt, value);
      }
    };
    this.__deletionAdapterOfNotesEntity = new EntityDeletionOrUpdateAdapter<NotesEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `sticky_notes` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotesEntity value) {
        bindString(stmt, 1, value.getId());
      }
    };
    this.__updateAdapterOfNotesEntity = new EntityDeletionOrUpdateAdapter<NotesEntity>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE: if the new values break a constraint, the update is skipped without an error,
        // and a note whose id is in no row changes nothing. id is set to the value it already has,
        // because parameter 7 repeats it for the WHERE.
        return "UPDATE OR IGNORE `sticky_notes` SET `id` = ?,`color` = ?,`title` = ?,`value` = ?,`cdate` = ?,`session` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotesEntity value) {
        bindNote(stmt, value);
        // bindNote fills parameters 1 to 6, and parameter 7 is the id matched by the WHERE.
        bindString(stmt, 7, value.getId());
      }
    };
    this.__preparedStmtOfDeleteTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "Delete from sticky_notes";
      }
    };
  }

  // The parameter order must match the column order of both the INSERT and the UPDATE's SET list.
  private static void bindNote(SupportSQLiteStatement stmt, NotesEntity value) {
    bindString(stmt, 1, value.getId());
    bindString(stmt, 2, value.getColor());
    bindString(stmt, 3, value.getTitle());
    bindString(stmt, 4, value.getValue());
    bindString(stmt, 5, value.getCdate());
    bindString(stmt, 6, value.getSession());
  }

  // Null fields are written as NULL. A null id in a WHERE matches no row, because = NULL is never
  // true.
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
      __preparedStmtOfDeleteTable.release(_stmt);
    }
  }

  @Override
  public void saveNotesInDb(final NotesEntity message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNotesEntity.insert(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<NotesEntity> getAllNotes() {
    // With no ORDER BY, the notes come back in whatever order SQLite returns them.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from sticky_notes", 0);
    return query(_statement);
  }

  @Override
  public NotesEntity getParticularNotes(final String value) {
    // This uses LIKE rather than =, so ASCII case is ignored and % or _ in value act as wildcards;
    // more than one note can therefore match.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM sticky_notes WHERE id LIKE ?", 1);
    bindString(_statement, 1, value);
    final List<NotesEntity> _notes = query(_statement);
    // The first row returned is kept; null means no note matched, or the value was null.
    return _notes.isEmpty() ? null : _notes.get(0);
  }

  @Override
  public void update(final NotesEntity notes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE for this one note and drops the count of changed rows, so update
      // gives no sign of whether a row existed.
      __updateAdapterOfNotesEntity.handle(notes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final NotesEntity notes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Matches by id only; a note with no stored row leaves the table unchanged.
      __deletionAdapterOfNotesEntity.handle(notes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  private List<NotesEntity> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfCdate = CursorUtil.getColumnIndexOrThrow(_cursor, "cdate");
      final int _cursorIndexOfSession = CursorUtil.getColumnIndexOrThrow(_cursor, "session");
      final List<NotesEntity> _result = new ArrayList<NotesEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final NotesEntity _item = new NotesEntity();
        // Every column, id included, is read with getString, so a value stored as a number comes
        // back as its text.
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setColor(_cursor.getString(_cursorIndexOfColor));
        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item.setValue(_cursor.getString(_cursorIndexOfValue));
        _item.setCdate(_cursor.getString(_cursorIndexOfCdate));
        _item.setSession(_cursor.getString(_cursorIndexOfSession));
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
