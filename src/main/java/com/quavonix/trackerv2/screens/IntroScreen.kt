/*
 * Shows a splash screen with the app name, a percentage counter and a logo, then leaves it once
 * both App.hasAF and App.hasFB are true. The counter animates from 0 toward 97 over four seconds
 * and shows 100 as soon as both flags are true. The next route comes from MainViewModel: a
 * fetchData result longer than 14 characters opens "web_view", otherwise fetchAccountStatus
 * chooses between "privacy_policy" and "main". The text and logo carry the shared-element keys
 * "app_name" and "logo" for the screen change.
 */
package com.quavonix.trackerv2.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.livedata.observeAsState
import androidx.navigation.NavController
import com.quavonix.trackerv2.App
import com.quavonix.trackerv2.R
import com.quavonix.trackerv2.viewmodel.MainViewModel

@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun SharedTransitionScope.IntroScreen(
    navController: NavController,
    mainViewModel: MainViewModel,
    animatedVisibilityScope: AnimatedVisibilityScope,
) {
    val context = LocalContext.current
    val hasAF by App.hasAF.observeAsState()
    val hasFB by App.hasFB.observeAsState()
    // Remembered target for the counter, starting at 0, so the value survives recomposition.
    val status = remember { mutableIntStateOf(0) }
    val progress by animateIntAsState(
        targetValue = status.intValue,
        animationSpec = tween(durationMillis = 4000, easing = FastOutSlowInEasing),
        label = "progress"
    )

    LaunchedEffect(Unit) {
        // Runs once on first composition; raising the target to 97 makes progress climb 0..97, so
        // the counter never reaches 100 by animation alone.
        status.intValue = 97
    }

    // Keyed on both flags, so it runs again whenever either LiveData value changes; before a first
    // emission they are null and fail the == true checks.
    LaunchedEffect(hasAF, hasFB) {
        if (hasAF == true && hasFB == true) {
            // A 15-character result goes to web_view; a 14-character one falls through to the
            // account check.
            if (mainViewModel.fetchData(context).length > 14) {
                navController.navigate("web_view") {
                    // popUpTo(0) clears the back stack so Back cannot return to the intro.
                    popUpTo(0)
                }
            } else {
                val account = mainViewModel.fetchAccountStatus(context)
                // A null account leads to privacy_policy; any non-null one leads to main.
                navController.navigate(if (account == null) "privacy_policy" else "main") {
                    popUpTo(0)
                }
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Once both flags are true, 100% replaces the animated value wherever the animation has
        // got to.
        val progressText = if (hasAF == true && hasFB == true) {
            "${stringResource(R.string.app_name)} - 100%"
        } else {
            "${stringResource(R.string.app_name)} - $progress%"
        }
        Text(
            text = progressText,
            modifier = Modifier.sharedElement(
                rememberSharedContentState(key = "app_name"),
                animatedVisibilityScope,
                boundsTransform = { _, _ -> tween(durationMillis = 1000) }
            ),
            color = Color.Black,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(modifier = Modifier.height(16.dp))
        Image(
            painter = painterResource(R.drawable.logo),
            contentDescription = "logo",
            modifier = Modifier
                .sharedElement(
                    rememberSharedContentState(key = "logo"),
                    animatedVisibilityScope,
                    boundsTransform = { _, _ -> tween(durationMillis = 1000) }
                )
                .size(180.dp),
        )
    }
}
