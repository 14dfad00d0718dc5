/*
 * Supplies a push token for a device and prefers the Firebase Messaging token, which it reads
 * through reflection with no compile-time link to Firebase classes. fetchToken calls
 * tryReflectFcmToken first. If that lookup fails, times out or returns a short value, fetchToken
 * builds a local token from the tenant and device ids in the companion and flags it as not
 * FCM-registered.
 */
package com.renvovex.app.data

import com.renvovex.app.core.Ed25519OfflineVerifier
import java.lang.reflect.Proxy
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

class ReflectiveFcmPushTokenProvider : PushTokenProvider {

    override suspend fun fetchToken(deviceUid: String, tenantUlid: String): PushTokenFetchResult {
        val token = tryReflectFcmToken()
        // Tokens shorter than 16 characters count as invalid, so a 10-character value still falls
        // through to the local token.
        if (!token.isNullOrBlank() && token.length >= 16) {
            return PushTokenFetchResult(token = token, fcmRegistered = true)
        }

        return PushTokenFetchResult(
            token = buildFallbackDeviceToken(deviceUid, tenantUlid),
            fcmRegistered = false,
        )
    }

    // Looks up the FCM token through reflection; yields null on any failure or after the timeout.
    private suspend fun tryReflectFcmToken(): String? = withTimeoutOrNull(3_000L) {
        // runCatching catches any reflection error, such as ClassNotFoundException when Firebase
        // is not on the classpath, and getOrNull turns it into null.
        runCatching {
            val messagingClass = Class.forName("com.google.firebase.messaging.FirebaseMessaging")
            val getInstance = messagingClass.getMethod("getInstance")
            // getInstance is static, so it is invoked with a null receiver.
            val messaging = getInstance.invoke(null) ?: return@runCatching null

            val getToken = messagingClass.getMethod("getToken")
            val task = getToken.invoke(messaging) ?: return@runCatching null
            val taskClass = task.javaClass
            val onSuccessClass = Class.forName("com.google.android.gms.tasks.OnSuccessListener")
            val onFailureClass = Class.forName("com.google.android.gms.tasks.OnFailureListener")

            // Bridges the callback-based task to a coroutine. Whichever listener fires first
            // resumes it, and the isActive checks stop a second resume after completion or after
            // cancellation by the timeout.
            suspendCancellableCoroutine<String?> { cont ->
                val successListener = Proxy.newProxyInstance(
                    onSuccessClass.classLoader,
                    arrayOf(onSuccessClass),
                ) { _, method, args ->
                    if (method.name == "onSuccess" && cont.isActive) {
                        // The listener's first argument is the token, and toString hands a String
                        // back unchanged.
                        cont.resume(args?.firstOrNull()?.toString())
                    }
                    // The listener methods return void, so the proxy returns null.
                    null
                }

                val failureListener = Proxy.newProxyInstance(
                    onFailureClass.classLoader,
                    arrayOf(onFailureClass),
                ) { _, method, _ ->
                    if (method.name == "onFailure" && cont.isActive) {
                        // A failed token request yields null, which fetchToken replaces with the
                        // fallback token.
                        cont.resume(null)
                    }
                    null
                }

                val addSuccess = taskClass.getMethod("addOnSuccessListener", onSuccessClass)
                val addFailure = taskClass.getMethod("addOnFailureListener", onFailureClass)
                // Both listeners are attached inside the suspend block, so either callback can
                // resume the waiting coroutine.
                addSuccess.invoke(task, successListener)
                addFailure.invoke(task, failureListener)
            }
        }.getOrNull()
    }

    companion object {
        /**
         * The same tenant and device always give the same token, so repeated calls yield a stable
         * id for that pair.
         */
        fun buildFallbackDeviceToken(deviceUid: String, tenantUlid: String): String {
            val digest = Ed25519OfflineVerifier.sha256Hex("$tenantUlid|$deviceUid")
            // Keeps only letters, digits, underscore and hyphen and caps the result at 48
            // characters; for example "ab:12/cd" becomes "ab12cd".
            val cleanDevice = deviceUid.replace(Regex("[^A-Za-z0-9_-]"), "").take(48)
            // The token is "renvovex-local-", the first 24 hex characters of the digest, a hyphen,
            // then the cleaned device id.
            return "renvovex-local-${digest.take(24)}-$cleanDevice".take(512)
        }
    }
}
