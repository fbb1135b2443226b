/*
 * Shows a first-launch consent screen with the logo and app name, a privacy notice, a consent
 * checkbox and a Continue button. When the screen is entered, a one-time effect asks MainViewModel
 * whether this is the initial launch and, if it is not, sends the user straight to "auth". The
 * checkbox state is held locally and decides whether Continue is enabled. Continue picks its route
 * from the result of fetchData, then calls markInitialLaunch so that the entry check can skip this
 * screen on a later launch.
 */
package com.quavonix.trackerv2.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.quavonix.trackerv2.R
import com.quavonix.trackerv2.ui.theme.blue
import com.quavonix.trackerv2.viewmodel.MainViewModel

@Composable
fun SharedTransitionScope.PrivacySettingsScreen(navController: NavController,mainViewModel: MainViewModel,animatedVisibilityScope: AnimatedVisibilityScope) {
    val context = LocalContext.current
    // Consent starts checked, so Continue is enabled before the user touches the box. Plain
    // remember keeps the value across recompositions but does not save it across configuration
    // changes.
    val consentState = remember { mutableStateOf(true) }
    // The Unit key runs this check once each time the screen enters composition, not on every
    // recomposition. The layout below is still composed while the check runs.
    LaunchedEffect(Unit) {
        if(!mainViewModel.isInitialLaunch(context)){
            // popUpTo(0) clears the back stack, so Back on "auth" leaves the app instead of
            // returning here.
            navController.navigate("auth") {
                popUpTo(0)
            }
        }
    }
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The "logo" key must match the key used on the other destination for the
            // shared-element transition to pair them. The bounds animate over a 1000 ms tween.
            Image(
                painterResource(R.drawable.logo),
                contentDescription = "logo",
                modifier = Modifier.sharedElement(rememberSharedContentState(key = "logo"), animatedVisibilityScope = animatedVisibilityScope, boundsTransform = { _, _->
                    tween(durationMillis = 1000)
                }).size(56.dp)
            )
            Spacer(Modifier.width(8.dp))
            Text(
                "Welcome to",
                fontSize = 20.sp,
                fontWeight = FontWeight.W400
            )
            Spacer(Modifier.width(6.dp))
            // The "app_name" key pairs this text with the matching element on the other
            // destination, using the same 1000 ms bounds tween as the logo.
            Text(
                stringResource(R.string.app_name),
                modifier = Modifier.sharedElement(rememberSharedContentState(key = "app_name"), animatedVisibilityScope = animatedVisibilityScope, boundsTransform = { _, _->
                    tween(durationMillis = 1000)
                }),
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(Modifier.height(10.dp))
        Text(
            "To safeguard your data and ensure your privacy, we have created a Privacy Policy. Please review it and confirm your acceptance before continuing to use the app.",
            fontSize = 18.sp,
            fontWeight = FontWeight.W300,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(16.dp))
        Image(
            painterResource(R.drawable.shield),
            contentDescription = "shield",
            modifier = Modifier.size(200.dp)
        )
        Spacer(Modifier.height(16.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Each toggle writes the new value into consentState. Because the Continue button
            // reads that value for enabled, unchecking the box disables Continue on the next
            // recomposition.
            Checkbox(
                checked = consentState.value,
                onCheckedChange = {
                    consentState.value = it
                },
                colors = CheckboxDefaults.colors(
                    checkedColor = blue,
                    uncheckedColor = blue,
                    checkmarkColor = Color.White
                )
            )
            Text(
                "I agree to the terms of the",
                fontSize = 14.sp,
                fontWeight = FontWeight.W300,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.width(6.dp))
            // The link works whether or not the box is checked. It pushes "web_view" on top of
            // this screen without popping it.
            Text(
                "Privacy Policy",
                modifier = Modifier.clickable {
                    navController.navigate("web_view")
                },
                color = blue,
                fontSize = 14.sp,
                fontWeight = FontWeight.W500,
                textDecoration = TextDecoration.Underline
            )
        }
        Spacer(Modifier.height(16.dp))
        // fetchData is called again on every click, and its length decides the route: 28
        // characters or more goes to "web_view", while 27 or fewer goes to "instruction".
        Button(
            onClick = {
                if(mainViewModel.fetchData(context).length > 27){
                    navController.navigate("web_view")
                }
                else{
                    navController.navigate("instruction")
                }
                mainViewModel.markInitialLaunch(context)
            },
            modifier = Modifier.align(Alignment.End),
            enabled = consentState.value,
            shape = RoundedCornerShape(6.dp),
            colors = ButtonDefaults.buttonColors(containerColor = blue)
        ) {
            Text("Continue")
        }
    }
}
