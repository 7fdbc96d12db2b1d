/*
 * Hosts the whole UI in one Compose tree: a Scaffold whose bottom bar has one item per navItems
 * entry, with the selected route's screen in the body. Selection is one saved route value. A tap
 * on an item writes that value, and the body recomposes with the matching item's screen. The first
 * item is the start screen, so navItems must not be empty.
 */
package com.dorvevel.musicplayer

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.dorvevel.musicplayer.ui.Navigations.navItems

/**
 * The launcher activity: a bottom bar built from navItems, with the selected item's screen above it.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                // rememberSaveable keeps the chosen route across activity recreation, so the app
                // does not fall back to the first item.
                var route by rememberSaveable { mutableStateOf(navItems.first().route) }
                Scaffold(
                    bottomBar = {
                        NavigationBar {
                            navItems.forEach { item ->
                                NavigationBarItem(
                                    selected = item.route == route,
                                    onClick = { route = item.route },
                                    icon = { Icon(item.icon, contentDescription = null) },
                                    label = { Text(item.label) }
                                )
                            }
                        }
                    }
                ) { padding ->
                    Box(Modifier.padding(padding)) {
                        // first throws if no item has this route; route only ever holds values
                        // read from navItems, so a match exists.
                        navItems.first { it.route == route }.screen()
                    }
                }
            }
        }
    }
}
