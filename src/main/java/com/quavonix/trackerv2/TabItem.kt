/*
 * Defines the app's tabs, each pairing a title, an icon and a composable screen that draws from a
 * given MainViewModel.
 */
package com.quavonix.trackerv2

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Send
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import com.quavonix.trackerv2.screens.FriendsScreen
import com.quavonix.trackerv2.screens.RequestScreen
import com.quavonix.trackerv2.viewmodel.MainViewModel

/**
 * Being sealed, TabItem has only the two subclasses below. Each screen lambda captures the view
 * model passed in, so tabs given the same instance share its state.
 */
sealed class TabItem(var title: String, var screen: @Composable () -> Unit, var icon: ImageVector) {
    data class Contacts(val mainViewModel: MainViewModel): TabItem(
        title = "Friends",
        screen = { FriendsScreen(mainViewModel) },
        icon = Icons.Filled.Person
    )
    data class Request(val mainViewModel: MainViewModel): TabItem(
        title = "Request",
        screen = { RequestScreen(mainViewModel) },
        icon = Icons.Default.Send
    )
}
