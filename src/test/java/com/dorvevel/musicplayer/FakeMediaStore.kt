/*
 * Serves the MediaStore authority in Robolectric, so getAudioFiles queries it. track builds a
 * library entry and registers its uri with ShadowMediaPlayer; install stores the list and
 * registers the provider. The list lives in the companion, so every instance and test shares it,
 * and it must be installed before the activity queries.
 */
package com.dorvevel.musicplayer

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import com.dorvevel.musicplayer.ui.Audio.AudioFile
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The device's media library in tests: answers every query with [tracks], whatever the sort. */
class FakeMediaStore : ContentProvider() {
    companion object {
        var tracks = emptyList<AudioFile>()
        var sortOrder: String? = null

        /** A track whose uri MediaPlayer can open; 125 s long. */
        fun track(context: Context, id: Long): AudioFile {
            val uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)
            // MediaInfo(125_000, 0) means 125 000 ms of media with no preparation delay, so the
            // player can prepare this uri.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), ShadowMediaPlayer.MediaInfo(125_000, 0))
            return AudioFile(id, "Title $id", "Artist $id", 125_000, uri)
        }

        fun install(list: List<AudioFile>) {
            tracks = list
            // Registering under MediaStore.AUTHORITY routes the resolver's EXTERNAL_CONTENT_URI
            // queries here.
            Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        }
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?) =
        MatrixCursor(projection).apply {
            FakeMediaStore.sortOrder = sortOrder
            // Values go in getAudioFiles' projection order: id, title, artist, duration. Rows keep
            // list order whatever the sortOrder, which is only recorded.
            tracks.forEach { addRow(arrayOf(it.id, it.title, it.artist, it.duration)) }
        }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
