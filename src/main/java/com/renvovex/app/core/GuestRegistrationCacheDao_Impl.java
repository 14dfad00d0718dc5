/*
 * Caches guest registrations in the Room table guest_registrations and reads them back as entity
 * lists. Writes go through insertAll, which upserts a batch inside one transaction, and deleteAll,
 * which empties the table. Reads come from observeAll, a Flow that reruns its query whenever the
 * table changes, and getAll, a one-shot suspend query that can be cancelled. The database handle,
 * the insertion adapter and the delete statement are created once in the constructor and shared by
 * every call. Both read paths map rows identically, so the insert column list, the bind indexes
 * and the entity constructor order must stay in step.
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
 * Each instance is tied to one RoomDatabase, and its reusable statements are compiled against that
 * same database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GuestRegistrationCacheDao_Impl implements GuestRegistrationCacheDao {
  // Every method runs its statements and transactions on this handle. Change tracking for
  // observeAll also hangs off it, so writes made through another database instance would not
  // refresh the flow.
  private final RoomDatabase __db;

  // Upserts GuestRegistrationCacheEntity rows by filling the 18 placeholders of its INSERT from
  // the entity's getters.
  private final EntityInsertionAdapter<GuestRegistrationCacheEntity> __insertionAdapterOfGuestRegistrationCacheEntity;

  // Reusable compiled DELETE. Each use must pair acquire with release so the statement can be
  // handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public GuestRegistrationCacheDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGuestRegistrationCacheEntity = new EntityInsertionAdapter<GuestRegistrationCacheEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a row that clashes with an existing primary key or unique value
        // replaces the old row instead of failing, so caching the same registration twice
        // overwrites it. The 18 placeholders follow the column list in order.
        return "INSERT OR REPLACE INTO `guest_registrations` (`publicId`,`registrationNumber`,`eventUlid`,`eventTitleBn`,`eventTitleEn`,`registrationChannel`,`isProxy`,`primaryFullName`,`contactPhoneNormalized`,`batchNameBn`,`batchNameEn`,`status`,`totalAmount`,`paidAmount`,`currency`,`registeredAtIso`,`attendeesJson`,`cachedAtEpochMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final GuestRegistrationCacheEntity entity) {
        // Bind indexes are 1-based and match the column positions in the INSERT above. Fields
        // bound with bindString here get no null check, unlike the two batch names below.
        statement.bindString(1, entity.getPublicId());
        statement.bindString(2, entity.getRegistrationNumber());
        statement.bindString(3, entity.getEventUlid());
        statement.bindString(4, entity.getEventTitleBn());
        statement.bindString(5, entity.getEventTitleEn());
        statement.bindString(6, entity.getRegistrationChannel());
        // SQLite has no boolean type, so the flag is stored as 1 or 0. The read paths turn any
        // non-zero value back into true.
        final int _tmp = entity.isProxy() ? 1 : 0;
        statement.bindLong(7, _tmp);
        statement.bindString(8, entity.getPrimaryFullName());
        statement.bindString(9, entity.getContactPhoneNormalized());
        // The two batch-name columns are the only ones allowed to be empty. A null field is stored
        // as SQL NULL, and the read paths turn NULL back into Java null.
        if (entity.getBatchNameBn() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getBatchNameBn());
        }
        if (entity.getBatchNameEn() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getBatchNameEn());
        }
        statement.bindString(12, entity.getStatus());
        statement.bindString(13, entity.getTotalAmount());
        statement.bindString(14, entity.getPaidAmount());
        statement.bindString(15, entity.getCurrency());
        statement.bindString(16, entity.getRegisteredAtIso());
        statement.bindString(17, entity.getAttendeesJson());
        // Stored as an integer column holding milliseconds, read back with getLong.
        statement.bindLong(18, entity.getCachedAtEpochMs());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Has no WHERE clause, so every cached registration is removed in one statement.
        final String _query = "DELETE FROM guest_registrations";
        return _query;
      }
    };
  }

  // Suspends while Room runs the callable on its transaction executor. The explicit transaction
  // makes the whole batch atomic: if any insert throws, setTransactionSuccessful is skipped and
  // endTransaction rolls back every row from this call. An empty list commits a transaction that
  // changes nothing.
  @Override
  public Object insertAll(final List<GuestRegistrationCacheEntity> items,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfGuestRegistrationCacheEntity.insert(items);
          // Must come after the insert. Without this mark, endTransaction would roll the batch
          // back even though no exception occurred.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Suspending bulk clear. It runs inside a transaction so the change notification that refreshes
  // observeAll fires once, after the commit.
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Borrows the shared compiled statement. The outer finally returns it even when the delete
        // or the transaction throws; otherwise later deleteAll calls could not reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            // The count of deleted rows is discarded; an empty table just deletes zero rows.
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

  // Nothing is queried when this method is called. createFlow runs the callable when the flow is
  // collected and again each time guest_registrations is changed through this database, emitting a
  // fresh list every time.
  @Override
  public Flow<List<GuestRegistrationCacheEntity>> observeAll() {
    // registeredAtIso is text, so the sort compares strings character by character. Newest-first
    // order holds only while every stored value uses the same ISO layout and offset.
    final String _sql = "SELECT * FROM guest_registrations ORDER BY registeredAtIso DESC";
    // The query has no bind arguments, so the count passed in is 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This table name is the invalidation key. A write to guest_registrations triggers a re-query,
    // and writes to other tables do not.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"guest_registrations"}, new Callable<List<GuestRegistrationCacheEntity>>() {
      @Override
      @NonNull
      public List<GuestRegistrationCacheEntity> call() throws Exception {
        // No cancellation signal is passed on this path; the query runs until its rows are read.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name rather than by position, so the SELECT * column order does
          // not matter. If a column is missing from the table, this throws instead of reading the
          // wrong field.
          final int _cursorIndexOfPublicId = CursorUtil.getColumnIndexOrThrow(_cursor, "publicId");
          final int _cursorIndexOfRegistrationNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationNumber");
          final int _cursorIndexOfEventUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "eventUlid");
          final int _cursorIndexOfEventTitleBn = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTitleBn");
          final int _cursorIndexOfEventTitleEn = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTitleEn");
          final int _cursorIndexOfRegistrationChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationChannel");
          final int _cursorIndexOfIsProxy = CursorUtil.getColumnIndexOrThrow(_cursor, "isProxy");
          final int _cursorIndexOfPrimaryFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryFullName");
          final int _cursorIndexOfContactPhoneNormalized = CursorUtil.getColumnIndexOrThrow(_cursor, "contactPhoneNormalized");
          final int _cursorIndexOfBatchNameBn = CursorUtil.getColumnIndexOrThrow(_cursor, "batchNameBn");
          final int _cursorIndexOfBatchNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "batchNameEn");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTotalAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalAmount");
          final int _cursorIndexOfPaidAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "paidAmount");
          final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfRegisteredAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "registeredAtIso");
          final int _cursorIndexOfAttendeesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "attendeesJson");
          final int _cursorIndexOfCachedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "cachedAtEpochMs");
          // Sized to the row count. An empty table yields an empty list, not null.
          final List<GuestRegistrationCacheEntity> _result = new ArrayList<GuestRegistrationCacheEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GuestRegistrationCacheEntity _item;
            final String _tmpPublicId;
            _tmpPublicId = _cursor.getString(_cursorIndexOfPublicId);
            final String _tmpRegistrationNumber;
            _tmpRegistrationNumber = _cursor.getString(_cursorIndexOfRegistrationNumber);
            final String _tmpEventUlid;
            _tmpEventUlid = _cursor.getString(_cursorIndexOfEventUlid);
            final String _tmpEventTitleBn;
            _tmpEventTitleBn = _cursor.getString(_cursorIndexOfEventTitleBn);
            final String _tmpEventTitleEn;
            _tmpEventTitleEn = _cursor.getString(_cursorIndexOfEventTitleEn);
            final String _tmpRegistrationChannel;
            _tmpRegistrationChannel = _cursor.getString(_cursorIndexOfRegistrationChannel);
            final boolean _tmpIsProxy;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsProxy);
            // Any non-zero stored integer counts as true, matching the 1/0 written by bind.
            _tmpIsProxy = _tmp != 0;
            final String _tmpPrimaryFullName;
            _tmpPrimaryFullName = _cursor.getString(_cursorIndexOfPrimaryFullName);
            final String _tmpContactPhoneNormalized;
            _tmpContactPhoneNormalized = _cursor.getString(_cursorIndexOfContactPhoneNormalized);
            final String _tmpBatchNameBn;
            // The explicit NULL check keeps an absent batch name as Java null in the entity.
            if (_cursor.isNull(_cursorIndexOfBatchNameBn)) {
              _tmpBatchNameBn = null;
            } else {
              _tmpBatchNameBn = _cursor.getString(_cursorIndexOfBatchNameBn);
            }
            final String _tmpBatchNameEn;
            if (_cursor.isNull(_cursorIndexOfBatchNameEn)) {
              _tmpBatchNameEn = null;
            } else {
              _tmpBatchNameEn = _cursor.getString(_cursorIndexOfBatchNameEn);
            }
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpTotalAmount;
            _tmpTotalAmount = _cursor.getString(_cursorIndexOfTotalAmount);
            final String _tmpPaidAmount;
            _tmpPaidAmount = _cursor.getString(_cursorIndexOfPaidAmount);
            final String _tmpCurrency;
            _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
            final String _tmpRegisteredAtIso;
            _tmpRegisteredAtIso = _cursor.getString(_cursorIndexOfRegisteredAtIso);
            final String _tmpAttendeesJson;
            _tmpAttendeesJson = _cursor.getString(_cursorIndexOfAttendeesJson);
            final long _tmpCachedAtEpochMs;
            _tmpCachedAtEpochMs = _cursor.getLong(_cursorIndexOfCachedAtEpochMs);
            // Arguments are passed by position, so their order must match the entity constructor's
            // parameter order exactly.
            _item = new GuestRegistrationCacheEntity(_tmpPublicId,_tmpRegistrationNumber,_tmpEventUlid,_tmpEventTitleBn,_tmpEventTitleEn,_tmpRegistrationChannel,_tmpIsProxy,_tmpPrimaryFullName,_tmpContactPhoneNormalized,_tmpBatchNameBn,_tmpBatchNameEn,_tmpStatus,_tmpTotalAmount,_tmpPaidAmount,_tmpCurrency,_tmpRegisteredAtIso,_tmpAttendeesJson,_tmpCachedAtEpochMs);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor belongs to this single run and is closed after each emission. The query
          // object stays alive because later re-runs reuse it.
          _cursor.close();
        }
      }

      // The same RoomSQLiteQuery serves every re-run of the flow, so it cannot be released after
      // the first run. Releasing it is deferred until the callable itself is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot suspending read with the same query and row mapping as observeAll. It returns a
  // single snapshot and does not react to later changes.
  @Override
  public Object getAll(final Continuation<? super List<GuestRegistrationCacheEntity>> $completion) {
    final String _sql = "SELECT * FROM guest_registrations ORDER BY registeredAtIso DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Links coroutine cancellation to the database call. If the caller's coroutine is cancelled,
    // the running query is interrupted instead of finishing in the background.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GuestRegistrationCacheEntity>>() {
      @Override
      @NonNull
      public List<GuestRegistrationCacheEntity> call() throws Exception {
        // The signal is passed through here, so cancellation can stop the read while it is still
        // fetching rows.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final int _cursorIndexOfPublicId = CursorUtil.getColumnIndexOrThrow(_cursor, "publicId");
          final int _cursorIndexOfRegistrationNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationNumber");
          final int _cursorIndexOfEventUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "eventUlid");
          final int _cursorIndexOfEventTitleBn = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTitleBn");
          final int _cursorIndexOfEventTitleEn = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTitleEn");
          final int _cursorIndexOfRegistrationChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationChannel");
          final int _cursorIndexOfIsProxy = CursorUtil.getColumnIndexOrThrow(_cursor, "isProxy");
          final int _cursorIndexOfPrimaryFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryFullName");
          final int _cursorIndexOfContactPhoneNormalized = CursorUtil.getColumnIndexOrThrow(_cursor, "contactPhoneNormalized");
          final int _cursorIndexOfBatchNameBn = CursorUtil.getColumnIndexOrThrow(_cursor, "batchNameBn");
          final int _cursorIndexOfBatchNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "batchNameEn");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTotalAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalAmount");
          final int _cursorIndexOfPaidAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "paidAmount");
          final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfRegisteredAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "registeredAtIso");
          final int _cursorIndexOfAttendeesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "attendeesJson");
          final int _cursorIndexOfCachedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "cachedAtEpochMs");
          // Preallocated to the number of rows. No rows gives an empty list.
          final List<GuestRegistrationCacheEntity> _result = new ArrayList<GuestRegistrationCacheEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GuestRegistrationCacheEntity _item;
            final String _tmpPublicId;
            _tmpPublicId = _cursor.getString(_cursorIndexOfPublicId);
            final String _tmpRegistrationNumber;
            _tmpRegistrationNumber = _cursor.getString(_cursorIndexOfRegistrationNumber);
            final String _tmpEventUlid;
            _tmpEventUlid = _cursor.getString(_cursorIndexOfEventUlid);
            final String _tmpEventTitleBn;
            _tmpEventTitleBn = _cursor.getString(_cursorIndexOfEventTitleBn);
            final String _tmpEventTitleEn;
            _tmpEventTitleEn = _cursor.getString(_cursorIndexOfEventTitleEn);
            final String _tmpRegistrationChannel;
            _tmpRegistrationChannel = _cursor.getString(_cursorIndexOfRegistrationChannel);
            final boolean _tmpIsProxy;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsProxy);
            _tmpIsProxy = _tmp != 0;
            final String _tmpPrimaryFullName;
            _tmpPrimaryFullName = _cursor.getString(_cursorIndexOfPrimaryFullName);
            final String _tmpContactPhoneNormalized;
            _tmpContactPhoneNormalized = _cursor.getString(_cursorIndexOfContactPhoneNormalized);
            final String _tmpBatchNameBn;
            if (_cursor.isNull(_cursorIndexOfBatchNameBn)) {
              _tmpBatchNameBn = null;
            } else {
              _tmpBatchNameBn = _cursor.getString(_cursorIndexOfBatchNameBn);
            }
            final String _tmpBatchNameEn;
            if (_cursor.isNull(_cursorIndexOfBatchNameEn)) {
              _tmpBatchNameEn = null;
            } else {
              _tmpBatchNameEn = _cursor.getString(_cursorIndexOfBatchNameEn);
            }
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpTotalAmount;
            _tmpTotalAmount = _cursor.getString(_cursorIndexOfTotalAmount);
            final String _tmpPaidAmount;
            _tmpPaidAmount = _cursor.getString(_cursorIndexOfPaidAmount);
            final String _tmpCurrency;
            _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
            final String _tmpRegisteredAtIso;
            _tmpRegisteredAtIso = _cursor.getString(_cursorIndexOfRegisteredAtIso);
            final String _tmpAttendeesJson;
            _tmpAttendeesJson = _cursor.getString(_cursorIndexOfAttendeesJson);
            final long _tmpCachedAtEpochMs;
            _tmpCachedAtEpochMs = _cursor.getLong(_cursorIndexOfCachedAtEpochMs);
            // Same positional constructor call as in observeAll. Both must change together if the
            // entity's fields are reordered.
            _item = new GuestRegistrationCacheEntity(_tmpPublicId,_tmpRegistrationNumber,_tmpEventUlid,_tmpEventTitleBn,_tmpEventTitleEn,_tmpRegistrationChannel,_tmpIsProxy,_tmpPrimaryFullName,_tmpContactPhoneNormalized,_tmpBatchNameBn,_tmpBatchNameEn,_tmpStatus,_tmpTotalAmount,_tmpPaidAmount,_tmpCurrency,_tmpRegisteredAtIso,_tmpAttendeesJson,_tmpCachedAtEpochMs);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike observeAll, this query runs only once. It is released right after the cursor
          // closes, inside finally, so a failed read also returns it.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because every column maps directly to String, boolean or long, so no
  // type converter classes are needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
