/*
 * Hosts the app's navigation: a NavHost inside a SharedTransitionLayout maps six string routes to
 * screens, and always starts at "intro". Screens move between routes by calling navigate on the
 * one controller made here. The MainViewModel created here is passed to every screen that takes
 * one, so they all share its state. The intro and privacy screens also get their route's
 * AnimatedContentScope (this@composable), for animations within the shared transition layout.
 */
package com.quavonix.trackerv2

import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.quavonix.trackerv2.screens.AuthScreen
import com.quavonix.trackerv2.screens.InstructionScreen
import com.quavonix.trackerv2.screens.IntroScreen
import com.quavonix.trackerv2.screens.MainScreen
import com.quavonix.trackerv2.screens.PrivacySettingsScreen
import com.quavonix.trackerv2.screens.WebViewScreen
import com.quavonix.trackerv2.viewmodel.MainViewModel

@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun AddFriendApp() {
    // viewModel() is called outside the NavHost, so it uses the activity as its store owner. That
    // gives every route the same instance, and the instance outlives recomposition.
    val mainViewModel: MainViewModel = viewModel()
    val navController = rememberNavController()
    SharedTransitionLayout {
        NavHost(navController = navController, startDestination = "intro") {
            composable("intro") {
                IntroScreen(navController, mainViewModel, this@composable)
            }
            composable("privacy_policy") {
                PrivacySettingsScreen(navController, mainViewModel, this@composable)
            }
            composable("web_view") {
                WebViewScreen(mainViewModel)
            }
            composable("instruction") {
                InstructionScreen(navController)
            }
            composable("auth") {
                AuthScreen(navController, mainViewModel)
            }
            composable("main") {
                MainScreen(navController, mainViewModel)
            }
        }
    }
}
