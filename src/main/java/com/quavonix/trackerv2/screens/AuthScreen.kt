/*
 * Sign-in screen with two ways into the main route. The Google button starts the sign-in client's
 * intent through an activity-result launcher. When the returned intent yields an account,
 * MainViewModel.logIn runs with the context, and its callback navigates to main. Sample mode turns
 * on the view model's sample data and navigates to main without clearing the back stack, so back
 * from main returns here.
 */
package com.quavonix.trackerv2.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.quavonix.trackerv2.ui.theme.blue
import com.quavonix.trackerv2.viewmodel.MainViewModel

@Composable
fun AuthScreen(navController: NavController, mainViewModel: MainViewModel) {
    val context = LocalContext.current
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        GoogleSignIn.getSignedInAccountFromIntent(result.data).addOnSuccessListener {
            // Runs only on success: a cancelled or failed sign-in leaves the user on this screen
            // with no message. The account the Task delivers is not read here; logIn receives only
            // the context.
            mainViewModel.logIn(context) {
                navController.navigate("main") {
                    // popUpTo(0) pops every entry, so main becomes the only destination and back
                    // leaves the app instead of returning to sign-in.
                    popUpTo(0)
                }
            }
        }
    }
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Button(
            onClick = {
                launcher.launch(GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN).signInIntent)
            },
            shape = RoundedCornerShape(6.dp),
            colors = ButtonDefaults.buttonColors(containerColor = blue)
        ) {
            Text("Sign in with Google")
        }
        Spacer(Modifier.height(8.dp))
        TextButton(
            onClick = {
                mainViewModel.enableSampleMode()
                navController.navigate("main")
            }
        ) {
            Text("Sample mode")
        }
    }
}
