/*
 * Keeps a local SQLite cache of guest passes in the table guest_passes and exposes it to coroutine
 * callers. Writes go through one insert-or-replace adapter and two reusable delete statements, all
 * built once in the constructor, and each write runs inside its own transaction via
 * CoroutinesRoom.execute. Reads come in two forms: a Flow that re-runs the whole-table query
 * whenever guest_passes changes, and a cancellable one-shot lookup by registration. Both reads
 * turn cursor rows into GuestPassCacheEntity objects with the same column-by-name mapping. That
 * mapping must stay in step with the insert's column list and binding order.
 */
package com.renvovex.app.core;

import android.database.Cursor;
import android.os.CancellationSignal;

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

/**
 * Implements GuestPassCacheDao on top of one RoomDatabase; every method hands its work to
 * CoroutinesRoom, so callers never touch the database on their own thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GuestPassCacheDao_Impl implements GuestPassCacheDao {
  // The database that all statements, transactions and queries in this class run against; it is
  // also the source of the table-change notifications that drive observeAll.
  private final RoomDatabase __db;

  // Reused for every insertAll call; it compiles its INSERT once and binds each entity in turn, so
  // its column order must match bind() exactly.
  private final EntityInsertionAdapter<GuestPassCacheEntity> __insertionAdapterOfGuestPassCacheEntity;

  // Shared compiled DELETE keyed on registrationUlid; only one caller can hold it at a time, so
  // every acquire must be matched by a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteForRegistration;

  // Shared compiled DELETE with no filter, acquired and released around each deleteAll call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Builds the three prepared objects up front so that each call only has to bind values and
  // execute them.
  public GuestPassCacheDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGuestPassCacheEntity = new EntityInsertionAdapter<GuestPassCacheEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE makes a row that clashes with an existing row on a unique or primary key
        // overwrite that row instead of failing, which lets a refresh simply re-insert passes. The
        // 17 placeholders map one-to-one, in order, to bind indices 1 to 17 below.
        return "INSERT OR REPLACE INTO `guest_passes` (`passUlid`,`registrationUlid`,`registrationNumber`,`eventUlid`,`attendeeUid`,`attendeeName`,`attendeeType`,`tShirtSize`,`passCode`,`qrPayload`,`status`,`eventTitleBn`,`eventTitleEn`,`startsAt`,`receiptUrl`,`epassUrl`,`cachedAtEpochMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final GuestPassCacheEntity entity) {
        // Indices are 1-based and follow the column list in createQuery. Only tShirtSize, startsAt
        // and receiptUrl are checked for null; the other text columns are bound directly.
        statement.bindString(1, entity.getPassUlid());
        statement.bindString(2, entity.getRegistrationUlid());
        statement.bindString(3, entity.getRegistrationNumber());
        statement.bindString(4, entity.getEventUlid());
        statement.bindString(5, entity.getAttendeeUid());
        statement.bindString(6, entity.getAttendeeName());
        statement.bindString(7, entity.getAttendeeType());
        // An absent T-shirt size is stored as SQL NULL rather than a string, and the readers map
        // NULL back to a null field.
        if (entity.getTShirtSize() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getTShirtSize());
        }
        statement.bindString(9, entity.getPassCode());
        statement.bindString(10, entity.getQrPayload());
        statement.bindString(11, entity.getStatus());
        statement.bindString(12, entity.getEventTitleBn());
        statement.bindString(13, entity.getEventTitleEn());
        // startsAt is kept as text, so no date conversion happens here; null becomes SQL NULL.
        if (entity.getStartsAt() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getStartsAt());
        }
        // The receipt link is optional, unlike epassUrl at index 16, which is always bound as a
        // string.
        if (entity.getReceiptUrl() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getReceiptUrl());
        }
        statement.bindString(16, entity.getEpassUrl());
        // The cache timestamp is stored as an integer of epoch milliseconds and read back with
        // getLong.
        statement.bindLong(17, entity.getCachedAtEpochMs());
      }
    };
    this.__preparedStmtOfDeleteForRegistration = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Bound per call with the registration whose passes should be dropped.
        final String _query = "DELETE FROM guest_passes WHERE registrationUlid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Clears the entire cache table in one statement.
        final String _query = "DELETE FROM guest_passes";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List<GuestPassCacheEntity> items,
      final Continuation<? super Unit> $completion) {
    // The true flag asks CoroutinesRoom to run the callable as a transaction on the database's
    // transaction dispatcher, and the call suspends until it finishes.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The explicit transaction makes the whole list commit as one unit. If any row throws,
        // endTransaction runs without setTransactionSuccessful and rolls back every row from this
        // call. An empty list commits nothing and returns normally.
        __db.beginTransaction();
        try {
          __insertionAdapterOfGuestPassCacheEntity.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Removes every cached pass of one registration; a registrationUlid with no rows deletes nothing
  // and still completes normally.
  @Override
  public Object deleteForRegistration(final String registrationUlid,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The value is bound before the transaction opens. The outer finally releases the shared
        // statement even when the delete or commit throws, so later calls can acquire it again.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteForRegistration.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, registrationUlid);
        try {
          __db.beginTransaction();
          try {
            // The returned count of deleted rows is discarded; callers learn nothing about how
            // many passes were removed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteForRegistration.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    // Same transactional path as deleteForRegistration, but with no argument to bind.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The acquire/release pairing mirrors deleteForRegistration; skipping the release would
        // leave the shared statement held.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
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

  // Emits the whole cache and re-emits after any write that invalidates guest_passes, such as
  // insertAll or either delete.
  @Override
  @NonNull
  public Flow<List<GuestPassCacheEntity>> observeAll() {
    // Rows are sorted by registration, then by pass code within it. For example, rows (B,1),
    // (A,2), (A,1) come out as (A,1), (A,2), (B,1).
    final String _sql = "SELECT * FROM guest_passes ORDER BY registrationUlid ASC, passCode ASC";
    // Acquired once and reused on every re-run of the Flow, which is why it is released in
    // finalize rather than after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag means the query does not run inside a transaction; the table array names the
    // table whose changes trigger a fresh query and emission.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"guest_passes"}, new Callable<List<GuestPassCacheEntity>>() {
      @Override
      @NonNull
      public List<GuestPassCacheEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name once per run, so the column order of SELECT * does not
          // matter. A missing column throws instead of reading the wrong field.
          final int _cursorIndexOfPassUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "passUlid");
          final int _cursorIndexOfRegistrationUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationUlid");
          final int _cursorIndexOfRegistrationNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationNumber");
          final int _cursorIndexOfEventUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "eventUlid");
          final int _cursorIndexOfAttendeeUid = CursorUtil.getColumnIndexOrThrow(_cursor, "attendeeUid");
          final int _cursorIndexOfAttendeeName = CursorUtil.getColumnIndexOrThrow(_cursor, "attendeeName");
          final int _cursorIndexOfAttendeeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attendeeType");
          final int _cursorIndexOfTShirtSize = CursorUtil.getColumnIndexOrThrow(_cursor, "tShirtSize");
          final int _cursorIndexOfPassCode = CursorUtil.getColumnIndexOrThrow(_cursor, "passCode");
          final int _cursorIndexOfQrPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "qrPayload");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfEventTitleBn = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTitleBn");
          final int _cursorIndexOfEventTitleEn = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTitleEn");
          final int _cursorIndexOfStartsAt = CursorUtil.getColumnIndexOrThrow(_cursor, "startsAt");
          final int _cursorIndexOfReceiptUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptUrl");
          final int _cursorIndexOfEpassUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epassUrl");
          final int _cursorIndexOfCachedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "cachedAtEpochMs");
          // The list is pre-sized to the row count; an empty table yields an empty list, not null.
          final List<GuestPassCacheEntity> _result = new ArrayList<GuestPassCacheEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GuestPassCacheEntity _item;
            final String _tmpPassUlid;
            _tmpPassUlid = _cursor.getString(_cursorIndexOfPassUlid);
            final String _tmpRegistrationUlid;
            _tmpRegistrationUlid = _cursor.getString(_cursorIndexOfRegistrationUlid);
            final String _tmpRegistrationNumber;
            _tmpRegistrationNumber = _cursor.getString(_cursorIndexOfRegistrationNumber);
            final String _tmpEventUlid;
            _tmpEventUlid = _cursor.getString(_cursorIndexOfEventUlid);
            final String _tmpAttendeeUid;
            _tmpAttendeeUid = _cursor.getString(_cursorIndexOfAttendeeUid);
            final String _tmpAttendeeName;
            _tmpAttendeeName = _cursor.getString(_cursorIndexOfAttendeeName);
            final String _tmpAttendeeType;
            _tmpAttendeeType = _cursor.getString(_cursorIndexOfAttendeeType);
            final String _tmpTShirtSize;
            // Only the nullable columns are checked with isNull, which keeps NULL apart from any
            // stored string and gives null back for the entity field.
            if (_cursor.isNull(_cursorIndexOfTShirtSize)) {
              _tmpTShirtSize = null;
            } else {
              _tmpTShirtSize = _cursor.getString(_cursorIndexOfTShirtSize);
            }
            final String _tmpPassCode;
            _tmpPassCode = _cursor.getString(_cursorIndexOfPassCode);
            final String _tmpQrPayload;
            _tmpQrPayload = _cursor.getString(_cursorIndexOfQrPayload);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpEventTitleBn;
            _tmpEventTitleBn = _cursor.getString(_cursorIndexOfEventTitleBn);
            final String _tmpEventTitleEn;
            _tmpEventTitleEn = _cursor.getString(_cursorIndexOfEventTitleEn);
            final String _tmpStartsAt;
            if (_cursor.isNull(_cursorIndexOfStartsAt)) {
              _tmpStartsAt = null;
            } else {
              _tmpStartsAt = _cursor.getString(_cursorIndexOfStartsAt);
            }
            final String _tmpReceiptUrl;
            if (_cursor.isNull(_cursorIndexOfReceiptUrl)) {
              _tmpReceiptUrl = null;
            } else {
              _tmpReceiptUrl = _cursor.getString(_cursorIndexOfReceiptUrl);
            }
            final String _tmpEpassUrl;
            _tmpEpassUrl = _cursor.getString(_cursorIndexOfEpassUrl);
            final long _tmpCachedAtEpochMs;
            _tmpCachedAtEpochMs = _cursor.getLong(_cursorIndexOfCachedAtEpochMs);
            // Constructor arguments follow the same 17-column order as the insert, so adding or
            // reordering a field means changing the binder, both readers and this call together.
            _item = new GuestPassCacheEntity(_tmpPassUlid,_tmpRegistrationUlid,_tmpRegistrationNumber,_tmpEventUlid,_tmpAttendeeUid,_tmpAttendeeName,_tmpAttendeeType,_tmpTShirtSize,_tmpPassCode,_tmpQrPayload,_tmpStatus,_tmpEventTitleBn,_tmpEventTitleEn,_tmpStartsAt,_tmpReceiptUrl,_tmpEpassUrl,_tmpCachedAtEpochMs);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every path, including when a column lookup throws.
          _cursor.close();
        }
      }

      // Returns the pooled query object only when the callable is collected, because the Flow may
      // run it any number of times before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot read of a single registration's passes, ordered by pass code; an unknown
  // registrationUlid returns an empty list.
  @Override
  public Object getForRegistration(final String registrationUlid,
      final Continuation<? super List<GuestPassCacheEntity>> $completion) {
    final String _sql = "SELECT * FROM guest_passes WHERE registrationUlid = ? ORDER BY passCode ASC";
    // The query takes one argument, bound just below before any work is dispatched.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, registrationUlid);
    // The signal is passed to both execute and the query, so cancelling the calling coroutine can
    // abort a query that is still running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // No transaction is needed for a single SELECT, hence false.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GuestPassCacheEntity>>() {
      @Override
      @NonNull
      public List<GuestPassCacheEntity> call() throws Exception {
        // The same column-by-name mapping as observeAll follows; the two readers must be edited
        // together.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final int _cursorIndexOfPassUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "passUlid");
          final int _cursorIndexOfRegistrationUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationUlid");
          final int _cursorIndexOfRegistrationNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationNumber");
          final int _cursorIndexOfEventUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "eventUlid");
          final int _cursorIndexOfAttendeeUid = CursorUtil.getColumnIndexOrThrow(_cursor, "attendeeUid");
          final int _cursorIndexOfAttendeeName = CursorUtil.getColumnIndexOrThrow(_cursor, "attendeeName");
          final int _cursorIndexOfAttendeeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attendeeType");
          final int _cursorIndexOfTShirtSize = CursorUtil.getColumnIndexOrThrow(_cursor, "tShirtSize");
          final int _cursorIndexOfPassCode = CursorUtil.getColumnIndexOrThrow(_cursor, "passCode");
          final int _cursorIndexOfQrPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "qrPayload");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfEventTitleBn = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTitleBn");
          final int _cursorIndexOfEventTitleEn = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTitleEn");
          final int _cursorIndexOfStartsAt = CursorUtil.getColumnIndexOrThrow(_cursor, "startsAt");
          final int _cursorIndexOfReceiptUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptUrl");
          final int _cursorIndexOfEpassUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epassUrl");
          final int _cursorIndexOfCachedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "cachedAtEpochMs");
          // Sized from the cursor so the list does not grow while rows are added.
          final List<GuestPassCacheEntity> _result = new ArrayList<GuestPassCacheEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GuestPassCacheEntity _item;
            final String _tmpPassUlid;
            _tmpPassUlid = _cursor.getString(_cursorIndexOfPassUlid);
            final String _tmpRegistrationUlid;
            _tmpRegistrationUlid = _cursor.getString(_cursorIndexOfRegistrationUlid);
            final String _tmpRegistrationNumber;
            _tmpRegistrationNumber = _cursor.getString(_cursorIndexOfRegistrationNumber);
            final String _tmpEventUlid;
            _tmpEventUlid = _cursor.getString(_cursorIndexOfEventUlid);
            final String _tmpAttendeeUid;
            _tmpAttendeeUid = _cursor.getString(_cursorIndexOfAttendeeUid);
            final String _tmpAttendeeName;
            _tmpAttendeeName = _cursor.getString(_cursorIndexOfAttendeeName);
            final String _tmpAttendeeType;
            _tmpAttendeeType = _cursor.getString(_cursorIndexOfAttendeeType);
            final String _tmpTShirtSize;
            if (_cursor.isNull(_cursorIndexOfTShirtSize)) {
              _tmpTShirtSize = null;
            } else {
              _tmpTShirtSize = _cursor.getString(_cursorIndexOfTShirtSize);
            }
            final String _tmpPassCode;
            _tmpPassCode = _cursor.getString(_cursorIndexOfPassCode);
            final String _tmpQrPayload;
            _tmpQrPayload = _cursor.getString(_cursorIndexOfQrPayload);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpEventTitleBn;
            _tmpEventTitleBn = _cursor.getString(_cursorIndexOfEventTitleBn);
            final String _tmpEventTitleEn;
            _tmpEventTitleEn = _cursor.getString(_cursorIndexOfEventTitleEn);
            final String _tmpStartsAt;
            if (_cursor.isNull(_cursorIndexOfStartsAt)) {
              _tmpStartsAt = null;
            } else {
              _tmpStartsAt = _cursor.getString(_cursorIndexOfStartsAt);
            }
            final String _tmpReceiptUrl;
            if (_cursor.isNull(_cursorIndexOfReceiptUrl)) {
              _tmpReceiptUrl = null;
            } else {
              _tmpReceiptUrl = _cursor.getString(_cursorIndexOfReceiptUrl);
            }
            final String _tmpEpassUrl;
            _tmpEpassUrl = _cursor.getString(_cursorIndexOfEpassUrl);
            final long _tmpCachedAtEpochMs;
            _tmpCachedAtEpochMs = _cursor.getLong(_cursorIndexOfCachedAtEpochMs);
            _item = new GuestPassCacheEntity(_tmpPassUlid,_tmpRegistrationUlid,_tmpRegistrationNumber,_tmpEventUlid,_tmpAttendeeUid,_tmpAttendeeName,_tmpAttendeeType,_tmpTShirtSize,_tmpPassCode,_tmpQrPayload,_tmpStatus,_tmpEventTitleBn,_tmpEventTitleEn,_tmpStartsAt,_tmpReceiptUrl,_tmpEpassUrl,_tmpCachedAtEpochMs);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike observeAll, the query runs once, so the statement is released right after the
          // cursor is closed, on success or failure.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reports which type converters this DAO depends on.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No converters are needed because every column is read and written as a plain String or long.
    return Collections.emptyList();
  }
}
