/*
 * Keeps a local copy of attendee rows per event in the offline_attendees SQLite table and reads,
 * searches, counts and updates them through Room. Every write runs as a suspending call through
 * CoroutinesRoom.execute, inside its own transaction, so each call either applies fully or not at
 * all. Reads either return once, through a query the caller's coroutine can cancel, or stream as a
 * Flow that reruns its query whenever Room reports a change to offline_attendees. Every row
 * crosses the boundary as an OfflineAttendeeEntity, using the same nineteen columns in the same
 * order. The insert binder, every cursor reader and the entity constructor call must therefore
 * stay aligned whenever a column is added, removed or reordered.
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
 * Implements OfflineAttendeeDao against one RoomDatabase. The constructor prepares the write
 * statements once, and the read queries are built per call. Only the constructor assigns the
 * fields, so an instance can serve many calls, and each call acquires and releases what it
 * borrows.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OfflineAttendeeDao_Impl implements OfflineAttendeeDao {
  // Database that every statement runs against. It also drives beginTransaction and
  // endTransaction, and Flow invalidation is tracked through it.
  private final RoomDatabase __db;

  // Writes whole entities with INSERT OR REPLACE. It is shared by insertAll and upsert, so both
  // have the same replace-on-conflict behaviour.
  private final EntityInsertionAdapter<OfflineAttendeeEntity> __insertionAdapterOfOfflineAttendeeEntity;

  // Reusable UPDATE used by markCheckedIn. Callers must acquire it before binding and release it
  // afterwards, or the shared instance stays held and later calls must compile a fresh statement.
  private final SharedSQLiteStatement __preparedStmtOfMarkCheckedIn;

  // Reusable DELETE for one event's rows, with one bound argument, the event id.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByEvent;

  // Reusable DELETE with no WHERE clause and no bound arguments. Running it empties the whole
  // table for every event.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Builds the insertion adapter and the three shared statements against the given database. They
  // hold only their SQL and binding logic, and the database is touched only when a DAO method runs
  // them.
  public OfflineAttendeeDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineAttendeeEntity = new EntityInsertionAdapter<OfflineAttendeeEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR REPLACE, a new row that collides with an existing row's primary key or a unique
        // index replaces that row whole. Re-inserting an attendee overwrites every column,
        // including attendanceStatus, checkedInAt and checkedInCounter, with whatever the incoming
        // entity carries.
        return "INSERT OR REPLACE INTO `offline_attendees` (`attendeeUid`,`eventUlid`,`registrationUlid`,`registrationNumber`,`fullName`,`primaryFullName`,`contactPhoneNormalized`,`batchUlid`,`batchCode`,`batchNameEn`,`passingYear`,`attendeeType`,`tShirtSize`,`foodPreference`,`registrationStatus`,`attendanceStatus`,`checkedInAt`,`checkedInCounter`,`qrPayload`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies one entity into the nineteen placeholders, by 1-based position in the column list
      // above. Position 1 is attendeeUid and position 19 is qrPayload, so a column moved in the
      // SQL must be moved here too.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final OfflineAttendeeEntity entity) {
        // Positions 1 to 7 are bound with no null check, so the entity must hold a value in each
        // of them when it is inserted.
        statement.bindString(1, entity.getAttendeeUid());
        statement.bindString(2, entity.getEventUlid());
        statement.bindString(3, entity.getRegistrationUlid());
        statement.bindString(4, entity.getRegistrationNumber());
        statement.bindString(5, entity.getFullName());
        statement.bindString(6, entity.getPrimaryFullName());
        statement.bindString(7, entity.getContactPhoneNormalized());
        // Nullable text columns are bound with bindNull when absent, so the table stores SQL NULL
        // rather than a string. The readers' isNull checks depend on this to give back null.
        if (entity.getBatchUlid() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getBatchUlid());
        }
        if (entity.getBatchCode() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getBatchCode());
        }
        if (entity.getBatchNameEn() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getBatchNameEn());
        }
        // passingYear is a boxed Integer. A present value is unboxed and widened to a long for
        // binding, and an absent one becomes SQL NULL.
        if (entity.getPassingYear() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getPassingYear());
        }
        // attendeeType, like registrationStatus and attendanceStatus below, is bound directly, so
        // these three must be non-null on every inserted entity.
        statement.bindString(12, entity.getAttendeeType());
        if (entity.getTShirtSize() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getTShirtSize());
        }
        if (entity.getFoodPreference() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getFoodPreference());
        }
        statement.bindString(15, entity.getRegistrationStatus());
        statement.bindString(16, entity.getAttendanceStatus());
        // checkedInAt and checkedInCounter may be absent on a freshly imported row. Afterwards
        // they are filled by markCheckedIn, or carried in on a re-insert.
        if (entity.getCheckedInAt() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getCheckedInAt());
        }
        if (entity.getCheckedInCounter() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getCheckedInCounter());
        }
        if (entity.getQrPayload() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getQrPayload());
        }
      }
    };
    // The UPDATE writes the literal 'checked_in'. observeCheckedInCountForEvent counts on that
    // same literal, so the two strings must be changed together.
    this.__preparedStmtOfMarkCheckedIn = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The placeholder order is checkedInAt, counter, eventUlid, attendeeUid. markCheckedIn
        // binds arguments 1 to 4 in exactly that order.
        final String _query = "\n"
                + "        UPDATE offline_attendees\n"
                + "        SET attendanceStatus = 'checked_in',\n"
                + "            checkedInAt = ?,\n"
                + "            checkedInCounter = ?\n"
                + "        WHERE eventUlid = ? AND attendeeUid = ?\n"
                + "        ";
        return _query;
      }
    };
    // The only argument is the event id. A delete that matches no rows is not an error.
    this.__preparedStmtOfDeleteByEvent = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM offline_attendees WHERE eventUlid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM offline_attendees";
        return _query;
      }
    };
  }

  // Inserts the whole list in one transaction, using the replace semantics of the adapter. If any
  // row fails, none of the list is kept. An empty list commits a transaction that writes nothing.
  @Override
  public Object insertAll(final List<OfflineAttendeeEntity> attendees,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The explicit begin, mark-successful and end sequence is what makes the batch
        // all-or-nothing. An exception thrown before setTransactionSuccessful makes endTransaction
        // roll back the rows already written.
        __db.beginTransaction();
        try {
          // Binds and runs the shared INSERT once per entity, reusing one compiled statement for
          // the whole list.
          __insertionAdapterOfOfflineAttendeeEntity.insert(attendees);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Writes a single entity through the same INSERT OR REPLACE, so it either adds a new row or
  // overwrites a colliding one in full. No existing column values are merged.
  @Override
  public Object upsert(final OfflineAttendeeEntity attendee,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfOfflineAttendeeEntity.insert(attendee);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Marks one attendee of one event as checked in, storing the time and the counter code. If no
  // row matches the event and attendee pair, nothing changes and the call still completes
  // normally. A null counterCode stores NULL, but checkedInAt must not be null.
  @Override
  public Object markCheckedIn(final String eventUlid, final String attendeeUid,
      final String checkedInAt, final String counterCode,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Borrows the shared statement before binding. The outer finally returns it even if the
        // transaction throws, so a failed update does not keep it held.
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkCheckedIn.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, checkedInAt);
        _argIndex = 2;
        // counterCode is the only argument that may be null here. It maps to SQL NULL in
        // checkedInCounter.
        if (counterCode == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, counterCode);
        }
        _argIndex = 3;
        _stmt.bindString(_argIndex, eventUlid);
        _argIndex = 4;
        _stmt.bindString(_argIndex, attendeeUid);
        try {
          __db.beginTransaction();
          try {
            // The number of affected rows is discarded, so callers cannot tell from this method
            // whether a row matched.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfMarkCheckedIn.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes every row of one event in a single transaction and leaves other events untouched. Any
  // Flow observing offline_attendees re-emits afterwards, including Flows for other events.
  @Override
  public Object deleteByEvent(final String eventUlid, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByEvent.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, eventUlid);
        try {
          __db.beginTransaction();
          try {
            // Deletes all matching rows in one statement, and the affected-row count is ignored.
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

  // Removes all rows for all events. As with the other writes, the shared statement goes back to
  // its holder in the outer finally.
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

  // Streams every row of an event, sorted by fullName. The query is bound once, when the Flow is
  // created. The Flow runs the query first when it is collected and again after any change Room
  // reports on offline_attendees, even a change to another event's rows, and emits the full list
  // each time.
  @Override
  public Flow<List<OfflineAttendeeEntity>> observeAllForEvent(final String eventUlid) {
    // ORDER BY uses SQLite's default BINARY collation, which compares codes byte by byte. All
    // capitalised names therefore sort before lowercase ones: "Zed" comes before "adam".
    final String _sql = "SELECT * FROM offline_attendees WHERE eventUlid = ? ORDER BY fullName ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, eventUlid);
    // The false argument means the callable is not wrapped in a transaction. The table-name array
    // tells Room which table's changes should rerun it.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"offline_attendees"}, new Callable<List<OfflineAttendeeEntity>>() {
      @Override
      @NonNull
      public List<OfflineAttendeeEntity> call() throws Exception {
        // Runs the bound query without copying the cursor and without a cancellation signal. In a
        // Flow, stopping collection ends further runs rather than cancelling a running one.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved by name once per run, before the row loop. A missing
          // column throws instead of reading the wrong field.
          final int _cursorIndexOfAttendeeUid = CursorUtil.getColumnIndexOrThrow(_cursor, "attendeeUid");
          final int _cursorIndexOfEventUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "eventUlid");
          final int _cursorIndexOfRegistrationUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationUlid");
          final int _cursorIndexOfRegistrationNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationNumber");
          final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "fullName");
          final int _cursorIndexOfPrimaryFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryFullName");
          final int _cursorIndexOfContactPhoneNormalized = CursorUtil.getColumnIndexOrThrow(_cursor, "contactPhoneNormalized");
          final int _cursorIndexOfBatchUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "batchUlid");
          final int _cursorIndexOfBatchCode = CursorUtil.getColumnIndexOrThrow(_cursor, "batchCode");
          final int _cursorIndexOfBatchNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "batchNameEn");
          final int _cursorIndexOfPassingYear = CursorUtil.getColumnIndexOrThrow(_cursor, "passingYear");
          final int _cursorIndexOfAttendeeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attendeeType");
          final int _cursorIndexOfTShirtSize = CursorUtil.getColumnIndexOrThrow(_cursor, "tShirtSize");
          final int _cursorIndexOfFoodPreference = CursorUtil.getColumnIndexOrThrow(_cursor, "foodPreference");
          final int _cursorIndexOfRegistrationStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationStatus");
          final int _cursorIndexOfAttendanceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "attendanceStatus");
          final int _cursorIndexOfCheckedInAt = CursorUtil.getColumnIndexOrThrow(_cursor, "checkedInAt");
          final int _cursorIndexOfCheckedInCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "checkedInCounter");
          final int _cursorIndexOfQrPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "qrPayload");
          // Presizes the list to the cursor's row count, so a large event does not need to regrow
          // it.
          final List<OfflineAttendeeEntity> _result = new ArrayList<OfflineAttendeeEntity>(_cursor.getCount());
          // A new cursor sits before the first row, so moveToNext both advances and ends the loop
          // when the rows run out. An event with no rows yields an empty list, not null.
          while (_cursor.moveToNext()) {
            final OfflineAttendeeEntity _item;
            final String _tmpAttendeeUid;
            _tmpAttendeeUid = _cursor.getString(_cursorIndexOfAttendeeUid);
            final String _tmpEventUlid;
            _tmpEventUlid = _cursor.getString(_cursorIndexOfEventUlid);
            final String _tmpRegistrationUlid;
            _tmpRegistrationUlid = _cursor.getString(_cursorIndexOfRegistrationUlid);
            final String _tmpRegistrationNumber;
            _tmpRegistrationNumber = _cursor.getString(_cursorIndexOfRegistrationNumber);
            final String _tmpFullName;
            _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
            final String _tmpPrimaryFullName;
            _tmpPrimaryFullName = _cursor.getString(_cursorIndexOfPrimaryFullName);
            final String _tmpContactPhoneNormalized;
            _tmpContactPhoneNormalized = _cursor.getString(_cursorIndexOfContactPhoneNormalized);
            final String _tmpBatchUlid;
            // Checks isNull before reading, so SQL NULL comes back as Java null rather than as the
            // cursor's default value for that column.
            if (_cursor.isNull(_cursorIndexOfBatchUlid)) {
              _tmpBatchUlid = null;
            } else {
              _tmpBatchUlid = _cursor.getString(_cursorIndexOfBatchUlid);
            }
            final String _tmpBatchCode;
            if (_cursor.isNull(_cursorIndexOfBatchCode)) {
              _tmpBatchCode = null;
            } else {
              _tmpBatchCode = _cursor.getString(_cursorIndexOfBatchCode);
            }
            final String _tmpBatchNameEn;
            if (_cursor.isNull(_cursorIndexOfBatchNameEn)) {
              _tmpBatchNameEn = null;
            } else {
              _tmpBatchNameEn = _cursor.getString(_cursorIndexOfBatchNameEn);
            }
            final Integer _tmpPassingYear;
            if (_cursor.isNull(_cursorIndexOfPassingYear)) {
              _tmpPassingYear = null;
            } else {
              // passingYear is read as an int and boxed. Only an actual NULL becomes null.
              _tmpPassingYear = _cursor.getInt(_cursorIndexOfPassingYear);
            }
            final String _tmpAttendeeType;
            _tmpAttendeeType = _cursor.getString(_cursorIndexOfAttendeeType);
            final String _tmpTShirtSize;
            if (_cursor.isNull(_cursorIndexOfTShirtSize)) {
              _tmpTShirtSize = null;
            } else {
              _tmpTShirtSize = _cursor.getString(_cursorIndexOfTShirtSize);
            }
            final String _tmpFoodPreference;
            if (_cursor.isNull(_cursorIndexOfFoodPreference)) {
              _tmpFoodPreference = null;
            } else {
              _tmpFoodPreference = _cursor.getString(_cursorIndexOfFoodPreference);
            }
            final String _tmpRegistrationStatus;
            _tmpRegistrationStatus = _cursor.getString(_cursorIndexOfRegistrationStatus);
            final String _tmpAttendanceStatus;
            _tmpAttendanceStatus = _cursor.getString(_cursorIndexOfAttendanceStatus);
            final String _tmpCheckedInAt;
            if (_cursor.isNull(_cursorIndexOfCheckedInAt)) {
              _tmpCheckedInAt = null;
            } else {
              _tmpCheckedInAt = _cursor.getString(_cursorIndexOfCheckedInAt);
            }
            final String _tmpCheckedInCounter;
            if (_cursor.isNull(_cursorIndexOfCheckedInCounter)) {
              _tmpCheckedInCounter = null;
            } else {
              _tmpCheckedInCounter = _cursor.getString(_cursorIndexOfCheckedInCounter);
            }
            final String _tmpQrPayload;
            if (_cursor.isNull(_cursorIndexOfQrPayload)) {
              _tmpQrPayload = null;
            } else {
              _tmpQrPayload = _cursor.getString(_cursorIndexOfQrPayload);
            }
            // The constructor arguments follow the table's column order exactly. A reordered
            // entity constructor must be mirrored here and in every other reader below.
            _item = new OfflineAttendeeEntity(_tmpAttendeeUid,_tmpEventUlid,_tmpRegistrationUlid,_tmpRegistrationNumber,_tmpFullName,_tmpPrimaryFullName,_tmpContactPhoneNormalized,_tmpBatchUlid,_tmpBatchCode,_tmpBatchNameEn,_tmpPassingYear,_tmpAttendeeType,_tmpTShirtSize,_tmpFoodPreference,_tmpRegistrationStatus,_tmpAttendanceStatus,_tmpCheckedInAt,_tmpCheckedInCounter,_tmpQrPayload);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run. The bound statement stays alive because the
          // Flow reruns it on each change.
          _cursor.close();
        }
      }

      // The pooled query is returned only when this callable is finalized. The Flow can rerun the
      // query any number of times, so no single run can release it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Streams how many rows an event has, and re-emits after any change to offline_attendees, even a
  // change that leaves this event's count the same.
  @Override
  public Flow<Integer> observeCountForEvent(final String eventUlid) {
    final String _sql = "SELECT COUNT(*) FROM offline_attendees WHERE eventUlid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, eventUlid);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"offline_attendees"}, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) without GROUP BY always yields exactly one row. The 0 branch only guards
          // against an empty cursor, and an event with no rows reaches getInt with the value 0.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Counts only rows whose attendanceStatus equals 'checked_in' exactly. With BINARY comparison, a
  // row imported with 'Checked_In' is not counted, while one updated by markCheckedIn always is.
  @Override
  public Flow<Integer> observeCheckedInCountForEvent(final String eventUlid) {
    final String _sql = "SELECT COUNT(*) FROM offline_attendees WHERE eventUlid = ? AND attendanceStatus = 'checked_in'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, eventUlid);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"offline_attendees"}, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Fetches one attendee of one event. It returns null when no row matches, and LIMIT 1 keeps the
  // cursor to one row at most.
  @Override
  public Object getByUid(final String eventUlid, final String attendeeUid,
      final Continuation<? super OfflineAttendeeEntity> $completion) {
    final String _sql = "SELECT * FROM offline_attendees WHERE eventUlid = ? AND attendeeUid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, eventUlid);
    _argIndex = 2;
    _statement.bindString(_argIndex, attendeeUid);
    // The signal lets cancelling the calling coroutine abort the query while it runs, instead of
    // waiting for the query to finish.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // This is a one-shot read: the callable runs once without a transaction, and its result
    // resumes the caller.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<OfflineAttendeeEntity>() {
      @Override
      @Nullable
      public OfflineAttendeeEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final int _cursorIndexOfAttendeeUid = CursorUtil.getColumnIndexOrThrow(_cursor, "attendeeUid");
          final int _cursorIndexOfEventUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "eventUlid");
          final int _cursorIndexOfRegistrationUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationUlid");
          final int _cursorIndexOfRegistrationNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationNumber");
          final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "fullName");
          final int _cursorIndexOfPrimaryFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryFullName");
          final int _cursorIndexOfContactPhoneNormalized = CursorUtil.getColumnIndexOrThrow(_cursor, "contactPhoneNormalized");
          final int _cursorIndexOfBatchUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "batchUlid");
          final int _cursorIndexOfBatchCode = CursorUtil.getColumnIndexOrThrow(_cursor, "batchCode");
          final int _cursorIndexOfBatchNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "batchNameEn");
          final int _cursorIndexOfPassingYear = CursorUtil.getColumnIndexOrThrow(_cursor, "passingYear");
          final int _cursorIndexOfAttendeeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attendeeType");
          final int _cursorIndexOfTShirtSize = CursorUtil.getColumnIndexOrThrow(_cursor, "tShirtSize");
          final int _cursorIndexOfFoodPreference = CursorUtil.getColumnIndexOrThrow(_cursor, "foodPreference");
          final int _cursorIndexOfRegistrationStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationStatus");
          final int _cursorIndexOfAttendanceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "attendanceStatus");
          final int _cursorIndexOfCheckedInAt = CursorUtil.getColumnIndexOrThrow(_cursor, "checkedInAt");
          final int _cursorIndexOfCheckedInCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "checkedInCounter");
          final int _cursorIndexOfQrPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "qrPayload");
          final OfflineAttendeeEntity _result;
          // moveToFirst returns false on an empty result, which leads to the null branch below.
          // The column lookups above run either way.
          if (_cursor.moveToFirst()) {
            final String _tmpAttendeeUid;
            _tmpAttendeeUid = _cursor.getString(_cursorIndexOfAttendeeUid);
            final String _tmpEventUlid;
            _tmpEventUlid = _cursor.getString(_cursorIndexOfEventUlid);
            final String _tmpRegistrationUlid;
            _tmpRegistrationUlid = _cursor.getString(_cursorIndexOfRegistrationUlid);
            final String _tmpRegistrationNumber;
            _tmpRegistrationNumber = _cursor.getString(_cursorIndexOfRegistrationNumber);
            final String _tmpFullName;
            _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
            final String _tmpPrimaryFullName;
            _tmpPrimaryFullName = _cursor.getString(_cursorIndexOfPrimaryFullName);
            final String _tmpContactPhoneNormalized;
            _tmpContactPhoneNormalized = _cursor.getString(_cursorIndexOfContactPhoneNormalized);
            final String _tmpBatchUlid;
            if (_cursor.isNull(_cursorIndexOfBatchUlid)) {
              _tmpBatchUlid = null;
            } else {
              _tmpBatchUlid = _cursor.getString(_cursorIndexOfBatchUlid);
            }
            final String _tmpBatchCode;
            if (_cursor.isNull(_cursorIndexOfBatchCode)) {
              _tmpBatchCode = null;
            } else {
              _tmpBatchCode = _cursor.getString(_cursorIndexOfBatchCode);
            }
            final String _tmpBatchNameEn;
            if (_cursor.isNull(_cursorIndexOfBatchNameEn)) {
              _tmpBatchNameEn = null;
            } else {
              _tmpBatchNameEn = _cursor.getString(_cursorIndexOfBatchNameEn);
            }
            final Integer _tmpPassingYear;
            if (_cursor.isNull(_cursorIndexOfPassingYear)) {
              _tmpPassingYear = null;
            } else {
              _tmpPassingYear = _cursor.getInt(_cursorIndexOfPassingYear);
            }
            final String _tmpAttendeeType;
            _tmpAttendeeType = _cursor.getString(_cursorIndexOfAttendeeType);
            final String _tmpTShirtSize;
            if (_cursor.isNull(_cursorIndexOfTShirtSize)) {
              _tmpTShirtSize = null;
            } else {
              _tmpTShirtSize = _cursor.getString(_cursorIndexOfTShirtSize);
            }
            final String _tmpFoodPreference;
            if (_cursor.isNull(_cursorIndexOfFoodPreference)) {
              _tmpFoodPreference = null;
            } else {
              _tmpFoodPreference = _cursor.getString(_cursorIndexOfFoodPreference);
            }
            final String _tmpRegistrationStatus;
            _tmpRegistrationStatus = _cursor.getString(_cursorIndexOfRegistrationStatus);
            final String _tmpAttendanceStatus;
            _tmpAttendanceStatus = _cursor.getString(_cursorIndexOfAttendanceStatus);
            final String _tmpCheckedInAt;
            if (_cursor.isNull(_cursorIndexOfCheckedInAt)) {
              _tmpCheckedInAt = null;
            } else {
              _tmpCheckedInAt = _cursor.getString(_cursorIndexOfCheckedInAt);
            }
            final String _tmpCheckedInCounter;
            if (_cursor.isNull(_cursorIndexOfCheckedInCounter)) {
              _tmpCheckedInCounter = null;
            } else {
              _tmpCheckedInCounter = _cursor.getString(_cursorIndexOfCheckedInCounter);
            }
            final String _tmpQrPayload;
            if (_cursor.isNull(_cursorIndexOfQrPayload)) {
              _tmpQrPayload = null;
            } else {
              _tmpQrPayload = _cursor.getString(_cursorIndexOfQrPayload);
            }
            _result = new OfflineAttendeeEntity(_tmpAttendeeUid,_tmpEventUlid,_tmpRegistrationUlid,_tmpRegistrationNumber,_tmpFullName,_tmpPrimaryFullName,_tmpContactPhoneNormalized,_tmpBatchUlid,_tmpBatchCode,_tmpBatchNameEn,_tmpPassingYear,_tmpAttendeeType,_tmpTShirtSize,_tmpFoodPreference,_tmpRegistrationStatus,_tmpAttendanceStatus,_tmpCheckedInAt,_tmpCheckedInCounter,_tmpQrPayload);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike the Flow readers, a one-shot query releases its pooled statement right after
          // its single run, in the same finally that closes the cursor.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Finds up to 80 rows of an event in which the search text occurs anywhere in the name, primary
  // name, registration number, batch code, batch name or uid, or in which the phone text occurs in
  // the normalized phone. An exact registration number match is listed first.
  @Override
  public Object search(final String eventUlid, final String query, final String normalizedPhoneQuery,
      final Continuation<? super List<OfflineAttendeeEntity>> $completion) {
    // SQLite's LIKE ignores case for ASCII letters, so "ana" matches "Ana". The CASE equality is
    // case-sensitive, though: "r-102" matches the LIKE on "R-102" but does not get the exact-match
    // ranking.
    final String _sql = "\n"
            + "        SELECT * FROM offline_attendees\n"
            + "        WHERE eventUlid = ?\n"
            + "          AND (\n"
            + "              fullName LIKE '%' || ? || '%'\n"
            + "              OR primaryFullName LIKE '%' || ? || '%'\n"
            + "              OR registrationNumber LIKE '%' || ? || '%'\n"
            + "              OR contactPhoneNormalized LIKE '%' || ? || '%'\n"
            + "              OR COALESCE(batchCode, '') LIKE '%' || ? || '%'\n"
            + "              OR COALESCE(batchNameEn, '') LIKE '%' || ? || '%'\n"
            + "              OR attendeeUid LIKE '%' || ? || '%'\n"
            + "          )\n"
            + "        ORDER BY\n"
            + "            CASE WHEN registrationNumber = ? THEN 0 ELSE 1 END,\n"
            + "            fullName ASC\n"
            + "        LIMIT 80\n"
            + "        ";
    // Nine arguments, in placeholder order: event id, name, primary name, registration number,
    // phone, batch code, batch name, uid, and the exact-match value used for ranking.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 9);
    int _argIndex = 1;
    // The event filter is ANDed around the whole OR group, so a match never comes from another
    // event.
    _statement.bindString(_argIndex, eventUlid);
    _argIndex = 2;
    _statement.bindString(_argIndex, query);
    _argIndex = 3;
    _statement.bindString(_argIndex, query);
    _argIndex = 4;
    _statement.bindString(_argIndex, query);
    _argIndex = 5;
    // The fifth placeholder is the contactPhoneNormalized test, so it takes the phone form of the
    // input. Every other text placeholder takes the raw query.
    _statement.bindString(_argIndex, normalizedPhoneQuery);
    _argIndex = 6;
    _statement.bindString(_argIndex, query);
    _argIndex = 7;
    _statement.bindString(_argIndex, query);
    _argIndex = 8;
    _statement.bindString(_argIndex, query);
    _argIndex = 9;
    // The ninth placeholder feeds the ORDER BY CASE. If a row's registrationNumber equals the
    // query it ranks 0, others rank 1, and ties are sorted by fullName. Searching "R-102" puts a
    // row with "R-102" ahead of one with "R-1020".
    _statement.bindString(_argIndex, query);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // This is cancellable like getByUid, so a superseded search can be abandoned mid-query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<OfflineAttendeeEntity>>() {
      @Override
      @NonNull
      public List<OfflineAttendeeEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final int _cursorIndexOfAttendeeUid = CursorUtil.getColumnIndexOrThrow(_cursor, "attendeeUid");
          final int _cursorIndexOfEventUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "eventUlid");
          final int _cursorIndexOfRegistrationUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationUlid");
          final int _cursorIndexOfRegistrationNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationNumber");
          final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "fullName");
          final int _cursorIndexOfPrimaryFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryFullName");
          final int _cursorIndexOfContactPhoneNormalized = CursorUtil.getColumnIndexOrThrow(_cursor, "contactPhoneNormalized");
          final int _cursorIndexOfBatchUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "batchUlid");
          final int _cursorIndexOfBatchCode = CursorUtil.getColumnIndexOrThrow(_cursor, "batchCode");
          final int _cursorIndexOfBatchNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "batchNameEn");
          final int _cursorIndexOfPassingYear = CursorUtil.getColumnIndexOrThrow(_cursor, "passingYear");
          final int _cursorIndexOfAttendeeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attendeeType");
          final int _cursorIndexOfTShirtSize = CursorUtil.getColumnIndexOrThrow(_cursor, "tShirtSize");
          final int _cursorIndexOfFoodPreference = CursorUtil.getColumnIndexOrThrow(_cursor, "foodPreference");
          final int _cursorIndexOfRegistrationStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationStatus");
          final int _cursorIndexOfAttendanceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "attendanceStatus");
          final int _cursorIndexOfCheckedInAt = CursorUtil.getColumnIndexOrThrow(_cursor, "checkedInAt");
          final int _cursorIndexOfCheckedInCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "checkedInCounter");
          final int _cursorIndexOfQrPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "qrPayload");
          // The list holds at most 80 entries because of the LIMIT clause, and it is empty, never
          // null, when nothing matches.
          final List<OfflineAttendeeEntity> _result = new ArrayList<OfflineAttendeeEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final OfflineAttendeeEntity _item;
            final String _tmpAttendeeUid;
            _tmpAttendeeUid = _cursor.getString(_cursorIndexOfAttendeeUid);
            final String _tmpEventUlid;
            _tmpEventUlid = _cursor.getString(_cursorIndexOfEventUlid);
            final String _tmpRegistrationUlid;
            _tmpRegistrationUlid = _cursor.getString(_cursorIndexOfRegistrationUlid);
            final String _tmpRegistrationNumber;
            _tmpRegistrationNumber = _cursor.getString(_cursorIndexOfRegistrationNumber);
            final String _tmpFullName;
            _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
            final String _tmpPrimaryFullName;
            _tmpPrimaryFullName = _cursor.getString(_cursorIndexOfPrimaryFullName);
            final String _tmpContactPhoneNormalized;
            _tmpContactPhoneNormalized = _cursor.getString(_cursorIndexOfContactPhoneNormalized);
            final String _tmpBatchUlid;
            if (_cursor.isNull(_cursorIndexOfBatchUlid)) {
              _tmpBatchUlid = null;
            } else {
              _tmpBatchUlid = _cursor.getString(_cursorIndexOfBatchUlid);
            }
            final String _tmpBatchCode;
            if (_cursor.isNull(_cursorIndexOfBatchCode)) {
              _tmpBatchCode = null;
            } else {
              _tmpBatchCode = _cursor.getString(_cursorIndexOfBatchCode);
            }
            final String _tmpBatchNameEn;
            if (_cursor.isNull(_cursorIndexOfBatchNameEn)) {
              _tmpBatchNameEn = null;
            } else {
              _tmpBatchNameEn = _cursor.getString(_cursorIndexOfBatchNameEn);
            }
            final Integer _tmpPassingYear;
            if (_cursor.isNull(_cursorIndexOfPassingYear)) {
              _tmpPassingYear = null;
            } else {
              _tmpPassingYear = _cursor.getInt(_cursorIndexOfPassingYear);
            }
            final String _tmpAttendeeType;
            _tmpAttendeeType = _cursor.getString(_cursorIndexOfAttendeeType);
            final String _tmpTShirtSize;
            if (_cursor.isNull(_cursorIndexOfTShirtSize)) {
              _tmpTShirtSize = null;
            } else {
              _tmpTShirtSize = _cursor.getString(_cursorIndexOfTShirtSize);
            }
            final String _tmpFoodPreference;
            if (_cursor.isNull(_cursorIndexOfFoodPreference)) {
              _tmpFoodPreference = null;
            } else {
              _tmpFoodPreference = _cursor.getString(_cursorIndexOfFoodPreference);
            }
            final String _tmpRegistrationStatus;
            _tmpRegistrationStatus = _cursor.getString(_cursorIndexOfRegistrationStatus);
            final String _tmpAttendanceStatus;
            _tmpAttendanceStatus = _cursor.getString(_cursorIndexOfAttendanceStatus);
            final String _tmpCheckedInAt;
            if (_cursor.isNull(_cursorIndexOfCheckedInAt)) {
              _tmpCheckedInAt = null;
            } else {
              _tmpCheckedInAt = _cursor.getString(_cursorIndexOfCheckedInAt);
            }
            final String _tmpCheckedInCounter;
            if (_cursor.isNull(_cursorIndexOfCheckedInCounter)) {
              _tmpCheckedInCounter = null;
            } else {
              _tmpCheckedInCounter = _cursor.getString(_cursorIndexOfCheckedInCounter);
            }
            final String _tmpQrPayload;
            if (_cursor.isNull(_cursorIndexOfQrPayload)) {
              _tmpQrPayload = null;
            } else {
              _tmpQrPayload = _cursor.getString(_cursorIndexOfQrPayload);
            }
            // Each match is built with the same nineteen-argument order as in the other readers.
            _item = new OfflineAttendeeEntity(_tmpAttendeeUid,_tmpEventUlid,_tmpRegistrationUlid,_tmpRegistrationNumber,_tmpFullName,_tmpPrimaryFullName,_tmpContactPhoneNormalized,_tmpBatchUlid,_tmpBatchCode,_tmpBatchNameEn,_tmpPassingYear,_tmpAttendeeType,_tmpTShirtSize,_tmpFoodPreference,_tmpRegistrationStatus,_tmpAttendanceStatus,_tmpCheckedInAt,_tmpCheckedInCounter,_tmpQrPayload);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Releases the pooled statement after the single run. The Flow-based readers instead
          // release theirs only when the callable is finalized.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the first 80 rows of an event in fullName order. It is the one-shot, capped form of
  // observeAllForEvent's query, and gives the same BINARY-collation ordering.
  @Override
  public Object listInitial(final String eventUlid,
      final Continuation<? super List<OfflineAttendeeEntity>> $completion) {
    final String _sql = "\n"
            + "        SELECT * FROM offline_attendees\n"
            + "        WHERE eventUlid = ?\n"
            + "        ORDER BY fullName ASC\n"
            + "        LIMIT 80\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, eventUlid);
    // This is cancellable like the other one-shot reads. The single bound argument is the event
    // id.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<OfflineAttendeeEntity>>() {
      @Override
      @NonNull
      public List<OfflineAttendeeEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final int _cursorIndexOfAttendeeUid = CursorUtil.getColumnIndexOrThrow(_cursor, "attendeeUid");
          final int _cursorIndexOfEventUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "eventUlid");
          final int _cursorIndexOfRegistrationUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationUlid");
          final int _cursorIndexOfRegistrationNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationNumber");
          final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "fullName");
          final int _cursorIndexOfPrimaryFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryFullName");
          final int _cursorIndexOfContactPhoneNormalized = CursorUtil.getColumnIndexOrThrow(_cursor, "contactPhoneNormalized");
          final int _cursorIndexOfBatchUlid = CursorUtil.getColumnIndexOrThrow(_cursor, "batchUlid");
          final int _cursorIndexOfBatchCode = CursorUtil.getColumnIndexOrThrow(_cursor, "batchCode");
          final int _cursorIndexOfBatchNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "batchNameEn");
          final int _cursorIndexOfPassingYear = CursorUtil.getColumnIndexOrThrow(_cursor, "passingYear");
          final int _cursorIndexOfAttendeeType = CursorUtil.getColumnIndexOrThrow(_cursor, "attendeeType");
          final int _cursorIndexOfTShirtSize = CursorUtil.getColumnIndexOrThrow(_cursor, "tShirtSize");
          final int _cursorIndexOfFoodPreference = CursorUtil.getColumnIndexOrThrow(_cursor, "foodPreference");
          final int _cursorIndexOfRegistrationStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationStatus");
          final int _cursorIndexOfAttendanceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "attendanceStatus");
          final int _cursorIndexOfCheckedInAt = CursorUtil.getColumnIndexOrThrow(_cursor, "checkedInAt");
          final int _cursorIndexOfCheckedInCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "checkedInCounter");
          final int _cursorIndexOfQrPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "qrPayload");
          // Presized to the row count, which the LIMIT caps at 80.
          final List<OfflineAttendeeEntity> _result = new ArrayList<OfflineAttendeeEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final OfflineAttendeeEntity _item;
            final String _tmpAttendeeUid;
            _tmpAttendeeUid = _cursor.getString(_cursorIndexOfAttendeeUid);
            final String _tmpEventUlid;
            _tmpEventUlid = _cursor.getString(_cursorIndexOfEventUlid);
            final String _tmpRegistrationUlid;
            _tmpRegistrationUlid = _cursor.getString(_cursorIndexOfRegistrationUlid);
            final String _tmpRegistrationNumber;
            _tmpRegistrationNumber = _cursor.getString(_cursorIndexOfRegistrationNumber);
            final String _tmpFullName;
            _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
            final String _tmpPrimaryFullName;
            _tmpPrimaryFullName = _cursor.getString(_cursorIndexOfPrimaryFullName);
            final String _tmpContactPhoneNormalized;
            _tmpContactPhoneNormalized = _cursor.getString(_cursorIndexOfContactPhoneNormalized);
            final String _tmpBatchUlid;
            if (_cursor.isNull(_cursorIndexOfBatchUlid)) {
              _tmpBatchUlid = null;
            } else {
              _tmpBatchUlid = _cursor.getString(_cursorIndexOfBatchUlid);
            }
            final String _tmpBatchCode;
            if (_cursor.isNull(_cursorIndexOfBatchCode)) {
              _tmpBatchCode = null;
            } else {
              _tmpBatchCode = _cursor.getString(_cursorIndexOfBatchCode);
            }
            final String _tmpBatchNameEn;
            if (_cursor.isNull(_cursorIndexOfBatchNameEn)) {
              _tmpBatchNameEn = null;
            } else {
              _tmpBatchNameEn = _cursor.getString(_cursorIndexOfBatchNameEn);
            }
            final Integer _tmpPassingYear;
            if (_cursor.isNull(_cursorIndexOfPassingYear)) {
              _tmpPassingYear = null;
            } else {
              _tmpPassingYear = _cursor.getInt(_cursorIndexOfPassingYear);
            }
            final String _tmpAttendeeType;
            _tmpAttendeeType = _cursor.getString(_cursorIndexOfAttendeeType);
            final String _tmpTShirtSize;
            if (_cursor.isNull(_cursorIndexOfTShirtSize)) {
              _tmpTShirtSize = null;
            } else {
              _tmpTShirtSize = _cursor.getString(_cursorIndexOfTShirtSize);
            }
            final String _tmpFoodPreference;
            if (_cursor.isNull(_cursorIndexOfFoodPreference)) {
              _tmpFoodPreference = null;
            } else {
              _tmpFoodPreference = _cursor.getString(_cursorIndexOfFoodPreference);
            }
            final String _tmpRegistrationStatus;
            _tmpRegistrationStatus = _cursor.getString(_cursorIndexOfRegistrationStatus);
            final String _tmpAttendanceStatus;
            _tmpAttendanceStatus = _cursor.getString(_cursorIndexOfAttendanceStatus);
            final String _tmpCheckedInAt;
            if (_cursor.isNull(_cursorIndexOfCheckedInAt)) {
              _tmpCheckedInAt = null;
            } else {
              _tmpCheckedInAt = _cursor.getString(_cursorIndexOfCheckedInAt);
            }
            final String _tmpCheckedInCounter;
            if (_cursor.isNull(_cursorIndexOfCheckedInCounter)) {
              _tmpCheckedInCounter = null;
            } else {
              _tmpCheckedInCounter = _cursor.getString(_cursorIndexOfCheckedInCounter);
            }
            final String _tmpQrPayload;
            if (_cursor.isNull(_cursorIndexOfQrPayload)) {
              _tmpQrPayload = null;
            } else {
              _tmpQrPayload = _cursor.getString(_cursorIndexOfQrPayload);
            }
            _item = new OfflineAttendeeEntity(_tmpAttendeeUid,_tmpEventUlid,_tmpRegistrationUlid,_tmpRegistrationNumber,_tmpFullName,_tmpPrimaryFullName,_tmpContactPhoneNormalized,_tmpBatchUlid,_tmpBatchCode,_tmpBatchNameEn,_tmpPassingYear,_tmpAttendeeType,_tmpTShirtSize,_tmpFoodPreference,_tmpRegistrationStatus,_tmpAttendanceStatus,_tmpCheckedInAt,_tmpCheckedInCounter,_tmpQrPayload);
            _result.add(_item);
          }
          // An event with no rows returns an empty list.
          return _result;
        } finally {
          _cursor.close();
          // Closes the cursor and releases the statement after the single run, even when mapping a
          // row throws.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Lists no converter classes. Every mapped column here is a String or an Integer, bound and read
  // directly without conversion.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
