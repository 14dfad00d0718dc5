/*
 * Caches guest announcements in the guest_announcements table through Room and exposes them as a
 * live stream. The constructor builds two shared objects that every later call depends on: an
 * insertion adapter for inserts and a reusable delete statement. Each write runs on Room's
 * coroutine executor inside its own transaction. Reads come back as a Flow that re-runs the query
 * whenever Room reports a change to the table, so a committed insertAll or deleteAll produces a
 * fresh list. Rows map to entities column by column; nullable columns are checked before reading,
 * and booleans are stored as 0/1 integers.
 */
package com.renvovex.app.core;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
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
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GuestAnnouncementCacheDao_Impl implements GuestAnnouncementCacheDao {
  // The database that the adapter, the delete statement and the flow query all run against; every
  // transaction in this class begins and ends on it.
  private final RoomDatabase __db;

  // Binds entity fields into the INSERT OR REPLACE statement, so a row that clashes with an
  // existing key replaces that row instead of failing the batch.
  private final EntityInsertionAdapter<GuestAnnouncementCacheEntity> __insertionAdapterOfGuestAnnouncementCacheEntity;

  // Room reuses this statement across calls, so each use must be paired with acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public GuestAnnouncementCacheDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGuestAnnouncementCacheEntity = new EntityInsertionAdapter<GuestAnnouncementCacheEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The 13 placeholders follow this column list, and the bind indices 1 to 13 below must
        // keep the same order.
        return "INSERT OR REPLACE INTO `guest_announcements` (`publicId`,`eventUlid`,`batchUlid`,`titleBn`,`titleEn`,`bodyBn`,`bodyEn`,`priority`,`isPinned`,`isPublished`,`publishedAtIso`,`authorName`,`cachedAtEpochMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final GuestAnnouncementCacheEntity entity) {
        // publicId, the titles, the bodies and priority are bound with no null check, so the
        // entity must supply non-null values for them.
        statement.bindString(1, entity.getPublicId());
        if (entity.getEventUlid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getEventUlid());
        }
        if (entity.getBatchUlid() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getBatchUlid());
        }
        statement.bindString(4, entity.getTitleBn());
        statement.bindString(5, entity.getTitleEn());
        statement.bindString(6, entity.getBodyBn());
        statement.bindString(7, entity.getBodyEn());
        statement.bindString(8, entity.getPriority());
        // Booleans are stored as integers: pinned true binds 1 to column 9, and the read side
        // treats any non-zero value as true.
        final int _tmp = entity.isPinned() ? 1 : 0;
        statement.bindLong(9, _tmp);
        final int _tmp_1 = entity.isPublished() ? 1 : 0;
        statement.bindLong(10, _tmp_1);
        if (entity.getPublishedAtIso() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getPublishedAtIso());
        }
        if (entity.getAuthorName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getAuthorName());
        }
        // The cache timestamp is stored as a 64-bit integer and read back with getLong, so no
        // precision is lost.
        statement.bindLong(13, entity.getCachedAtEpochMs());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM guest_announcements";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List<GuestAnnouncementCacheEntity> items,
      final Continuation<? super Unit> $completion) {
    // The true flag runs the callable on Room's transaction dispatcher, so the caller suspends
    // instead of blocking its thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The whole list goes in one transaction. If any row throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every row. An empty list commits with no change.
        __db.beginTransaction();
        try {
          __insertionAdapterOfGuestAnnouncementCacheEntity.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire hands out the shared statement, or a new one if it is already in use. The outer
        // finally returns it even when the delete or the transaction fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            // Once this commits, an active observeAll flow re-queries and emits an empty list.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<GuestAnnouncementCacheEntity>> observeAll() {
    // Pinned rows come first. Within each group the ISO strings are compared as text, so the order
    // is chronological only when they share one format. Rows with a null publishedAtIso sort last,
    // because NULL is lowest in SQLite. publicId breaks ties.
    final String _sql = "SELECT * FROM guest_announcements ORDER BY isPinned DESC, publishedAtIso DESC, publicId DESC";
    // The query takes no bind arguments. It is released only when the callable is finalized, not
    // after each run, because the flow re-executes it on every invalidation.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag runs reads outside a transaction. The table name list tells Room which
    // invalidations re-trigger this callable.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"guest_announcements"}, new Callable<List<GuestAnnouncementCacheEntity>>() {
      @Override
      @NonNull
      public List<GuestAnnouncementCacheEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name once per run rather than by position, so a missing
          // column throws before any row is read.
          final int _cursorIndexOfPublicId = CursorUtil.getColumnIndexOrThrow(_cursor, "publicId");
          final int _cursorIndexOfEventUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "eventUlid");
          final int _cursorIndexOfBatchUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "batchUlid");
          final int _cursorIndexOfTitleBn = CursorUtil.getColumnIndexOrThrow(_cursor, "titleBn");
          final int _cursorIndexOfTitleEn = CursorUtil.getColumnIndexOrThrow(_cursor, "titleEn");
          final int _cursorIndexOfBodyBn = CursorUtil.getColumnIndexOrThrow(_cursor, "bodyBn");
          final int _cursorIndexOfBodyEn = CursorUtil.getColumnIndexOrThrow(_cursor, "bodyEn");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
          final int _cursorIndexOfIsPublished = CursorUtil.getColumnIndexOrThrow(_cursor, "isPublished");
          final int _cursorIndexOfPublishedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "publishedAtIso");
          final int _cursorIndexOfAuthorName = CursorUtil.getColumnIndexOrThrow(_cursor, "authorName");
          final int _cursorIndexOfCachedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "cachedAtEpochMs");
          // Sized to the cursor's row count so the list does not grow while rows are added.
          final List<GuestAnnouncementCacheEntity> _result = new ArrayList<GuestAnnouncementCacheEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GuestAnnouncementCacheEntity _item;
            final String _tmpPublicId;
            _tmpPublicId = _cursor.getString(_cursorIndexOfPublicId);
            final String _tmpEventUlid;
            // Nullable columns are tested with isNull first, so an SQL NULL becomes a Java null
            // rather than whatever getString would return.
            if (_cursor.isNull(_cursorIndexOfEventUlid)) {
              _tmpEventUlid = null;
            } else {
              _tmpEventUlid = _cursor.getString(_cursorIndexOfEventUlid);
            }
            final String _tmpBatchUlid;
            if (_cursor.isNull(_cursorIndexOfBatchUlid)) {
              _tmpBatchUlid = null;
            } else {
              _tmpBatchUlid = _cursor.getString(_cursorIndexOfBatchUlid);
            }
            final String _tmpTitleBn;
            _tmpTitleBn = _cursor.getString(_cursorIndexOfTitleBn);
            final String _tmpTitleEn;
            _tmpTitleEn = _cursor.getString(_cursorIndexOfTitleEn);
            final String _tmpBodyBn;
            _tmpBodyBn = _cursor.getString(_cursorIndexOfBodyBn);
            final String _tmpBodyEn;
            _tmpBodyEn = _cursor.getString(_cursorIndexOfBodyEn);
            final String _tmpPriority;
            _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
            final boolean _tmpIsPinned;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsPinned);
            _tmpIsPinned = _tmp != 0;
            final boolean _tmpIsPublished;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsPublished);
            _tmpIsPublished = _tmp_1 != 0;
            final String _tmpPublishedAtIso;
            if (_cursor.isNull(_cursorIndexOfPublishedAtIso)) {
              _tmpPublishedAtIso = null;
            } else {
              _tmpPublishedAtIso = _cursor.getString(_cursorIndexOfPublishedAtIso);
            }
            final String _tmpAuthorName;
            if (_cursor.isNull(_cursorIndexOfAuthorName)) {
              _tmpAuthorName = null;
            } else {
              _tmpAuthorName = _cursor.getString(_cursorIndexOfAuthorName);
            }
            final long _tmpCachedAtEpochMs;
            _tmpCachedAtEpochMs = _cursor.getLong(_cursorIndexOfCachedAtEpochMs);
            // The argument order must match the entity constructor's parameter order. A swap
            // between same-typed String fields would compile and silently mix up values.
            _item = new GuestAnnouncementCacheEntity(_tmpPublicId,_tmpEventUlid,_tmpBatchUlid,_tmpTitleBn,_tmpTitleEn,_tmpBodyBn,_tmpBodyEn,_tmpPriority,_tmpIsPinned,_tmpIsPublished,_tmpPublishedAtIso,_tmpAuthorName,_tmpCachedAtEpochMs);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every emission, including when mapping throws partway through.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns an empty list because every column maps straight to a String, boolean or long, so no
  // type converters are needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
