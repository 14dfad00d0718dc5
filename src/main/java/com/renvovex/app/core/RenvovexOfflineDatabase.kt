/*
 * Defines the Room database that holds the volunteer app's offline tables and guest caches, and
 * builds one shared, SQLCipher-backed instance of it. Callers get it through getInstance, which
 * creates it on first use and returns the same object afterwards. Each table is then reached
 * through its DAO accessor. Opening the database loads the SQLCipher native library, takes the
 * passphrase from the supplied DeviceKeystoreProvider and hands it to the open-helper factory. A
 * version 1 file is upgraded in place by MIGRATION_1_2, while a file whose version is higher than
 * this schema is wiped and rebuilt.
 */
package com.renvovex.app.core

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import net.zetetic.database.sqlcipher.SupportOpenHelperFactory

/**
 * Offline database schema.
 * Encrypted at rest via SQLCipher with a device-bound passphrase.
 */
@Database(
    entities = [
        OfflineAttendeeEntity::class,
        BatchEntity::class,
        RegistrationTierEntity::class,
        AttendeeDistributionEntity::class,
        DistributionItemEntity::class,
        RevokedTokenHashEntity::class,
        PendingSyncOperationEntity::class,
        EventSnapshotMetaEntity::class,
        GuestPassCacheEntity::class,
        GuestRegistrationCacheEntity::class,
        GuestScheduleCacheEntity::class,
        GuestAnnouncementCacheEntity::class,
    ],
    version = 2,
    exportSchema = false,
)
/**
 * Room generates the implementation. When an entity's columns change, the version in the
 * annotation must be raised together with a new Migration, or opening an existing file fails.
 */
abstract class RenvovexOfflineDatabase : RoomDatabase() {
    abstract fun attendeeDao(): OfflineAttendeeDao
    abstract fun batchDao(): BatchDao
    abstract fun registrationTierDao(): RegistrationTierDao
    abstract fun attendeeDistributionDao(): AttendeeDistributionDao
    abstract fun distributionItemDao(): DistributionItemDao
    abstract fun revokedTokenHashDao(): RevokedTokenHashDao
    abstract fun pendingSyncOperationDao(): PendingSyncOperationDao
    abstract fun snapshotMetaDao(): EventSnapshotMetaDao
    abstract fun guestPassCacheDao(): GuestPassCacheDao
    abstract fun guestRegistrationCacheDao(): GuestRegistrationCacheDao
    abstract fun guestScheduleCacheDao(): GuestScheduleCacheDao
    abstract fun guestAnnouncementCacheDao(): GuestAnnouncementCacheDao

    companion object {
        private const val DB_NAME = "renvovex_volunteer_encrypted.db"

        /**
         * Volatile so that a thread reading a non-null value outside the lock sees the fully built
         * database written by another thread.
         */
        @Volatile private var INSTANCE: RenvovexOfflineDatabase? = null

        /**
         * Raw SQL for version 2's four guest tables and their indexes. Column names, types,
         * nullability, primary keys and index names must match the guest cache entities exactly,
         * because Room checks the migrated schema against them and rejects the database on any
         * difference.
         */
        val MIGRATION_1_2_STATEMENTS =
            listOf(
                "CREATE TABLE IF NOT EXISTS `guest_registrations` " +
                    "(`publicId` TEXT NOT NULL, `registrationNumber` TEXT NOT NULL, " +
                    "`eventUlid` TEXT NOT NULL, `eventTitleBn` TEXT NOT NULL, " +
                    "`eventTitleEn` TEXT NOT NULL, `registrationChannel` TEXT NOT NULL, " +
                    "`isProxy` INTEGER NOT NULL, `primaryFullName` TEXT NOT NULL, " +
                    "`contactPhoneNormalized` TEXT NOT NULL, `batchNameBn` TEXT, `batchNameEn` TEXT, " +
                    "`status` TEXT NOT NULL, `totalAmount` TEXT NOT NULL, `paidAmount` TEXT NOT NULL, " +
                    "`currency` TEXT NOT NULL, `registeredAtIso` TEXT NOT NULL, " +
                    "`attendeesJson` TEXT NOT NULL, `cachedAtEpochMs` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`publicId`))",
                "CREATE INDEX IF NOT EXISTS `index_guest_registrations_eventUlid` " +
                    "ON `guest_registrations` (`eventUlid`)",
                "CREATE INDEX IF NOT EXISTS `index_guest_registrations_registeredAtIso` " +
                    "ON `guest_registrations` (`registeredAtIso`)",
                "CREATE TABLE IF NOT EXISTS `guest_passes` (`passUlid` TEXT NOT NULL, " +
                    "`registrationUlid` TEXT NOT NULL, `registrationNumber` TEXT NOT NULL, " +
                    "`eventUlid` TEXT NOT NULL, `attendeeUid` TEXT NOT NULL, " +
                    "`attendeeName` TEXT NOT NULL, `attendeeType` TEXT NOT NULL, " +
                    "`tShirtSize` TEXT, `passCode` TEXT NOT NULL, `qrPayload` TEXT NOT NULL, " +
                    "`status` TEXT NOT NULL, `eventTitleBn` TEXT NOT NULL, `eventTitleEn` TEXT NOT NULL, " +
                    "`startsAt` TEXT, `receiptUrl` TEXT, `epassUrl` TEXT NOT NULL, " +
                    "`cachedAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`passUlid`))",
                "CREATE INDEX IF NOT EXISTS `index_guest_passes_registrationUlid` " +
                    "ON `guest_passes` (`registrationUlid`)",
                "CREATE INDEX IF NOT EXISTS `index_guest_passes_eventUlid` " +
                    "ON `guest_passes` (`eventUlid`)",
                "CREATE TABLE IF NOT EXISTS `guest_schedule_items` (`publicId` TEXT NOT NULL, " +
                    "`eventUlid` TEXT NOT NULL, `titleBn` TEXT NOT NULL, `titleEn` TEXT NOT NULL, " +
                    "`descriptionBn` TEXT, `descriptionEn` TEXT, `venueHall` TEXT, " +
                    "`speakerOrLead` TEXT, `startsAtIso` TEXT NOT NULL, `endsAtIso` TEXT, " +
                    "`sortOrder` INTEGER NOT NULL, `isPublished` INTEGER NOT NULL, " +
                    "`cachedAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`publicId`))",
                "CREATE INDEX IF NOT EXISTS `index_guest_schedule_items_eventUlid_sortOrder` " +
                    "ON `guest_schedule_items` (`eventUlid`, `sortOrder`)",
                "CREATE TABLE IF NOT EXISTS `guest_announcements` (`publicId` TEXT NOT NULL, " +
                    "`eventUlid` TEXT, `batchUlid` TEXT, `titleBn` TEXT NOT NULL, " +
                    "`titleEn` TEXT NOT NULL, `bodyBn` TEXT NOT NULL, `bodyEn` TEXT NOT NULL, " +
                    "`priority` TEXT NOT NULL, `isPinned` INTEGER NOT NULL, " +
                    "`isPublished` INTEGER NOT NULL, `publishedAtIso` TEXT, " +
                    "`authorName` TEXT, `cachedAtEpochMs` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`publicId`))",
                "CREATE INDEX IF NOT EXISTS `index_guest_announcements_isPinned_publishedAtIso` " +
                    "ON `guest_announcements` (`isPinned`, `publishedAtIso`)",
            )

        /**
         * Adds the guest cache tables introduced in version 2.
         */
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Runs the statements in list order, so each table exists before its indexes are
                // created. IF NOT EXISTS lets these statements run against a file that already has
                // some of the tables.
                MIGRATION_1_2_STATEMENTS.forEach { db.execSQL(it) }
            }
        }

        /**
         * Double-checked locking: the unsynchronized read keeps the common path lock-free, and the
         * second check inside the lock stops two threads that both saw null from building two
         * databases. The keystore provider is only used on that first build, and later calls
         * ignore it.
         */
        fun getInstance(
            context: Context,
            keystoreProvider: DeviceKeystoreProvider,
        ): RenvovexOfflineDatabase =
            INSTANCE ?: synchronized(this) {
                // The application context is kept instead of the caller's context, so the
                // long-lived singleton does not hold on to an activity.
                INSTANCE ?: buildDatabase(context.applicationContext, keystoreProvider).also {
                    INSTANCE = it
                }
            }

        private fun buildDatabase(
            context: Context,
            keystoreProvider: DeviceKeystoreProvider,
        ): RenvovexOfflineDatabase {
            // The native SQLCipher library must be loaded before the open-helper factory or any
            // encrypted connection is used.
            System.loadLibrary("sqlcipher")
            val passphrase = keystoreProvider.getDatabasePassphrase()
            val factory = SupportOpenHelperFactory(passphrase)

            // Only downgrades fall back to dropping and recreating all tables, which loses offline
            // data. An upgrade from a version with no registered migration still fails to open.
            return Room.databaseBuilder(
                context,
                RenvovexOfflineDatabase::class.java,
                DB_NAME,
            )
                .openHelperFactory(factory)
                .addMigrations(MIGRATION_1_2)
                .fallbackToDestructiveMigrationOnDowngrade()
                .build()
        }
    }
}
