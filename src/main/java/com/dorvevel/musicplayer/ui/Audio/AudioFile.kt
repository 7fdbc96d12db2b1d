package com.dorvevel.musicplayer.ui.Audio

import android.net.Uri

/**
 * One track of the device's media library. duration is in milliseconds.
 */
data class AudioFile(
    val id: Long,
    val title: String,
    val artist: String,
    val duration: Long,
    val uri: Uri
)
