/*
 * Defines the app's Room database over twelve SQLite tables: event snapshot metadata, offline
 * attendees, revoked token hashes, distribution items and per-attendee distribution records,
 * registration tiers, batches, queued sync operations, and four guest caches. createOpenHelper
 * plugs a RoomOpenHelper delegate into the configured SQLite factory at schema version 2. That
 * delegate creates the tables on a new file, drops them on destructive migration, checks every
 * table against its expected columns and indices on open, and hands the live connection to the
 * invalidation tracker. The table-creation SQL, the drop list, the validation blocks, the
 * tracker's table list and clearAllTables all name the same twelve tables, so adding or renaming a
 * table means changing every one of them together. DAO accessors build each DAO once, lazily, and
 * pass this database instance into its constructor.
 */
package com.renvovex.app.core;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's database builder finds and instantiates this concrete class through the _Impl suffix on
 * the abstract database class name. The suppressions keep unchecked-cast and deprecation warnings
 * out of the build for the whole class.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RenvovexOfflineDatabase_Impl extends RenvovexOfflineDatabase {
  // Each DAO field stays null until its accessor first runs, and it is never reset afterwards.
  // volatile lets the unlocked fast path in the accessor see a fully constructed DAO that another
  // thread published inside the synchronized block. This field backs snapshotMetaDao(), whose name
  // differs from the field's.
  private volatile EventSnapshotMetaDao _eventSnapshotMetaDao;

  // Backs attendeeDao(), whose name is shorter than the field's. It is filled once under the lock
  // on this instance.
  private volatile OfflineAttendeeDao _offlineAttendeeDao;

  private volatile RevokedTokenHashDao _revokedTokenHashDao;

  private volatile DistributionItemDao _distributionItemDao;

  private volatile AttendeeDistributionDao _attendeeDistributionDao;

  private volatile RegistrationTierDao _registrationTierDao;

  private volatile BatchDao _batchDao;

  // Backs pendingSyncOperationDao(). As with the other DAO fields, a null value only means the
  // accessor has not been called yet.
  private volatile PendingSyncOperationDao _pendingSyncOperationDao;

  private volatile GuestRegistrationCacheDao _guestRegistrationCacheDao;

  private volatile GuestPassCacheDao _guestPassCacheDao;

  private volatile GuestScheduleCacheDao _guestScheduleCacheDao;

  private volatile GuestAnnouncementCacheDao _guestAnnouncementCacheDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The delegate number is the schema version Room compares with the file's stored version to
    // decide whether migrations must run. The two strings passed after the delegate are the
    // identity hash and the legacy hash. On open, Room compares them with the value stored in
    // room_master_table to detect a schema that changed without a version bump.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // One metadata row per event, keyed by eventUlid alone, so inserting a second snapshot for
        // the same event collides on the primary key. Generation and expiry times are kept twice,
        // as ISO text and as epoch-millisecond integers, so the integer columns can be compared
        // numerically. Every column except venueName and endsAtIso is NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `event_snapshot_meta` (`eventUlid` TEXT NOT NULL, `tenantUlid` TEXT NOT NULL, `tenantNameEn` TEXT NOT NULL, `eventSlug` TEXT NOT NULL, `eventTitleBn` TEXT NOT NULL, `eventTitleEn` TEXT NOT NULL, `venueName` TEXT, `startsAtIso` TEXT NOT NULL, `endsAtIso` TEXT, `allowSpotRegistration` INTEGER NOT NULL, `currency` TEXT NOT NULL, `qrSigningPublicKey` TEXT NOT NULL, `qrSigningKeyVersion` INTEGER NOT NULL, `snapshotGeneratedAtIso` TEXT NOT NULL, `expiresAtIso` TEXT NOT NULL, `snapshotGeneratedAtEpochMs` INTEGER NOT NULL, `expiresAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`eventUlid`))");
        // Attendee rows are keyed by attendeeUid, and eventUlid is an ordinary column. Two events
        // therefore cannot hold rows with the same attendeeUid. The batch fields, passingYear,
        // clothing and food fields, check-in fields and qrPayload are nullable; everything else
        // must be present.
        db.execSQL("CREATE TABLE IF NOT EXISTS `offline_attendees` (`attendeeUid` TEXT NOT NULL, `eventUlid` TEXT NOT NULL, `registrationUlid` TEXT NOT NULL, `registrationNumber` TEXT NOT NULL, `fullName` TEXT NOT NULL, `primaryFullName` TEXT NOT NULL, `contactPhoneNormalized` TEXT NOT NULL, `batchUlid` TEXT, `batchCode` TEXT, `batchNameEn` TEXT, `passingYear` INTEGER, `attendeeType` TEXT NOT NULL, `tShirtSize` TEXT, `foodPreference` TEXT, `registrationStatus` TEXT NOT NULL, `attendanceStatus` TEXT NOT NULL, `checkedInAt` TEXT, `checkedInCounter` TEXT, `qrPayload` TEXT, PRIMARY KEY(`attendeeUid`))");
        // These five single-column indices are all non-unique, so duplicate phone numbers,
        // registration numbers, batch codes or names are allowed. The index names must match the
        // names listed in onValidateSchema exactly, or validation fails on the next open.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_offline_attendees_eventUlid` ON `offline_attendees` (`eventUlid`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_offline_attendees_contactPhoneNormalized` ON `offline_attendees` (`contactPhoneNormalized`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_offline_attendees_registrationNumber` ON `offline_attendees` (`registrationNumber`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_offline_attendees_batchCode` ON `offline_attendees` (`batchCode`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_offline_attendees_fullName` ON `offline_attendees` (`fullName`)");
        // The primary key is tokenHash alone. The same hash recorded under a second event
        // conflicts with the existing row instead of adding another one.
        db.execSQL("CREATE TABLE IF NOT EXISTS `revoked_token_hashes` (`tokenHash` TEXT NOT NULL, `eventUlid` TEXT NOT NULL, PRIMARY KEY(`tokenHash`))");
        // The non-unique eventUlid index serves per-event lookups and deletes without scanning
        // every stored hash.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_revoked_token_hashes_eventUlid` ON `revoked_token_hashes` (`eventUlid`)");
        // The composite key (eventUlid, code) makes a code unique within one event but reusable
        // across events. publicId is not part of any key or index here, so two rows may share it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `distribution_items` (`publicId` TEXT NOT NULL, `eventUlid` TEXT NOT NULL, `code` TEXT NOT NULL, `titleBn` TEXT NOT NULL, `titleEn` TEXT NOT NULL, `maxPerAttendee` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, PRIMARY KEY(`eventUlid`, `code`))");
        // AUTOINCREMENT makes SQLite hand out ids larger than any ever used in this table, so ids
        // from deleted rows are not reissued. The id is the only integer key. The business
        // identity of a row lives in operationUuid.
        db.execSQL("CREATE TABLE IF NOT EXISTS `attendee_distributions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `attendeeUid` TEXT NOT NULL, `eventUlid` TEXT NOT NULL, `itemCode` TEXT NOT NULL, `operationUuid` TEXT NOT NULL, `counterCode` TEXT, `distributedAtIso` TEXT NOT NULL)");
        // The column order (eventUlid, attendeeUid, itemCode) lets SQLite use this index for
        // filters on eventUlid alone, on eventUlid with attendeeUid, or on all three, but not on
        // attendeeUid or itemCode alone.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_attendee_distributions_eventUlid_attendeeUid_itemCode` ON `attendee_distributions` (`eventUlid`, `attendeeUid`, `itemCode`)");
        // The unique index rejects a second distribution row carrying an operationUuid that is
        // already stored.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_attendee_distributions_operationUuid` ON `attendee_distributions` (`operationUuid`)");
        // The primary key order is eventUlid first, then publicId. The validation block encodes
        // this order as primary-key positions 1 and 2, so changing the order here without changing
        // that block fails validation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `registration_tiers` (`publicId` TEXT NOT NULL, `eventUlid` TEXT NOT NULL, `attendeeType` TEXT NOT NULL, `titleBn` TEXT NOT NULL, `titleEn` TEXT NOT NULL, `minAge` INTEGER, `maxAge` INTEGER, `feeAmount` TEXT NOT NULL, `currency` TEXT NOT NULL, `isActive` INTEGER NOT NULL, PRIMARY KEY(`eventUlid`, `publicId`))");
        // batchCode is nullable here. passingYear, unlike the nullable passingYear in
        // offline_attendees, is NOT NULL. Rows are keyed by (eventUlid, publicId), so the same
        // publicId may appear under different events.
        db.execSQL("CREATE TABLE IF NOT EXISTS `batches` (`publicId` TEXT NOT NULL, `eventUlid` TEXT NOT NULL, `batchCode` TEXT, `nameBn` TEXT NOT NULL, `nameEn` TEXT NOT NULL, `passingYear` INTEGER NOT NULL, `classGrade` TEXT, PRIMARY KEY(`eventUlid`, `publicId`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_batches_eventUlid` ON `batches` (`eventUlid`)");
        // Queued operations are keyed by operationUuid, so re-queuing the same UUID collides on
        // the primary key. attendeeUid, item code, counter code, payload, conflict id and error
        // message may be null. Device id, localSequence, local timestamp and syncStatus must be
        // present.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pending_sync_operations` (`operationUuid` TEXT NOT NULL, `tenantUlid` TEXT NOT NULL, `eventUlid` TEXT NOT NULL, `attendeeUid` TEXT, `operationType` TEXT NOT NULL, `distributionItemCode` TEXT, `counterCode` TEXT, `deviceId` TEXT NOT NULL, `localSequence` INTEGER NOT NULL, `localTimestampIso` TEXT NOT NULL, `payloadJson` TEXT, `syncStatus` TEXT NOT NULL, `conflictUlid` TEXT, `errorMessage` TEXT, PRIMARY KEY(`operationUuid`))");
        // The (eventUlid, syncStatus) index supports finding operations of one event in a given
        // status. The (attendeeUid, operationType) index supports finding an attendee's operations
        // of one type.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pending_sync_operations_eventUlid_syncStatus` ON `pending_sync_operations` (`eventUlid`, `syncStatus`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pending_sync_operations_attendeeUid_operationType` ON `pending_sync_operations` (`attendeeUid`, `operationType`)");
        // Registration rows keyed by publicId store money amounts as TEXT and the attendee list as
        // one JSON string in attendeesJson. cachedAtEpochMs holds an integer timestamp of when the
        // row was stored.
        db.execSQL("CREATE TABLE IF NOT EXISTS `guest_registrations` (`publicId` TEXT NOT NULL, `registrationNumber` TEXT NOT NULL, `eventUlid` TEXT NOT NULL, `eventTitleBn` TEXT NOT NULL, `eventTitleEn` TEXT NOT NULL, `registrationChannel` TEXT NOT NULL, `isProxy` INTEGER NOT NULL, `primaryFullName` TEXT NOT NULL, `contactPhoneNormalized` TEXT NOT NULL, `batchNameBn` TEXT, `batchNameEn` TEXT, `status` TEXT NOT NULL, `totalAmount` TEXT NOT NULL, `paidAmount` TEXT NOT NULL, `currency` TEXT NOT NULL, `registeredAtIso` TEXT NOT NULL, `attendeesJson` TEXT NOT NULL, `cachedAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`publicId`))");
        // Non-unique indices on eventUlid and registeredAtIso support per-event filtering and
        // ordering by the registration-time text.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_guest_registrations_eventUlid` ON `guest_registrations` (`eventUlid`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_guest_registrations_registeredAtIso` ON `guest_registrations` (`registeredAtIso`)");
        // Pass rows are keyed by passUlid. tShirtSize, startsAt and receiptUrl are nullable, while
        // qrPayload and epassUrl must be present. This differs from offline_attendees, where
        // qrPayload may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `guest_passes` (`passUlid` TEXT NOT NULL, `registrationUlid` TEXT NOT NULL, `registrationNumber` TEXT NOT NULL, `eventUlid` TEXT NOT NULL, `attendeeUid` TEXT NOT NULL, `attendeeName` TEXT NOT NULL, `attendeeType` TEXT NOT NULL, `tShirtSize` TEXT, `passCode` TEXT NOT NULL, `qrPayload` TEXT NOT NULL, `status` TEXT NOT NULL, `eventTitleBn` TEXT NOT NULL, `eventTitleEn` TEXT NOT NULL, `startsAt` TEXT, `receiptUrl` TEXT, `epassUrl` TEXT NOT NULL, `cachedAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`passUlid`))");
        // The two non-unique indices let passes be fetched by registration or by event without a
        // full scan.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_guest_passes_registrationUlid` ON `guest_passes` (`registrationUlid`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_guest_passes_eventUlid` ON `guest_passes` (`eventUlid`)");
        // Schedule rows keyed by publicId. Only the descriptions, venue, speaker and end time may
        // be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `guest_schedule_items` (`publicId` TEXT NOT NULL, `eventUlid` TEXT NOT NULL, `titleBn` TEXT NOT NULL, `titleEn` TEXT NOT NULL, `descriptionBn` TEXT, `descriptionEn` TEXT, `venueHall` TEXT, `speakerOrLead` TEXT, `startsAtIso` TEXT NOT NULL, `endsAtIso` TEXT, `sortOrder` INTEGER NOT NULL, `isPublished` INTEGER NOT NULL, `cachedAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`publicId`))");
        // The composite (eventUlid, sortOrder) index can serve a per-event query ordered by
        // sortOrder directly from the index.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_guest_schedule_items_eventUlid_sortOrder` ON `guest_schedule_items` (`eventUlid`, `sortOrder`)");
        // Both eventUlid and batchUlid are nullable here, unlike every other table's eventUlid, so
        // an announcement row need not belong to an event or a batch.
        db.execSQL("CREATE TABLE IF NOT EXISTS `guest_announcements` (`publicId` TEXT NOT NULL, `eventUlid` TEXT, `batchUlid` TEXT, `titleBn` TEXT NOT NULL, `titleEn` TEXT NOT NULL, `bodyBn` TEXT NOT NULL, `bodyEn` TEXT NOT NULL, `priority` TEXT NOT NULL, `isPinned` INTEGER NOT NULL, `isPublished` INTEGER NOT NULL, `publishedAtIso` TEXT, `authorName` TEXT, `cachedAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`publicId`))");
        // The (isPinned, publishedAtIso) index covers ordering by pin state and then by publish
        // time. It is the only index in this table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_guest_announcements_isPinned_publishedAtIso` ON `guest_announcements` (`isPinned`, `publishedAtIso`)");
        // room_master_table is the library's bookkeeping table. It is not part of the entity list
        // and is not dropped, cleared or tracked by the code below.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps exactly one hash row. This hash must equal the
        // identity hash passed to the RoomOpenHelper constructor, otherwise the next open reports
        // the schema as changed.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5003521c2e2d11147815cc44e50b340d')");
      }

      // Runs when Room falls back to destructive migration. It drops the twelve entity tables, and
      // the delegate then recreates them. No table declares foreign keys, so the drop order has no
      // effect on constraints.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `event_snapshot_meta`");
        db.execSQL("DROP TABLE IF EXISTS `offline_attendees`");
        db.execSQL("DROP TABLE IF EXISTS `revoked_token_hashes`");
        db.execSQL("DROP TABLE IF EXISTS `distribution_items`");
        db.execSQL("DROP TABLE IF EXISTS `attendee_distributions`");
        db.execSQL("DROP TABLE IF EXISTS `registration_tiers`");
        db.execSQL("DROP TABLE IF EXISTS `batches`");
        db.execSQL("DROP TABLE IF EXISTS `pending_sync_operations`");
        db.execSQL("DROP TABLE IF EXISTS `guest_registrations`");
        db.execSQL("DROP TABLE IF EXISTS `guest_passes`");
        db.execSQL("DROP TABLE IF EXISTS `guest_schedule_items`");
        db.execSQL("DROP TABLE IF EXISTS `guest_announcements`");
        // Reads the builder-supplied callback list once into a local. It is null when no callbacks
        // were registered, in which case nobody is notified.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // RoomOpenHelper calls this after the tables exist in a newly created file. It only forwards
      // the event to registered callbacks, so the schema is already in place when they run.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Runs on every open, after any creation or migration and after validation has passed.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Storing the connection and starting the invalidation tracker before the user callbacks
        // lets a callback that queries or observes tables find the tracker ready.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Removes FTS synchronization triggers before migrations alter tables, so no stale trigger
      // fires against a changed table.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing needs to run after migrations. Validation and onOpen follow through
      // RoomOpenHelper.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // For each of the twelve tables, in turn, this builds the expected TableInfo (columns,
      // foreign keys, indices), reads the actual table with TableInfo.read, and compares the two.
      // It returns a failure for the first table that differs, and tables after it are not
      // checked. On failure, Room raises an error on open and the mismatch text reaches the
      // developer.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The map capacity equals the column count, 17 here. Each Column argument list is name,
        // declared type, NOT NULL flag, position in the primary key (0 when the column is not part
        // of the key), default value (none here), and the source marker.
        final HashMap<String, TableInfo.Column> _columnsEventSnapshotMeta = new HashMap<String, TableInfo.Column>(17);
        // Primary-key position 1 with no other positive position means a single-column key,
        // matching PRIMARY KEY(`eventUlid`) in createAllTables.
        _columnsEventSnapshotMeta.put("eventUlid", new TableInfo.Column("eventUlid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSnapshotMeta.put("tenantUlid", new TableInfo.Column("tenantUlid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSnapshotMeta.put("tenantNameEn", new TableInfo.Column("tenantNameEn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSnapshotMeta.put("eventSlug", new TableInfo.Column("eventSlug", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSnapshotMeta.put("eventTitleBn", new TableInfo.Column("eventTitleBn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSnapshotMeta.put("eventTitleEn", new TableInfo.Column("eventTitleEn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSnapshotMeta.put("venueName", new TableInfo.Column("venueName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSnapshotMeta.put("startsAtIso", new TableInfo.Column("startsAtIso", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSnapshotMeta.put("endsAtIso", new TableInfo.Column("endsAtIso", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSnapshotMeta.put("allowSpotRegistration", new TableInfo.Column("allowSpotRegistration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSnapshotMeta.put("currency", new TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSnapshotMeta.put("qrSigningPublicKey", new TableInfo.Column("qrSigningPublicKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSnapshotMeta.put("qrSigningKeyVersion", new TableInfo.Column("qrSigningKeyVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSnapshotMeta.put("snapshotGeneratedAtIso", new TableInfo.Column("snapshotGeneratedAtIso", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSnapshotMeta.put("expiresAtIso", new TableInfo.Column("expiresAtIso", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSnapshotMeta.put("snapshotGeneratedAtEpochMs", new TableInfo.Column("snapshotGeneratedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventSnapshotMeta.put("expiresAtEpochMs", new TableInfo.Column("expiresAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The empty foreign-key and index sets mean the real table must have none. An index added
        // to this table by hand or by a migration would make the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventSnapshotMeta = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEventSnapshotMeta = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEventSnapshotMeta = new TableInfo("event_snapshot_meta", _columnsEventSnapshotMeta, _foreignKeysEventSnapshotMeta, _indicesEventSnapshotMeta);
        // TableInfo.read reads the live table's columns, keys and indices from SQLite, so the
        // check reflects what the file actually contains, not what createAllTables intended.
        final TableInfo _existingEventSnapshotMeta = TableInfo.read(db, "event_snapshot_meta");
        // TableInfo.equals compares names, column definitions, foreign keys and, when both sides
        // list them, indices. A nullable flag or type difference in a single column is enough to
        // fail.
        if (!_infoEventSnapshotMeta.equals(_existingEventSnapshotMeta)) {
          // The message pairs the table with its entity class and prints both descriptions so the
          // differing column or index can be spotted.
          return new RoomOpenHelper.ValidationResult(false, "event_snapshot_meta(com.renvovex.app.core.EventSnapshotMetaEntity).\n"
                  + " Expected:\n" + _infoEventSnapshotMeta + "\n"
                  + " Found:\n" + _existingEventSnapshotMeta);
        }
        // Nineteen columns, matching the nineteen in the CREATE statement. attendeeUid carries key
        // position 1.
        final HashMap<String, TableInfo.Column> _columnsOfflineAttendees = new HashMap<String, TableInfo.Column>(19);
        _columnsOfflineAttendees.put("attendeeUid", new TableInfo.Column("attendeeUid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineAttendees.put("eventUlid", new TableInfo.Column("eventUlid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineAttendees.put("registrationUlid", new TableInfo.Column("registrationUlid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineAttendees.put("registrationNumber", new TableInfo.Column("registrationNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineAttendees.put("fullName", new TableInfo.Column("fullName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineAttendees.put("primaryFullName", new TableInfo.Column("primaryFullName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineAttendees.put("contactPhoneNormalized", new TableInfo.Column("contactPhoneNormalized", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineAttendees.put("batchUlid", new TableInfo.Column("batchUlid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineAttendees.put("batchCode", new TableInfo.Column("batchCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineAttendees.put("batchNameEn", new TableInfo.Column("batchNameEn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineAttendees.put("passingYear", new TableInfo.Column("passingYear", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineAttendees.put("attendeeType", new TableInfo.Column("attendeeType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineAttendees.put("tShirtSize", new TableInfo.Column("tShirtSize", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineAttendees.put("foodPreference", new TableInfo.Column("foodPreference", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineAttendees.put("registrationStatus", new TableInfo.Column("registrationStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineAttendees.put("attendanceStatus", new TableInfo.Column("attendanceStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineAttendees.put("checkedInAt", new TableInfo.Column("checkedInAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineAttendees.put("checkedInCounter", new TableInfo.Column("checkedInCounter", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineAttendees.put("qrPayload", new TableInfo.Column("qrPayload", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineAttendees = new HashSet<TableInfo.ForeignKey>(0);
        // The five expected indices must match by name, uniqueness, column list and sort order.
        // All are non-unique and ascending here, mirroring the five CREATE INDEX statements.
        final HashSet<TableInfo.Index> _indicesOfflineAttendees = new HashSet<TableInfo.Index>(5);
        _indicesOfflineAttendees.add(new TableInfo.Index("index_offline_attendees_eventUlid", false, Arrays.asList("eventUlid"), Arrays.asList("ASC")));
        _indicesOfflineAttendees.add(new TableInfo.Index("index_offline_attendees_contactPhoneNormalized", false, Arrays.asList("contactPhoneNormalized"), Arrays.asList("ASC")));
        _indicesOfflineAttendees.add(new TableInfo.Index("index_offline_attendees_registrationNumber", false, Arrays.asList("registrationNumber"), Arrays.asList("ASC")));
        _indicesOfflineAttendees.add(new TableInfo.Index("index_offline_attendees_batchCode", false, Arrays.asList("batchCode"), Arrays.asList("ASC")));
        _indicesOfflineAttendees.add(new TableInfo.Index("index_offline_attendees_fullName", false, Arrays.asList("fullName"), Arrays.asList("ASC")));
        final TableInfo _infoOfflineAttendees = new TableInfo("offline_attendees", _columnsOfflineAttendees, _foreignKeysOfflineAttendees, _indicesOfflineAttendees);
        final TableInfo _existingOfflineAttendees = TableInfo.read(db, "offline_attendees");
        if (!_infoOfflineAttendees.equals(_existingOfflineAttendees)) {
          return new RoomOpenHelper.ValidationResult(false, "offline_attendees(com.renvovex.app.core.OfflineAttendeeEntity).\n"
                  + " Expected:\n" + _infoOfflineAttendees + "\n"
                  + " Found:\n" + _existingOfflineAttendees);
        }
        // Two columns. tokenHash is the sole key at position 1, and one non-unique index on
        // eventUlid is expected.
        final HashMap<String, TableInfo.Column> _columnsRevokedTokenHashes = new HashMap<String, TableInfo.Column>(2);
        _columnsRevokedTokenHashes.put("tokenHash", new TableInfo.Column("tokenHash", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRevokedTokenHashes.put("eventUlid", new TableInfo.Column("eventUlid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRevokedTokenHashes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRevokedTokenHashes = new HashSet<TableInfo.Index>(1);
        _indicesRevokedTokenHashes.add(new TableInfo.Index("index_revoked_token_hashes_eventUlid", false, Arrays.asList("eventUlid"), Arrays.asList("ASC")));
        final TableInfo _infoRevokedTokenHashes = new TableInfo("revoked_token_hashes", _columnsRevokedTokenHashes, _foreignKeysRevokedTokenHashes, _indicesRevokedTokenHashes);
        final TableInfo _existingRevokedTokenHashes = TableInfo.read(db, "revoked_token_hashes");
        if (!_infoRevokedTokenHashes.equals(_existingRevokedTokenHashes)) {
          return new RoomOpenHelper.ValidationResult(false, "revoked_token_hashes(com.renvovex.app.core.RevokedTokenHashEntity).\n"
                  + " Expected:\n" + _infoRevokedTokenHashes + "\n"
                  + " Found:\n" + _existingRevokedTokenHashes);
        }
        // Key positions 1 for eventUlid and 2 for code encode PRIMARY KEY(eventUlid, code).
        // publicId carries 0 because it is an ordinary column despite its name.
        final HashMap<String, TableInfo.Column> _columnsDistributionItems = new HashMap<String, TableInfo.Column>(8);
        _columnsDistributionItems.put("publicId", new TableInfo.Column("publicId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDistributionItems.put("eventUlid", new TableInfo.Column("eventUlid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDistributionItems.put("code", new TableInfo.Column("code", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDistributionItems.put("titleBn", new TableInfo.Column("titleBn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDistributionItems.put("titleEn", new TableInfo.Column("titleEn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDistributionItems.put("maxPerAttendee", new TableInfo.Column("maxPerAttendee", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDistributionItems.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDistributionItems.put("sortOrder", new TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDistributionItems = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDistributionItems = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDistributionItems = new TableInfo("distribution_items", _columnsDistributionItems, _foreignKeysDistributionItems, _indicesDistributionItems);
        final TableInfo _existingDistributionItems = TableInfo.read(db, "distribution_items");
        if (!_infoDistributionItems.equals(_existingDistributionItems)) {
          return new RoomOpenHelper.ValidationResult(false, "distribution_items(com.renvovex.app.core.DistributionItemEntity).\n"
                  + " Expected:\n" + _infoDistributionItems + "\n"
                  + " Found:\n" + _existingDistributionItems);
        }
        // id is the single key at position 1. AUTOINCREMENT itself is not among the attributes
        // compared here, so only name, type, nullability and key position are checked for it.
        final HashMap<String, TableInfo.Column> _columnsAttendeeDistributions = new HashMap<String, TableInfo.Column>(7);
        _columnsAttendeeDistributions.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttendeeDistributions.put("attendeeUid", new TableInfo.Column("attendeeUid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttendeeDistributions.put("eventUlid", new TableInfo.Column("eventUlid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttendeeDistributions.put("itemCode", new TableInfo.Column("itemCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttendeeDistributions.put("operationUuid", new TableInfo.Column("operationUuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttendeeDistributions.put("counterCode", new TableInfo.Column("counterCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttendeeDistributions.put("distributedAtIso", new TableInfo.Column("distributedAtIso", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAttendeeDistributions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAttendeeDistributions = new HashSet<TableInfo.Index>(2);
        // The composite index must list eventUlid, attendeeUid, itemCode in that order. Reordering
        // the columns in either place breaks the match.
        _indicesAttendeeDistributions.add(new TableInfo.Index("index_attendee_distributions_eventUlid_attendeeUid_itemCode", false, Arrays.asList("eventUlid", "attendeeUid", "itemCode"), Arrays.asList("ASC", "ASC", "ASC")));
        // The true flag marks this as the unique index. A non-unique index with the same name in
        // the file would fail validation.
        _indicesAttendeeDistributions.add(new TableInfo.Index("index_attendee_distributions_operationUuid", true, Arrays.asList("operationUuid"), Arrays.asList("ASC")));
        final TableInfo _infoAttendeeDistributions = new TableInfo("attendee_distributions", _columnsAttendeeDistributions, _foreignKeysAttendeeDistributions, _indicesAttendeeDistributions);
        final TableInfo _existingAttendeeDistributions = TableInfo.read(db, "attendee_distributions");
        if (!_infoAttendeeDistributions.equals(_existingAttendeeDistributions)) {
          return new RoomOpenHelper.ValidationResult(false, "attendee_distributions(com.renvovex.app.core.AttendeeDistributionEntity).\n"
                  + " Expected:\n" + _infoAttendeeDistributions + "\n"
                  + " Found:\n" + _existingAttendeeDistributions);
        }
        // publicId is placed into the map first but has key position 2, and eventUlid has 1. Map
        // insertion order does not matter; the positions alone define the key order (eventUlid,
        // publicId).
        final HashMap<String, TableInfo.Column> _columnsRegistrationTiers = new HashMap<String, TableInfo.Column>(10);
        _columnsRegistrationTiers.put("publicId", new TableInfo.Column("publicId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegistrationTiers.put("eventUlid", new TableInfo.Column("eventUlid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegistrationTiers.put("attendeeType", new TableInfo.Column("attendeeType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegistrationTiers.put("titleBn", new TableInfo.Column("titleBn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegistrationTiers.put("titleEn", new TableInfo.Column("titleEn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegistrationTiers.put("minAge", new TableInfo.Column("minAge", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegistrationTiers.put("maxAge", new TableInfo.Column("maxAge", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegistrationTiers.put("feeAmount", new TableInfo.Column("feeAmount", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegistrationTiers.put("currency", new TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegistrationTiers.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRegistrationTiers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRegistrationTiers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRegistrationTiers = new TableInfo("registration_tiers", _columnsRegistrationTiers, _foreignKeysRegistrationTiers, _indicesRegistrationTiers);
        final TableInfo _existingRegistrationTiers = TableInfo.read(db, "registration_tiers");
        if (!_infoRegistrationTiers.equals(_existingRegistrationTiers)) {
          return new RoomOpenHelper.ValidationResult(false, "registration_tiers(com.renvovex.app.core.RegistrationTierEntity).\n"
                  + " Expected:\n" + _infoRegistrationTiers + "\n"
                  + " Found:\n" + _existingRegistrationTiers);
        }
        // Same composite-key layout as registration_tiers: eventUlid at position 1, publicId at 2.
        // batchCode and classGrade are the only nullable columns.
        final HashMap<String, TableInfo.Column> _columnsBatches = new HashMap<String, TableInfo.Column>(7);
        _columnsBatches.put("publicId", new TableInfo.Column("publicId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatches.put("eventUlid", new TableInfo.Column("eventUlid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatches.put("batchCode", new TableInfo.Column("batchCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatches.put("nameBn", new TableInfo.Column("nameBn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatches.put("nameEn", new TableInfo.Column("nameEn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatches.put("passingYear", new TableInfo.Column("passingYear", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatches.put("classGrade", new TableInfo.Column("classGrade", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBatches = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBatches = new HashSet<TableInfo.Index>(1);
        _indicesBatches.add(new TableInfo.Index("index_batches_eventUlid", false, Arrays.asList("eventUlid"), Arrays.asList("ASC")));
        final TableInfo _infoBatches = new TableInfo("batches", _columnsBatches, _foreignKeysBatches, _indicesBatches);
        final TableInfo _existingBatches = TableInfo.read(db, "batches");
        if (!_infoBatches.equals(_existingBatches)) {
          return new RoomOpenHelper.ValidationResult(false, "batches(com.renvovex.app.core.BatchEntity).\n"
                  + " Expected:\n" + _infoBatches + "\n"
                  + " Found:\n" + _existingBatches);
        }
        // Fourteen columns with operationUuid as the single key. The two expected indices below
        // mirror the two composite indices created for this table.
        final HashMap<String, TableInfo.Column> _columnsPendingSyncOperations = new HashMap<String, TableInfo.Column>(14);
        _columnsPendingSyncOperations.put("operationUuid", new TableInfo.Column("operationUuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingSyncOperations.put("tenantUlid", new TableInfo.Column("tenantUlid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingSyncOperations.put("eventUlid", new TableInfo.Column("eventUlid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingSyncOperations.put("attendeeUid", new TableInfo.Column("attendeeUid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingSyncOperations.put("operationType", new TableInfo.Column("operationType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingSyncOperations.put("distributionItemCode", new TableInfo.Column("distributionItemCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingSyncOperations.put("counterCode", new TableInfo.Column("counterCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingSyncOperations.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingSyncOperations.put("localSequence", new TableInfo.Column("localSequence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingSyncOperations.put("localTimestampIso", new TableInfo.Column("localTimestampIso", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingSyncOperations.put("payloadJson", new TableInfo.Column("payloadJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingSyncOperations.put("syncStatus", new TableInfo.Column("syncStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingSyncOperations.put("conflictUlid", new TableInfo.Column("conflictUlid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingSyncOperations.put("errorMessage", new TableInfo.Column("errorMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPendingSyncOperations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPendingSyncOperations = new HashSet<TableInfo.Index>(2);
        // Column lists are ordered, so the eventUlid-then-syncStatus order here must match the
        // CREATE INDEX statement.
        _indicesPendingSyncOperations.add(new TableInfo.Index("index_pending_sync_operations_eventUlid_syncStatus", false, Arrays.asList("eventUlid", "syncStatus"), Arrays.asList("ASC", "ASC")));
        _indicesPendingSyncOperations.add(new TableInfo.Index("index_pending_sync_operations_attendeeUid_operationType", false, Arrays.asList("attendeeUid", "operationType"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoPendingSyncOperations = new TableInfo("pending_sync_operations", _columnsPendingSyncOperations, _foreignKeysPendingSyncOperations, _indicesPendingSyncOperations);
        final TableInfo _existingPendingSyncOperations = TableInfo.read(db, "pending_sync_operations");
        if (!_infoPendingSyncOperations.equals(_existingPendingSyncOperations)) {
          return new RoomOpenHelper.ValidationResult(false, "pending_sync_operations(com.renvovex.app.core.PendingSyncOperationEntity).\n"
                  + " Expected:\n" + _infoPendingSyncOperations + "\n"
                  + " Found:\n" + _existingPendingSyncOperations);
        }
        // Eighteen columns. attendeesJson and the amount columns are TEXT and NOT NULL, and only
        // the two batch-name columns are nullable.
        final HashMap<String, TableInfo.Column> _columnsGuestRegistrations = new HashMap<String, TableInfo.Column>(18);
        _columnsGuestRegistrations.put("publicId", new TableInfo.Column("publicId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestRegistrations.put("registrationNumber", new TableInfo.Column("registrationNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestRegistrations.put("eventUlid", new TableInfo.Column("eventUlid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestRegistrations.put("eventTitleBn", new TableInfo.Column("eventTitleBn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestRegistrations.put("eventTitleEn", new TableInfo.Column("eventTitleEn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestRegistrations.put("registrationChannel", new TableInfo.Column("registrationChannel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestRegistrations.put("isProxy", new TableInfo.Column("isProxy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestRegistrations.put("primaryFullName", new TableInfo.Column("primaryFullName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestRegistrations.put("contactPhoneNormalized", new TableInfo.Column("contactPhoneNormalized", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestRegistrations.put("batchNameBn", new TableInfo.Column("batchNameBn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestRegistrations.put("batchNameEn", new TableInfo.Column("batchNameEn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestRegistrations.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestRegistrations.put("totalAmount", new TableInfo.Column("totalAmount", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestRegistrations.put("paidAmount", new TableInfo.Column("paidAmount", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestRegistrations.put("currency", new TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestRegistrations.put("registeredAtIso", new TableInfo.Column("registeredAtIso", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestRegistrations.put("attendeesJson", new TableInfo.Column("attendeesJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestRegistrations.put("cachedAtEpochMs", new TableInfo.Column("cachedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGuestRegistrations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGuestRegistrations = new HashSet<TableInfo.Index>(2);
        _indicesGuestRegistrations.add(new TableInfo.Index("index_guest_registrations_eventUlid", false, Arrays.asList("eventUlid"), Arrays.asList("ASC")));
        _indicesGuestRegistrations.add(new TableInfo.Index("index_guest_registrations_registeredAtIso", false, Arrays.asList("registeredAtIso"), Arrays.asList("ASC")));
        final TableInfo _infoGuestRegistrations = new TableInfo("guest_registrations", _columnsGuestRegistrations, _foreignKeysGuestRegistrations, _indicesGuestRegistrations);
        final TableInfo _existingGuestRegistrations = TableInfo.read(db, "guest_registrations");
        if (!_infoGuestRegistrations.equals(_existingGuestRegistrations)) {
          return new RoomOpenHelper.ValidationResult(false, "guest_registrations(com.renvovex.app.core.GuestRegistrationCacheEntity).\n"
                  + " Expected:\n" + _infoGuestRegistrations + "\n"
                  + " Found:\n" + _existingGuestRegistrations);
        }
        // Seventeen columns keyed by passUlid. The NOT NULL flags here must agree with the CREATE
        // statement, for example qrPayload true and receiptUrl false.
        final HashMap<String, TableInfo.Column> _columnsGuestPasses = new HashMap<String, TableInfo.Column>(17);
        _columnsGuestPasses.put("passUlid", new TableInfo.Column("passUlid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestPasses.put("registrationUlid", new TableInfo.Column("registrationUlid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestPasses.put("registrationNumber", new TableInfo.Column("registrationNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestPasses.put("eventUlid", new TableInfo.Column("eventUlid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestPasses.put("attendeeUid", new TableInfo.Column("attendeeUid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestPasses.put("attendeeName", new TableInfo.Column("attendeeName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestPasses.put("attendeeType", new TableInfo.Column("attendeeType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestPasses.put("tShirtSize", new TableInfo.Column("tShirtSize", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestPasses.put("passCode", new TableInfo.Column("passCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestPasses.put("qrPayload", new TableInfo.Column("qrPayload", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestPasses.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestPasses.put("eventTitleBn", new TableInfo.Column("eventTitleBn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestPasses.put("eventTitleEn", new TableInfo.Column("eventTitleEn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestPasses.put("startsAt", new TableInfo.Column("startsAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestPasses.put("receiptUrl", new TableInfo.Column("receiptUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestPasses.put("epassUrl", new TableInfo.Column("epassUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestPasses.put("cachedAtEpochMs", new TableInfo.Column("cachedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGuestPasses = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGuestPasses = new HashSet<TableInfo.Index>(2);
        _indicesGuestPasses.add(new TableInfo.Index("index_guest_passes_registrationUlid", false, Arrays.asList("registrationUlid"), Arrays.asList("ASC")));
        _indicesGuestPasses.add(new TableInfo.Index("index_guest_passes_eventUlid", false, Arrays.asList("eventUlid"), Arrays.asList("ASC")));
        final TableInfo _infoGuestPasses = new TableInfo("guest_passes", _columnsGuestPasses, _foreignKeysGuestPasses, _indicesGuestPasses);
        final TableInfo _existingGuestPasses = TableInfo.read(db, "guest_passes");
        if (!_infoGuestPasses.equals(_existingGuestPasses)) {
          return new RoomOpenHelper.ValidationResult(false, "guest_passes(com.renvovex.app.core.GuestPassCacheEntity).\n"
                  + " Expected:\n" + _infoGuestPasses + "\n"
                  + " Found:\n" + _existingGuestPasses);
        }
        // Thirteen columns keyed by publicId, with one composite index on (eventUlid, sortOrder).
        final HashMap<String, TableInfo.Column> _columnsGuestScheduleItems = new HashMap<String, TableInfo.Column>(13);
        _columnsGuestScheduleItems.put("publicId", new TableInfo.Column("publicId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestScheduleItems.put("eventUlid", new TableInfo.Column("eventUlid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestScheduleItems.put("titleBn", new TableInfo.Column("titleBn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestScheduleItems.put("titleEn", new TableInfo.Column("titleEn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestScheduleItems.put("descriptionBn", new TableInfo.Column("descriptionBn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestScheduleItems.put("descriptionEn", new TableInfo.Column("descriptionEn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestScheduleItems.put("venueHall", new TableInfo.Column("venueHall", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestScheduleItems.put("speakerOrLead", new TableInfo.Column("speakerOrLead", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestScheduleItems.put("startsAtIso", new TableInfo.Column("startsAtIso", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestScheduleItems.put("endsAtIso", new TableInfo.Column("endsAtIso", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestScheduleItems.put("sortOrder", new TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestScheduleItems.put("isPublished", new TableInfo.Column("isPublished", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestScheduleItems.put("cachedAtEpochMs", new TableInfo.Column("cachedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGuestScheduleItems = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGuestScheduleItems = new HashSet<TableInfo.Index>(1);
        _indicesGuestScheduleItems.add(new TableInfo.Index("index_guest_schedule_items_eventUlid_sortOrder", false, Arrays.asList("eventUlid", "sortOrder"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoGuestScheduleItems = new TableInfo("guest_schedule_items", _columnsGuestScheduleItems, _foreignKeysGuestScheduleItems, _indicesGuestScheduleItems);
        final TableInfo _existingGuestScheduleItems = TableInfo.read(db, "guest_schedule_items");
        if (!_infoGuestScheduleItems.equals(_existingGuestScheduleItems)) {
          return new RoomOpenHelper.ValidationResult(false, "guest_schedule_items(com.renvovex.app.core.GuestScheduleCacheEntity).\n"
                  + " Expected:\n" + _infoGuestScheduleItems + "\n"
                  + " Found:\n" + _existingGuestScheduleItems);
        }
        // Thirteen columns. eventUlid and batchUlid are nullable, matching the CREATE statement,
        // so both carry false for NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsGuestAnnouncements = new HashMap<String, TableInfo.Column>(13);
        _columnsGuestAnnouncements.put("publicId", new TableInfo.Column("publicId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestAnnouncements.put("eventUlid", new TableInfo.Column("eventUlid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestAnnouncements.put("batchUlid", new TableInfo.Column("batchUlid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestAnnouncements.put("titleBn", new TableInfo.Column("titleBn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestAnnouncements.put("titleEn", new TableInfo.Column("titleEn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestAnnouncements.put("bodyBn", new TableInfo.Column("bodyBn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestAnnouncements.put("bodyEn", new TableInfo.Column("bodyEn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestAnnouncements.put("priority", new TableInfo.Column("priority", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestAnnouncements.put("isPinned", new TableInfo.Column("isPinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestAnnouncements.put("isPublished", new TableInfo.Column("isPublished", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestAnnouncements.put("publishedAtIso", new TableInfo.Column("publishedAtIso", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestAnnouncements.put("authorName", new TableInfo.Column("authorName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGuestAnnouncements.put("cachedAtEpochMs", new TableInfo.Column("cachedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGuestAnnouncements = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGuestAnnouncements = new HashSet<TableInfo.Index>(1);
        _indicesGuestAnnouncements.add(new TableInfo.Index("index_guest_announcements_isPinned_publishedAtIso", false, Arrays.asList("isPinned", "publishedAtIso"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoGuestAnnouncements = new TableInfo("guest_announcements", _columnsGuestAnnouncements, _foreignKeysGuestAnnouncements, _indicesGuestAnnouncements);
        final TableInfo _existingGuestAnnouncements = TableInfo.read(db, "guest_announcements");
        if (!_infoGuestAnnouncements.equals(_existingGuestAnnouncements)) {
          return new RoomOpenHelper.ValidationResult(false, "guest_announcements(com.renvovex.app.core.GuestAnnouncementCacheEntity).\n"
                  + " Expected:\n" + _infoGuestAnnouncements + "\n"
                  + " Found:\n" + _existingGuestAnnouncements);
        }
        // Reached only when all twelve tables matched. The null message signals success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5003521c2e2d11147815cc44e50b340d", "a3cc65cc904e59e1d38b2a0b9eb0f399");
    // Builds the SQLite open-helper configuration from the builder's context and database name,
    // with the RoomOpenHelper as its callback. A null name gives an in-memory database under the
    // platform helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory comes from the builder. It may be the default framework helper or one the app
    // supplied, and the RoomOpenHelper callback drives creation and migration either way.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Room uses this tracker to tell observers which tables a write touched. It watches the listed
  // tables for changes so observing queries can rerun.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty. A view over these
    // tables would need an entry mapping it to its base tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The names must match the real table names exactly. A table missing from this list would
    // never notify its observers after writes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "event_snapshot_meta","offline_attendees","revoked_token_hashes","distribution_items","attendee_distributions","registration_tiers","batches","pending_sync_operations","guest_registrations","guest_passes","guest_schedule_items","guest_announcements");
  }

  // Deletes every row from the twelve tables but keeps the schema and room_master_table. It may
  // not run on the main thread.
  @Override
  public void clearAllTables() {
    // Room throws here when called on the main thread, unless the builder allowed main-thread
    // queries.
    super.assertNotMainThread();
    // Opening the writable database here may trigger creation, migration and validation if this is
    // the first access.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The twelve deletes share one transaction, so a failure part-way leaves every table as it
      // was.
      super.beginTransaction();
      // No table has foreign keys, so the order of these deletes does not matter.
      _db.execSQL("DELETE FROM `event_snapshot_meta`");
      _db.execSQL("DELETE FROM `offline_attendees`");
      _db.execSQL("DELETE FROM `revoked_token_hashes`");
      _db.execSQL("DELETE FROM `distribution_items`");
      _db.execSQL("DELETE FROM `attendee_distributions`");
      _db.execSQL("DELETE FROM `registration_tiers`");
      _db.execSQL("DELETE FROM `batches`");
      _db.execSQL("DELETE FROM `pending_sync_operations`");
      _db.execSQL("DELETE FROM `guest_registrations`");
      _db.execSQL("DELETE FROM `guest_passes`");
      _db.execSQL("DELETE FROM `guest_schedule_items`");
      _db.execSQL("DELETE FROM `guest_announcements`");
      // Without this mark, endTransaction in the finally block rolls the deletes back.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction whether or not the deletes succeeded, committing only if
      // setTransactionSuccessful ran.
      super.endTransaction();
      // A full WAL checkpoint writes committed pages back into the main file. The returned cursor
      // is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller still has an outer transaction
      // open, the file is left unshrunk and no error is raised.
      if (!_db.inTransaction()) {
        // VACUUM rebuilds the file to reclaim the space freed by the deletes.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the type-converter classes its implementation reports needing. Room
  // uses this to check that the builder supplied those converters.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The converter list for each DAO comes from a static method on its implementation class, so
    // this map needs no change unless a DAO is added or removed.
    _typeConvertersMap.put(EventSnapshotMetaDao.class, EventSnapshotMetaDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OfflineAttendeeDao.class, OfflineAttendeeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RevokedTokenHashDao.class, RevokedTokenHashDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DistributionItemDao.class, DistributionItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AttendeeDistributionDao.class, AttendeeDistributionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RegistrationTierDao.class, RegistrationTierDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BatchDao.class, BatchDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PendingSyncOperationDao.class, PendingSyncOperationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GuestRegistrationCacheDao.class, GuestRegistrationCacheDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GuestPassCacheDao.class, GuestPassCacheDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GuestScheduleCacheDao.class, GuestScheduleCacheDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GuestAnnouncementCacheDao.class, GuestAnnouncementCacheDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration specs are declared, so the returned set is empty and Room has nothing to
  // instantiate.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // No automatic migrations exist for this schema. Moving between versions depends on migrations
  // added through the builder or on the destructive fallback.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked lazy creation: the first check avoids locking once the DAO exists, and the
  // second check inside the lock stops two threads racing here from both constructing one.
  @Override
  public EventSnapshotMetaDao snapshotMetaDao() {
    if (_eventSnapshotMetaDao != null) {
      return _eventSnapshotMetaDao;
    } else {
      // The lock is this database object, shared by all twelve accessors, so first-time creation
      // of different DAOs runs one at a time. It also contends with any other code that
      // synchronizes on this database.
      synchronized(this) {
        if(_eventSnapshotMetaDao == null) {
          // The DAO receives this database instance. Construction happens at most once per
          // database object.
          _eventSnapshotMetaDao = new EventSnapshotMetaDao_Impl(this);
        }
        // Returning from inside the lock hands back the instance published by whichever thread won
        // the race.
        return _eventSnapshotMetaDao;
      }
    }
  }

  // Same lazy pattern for the offline_attendees DAO. A caller never gets null because the field is
  // set before the locked return.
  @Override
  public OfflineAttendeeDao attendeeDao() {
    if (_offlineAttendeeDao != null) {
      return _offlineAttendeeDao;
    } else {
      synchronized(this) {
        if(_offlineAttendeeDao == null) {
          _offlineAttendeeDao = new OfflineAttendeeDao_Impl(this);
        }
        return _offlineAttendeeDao;
      }
    }
  }

  // Lazy, lock-guarded creation of the revoked-token DAO. After the first call, later calls return
  // the cached instance without locking.
  @Override
  public RevokedTokenHashDao revokedTokenHashDao() {
    if (_revokedTokenHashDao != null) {
      return _revokedTokenHashDao;
    } else {
      synchronized(this) {
        if(_revokedTokenHashDao == null) {
          _revokedTokenHashDao = new RevokedTokenHashDao_Impl(this);
        }
        return _revokedTokenHashDao;
      }
    }
  }

  // Lazy, lock-guarded creation of the distribution-item DAO on first call, reused afterwards.
  @Override
  public DistributionItemDao distributionItemDao() {
    if (_distributionItemDao != null) {
      return _distributionItemDao;
    } else {
      synchronized(this) {
        if(_distributionItemDao == null) {
          _distributionItemDao = new DistributionItemDao_Impl(this);
        }
        return _distributionItemDao;
      }
    }
  }

  // Lazy creation of the attendee-distribution DAO. Its field is volatile for the same unlocked
  // fast path.
  @Override
  public AttendeeDistributionDao attendeeDistributionDao() {
    if (_attendeeDistributionDao != null) {
      return _attendeeDistributionDao;
    } else {
      synchronized(this) {
        if(_attendeeDistributionDao == null) {
          _attendeeDistributionDao = new AttendeeDistributionDao_Impl(this);
        }
        return _attendeeDistributionDao;
      }
    }
  }

  // Lazy creation of the registration-tier DAO, built once and cached in its volatile field.
  @Override
  public RegistrationTierDao registrationTierDao() {
    if (_registrationTierDao != null) {
      return _registrationTierDao;
    } else {
      synchronized(this) {
        if(_registrationTierDao == null) {
          _registrationTierDao = new RegistrationTierDao_Impl(this);
        }
        return _registrationTierDao;
      }
    }
  }

  // Lazy creation of the batch DAO. Concurrent first callers all receive the same instance.
  @Override
  public BatchDao batchDao() {
    if (_batchDao != null) {
      return _batchDao;
    } else {
      synchronized(this) {
        if(_batchDao == null) {
          _batchDao = new BatchDao_Impl(this);
        }
        return _batchDao;
      }
    }
  }

  // Lazy creation of the sync-queue DAO under the shared lock on this database.
  @Override
  public PendingSyncOperationDao pendingSyncOperationDao() {
    if (_pendingSyncOperationDao != null) {
      return _pendingSyncOperationDao;
    } else {
      synchronized(this) {
        if(_pendingSyncOperationDao == null) {
          _pendingSyncOperationDao = new PendingSyncOperationDao_Impl(this);
        }
        return _pendingSyncOperationDao;
      }
    }
  }

  // Lazy creation of the guest-registration cache DAO, cached after the first call.
  @Override
  public GuestRegistrationCacheDao guestRegistrationCacheDao() {
    if (_guestRegistrationCacheDao != null) {
      return _guestRegistrationCacheDao;
    } else {
      synchronized(this) {
        if(_guestRegistrationCacheDao == null) {
          _guestRegistrationCacheDao = new GuestRegistrationCacheDao_Impl(this);
        }
        return _guestRegistrationCacheDao;
      }
    }
  }

  // Lazy creation of the guest-pass cache DAO, following the same double-checked pattern.
  @Override
  public GuestPassCacheDao guestPassCacheDao() {
    if (_guestPassCacheDao != null) {
      return _guestPassCacheDao;
    } else {
      synchronized(this) {
        if(_guestPassCacheDao == null) {
          _guestPassCacheDao = new GuestPassCacheDao_Impl(this);
        }
        return _guestPassCacheDao;
      }
    }
  }

  // Lazy creation of the guest-schedule cache DAO, created at most once per database object.
  @Override
  public GuestScheduleCacheDao guestScheduleCacheDao() {
    if (_guestScheduleCacheDao != null) {
      return _guestScheduleCacheDao;
    } else {
      synchronized(this) {
        if(_guestScheduleCacheDao == null) {
          _guestScheduleCacheDao = new GuestScheduleCacheDao_Impl(this);
        }
        return _guestScheduleCacheDao;
      }
    }
  }

  // Lazy creation of the last DAO, for the guest-announcement cache, with the same once-only
  // construction under the lock on this database.
  @Override
  public GuestAnnouncementCacheDao guestAnnouncementCacheDao() {
    if (_guestAnnouncementCacheDao != null) {
      return _guestAnnouncementCacheDao;
    } else {
      synchronized(this) {
        if(_guestAnnouncementCacheDao == null) {
          _guestAnnouncementCacheDao = new GuestAnnouncementCacheDao_Impl(this);
        }
        return _guestAnnouncementCacheDao;
      }
    }
  }
}
