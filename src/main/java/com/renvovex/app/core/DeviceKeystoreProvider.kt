/*
 * Keeps per-device settings in private SharedPreferences and protects the database passphrase and
 * the auth session with a single AES-GCM key held in the Android Keystore. Secret bytes pass
 * through encryptWithKeystore and are stored as Base64 strings. They come back through
 * decryptWithKeystore, which returns null on any failure, and each caller decides whether null
 * means absent or corrupt. The passphrase, UID, sequence and session methods are @Synchronized on
 * the instance, so their read-then-write steps do not interleave.
 */
package com.renvovex.app.core

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import kotlinx.serialization.json.Json

open class DeviceKeystoreProvider(context: Context) {
    private val appContext = context.applicationContext
    private val prefs: SharedPreferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val secureRandom = SecureRandom()
    /**
     * Stored session JSON with fields unknown to StoredAuthSession still decodes, and
     * explicitNulls = false leaves null properties out of the encoded JSON.
     */
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }

    /**
     * Synchronized so two concurrent first calls cannot each generate and store a different
     * passphrase.
     */
    @Synchronized
    fun getDatabasePassphrase(): ByteArray {
        val encoded = prefs.getString(KEY_ENCRYPTED_DB_PASSPHRASE, null)
        if (encoded != null) {
            val decrypted = decryptWithKeystore(encoded)
            // The length check matches the 32 bytes generated below. A value that decrypts but has
            // any other size is treated as corruption, the same as a failed decryption.
            if (decrypted == null || decrypted.size != 32) {
                throw KeystoreCorruptionException("Stored encrypted database key could not be decrypted by Android Keystore.")
            }
            return decrypted
        }

        val plaintext = ByteArray(32).also(secureRandom::nextBytes)
        val wrapped = encryptWithKeystore(plaintext)
        // The stored value is only the wrapped form. The plaintext is returned to the caller and
        // never written to prefs.
        prefs.edit().putString(KEY_ENCRYPTED_DB_PASSPHRASE, wrapped).apply()
        return plaintext
    }

    @Synchronized
    fun resetEncryptedDatabaseKey() {
        // Only the wrapped passphrase is removed, and the Keystore key stays. The next
        // getDatabasePassphrase call generates and stores a new random passphrase.
        prefs.edit().remove(KEY_ENCRYPTED_DB_PASSPHRASE).apply()
    }

    @Synchronized
    open fun getOrCreateDeviceUid(): String {
        val existing = prefs.getString(KEY_DEVICE_UID, null)
        // A blank stored value is treated as absent and replaced with a new generated UID.
        if (!existing.isNullOrBlank()) return existing
        val generated = "android-${UUID.randomUUID()}"
        prefs.edit().putString(KEY_DEVICE_UID, generated).apply()
        return generated
    }

    @Synchronized
    fun nextLocalSequence(): Long {
        // When nothing is stored yet the default is 0, so the first call returns 1, then 2, and so
        // on.
        val next = prefs.getLong(KEY_LOCAL_SEQUENCE, 0L) + 1L
        prefs.edit().putLong(KEY_LOCAL_SEQUENCE, next).apply()
        return next
    }

    /**
     * Renamed on the JVM because the localeCode property getter below would otherwise compile to
     * the same getLocaleCode() signature.
     */
    @JvmName("readLocaleCode")
    fun getLocaleCode(): String = prefs.getString(KEY_LOCALE, "bn") ?: "bn"
    val localeCode: String get() = getLocaleCode()

    fun setLocaleCode(locale: String) {
        // Any value other than "en" is saved as "bn", so "fr" or "EN" both become "bn".
        prefs.edit().putString(KEY_LOCALE, if (locale == "en") "en" else "bn").apply()
    }

    @JvmName("readLastTenantHost")
    fun getLastTenantHost(): String = prefs.getString(KEY_LAST_TENANT_HOST, DEFAULT_TENANT_HOST) ?: DEFAULT_TENANT_HOST
    val lastTenantHost: String get() = getLastTenantHost()

    fun setLastTenantHost(host: String) {
        prefs.edit().putString(KEY_LAST_TENANT_HOST, host.trim()).apply()
    }

    /**
     * Defaults to true when the user has never set a preference.
     */
    fun isPushOptedIn(): Boolean = prefs.getBoolean(KEY_PUSH_OPTED_IN, true)

    fun setPushOptedIn(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_PUSH_OPTED_IN, enabled).apply()
    }

    open fun getLastRegisteredPushToken(): String? = prefs.getString(KEY_LAST_PUSH_TOKEN, null)

    open fun setLastRegisteredPushToken(token: String?) {
        prefs.edit().apply {
            // A null token removes the key, so getLastRegisteredPushToken returns null again.
            if (token == null) remove(KEY_LAST_PUSH_TOKEN) else putString(KEY_LAST_PUSH_TOKEN, token)
        }.apply()
    }

    @Synchronized
    open fun saveSession(session: StoredAuthSession) {
        val encoded = encryptWithKeystore(
            json.encodeToString(StoredAuthSession.serializer(), session).toByteArray(Charsets.UTF_8)
        )
        // The session's tenant host is also written in plain form, so getLastTenantHost still
        // reflects it after clearSession.
        prefs.edit()
            .putString(KEY_ENCRYPTED_SESSION, encoded)
            .putString(KEY_LAST_TENANT_HOST, session.tenantHost)
            .apply()
    }

    @Synchronized
    open fun loadSession(): StoredAuthSession? {
        // No stored session and a value that fails to decrypt both give null.
        val encoded = prefs.getString(KEY_ENCRYPTED_SESSION, null) ?: return null
        val plain = decryptWithKeystore(encoded) ?: return null
        // JSON that does not match StoredAuthSession also gives null instead of throwing.
        return try {
            json.decodeFromString(StoredAuthSession.serializer(), String(plain, Charsets.UTF_8))
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Does nothing when no session loads. The nested loadSession and saveSession calls take the
     * same monitor, which Java monitors allow because they are reentrant.
     */
    @Synchronized
    open fun markDeviceRevoked() {
        // Blanks the first field, resets the flag, lists, QR key and selected event, and sets the last flag to mark revocation.
        loadSession()?.let { current ->
            saveSession(
                current.copy(
                    "",
                    current.component2(),
                    current.component3(),
                    current.component4(),
                    current.component5(),
                    current.component6(),
                    current.component7(),
                    current.component8(),
                    current.component9(),
                    current.component10(),
                    false,
                    emptyList(),
                    emptyList(),
                    null,
                    current.component15(),
                    null,
                    current.component17(),
                    true,
                )
            )
        }
    }

    @Synchronized
    open fun clearSession() {
        // Leaves the device UID, the database passphrase, the sequence counter and the last tenant
        // host in place.
        prefs.edit().remove(KEY_ENCRYPTED_SESSION).apply()
    }

    private fun getOrCreateAesKey(): SecretKey {
        // The Android Keystore must be loaded with null before keys can be looked up.
        val ks = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        (ks.getKey(KEY_ALIAS, null) as? SecretKey)?.let { return it }

        val kg = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
        kg.init(
            KeyGenParameterSpec.Builder(
                KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .setRandomizedEncryptionRequired(true)
                .build()
        )
        return kg.generateKey()
    }

    // Output layout: [iv length byte][iv][ciphertext], Base64-encoded.
    private fun encryptWithKeystore(plainBytes: ByteArray): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No IV is passed, so the Keystore generates a fresh random one for each call, as the
        // key's randomized-encryption setting requires. It is read back on the next line.
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateAesKey())
        val iv = cipher.iv
        val cipherText = cipher.doFinal(plainBytes)
        // With a 12-byte IV and a 16-byte tag, a 32-byte passphrase gives 48 bytes of ciphertext
        // and a blob of 1 + 12 + 48 = 61 bytes.
        val blob = ByteArray(1 + iv.size + cipherText.size)
        blob[0] = iv.size.toByte()
        System.arraycopy(iv, 0, blob, 1, iv.size)
        System.arraycopy(cipherText, 0, blob, 1 + iv.size, cipherText.size)
        return Base64.getEncoder().encodeToString(blob)
    }

    private fun decryptWithKeystore(encoded: String): ByteArray? {
        return try {
            val blob = Base64.getDecoder().decode(encoded)
            // Blobs shorter than 14 bytes are rejected before parsing.
            if (blob.size < 14) return null
            // Masks the signed byte to 0..255, so a stored byte of -4 reads as 252.
            val ivLength = blob[0].toInt() and 0xFF
            // Requires at least one ciphertext byte after the IV.
            if (ivLength <= 0 || blob.size <= ivLength + 1) return null
            val iv = blob.copyOfRange(1, 1 + ivLength)
            val cipherText = blob.copyOfRange(1 + ivLength, blob.size)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            // A 128-bit tag is checked, so altered ciphertext makes doFinal throw, and the catch
            // turns that into null.
            cipher.init(Cipher.DECRYPT_MODE, getOrCreateAesKey(), GCMParameterSpec(128, iv))
            cipher.doFinal(cipherText)
        } catch (_: Exception) {
            null
        }
    }

    companion object {
        private const val PREFS_NAME = "renvovex_secure_prefs"
        private const val KEY_ALIAS = "renvovex_sqlcipher_master_key_v1"
        private const val ANDROID_KEYSTORE = "AndroidKeyStore"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val KEY_ENCRYPTED_DB_PASSPHRASE = "enc_db_passphrase"
        private const val KEY_ENCRYPTED_SESSION = "enc_auth_session"
        private const val KEY_DEVICE_UID = "device_uid"
        private const val KEY_LOCAL_SEQUENCE = "local_sequence"
        private const val KEY_LOCALE = "preferred_locale"
        private const val KEY_LAST_TENANT_HOST = "last_tenant_host"
        private const val KEY_PUSH_OPTED_IN = "push_opted_in"
        private const val KEY_LAST_PUSH_TOKEN = "last_push_token"

        /**
         * Public so callers can compare against the value returned when no host has been stored.
         */
        const val DEFAULT_TENANT_HOST = "tenant.example"
    }
}
