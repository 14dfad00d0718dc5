/*
 * Runs the walkie-talkie engine inside a foreground service of microphone type, so it keeps
 * running while the radio is on. The companion start() packs identity and channel into intent
 * extras and starts the service. onStartCommand first promotes the service to the foreground, then
 * hands identity and channel to WalkieTalkieEngine when an intent is present, and only then starts
 * the engine. onDestroy stops the engine, so stop() is the single way to shut it down.
 */
package com.renvovex.app.walkietalkie

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

/**
 * Keeps the walkie-talkie engine alive as a microphone foreground service while the radio is on.
 */
class WalkieTalkieForegroundService : Service() {

    /**
     * Binding is not offered, so the service runs only through start() and stop().
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // This comes first because a service launched with startForegroundService must call
        // startForeground soon, or the system stops the app.
        startForegroundWithNotification()
        // START_STICKY restarts can deliver a null intent; the engine then keeps whatever identity
        // and channel it already had.
        if (intent != null) {
            // Missing extras arrive as null and become empty strings through orEmpty.
            WalkieTalkieEngine.updateIdentity(
                tenantId = intent.getStringExtra(EXTRA_TENANT_ULID).orEmpty(),
                eventId = intent.getStringExtra(EXTRA_EVENT_ULID).orEmpty(),
                senderUid = intent.getStringExtra(EXTRA_SENDER_ULID).orEmpty(),
                senderName = intent.getStringExtra(EXTRA_SENDER_NAME).orEmpty(),
            )
            // A missing extra falls back to ALL's id 4, and an unknown id such as 7 also resolves
            // to ALL through fromId.
            WalkieTalkieEngine.selectChannel(
                WalkieTalkieChannel.fromId(intent.getIntExtra(EXTRA_CHANNEL_ID, WalkieTalkieChannel.ALL.id)),
            )
        }
        // Runs after updateIdentity and selectChannel, so the engine starts with the values just
        // set.
        WalkieTalkieEngine.startEngine(this)
        // Asks the system to recreate the service after it is killed, which re-enters this method.
        return START_STICKY
    }

    override fun onDestroy() {
        WalkieTalkieEngine.stopEngine()
        super.onDestroy()
    }

    private fun startForegroundWithNotification() {
        // Notification channels exist only from API 26; creating an existing id again leaves that
        // channel in place. IMPORTANCE_LOW shows it without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Walkie-Talkie", NotificationManager.IMPORTANCE_LOW),
            )
        }
        val notification =
            NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_btn_speak_now)
                .setContentTitle("Walkie-Talkie on")
                .setContentText("Listening on the event LAN")
                .setOngoing(true)
                .build()
        // The microphone service type is passed only from API 29; older versions get 0.
        ServiceCompat.startForeground(
            this,
            NOTIFICATION_ID,
            notification,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE else 0,
        )
    }

    companion object {
        /**
         * Each EXTRA key is written in start() and read back in onStartCommand, so both sides must
         * use the same constants.
         */
        private const val CHANNEL_ID = "renvovex_walkie_talkie"
        private const val NOTIFICATION_ID = 47270
        private const val EXTRA_TENANT_ULID = "tenant_ulid"
        private const val EXTRA_EVENT_ULID = "event_ulid"
        private const val EXTRA_SENDER_ULID = "sender_ulid"
        private const val EXTRA_SENDER_NAME = "sender_name"
        private const val EXTRA_CHANNEL_ID = "channel_id"

        fun start(
            context: Context,
            tenantUlid: String,
            eventUlid: String,
            senderUlid: String,
            senderName: String,
            channelId: Int,
        ) {
            val intent =
                Intent(context, WalkieTalkieForegroundService::class.java)
                    .putExtra(EXTRA_TENANT_ULID, tenantUlid)
                    .putExtra(EXTRA_EVENT_ULID, eventUlid)
                    .putExtra(EXTRA_SENDER_ULID, senderUlid)
                    .putExtra(EXTRA_SENDER_NAME, senderName)
                    .putExtra(EXTRA_CHANNEL_ID, channelId)
            // On API 26 and later this requires the startForeground call made in onStartCommand.
            ContextCompat.startForegroundService(context, intent)
        }

        fun stop(context: Context) {
            // Stopping the service triggers onDestroy, which stops the engine.
            context.stopService(Intent(context, WalkieTalkieForegroundService::class.java))
        }
    }
}
