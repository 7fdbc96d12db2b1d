/*
 * Bundles a navigation entry's icon, label and route string with the composable lambda that
 * renders it.
 */
package com.dorvevel.musicplayer.ui.Navigations

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

data class NavItem(
    val icon: ImageVector,
    val label: String,
    val route: String,
    val screen: @Composable () -> Unit
)
