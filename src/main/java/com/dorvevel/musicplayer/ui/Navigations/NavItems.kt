/*
 * Defines the fixed, ordered list of two navigation entries, "home" and "settings", each pairing
 * its icon, label and route with the screen composable it shows.
 */
package com.dorvevel.musicplayer.ui.Navigations

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings

val navItems = listOf(
    NavItem(
        icon = Icons.Default.Home,
        label = "Home",
        route = "home",
        screen = { HomeScreen() }
    ),
    NavItem(
        icon = Icons.Default.Settings,
        label = "Settings",
        route = "settings",
        screen = { SettingsScreen() }
    )
)
