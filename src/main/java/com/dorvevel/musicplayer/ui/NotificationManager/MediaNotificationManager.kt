/*
 * Builds and posts one ongoing media-style notification that shows an audio item's title and
 * artist and has a single play or pause button. Creating an instance registers the low-importance
 * channel first, so every notification built afterwards has a channel to post to.
 * buildNotification only returns the notification, so a caller can hand it to startForeground.
 * showNotification posts it and cancelNotification removes it. Both use the same fixed id, so each
 * post replaces the last one.
 */
package com.dorvevel.musicplayer.ui.NotificationManager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.media.app.NotificationCompat.MediaStyle

import com.dorvevel.musicplayer.ui.Audio.AudioFile

class MediaNotificationManager(private val context: Context) {

    /**
     * The non-null assertion throws during construction if the system service lookup returns null.
     */
    private val notificationManager = ContextCompat.getSystemService(context, NotificationManager::class.java)!!

    companion object {
        const val CHANNEL_ID = "music_channel"
        /**
         * MusicService and showMediaNotification also post under this id, so all of them update or
         * replace one shared notification.
         */
        const val NOTIFICATION_ID = 1
    }

    init {
        createNotificationChannel()
    }

    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Music Playback",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Music playback controls"
        }
        notificationManager.createNotificationChannel(channel)
    }

    fun buildNotification(
        audio: AudioFile,
        isPlaying: Boolean,
        playIntent: PendingIntent,
        pauseIntent: PendingIntent
    ): android.app.Notification {
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(audio.title)
            .setContentText(audio.artist)
            .setSmallIcon(android.R.drawable.ic_menu_help)
            .setOnlyAlertOnce(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOngoing(true)
            .setStyle(
                MediaStyle()
                    .setShowActionsInCompactView(0)
            )

        // Exactly one action is added, so compact-view index 0 always refers to it: pause while
        // playing, play otherwise.
        if (isPlaying) {
            builder.addAction(
                NotificationCompat.Action(
                    android.R.drawable.ic_media_pause,
                    "Pause",
                    pauseIntent
                )
            )
        } else {
            builder.addAction(
                NotificationCompat.Action(
                    android.R.drawable.ic_media_play,
                    "Play",
                    playIntent
                )
            )
        }

        return builder.build()


    }

    fun showNotification(
        audio: AudioFile,
        isPlaying: Boolean,
        playIntent: PendingIntent,
        pauseIntent: PendingIntent
    ) {
        val notification = buildNotification(audio, isPlaying, playIntent, pauseIntent)
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    fun cancelNotification() {
        notificationManager.cancel(NOTIFICATION_ID)
    }
}
