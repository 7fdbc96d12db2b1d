/*
 * Launches MainActivity from its launch intent with the FakeMediaStore library installed. It
 * checks navigation, the Home list, playback taps and a denied read permission through the Compose
 * tree. Permissions are granted before launch, so the activity-result contract answers at once
 * without a system request. The denied case grants nothing and answers the request by hand.
 * AudioPlayerManager is a singleton, so tearDown stops it and empties its playlist to keep tests
 * independent.
 */
package com.dorvevel.musicplayer

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dorvevel.musicplayer.ui.Audio.AudioPlayerManager
import com.dorvevel.musicplayer.ui.NotificationManager.MusicService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The app as it starts from the launcher: Home with the media library, and Settings. */
@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    /**
     * An empty rule, since ActivityScenario starts the activity and the rule only finds its
     * Compose content.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Lazy because track needs the application context; ids 2 then 1 give a newest-first library,
     * whose order Home must keep.
     */
    private val tracks by lazy { listOf(FakeMediaStore.track(app, 2), FakeMediaStore.track(app, 1)) }

    @Before fun setUp() = FakeMediaStore.install(tracks)

    @After fun tearDown() {
        AudioPlayerManager.stop(app)
        AudioPlayerManager.updatePlaylist(emptyList())
        // Idling the main looper runs work that stop posted, before the next test starts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun launch(vararg granted: String): ActivityScenario<MainActivity> {
        shadowOf(app).grantPermissions(*granted)
        return ActivityScenario.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    private fun launchGranted() = launch(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS)

    @Test fun startsOnHomeAndOpensSettings() {
        launchGranted()
        println(compose.onRoot().printToString())
        compose.onNodeWithText("Home").assertExists()
        // Before the click, the only Settings text is the bar label; after it, the screen's
        // headline adds a second and Home's rows are gone.
        compose.onAllNodesWithText("Settings").assertCountEquals(1)
        compose.onNodeWithText("Settings").performClick()
        compose.onAllNodesWithText("Settings").assertCountEquals(2)
        compose.onNodeWithText("Title 1").assertDoesNotExist()
    }

    @Test fun homeListsTheLibraryNewestFirst() {
        launchGranted()
        compose.onNodeWithText("Title 2").assertExists()
        // Track 1 lasts 125 000 ms, which formats as 02:05.
        compose.onNodeWithText("Artist 1 \u2022 02:05").assertExists()
        assertEquals(tracks, AudioPlayerManager.playlist)
        // date_added is DATE_ADDED's column name, so this checks the query's sort clause.
        assertEquals("date_added DESC", FakeMediaStore.sortOrder)
    }

    @Test fun tapPlaysThenPausesThenResumes() {
        launchGranted()
        compose.onNodeWithText("Title 1").performClick()
        compose.onNodeWithText("Playing").assertExists()
        assertEquals(tracks[1].uri, AudioPlayerManager.currentAudioUri)
        // Checks that the tap asked for MusicService to start.
        assertEquals(MusicService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // A second tap on the current row pauses, and a third resumes.
        compose.onNodeWithText("Title 1").performClick()
        compose.onNodeWithText("Paused").assertExists()
        assertFalse(AudioPlayerManager.isPlaying)
        compose.onNodeWithText("Title 1").performClick()
        compose.onNodeWithText("Playing").assertExists()
        assertTrue(AudioPlayerManager.isPlaying)
    }

    @Test fun deniedPermissionLeavesTheListEmpty() {
        // launch() grants nothing, so the contract issues a real request, answered here with every
        // permission denied.
        launch().onActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            val denied = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
        }
        compose.onNodeWithText("Title 1").assertDoesNotExist()
        assertTrue(AudioPlayerManager.playlist.isEmpty())
    }
}
