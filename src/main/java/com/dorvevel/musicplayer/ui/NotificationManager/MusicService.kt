/*
 * Runs as an unbound foreground service whose notification reflects the player's current audio and
 * play state. Each start command reads the current audio from AudioPlayerManager and builds play
 * and pause broadcast intents aimed at NotificationActionReceiver. It then promotes the service
 * with that notification. If there is no current audio, it returns without going foreground.
 */
package com.dorvevel.musicplayer.ui.NotificationManager

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.dorvevel.musicplayer.ui.Audio.AudioPlayerManager

class MusicService : Service() {

    private lateinit var notificationManager: MediaNotificationManager

    override fun onCreate() {
        super.onCreate()
        notificationManager = MediaNotificationManager(this)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Get current audio from the player
        val currentAudio = AudioPlayerManager.getCurrentAudio() ?: return START_NOT_STICKY

        val playIntent = PendingIntent.getBroadcast(
            this,
            0,
            Intent(this, NotificationActionReceiver::class.java).apply {
                action = "ACTION_PLAY"
            },
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // This uses the same request code and receiver as playIntent but a different action, so
        // the two pending intents stay distinct and neither overwrites the other.
        val pauseIntent = PendingIntent.getBroadcast(
            this,
            0,
            Intent(this, NotificationActionReceiver::class.java).apply {
                action = "ACTION_PAUSE"
            },
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Build initial notification
        val notification = notificationManager.buildNotification(
            currentAudio,
            AudioPlayerManager.isPlaying,
            playIntent,
            pauseIntent
        )

        // The id matches MediaNotificationManager's, so updates posted later through that class
        // replace this foreground notification.
        startForeground(MediaNotificationManager.NOTIFICATION_ID, notification)

        // Asks the system to recreate the service if it is killed, which calls onStartCommand
        // again with a null intent that this method does not read.
        return START_STICKY
    }

    override fun onDestroy() {
        notificationManager.cancelNotification()
        super.onDestroy()
    }
}
