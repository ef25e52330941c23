/*
 * Defines the SQLite schema for four tables, checks an existing file against that schema, and
 * hands out one DAO object per type. createOpenHelper wires a RoomOpenHelper delegate whose
 * callbacks create, drop and validate the tables at schema version 3, then builds the platform
 * helper from the supplied configuration. The invalidation tracker watches the same four table
 * names. clearAllTables empties them in one transaction and then compacts the file. Each DAO
 * getter creates its implementation on its first call, passing this database, and returns that
 * same instance afterwards.
 */
package com.melvivio.crm.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.melvivio.crm.database.dao_classes.FormFieldDao;
import com.melvivio.crm.database.dao_classes.FormFieldDao_Impl;
import com.melvivio.crm.database.dao_classes.PermissionDao;
import com.melvivio.crm.database.dao_classes.PermissionDao_Impl;
import com.melvivio.crm.database.dao_classes.StickyNotesDao;
import com.melvivio.crm.database.dao_classes.StickyNotesDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CRMDatabase_Impl extends CRMDatabase {
  // This field and the three below stay null until the matching getter's first call; they are
  // volatile so that the unlocked null check sees an instance another thread has fully published.
  private volatile MenusDao _menusDao;

  private volatile PermissionDao _permissionDao;

  private volatile FormFieldDao _formFieldDao;

  private volatile StickyNotesDao _stickyNotesDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
    // Delegate(3) carries schema version 3; the first string after the delegate must equal the
    // hash that createAllTables inserts into room_master_table, because the open helper checks the
    // stored value against it on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The id is a text primary key; checkModule, isChecked and showinapp are NOT NULL, so
        // every insert must supply them, while form and isSelected stay nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `menus_table` (`id` TEXT NOT NULL, `parent` TEXT, `changename` TEXT, `form` INTEGER, `level` TEXT, `updateby` TEXT, `name` TEXT, `icon` TEXT, `icon_code` TEXT, `href` TEXT, `type` TEXT, `updateon` TEXT, `isSelected` INTEGER, `checkModule` TEXT NOT NULL, `isChecked` INTEGER NOT NULL, `showinapp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // AUTOINCREMENT makes SQLite assign id when a row is inserted with a null id, and it never
        // reuses the ids of deleted rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `permission_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `slugKey` TEXT, `slugValue` TEXT)");
        // The id is an INTEGER PRIMARY KEY without NOT NULL, so it aliases the rowid and a null id
        // gets a new value; every other column is required.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `form_field_save_table` (`name` TEXT NOT NULL, `slug` TEXT NOT NULL, `position` INTEGER NOT NULL, `id` INTEGER, `customLabel` TEXT NOT NULL, `isSelected` INTEGER NOT NULL, `showingrid` INTEGER NOT NULL, `fieldshowinApp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sticky_notes` (`id` TEXT NOT NULL, `color` TEXT, `title` TEXT, `value` TEXT, `cdate` TEXT, `session` TEXT, PRIMARY KEY(`id`))");
        // room_master_table holds a single row with the schema hash that the open helper reads
        // back.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"a8237230b97756442b5ee4df35bd2671\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Removes only the four data tables; room_master_table stays, and createAllTables
        // overwrites its row with INSERT OR REPLACE.
        _db.execSQL("DROP TABLE IF EXISTS `menus_table`");
        _db.execSQL("DROP TABLE IF EXISTS `permission_table`");
        _db.execSQL("DROP TABLE IF EXISTS `form_field_save_table`");
        _db.execSQL("DROP TABLE IF EXISTS `sticky_notes`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // This runs only when the file is first created; each registered callback gets the
        // database in list order, and a null list means none were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and change tracking is started before the callbacks are notified,
        // so a callback that writes already finds the tracker set up.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with what TableInfo.read finds;
        // a Column takes the name, the type, a not-null flag and the primary-key position, so id
        // here is TEXT, required and the first key column. The tables are checked in turn, and the
        // first mismatch throws, listing both definitions.
        final HashMap<String, TableInfo.Column> _columnsMenusTable = new HashMap<String, TableInfo.Column>(16);
        _columnsMenusTable.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsMenusTable.put("parent", new TableInfo.Column("parent", "TEXT", false, 0));
        _columnsMenusTable.put("changename", new TableInfo.Column("changename", "TEXT", false, 0));
        _columnsMenusTable.put("form", new TableInfo.Column("form", "INTEGER", false, 0));
        _columnsMenusTable.put("level", new TableInfo.Column("level", "TEXT", false, 0));
        _columnsMenusTable.put("updateby", new TableInfo.Column("updateby", "TEXT", false, 0));
        _columnsMenusTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsMenusTable.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
        _columnsMenusTable.put("icon_code", new TableInfo.Column("icon_code", "TEXT", false, 0));
        _columnsMenusTable.put("href", new TableInfo.Column("href", "TEXT", false, 0));
        _columnsMenusTable.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsMenusTable.put("updateon", new TableInfo.Column("updateon", "TEXT", false, 0));
        _columnsMenusTable.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", false, 0));
        _columnsMenusTable.put("checkModule", new TableInfo.Column("checkModule", "TEXT", true, 0));
        _columnsMenusTable.put("isChecked", new TableInfo.Column("isChecked", "INTEGER", true, 0));
        _columnsMenusTable.put("showinapp", new TableInfo.Column("showinapp", "INTEGER", true, 0));
        // None of the tables declares foreign keys or indices, so these sets are empty, and an
        // extra index found in the file would also count as a mismatch.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMenusTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMenusTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMenusTable = new TableInfo("menus_table", _columnsMenusTable, _foreignKeysMenusTable, _indicesMenusTable);
        final TableInfo _existingMenusTable = TableInfo.read(_db, "menus_table");
        if (! _infoMenusTable.equals(_existingMenusTable)) {
          throw new IllegalStateException("Migration didn't properly handle menus_table(com.melvivio.crm.database.entity.MenusEntity).\n"
                  + " Expected:\n" + _infoMenusTable + "\n"
                  + " Found:\n" + _existingMenusTable);
        }
        final HashMap<String, TableInfo.Column> _columnsPermissionTable = new HashMap<String, TableInfo.Column>(3);
        // The key is not flagged not-null, matching the CREATE statement; marking it true would
        // make every existing permission table fail this comparison.
        _columnsPermissionTable.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsPermissionTable.put("slugKey", new TableInfo.Column("slugKey", "TEXT", false, 0));
        _columnsPermissionTable.put("slugValue", new TableInfo.Column("slugValue", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPermissionTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPermissionTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPermissionTable = new TableInfo("permission_table", _columnsPermissionTable, _foreignKeysPermissionTable, _indicesPermissionTable);
        final TableInfo _existingPermissionTable = TableInfo.read(_db, "permission_table");
        if (! _infoPermissionTable.equals(_existingPermissionTable)) {
          throw new IllegalStateException("Migration didn't properly handle permission_table(com.melvivio.crm.database.entity.PermissionEntity).\n"
                  + " Expected:\n" + _infoPermissionTable + "\n"
                  + " Found:\n" + _existingPermissionTable);
        }
        final HashMap<String, TableInfo.Column> _columnsFormFieldSaveTable = new HashMap<String, TableInfo.Column>(8);
        _columnsFormFieldSaveTable.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsFormFieldSaveTable.put("slug", new TableInfo.Column("slug", "TEXT", true, 0));
        _columnsFormFieldSaveTable.put("position", new TableInfo.Column("position", "INTEGER", true, 0));
        _columnsFormFieldSaveTable.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsFormFieldSaveTable.put("customLabel", new TableInfo.Column("customLabel", "TEXT", true, 0));
        _columnsFormFieldSaveTable.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0));
        _columnsFormFieldSaveTable.put("showingrid", new TableInfo.Column("showingrid", "INTEGER", true, 0));
        _columnsFormFieldSaveTable.put("fieldshowinApp", new TableInfo.Column("fieldshowinApp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFormFieldSaveTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFormFieldSaveTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFormFieldSaveTable = new TableInfo("form_field_save_table", _columnsFormFieldSaveTable, _foreignKeysFormFieldSaveTable, _indicesFormFieldSaveTable);
        final TableInfo _existingFormFieldSaveTable = TableInfo.read(_db, "form_field_save_table");
        if (! _infoFormFieldSaveTable.equals(_existingFormFieldSaveTable)) {
          throw new IllegalStateException("Migration didn't properly handle form_field_save_table(com.melvivio.crm.database.entity.FormFieldEntity).\n"
                  + " Expected:\n" + _infoFormFieldSaveTable + "\n"
                  + " Found:\n" + _existingFormFieldSaveTable);
        }
        // This must mirror the sticky_notes CREATE statement column for column, so an edit to
        // either must be made in both.
        final HashMap<String, TableInfo.Column> _columnsStickyNotes = new HashMap<String, TableInfo.Column>(6);
        _columnsStickyNotes.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsStickyNotes.put("color", new TableInfo.Column("color", "TEXT", false, 0));
        _columnsStickyNotes.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsStickyNotes.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        _columnsStickyNotes.put("cdate", new TableInfo.Column("cdate", "TEXT", false, 0));
        _columnsStickyNotes.put("session", new TableInfo.Column("session", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStickyNotes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStickyNotes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStickyNotes = new TableInfo("sticky_notes", _columnsStickyNotes, _foreignKeysStickyNotes, _indicesStickyNotes);
        final TableInfo _existingStickyNotes = TableInfo.read(_db, "sticky_notes");
        if (! _infoStickyNotes.equals(_existingStickyNotes)) {
          throw new IllegalStateException("Migration didn't properly handle sticky_notes(com.melvivio.crm.database.entity.NotesEntity).\n"
                  + " Expected:\n" + _infoStickyNotes + "\n"
                  + " Found:\n" + _existingStickyNotes);
        }
      }
    }, "a8237230b97756442b5ee4df35bd2671", "cc58f80b5f3e16bca99f5c740c95d06d");
    // Names the file and attaches the callback above, which handles the create, open and upgrade
    // steps.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // A table added to the schema must also be listed here, or writes to it are not reported to
    // observers.
    return new InvalidationTracker(this, "menus_table","permission_table","form_field_save_table","sticky_notes");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the database was built to allow main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction, so a delete that throws leaves every table
      // unchanged.
      super.beginTransaction();
      // No foreign keys link these tables, so the order of the deletes does not matter.
      _db.execSQL("DELETE FROM `menus_table`");
      _db.execSQL("DELETE FROM `permission_table`");
      _db.execSQL("DELETE FROM `form_field_save_table`");
      _db.execSQL("DELETE FROM `sticky_notes`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block runs even after a failed delete: the transaction ends, rolling back in
      // that case, and then a FULL checkpoint moves the write-ahead log into the main file and its
      // cursor is closed at once.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while a caller's enclosing
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MenusDao menusDao() {
    // The fast path reads the volatile field without locking; the second null check under the lock
    // stops two threads that both saw null from creating two DAOs.
    if (_menusDao != null) {
      return _menusDao;
    } else {
      synchronized(this) {
        if(_menusDao == null) {
          _menusDao = new MenusDao_Impl(this);
        }
        return _menusDao;
      }
    }
  }

  @Override
  public PermissionDao permissionDao() {
    // Uses the same double-checked creation as the menus getter, for the permission DAO.
    if (_permissionDao != null) {
      return _permissionDao;
    } else {
      synchronized(this) {
        if(_permissionDao == null) {
          _permissionDao = new PermissionDao_Impl(this);
        }
        return _permissionDao;
      }
    }
  }

  @Override
  public FormFieldDao formFieldDao() {
    // Uses the same double-checked creation as the menus getter, for the form field DAO.
    if (_formFieldDao != null) {
      return _formFieldDao;
    } else {
      synchronized(this) {
        if(_formFieldDao == null) {
          _formFieldDao = new FormFieldDao_Impl(this);
        }
        return _formFieldDao;
      }
    }
  }

  @Override
  public StickyNotesDao stickyNotesDao() {
    // Uses the same double-checked creation as the menus getter, for the sticky notes DAO.
    if (_stickyNotesDao != null) {
      return _stickyNotesDao;
    } else {
      synchronized(this) {
        if(_stickyNotesDao == null) {
          _stickyNotesDao = new StickyNotesDao_Impl(this);
        }
        return _stickyNotesDao;
      }
    }
  }
}
