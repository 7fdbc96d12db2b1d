/*
 * Draws only a full-size Settings headline with 16 dp padding, so with the bottom bar's label two
 * texts read Settings while it shows.
 */
package com.dorvevel.musicplayer.ui.Navigations

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun SettingsScreen() {
    Text(
        text = "Settings",
        style = MaterialTheme.typography.headlineSmall,
        modifier = Modifier.fillMaxSize().padding(16.dp)
    )
}
