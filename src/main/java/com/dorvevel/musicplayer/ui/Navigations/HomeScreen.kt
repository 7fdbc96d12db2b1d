/*
 * Requests the audio read permission and the notification permission together when the screen
 * enters composition. On a granted read, it loads the library into local state and hands the same
 * list to AudioPlayerManager as its playlist. Each row shows title, artist and formatted duration;
 * the row whose uri is current also gets a NotificationButton and a Playing or Paused label. A tap
 * passes the row to AudioPlayerManager.play and then starts MusicService as a foreground service.
 */
package com.dorvevel.musicplayer.ui.Navigations

import android.Manifest
import android.content.Intent
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

import com.dorvevel.musicplayer.ui.Audio.AudioFile
import com.dorvevel.musicplayer.ui.Audio.AudioPlayerManager
import com.dorvevel.musicplayer.ui.Audio.formatDuration
import com.dorvevel.musicplayer.ui.Audio.getAudioFiles
import com.dorvevel.musicplayer.ui.NotificationManager.MusicService
import com.dorvevel.musicplayer.ui.NotificationManager.New.NotificationButton

/**
 * Lists the device's audio once the read permission is granted. POST_NOTIFICATIONS is asked in the
 * same request, since AudioPlayerManager posts nothing without it.
 */
@Composable
fun HomeScreen() {
    val context = LocalContext.current
    // From TIRAMISU on, audio reads need READ_MEDIA_AUDIO; older releases use
    // READ_EXTERNAL_STORAGE.
    val readPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        Manifest.permission.READ_MEDIA_AUDIO else Manifest.permission.READ_EXTERNAL_STORAGE
    // Plain remember, so the list is lost when HomeScreen leaves composition; the permission
    // request reloads it on return.
    var audioFiles by remember { mutableStateOf(emptyList<AudioFile>()) }
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { granted ->
        if (granted[readPermission] == true) {
            audioFiles = getAudioFiles(context)
            AudioPlayerManager.updatePlaylist(audioFiles)
        }
    }
    // Keyed on Unit, so the request runs once each time the screen enters composition, including
    // every return from Settings.
    LaunchedEffect(Unit) {
        launcher.launch(arrayOf(readPermission, Manifest.permission.POST_NOTIFICATIONS))
    }

    LazyColumn {
        items(audioFiles) { audio ->
            val isCurrent = AudioPlayerManager.currentAudioUri == audio.uri
            if (isCurrent) NotificationButton(audio, AudioPlayerManager.isPlaying)
            ListItem(
                headlineContent = { Text(audio.title) },
                supportingContent = { Text("${audio.artist} \u2022 ${formatDuration(audio.duration)}") },
                trailingContent = {
                    if (isCurrent) Text(if (AudioPlayerManager.isPlaying) "Playing" else "Paused")
                },
                modifier = Modifier.clickable {
                    // Tapping the current track pauses it and a further tap resumes it, as
                    // MainActivityTest checks; the service start follows every tap.
                    AudioPlayerManager.play(context, audio.uri, audio)
                    ContextCompat.startForegroundService(context, Intent(context, MusicService::class.java))
                }
            )
        }
    }
}
