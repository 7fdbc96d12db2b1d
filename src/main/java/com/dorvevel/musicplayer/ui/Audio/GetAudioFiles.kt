/*
 * Reads every row of the external audio collection through the content resolver and turns each
 * into an AudioFile, keeping the query's order. HomeScreen calls it only after the read permission
 * is granted.
 */
package com.dorvevel.musicplayer.ui.Audio

import android.content.Context
import kotlin.io.use

fun getAudioFiles(context: Context): List<AudioFile> {
    val audioList = mutableListOf<AudioFile>()
    val collection = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
    val projection = arrayOf(
        android.provider.MediaStore.Audio.Media._ID,
        android.provider.MediaStore.Audio.Media.TITLE,
        android.provider.MediaStore.Audio.Media.ARTIST,
        android.provider.MediaStore.Audio.Media.DURATION
    )
    // With no selection, the query returns every row of the collection.
    val selection = null
    val selectionArgs = null
    // Newest files come first, and the list keeps this order.
    val sortOrder = "${android.provider.MediaStore.Audio.Media.DATE_ADDED} DESC"

    // A null cursor yields an empty list. use closes the cursor even if reading throws.
    context.contentResolver.query(collection, projection, selection, selectionArgs, sortOrder)?.use { cursor ->
        val idColumn = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media._ID)
        val titleColumn = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.TITLE)
        val artistColumn = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.ARTIST)
        val durationColumn = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.DURATION)
        // The cursor starts before the first row, so an empty result skips the loop and the list
        // stays empty.
        while (cursor.moveToNext()) {
            val id = cursor.getLong(idColumn)
            val title = cursor.getString(titleColumn)
            val artist = cursor.getString(artistColumn)
            val duration = cursor.getLong(durationColumn)
            // Builds the per-row content uri. play() compares these uris to find the track's
            // playlist index.
            val uri = android.content.ContentUris.withAppendedId(collection, id)
            // !! throws on a row whose title or artist is null, and that ends the whole call with
            // no list.
            audioList.add(AudioFile(id, title!!, artist!!, duration, uri))
        }
    }
    return audioList
}
