/*
 * Refreshes the playback notification for a given audio item. It pairs the item with the player's
 * current play state and with play and pause broadcasts to NotificationActionReceiver. Posting
 * goes through MediaNotificationManager's fixed id, so this replaces whatever notification is
 * shown under that id.
 */
package com.dorvevel.musicplayer.ui.NotificationManager

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.dorvevel.musicplayer.ui.Audio.AudioFile
import com.dorvevel.musicplayer.ui.Audio.AudioPlayerManager

fun updateMusicNotification(
    context: Context,
    audio: AudioFile
) {
    // A new manager on each call also re-registers the channel before posting.
    val manager = MediaNotificationManager(context)

    val playIntent = PendingIntent.getBroadcast(
        context,
        0,
        Intent(context, NotificationActionReceiver::class.java).apply {
            action = "ACTION_PLAY"
        },
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    val pauseIntent = PendingIntent.getBroadcast(
        context,
        0,
        Intent(context, NotificationActionReceiver::class.java).apply {
            action = "ACTION_PAUSE"
        },
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    manager.showNotification(
        audio = audio,
        isPlaying = AudioPlayerManager.isPlaying,
        playIntent = playIntent,
        pauseIntent = pauseIntent
    )
}
