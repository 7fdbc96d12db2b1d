/*
 * Plays one audio track at a time through a single shared MediaPlayer and mirrors its state in a
 * system media notification. play is the entry point: a new URI replaces the player and prepares
 * it asynchronously, while the URI already loaded toggles between pause and resume. playNext and
 * playPrevious step through the playlist by currentIndex and go back through play, and the
 * completion listener calls playNext, so tracks advance on their own. currentAudioUri and
 * isPlaying are Compose state for the UI, and pause, resume and the prepared listener call
 * showNotification to redraw the notification from currentAudio and isPlaying.
 */
package com.dorvevel.musicplayer.ui.Audio

import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.dorvevel.musicplayer.ui.NotificationManager.MediaNotificationManager
import com.dorvevel.musicplayer.ui.NotificationManager.New.AudioActionReceiver

object AudioPlayerManager {
    private var mediaPlayer: MediaPlayer? = null
    private var isPrepared = false
    /**
     * Composables that read this recompose when a new track is chosen; it is set as soon as
     * preparation starts, not when sound begins.
     */
    var currentAudioUri: Uri? by mutableStateOf(null)
    var isPlaying: Boolean by mutableStateOf(false)
        private set

    var playlist: List<AudioFile> = emptyList()
        private set
    /**
     * -1 means no track is chosen; stop resets it to -1, and playNext and playPrevious then start
     * at index 0.
     */
    private var currentIndex: Int = -1

    /**
     * Only replaces the list; currentIndex keeps its number, so it now points at the same position
     * in the new list.
     */
    fun updatePlaylist(list: List<AudioFile>) {
        playlist = list

    }
    fun play(context: Context, uri: Uri, audio: AudioFile) {
        currentAudio = audio

        // A URI that is not in playlist gives index 0, so for a track played from outside the
        // list, playNext goes on to index 1.
        currentIndex = playlist.indexOfFirst { it.uri == uri }.takeIf { it != -1 } ?: 0

        when {
            // While a new player is still preparing, isPlaying and isPrepared are both false, so a
            // repeat call for that URI lands in resume and does nothing.
            currentAudioUri == uri -> {
                if (isPlaying) {
                    pause(context)
                } else {
                    resume(context)
                }

            }
            else -> {
                // Releasing first keeps a single player alive; isPrepared is cleared so resume
                // ignores the new player until its prepared listener runs.
                mediaPlayer?.release()
                isPrepared = false
                mediaPlayer = MediaPlayer().apply {
                    // --- Задаем OnCompletionListener ДО вызова prepare() ---
                    setOnCompletionListener {
                        // Cleared before playNext, so with a one-track playlist playNext lands on
                        // the same URI, play takes the toggle branch, and resume calls start()
                        // again on the finished player.
                        AudioPlayerManager.isPlaying = false
                        // Когда текущий трек заканчивается, вызываем playNext() в главном потоке.
                        Handler(Looper.getMainLooper()).post {
                            playNext(context)
                        }
                    }

                    setDataSource(context, uri)
                    setOnPreparedListener { mp ->
                        isPrepared = true
                        // Playback starts only here, once the asynchronous prepare finishes, and
                        // the notification first appears at this point.
                        mp.start()
                        AudioPlayerManager.isPlaying = true
                        showNotification(context)
                    }
                    prepareAsync() // Используем prepareAsync() для фоновой подготовки
                }
                currentAudioUri = uri
            }
        }
    }

    private var currentAudio: AudioFile? = null // Это будет использоваться для уведомления
    fun getCurrentAudio(): AudioFile? = currentAudio
    fun setCurrentAudio(audio: AudioFile?) { currentAudio = audio }

    /**
     * With no player, the call still marks playback as paused and redraws the notification.
     */
    fun pause(context: Context) {
        mediaPlayer?.pause()
        isPlaying = false
        showNotification(context) // Обновляем уведомление
    }

    fun resume(context: Context) {
        // With no player (before the first play or after stop), or one still preparing, resume does
        // nothing and isPlaying keeps its value.
        mediaPlayer?.takeIf { isPrepared }?.apply {
            start()
            AudioPlayerManager.isPlaying = true
            showNotification(context) // Обновляем уведомление
        }
    }

    fun stop(context: Context) {
        // isPrepared is left as it is, but with mediaPlayer null, resume does nothing until play
        // builds a new player.
        mediaPlayer?.release()
        mediaPlayer = null
        currentAudioUri = null
        currentAudio = null
        currentIndex = -1
        isPlaying = false
        hideNotification(context) // Скрываем уведомление при полной остановке
    }

    fun playNext(context: Context) {
        if (playlist.isEmpty()) return

        if (currentIndex == -1) {
            currentIndex = 0
        } else {
            // Wraps around: with 3 tracks, index 2 goes to 0.
            currentIndex = (currentIndex + 1) % playlist.size
        }
        val nextAudio = playlist[currentIndex]
        play(context, nextAudio.uri, nextAudio)
    }

    fun playPrevious(context: Context) {
        if (playlist.isEmpty()) return

        if (currentIndex == -1) {
            currentIndex = 0
        } else {
            // Wraps backwards: with 3 tracks, index 0 goes to 2.
            currentIndex = if (currentIndex - 1 < 0) playlist.size - 1 else currentIndex - 1
        }
        val previousAudio = playlist[currentIndex]
        play(context, previousAudio.uri, previousAudio)
    }

    fun showNotification(context: Context) {
        // Nothing is shown until a track has been set, and on Android 13 and later nothing is
        // shown without the notification permission.
        val audio = currentAudio ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            return
        }

        // Intent для открытия вашей Activity при клике на уведомление
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        launchIntent?.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        val contentPendingIntent = PendingIntent.getActivity(context, 0, launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // Intent для Play/Pause (используем AudioActionReceiver)
        val playPauseActionIntent = Intent(context, AudioActionReceiver::class.java).apply {
            // Each button intent has its own action string and request code, so
            // FLAG_UPDATE_CURRENT keeps three separate broadcasts instead of overwriting one.
            action = "ACTION_PLAY_PAUSE"
        }
        val playPausePendingIntent = PendingIntent.getBroadcast(context, 0, playPauseActionIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // Intent для Next (используем AudioActionReceiver)
        val nextActionIntent = Intent(context, AudioActionReceiver::class.java).apply {
            action = "ACTION_NEXT"
        }
        val nextPendingIntent = PendingIntent.getBroadcast(context, 1, nextActionIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // Intent для Previous (используем AudioActionReceiver)
        val prevActionIntent = Intent(context, AudioActionReceiver::class.java).apply {
            action = "ACTION_PREV"
        }
        val prevPendingIntent = PendingIntent.getBroadcast(context, 2, prevActionIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)


        val channelId = "music_channel"
        // Low importance keeps the channel silent; creating a channel whose id already exists
        // leaves that channel in place, so this can repeat on every call.
        val channel = NotificationChannel(channelId, "Audio Player", android.app.NotificationManager.IMPORTANCE_LOW)
        val manager = ContextCompat.getSystemService(context, android.app.NotificationManager::class.java)
        manager?.createNotificationChannel(channel)

        // setOngoing(isPlaying) lets the user dismiss the notification only while paused; the
        // compact-view indices 0, 1 and 2 refer to the actions in the order they are added:
        // previous, play/pause, next.
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(audio.title)
            .setContentText("${audio.artist} \u2022 ${formatDuration(audio.duration)}")
            .setContentIntent(contentPendingIntent) // Intent для открытия Activity
            .setOnlyAlertOnce(true)
            .setOngoing(isPlaying)
            .setStyle(androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0, 1, 2)) // Показываем 3 кнопки в компактном режиме
            .addAction(
                NotificationCompat.Action(android.R.drawable.ic_media_previous, "Previous", prevPendingIntent)
            )
            .addAction(
                NotificationCompat.Action(
                    if (isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play,
                    if (isPlaying) "Pause" else "Play",
                    playPausePendingIntent
                )
            )
            .addAction(
                NotificationCompat.Action(android.R.drawable.ic_media_next, "Next", nextPendingIntent)
            )

        val notificationManager = ContextCompat.getSystemService(context, android.app.NotificationManager::class.java)
        // The id is shared with hideNotification, and every call replaces the same notification.
        notificationManager?.notify(MediaNotificationManager.NOTIFICATION_ID, builder.build())
    }

    private fun hideNotification(context: Context) {
        val notificationManager = ContextCompat.getSystemService(context, android.app.NotificationManager::class.java)
        notificationManager?.cancel(MediaNotificationManager.NOTIFICATION_ID)
    }
}

/**
 * Whole minutes and leftover seconds, truncated: 185,000 ms gives "03:05"; minutes are not capped
 * at 59, so 3,725,000 ms gives "62:05".
 */
fun formatDuration(durationMs: Long) = String.format(
    "%02d:%02d",
    durationMs / 1000 / 60,
    durationMs / 1000 % 60
)
