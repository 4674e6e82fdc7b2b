/*
 * Stores, removes and reads favorites in the table_favorite table through a RoomDatabase,
 * implementing the DAO interface. The constructor builds two reusable statement holders, an
 * insertion adapter and a shared DELETE statement, both bound to the same db that the read methods
 * query. Writes run inside a transaction that is begun and ended on db. Reads acquire a
 * RoomSQLiteQuery and copy each cursor row field by field into a TableFavorite, closing the cursor
 * and releasing the query in finally. Each of the four public methods first asserts that it is not
 * running inside a suspending transaction.
 */
package com.privira.dramakoreasubtitleindonesia.Room;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.privira.dramakoreasubtitleindonesia.Room.table.TableFavorite;

import java.util.ArrayList;
import java.util.List;

public final class DAO_Impl implements DAO {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<TableFavorite> __insertionAdapterOfTableFavorite;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFavorit;

  public DAO_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfTableFavorite = new EntityInsertionAdapter<TableFavorite>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a row that clashes with an existing one on a key or unique
        // constraint replaces that row instead of raising an error.
        return "INSERT OR REPLACE INTO `table_favorite` (`id`,`post_id`,`post_title`,`title`,`post_image`,`post_years`,`post_content`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, TableFavorite value) {
        // Placeholders are 1-based and follow the column list in createQuery: 1 id, 2 post_id, 3
        // post_title, 4 title, 5 post_image, 6 post_years, 7 post_content. Reordering either side
        // silently misaligns values. Null boxed fields bind SQL NULL, because bindLong takes a
        // primitive and unboxing a null Integer would throw.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getId());
        }
        if (value.getPost_id() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, value.getPost_id());
        }
        if (value.getPost_title() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getPost_title());
        }
        if (value.getTitle() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getTitle());
        }
        if (value.getPost_image() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getPost_image());
        }
        if (value.getPost_years() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getPost_years());
        }
        if (value.getPost_content() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getPost_content());
        }
      }
    };
    this.__preparedStmtOfDeleteFavorit = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This statement is compiled once and shared, so its single placeholder is rebound on
        // every deleteFavorit call.
        final String _query = "DELETE FROM table_favorite WHERE post_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertFavorit(final TableFavorite tableFavorite) {
    db.assertNotSuspendingTransaction();
    // The insert commits only if setTransactionSuccessful is reached. If insert throws, that line
    // is skipped and endTransaction in finally rolls the work back.
    db.beginTransaction();
    try {
      __insertionAdapterOfTableFavorite.insert(tableFavorite);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteFavorit(final Integer post_id) {
    db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. The release in finally must run even when
    // the delete throws, so that later calls can reuse the statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFavorit.acquire();
    int _argIndex = 1;
    // A null post_id binds NULL, and "post_id = NULL" never matches in SQL, so nothing is deleted.
    if (post_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, post_id);
    }
    // The argument is bound before the transaction starts. The row count returned by
    // executeUpdateDelete is ignored, so a delete that matched nothing looks the same to the
    // caller as one that removed rows.
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      // Release comes after endTransaction, so the statement is handed back only once the
      // transaction is closed.
      __preparedStmtOfDeleteFavorit.release(_stmt);
    }
  }

  @Override
  public List<TableFavorite> getAllFavorite() {
    // Rows come out with the highest id first: stored ids 3, 7 and 5 return as 7, 5, 3. The query
    // takes no arguments, so it is acquired with 0 bind slots.
    final String _sql = "SELECT * FROM table_favorite ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop, rather than on every row.
      // getColumnIndexOrThrow throws if a column is missing from the result, so renaming a column
      // fails here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "post_id");
      final int _cursorIndexOfPostTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "post_title");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfPostImage = CursorUtil.getColumnIndexOrThrow(_cursor, "post_image");
      final int _cursorIndexOfPostYears = CursorUtil.getColumnIndexOrThrow(_cursor, "post_years");
      final int _cursorIndexOfPostContent = CursorUtil.getColumnIndexOrThrow(_cursor, "post_content");
      // The list is sized from the row count up front. An empty table yields an empty list, never
      // null.
      final List<TableFavorite> _result = new ArrayList<TableFavorite>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TableFavorite _item;
        _item = new TableFavorite();
        final Integer _tmpId;
        // The isNull check keeps an SQL NULL as a null Integer, which getInt alone cannot return.
        // The String columns need no check because getString can itself return null.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final Integer _tmpPost_id;
        if (_cursor.isNull(_cursorIndexOfPostId)) {
          _tmpPost_id = null;
        } else {
          _tmpPost_id = _cursor.getInt(_cursorIndexOfPostId);
        }
        _item.setPost_id(_tmpPost_id);
        final String _tmpPost_title;
        _tmpPost_title = _cursor.getString(_cursorIndexOfPostTitle);
        _item.setPost_title(_tmpPost_title);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpPost_image;
        _tmpPost_image = _cursor.getString(_cursorIndexOfPostImage);
        _item.setPost_image(_tmpPost_image);
        final String _tmpPost_years;
        _tmpPost_years = _cursor.getString(_cursorIndexOfPostYears);
        _item.setPost_years(_tmpPost_years);
        final String _tmpPost_content;
        _tmpPost_content = _cursor.getString(_cursorIndexOfPostContent);
        _item.setPost_content(_tmpPost_content);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TableFavorite getFavorite(final Integer idPost) {
    final String _sql = "SELECT * FROM table_favorite WHERE post_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null idPost binds NULL, which post_id=? never matches, so the method then returns null.
    if (idPost == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, idPost);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "post_id");
      final int _cursorIndexOfPostTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "post_title");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfPostImage = CursorUtil.getColumnIndexOrThrow(_cursor, "post_image");
      final int _cursorIndexOfPostYears = CursorUtil.getColumnIndexOrThrow(_cursor, "post_years");
      final int _cursorIndexOfPostContent = CursorUtil.getColumnIndexOrThrow(_cursor, "post_content");
      final TableFavorite _result;
      // Only the first row is read. If several rows share a post_id, which one comes back is not
      // fixed, because the query has no ORDER BY. When no row matches, the result is null rather
      // than an exception.
      if(_cursor.moveToFirst()) {
        _result = new TableFavorite();
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final Integer _tmpPost_id;
        if (_cursor.isNull(_cursorIndexOfPostId)) {
          _tmpPost_id = null;
        } else {
          _tmpPost_id = _cursor.getInt(_cursorIndexOfPostId);
        }
        _result.setPost_id(_tmpPost_id);
        final String _tmpPost_title;
        _tmpPost_title = _cursor.getString(_cursorIndexOfPostTitle);
        _result.setPost_title(_tmpPost_title);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpPost_image;
        _tmpPost_image = _cursor.getString(_cursorIndexOfPostImage);
        _result.setPost_image(_tmpPost_image);
        final String _tmpPost_years;
        _tmpPost_years = _cursor.getString(_cursorIndexOfPostYears);
        _result.setPost_years(_tmpPost_years);
        final String _tmpPost_content;
        _tmpPost_content = _cursor.getString(_cursorIndexOfPostContent);
        _result.setPost_content(_tmpPost_content);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released in finally on both the found and not-found
      // paths, and also when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
