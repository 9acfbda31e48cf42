/*
 * One top tab entry: its route, label string resource, and selected and unselected icons.
 */
package com.example

import androidx.compose.ui.graphics.vector.ImageVector

internal data class TopTabItem(
    val route: String,
    val labelRes: Int,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
)
