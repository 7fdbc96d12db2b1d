/*
 * Drives the AudioPlayerManager singleton directly and through its notifications' action intents,
 * with FakeMediaStore tracks 1 to 3 as the playlist and POST_NOTIFICATIONS granted. Robolectric's
 * main looper runs the player's preparation and completion, so tests call idle or idleFor to let
 * them happen. Notifications are read back from the shadow NotificationManager under id 1, which
 * both notification paths and MusicService use. tearDown stops playback and empties the playlist
 * so no state leaks into the next test.
 */
package com.dorvevel.musicplayer

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dorvevel.musicplayer.ui.Audio.AudioPlayerManager
import com.dorvevel.musicplayer.ui.NotificationManager.MusicService
import com.dorvevel.musicplayer.ui.NotificationManager.New.AudioActionReceiver
import com.dorvevel.musicplayer.ui.NotificationManager.New.showMediaNotification
import com.dorvevel.musicplayer.ui.NotificationManager.updateMusicNotification
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.dorvevel.musicplayer.ui.Audio.formatDuration as playerFormat
import com.dorvevel.musicplayer.ui.NotificationManager.New.formatDuration as notificationFormat

/** The player and both notification paths, driven as the notifications' buttons drive them. */
@RunWith(AndroidJUnit4::class)
class PlaybackTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val tracks by lazy { (1L..3L).map { FakeMediaStore.track(app, it) } }
    private val notifications by lazy { shadowOf(app.getSystemService(NotificationManager::class.java)) }
    private val player = AudioPlayerManager

    @Before fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        player.updatePlaylist(tracks)
    }

    @After fun tearDown() {
        player.stop(app)
        player.updatePlaylist(emptyList())
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun current() = player.getCurrentAudio()
    /**
     * Null once no notification with id 1 is posted.
     */
    private fun posted() = notifications.getNotification(1)
    private fun Notification.actionTitles() = actions.map { it.title.toString() }
    private fun Notification.text(key: String) = extras.getCharSequence(key).toString()
    /**
     * Sends the action's PendingIntent and idles, so the broadcast reaches its receiver before the
     * test asserts.
     */
    private fun press(notification: Notification, action: Int) {
        notification.actions[action].actionIntent.send()
        idle()
    }

    @Test fun nextAndPreviousWrapAroundAndCompletionPlaysNext() {
        player.updatePlaylist(emptyList())
        // With an empty playlist, playNext leaves no current track.
        player.playNext(app)
        assertNull(current())
        player.updatePlaylist(tracks)
        // With no current track, playPrevious starts at index 0. From index 0 it wraps to index 2,
        // and playNext from 2 wraps back to 0.
        player.playPrevious(app)
        assertEquals(tracks[0], current())
        player.playPrevious(app)
        assertEquals(tracks[2], current())
        player.playNext(app)
        assertEquals(tracks[0], current())
        idle()
        assertTrue(player.isPlaying)
        // Advancing 125 001 ms passes the 125 000 ms track end, so completion moves on to
        // tracks[1].
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(125_001))
        assertEquals(tracks[1], current())
        assertEquals(tracks[1].uri, player.currentAudioUri)
    }

    @Test fun secondTapWhilePreparingStartsOnlyOnceReady() {
        player.play(app, tracks[0].uri, tracks[0])
        // A second play of the same track while it prepares does not start it early; playback
        // begins only when idle finishes preparing.
        player.play(app, tracks[0].uri, tracks[0])
        assertFalse(player.isPlaying)
        idle()
        assertTrue(player.isPlaying)
    }

    @Test fun stopClearsTheTrackAndItsNotification() {
        player.playNext(app)
        player.playNext(app)
        idle()
        player.stop(app)
        assertNull(current())
        assertNull(player.currentAudioUri)
        assertFalse(player.isPlaying)
        assertNull(posted())
        // After stop, playNext begins again at tracks[0], not after the stopped track.
        player.playNext(app)
        assertEquals(tracks[0], current())
    }

    @Test fun playbackNotificationFollowsThePlayState() {
        player.playNext(app)
        idle()
        val playing = posted()
        assertEquals("music_channel", playing.channelId)
        assertEquals("Title 1", playing.text(Notification.EXTRA_TITLE))
        assertEquals("Artist 1 \u2022 02:05", playing.text(Notification.EXTRA_TEXT))
        // Action order is previous, play or pause, next; the press indices below rely on it.
        assertEquals(listOf("Previous", "Pause", "Next"), playing.actionTitles())
        assertEquals(MainActivity::class.java.name, shadowOf(playing.contentIntent).savedIntent.component!!.className)
        player.pause(app)
        // Pausing reposts the notification with Play in the middle slot.
        assertEquals("Play", posted().actionTitles()[1])
    }

    @Test fun noPlaybackNotificationWithoutPermission() {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        player.playNext(app)
        idle()
        assertTrue(player.isPlaying)
        // Playback runs without the permission; only the notification is skipped.
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test fun playbackNotificationButtonsReachAudioActionReceiver() {
        player.playNext(app)
        idle()
        press(posted(), 1)
        assertFalse(player.isPlaying)
        press(posted(), 1)
        assertTrue(player.isPlaying)
        press(posted(), 2)
        assertEquals(tracks[1], current())
        press(posted(), 0)
        assertEquals(tracks[0], current())
        player.stop(app)
        // After stop, a toggle broadcast starts nothing.
        AudioActionReceiver().onReceive(app, Intent("ACTION_PLAY_PAUSE"))
        assertNull(current())
        assertFalse(player.isPlaying)
    }

    @Test fun musicServiceShowsOnePlayOrPauseButton() {
        player.playNext(app)
        idle()
        // The service goes foreground with id 1 and a single Pause action.
        val service = Robolectric.buildService(MusicService::class.java).create().startCommand(0, 1)
        val foreground = shadowOf(service.get())
        assertEquals(1, foreground.lastForegroundNotificationId)
        assertEquals(listOf("Pause"), foreground.lastForegroundNotification.actionTitles())
        press(foreground.lastForegroundNotification, 0)
        assertFalse(player.isPlaying)
        // A second start command rebuilds the notification for the paused state.
        service.startCommand(0, 2)
        assertEquals(listOf("Play"), foreground.lastForegroundNotification.actionTitles())
        press(foreground.lastForegroundNotification, 0)
        assertTrue(player.isPlaying)
        service.destroy()
        // destroy removes the id 1 notification.
        assertNull(posted())
    }

    @Test fun musicServiceWithoutATrackShowsNothing() {
        val service = Robolectric.buildService(MusicService::class.java).create().get()
        // With no current track, onStartCommand returns START_NOT_STICKY and never calls
        // startForeground.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1))
        assertNull(shadowOf(service).lastForegroundNotification)
    }

    @Test fun updateMusicNotificationShowsTheCurrentState() {
        updateMusicNotification(app, tracks[0])
        // With nothing playing, the single action reads Play.
        assertEquals(listOf("Play"), posted().actionTitles())
        assertEquals("music_channel", posted().channelId)
    }

    @Test fun showMediaNotificationPostsOnTheAudioChannel() {
        // This PendingIntent is checked only for being the same object as the posted action's
        // intent.
        val intent = android.app.PendingIntent.getBroadcast(app, 0, Intent("toggle"), android.app.PendingIntent.FLAG_IMMUTABLE)
        showMediaNotification(app, tracks[0], true, intent)
        val notification = posted()
        assertEquals("audio_channel", notification.channelId)
        assertEquals("Title 1", notification.text(Notification.EXTRA_TITLE))
        assertEquals("Artist 1 \u2022 02:05", notification.text(Notification.EXTRA_TEXT))
        // isPlaying true gives the one action the title Pause.
        assertEquals(listOf("Pause"), notification.actionTitles())
        assertEquals(intent, notification.actions[0].actionIntent)
    }

    @Test fun formatDurationTruncatesSecondsAndDoesNotCapMinutes() {
        // Both formatDuration functions are imported under aliases and must agree; 3 725 000 ms is
        // 3725 s, or 62 min 5 s, shown as 62:05 with no hour field.
        for (format in listOf(::playerFormat, ::notificationFormat)) {
            assertEquals("02:05", format(125_000))
            assertEquals("62:05", format(3_725_000))
        }
    }
}
