/*
 * Builds and posts a media-style audio notification from a plain function, and provides a helper
 * that formats milliseconds as minutes and seconds. Each call registers its own channel first. It
 * then posts a notification with the title, the artist and the duration, plus a single
 * play-or-pause action that fires the one pending intent the caller supplies.
 */
package com.dorvevel.musicplayer.ui.NotificationManager.New

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.media.app.NotificationCompat.MediaStyle

import com.dorvevel.musicplayer.ui.Audio.AudioFile
import com.dorvevel.musicplayer.ui.NotificationManager.MediaNotificationManager

fun showMediaNotification(
    context: Context,
    audio: AudioFile,
    isPlaying: Boolean,
    playPausePendingIntent: PendingIntent
) {
    val CHANNEL_ID = "audio_channel"
    val channel = NotificationChannel(
        CHANNEL_ID,
        "Audio Player",
        NotificationManager.IMPORTANCE_LOW
    ).apply {
        description = "Audio playback notifications"
    }

    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    notificationManager.createNotificationChannel(channel)
    val notification = NotificationCompat.Builder(context, CHANNEL_ID)
        .setSmallIcon(android.R.drawable.ic_media_play)
        .setContentTitle(audio.title)
        .setContentText("${audio.artist} \u2022 ${formatDuration(audio.duration)}")
        .setPriority(NotificationCompat.PRIORITY_LOW)
        .setOngoing(isPlaying)
        .addAction(
            if (isPlaying) android.R.drawable.ic_media_pause
            else android.R.drawable.ic_media_play,
            if (isPlaying) "Pause" else "Play",
            playPausePendingIntent
        )
        .setStyle(
            MediaStyle()
                .setShowActionsInCompactView(0)
        )
        .build()

    // Uses MediaNotificationManager's id, so the two replace each other.
    NotificationManagerCompat.from(context)
        .notify(MediaNotificationManager.NOTIFICATION_ID, notification)
}

fun formatDuration(durationMs: Long): String {
    // Integer division drops leftover milliseconds: 125500 ms gives 125 s, shown as 02:05. Minutes
    // are not capped at an hour, so 3725000 ms shows as 62:05.
    val sec = durationMs / 1000
    return "%02d:%02d".format(sec / 60, sec % 60)
}
