/*
 * Turns the notification button's broadcast into a resume or a pause of the shared
 * AudioPlayerManager.
 */
package com.dorvevel.musicplayer.ui.NotificationManager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.dorvevel.musicplayer.ui.Audio.AudioPlayerManager

/**
 * Handles the single Play or Pause button of MediaNotificationManager's notification.
 */
class NotificationActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Actions are plain strings that must equal those set on the notification's intents; any
        // other action, or none, is ignored.
        when (intent.action) {
            "ACTION_PLAY" -> AudioPlayerManager.resume(context)
            "ACTION_PAUSE" -> AudioPlayerManager.pause(context)
        }
    }
}
