/*
 * Stores and reads rows of the event_snapshot_meta table through a Room database, mapping each row
 * to and from an EventSnapshotMetaEntity with seventeen columns. The writes upsert, deleteByEvent
 * and deleteAll are suspending calls run through CoroutinesRoom.execute, each inside an explicit
 * transaction. Reads either return once (getByEvent, getLatest, getExpired) or, in observeLatest,
 * keep emitting whenever the table is invalidated. The two delete statements are built once in the
 * constructor and borrowed with acquire/release on each call, while each query statement is
 * acquired per call and released when that call is done. The "latest" row is the one with the
 * largest snapshotGeneratedAtEpochMs.
 */
package com.renvovex.app.core;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
 * Implements EventSnapshotMetaDao against a single RoomDatabase. All per-instance state is the
 * database handle and three reusable write helpers created in the constructor, so an instance
 * holds no row data and can be shared by callers.
 */
@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class EventSnapshotMetaDao_Impl implements EventSnapshotMetaDao {
  // Used for every transaction and query, and as the source of table-invalidation events that make
  // observeLatest emit again after a write.
  private final RoomDatabase __db;

  // Writes one entity with INSERT OR REPLACE, so a row that conflicts on a key or unique
  // constraint is replaced instead of causing an error; upsert relies on this.
  private final EntityInsertionAdapter<EventSnapshotMetaEntity> __insertionAdapterOfEventSnapshotMetaEntity;

  // Reusable DELETE with one placeholder for eventUlid; callers must acquire it, bind, execute and
  // release it, and must not hold it across calls.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByEvent;

  // Reusable DELETE with no placeholders that empties the whole table.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only wires the helpers to the given database; no SQL runs here.
  public EventSnapshotMetaDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventSnapshotMetaEntity = new EntityInsertionAdapter<EventSnapshotMetaEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The column list and the seventeen placeholders must stay in the same order as the bind
        // indexes 1 to 17 below; adding or reordering a column means changing both.
        return "INSERT OR REPLACE INTO `event_snapshot_meta` (`eventUlid`,`tenantUlid`,`tenantNameEn`,`eventSlug`,`eventTitleBn`,`eventTitleEn`,`venueName`,`startsAtIso`,`endsAtIso`,`allowSpotRegistration`,`currency`,`qrSigningPublicKey`,`qrSigningKeyVersion`,`snapshotGeneratedAtIso`,`expiresAtIso`,`snapshotGeneratedAtEpochMs`,`expiresAtEpochMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final EventSnapshotMetaEntity entity) {
        // Only venueName and endsAtIso are checked for null before binding; every other text field
        // is bound directly, so those getters are expected to return non-null values.
        statement.bindString(1, entity.getEventUlid());
        statement.bindString(2, entity.getTenantUlid());
        statement.bindString(3, entity.getTenantNameEn());
        statement.bindString(4, entity.getEventSlug());
        statement.bindString(5, entity.getEventTitleBn());
        statement.bindString(6, entity.getEventTitleEn());
        // venueName is nullable, so SQL NULL is bound explicitly instead of a string.
        if (entity.getVenueName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getVenueName());
        }
        statement.bindString(8, entity.getStartsAtIso());
        // endsAtIso is also optional and follows the same NULL binding as venueName.
        if (entity.getEndsAtIso() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getEndsAtIso());
        }
        // Booleans are stored as integers, true as 1 and false as 0; reads turn any nonzero value
        // back into true, so a stored 2 would also read as true.
        final int _tmp = entity.getAllowSpotRegistration() ? 1 : 0;
        statement.bindLong(10, _tmp);
        statement.bindString(11, entity.getCurrency());
        statement.bindString(12, entity.getQrSigningPublicKey());
        // Bound as a long although reads take it back with getInt, so values outside the int range
        // would not survive a round trip.
        statement.bindLong(13, entity.getQrSigningKeyVersion());
        statement.bindString(14, entity.getSnapshotGeneratedAtIso());
        statement.bindString(15, entity.getExpiresAtIso());
        // These two epoch-millisecond columns drive ordering in getLatest and observeLatest and
        // the cutoff in getExpired; the ISO text copies are stored alongside but never queried.
        statement.bindLong(16, entity.getSnapshotGeneratedAtEpochMs());
        statement.bindLong(17, entity.getExpiresAtEpochMs());
      }
    };
    // Removes every row whose eventUlid equals the bound value; deleteByEvent binds index 1 before
    // each execution.
    this.__preparedStmtOfDeleteByEvent = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM event_snapshot_meta WHERE eventUlid = ?";
        return _query;
      }
    };
    // Unconditional table wipe used by deleteAll.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM event_snapshot_meta";
        return _query;
      }
    };
  }

  // Runs on Room's write path. If insert throws, setTransactionSuccessful is skipped and
  // endTransaction rolls the change back, then the exception reaches the suspended caller.
  @Override
  public Object upsert(final EventSnapshotMetaEntity meta,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Begun before the insert so the write and its table invalidation are committed as a
        // single unit.
        __db.beginTransaction();
        try {
          __insertionAdapterOfEventSnapshotMetaEntity.insert(meta);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Always closes the transaction, committing only if it was marked successful above.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes the rows for one event inside a transaction. Zero matching rows is not an error, and
  // Unit is returned whatever the number of deleted rows.
  @Override
  public Object deleteByEvent(final String eventUlid,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The shared statement is acquired before the transaction opens, and the outer finally
        // returns it even if the delete or the transaction fails. Without the release, the next
        // caller could not reuse the shared statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByEvent.acquire();
        int _argIndex = 1;
        // Binding happens on every call because the shared statement may still carry the previous
        // caller's argument.
        _stmt.bindString(_argIndex, eventUlid);
        try {
          __db.beginTransaction();
          try {
            // The affected-row count returned here is discarded.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteByEvent.release(_stmt);
        }
      }
    }, $completion);
  }

  // Clears every row in one transaction, using the same acquire, transaction, release nesting as
  // deleteByEvent.
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            // With an empty table this still succeeds and commits.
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

  // The query statement is acquired once when the Flow is created and reused for every re-query,
  // so it is released only in finalize, not after each emission. createFlow re-runs the callable
  // whenever event_snapshot_meta is invalidated, for example after upsert, deleteByEvent or
  // deleteAll, and it emits null while the table is empty.
  @Override
  public Flow<EventSnapshotMetaEntity> observeLatest() {
    // Descending order with LIMIT 1 keeps only the newest snapshot: with rows generated at 1000
    // and 2000 ms, the 2000 row is emitted. If two rows share the top timestamp, SQLite's order
    // between them is not fixed by this query.
    final String _sql = "SELECT * FROM event_snapshot_meta ORDER BY snapshotGeneratedAtEpochMs DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"event_snapshot_meta"}, new Callable<EventSnapshotMetaEntity>() {
      @Override
      @Nullable
      public EventSnapshotMetaEntity call() throws Exception {
        // Passes no cancellation signal, unlike the one-shot reads, so a query that has already
        // started runs to completion.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name, so the mapping does not depend on the SELECT *
          // order, but a missing column makes getColumnIndexOrThrow throw.
          final int _cursorIndexOfEventUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "eventUlid");
          final int _cursorIndexOfTenantUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "tenantUlid");
          final int _cursorIndexOfTenantNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "tenantNameEn");
          final int _cursorIndexOfEventSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "eventSlug");
          final int _cursorIndexOfEventTitleBn = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTitleBn");
          final int _cursorIndexOfEventTitleEn = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTitleEn");
          final int _cursorIndexOfVenueName = CursorUtil.getColumnIndexOrThrow(_cursor, "venueName");
          final int _cursorIndexOfStartsAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "startsAtIso");
          final int _cursorIndexOfEndsAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "endsAtIso");
          final int _cursorIndexOfAllowSpotRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "allowSpotRegistration");
          final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfQrSigningPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "qrSigningPublicKey");
          final int _cursorIndexOfQrSigningKeyVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "qrSigningKeyVersion");
          final int _cursorIndexOfSnapshotGeneratedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotGeneratedAtIso");
          final int _cursorIndexOfExpiresAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAtIso");
          final int _cursorIndexOfSnapshotGeneratedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotGeneratedAtEpochMs");
          final int _cursorIndexOfExpiresAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAtEpochMs");
          final EventSnapshotMetaEntity _result;
          // moveToFirst returns false on an empty result, which leads to the null result below
          // instead of an exception.
          if (_cursor.moveToFirst()) {
            final String _tmpEventUlid;
            _tmpEventUlid = _cursor.getString(_cursorIndexOfEventUlid);
            final String _tmpTenantUlid;
            _tmpTenantUlid = _cursor.getString(_cursorIndexOfTenantUlid);
            final String _tmpTenantNameEn;
            _tmpTenantNameEn = _cursor.getString(_cursorIndexOfTenantNameEn);
            final String _tmpEventSlug;
            _tmpEventSlug = _cursor.getString(_cursorIndexOfEventSlug);
            final String _tmpEventTitleBn;
            _tmpEventTitleBn = _cursor.getString(_cursorIndexOfEventTitleBn);
            final String _tmpEventTitleEn;
            _tmpEventTitleEn = _cursor.getString(_cursorIndexOfEventTitleEn);
            final String _tmpVenueName;
            // Nullable columns are checked with isNull first so that SQL NULL maps to a Java null
            // rather than relying on getString's behavior.
            if (_cursor.isNull(_cursorIndexOfVenueName)) {
              _tmpVenueName = null;
            } else {
              _tmpVenueName = _cursor.getString(_cursorIndexOfVenueName);
            }
            final String _tmpStartsAtIso;
            _tmpStartsAtIso = _cursor.getString(_cursorIndexOfStartsAtIso);
            final String _tmpEndsAtIso;
            if (_cursor.isNull(_cursorIndexOfEndsAtIso)) {
              _tmpEndsAtIso = null;
            } else {
              _tmpEndsAtIso = _cursor.getString(_cursorIndexOfEndsAtIso);
            }
            final boolean _tmpAllowSpotRegistration;
            final int _tmp;
            // Reverses the 1/0 encoding from the insert bind: 0 gives false, any other integer
            // gives true.
            _tmp = _cursor.getInt(_cursorIndexOfAllowSpotRegistration);
            _tmpAllowSpotRegistration = _tmp != 0;
            final String _tmpCurrency;
            _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
            final String _tmpQrSigningPublicKey;
            _tmpQrSigningPublicKey = _cursor.getString(_cursorIndexOfQrSigningPublicKey);
            final int _tmpQrSigningKeyVersion;
            _tmpQrSigningKeyVersion = _cursor.getInt(_cursorIndexOfQrSigningKeyVersion);
            final String _tmpSnapshotGeneratedAtIso;
            _tmpSnapshotGeneratedAtIso = _cursor.getString(_cursorIndexOfSnapshotGeneratedAtIso);
            final String _tmpExpiresAtIso;
            _tmpExpiresAtIso = _cursor.getString(_cursorIndexOfExpiresAtIso);
            final long _tmpSnapshotGeneratedAtEpochMs;
            _tmpSnapshotGeneratedAtEpochMs = _cursor.getLong(_cursorIndexOfSnapshotGeneratedAtEpochMs);
            final long _tmpExpiresAtEpochMs;
            _tmpExpiresAtEpochMs = _cursor.getLong(_cursorIndexOfExpiresAtEpochMs);
            // Constructor arguments must follow EventSnapshotMetaEntity's parameter order, which
            // here matches the table's column order.
            _result = new EventSnapshotMetaEntity(_tmpEventUlid,_tmpTenantUlid,_tmpTenantNameEn,_tmpEventSlug,_tmpEventTitleBn,_tmpEventTitleEn,_tmpVenueName,_tmpStartsAtIso,_tmpEndsAtIso,_tmpAllowSpotRegistration,_tmpCurrency,_tmpQrSigningPublicKey,_tmpQrSigningKeyVersion,_tmpSnapshotGeneratedAtIso,_tmpExpiresAtIso,_tmpSnapshotGeneratedAtEpochMs,_tmpExpiresAtEpochMs);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement stays alive for the next invalidation.
          _cursor.close();
        }
      }

      // Returning the statement to Room's pool is tied to garbage collection of this callable, so
      // it happens only after the Flow is no longer referenced.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // The eventUlid is bound before the work is scheduled, and the cancellation signal lets
  // cancelling the calling coroutine abort the running query. LIMIT 1 caps the result at one row,
  // and null is returned when no row matches.
  @Override
  public Object getByEvent(final String eventUlid,
      final Continuation<? super EventSnapshotMetaEntity> $completion) {
    final String _sql = "SELECT * FROM event_snapshot_meta WHERE eventUlid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, eventUlid);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<EventSnapshotMetaEntity>() {
      @Override
      @Nullable
      public EventSnapshotMetaEntity call() throws Exception {
        // The query runs on the read path (the inTransaction flag is false), so no explicit
        // transaction is opened.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final int _cursorIndexOfEventUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "eventUlid");
          final int _cursorIndexOfTenantUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "tenantUlid");
          final int _cursorIndexOfTenantNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "tenantNameEn");
          final int _cursorIndexOfEventSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "eventSlug");
          final int _cursorIndexOfEventTitleBn = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTitleBn");
          final int _cursorIndexOfEventTitleEn = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTitleEn");
          final int _cursorIndexOfVenueName = CursorUtil.getColumnIndexOrThrow(_cursor, "venueName");
          final int _cursorIndexOfStartsAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "startsAtIso");
          final int _cursorIndexOfEndsAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "endsAtIso");
          final int _cursorIndexOfAllowSpotRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "allowSpotRegistration");
          final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfQrSigningPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "qrSigningPublicKey");
          final int _cursorIndexOfQrSigningKeyVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "qrSigningKeyVersion");
          final int _cursorIndexOfSnapshotGeneratedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotGeneratedAtIso");
          final int _cursorIndexOfExpiresAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAtIso");
          final int _cursorIndexOfSnapshotGeneratedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotGeneratedAtEpochMs");
          final int _cursorIndexOfExpiresAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAtEpochMs");
          final EventSnapshotMetaEntity _result;
          // An empty cursor means no row for that eventUlid, which maps to null.
          if (_cursor.moveToFirst()) {
            final String _tmpEventUlid;
            _tmpEventUlid = _cursor.getString(_cursorIndexOfEventUlid);
            final String _tmpTenantUlid;
            _tmpTenantUlid = _cursor.getString(_cursorIndexOfTenantUlid);
            final String _tmpTenantNameEn;
            _tmpTenantNameEn = _cursor.getString(_cursorIndexOfTenantNameEn);
            final String _tmpEventSlug;
            _tmpEventSlug = _cursor.getString(_cursorIndexOfEventSlug);
            final String _tmpEventTitleBn;
            _tmpEventTitleBn = _cursor.getString(_cursorIndexOfEventTitleBn);
            final String _tmpEventTitleEn;
            _tmpEventTitleEn = _cursor.getString(_cursorIndexOfEventTitleEn);
            final String _tmpVenueName;
            if (_cursor.isNull(_cursorIndexOfVenueName)) {
              _tmpVenueName = null;
            } else {
              _tmpVenueName = _cursor.getString(_cursorIndexOfVenueName);
            }
            final String _tmpStartsAtIso;
            _tmpStartsAtIso = _cursor.getString(_cursorIndexOfStartsAtIso);
            final String _tmpEndsAtIso;
            if (_cursor.isNull(_cursorIndexOfEndsAtIso)) {
              _tmpEndsAtIso = null;
            } else {
              _tmpEndsAtIso = _cursor.getString(_cursorIndexOfEndsAtIso);
            }
            final boolean _tmpAllowSpotRegistration;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAllowSpotRegistration);
            _tmpAllowSpotRegistration = _tmp != 0;
            final String _tmpCurrency;
            _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
            final String _tmpQrSigningPublicKey;
            _tmpQrSigningPublicKey = _cursor.getString(_cursorIndexOfQrSigningPublicKey);
            final int _tmpQrSigningKeyVersion;
            _tmpQrSigningKeyVersion = _cursor.getInt(_cursorIndexOfQrSigningKeyVersion);
            final String _tmpSnapshotGeneratedAtIso;
            _tmpSnapshotGeneratedAtIso = _cursor.getString(_cursorIndexOfSnapshotGeneratedAtIso);
            final String _tmpExpiresAtIso;
            _tmpExpiresAtIso = _cursor.getString(_cursorIndexOfExpiresAtIso);
            final long _tmpSnapshotGeneratedAtEpochMs;
            _tmpSnapshotGeneratedAtEpochMs = _cursor.getLong(_cursorIndexOfSnapshotGeneratedAtEpochMs);
            final long _tmpExpiresAtEpochMs;
            _tmpExpiresAtEpochMs = _cursor.getLong(_cursorIndexOfExpiresAtEpochMs);
            _result = new EventSnapshotMetaEntity(_tmpEventUlid,_tmpTenantUlid,_tmpTenantNameEn,_tmpEventSlug,_tmpEventTitleBn,_tmpEventTitleEn,_tmpVenueName,_tmpStartsAtIso,_tmpEndsAtIso,_tmpAllowSpotRegistration,_tmpCurrency,_tmpQrSigningPublicKey,_tmpQrSigningKeyVersion,_tmpSnapshotGeneratedAtIso,_tmpExpiresAtIso,_tmpSnapshotGeneratedAtEpochMs,_tmpExpiresAtEpochMs);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // A one-shot statement, so it is released as soon as its single cursor is closed.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Same newest-snapshot query as observeLatest, but it runs once and releases its statement
  // afterwards; it returns null when the table is empty.
  @Override
  public Object getLatest(final Continuation<? super EventSnapshotMetaEntity> $completion) {
    final String _sql = "SELECT * FROM event_snapshot_meta ORDER BY snapshotGeneratedAtEpochMs DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<EventSnapshotMetaEntity>() {
      @Override
      @Nullable
      public EventSnapshotMetaEntity call() throws Exception {
        // Uses the cancellation signal so a cancelled caller stops the query.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final int _cursorIndexOfEventUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "eventUlid");
          final int _cursorIndexOfTenantUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "tenantUlid");
          final int _cursorIndexOfTenantNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "tenantNameEn");
          final int _cursorIndexOfEventSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "eventSlug");
          final int _cursorIndexOfEventTitleBn = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTitleBn");
          final int _cursorIndexOfEventTitleEn = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTitleEn");
          final int _cursorIndexOfVenueName = CursorUtil.getColumnIndexOrThrow(_cursor, "venueName");
          final int _cursorIndexOfStartsAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "startsAtIso");
          final int _cursorIndexOfEndsAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "endsAtIso");
          final int _cursorIndexOfAllowSpotRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "allowSpotRegistration");
          final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfQrSigningPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "qrSigningPublicKey");
          final int _cursorIndexOfQrSigningKeyVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "qrSigningKeyVersion");
          final int _cursorIndexOfSnapshotGeneratedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotGeneratedAtIso");
          final int _cursorIndexOfExpiresAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAtIso");
          final int _cursorIndexOfSnapshotGeneratedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotGeneratedAtEpochMs");
          final int _cursorIndexOfExpiresAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAtEpochMs");
          final EventSnapshotMetaEntity _result;
          // Only the first row is read; LIMIT 1 means there is no second row.
          if (_cursor.moveToFirst()) {
            final String _tmpEventUlid;
            _tmpEventUlid = _cursor.getString(_cursorIndexOfEventUlid);
            final String _tmpTenantUlid;
            _tmpTenantUlid = _cursor.getString(_cursorIndexOfTenantUlid);
            final String _tmpTenantNameEn;
            _tmpTenantNameEn = _cursor.getString(_cursorIndexOfTenantNameEn);
            final String _tmpEventSlug;
            _tmpEventSlug = _cursor.getString(_cursorIndexOfEventSlug);
            final String _tmpEventTitleBn;
            _tmpEventTitleBn = _cursor.getString(_cursorIndexOfEventTitleBn);
            final String _tmpEventTitleEn;
            _tmpEventTitleEn = _cursor.getString(_cursorIndexOfEventTitleEn);
            final String _tmpVenueName;
            if (_cursor.isNull(_cursorIndexOfVenueName)) {
              _tmpVenueName = null;
            } else {
              _tmpVenueName = _cursor.getString(_cursorIndexOfVenueName);
            }
            final String _tmpStartsAtIso;
            _tmpStartsAtIso = _cursor.getString(_cursorIndexOfStartsAtIso);
            final String _tmpEndsAtIso;
            if (_cursor.isNull(_cursorIndexOfEndsAtIso)) {
              _tmpEndsAtIso = null;
            } else {
              _tmpEndsAtIso = _cursor.getString(_cursorIndexOfEndsAtIso);
            }
            final boolean _tmpAllowSpotRegistration;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAllowSpotRegistration);
            _tmpAllowSpotRegistration = _tmp != 0;
            final String _tmpCurrency;
            _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
            final String _tmpQrSigningPublicKey;
            _tmpQrSigningPublicKey = _cursor.getString(_cursorIndexOfQrSigningPublicKey);
            final int _tmpQrSigningKeyVersion;
            _tmpQrSigningKeyVersion = _cursor.getInt(_cursorIndexOfQrSigningKeyVersion);
            final String _tmpSnapshotGeneratedAtIso;
            _tmpSnapshotGeneratedAtIso = _cursor.getString(_cursorIndexOfSnapshotGeneratedAtIso);
            final String _tmpExpiresAtIso;
            _tmpExpiresAtIso = _cursor.getString(_cursorIndexOfExpiresAtIso);
            final long _tmpSnapshotGeneratedAtEpochMs;
            _tmpSnapshotGeneratedAtEpochMs = _cursor.getLong(_cursorIndexOfSnapshotGeneratedAtEpochMs);
            final long _tmpExpiresAtEpochMs;
            _tmpExpiresAtEpochMs = _cursor.getLong(_cursorIndexOfExpiresAtEpochMs);
            _result = new EventSnapshotMetaEntity(_tmpEventUlid,_tmpTenantUlid,_tmpTenantNameEn,_tmpEventSlug,_tmpEventTitleBn,_tmpEventTitleEn,_tmpVenueName,_tmpStartsAtIso,_tmpEndsAtIso,_tmpAllowSpotRegistration,_tmpCurrency,_tmpQrSigningPublicKey,_tmpQrSigningKeyVersion,_tmpSnapshotGeneratedAtIso,_tmpExpiresAtIso,_tmpSnapshotGeneratedAtEpochMs,_tmpExpiresAtEpochMs);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Released in the same finally that closes the cursor, whether mapping succeeds or
          // throws.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns every row whose expiry is at or before the given time; the boundary is inclusive. With
  // nowEpochMs 5000, rows expiring at 4999 and 5000 are returned and a row expiring at 5001 is
  // not. There is no ORDER BY, so list order is whatever SQLite produces, and no match gives an
  // empty list rather than null.
  @Override
  public Object getExpired(final long nowEpochMs,
      final Continuation<? super List<EventSnapshotMetaEntity>> $completion) {
    final String _sql = "SELECT * FROM event_snapshot_meta WHERE expiresAtEpochMs <= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The cutoff is bound as a long to match the epoch-millisecond column.
    _statement.bindLong(_argIndex, nowEpochMs);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<EventSnapshotMetaEntity>>() {
      @Override
      @NonNull
      public List<EventSnapshotMetaEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final int _cursorIndexOfEventUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "eventUlid");
          final int _cursorIndexOfTenantUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "tenantUlid");
          final int _cursorIndexOfTenantNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "tenantNameEn");
          final int _cursorIndexOfEventSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "eventSlug");
          final int _cursorIndexOfEventTitleBn = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTitleBn");
          final int _cursorIndexOfEventTitleEn = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTitleEn");
          final int _cursorIndexOfVenueName = CursorUtil.getColumnIndexOrThrow(_cursor, "venueName");
          final int _cursorIndexOfStartsAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "startsAtIso");
          final int _cursorIndexOfEndsAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "endsAtIso");
          final int _cursorIndexOfAllowSpotRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "allowSpotRegistration");
          final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfQrSigningPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "qrSigningPublicKey");
          final int _cursorIndexOfQrSigningKeyVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "qrSigningKeyVersion");
          final int _cursorIndexOfSnapshotGeneratedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotGeneratedAtIso");
          final int _cursorIndexOfExpiresAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAtIso");
          final int _cursorIndexOfSnapshotGeneratedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotGeneratedAtEpochMs");
          final int _cursorIndexOfExpiresAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAtEpochMs");
          // Pre-sized to the cursor's row count so the list does not grow while rows are added.
          final List<EventSnapshotMetaEntity> _result = new ArrayList<EventSnapshotMetaEntity>(_cursor.getCount());
          // The cursor starts before the first row, so each moveToNext advances to the next row
          // and the loop ends after the last one; an empty result never enters it.
          while (_cursor.moveToNext()) {
            final EventSnapshotMetaEntity _item;
            final String _tmpEventUlid;
            _tmpEventUlid = _cursor.getString(_cursorIndexOfEventUlid);
            final String _tmpTenantUlid;
            _tmpTenantUlid = _cursor.getString(_cursorIndexOfTenantUlid);
            final String _tmpTenantNameEn;
            _tmpTenantNameEn = _cursor.getString(_cursorIndexOfTenantNameEn);
            final String _tmpEventSlug;
            _tmpEventSlug = _cursor.getString(_cursorIndexOfEventSlug);
            final String _tmpEventTitleBn;
            _tmpEventTitleBn = _cursor.getString(_cursorIndexOfEventTitleBn);
            final String _tmpEventTitleEn;
            _tmpEventTitleEn = _cursor.getString(_cursorIndexOfEventTitleEn);
            final String _tmpVenueName;
            if (_cursor.isNull(_cursorIndexOfVenueName)) {
              _tmpVenueName = null;
            } else {
              _tmpVenueName = _cursor.getString(_cursorIndexOfVenueName);
            }
            final String _tmpStartsAtIso;
            _tmpStartsAtIso = _cursor.getString(_cursorIndexOfStartsAtIso);
            final String _tmpEndsAtIso;
            if (_cursor.isNull(_cursorIndexOfEndsAtIso)) {
              _tmpEndsAtIso = null;
            } else {
              _tmpEndsAtIso = _cursor.getString(_cursorIndexOfEndsAtIso);
            }
            final boolean _tmpAllowSpotRegistration;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAllowSpotRegistration);
            _tmpAllowSpotRegistration = _tmp != 0;
            final String _tmpCurrency;
            _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
            final String _tmpQrSigningPublicKey;
            _tmpQrSigningPublicKey = _cursor.getString(_cursorIndexOfQrSigningPublicKey);
            final int _tmpQrSigningKeyVersion;
            _tmpQrSigningKeyVersion = _cursor.getInt(_cursorIndexOfQrSigningKeyVersion);
            final String _tmpSnapshotGeneratedAtIso;
            _tmpSnapshotGeneratedAtIso = _cursor.getString(_cursorIndexOfSnapshotGeneratedAtIso);
            final String _tmpExpiresAtIso;
            _tmpExpiresAtIso = _cursor.getString(_cursorIndexOfExpiresAtIso);
            final long _tmpSnapshotGeneratedAtEpochMs;
            _tmpSnapshotGeneratedAtEpochMs = _cursor.getLong(_cursorIndexOfSnapshotGeneratedAtEpochMs);
            final long _tmpExpiresAtEpochMs;
            _tmpExpiresAtEpochMs = _cursor.getLong(_cursorIndexOfExpiresAtEpochMs);
            // Each row becomes a new entity, mapped the same way as in the single-row reads.
            _item = new EventSnapshotMetaEntity(_tmpEventUlid,_tmpTenantUlid,_tmpTenantNameEn,_tmpEventSlug,_tmpEventTitleBn,_tmpEventTitleEn,_tmpVenueName,_tmpStartsAtIso,_tmpEndsAtIso,_tmpAllowSpotRegistration,_tmpCurrency,_tmpQrSigningPublicKey,_tmpQrSigningKeyVersion,_tmpSnapshotGeneratedAtIso,_tmpExpiresAtIso,_tmpSnapshotGeneratedAtEpochMs,_tmpExpiresAtEpochMs);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released after the loop, together with closing the cursor, even if mapping a row
          // throws.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Every column maps directly to a String, long, int or boolean, so this DAO needs no type
  // converters and the list is empty.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
