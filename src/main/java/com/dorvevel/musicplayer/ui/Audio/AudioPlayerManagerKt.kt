@file:JvmName("AudioPlayerManagerKt")

package com.dorvevel.musicplayer.ui.Audio

/**
 * Takes milliseconds. For example, 125000 gives "02:05". Minutes are not capped, so 3725000 gives
 * "62:05".
 */
fun formatDuration(durationMs: Long) = String.format(
    "%02d:%02d",
    durationMs / 1000 / 60,
    durationMs / 1000 % 60
)
