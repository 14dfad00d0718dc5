// Stand-in for SQLCipher's net.zetetic.database.sqlcipher.SupportOpenHelperFactory (sqlcipher-android).
// SQLCipher's native library cannot load on this host, so this factory hands every open on to
// androidx.sqlite's framework helper: the database file is NOT encrypted here. The passphrase is
// still taken from DeviceKeystoreProvider as on a device; it is accepted and not used.
package net.zetetic.database.sqlcipher

import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

class SupportOpenHelperFactory(@Suppress("UNUSED_PARAMETER") password: ByteArray) : SupportSQLiteOpenHelper.Factory {
    private val delegate = FrameworkSQLiteOpenHelperFactory()

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper =
        delegate.create(configuration)
}
