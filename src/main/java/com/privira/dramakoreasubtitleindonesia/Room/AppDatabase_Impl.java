/*
 * Builds the SQLite open helper for the app's Room database around a RoomOpenHelper whose delegate
 * creates, drops, validates and opens the single table_favorite. RoomOpenHelper calls the delegate
 * when the file is first made, when the stored version differs from 5, and on every open. On open
 * it checks the stored identity hash and then the live table's shape. createInvalidationTracker
 * registers table_favorite so observers hear of writes. getDao lazily makes one shared DAO_Impl,
 * and clearAllTables empties the table in a transaction.
 */
package com.privira.dramakoreasubtitleindonesia.Room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Written by hand in the shape Room 2.3.0's annotation processor gives it, because running the
 * processor would also write a second DAO_Impl over the one kept here. Room.databaseBuilder loads
 * this class by name. The schema must match DAO_Impl's columns: onValidateSchema rejects a
 * table_favorite that differs.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile, so the unlocked first read in getDao sees a DAO that another thread has fully built.
  private volatile DAO _dAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 5 and two hashes. The first must equal the hash that createAllTables stores.
    // RoomOpenHelper also accepts the second, the legacy form, when it checks an existing file;
    // any other stored hash makes the open fail.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and nullability here must match the TableInfo built in onValidateSchema.
        // AUTOINCREMENT gives id values that always grow and are never reused after a delete.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_favorite` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `post_id` INTEGER, `post_title` TEXT, `title` TEXT, `post_image` TEXT, `post_years` TEXT, `post_content` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The same hash is passed to RoomOpenHelper below, which compares the two on every open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3f9d2b7c61a84e05b9c2d4e6f8a0b1c3')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs only for a destructive migration, so all favorites are lost. RoomOpenHelper then
        // calls createAllTables, and the table comes back empty.
        _db.execSQL("DROP TABLE IF EXISTS `table_favorite`");
        // mCallbacks may be null when the builder got no callbacks, so each loop over it is
        // guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs once, right after createAllTables on a new file, so a callback can seed the empty
      // table.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker starts. internalInitInvalidationTracker creates the
        // tracking state the InvalidationTracker reads, so writes are noticed from the first query
        // on. Callbacks run last and see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops FTS sync triggers before migrations run; this schema creates no FTS table, so
        // there are none to drop.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty: there are no FTS triggers to recreate after a migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The Column arguments are name, type, notNull, primary-key position and default. Every
        // column is nullable, and only id has position 1.
        final HashMap<String, TableInfo.Column> _columnsTableFavorite = new HashMap<String, TableInfo.Column>(7);
        _columnsTableFavorite.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFavorite.put("post_id", new TableInfo.Column("post_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFavorite.put("post_title", new TableInfo.Column("post_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFavorite.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFavorite.put("post_image", new TableInfo.Column("post_image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFavorite.put("post_years", new TableInfo.Column("post_years", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableFavorite.put("post_content", new TableInfo.Column("post_content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableFavorite = new TableInfo("table_favorite", _columnsTableFavorite, _foreignKeysTableFavorite, _indicesTableFavorite);
        final TableInfo _existingTableFavorite = TableInfo.read(_db, "table_favorite");
        // TableInfo.equals compares the columns, foreign keys and indices. A renamed column, a
        // changed type or an added NOT NULL therefore fails the open with both shapes in the
        // message.
        if (! _infoTableFavorite.equals(_existingTableFavorite)) {
          return new RoomOpenHelper.ValidationResult(false, "table_favorite(com.privira.dramakoreasubtitleindonesia.Room.table.TableFavorite).\n"
                  + " Expected:\n" + _infoTableFavorite + "\n"
                  + " Found:\n" + _existingTableFavorite);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3f9d2b7c61a84e05b9c2d4e6f8a0b1c3", "a41c7e9b2d5f80361e4b9c7a2f6d0e58");
    // The file name comes from the builder; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so the tracker watches table_favorite alone.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "table_favorite");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `table_favorite`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run in finally, whether the delete succeeded or threw. VACUUM is
      // skipped while an outer transaction is still open, because SQLite refuses to vacuum inside
      // one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * The DAO needs no type converters. DAO_Impl has no getRequiredConverters, so the list is
   * empty here.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DAO.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public DAO getDao() {
    // Double-checked locking. Once the DAO is set, the fast path skips the lock. Inside the lock
    // the null check is repeated, so two threads that both passed the first check still share one
    // DAO_Impl.
    if (_dAO != null) {
      return _dAO;
    } else {
      synchronized(this) {
        if(_dAO == null) {
          _dAO = new DAO_Impl(this);
        }
        return _dAO;
      }
    }
  }
}
