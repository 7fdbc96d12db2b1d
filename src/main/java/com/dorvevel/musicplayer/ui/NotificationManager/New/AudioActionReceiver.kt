/*
 * Handles notification button broadcasts by mapping each action string to one AudioPlayerManager
 * call: toggle play or pause, skip to the next track, or go to the previous one. It ignores
 * unknown actions and null arguments.
 */
package com.dorvevel.musicplayer.ui.NotificationManager.New

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.dorvevel.musicplayer.ui.Audio.AudioPlayerManager

class AudioActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) return

        when (intent.action) {
            "ACTION_PLAY_PAUSE" -> {
                if (AudioPlayerManager.isPlaying)
                    AudioPlayerManager.pause(context)
                else{
                    // Resuming needs both the current audio and its uri; if either is missing, the
                    // broadcast is dropped and playback does not start.
                    val audio = AudioPlayerManager.getCurrentAudio() ?: return
                    val uri = AudioPlayerManager.currentAudioUri ?: return
                    AudioPlayerManager.play(context,uri, audio = audio)
                }
            }
            "ACTION_NEXT" -> {
                AudioPlayerManager.playNext(context = context)
            }
            "ACTION_PREV" -> {
                AudioPlayerManager.playPrevious(context = context)
            }
        }
    }
}
