/*
 * A composable that draws nothing and asks AudioPlayerManager to show its notification on first
 * composition, and again each time isPlaying changes.
 */
package com.dorvevel.musicplayer.ui.NotificationManager.New

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext

import com.dorvevel.musicplayer.ui.Audio.AudioFile
import com.dorvevel.musicplayer.ui.Audio.AudioPlayerManager

@Composable
fun NotificationButton(
    audio: AudioFile,
    isPlaying: Boolean
) {
    val context = LocalContext.current
    LaunchedEffect(isPlaying) {
        AudioPlayerManager.showNotification(context)
    }

}
